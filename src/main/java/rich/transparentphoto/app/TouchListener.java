package rich.transparentphoto.app;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and scales it about its centre with two, between
 * minScale and MAX_SCALE. Does nothing, and leaves the touch unhandled, until enabled.
 */
public class TouchListener implements View.OnTouchListener {
    private static final float MAX_SCALE = 10.0f;
    private boolean enabled;
    private float minScale = 0.5f;
    private float lastRawX;
    private float lastRawY;
    private float startSpacing;
    private float startScale;
    /**
     * Set when a finger lifts: the next move only takes new reference points, as the fingers left
     * are not the ones measured.
     */
    private boolean restart;

    public TouchListener setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public TouchListener setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    /**
     * Drags by raw (screen) coordinates, which the view's own movement does not change.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!this.enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                start(view, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.restart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.restart) {
                    start(view, event);
                } else if (event.getPointerCount() == 1) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - this.lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - this.lastRawY);
                    this.lastRawX = event.getRawX();
                    this.lastRawY = event.getRawY();
                } else if (this.startSpacing > 0) {
                    float scale = this.startScale * spacing(view, event) / this.startSpacing;
                    scale = Math.max(this.minScale, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void start(View view, MotionEvent event) {
        this.restart = false;
        this.lastRawX = event.getRawX();
        this.lastRawY = event.getRawY();
        if (event.getPointerCount() > 1) {
            this.startSpacing = spacing(view, event);
            this.startScale = view.getScaleX();
        }
    }

    /**
     * The distance between the first two fingers on screen: the view's own coordinates shrink as
     * it grows, so they are multiplied by its scale.
     */
    private static float spacing(View view, MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
