/*
 * Fills each cell of a grid with a tile inflated from item_menu_tile, showing the icon resource
 * and the name of the MenuTabBean at that position. The count and item lookup come from
 * BaseTabAdapter, and a recycled cell is filled again without being inflated.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbemex.manrecharge.model.MenuTabBean;

import java.util.List;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import base.BaseTabAdapter;

/**
 * Shows home-screen tiles (MenuTabBean): icon and name.
 */
public class MenuGridAdapter extends BaseTabAdapter {

    public MenuGridAdapter(Context context, List items, String mode) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(LayoutRes.item_menu_tile, parent, false);
        // Every element of the list must be a MenuTabBean; any other type throws
        // ClassCastException when its cell is drawn.
        MenuTabBean item = (MenuTabBean) items.get(position);
        ((ImageView) view.findViewById(ResourceIds.tile_icon)).setImageResource(item.getIcon());
        ((TextView) view.findViewById(ResourceIds.tile_name)).setText(item.getName());
        return view;
    }
}
