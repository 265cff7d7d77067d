/*
 * Makes header rows span the grid's full width and other rows one span, asking MenuDialog's
 * adapter which adapter positions are headers.
 */
package evnelia.com.evnelia.dialog;

import androidx.recyclerview.widget.GridLayoutManager;

class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final MenuDialog dialog;
    final GridLayoutManager manager;

    HeaderSpanSizeLookup(MenuDialog dialog, GridLayoutManager manager) {
        this.dialog = dialog;
        this.manager = manager;
    }

    @Override
    public int getSpanSize(int position) {
        return dialog.adapter.isHeader(position) ? manager.getSpanCount() : 1;
    }
}
