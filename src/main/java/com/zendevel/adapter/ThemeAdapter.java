/*
 * Shows a list of drawable resource ids, held as Integer entries, as image-only rows. getView
 * reuses rows through a holder on the view's tag and loads the drawable for the id at each
 * position.
 */
package com.zendevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

public class ThemeAdapter extends ArrayAdapter {

	ArrayList items;
	Context context;

	/**
	 * Holder for the list items.
	 */
	private static class ThemeViewHolder {
		ImageView icon;
	}

	public ThemeAdapter(Context context, int resource, ArrayList items) {
		super(context, resource, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final ThemeViewHolder viewHolder;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.theme_item_layout, null);

			viewHolder = new ThemeViewHolder();
			viewHolder.icon = v.findViewById(R.id.theme_item_layout_img);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ThemeViewHolder) v.getTag();
		}

		// The entry is cast to Integer and used as a resource id. A non-Integer entry or an
		// unknown id throws, and the exception is only printed, leaving the image the recycled row
		// already had.
		try {
			viewHolder.icon.setImageDrawable(context.getResources().getDrawable(
					(Integer) items.get(position)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;

	}

}
