/*
 * Shows a set of color swatches from an array of color ints and puts a check on the swatch whose
 * index matches the application's selected color index. Each bind takes a mutable copy of a shared
 * background drawable and tints it with that position's color. The selected index is read from the
 * application object on every bind, so the check follows it whenever rows are redrawn.
 */
package com.zendevel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zendevel.easytouch.EasyTouchApplication;

import researchcenter.newversion.zendevel.easytouch.R;

public class ColorAdapter extends ArrayAdapter {
    Context context;
    EasyTouchApplication app;
    /**
     * These are color ints, one per position. The same array is passed to the superclass.
     */
    Integer[] colors;
    private static class ColorViewHolder {
        ImageView colorView;
        ImageView checkView;
        /**
         * Both image views are looked up once, when the row is first inflated.
         */
        private ColorViewHolder(View view) {
            colorView = view.findViewById(R.id.item_background_color_img);
            checkView = view.findViewById(R.id.item_background_color_check);
        }
    }
    public ColorAdapter(Context context, int resource, Integer[] colors) {
        super(context, resource, colors);
        this.colors = colors;
        this.context = context;
        // The application context must be the app's own application class, or this cast throws
        // ClassCastException.
        app = (EasyTouchApplication) this.context.getApplicationContext();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ColorViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_background_color_layout, null);

            viewHolder = new ColorViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ColorViewHolder) v.getTag();
        }
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // views that share the same loaded drawable.
        Drawable background = ContextCompat.getDrawable(context, R.drawable.item_color_background_drawable).mutate();
        // SRC_IN keeps the drawable's shape from its alpha and fills that shape with the color, so
        // each swatch keeps the background's outline.
        background.setColorFilter(new PorterDuffColorFilter(colors[position], PorterDuff.Mode.SRC_IN));
        viewHolder.colorView.setBackground(background);
        // Each row is explicitly set to VISIBLE or GONE, so a recycled row does not keep an old
        // check.
        if (position == app.getSelectedColorIndex()) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
        return v;
    }

}
