/*
 * Clickable span base whose subclasses supply onClick; it only sets the link's draw colour and
 * whether it is underlined.
 */
package com.soltetec.qianliexianform.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {
    private int colorInt;
    private boolean underLine = false;

    public CustomClickableSpan(int colorInt) {
        this.colorInt = colorInt;
    }

    public CustomClickableSpan(int colorInt, boolean underLine) {
        this.underLine = underLine;
        this.colorInt = colorInt;
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour always comes from colorInt; the underline stays off unless the two-argument
        // constructor turned it on.
        ds.setColor(colorInt);
        ds.setUnderlineText(underLine);
    }
}
