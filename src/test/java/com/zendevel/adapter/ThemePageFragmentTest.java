/*
 * Checks ThemePageFragment.readPage. With nothing stored, pages 0 and 1 each hold SLOT_COUNT
 * entries that walk ActionRegistry.allActions() in order, starting from its second element and
 * padding with null past its end. A stored slot preference then replaces that default, and -1
 * gives an empty slot.
 */
package com.zendevel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zendevel.action.ActionRegistry;
import com.zendevel.datamodel.AppEntry;
import com.zendevel.easytouch.EasyTouchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThemePageFragmentTest {
    @Test
    public void pagesDefaultToAllActionsInOrderAndStoredIdsWin() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList all = ActionRegistry.allActions();
        ArrayList<AppEntry> first = ThemePageFragment.readPage(context, 0);
        ArrayList<AppEntry> second = ThemePageFragment.readPage(context, 1);
        assertEquals(ThemePageFragment.SLOT_COUNT, second.size());
        for (int i = 0; i < 2 * ThemePageFragment.SLOT_COUNT; i++) {
            // Index i maps to page i / SLOT_COUNT and slot i % SLOT_COUNT, so both pages read as
            // one list; entry i is expected to be all[i + 1], skipping the registry's first
            // element.
            AppEntry entry = (i < ThemePageFragment.SLOT_COUNT ? first : second).get(i % ThemePageFragment.SLOT_COUNT);
            assertEquals(i + 1 < all.size() ? all.get(i + 1) : null, entry);
        }

        // Keys follow PANEL_PAGE_<page>_SLOT_<slot>. Slot 0 of page 0 set to -1 reads back as
        // null, while its neighbour keeps the default, whose app id is 1020.
        EasyTouchApplication.preferences.setPrefInt("PANEL_PAGE_0_SLOT_0", -1);
        // Slot 11 of page 1 gets app id 1025, and readPage returns the entry with that id there.
        EasyTouchApplication.preferences.setPrefInt("PANEL_PAGE_1_SLOT_11", 1025);
        assertNull(ThemePageFragment.readPage(context, 0).get(0));
        assertEquals(1020, ThemePageFragment.readPage(context, 0).get(1).getAppId());
        assertEquals(1025, ThemePageFragment.readPage(context, 1).get(11).getAppId());
    }
}
