// Stand-in for the ColorPicker library (not served here): a dialog of colour swatches.
package com.flask.colorpicker;

/** Holds the wheel types; the stand-in dialog shows swatches for either. */
public class ColorPickerView {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }
}
