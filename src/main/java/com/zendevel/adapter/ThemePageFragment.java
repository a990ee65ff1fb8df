/*
 * Shows one page of twelve panel slots in a grid and lets a tap reassign a slot. Each slot is an
 * int preference holding an AppEntry id, and readPage resolves those ids against
 * ActionRegistry.allActions(), both for this grid and for any other caller. onCreateView reads the
 * page number from the arguments before refresh() first runs. refresh() runs again after each
 * stored choice, so the grid always matches preferences.
 */
package com.zendevel.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.zendevel.action.ActionRegistry;
import com.zendevel.datamodel.AppEntry;
import com.zendevel.dialog.ActionPickerDialog;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * One page of panel slots in Panel settings. A tap on a slot picks its action; the panel that
 * EasyTouchService shows reads the same slots through readPage.
 */
public class ThemePageFragment extends Fragment {
    /**
     * Slots per page, and also the stride of the default index, so changing it reshuffles the
     * defaults of every page that was never edited.
     */
    public static final int SLOT_COUNT = 12;
    private int page;
    private GridView grid;

    /**
     * The preference key of one slot; it holds an AppEntry id, -1 for an empty slot.
     */
    public static String slotKey(int page, int slot) {
        return "PANEL_PAGE_" + page + "_SLOT_" + slot;
    }

    /**
     * The entries of a page, null for an empty slot. Unset slots take allActions() in order,
     * spread over the pages.
     */
    public static ArrayList<AppEntry> readPage(Context context, int page) {
        ArrayList<AppEntry> all = ActionRegistry.allActions();
        ArrayList<AppEntry> items = new ArrayList<>();
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Index 0 of allActions() is never a default. For example, page 1, slot 2 defaults to
            // entry 1 + 12 + 2 = 15, and any index past the end of the list defaults to -1.
            int index = 1 + page * SLOT_COUNT + slot;
            int def = index < all.size() ? all.get(index).getAppId() : -1;
            // A stored id wins over the default, including a stored -1, so a slot cleared to -1
            // stays empty even where a default exists.
            int id = PrefUtils.getIntPref(DeviceUtils.getPreferences(context), slotKey(page, slot), def);
            items.add(DeviceUtils.findItemById(id, all));
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the fragment shows page 0.
        page = getArguments() != null ? getArguments().getInt("page") : 0;
        View view = inflater.inflate(R.layout.fragment_theme_page, container, false);
        grid = view.findViewById(R.id.fragment_theme_page_grid);
        // The grid position is the slot number, because refresh() fills all SLOT_COUNT positions
        // in slot order.
        grid.setOnItemClickListener((parent, v, slot, id) -> pickAction(slot));
        refresh();
        return view;
    }

    private void refresh() {
        ArrayList<AppEntry> items = readPage(getContext(), page);
        // An empty slot shows Add, so that it can still be tapped.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                items.set(i, ActionRegistry.add);
            }
        }
        // A new adapter each time, so the grid is rebuilt from the latest preferences.
        grid.setAdapter(new ActionAdapter(getContext(), 0, items));
    }

    private void pickAction(int slot) {
        new ActionPickerDialog(getContext(), R.style.Theme_Dialog, ActionPickerDialog.ActionType.ALL_ACTION)
                .setListener(position -> {
                    // position indexes allActions() itself, the same list readPage resolves ids
                    // against; a null entry is stored as -1, an empty slot.
                    AppEntry picked = ActionRegistry.allActions().get(position);
                    PrefUtils.setIntPref(DeviceUtils.getPreferences(getContext()), slotKey(page, slot),
                            picked == null ? -1 : picked.getAppId());
                    refresh();
                });
    }
}
