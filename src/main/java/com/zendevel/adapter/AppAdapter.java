/*
 * Shows a list of AppInfo objects as rows with a name and an icon. getView reuses rows through a
 * holder stored in the view's tag and copies each entry's name and ready-made drawable into it. No
 * loading happens here, so each AppInfo must already carry its icon.
 */
package com.zendevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.datamodel.AppInfo;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

public class AppAdapter extends ArrayAdapter {

	ArrayList items;
	Context context;

	/**
	 * Holder for the list items.
	 */
	private static class AppViewHolder {
		TextView label;
		ImageView icon;
	}

	public AppAdapter(Context context, int resource, ArrayList items) {
		super(context, resource, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final AppViewHolder viewHolder;
		// Children are inflated and looked up only for a fresh row. A recycled row gets its holder
		// back from the tag.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.custom_app_layout, null);

			viewHolder = new AppViewHolder();
			viewHolder.label = v.findViewById(R.id.custom_button_layout_text);
			viewHolder.icon = v.findViewById(R.id.custom_button_layout_img);
			v.setTag(viewHolder);
		} else {
			viewHolder = (AppViewHolder) v.getTag();
		}

		// Every entry is cast to AppInfo and read directly, so the list must hold only non-null
		// AppInfo objects.
		AppInfo data = (AppInfo) items.get(position);
		viewHolder.label.setText(data.getName());
		viewHolder.icon.setImageDrawable(data.getIcon());
		return v;

	}

}
