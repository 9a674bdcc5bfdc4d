package stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the canvas: a bitmap drawn through a matrix. A finger on the bitmap drags it. In
 * edit mode a frame and three corner controls are drawn: delete at the top-left corner, to top
 * at the top-right corner and the scale/rotate handle at the bottom-right corner.
 */
public class StickerView extends View {

    /** Told about the controls and about a touch on a sticker that is not in edit. */
    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Radius of the controls, used both to draw and to hit them. */
    private final float radius;
    private Bitmap bitmap;
    private boolean inEdit, fitted;
    private OperationListener listener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        this.radius = 14 * getResources().getDisplayMetrics().density;
        this.paint.setStrokeWidth(this.radius / 7);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.fitted = false;
        fit();
        invalidate();
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Once the view has a size, centres the bitmap and shrinks it (never enlarges) so that it and
     * its controls fit inside the view. Later size changes keep the user's placement.
     */
    private void fit() {
        if (this.fitted || this.bitmap == null || getWidth() == 0) {
            return;
        }
        int bw = this.bitmap.getWidth(), bh = this.bitmap.getHeight();
        float scale = Math.min(1f, Math.min((getWidth() - 2 * this.radius) / bw, (getHeight() - 2 * this.radius) / bh));
        this.matrix.setScale(scale, scale);
        this.matrix.postTranslate((getWidth() - scale * bw) / 2, (getHeight() - scale * bh) / 2);
        this.fitted = true;
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        int bw = this.bitmap.getWidth(), bh = this.bitmap.getHeight();
        float[] c = {0, 0, bw, 0, bw, bh, 0, bh};
        this.matrix.mapPoints(c);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
        if (!this.inEdit) {
            return;
        }
        float[] c = corners();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.GRAY);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], this.paint);
        }
        this.paint.setStyle(Paint.Style.FILL);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            this.paint.setColor(colors[i]);
            canvas.drawCircle(c[2 * i], c[2 * i + 1], this.radius, this.paint);
        }
    }

    /** Whether (x, y) is within the control radius of corner i (0 delete, 1 to top, 2 handle). */
    private boolean onControl(float[] c, int i, float x, float y) {
        float dx = x - c[2 * i], dy = y - c[2 * i + 1];
        return this.inEdit && dx * dx + dy * dy <= this.radius * this.radius;
    }

    /** Whether (x, y), mapped back through the inverted matrix, lies on the bitmap. */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= this.bitmap.getWidth() && p[1] <= this.bitmap.getHeight();
    }

    /**
     * A down on a control runs it; a down on the bitmap starts a drag (asking the listener to put a
     * sticker that is not in edit into edit first); any other down returns false so the touch
     * goes on to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                this.mode = NONE;
                if (onControl(c, 0, x, y)) {
                    this.listener.onDelete();
                } else if (onControl(c, 1, x, y)) {
                    this.listener.onTop(this);
                    bringToFront();
                } else if (onControl(c, 2, x, y)) {
                    this.mode = SCALE;
                } else if (onBitmap(x, y)) {
                    if (!this.inEdit) {
                        this.listener.onEdit(this);
                    }
                    this.mode = DRAG;
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == DRAG) {
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                } else if (this.mode == SCALE) {
                    scaleAndRotate(x, y);
                }
                invalidate();
                break;
            default:
                this.mode = NONE;
        }
        this.lastX = x;
        this.lastY = y;
        return true;
    }

    /**
     * Scales by the change in the handle's distance from the bitmap's centre and rotates by the
     * change in its angle, both about that centre.
     */
    private void scaleAndRotate(float x, float y) {
        float[] centre = {this.bitmap.getWidth() / 2f, this.bitmap.getHeight() / 2f};
        this.matrix.mapPoints(centre);
        float lastDx = this.lastX - centre[0], lastDy = this.lastY - centre[1];
        float dx = x - centre[0], dy = y - centre[1];
        float scale = (float) (Math.hypot(dx, dy) / Math.hypot(lastDx, lastDy));
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(lastDy, lastDx));
        this.matrix.postScale(scale, scale, centre[0], centre[1]);
        this.matrix.postRotate(degrees, centre[0], centre[1]);
    }
}
