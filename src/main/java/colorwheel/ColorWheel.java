package colorwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A FLOWER colour wheel: `density` rings of round swatches about the centre. Ring 0 is one white
 * swatch at the centre; ring i holds 6i swatches at saturation i / (density - 1), all at full
 * brightness. A swatch's hue is its angle in degrees from Math.atan2(dy, dx) in view coordinates
 * (0 to the right, 90 straight down), so 0, 60, 120, 180, 240 and 300 lie on every ring.
 */
public class ColorWheel extends View {

    /** The wheel layouts; FLOWER is the only one. */
    public enum WheelType {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final int density;
    private final ColorSelectedListener listener;
    private float[] xs, ys;
    private int[] colors;
    private float swatchRadius;
    private int selected = -1;

    /** A wheel of `density` rings, 300dp square unless its parent allows less. */
    public ColorWheel(Context context, int density, ColorSelectedListener listener) {
        super(context);
        this.size = (int) (300 * getResources().getDisplayMetrics().density);
        this.density = density;
        this.listener = listener;
        this.paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(this.size, widthMeasureSpec), resolveSize(this.size, heightMeasureSpec));
    }

    /**
     * The swatch geometry, used by both drawing and hit testing. The wheel's radius R is half the
     * smaller side, about the view's centre; ring i lies at i * R / (density - 0.5), so the outer
     * swatches just touch the rim.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float step = Math.min(w, h) / 2f / (this.density - 0.5f);
        this.swatchRadius = step * 0.45f;
        int count = 1 + 3 * this.density * (this.density - 1);
        this.xs = new float[count];
        this.ys = new float[count];
        this.colors = new int[count];
        int k = 0;
        for (int ring = 0; ring < this.density; ring++) {
            int n = Math.max(1, 6 * ring);
            for (int j = 0; j < n; j++, k++) {
                float hue = 360f * j / n;
                double angle = Math.toRadians(hue);
                this.xs[k] = w / 2f + (float) (ring * step * Math.cos(angle));
                this.ys[k] = h / 2f + (float) (ring * step * Math.sin(angle));
                this.colors[k] = Color.HSVToColor(new float[]{hue, ring / (this.density - 1f), 1f});
            }
        }
        this.selected = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < this.colors.length; k++) {
            this.paint.setColor(this.colors[k]);
            canvas.drawCircle(this.xs[k], this.ys[k], this.swatchRadius, this.paint);
        }
        if (this.selected >= 0) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.DKGRAY);
            canvas.drawCircle(this.xs[this.selected], this.ys[this.selected], this.swatchRadius * 1.1f, this.paint);
        }
    }

    /** Down, move and up each select the swatch nearest the finger and tell the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float best = Float.MAX_VALUE;
        for (int k = 0; k < this.colors.length; k++) {
            float dx = event.getX() - this.xs[k], dy = event.getY() - this.ys[k];
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                this.selected = k;
            }
        }
        invalidate();
        this.listener.onColorSelected(this.colors[this.selected]);
        return true;
    }
}
