/*
 * Shows a grid of themes from the application's theme list, passes the tapped index to an
 * ItemSelectListener, and then closes. The constructor sets the content, window animation and
 * touch-outside cancel and shows the dialog, so callers only attach the listener.
 */
package com.zendevel.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendevel.adapter.ThemeAdapter;
import com.zendevel.datamodel.ItemSelectListener;
import com.zendevel.easytouch.EasyTouchApplication;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Turns off lint's resource-type checks for the whole class.
 */
@SuppressLint("ResourceType")
public class ThemePickerDialog extends Dialog {
    private EasyTouchApplication app;
    private ItemSelectListener listener;

    public ThemePickerDialog(Context context, int style) {
        super(context, style);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_activity_layout);
        setCanceledOnTouchOutside(true);
        show();
        // The context's application must be EasyTouchApplication, which supplies the theme list.
        app = ((EasyTouchApplication) context.getApplicationContext());
        GridView gv_icon = findViewById(R.id.theme_activity_gv_icon);
        gv_icon.setAdapter(new ThemeAdapter(context, 0, app.getThemeList()));
        gv_icon.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index refers to app.getThemeList(), the same list the adapter shows.
        listener.onSelected(position);
        dismiss();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

}
