/*
 * Lets the user propose changes to a listed entry, or its deletion. The form is prefilled from the
 * entry in the arguments and validated on send. The values are then packed into a MissingEntry and
 * handed to an owner or user follow-up fragment added to the same container. A location button
 * toggles the address fields between the user's typed values and a reverse-geocoded address; it
 * uses NewLocationHelper callbacks and a worker thread that posts its results to the main thread.
 * onCreate must run before onCreateView because it reads the arguments that the view setup uses.
 * Saved state records which sibling fragment in the container was visible, so restoreInstanceState
 * can hide the others.
 */
package de.lanteto.android.changeentry;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.missingentry.MissingEntry;
import de.lanteto.android.missingentry.MissingEntryOwnerFragment;
import de.lanteto.android.missingentry.MissingEntryUserFragment;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.widget.CustomToggleImageButton;

import java.io.IOException;
import java.util.List;

public class ChangeEntryFragment extends BaseFragment implements NewLocationHelper.OnLocationChangeListener {
    private static final String LOG_TAG = "ChangeEntryActivity";
    /**
     * Argument keys read in onCreate: callers put the entry as a Parcelable and the search trade
     * and its label as strings under these keys.
     */
    public static final String CHANGE_ENTRY_ENTRY_DATA_INTENT_PARAM = "changeEntryData";
    public static final String CHANGE_ENTRY_SEARCH_TRADE_INTENT_PARAM = "changeEntrySearchTrade";
    public static final String CHANGE_ENTRY_SEARCH_TRADE_LABEL_INTENT_PARAM = "changeEntrySearchTradeLabel";
    /**
     * Key for an optional field to focus; the value is one of the three
     * CHANGE_ENTRY_FOCUS_ON_FIELD constants, and the phone value focuses the area code field
     * rather than the number.
     */
    public static final String FOCUS_INTENT_PARAM = "FOCUS_INTENT_PARAM";
    public static final String CHANGE_ENTRY_FOCUS_ON_FIELD_EMAIL = "CHANGE_ENTRY_FOCUS_ON_FIELD_EMAIL";
    public static final String CHANGE_ENTRY_FOCUS_ON_FIELD_WEBSITE = "CHANGE_ENTRY_FOCUS_ON_FIELD_WEBSITE";
    public static final String CHANGE_ENTRY_FOCUS_ON_FIELD_PHONE = "CHANGE_ENTRY_FOCUS_ON_FIELD_PHONE";

    /**
     * Saved-state key for the fragment id of the visible fragment in this container;
     * onSaveInstanceState writes it only when it finds such a fragment.
     */
    private static final String INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID = "INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID";

    private View mContentView;
    private Button mSendButton;
    private CustomToggleImageButton mReverseGeocodingButton;
    private AppCompatEditText mCompanyNameEditText;
    private AppCompatEditText mCompanyTradeEditText;
    private AppCompatEditText mZipCodeEditText;
    private AppCompatEditText mCityEditText;
    private AppCompatEditText mStreetEditText;
    private AppCompatEditText mStreetNumberEditText;
    private AppCompatEditText mAreaCodeEditText;
    private AppCompatEditText mPhoneNumberEditText;
    private AppCompatEditText mEmailEditText;
    private AppCompatEditText mUrlEditText;
    private RadioButton mOwnerYesRadioButton;
    private RadioButton mOwnerNoRadioButton;
    private CheckBox mDeleteEntryCheckBox;

    /**
     * Entry being changed; when the arguments carry none it is null and the form starts empty.
     */
    private SearchResultItemEntry mSearchResultItemEntry;
    private String mSearchTrade;
    private String mSearchTradeLabel;
    private String mSearchCategoryLabel;
    /**
     * Filled from the arguments; any non-null value, even one matching no constant, hides the
     * delete check box in onCreateView.
     */
    public String mFieldToFocusOn;

    /**
     * Set by the click that starts geocoding, before the location arrives. It stays true until the
     * next click restores the typed address or onLocationError resets it.
     */
    private boolean mTextFieldFilledWithGeoCode;
    /**
     * Snapshot of the four address fields taken just before geocoding, written back by
     * fillTextfieldsWithLocationRelatedSearchValues on the next click.
     */
    private String mSearchCity, mSearchStreet, mSearchStreetNumber, mSearchZipCode;

    public static ChangeEntryFragment newInstance(Bundle b) {
        ChangeEntryFragment f = new ChangeEntryFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is required: if it is null, the next line throws
        // NullPointerException.
        Bundle b = getArguments();
        mSearchResultItemEntry = b.getParcelable(CHANGE_ENTRY_ENTRY_DATA_INTENT_PARAM);
        mSearchTrade = b.getString(CHANGE_ENTRY_SEARCH_TRADE_INTENT_PARAM);
        mSearchTradeLabel = b.getString(CHANGE_ENTRY_SEARCH_TRADE_LABEL_INTENT_PARAM);

        // Without an entry the category label falls back to an empty string, so sendButtonClicked
        // never passes null for it.
        if (mSearchResultItemEntry != null) {
            mSearchCategoryLabel = mSearchResultItemEntry.getPrimaryTradeName();
        } else {
            mSearchCategoryLabel = "";
        }

        mFieldToFocusOn = b.getString(FOCUS_INTENT_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        mContentView = inflater.inflate(R.layout.change_entry_fragment_layout, null);

        mSendButton = (Button) mContentView.findViewById(R.id.changeEntrySendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendButtonClicked();
            }
        });

        mReverseGeocodingButton = (CustomToggleImageButton) mContentView.findViewById(R.id.changeEntryReverseGeocodingButton);
        mReverseGeocodingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseGeocodingButtonClicked();
            }
        });

        mOwnerYesRadioButton = (RadioButton) mContentView.findViewById(R.id.changeEntryOwnerYesRadionButton);
        mOwnerNoRadioButton = (RadioButton) mContentView.findViewById(R.id.changeEntryOwnerNoRadionButton);
        mCompanyNameEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryCompanyNameTextField);
        mCompanyTradeEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryTradeNameTextField);
        mZipCodeEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryZipCodeTextField);
        mCityEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryCityTextField);
        mStreetEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryStreetTextField);
        mStreetNumberEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryStreetNumberTextField);
        mAreaCodeEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryAreaCodeTextField);
        mPhoneNumberEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryPhoneNumberTextField);
        mEmailEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryEmailTextField);
        mUrlEditText = (AppCompatEditText) mContentView.findViewById(R.id.changeEntryUrlTextField);
        mDeleteEntryCheckBox = (CheckBox) mContentView.findViewById(R.id.changeEntryDeleteEntryCheckBox);
        // Checking delete disables every edit field and the geocoding button, and unchecking
        // enables them again.
        mDeleteEntryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setControlsEnabled(!isChecked);
            }
        });

        // Prefill from the entry only on first creation; after recreation the saved bundle is used
        // instead, to restore which sibling fragment is shown.
        if (savedInstanceState == null) {
            fillTextFields();
        } else {
            restoreInstanceState(savedInstanceState);
        }

        // When a focus target is given, the delete check box is hidden, so the user cannot request
        // a deletion from this form.
        if (mFieldToFocusOn != null) {
            if (CHANGE_ENTRY_FOCUS_ON_FIELD_EMAIL.equals(mFieldToFocusOn)) {
                mEmailEditText.requestFocus();
            } else if (CHANGE_ENTRY_FOCUS_ON_FIELD_PHONE.equals(mFieldToFocusOn)) {
                mAreaCodeEditText.requestFocus();
            } else if (CHANGE_ENTRY_FOCUS_ON_FIELD_WEBSITE.equals(mFieldToFocusOn)) {
                mUrlEditText.requestFocus();
            }
            mDeleteEntryCheckBox.setVisibility(View.GONE);
        }

        return mContentView;
    }

    @Override
    public String getTitle() {
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.change_entry_page_title);
    }

    /**
     * Only the text fields and the geocoding button change. The radio buttons and the send button
     * stay enabled, so a deletion still needs the owner or user choice and passes the same
     * validation, including the required company name and city.
     */
    private void setControlsEnabled(boolean enabled) {
        mCompanyNameEditText.setEnabled(enabled);
        mCompanyTradeEditText.setEnabled(enabled);
        mZipCodeEditText.setEnabled(enabled);
        mCityEditText.setEnabled(enabled);
        mStreetEditText.setEnabled(enabled);
        mStreetNumberEditText.setEnabled(enabled);
        mAreaCodeEditText.setEnabled(enabled);
        mPhoneNumberEditText.setEnabled(enabled);
        mEmailEditText.setEnabled(enabled);
        mUrlEditText.setEnabled(enabled);
        mReverseGeocodingButton.setEnabled(enabled);
    }

    private void fillTextFields() {
        if (mSearchResultItemEntry != null) {
            mCompanyNameEditText.setText(mSearchResultItemEntry.name.displayName);
            mCompanyTradeEditText.setText(mSearchResultItemEntry.getPrimaryTradeName());

            if (mSearchResultItemEntry.isAddressVisible && mSearchResultItemEntry.address != null) {
                mStreetEditText.setText(mSearchResultItemEntry.address.street);
                // A house number of zero or less leaves the field empty; a positive one is turned
                // into text, e.g. 12 becomes "12".
                if (mSearchResultItemEntry.address.houseNumber > 0) {
                    mStreetNumberEditText.setText("" + mSearchResultItemEntry.address.houseNumber);
                }
                mZipCodeEditText.setText(mSearchResultItemEntry.address.zipCode);
                mCityEditText.setText(mSearchResultItemEntry.address.city);
            }

            // The area code and phone fields are filled only when the entry has a primary phone
            // number; otherwise both stay empty.
            if (mSearchResultItemEntry.getPrimaryPhoneNumber() != null) {
                if (mSearchResultItemEntry.getPrimaryPhoneNumber().areaCode != null) {
                    // Area codes are shown with a leading zero: "30" becomes "030", while "030" is
                    // kept as it is.
                    if (mSearchResultItemEntry.getPrimaryPhoneNumber().areaCode.startsWith("0")) {
                        mAreaCodeEditText.setText(mSearchResultItemEntry.getPrimaryPhoneNumber().areaCode);
                    } else {
                        mAreaCodeEditText.setText("0" + mSearchResultItemEntry.getPrimaryPhoneNumber().areaCode);
                    }
                }

                // Number and extension are joined without a separator. Number "1234" with
                // extension "56" gives "123456"; a null number with extension "56" gives "56", and
                // a null number without an extension gives an empty field.
                String composedNumber;
                if (mSearchResultItemEntry.getPrimaryPhoneNumber().number == null) {
                    composedNumber = new String();
                } else {
                    composedNumber = mSearchResultItemEntry.getPrimaryPhoneNumber().number;
                }
                if (mSearchResultItemEntry.getPrimaryPhoneNumber().extension != null) {
                    composedNumber += mSearchResultItemEntry.getPrimaryPhoneNumber().extension;
                }
                mPhoneNumberEditText.setText(composedNumber);
            }

            mEmailEditText.setText(mSearchResultItemEntry.getPrimaryMail());
            mUrlEditText.setText(mSearchResultItemEntry.getPrimaryUrl());
        }
    }

    /**
     * Collects every failing check into one newline-separated message and shows it in a single
     * dialog, returning false in that case; it returns true only when no check failed. Empty
     * optional fields are skipped; only the company name, the city and the owner or user choice
     * are required.
     */
    private boolean checkUserEnteredData() {
        boolean result = true;
        String errorMessage = "";

        //mandatory fields
        if (mCompanyNameEditText.length() == 0) {
            errorMessage = getResources().getString(R.string.missing_entry_missing_company_name);
        }

        if (mCityEditText.length() == 0) {
            if (errorMessage.length() > 0) {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_missing_city);
        }

        //check fields if entered
        if (mZipCodeEditText.length() > 0) {
            // A zip code, when given, must be exactly five characters: "1234" or "123456" adds the
            // zip error.
            if (mZipCodeEditText.length() != 5) {
                if (errorMessage.length() > 0) {
                    errorMessage = errorMessage + "\n";
                }
                errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_zip);
            }
        }
        //check fields if entered
        if (mPhoneNumberEditText.length() > 0) {
            if (!StringUtils.isValidPhoneNumber(mPhoneNumberEditText.getText().toString())) {
                if (errorMessage.length() > 0) {
                    errorMessage = errorMessage + "\n";
                }
                errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_phonenumber);
            }
        }
        //check fields if entered
        if (mAreaCodeEditText.length() > 0) {
            if (!StringUtils.isValidAreaCode(mAreaCodeEditText.getText().toString())) {
                if (errorMessage.length() > 0) {
                    errorMessage = errorMessage + "\n";
                }
                errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_areacode);
            }
        }

        if (mEmailEditText.length() > 0) {
            if (!StringUtils.isValidEmail(mEmailEditText.getText().toString())) {
                if (errorMessage.length() > 0) {
                    errorMessage = errorMessage + "\n";
                }
                errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_email);
            }
        }

        if (mUrlEditText.length() > 0) {
            String url = mUrlEditText.getText().toString();
            //a scheme is optional, so prepend 'http://' when the URL starts with neither 'http' nor 'ftp'
            if (!url.startsWith("http") && !url.startsWith("ftp")) {
                url = "http://" + mUrlEditText.getText().toString();
                mUrlEditText.setText(url);
            }

            if (!StringUtils.isValidUrl(url)) {
                if (errorMessage.length() > 0) {
                    errorMessage = errorMessage + "\n";
                }
                // The tested URL, after any prefixing, is appended in parentheses so the user sees
                // exactly what was checked.
                errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_url) + "(" + url + ")";
            }
        }

        //owner or user
        if (!mOwnerYesRadioButton.isChecked() && !mOwnerNoRadioButton.isChecked()) {
            if (errorMessage.length() > 0) {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_no_owner_or_user_selection_error_message);
        }


        if (errorMessage.length() > 0) {
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage);
            result = false;
        }

        return result;
    }

    /**
     * Runs only after validation passes, so one of the two radio buttons is checked and exactly
     * one follow-up fragment is added. The MissingEntry gets every form field as text plus the
     * trade values from the arguments. Both follow-ups receive the page title and true.
     */
    private void sendButtonClicked() {
        if (checkUserEnteredData()) {
            MissingEntry missingEntry = new MissingEntry();
            missingEntry.setEntryName(mCompanyNameEditText.getText().toString());
            missingEntry.setSearchTrade(mSearchTrade);
            missingEntry.setSearchTradeLabel(mSearchTradeLabel);
            missingEntry.setSearchCategoryLabel(mSearchCategoryLabel);
            missingEntry.setUserEnteredTrade(mCompanyTradeEditText.getText().toString());
            missingEntry.setStreet(mStreetEditText.getText().toString());
            missingEntry.setStreetNumber(mStreetNumberEditText.getText().toString());
            missingEntry.setZip(mZipCodeEditText.getText().toString());
            missingEntry.setPhoneAreaCode(mAreaCodeEditText.getText().toString());
            missingEntry.setPhoneNumber(mPhoneNumberEditText.getText().toString());
            missingEntry.setUrl(mUrlEditText.getText().toString());
            missingEntry.setOwnerFlag(mOwnerYesRadioButton.isChecked());
            missingEntry.setCity(mCityEditText.getText().toString());
            missingEntry.setEmail(mEmailEditText.getText().toString());

            if (mDeleteEntryCheckBox.isChecked()) {
                missingEntry.setActionType("DELETE");
            } else {
                missingEntry.setActionType("UPDATE");
            }

            missingEntry.setEntryIdString(mSearchResultItemEntry.getEntryId());

            if (mOwnerYesRadioButton.isChecked()) {
                addFragmentToCurrentFragmentContainer(MissingEntryOwnerFragment.newInstance(missingEntry, getString(R.string.change_entry_page_title), true));
            } else if (mOwnerNoRadioButton.isChecked()) {
                addFragmentToCurrentFragmentContainer(MissingEntryUserFragment.newInstance(missingEntry, getString(R.string.change_entry_page_title), true));
            }
        }
    }

    /**
     * Each click flips mTextFieldFilledWithGeoCode. While it is false, the click saves the typed
     * address, disables the button against repeat clicks and requests a single low-accuracy
     * location. While it is true, the click puts the saved address back. Example: typed city A, a
     * click fills geocoded city B, the next click restores A.
     */
    private void reverseGeocodingButtonClicked() {
        if (mTextFieldFilledWithGeoCode) {
            fillTextfieldsWithLocationRelatedSearchValues();
        } else {
            //do event lock (button)
            mReverseGeocodingButton.setEnabled(false);
            copyLocationRelatedEnteredValue();

            //start location request
            NewLocationHelper.getInstance().requestLocation(this.getWeakReferenceForActivity(), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1L, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);

        }
        mTextFieldFilledWithGeoCode = !mTextFieldFilledWithGeoCode;
    }

    /**
     * Parameters are longitude first, but Geocoder takes latitude first. The lookup runs on the
     * worker thread, and the field updates are posted to the main thread.
     */
    private void reverseGeocoding(final double longitude, final double latitude, final boolean fillCompleteAddress) {
        // The handler is bound to the main looper, so the Runnables posted from the worker thread
        // run where views may be changed.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        Geocoder mGeocoder = new Geocoder(LantetoApplication.getComponent().context().getApplicationContext());
                        try {
                            // Asks for at most one result; this blocking lookup runs on the worker
                            // thread, never on the main thread.
                            final List<Address> addressList = mGeocoder.getFromLocation(latitude, longitude, 1);

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // An empty result leaves every field unchanged. Otherwise the
                                    // city is set, and with fillCompleteAddress the zip code,
                                    // street and house number are set too, overwriting what was
                                    // typed.
                                    if (addressList.size() > 0) {
                                        Address gpsLocation = addressList.get(0);

                                        mCityEditText.setText(gpsLocation.getLocality());

                                        if (fillCompleteAddress) {
                                            mZipCodeEditText.setText(gpsLocation.getPostalCode());
                                            mStreetEditText.setText(gpsLocation.getThoroughfare());

                                            mStreetNumberEditText.setText(gpsLocation.getSubThoroughfare());
                                        }

                                    }
                                }
                            });
                        } catch (IOException e) {
                            // An IOException from the lookup reaches the user as the same location
                            // error toast, posted to the main thread.
                            e.printStackTrace();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.metasearch_resolve_location_error);
                                }
                            });
                        }
                    }
                } catch (Exception e) {

                    // Any other exception is only logged: the fields stay unchanged, no toast
                    // appears, and the flag stays true, so the next click restores the saved
                    // address.
                    LogWrapper.d(LOG_TAG, "getCurrentAddress(): " + e);

                }
            }
        }).start();
    }

    private void fillTextfieldsWithLocationRelatedSearchValues() {
        mCityEditText.setText(mSearchCity);
        mStreetEditText.setText(mSearchStreet);
        mStreetNumberEditText.setText(mSearchStreetNumber);
        mZipCodeEditText.setText(mSearchZipCode);
    }

    /**
     * Must run before the location request, since the geocoded result overwrites these four
     * fields.
     */
    private void copyLocationRelatedEnteredValue() {
        mSearchCity = mCityEditText.getText().toString();
        mSearchStreet = mStreetEditText.getText().toString();
        mSearchStreetNumber = mStreetNumberEditText.getText().toString();
        mSearchZipCode = mZipCodeEditText.getText().toString();
    }

    @Override
    public void onLocationChanged(Location location) {
        // fillCompleteAddress is true here, so all four address fields are replaced. The button is
        // enabled at once, before the background lookup finishes.
        reverseGeocoding(location.getLongitude(), location.getLatitude(), true);
        mReverseGeocodingButton.setEnabled(true);
    }

    @Override
    public void onLocationError(int errorcode) {
        // Resetting the flag makes the next click start a fresh request instead of restoring saved
        // values; setActivated(false) clears the button's activated state as well.
        DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.metasearch_resolve_location_error);
        //enable button
        mReverseGeocodingButton.setEnabled(true);
        mReverseGeocodingButton.setActivated(false);
        mTextFieldFilledWithGeoCode = false;
    }

    @Override
    public void onDestroy() {
        //unregister from location helper
        NewLocationHelper.getInstance().cancelRequest(this);
        NewLocationHelper.getInstance().cancelRequest(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Looks for the first visible fragment in the same container as this one and stores its
        // id; -1 means none was found, and then nothing is written. Each non-null fragment is cast
        // to BaseFragment, so any other fragment type in the manager throws ClassCastException.
        List<Fragment> fragments = getFragmentManager().getFragments();
        long visibleFragmentId = -1;
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment.isVisible() && ((BaseFragment) fragment).getContainerId() == getContainerId()) {
                    visibleFragmentId = ((BaseFragment) fragment).getFragmentId();
                    break;
                }
            }
        }
        if (visibleFragmentId != -1) {
            outState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, visibleFragmentId);
        }
    }

    /**
     * Called from onCreateView after recreation, it hides in one transaction every fragment in
     * this container whose id differs from the saved one. With no saved id, the default -1 makes
     * every fragment in the container with a different id a candidate for hiding.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            long visibleFragmentId = savedInstanceState.getLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, -1);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (((BaseFragment) fragment).getContainerId() == getContainerId() && ((BaseFragment) fragment).getFragmentId() != visibleFragmentId) {
                        transaction.hide(fragment);
                    }
                }
            }
            transaction.commit();
        }
    }


}
