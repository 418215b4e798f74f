/*
 * Base layout for an address form that switches between typed address input and a current-location
 * mode kept in the EnteredUserLocation singleton. Subclasses supply the layout, the locate toggle,
 * the field setup, the refresh of field texts and the mapping from a field to a stored value.
 * Focusing a field leaves current-location mode and attaches one shared text watcher, so only the
 * focused field writes its text back. The toggle and the clear buttons switch modes, and the
 * listener hears when editing starts and when the location changed.
 */
package de.lanteto.android.location;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.lanteto.android.widget.CustomToggleImageButton;
import de.lanteto.android.widget.OnEditTextClearedListener;

public abstract class AddressFormAbstract extends LinearLayout implements View.OnFocusChangeListener, View.OnClickListener, OnEditTextClearedListener {
    private View mContentView;
    private CustomToggleImageButton mModeLocatorButton;
    private EditText mEditedTextView;
    private TextWatcher mTextWatcher;
    private AddressFormListener mListener;

    public AddressFormAbstract(Context context) {
        super(context);
        init(null);
    }

    public AddressFormAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AddressFormAbstract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater li = LayoutInflater.from(getContext());
        // The abstract hooks run here, during construction and before any subclass field
        // initializer. Inflating with a null root leaves the layout params to addView.
        mContentView = li.inflate(getContentViewId(attrs), null);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The button is wired before loadCustomViews. updateViewsToEnteredUserLocation runs last
        // because it needs the fields that loadCustomViews looks up.
        mModeLocatorButton = initLocatorButton();
        mModeLocatorButton.setOnClickListener(this);

        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Writes each change of the focused field straight to the stored location;
                // mEditedTextView is the field that gained focus last.
                setCorrespondingDataVariableForTextView(mEditedTextView, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        loadCustomViews(attrs);
        updateViewsToEnteredUserLocation();
    }

    protected CustomToggleImageButton getLocatorButton() {
        return mModeLocatorButton;
    }

    protected View getContentView() {
        return mContentView;
    }

    public AddressFormListener getListener() {
        return mListener;
    }

    public void setListener(AddressFormListener listener) {
        mListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Leaving current-location mode happens before the watcher is attached, so texts
            // written by that refresh are not copied into the stored values.
            switchMode(false);
            mModeLocatorButton.setActivated(false);
            if (mListener != null) {
                mListener.onAddressFormUserStartedEditingLocation();
            }
            mEditedTextView = (EditText) v;
            mEditedTextView.addTextChangedListener(mTextWatcher);
        } else {
            // Only the field being edited drops the watcher, while the listener is notified on
            // every focus loss.
            if (mEditedTextView.equals(v)) {
                // when the edited field loses focus, remove the text watcher
                mEditedTextView.removeTextChangedListener(mTextWatcher);
                mEditedTextView = null;
            }
            if (mListener != null) {
                mListener.onAddressFormLocationDidChange();
            }
        }


    }

    @Override
    public void onClick(View v) {
        // In current-location mode a click returns to the typed address; otherwise it enters
        // current-location mode.
        if (EnteredUserLocation.getInstance().useCurrentLocation()) {
            switchMode(false);
            if (mListener != null) {
                mListener.onAddressFormLocationDidChange();
            }
        } else {
            // clear the focus of the content views when switching to gps mode so that any currently open auto complete drop down
            // gets closed
            View focusedView = getFocusedChild();
            if(focusedView != null){
                // when any of the address fields already has the focus, that one clears the focus
                // when this happens, the focus change listener notifies the listener
                // if no field is focused, the listener must be notified here
                focusedView.clearFocus();
            }else{
                if (mListener != null) {
                    mListener.onAddressFormLocationDidChange();
                }
            }
            // Switching only after focus is cleared means the watcher is already detached when the
            // placeholder texts are written into the fields.
            switchMode(true);
        }

    }

    public void switchMode(boolean useCurrentLocation) {
        // Does nothing when the mode already matches, so repeated calls cause no refresh.
        if (EnteredUserLocation.getInstance().useCurrentLocation() != useCurrentLocation) {
            EnteredUserLocation.getInstance().setUseCurrentLocation(useCurrentLocation);
            updateViewsToEnteredUserLocation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            // Checked each time the window regains focus, so the toggle follows the location
            // setting; with location off, current-location mode is left.
            if(NewLocationHelper.getInstance().isLocationEnabled()){
                mModeLocatorButton.setVisibility(VISIBLE);
            }else{
                mModeLocatorButton.setVisibility(GONE);
                switchMode(false);
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    protected abstract void setCorrespondingDataVariableForTextView(EditText textView, String value);

    protected abstract int getContentViewId(AttributeSet attrs);

    protected abstract CustomToggleImageButton initLocatorButton();

    protected abstract void updateViewsToEnteredUserLocation();

    protected abstract void loadCustomViews(AttributeSet attrs);

    @Override
    public void onEditTextCleared(EditText textView) {
        // A cleared field stores null. In current-location mode onClick is reused, so the mode
        // switches back and the listener is notified.
        setCorrespondingDataVariableForTextView(textView, null);

        if (EnteredUserLocation.getInstance().useCurrentLocation()) {
            // cancel the use current location mode
            onClick(mModeLocatorButton);
        }
    }
}
