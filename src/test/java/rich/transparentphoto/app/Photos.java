package rich.transparentphoto.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import helpers.AppState;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: makes a photo and its uri, and opens the screens as the program hands them on. */
final class Photos {
    static final int PHOTO_COLOR = Color.rgb(200, 60, 30);

    /** A PNG file of one colour, w x h, and its uri. */
    static Uri photo(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOR);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A cut-out: an opaque blue middle half in a transparent border. */
    static Bitmap cutout(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f, paint);
        return bitmap;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that activity started last, opened. */
    static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return open(screen, intent);
    }

    /** FeatherActivity as EraserActivity hands it a 200 x 160 cut-out of the photo. */
    static FeatherActivity feather() throws Exception {
        Uri uri = photo(200, 160);
        AppState.editBitmap = cutout(200, 160);
        AppState.imageUri = uri;
        return open(FeatherActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeatherActivity.class).setData(uri));
    }

    /** BackgroundActivity as FeatherActivity's add-background button opens it. */
    static BackgroundActivity background() throws Exception {
        FeatherActivity feather = feather();
        feather.findViewById(R.id.imgaddBG).performClick();
        return next(feather, BackgroundActivity.class);
    }

    /** One finger: down at (x, y), moved by (dx, dy), up. */
    static boolean drag(View view, float x, float y, float dx, float dy) {
        boolean handled = touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        return handled;
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
