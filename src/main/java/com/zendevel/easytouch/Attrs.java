package com.zendevel.easytouch;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Attribute sets that the custom views read by index: each array lists its attributes in the
 * order of the indexes that its view passes to TypedArray.
 */
public class Attrs {
    public static class StyleableIds {
        public static final int[] ControlCenterSettingItem = {
                R.attr.itemIconTint, R.attr.showNext, R.attr.showSwitch, R.attr.showContent,
                R.attr.itemIcon, R.attr.itemTitle, R.attr.itemContent
        };
        public static final int[] ZendeVelSettingItem = ControlCenterSettingItem;
        public static final int[] NamedSpinner = {
                R.attr.spinnerName, R.attr.spinnerTextAppearance, R.attr.spinnerEntries
        };
        public static final int[] CustomTextView = {R.attr.textFont};
        public static final int[] CustomEditText = CustomTextView;
    }
}
