package de.lanteto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * ClearableAutoCompleteTextView that gives up its focus when the keyboard is closed with the back
 * key, so the cursor does not stay in the field.
 */
public class FocusLosingClearableAutoCompleteTextView extends ClearableAutoCompleteTextView {

    public FocusLosingClearableAutoCompleteTextView(Context context) {
        super(context);
    }

    public FocusLosingClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusLosingClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key closes the keyboard first; the field loses its focus with it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
