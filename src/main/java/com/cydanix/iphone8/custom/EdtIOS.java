package com.cydanix.iphone8.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's edit text, created in code and inflated from layouts.
 */
public class EdtIOS extends EditText {
    public EdtIOS(Context context) {
        super(context);
    }

    public EdtIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
