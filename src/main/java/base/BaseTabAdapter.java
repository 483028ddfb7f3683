/*
 * Base for the grid adapters. It keeps the context and the item list, reports the list size as the
 * count, returns elements by position, and uses the position as the item id. Subclasses supply
 * only getView.
 */
package base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A grid adapter over a list of items.
 */
public abstract class BaseTabAdapter extends BaseAdapter {

    protected final Context context;
    protected final List items;

    protected BaseTabAdapter(Context context, List items) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show up once
        // notifyDataSetChanged is called.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever items are inserted or removed;
        // BaseAdapter's hasStableIds stays false.
        return position;
    }
}
