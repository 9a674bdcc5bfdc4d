package colordialog;

import android.content.DialogInterface;

/** Told of the colour dialog's positive button: the selected colour and all colours picked. */
public interface ColorClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
