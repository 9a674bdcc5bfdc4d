package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A grid of font samples, one TextView cell per asset font file, in the array's order. */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontFiles;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    public int getCount() {
        return this.fontFiles.length;
    }

    public Object getItem(int position) {
        return this.fontFiles[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(this.context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(22);
            int pad = (int) (8 * this.context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.setText("Abc");
        }
        cell.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontFiles[position]));
        return cell;
    }
}
