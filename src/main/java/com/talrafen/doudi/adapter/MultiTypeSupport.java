/*
 * Lets a list pick a layout resource id for each data item.
 */
package com.talrafen.doudi.adapter;

public interface MultiTypeSupport<T> {
    /**
     * 根据数据实现布局的选择
     */
    int getLayoutId(T item);
}
