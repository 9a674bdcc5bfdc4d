package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state handed from one screen to the next, and the small setup steps the screens share.
 */
public class AppState {
    /**
     * The cut-out, later the composed picture: Feather writes it for Background, Background for
     * Editing.
     */
    public static Bitmap editBitmap;
    public static Uri imageUri;
    public static Uri sourceUri;
    public static String saveFolder;
    public static final List<String> savedImages = new ArrayList<String>();

    /**
     * Points saveFolder at the app's own pictures folder, which needs no storage permission.
     */
    public static void init(Activity activity) {
        saveFolder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * The text set in FontStyles.TEXTSTYLE's typeface.
     */
    public static CharSequence styledText(Context context, String text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new FontSpan(FontStyles.TEXTSTYLE.getTypeface()), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Sets the activity's title, styled, on the toolbar and on the activity as well, so that
     * neither setSupportActionBar, before or after this, nor onPostCreate puts the plain title back.
     */
    public static void styleToolbar(Activity activity, Toolbar toolbar) {
        CharSequence title = styledText(activity, activity.getTitle().toString());
        toolbar.setTitle(title);
        activity.setTitle(title);
    }

    /**
     * The last step of a screen's setup: keeps it in portrait.
     */
    public static void setupScreen(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sets one typeface on the text; android.text.style.TypefaceSpan(Typeface) needs API 28.
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(this.typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(this.typeface);
        }
    }
}
