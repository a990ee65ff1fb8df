/*
 * Shows a title-less grid of actions, reports the tapped position to a listener, and then closes.
 * The constructor builds the grid and already shows the dialog, so a caller attaches the listener
 * right after constructing it. The reported position indexes the list that was handed to the
 * adapter.
 */
package com.zendevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendevel.action.ActionRegistry;
import com.zendevel.adapter.ActionAdapter;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

public class ActionPickerDialog extends Dialog {
    private ActionSelectListener listener;

    public ActionPickerDialog(Context context, int style, ActionType type) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_action_layout);
        GridView gv_icon = findViewById(R.id.select_action_gv_icon);
        // ALL_ACTION takes the full registry list, and any other type, GESTURE_ACTION included,
        // gets the shortcut list.
        ArrayList dataSource = type == ActionType.ALL_ACTION ? ActionRegistry.allActions() : ActionRegistry.shortcutActions();
        gv_icon.setAdapter(new ActionAdapter(context, 0, dataSource));
        gv_icon.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        show();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onActionSelected(position);
        dismiss();
    }

    public void setListener(ActionSelectListener listener) {
        this.listener = listener;
    }

    public interface ActionSelectListener {
        void onActionSelected(int position);
    }

    /**
     * These values only choose the data source in the constructor.
     */
    public enum ActionType {
        GESTURE_ACTION, ALL_ACTION
    }
}
