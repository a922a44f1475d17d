/*
 * Gives empty bodies to the two TextWatcher callbacks that its subclasses leave unused.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.listener;

import android.text.TextWatcher;

/**
 * A TextWatcher whose users override afterTextChanged only.
 */
public abstract class TextChangedListener implements TextWatcher {
    /**
     * Empty on purpose, so subclasses only have to implement afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
