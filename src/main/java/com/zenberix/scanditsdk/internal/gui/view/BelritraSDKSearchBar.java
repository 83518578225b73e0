/*
 * Lays out a white horizontal bar holding a one-line editable field and a search button, and lets
 * its owner read, hint, retype and clear the field.
 */
package com.zenberix.scanditsdk.internal.gui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A one-line text field with a search button beside it; pressing the button calls the listener
 * given to the constructor.
 */
public class BelritraSDKSearchBar extends LinearLayout {
    private final EditText mField;

    public BelritraSDKSearchBar(Context context, View.OnClickListener searchListener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        mField = new EditText(context);
        mField.setSingleLine(true);
        // Plain text is the default; setInputType can later replace it, for example with a number
        // type.
        mField.setInputType(InputType.TYPE_CLASS_TEXT);
        // Width 0 with weight 1 makes the field take all the width the button leaves free.
        addView(mField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button button = new Button(context);
        button.setText("Search");
        button.setOnClickListener(searchListener);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return mField.getText().toString();
    }

    public void setHint(String hint) {
        mField.setHint(hint);
    }

    public void setInputType(int inputType) {
        mField.setInputType(inputType);
    }

    /**
     * Empties the field, so its hint shows again.
     */
    public void clear() {
        mField.setText("");
    }
}
