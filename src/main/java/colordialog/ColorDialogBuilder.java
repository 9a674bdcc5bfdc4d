package colordialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.LinkedHashSet;
import java.util.Set;

import colorwheel.ColorSelectedListener;
import colorwheel.ColorWheel;

/** Builds an AlertDialog in a given theme that holds a ColorWheel. */
public class ColorDialogBuilder {
    private final AlertDialog.Builder builder;
    /** The colours selected on the wheel in this dialog, in the order first picked. */
    private final Set<Integer> colors = new LinkedHashSet<>();
    private int selectedColor;
    private int density;
    private ColorSelectedListener listener;

    private ColorDialogBuilder(Context context, int themeResId) {
        this.builder = new AlertDialog.Builder(context, themeResId);
    }

    public static ColorDialogBuilder with(Context context, int themeResId) {
        return new ColorDialogBuilder(context, themeResId);
    }

    public ColorDialogBuilder setTitle(String title) {
        this.builder.setTitle(title);
        return this;
    }

    /** The colour the positive button reports until the wheel is touched. */
    public ColorDialogBuilder initialColor(int color) {
        this.selectedColor = color;
        return this;
    }

    /** FLOWER is the only wheel type, so there is nothing to choose. */
    public ColorDialogBuilder wheelType(ColorWheel.WheelType type) {
        return this;
    }

    /** The number of swatch rings, the white centre included. */
    public ColorDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorDialogBuilder setOnColorSelectedListener(ColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorDialogBuilder setPositiveButton(String text, final ColorClickListener listener) {
        this.builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, selectedColor, colors.toArray(new Integer[0]));
            }
        });
        return this;
    }

    public ColorDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.builder.setNegativeButton(text, listener);
        return this;
    }

    /** Creates the dialog; each selection on its wheel is recorded, then passed to the listener. */
    public AlertDialog build() {
        this.builder.setView(new ColorWheel(this.builder.getContext(), this.density, new ColorSelectedListener() {
            public void onColorSelected(int color) {
                selectedColor = color;
                colors.add(color);
                listener.onColorSelected(color);
            }
        }));
        return this.builder.create();
    }
}
