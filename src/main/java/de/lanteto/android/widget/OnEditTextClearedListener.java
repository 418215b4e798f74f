package de.lanteto.android.widget;

import android.widget.EditText;

/**
 * Used for listening that inner clear icon of EditText is clicked
 */
public interface OnEditTextClearedListener {

    /**
     * Called when clear image is clicked
     *
     * @param editText EditText
     */
    void onEditTextCleared(EditText editText);
}
