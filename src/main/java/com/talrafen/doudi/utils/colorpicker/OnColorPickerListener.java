/*
 * Callbacks from ColorPickerDialog: live changes while sliding, cancel, and the confirmed colour.
 */
package com.talrafen.doudi.utils.colorpicker;

public interface OnColorPickerListener {
    void onColorChange(ColorPickerDialog dialog, int color);

    void onColorCancel(ColorPickerDialog dialog);

    void onColorConfirm(ColorPickerDialog dialog, int color);
}
