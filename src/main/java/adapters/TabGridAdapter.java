/*
 * Fills each cell of a chooser grid from item_chooser_tab with the TabBean at that position. The
 * bean's colour paints the whole cell background, and its icon, name and description go into the
 * three child views. Count and item lookup come from BaseTabAdapter, and a recycled cell is
 * refilled rather than inflated again.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.manrecharge.model.TabBean;

import java.util.List;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import base.BaseTabAdapter;

/**
 * Shows the entries of a chooser dialog (TabBean): icon, name and description on its colour.
 */
public class TabGridAdapter extends BaseTabAdapter {

    public TabGridAdapter(Context context, List items, String mode) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutRes.item_chooser_tab, parent, false);
        TabBean item = (TabBean) items.get(position);
        // Color.parseColor accepts strings such as "#FF5722" or "#80FF5722" and some colour names;
        // an empty or malformed string throws IllegalArgumentException, so that cell is never
        // returned.
        view.setBackgroundColor(Color.parseColor(item.getColor()));
        ((ImageView) view.findViewById(ResourceIds.tile_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(ResourceIds.tile_name)).setText(item.getName());
        ((TextView) view.findViewById(ResourceIds.tile_desc)).setText(item.getDesc());
        return view;
    }
}
