/*
 * Drives the background-composition screen under Robolectric and checks what the user sees. It
 * covers stickers picked from a categorised grid, then put into edit, moved, raised and deleted by
 * touch, and text styled in a dialog and saved as a sticker. It also covers the canvas filled from
 * a colour wheel, a preset picture or a gallery photo, the cut-out's opacity, the Done hand-off
 * and the transparent-border trim. Each test starts its own screen through Photos.background().
 * Most checks sample pixels of views drawn into bitmaps, and reflection is used once to read the
 * sticker order.
 */
package rich.transparentphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import colorwheel.ColorWheel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stickerview.StickerView;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    /**
     * Clicks a screen button, lets queued main-thread work run, then returns the dialog
     * Robolectric saw shown most recently; if the button showed no dialog, that is whatever
     * earlier dialog was latest.
     */
    private static Dialog open(Activity a, int button) {
        a.findViewById(button).performClick();
        Photos.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the sticker picker and taps one grid cell; the new sticker is taken as the canvas's
     * last child, so this relies on each added sticker being appended on top of the earlier ones.
     */
    private static StickerView addSticker(BackgroundActivity bg, int cell) {
        GridView grid = open(bg, R.id.imgSticker).findViewById(R.id.gvStickerList);
        grid.performItemClick(null, cell, cell);
        Photos.idle();
        ViewGroup rel = bg.findViewById(R.id.rel);
        return (StickerView) rel.getChildAt(rel.getChildCount() - 1);
    }

    /** Corner i (0 delete, 1 to top) of a fitted 96 px sticker moved by dx: the fit is unscaled. */
    private static float[] corner(View v, int i, float dx) {
        // For a 480 x 800 view, corner 1 moved by -100 gives x = (480 - 96) / 2 + 96 - 100 = 188
        // and y = (800 - 96) / 2 = 352, because the fitted bitmap is centred in the view.
        return new float[]{(v.getWidth() - 96) / 2f + 96 * i + dx, (v.getHeight() - 96) / 2f};
    }

    private static Bitmap drawn(View v) {
        // Renders the view in software onto a bitmap of its own size so single pixels can be
        // sampled; the view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** In edit a sticker draws its red delete control on its top-left corner. */
    private static boolean inEdit(View v, float dx) {
        // Samples the single pixel under the corner, so the check needs that exact pixel to be
        // pure red.
        float[] p = corner(v, 0, dx);
        return drawn(v).getPixel((int) p[0], (int) p[1]) == Color.RED;
    }

    private static void tap(View v, float[] p) {
        // A down and an up at the same point with no move between them, so the canvas sees a tap,
        // not a drag.
        Photos.touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        Photos.touch(v, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private static Bitmap shown(Activity a) {
        // The bitmap behind the canvas; it is null when the drawable is a BitmapDrawable holding
        // no bitmap, as after a colour-wheel choice.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private static void assertToast(Activity a, int id) {
        // Only the latest toast is compared, so tests that check several toasts in a row reset the
        // shadow between them.
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickersAreAddedEditedMovedRaisedAndDeleted() throws Exception {
        BackgroundActivity bg = Photos.background();
        RelativeLayout rel = bg.findViewById(R.id.rel);
        Dialog dialog = open(bg, R.id.imgSticker);
        GridView grid = dialog.findViewById(R.id.gvStickerList);
        // The picker opens on 21 stickers, and the category buttons imgC1 and imgC6 swap the grid
        // to 9 and to 18.
        assertEquals(21, grid.getAdapter().getCount());
        dialog.findViewById(R.id.imgC1).performClick();
        assertEquals(9, grid.getAdapter().getCount());
        dialog.findViewById(R.id.imgC6).performClick();
        assertEquals(18, grid.getAdapter().getCount());
        dialog.dismiss();

        StickerView a = addSticker(bg, 0);
        // A new sticker starts in edit, and adding b takes a out of it.
        assertTrue(inEdit(a, 0));
        StickerView b = addSticker(bg, 1);
        assertTrue(inEdit(b, 0));
        // The expected look of a is the s1 drawable alone at its fitted spot, drawn with a
        // filtering paint and with no frame or controls.
        Bitmap s1 = Bitmap.createBitmap(a.getWidth(), a.getHeight(), Bitmap.Config.ARGB_8888);
        float[] at = corner(a, 0, 0);
        new Canvas(s1).drawBitmap(BitmapFactory.decodeResource(bg.getResources(), R.drawable.s1), at[0], at[1], new Paint(Paint.FILTER_BITMAP_FLAG));
        assertTrue("a shows the tapped cell's drawable, out of edit with no frame", s1.sameAs(drawn(a)));
        // Dragging from the centre, where b lies on top, moves b 100 px left and keeps it in edit,
        // so b's corners shift by -100.
        Photos.drag(rel, b.getWidth() / 2f, b.getHeight() / 2f, -100, 0);
        assertTrue(inEdit(b, -100));
        StickerView c = addSticker(bg, 2);
        // c goes 100 px right. Its 96 px width leaves the centre covered by a alone, because b
        // ends 52 px left of the centre and c starts 52 px right of it.
        Photos.drag(rel, c.getWidth() / 2f, c.getHeight() / 2f, 100, 0);

        // A touch that misses c and b goes on to a below them.
        tap(rel, new float[]{a.getWidth() / 2f, a.getHeight() / 2f});
        assertTrue(inEdit(a, 0));
        assertFalse(inEdit(c, 100));
        // Tapping a's top-right control raises it: a becomes the canvas's last child and moves to
        // the end of the private stickers list, while b and c keep their order.
        tap(rel, corner(a, 1, 0));
        assertSame(a, rel.getChildAt(rel.getChildCount() - 1));
        Field list = BackgroundActivity.class.getDeclaredField("stickers");
        list.setAccessible(true);
        assertEquals(Arrays.asList(b, c, a), list.get(bg));

        // A click on the bare canvas takes a out of edit.
        rel.performClick();
        assertFalse(inEdit(a, 0));
        // The first tap on the delete corner, made outside edit, only selects a; the second tap,
        // made in edit, removes a from the canvas and from the list.
        tap(rel, corner(a, 0, 0));
        assertSame("delete works only in edit", rel, a.getParent());
        assertTrue(inEdit(a, 0));
        tap(rel, corner(a, 0, 0));
        assertNull(a.getParent());
        assertEquals(Arrays.asList(b, c), list.get(bg));
    }

    @Test
    public void textToolsRefuseWithNoText() throws Exception {
        BackgroundActivity bg = Photos.background();
        Dialog text = open(bg, R.id.imgText);
        // An empty Done toasts a literal English message rather than a string resource, while Save
        // and each of the five style tools toast resources; the text dialog stays the latest one
        // and stays open.
        text.findViewById(R.id.imgBtnAddTextDone).performClick();
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        text.findViewById(R.id.imgSave).performClick();
        assertToast(bg, R.string.add_text_first_to_continue);
        for (int tool : new int[]{R.id.llTextColor, R.id.llTextStyle, R.id.llTextPattern, R.id.llTextSize, R.id.llTextBlur}) {
            ShadowToast.reset();
            text.findViewById(tool).performClick();
            assertToast(bg, R.string.please_add_text_first);
        }
        assertSame(text, ShadowDialog.getLatestDialog());
        assertTrue(text.isShowing());

        // Only spaces are no text either: nothing is drawn, so there is no sticker to make.
        text.findViewById(R.id.llAddText).performClick();
        ((EditText) text.findViewById(R.id.edtText)).setText("   ");
        text.findViewById(R.id.imgBtnAddTextDone).performClick();
        ViewGroup rel = bg.findViewById(R.id.rel);
        int children = rel.getChildCount();
        text.findViewById(R.id.imgSave).performClick();
        assertToast(bg, R.string.add_text_first_to_continue);
        // A refused save adds no child to the canvas.
        assertEquals(children, rel.getChildCount());

        // A full back press, down then up, dismisses the text dialog.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(text.isShowing());
    }

    @Test
    public void styledTextIsSavedAsASticker() throws Exception {
        BackgroundActivity bg = Photos.background();
        Dialog text = open(bg, R.id.imgText);
        TextView preview = text.findViewById(R.id.tvMainText);
        text.findViewById(R.id.llAddText).performClick();
        EditText input = text.findViewById(R.id.edtText);
        input.setText("Hello!");
        input.requestFocus();
        // With the cursor after all six characters, the DEL key sent below removes the '!'.
        input.setSelection(6);
        Photos.idle();
        // Keys other than back go on to the editor and leave the dialog open.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(text.isShowing());
        text.findViewById(R.id.imgBtnAddTextDone).performClick();
        // Done copies the edited text into the preview.
        assertEquals("Hello", preview.getText().toString());

        text.findViewById(R.id.llTextColor).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the colour dialog without touching its wheel turns the preview text white.
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Photos.idle();
        assertEquals(Color.WHITE, preview.getCurrentTextColor());

        text.findViewById(R.id.llTextStyle).performClick();
        ((GridView) text.findViewById(R.id.gvFontstyle)).performItemClick(null, 1, 1);
        // Grid item 1 maps to the asset font2.ttf; the identity check relies on createFromAsset
        // yielding one instance for the same asset.
        assertSame(Typeface.createFromAsset(bg.getAssets(), "font2.ttf"), preview.getTypeface());

        text.findViewById(R.id.llTextPattern).performClick();
        ((GridView) text.findViewById(R.id.gvTextPattern)).performItemClick(null, 1, 1);
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);

        text.findViewById(R.id.llTextSize).performClick();
        ((SeekBar) text.findViewById(R.id.skbTextSize)).setProgress(20);
        DisplayMetrics dm = bg.getResources().getDisplayMetrics();
        // The size is not the seek bar's value itself: progress 20 must yield 50 sp, converted to
        // pixels with the screen's density.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, dm), preview.getTextSize(), 0.01);

        text.findViewById(R.id.llTextBlur).performClick();
        text.findViewById(R.id.rbNormal).performClick();
        // The normal blur option puts a BlurMaskFilter on the preview's paint.
        assertTrue(preview.getPaint().getMaskFilter() instanceof BlurMaskFilter);

        // Queued work runs before the child count is read, so only the save's own change is
        // measured.
        Photos.idle();
        RelativeLayout rel = bg.findViewById(R.id.rel);
        int children = rel.getChildCount();
        text.findViewById(R.id.imgSave).performClick();
        assertFalse(text.isShowing());
        // Save closes the dialog and appends exactly one StickerView at the old child count, which
        // puts it on top of the canvas.
        assertEquals(children + 1, rel.getChildCount());
        assertTrue(rel.getChildAt(children) instanceof StickerView);
    }

    /** The wheel's colour for a touch at (fx, fy) times its radius from its centre, set on the canvas. */
    private static int pick(BackgroundActivity bg, float... touches) {
        AlertDialog dialog = (AlertDialog) open(bg, R.id.colorback);
        View wheel = find(dialog.getWindow().getDecorView());
        // The touch radius is 95% of half the wheel's smaller side, so a unit offset lands just
        // inside the rim; a 400 x 300 wheel gives r = 150 * 0.95 = 142.5.
        float r = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f * 0.95f;
        // Offsets come in (fx, fy) pairs, and each pair is a separate ACTION_DOWN, so the last
        // pair decides the colour.
        for (int i = 0; i < touches.length; i += 2) {
            Photos.touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f + touches[i] * r, wheel.getHeight() / 2f + touches[i + 1] * r);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Photos.idle();
        // The choice is read back from the canvas background, which must then be a ColorDrawable.
        return ((ColorDrawable) bg.findViewById(R.id.rel).getBackground()).getColor();
    }

    /**
     * Depth-first search of the dialog's view tree for the first ColorWheel, or null if there is
     * none.
     */
    private static View find(View v) {
        if (v instanceof ColorWheel) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void colourWheelChoiceFillsTheCanvas() throws Exception {
        BackgroundActivity bg = Photos.background();
        // Offset (1, 0), the right-hand rim, gives pure red; the canvas then spans the full width
        // again and no background bitmap is left.
        assertEquals(0xFFFF0000, pick(bg, 1, 0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bg.findViewById(R.id.rel).getLayoutParams().width);
        assertNull(shown(bg));
        // (0.5, sqrt 0.75) lies 60 degrees round the unit circle from (1, 0), with y pointing down
        // the screen, and gives yellow.
        assertEquals(0xFFFFFF00, pick(bg, 0.5f, (float) Math.sqrt(0.75)));
        // A touch on the rim and then one at the centre: only the last counts, and the centre is
        // white.
        assertEquals(Color.WHITE, pick(bg, 1, 0, 0, 0));
    }

    @Test
    public void presetBackgroundsSetTheImageAndCanvasSize() throws Exception {
        BackgroundActivity bg = Photos.background();
        View menu = bg.findViewById(R.id.hsBackMenus);
        // The background button toggles the preset menu open and then shut.
        bg.findViewById(R.id.imgbackground).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        bg.findViewById(R.id.imgbackground).performClick();
        assertNotEquals(View.VISIBLE, menu.getVisibility());

        int[] buttons = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8, R.id.p9};
        int[] images = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5, R.drawable.p6, R.drawable.p7, R.drawable.p8, R.drawable.p9};
        View rel = bg.findViewById(R.id.rel);
        for (int i = 0; i < 9; i++) {
            // Shrinking the canvas to 1 x 1 before each click proves the preset sets the size
            // itself rather than keeping the previous one.
            rel.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
            bg.findViewById(buttons[i]).performClick();
            Bitmap expected = BitmapFactory.decodeResource(bg.getResources(), images[i]);
            // Each p button shows its drawable unscaled and sizes the canvas to that drawable's
            // pixel width and height.
            assertTrue("p" + (i + 1), expected.sameAs(shown(bg)));
            assertEquals(expected.getWidth(), rel.getLayoutParams().width);
            assertEquals(expected.getHeight(), rel.getLayoutParams().height);
        }
    }

    @Test
    public void galleryImageIsScaledToFitAndSizesTheCanvas() throws Exception {
        BackgroundActivity bg = Photos.background();
        bg.findViewById(R.id.gal1).performClick();
        // The gallery button asks for a result with request code 9072 through a chooser wrapping a
        // PICK intent for any image type.
        ShadowActivity.IntentForResult ask = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(9072, ask.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, ask.intent.getAction());
        Intent pick = ask.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadowOf(bg).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Photos.photo(100, 50)));
        DisplayMetrics dm = bg.getResources().getDisplayMetrics();
        // The expected size uses the app's own scaleToFit with the screen less 2 dp of width and
        // 107 dp of height; the next check makes sure the 100 x 50 photo is really resized.
        Bitmap fit = BitmapUtils.scaleToFit(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888),
                dm.widthPixels - BitmapUtils.dpToPx(bg, 2), dm.heightPixels - BitmapUtils.dpToPx(bg, 107));
        assertNotEquals(100, fit.getWidth());
        assertEquals(fit.getWidth(), shown(bg).getWidth());
        assertEquals(fit.getHeight(), shown(bg).getHeight());
        // After scaling, the centre still holds the photo's colour.
        assertEquals(Photos.PHOTO_COLOR, shown(bg).getPixel(fit.getWidth() / 2, fit.getHeight() / 2));
        ViewGroup.LayoutParams size = bg.findViewById(R.id.rel).getLayoutParams();
        assertEquals(fit.getWidth(), size.width);
        assertEquals(fit.getHeight(), size.height);

        File note = new File(bg.getCacheDir(), "note.txt");
        Files.write(note.toPath(), "text".getBytes());
        // A returned file that does not decode as an image gives the import error toast.
        shadowOf(bg).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        assertToast(bg, R.string.import_error);
    }

    @Test
    public void opacityBarSetsTheCutOutAlpha() throws Exception {
        BackgroundActivity bg = Photos.background();
        // The cam1 button shows the opacity bar; progress 2 must give the cut-out an image alpha
        // of 50.
        bg.findViewById(R.id.cam1).performClick();
        assertEquals(View.VISIBLE, bg.findViewById(R.id.seek_lay).getVisibility());
        ((SeekBar) bg.findViewById(R.id.seekop)).setProgress(2);
        assertEquals(50, ((ImageView) bg.findViewById(R.id.erased_image)).getImageAlpha());
    }

    @Test
    public void doneDrawsTheCanvasAndOpensEditingOnTheMainThread() throws Exception {
        BackgroundActivity bg = Photos.background();
        // A one-element array lets the anonymous view record, from inside onDraw, which thread
        // drew it.
        Thread[] drawnOn = new Thread[1];
        ((ViewGroup) bg.findViewById(R.id.rel)).addView(new View(bg) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOn[0] = Thread.currentThread();
            }
        }, new ViewGroup.LayoutParams(10, 10));
        Photos.idle();
        // The first layout pass already drew the view, so the record is cleared to catch only the
        // drawing that Done causes.
        drawnOn[0] = null;
        shadowOf(bg).clickMenuItem(R.id.menu_done);
        // Done finishes asynchronously, so the loop sleeps in 10 ms steps and runs main-thread
        // work each time, for about 5 s at most, until an activity start appears.
        for (int i = 0; i < 500 && shadowOf(bg).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            Photos.idle();
        }
        // The canvas must be drawn on the main looper's thread, not on a worker.
        assertSame(Looper.getMainLooper().getThread(), drawnOn[0]);
        assertEquals(EditingActivity.class.getName(), shadowOf(bg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trimTransparentCropsToTheOpaqueBoxWithItsMargin() {
        // trimTransparent needs no started activity, so a bare instance is enough; an
        // all-transparent bitmap gives null.
        BackgroundActivity bg = new BackgroundActivity();
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        assertNull(bg.trimTransparent(bmp));
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The rectangle fills x 30 to 69 and y 40 to 59. The 59 x 39 crop shows red from (10, 10)
        // to (49, 29), so there are 10 px of margin before the box and 9 px after it.
        new Canvas(bmp).drawRect(30, 40, 70, 60, paint);
        Bitmap crop = bg.trimTransparent(bmp);
        assertEquals(59, crop.getWidth());
        assertEquals(39, crop.getHeight());
        assertEquals(0, Color.alpha(crop.getPixel(9, 9)));
        assertEquals(Color.RED, crop.getPixel(10, 10));
        assertEquals(Color.RED, crop.getPixel(49, 29));
        assertEquals(0, Color.alpha(crop.getPixel(50, 30)));

        // Opaque pixels on the edges: the margin stops at the bitmap's bounds.
        bmp.eraseColor(Color.TRANSPARENT);
        // A full-width red band on rows 0 to 4 gives a crop 100 wide, clipped on both sides, and
        // 14 high: 5 red rows plus 9 margin rows, with nothing above row 0.
        new Canvas(bmp).drawRect(0, 0, 100, 5, paint);
        crop = bg.trimTransparent(bmp);
        assertEquals(100, crop.getWidth());
        assertEquals(14, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(0, 0));
    }
}
