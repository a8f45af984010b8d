/*
 * Callback that receives the position of a tapped list item.
 */
package com.talrafen.doudi.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
