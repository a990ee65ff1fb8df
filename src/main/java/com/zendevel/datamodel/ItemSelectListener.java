/*
 * Single-method callback that receives a selected item's position as an int.
 */
package com.zendevel.datamodel;

public interface ItemSelectListener {
    void onSelected(int position);
}
