/*
 * Supplies spinner rows from a fixed string array, building a fresh TextView on each call instead
 * of reusing convertView. The closed spinner shows a centered 16 sp label with an anchor drawable
 * on its right, while dropdown rows are start-aligned, vertically centered and 18 sp; both use
 * black text and 16 px padding.
 */
package evnelia.com.evnelia.object;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ordertiger.R;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Context context;
    private String[] items;

    public CustomSpinnerAdapter(Context context, String[] objects) {
        this.items = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The array position doubles as the item id.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setPadding(16, 16, 16, 16);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(items[position]);
        view.setTextColor(Color.parseColor("#000000"));
        return view;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(16, 16, 16, 16);
        text.setTextSize(16);
        // Arguments run left, top, right, bottom, so the anchor sits on the right and 0 leaves the
        // other sides empty.
        text.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.bg_spinner_anchor,0);

        text.setText(items[position]);
        text.setTextColor(Color.parseColor("#000000"));
        return text;
    }


}
