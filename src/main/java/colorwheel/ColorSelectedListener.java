package colorwheel;

/** Told the colour of each selection made on a ColorWheel. */
public interface ColorSelectedListener {
    void onColorSelected(int color);
}
