/*
 * Text view that loads its typeface from a font file under the assets "fonts/" folder, named by
 * the first TextViewCustom styleable attribute, and marks itself selected.
 */
package com.renvevia.os16.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvevia.os16.R;

public class TextViewCustom extends TextView {
    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        // Done before the edit-mode return, so the layout preview gets it too; a marquee only
        // scrolls on a selected view.
        setSelected(true);
        if (isInEditMode()) {
            return;
        }
        if (attrs != null) {
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

            // Index 0 is the first attribute in the styleable; with no value set, the default
            // typeface stays.
            String fontName = attributeArray.getString(0);
            if (fontName != null) {
                Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(customFont);
            }
            attributeArray.recycle();
        }
    }
}
