/*
 * Builds a passcode pad in code: a title, a row of dots for the digits entered, a hidden error
 * line, then a grid of twelve keys in rows of three. Every key goes through press. press appends a
 * digit up to LENGTH or deletes the last one, hides the error line, redraws the dots and passes
 * the whole text to the listener. The caller judges the code and drives setError and reset.
 * setTypeFace restyles every label, keys included.
 */
package com.renvevia.os16.simpleclasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's four-digit pad: dots for the digits entered, keys 0 to 9 and a delete key.
 * Every key press reports the whole text entered so far.
 */
public class PassCodeView extends LinearLayout {
    /**
     * At most this many digits are kept; a further digit press is dropped but still reported.
     */
    public static final int LENGTH = 4;

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }

    /**
     * Holds 0 to LENGTH digits and is changed only by press and reset.
     */
    private final StringBuilder text = new StringBuilder();
    /**
     * Every TextView made by addLabel (title, dots, error line and keys), so setTypeFace reaches
     * all of them.
     */
    private final List<TextView> labels = new ArrayList<>();
    private final TextView dotsView;
    private final TextView errorView;
    private OnTextChangeListener listener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addLabel(this, "Enter Passcode", 20, LayoutParams.WRAP_CONTENT);
        dotsView = addLabel(this, "", 28, LayoutParams.WRAP_CONTENT);
        errorView = addLabel(this, "Wrong passcode, try again", 16, LayoutParams.WRAP_CONTENT);
        errorView.setTextColor(Color.parseColor("#FF8A80"));
        errorView.setVisibility(INVISIBLE);
        // Read in rows of three; the blank entry keeps "0" in the middle column of the last row.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "Del"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // A row starts at index 0, 3, 6 and 9, giving four rows; index 0 creates the first, so
            // row is set before any key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final String key = keys[i];
            // Keys are square at 72 dp in pixels, e.g. 216 px at density 3.
            TextView keyView = addLabel(row, key, 28, (int) (72 * getResources().getDisplayMetrics().density));
            keyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
        }
        showDots();
    }

    /**
     * size is used for both width and height; WRAP_CONTENT lets the text decide.
     */
    private TextView addLabel(LinearLayout parent, String label, int textSize, int size) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextSize(textSize);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        parent.addView(view, new LayoutParams(size, size));
        labels.add(view);
        return view;
    }

    private void press(String key) {
        // The blank key is inert: it neither hides the error line nor calls the listener.
        if (key.isEmpty()) {
            return;
        }
        setError(false);
        if (key.equals("Del")) {
            if (text.length() > 0) {
                text.deleteCharAt(text.length() - 1);
            }
        } else if (text.length() < LENGTH) {
            text.append(key);
        }
        showDots();
        if (listener != null) {
            listener.onTextChanged(text.toString());
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            // One filled circle per digit entered and open circles for the rest, e.g. two digits
            // give filled, filled, open, open; trim drops the last space.
            dots.append(i < text.length() ? "\u25CF " : "\u25CB ");
        }
        dotsView.setText(dots.toString().trim());
    }

    public void setTypeFace(Typeface typeface) {
        for (TextView label : labels) {
            label.setTypeface(typeface);
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the wrong-passcode line; the next key press hides it.
     */
    public void setError(boolean error) {
        errorView.setVisibility(error ? VISIBLE : INVISIBLE);
    }

    /**
     * Clears the digits entered, leaving any error line on screen.
     */
    public void reset() {
        // The listener is not called, so a reset is silent.
        text.setLength(0);
        showDots();
    }
}
