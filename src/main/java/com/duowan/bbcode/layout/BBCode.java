package com.duowan.bbcode.layout;

import android.text.Layout;
import android.text.TextPaint;

/**
 * Base of the layouts that BBCodeView draws: a text layout (its Alignment is the platform's) whose
 * paragraph styles are those of com.duowan.bbcode.style.
 */
public abstract class BBCode extends Layout {

    protected BBCode(CharSequence text, TextPaint paint, int width, Alignment align, float spacingMult, float spacingAdd) {
        super(text, paint, width, align, spacingMult, spacingAdd);
    }
}
