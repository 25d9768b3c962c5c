// Stand-in for the ColorPicker library (not served here): a dialog of colour swatches.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
