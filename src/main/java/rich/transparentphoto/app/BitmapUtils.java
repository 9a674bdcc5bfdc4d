package rich.transparentphoto.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and scaling shared by the screens.
 */
public class BitmapUtils {
    /**
     * Decodes the uri at a power-of-two sample size that keeps its width at or above width (full
     * size when width is 0, as for a layout not yet measured). Null where nothing decodes or the
     * uri cannot be read.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int width) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(context, uri, options);
            options.inSampleSize = sampleSize(options, width, 0);
            options.inJustDecodeBounds = false;
            return decodeStream(context, uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The drawable decoded at a power-of-two sample size that keeps it at or above width x height.
     */
    public static Bitmap decodeResource(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * The largest power of two that keeps the bounds in options at or above width x height.
     */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        while (width > 0 && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * The bitmap scaled up or down, aspect kept, to the largest size within maxWidth x maxHeight.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The captured canvas made ready for the effect screen: scaled down to fit 1024 x 1024 when
     * either side is larger, else returned as it is.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() > 1024 || bitmap.getHeight() > 1024) {
            return scaleToFit(bitmap, 1024, 1024);
        }
        return bitmap;
    }
}
