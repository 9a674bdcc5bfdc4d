package helpers;

import android.graphics.Typeface;

import rich.transparentphoto.app.AppStarting;

/**
 * The app's label typeface, read once from the assets.
 */
public enum FontStyles {
    TEXTSTYLE;

    private Typeface typeface;

    /**
     * Needs AppStarting.onCreate to have run, which Android does before any activity starts.
     */
    public Typeface getTypeface() {
        if (this.typeface == null) {
            this.typeface = Typeface.createFromAsset(AppStarting.getInstance().getAssets(), "font1.ttf");
        }
        return this.typeface;
    }
}
