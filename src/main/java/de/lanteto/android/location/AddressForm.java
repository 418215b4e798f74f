/*
 * Binds a city, street and street-number form to the shared EnteredUserLocation and styles its
 * locate toggle from XML attributes. The base constructor calls getContentViewId,
 * initLocatorButton and loadCustomViews in turn, then calls updateViewsToEnteredUserLocation to
 * fill the fields. Typed text flows back through setCorrespondingDataVariableForTextView. The
 * fields below have no initializers because they are assigned during the super constructor, and a
 * Java field initializer would run after it and overwrite them.
 */
package de.lanteto.android.location;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.data.Address;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.ClearableAutoCompleteTextView;
import de.lanteto.android.widget.CustomToggleImageButton;
import de.lanteto.android.widget.ClearableEditText;

public class AddressForm extends AddressFormAbstract {
    private Drawable mLocatorButtonActiveDrawable;
    private Drawable mLocatorButtonInactiveDrawable;
    private Drawable mLocatorButtonBackgroundDrawable;
    private ClearableAutoCompleteTextView mCityTextView;
    private ClearableEditText mStreetTextView;
    private AppCompatEditText mNumberTextView;

    public AddressForm(Context context) {
        super(context);
    }

    public AddressForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getContentViewId(AttributeSet attrs) {
        // Runs inside the base constructor, so only the attributes can be read here and no field
        // of this class is set yet.
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.AddressForm);
        // Without attrs or a value this falls back to false, and the tablet check then picks
        // between the two layouts of the chosen family.
        boolean layoutAutoAdjust = attributeArray.getBoolean(0, false);
        attributeArray.recycle();
        if (layoutAutoAdjust) {
            return DeviceUtils.useTabletLayout() ? R.layout.address_form_layout_auto_adjust_tablet : R.layout.address_form_layout_auto_adjust;
        }else{
            return DeviceUtils.useTabletLayout() ? R.layout.address_form_layout_tablet : R.layout.address_form_layout;
        }
    }

    @Override
    protected CustomToggleImageButton initLocatorButton() {
        // The first call, from the base init, runs before loadCustomViews has read the drawables.
        // All three are still null then, so the button keeps its layout styling. The second call,
        // from loadCustomViews, applies them to the same view found by id.
        CustomToggleImageButton button  = (CustomToggleImageButton) getContentView().findViewById(R.id.address_form_toggle_image_button);
        if(mLocatorButtonActiveDrawable != null){
            button.setActiveDrawable(mLocatorButtonActiveDrawable);
        }
        if(mLocatorButtonInactiveDrawable != null){
            button.setInactiveDrawable(mLocatorButtonInactiveDrawable);
        }
        if(mLocatorButtonBackgroundDrawable != null){
            button.setBackground(mLocatorButtonBackgroundDrawable);
        }
        return button;
    }


    public void setAddress(Address address){
        // If the city field is focused, its text watcher records the new city before clearFocus
        // detaches the watcher. Clearing focus also fires onFocusChange, which notifies the
        // listener.
        mCityTextView.setText(address.getCity());
        mCityTextView.clearFocus();
        mStreetTextView.setText(address.getStreet());
        mNumberTextView.setText(address.getStreetNumber());
    }

    @Override
    protected void loadCustomViews(AttributeSet attrs) {
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.AddressForm);
        // The drawables must be read before initLocatorButton is called again below, which applies
        // any that the attributes supplied.
        mLocatorButtonActiveDrawable = attributeArray.getDrawable(1);
        mLocatorButtonInactiveDrawable = attributeArray.getDrawable(3);
        mLocatorButtonBackgroundDrawable = attributeArray.getDrawable(2);
        attributeArray.recycle();
        initLocatorButton();

        // Each field takes the shared overall text size in pixels, the same size getMinimumHeight
        // measures with, so the heights agree.
        mCityTextView = (ClearableAutoCompleteTextView) getContentView().findViewById(R.id.address_form_city_edittext);
        mCityTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        mStreetTextView = (ClearableEditText) getContentView().findViewById(R.id.address_form_street_edittext);
        mStreetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
        mNumberTextView = (AppCompatEditText) getContentView().findViewById(R.id.address_form_street_number_edittext);
        mNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());

        // The base class reacts to focus by attaching its text watcher and leaving
        // current-location mode. It reacts to clearing by resetting the stored value.
        mCityTextView.setOnFocusChangeListener(this);
        mStreetTextView.setOnFocusChangeListener(this);
        mNumberTextView.setOnFocusChangeListener(this);

        mCityTextView.setOnEditTextClearedListener(this);
        mStreetTextView.setOnEditTextClearedListener(this);
        // Only on the tablet layout is the number field cast to ClearableEditText and given a
        // clear listener; on the phone layout it has none.
        if (DeviceUtils.useTabletLayout()) {
            ((ClearableEditText) mNumberTextView).setOnEditTextClearedListener(this);
        }
    }

    public static int getMinimumHeight(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Stays 0 when the activity is not accessible.
        int minimumHeight = 0;

        if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            // the city field controls how big the view must be in any case
            ClearableAutoCompleteTextView tv = new ClearableAutoCompleteTextView(baseFragmentActivityWeakReference.get());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            // measure(0, 0) passes UNSPECIFIED specs, so each throwaway field reports its natural
            // height for the shared text size.
            tv.measure(0, 0);
            minimumHeight = tv.getMeasuredHeight();

            // and the street field adds its own height
            ClearableEditText et = new ClearableEditText(baseFragmentActivityWeakReference.get());
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.getOverallTextSize());
            et.measure(0, 0);
            minimumHeight += et.getMeasuredHeight();
        }
        return minimumHeight;
    }

    @Override
    public void updateViewsToEnteredUserLocation() {
        // In current-location mode both city and street show the localized placeholder and the
        // number is emptied. This method only reads EnteredUserLocation, so the stored address
        // survives and returns when the mode switches back.
        if (EnteredUserLocation.getInstance().useCurrentLocation()) {
            mCityTextView.setText(getContext().getString(R.string.locator_current_location));
            mStreetTextView.setText(getContext().getString(R.string.locator_current_location));
            mNumberTextView.setText("");
        } else {
            mCityTextView.setText(EnteredUserLocation.getInstance().getCity());
            mStreetTextView.setText(EnteredUserLocation.getInstance().getStreet());
            mNumberTextView.setText(EnteredUserLocation.getInstance().getStreetNumber());
        }
        // The toggle's activated state mirrors the mode after every refresh.
        getLocatorButton().setActivated(EnteredUserLocation.getInstance().useCurrentLocation());
    }

    @Override
    protected void setCorrespondingDataVariableForTextView(EditText textView, String value) {
        // Matches by view identity; a view that is none of the three fields is ignored, and value
        // is null when a field was cleared.
        if (textView.equals(mCityTextView)) {
            EnteredUserLocation.getInstance().setCity(value);
        } else if (textView.equals(mStreetTextView)) {
            EnteredUserLocation.getInstance().setStreet(value);
        } else if (textView.equals(mNumberTextView)) {
            EnteredUserLocation.getInstance().setStreetNumber(value);
        }
    }
}
