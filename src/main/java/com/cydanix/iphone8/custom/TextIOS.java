package com.cydanix.iphone8.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, created in code and inflated from layouts.
 */
public class TextIOS extends TextView {
    public TextIOS(Context context) {
        super(context);
    }

    public TextIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
