/*
 * Binds Item objects to grid cells inflated from the layout passed in. Recycled cells are reused,
 * and the image, text and background are reset for each position.
 */
package net.talvivik.gps_manager.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvivik.gps_manager.R;
import net.talvivik.gps_manager.entities.Item;

/**
 * Cells of the command grid: each shows its item's icon and title on the item's background.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {

    /**
     * Inflated for every new cell. It must contain views with the ids item_image and item_text, or
     * the casts in getView fail.
     */
    int layoutResourceId;

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still shows its previous item, so all three properties are set again
        // below on every call.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) row.findViewById(R.id.item_image)).setImageBitmap(item.getImage());
        ((TextView) row.findViewById(R.id.item_text)).setText(item.getTitle());
        row.setBackgroundDrawable(item.getBackground());
        return row;
    }
}
