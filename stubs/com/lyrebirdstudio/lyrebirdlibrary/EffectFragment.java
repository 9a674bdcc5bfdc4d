// Stand-in for the effect library's EffectFragment: a row of colour-matrix effects applied to a
// source bitmap, written from this app's calls only.
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Shows one button per effect in a horizontal row (built in code, no resources). applyEffect applies
 * an effect to the source bitmap, or to the last result when chaining is on, and hands the new
 * bitmap to the {@link BitmapReadyListener}; it does not need the view, so it works before the fragment
 * is attached. Effect 0, "Original", always gives back a copy of the source.
 */
public class EffectFragment extends Fragment {

    /** Receives each effect's result. */
    public interface BitmapReadyListener {
        void onBitmapReady(Bitmap bitmap);
    }

    /** One effect: its button label and its colour matrix (null for the original). */
    private static final class Effect {
        final String name;
        final ColorMatrix matrix;

        Effect(String name, ColorMatrix matrix) {
            this.name = name;
            this.matrix = matrix;
        }
    }

    /** The effect table, shared by the buttons and applyEffect; the index is the effect's number. */
    private static final Effect[] EFFECTS = {
            new Effect("Original", null),
            new Effect("Grey", grey()),
            new Effect("Sepia", new ColorMatrix(new float[] {
                    0.393f, 0.769f, 0.189f, 0, 0,
                    0.349f, 0.686f, 0.168f, 0, 0,
                    0.272f, 0.534f, 0.131f, 0, 0,
                    0, 0, 0, 1, 0})),
            new Effect("Invert", new ColorMatrix(new float[] {
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0})),
    };

    private static ColorMatrix grey() {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(0);
        return m;
    }

    private Bitmap source;
    private Bitmap lastResult;
    private boolean chain;
    private BitmapReadyListener listener;

    /** true: each effect is applied to the last result; false: always to the source. */
    public void setApplyToLastResult(boolean applyToLastResult) {
        this.chain = applyToLastResult;
    }

    /** Sets the source picture; the previous result no longer counts. */
    public void setBitmap(Bitmap bitmap) {
        this.source = bitmap;
        this.lastResult = null;
    }

    /** Sets the listener that receives each result. */
    public void setBitmapReadyListener(BitmapReadyListener l) {
        this.listener = l;
    }

    /**
     * Applies effect {@code index} and hands a new ARGB_8888 bitmap to the listener. Does nothing
     * without a source or for an index outside the table.
     */
    public void applyEffect(int index) {
        if (source == null || index < 0 || index >= EFFECTS.length) {
            return;
        }
        ColorMatrix matrix = EFFECTS[index].matrix;
        Bitmap base = (chain && matrix != null && lastResult != null) ? lastResult : source;
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        new Canvas(result).drawBitmap(base, 0, 0, paint);
        lastResult = result;
        if (listener != null) {
            listener.onBitmapReady(result);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < EFFECTS.length; i++) {
            final int index = i;
            Button button = new Button(inflater.getContext());
            button.setText(EFFECTS[i].name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyEffect(index);
                }
            });
            row.addView(button);
        }
        scroll.addView(row);
        return scroll;
    }
}
