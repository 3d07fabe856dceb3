/*
 * Reads the row title color of a dialog list from its XML attributes into a plain holder, and
 * falls back to black when the attribute is unset.
 */
package com.ralvario.modulechat.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.ralvario.modulechat.R;

/**
 * Style of DialogsList rows, read from the DialogsList attributes.
 */
class DialogListStyle {

    int dialogTitleTextColor;

    static DialogListStyle parse(Context context, AttributeSet attrs) {
        DialogListStyle style = new DialogListStyle();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DialogsList);
        style.dialogTitleTextColor = typedArray.getColor(R.styleable.DialogsList_dialogTitleTextColor, Color.BLACK);
        // The TypedArray must be recycled once read so that the framework can reuse it.
        typedArray.recycle();
        return style;
    }
}
