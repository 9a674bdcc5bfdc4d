/*
 * Robolectric tests of FeatherActivity that check what its views show after seek-bar moves and
 * button taps. Every test but the inset one opens the screen through Photos.feather(), which sets
 * AppState.editBitmap to a 200 x 160 cut-out (opaque blue over x 50..149, y 40..119) and
 * AppState.imageUri to a one-colour photo. shown and stopAt read and drive the screen the same way
 * in each test.
 */
package rich.transparentphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;

import helpers.AppState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {
    private static Bitmap shown(Activity activity, int id) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void stopAt(Activity activity, int progress) {
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        seekBar.setProgress(progress);
        // setProgress from code never calls onStopTrackingTouch, so the callback is invoked by
        // hand to act as releasing the thumb.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** The colour in the middle of a bitmap. */
    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void seekBarFeathersTheEdgeWithThePhotoAndZeroGivesTheCutOutBack() throws Exception {
        FeatherActivity feather = Photos.feather();
        Bitmap cutout = AppState.editBitmap;
        stopAt(feather, 10);
        Bitmap soft = shown(feather, R.id.main_img);
        assertEquals(200, soft.getWidth());
        assertEquals(160, soft.getHeight());
        // x 51 is one pixel inside the cut-out's left edge at x 50, so it starts fully opaque and
        // feathering must lower it.
        assertEquals(255, Color.alpha(cutout.getPixel(51, 80)));
        assertTrue(Color.alpha(soft.getPixel(51, 80)) < 200);
        // The middle pixel takes the photo's colour, not the cut-out's blue.
        assertEquals(Photos.PHOTO_COLOR, soft.getPixel(100, 80));

        stopAt(feather, 0);
        // Progress 0 must show the very same bitmap instance, not a copy.
        assertSame(cutout, shown(feather, R.id.main_img));
        feather.findViewById(R.id.imgaddBG).performClick();
        assertSame(cutout, AppState.editBitmap);
    }

    @Test
    public void fiveTapsStepThroughTheFiveBackgroundsAndBack() throws Exception {
        FeatherActivity feather = Photos.feather();
        int first = middle(shown(feather, R.id.tbg_img));
        // black, green, grey, white, then the first (translucent white)
        int[] steps = {R.drawable.tbg3, R.drawable.tbg, R.drawable.tbg5, R.drawable.tbg4, R.drawable.tbg1};
        for (int res : steps) {
            feather.findViewById(R.id.imgbgtransparent).performClick();
            // Compares each tap's middle pixel with the middle of the decoded drawable expected
            // for that step.
            int png = middle(BitmapFactory.decodeResource(feather.getResources(), res));
            assertEquals(png, middle(shown(feather, R.id.tbg_img)));
        }
        assertEquals(first, middle(shown(feather, R.id.tbg_img)));
    }

    @Test
    public void insetBitmapShrinksTheContentIntoTheInsetBox() {
        Bitmap full = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
        full.eraseColor(Color.RED);
        Bitmap inset = new FeatherActivity().insetBitmap(full, 10);
        assertEquals(500, inset.getWidth());
        assertEquals(400, inset.getHeight());
        // Inset 10 on 500 x 400 leaves content at x 10..489, y 10..389, so (5, 5) and (491, 391)
        // stay transparent.
        assertEquals(0, Color.alpha(inset.getPixel(5, 5)));
        assertEquals(255, Color.alpha(inset.getPixel(10, 10)));
        assertEquals(255, Color.alpha(inset.getPixel(489, 389)));
        assertEquals(0, Color.alpha(inset.getPixel(491, 391)));
    }

    @Test
    public void adDialogClosesAfterTheNoFillError() throws Exception {
        Photos.feather();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the error dismisses after 2 s; the screen's own 5 s timeout must not be what closes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(dialog.isShowing());
    }
}
