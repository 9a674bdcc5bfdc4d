/*
 * Follows the picture through the later screens. Feather's Done opens the background screen, which
 * composes the cut-out over a bundled background and passes the drawn canvas to editing. The grey
 * effect's JPEG save leads to sharing, and the share screen sends a content URI. Pictures and the
 * save folder pass between screens through AppState's static fields, which tests set before
 * opening a screen and read afterwards. Done's asynchronous work is run inline through the done
 * helper.
 */
package rich.transparentphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import helpers.AppState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import rich.transparentphoto.app.SplashExit.activities.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Done, with AsyncTasks run in place (Robolectric's resetter undoes the override). */
    private static void done(Activity activity) {
        // Runs each AsyncTask's work on the calling thread during the click, so its result exists
        // before the test reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        Photos.idle();
    }

    /**
     * Depth-first search for the first Button whose label matches the text exactly, or null if
     * there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean grey(int c, int tolerance) {
        // Red and green, then green and blue, must each differ by at most the tolerance; for
        // example, (100, 103, 106) passes with tolerance 3 even though red and blue differ by 6.
        return Math.abs(Color.red(c) - Color.green(c)) <= tolerance && Math.abs(Color.green(c) - Color.blue(c)) <= tolerance;
    }

    @Test
    public void featherHandsOverToBackgroundWhoseDoneOpensEditingWithTheComposedPicture() throws Exception {
        FeatherActivity feather = Photos.feather();
        shadowOf(feather).clickMenuItem(R.id.menu_done);
        // Feather's Done starts the background screen.
        assertEquals(BackgroundActivity.class.getName(), shadowOf(feather).getNextStartedActivity().getComponent().getClassName());

        BackgroundActivity background = Photos.background();
        ImageView erased = background.findViewById(R.id.erased_image);
        // The cut-out arrives unchanged, as the 200 x 160 test bitmap.
        assertTrue(shown(background, R.id.erased_image).sameAs(Photos.cutout(200, 160)));
        Bitmap bg = shown(background, R.id.image);
        boolean fromBgSet = false;
        // The background must equal one of the drawables bg1 to bg25, looked up by name; which one
        // does not matter.
        for (int i = 1; i <= 25; i++) {
            fromBgSet |= bg.sameAs(BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier("bg" + i, "drawable", app.getPackageName())));
        }
        assertTrue(fromBgSet);
        // Dragging the cut-out moves it by view translation, checked to within half a pixel.
        Photos.drag(erased, erased.getWidth() / 2f, erased.getHeight() / 2f, 30, 20);
        assertEquals(30, erased.getTranslationX(), 0.5);
        assertEquals(20, erased.getTranslationY(), 0.5);

        View canvas = background.findViewById(R.id.rel);
        done(background);
        Bitmap composed = shown(Photos.next(background, EditingActivity.class), R.id.ivEffect);
        // The composed picture has the canvas's size; its top-centre pixel comes from the
        // background, and its centre is blue.
        assertEquals(canvas.getWidth(), composed.getWidth());
        assertEquals(canvas.getHeight(), composed.getHeight());
        assertEquals(bg.getPixel(bg.getWidth() / 2, 0), composed.getPixel(canvas.getWidth() / 2, 0));
        assertEquals(Color.BLUE, composed.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
    }

    @Test
    public void greyEffectIsShownAndDoneSavesAGreyJpegAndOpensShare() throws Exception {
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Photos.PHOTO_COLOR);
        // The editor reads its picture from AppState.editBitmap and saves into
        // AppState.saveFolder, so both are set before it opens.
        AppState.editBitmap = picture;
        AppState.saveFolder = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        EditingActivity editing = Photos.open(EditingActivity.class, new Intent(app, EditingActivity.class).setData(Photos.photo(120, 90)));
        assertTrue(shown(editing, R.id.ivEffect).sameAs(picture));

        // The Grey button is found by its label inside the effect fragment.
        button(editing.findViewById(R.id.square_effect_fragment_container), "Grey").performClick();
        int c = shown(editing, R.id.ivEffect).getPixel(60, 45);
        assertNotEquals(Photos.PHOTO_COLOR, c);
        // With a tolerance of 0, the shown pixel's red, green and blue are all equal.
        assertTrue(grey(c, 0));

        done(editing);
        Intent share = shadowOf(editing).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("path");
        // Done writes into the save folder, records the path in savedImages and passes it to
        // sharing as the 'path' extra; FF D8 are the JPEG start-of-image bytes.
        assertEquals(AppState.saveFolder, new File(path).getParent());
        assertTrue(AppState.savedImages.contains(path));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(120, saved.getWidth());
        assertEquals(90, saved.getHeight());
        // JPEG compression can shift the channels slightly, so the saved pixel gets a tolerance of
        // 3.
        assertTrue(grey(saved.getPixel(60, 45), 3));
    }

    @Test
    public void shareShowsTheJpegAndSendsItsContentUriThroughAChooser() throws Exception {
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shared.jpeg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShareActivity share = Photos.open(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("path", file.getPath()));
        // The share screen shows the file named by the 'path' extra at its own 80 x 60 size.
        assertEquals(80, shown(share, R.id.iv_share).getWidth());
        assertEquals(60, shown(share, R.id.iv_share).getHeight());

        // Sharing sends an image/jpeg SEND intent inside a chooser, and its stream is a content
        // URI from the app's file provider ending in the file name.
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("rich.transparentphoto.app.fileprovider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
    }

    @Test
    public void googleAdIsRequestedAndDoneWithNoAdClosesItsDialog() throws Exception {
        BackgroundActivity background = Photos.background();
        // The ad request is judged from Google Mobile Ads log lines under the 'Ads' tag: one
        // request started, and no complaint that AdActivity could not be found.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("Starting ad request.")));
        assertFalse(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith("Could not find com.google.android.gms.ads.AdActivity")));
        done(background);
        // With no ad loaded, Done still shows a progress dialog, closes it and starts editing
        // exactly once, since the second peek finds nothing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(EditingActivity.class.getName(), shadowOf(background).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(background).getNextStartedActivity());
    }
}
