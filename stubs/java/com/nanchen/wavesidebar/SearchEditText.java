/*
 * Replacement of WaveSideBar 1.3 (com.nanchen.wavesidebar), written from its callers: the search field
 * above the letter bar, a single-line EditText.
 */
package com.nanchen.wavesidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchEditText extends EditText {

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
