/*
 * Checks the first screen. The launcher opens the eraser, which asks for a gallery photo, and a
 * drag erases along its path. A file that is not an image gives an import error, and back from
 * each later screen returns to the one before it with the same photo URI. The erased bitmap
 * reaches Feather through AppState.editBitmap.
 */
package rich.transparentphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import helpers.AppState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_eraser)).getDrawable()).getBitmap();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherStartsEraser() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch activity's class is loaded by name, so the test proves that the launcher
        // entry leads to the eraser; the running application must also be what
        // AppStarting.getInstance() returns.
        Class<Activity> screen = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity eraser = Robolectric.buildActivity(screen, launch).setup().get();
        assertTrue(eraser instanceof EraserActivity);
        assertSame(app, AppStarting.getInstance());

        // Started with no photo, the eraser asks for one through a chooser around PICK, and the
        // returned 200 x 160 photo is shown at full size.
        ShadowActivity.IntentForResult ask = shadowOf(eraser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, ask.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) ask.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(eraser).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Photos.photo(200, 160)));
        assertEquals(200, shown(eraser).getWidth());
        assertEquals(Photos.PHOTO_COLOR, shown(eraser).getPixel(100, 80));
    }

    @Test
    public void dragErasesAlongItsPathAndDoneOpensFeather() throws Exception {
        Uri uri = Photos.photo(200, 160);
        EraserActivity eraser = Photos.open(EraserActivity.class, new Intent(app, EraserActivity.class).setData(uri));
        ImageView view = eraser.findViewById(R.id.iv_eraser);
        float[] from = {40, 80, 160, 80};
        // Bitmap points (40, 80) and (160, 80) are mapped to view coordinates, so the drag runs
        // along bitmap row 80 from x 40 to 160, whatever the fit scale.
        view.getImageMatrix().mapPoints(from);
        Photos.drag(view, from[0], from[1], from[2] - from[0], 0);

        Bitmap erased = shown(eraser);
        // Pixels on the path and 5 px below it are cleared, so the brush has width; pixels 60 px
        // above the path or 30 px before its start keep full alpha.
        assertEquals(0, Color.alpha(erased.getPixel(100, 80)));
        assertEquals(0, Color.alpha(erased.getPixel(50, 85)));
        assertEquals(255, Color.alpha(erased.getPixel(100, 20)));
        assertEquals(255, Color.alpha(erased.getPixel(10, 80)));

        // Done starts Feather with the same URI, hands over the very bitmap shown, by identity,
        // and finishes the eraser.
        shadowOf(eraser).clickMenuItem(R.id.menu_done);
        Intent next = shadowOf(eraser).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
        assertSame(erased, AppState.editBitmap);
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void uriWithNoPictureShowsImportError() throws Exception {
        File notAPicture = new File(app.getCacheDir(), "note.txt");
        java.nio.file.Files.write(notAPicture.toPath(), "text".getBytes());
        // The import error is toasted, but the screen stays open.
        EraserActivity eraser = Photos.open(EraserActivity.class, new Intent(app, EraserActivity.class).setData(Uri.fromFile(notAPicture)));
        assertEquals(app.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertFalse(eraser.isFinishing());
    }

    @Test
    public void backReturnsToThePreviousScreenWithTheSamePhoto() throws Exception {
        FeatherActivity feather = Photos.feather();
        // The URI is captured from AppState before the back presses, and each later screen must
        // send it back: Feather to the eraser, background to Feather, editing to background.
        Uri uri = AppState.imageUri;
        feather.onBackPressed();
        Intent back = shadowOf(feather).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(uri, back.getData());

        BackgroundActivity background = Photos.background();
        background.onBackPressed();
        back = shadowOf(background).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(uri, back.getData());

        EditingActivity editing = Photos.open(EditingActivity.class, new Intent(app, EditingActivity.class).setData(uri));
        editing.onBackPressed();
        back = shadowOf(editing).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(uri, back.getData());
    }
}
