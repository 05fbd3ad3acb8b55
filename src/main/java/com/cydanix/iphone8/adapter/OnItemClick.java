/*
 * Callback that adapters use to report the position of a tapped row icon.
 */
package com.cydanix.iphone8.adapter;

public interface OnItemClick {
    void onClickItem(int position);
}
