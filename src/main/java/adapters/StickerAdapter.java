package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The sticker grid: a PatternAdapter over a snapshot of the list of drawable ids. */
public class StickerAdapter extends PatternAdapter {

    public StickerAdapter(Context context, ArrayList<Integer> ids) {
        super(context, toArray(ids));
    }

    private static int[] toArray(ArrayList<Integer> ids) {
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }
}
