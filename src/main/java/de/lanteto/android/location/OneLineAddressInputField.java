/*
 * Shows the user's chosen location as one line of text with a locator toggle next to it. Tapping
 * the text sends a local broadcast that asks for the location suggest screen instead of taking
 * typed input. updateViewsToEnteredUserLocation copies the shared EnteredUserLocation state into
 * the text, its color and the toggle state.
 */
package de.lanteto.android.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.Address;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.widget.CustomToggleImageButton;

public class OneLineAddressInputField extends AddressFormAbstract {

    private EditText mOneLineAddressEditText;
    /**
     * Action of the local broadcast sent when the text field is tapped; receivers must register
     * for this string.
     */
    public static String OPEN_LOCATION_FRAGMENT_BROADCAST_ACTION = "OPEN_LOCATION_FRAGMENT_BROADCAST_ACTION";

    public OneLineAddressInputField(Context context) {
        super(context);
    }

    public OneLineAddressInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneLineAddressInputField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getContentViewId(AttributeSet attrs) {
        return R.layout.one_line_address_input_field;
    }

    @Override
    protected CustomToggleImageButton initLocatorButton() {
        // The toggle uses separate drawables for its active and inactive states.
        CustomToggleImageButton locator = (CustomToggleImageButton) getContentView().findViewById(R.id.one_line_address_input_field_locator_toggle_button);
        locator.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.one_line_address_input_field_locator_background));
        Drawable activeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.locator_wkdb_active);
        locator.setActiveDrawable(activeDrawable);
        Drawable inactiveDrawable = ContextCompat.getDrawable(getContext(), R.drawable.locator_wkdb_inactive);
        locator.setInactiveDrawable(inactiveDrawable);
        return locator;
    }

    @Override
    protected void loadCustomViews(AttributeSet attrs) {
        mOneLineAddressEditText = (EditText) getContentView().findViewById(R.id.one_line_address_input_field_edit_text);
        // A tap sends the broadcast that opens location selection.
        mOneLineAddressEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcastToOpenLocationSuggestFragment();
                LogWrapper.d("OneLineAddressInputField", "mOneLineAddressEditText.getContext() = "+mOneLineAddressEditText.getContext());
            }
        });
    }

    public void setBackground(int resource) {
        getContentView().setBackgroundResource(resource);
    }

    /**
     * Uses the application context, so it works without a view instance and can be called
     * statically.
     */
    public static void sendBroadcastToOpenLocationSuggestFragment() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(OPEN_LOCATION_FRAGMENT_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    @Override
    public void updateViewsToEnteredUserLocation() {
        LogWrapper.d("OneLineAddressInputField", "updateViewsToEnteredUserLocation");
        // Current location shows a string resource in orange with the toggle active. An address
        // with id "1" shows "Deutschland", and any other address shows its composed string in dark
        // gray. With no address the text stays as it was, and the toggle is inactive in both
        // address cases.
        if (EnteredUserLocation.getInstance().useCurrentLocation()) {
            mOneLineAddressEditText.setText(getContext().getString(R.string.locator_current_location));
            mOneLineAddressEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.brandColorOrange));
            getLocatorButton().setActivated(true);
        } else {
            if (EnteredUserLocation.getInstance().getAddress() != null) {
                if ("1".equals(EnteredUserLocation.getInstance().getAddress().getAddressId())) {
                    mOneLineAddressEditText.setText("Deutschland");
                } else {
                    mOneLineAddressEditText.setText(EnteredUserLocation.getInstance().getComposedAddressString(false));
                }
                mOneLineAddressEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.brandColorDarkGray));
            }
            getLocatorButton().setActivated(false);
        }
    }

    /**
     * Empty, so typed text is never written back into the location data.
     */
    @Override
    protected void setCorrespondingDataVariableForTextView(EditText editText, String keyboardInputReceivedFromEditText) {
      // Intentionally left empty.
    }

    /**
     * Builds city, then ", street" and " number" when present; for example city Berlin, street
     * Main, number 5 gives "Berlin, Main 5", and without a street gives "Berlin 5".
     */
    public void setAddress(Address address) {
        StringBuffer addressStringBuffer = new StringBuffer();
        addressStringBuffer.append(address.getCity());
        if (!StringUtils.isNullOrEmpty(address.getStreet(), true)) {
            addressStringBuffer.append(", " + address.getStreet());
        }

        if (!StringUtils.isNullOrEmpty(address.getStreetNumber(), true)) {
            addressStringBuffer.append(" " + address.getStreetNumber());
        }

        mOneLineAddressEditText.setText(addressStringBuffer.toString());
    }


}
