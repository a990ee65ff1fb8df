/*
 * Pops up a grid of colors from the application's color list and passes the tapped index to an
 * ItemSelectListener before dismissing. The constructor sets the window animation and
 * touch-outside cancel and shows the dialog, so callers only add a listener.
 */
package com.zendevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendevel.adapter.ColorAdapter;
import com.zendevel.datamodel.ItemSelectListener;
import com.zendevel.easytouch.EasyTouchApplication;

import researchcenter.newversion.zendevel.easytouch.R;

public class ColorPickerDialog extends Dialog {
    private ItemSelectListener listener;
    private EasyTouchApplication app;
    public ColorPickerDialog(Context context, int style) {
        super(context, style);
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        show();
        // The context's application must be EasyTouchApplication, because the cast is what
        // supplies the shared color list.
        app = ((EasyTouchApplication) context.getApplicationContext());
        setContentView(R.layout.color_activity_layout);
        GridView gv_icon = findViewById(R.id.theme_activity_gv_icon);
        gv_icon.setAdapter(new ColorAdapter(context, 0, app.getColorList()));
        gv_icon.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is a position in app.getColorList(), the same list the adapter renders.
        listener.onSelected(position);
        dismiss();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}
