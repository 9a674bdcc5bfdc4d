package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** A grid of drawables, one ImageView cell each, in the array's order. */
public class PatternAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawables;

    public PatternAdapter(Context context, int[] thumbs) {
        this.context = context;
        this.drawables = thumbs;
    }

    public int getCount() {
        return this.drawables.length;
    }

    public Object getItem(int position) {
        return this.drawables[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            int size = (int) (64 * this.context.getResources().getDisplayMetrics().density);
            cell = new ImageView(this.context);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            cell.setPadding(size / 16, size / 16, size / 16, size / 16);
        }
        cell.setImageResource(this.drawables[position]);
        return cell;
    }
}
