/*
 * Shows a form for reporting a missing company entry, prefilled from search values in the fragment
 * arguments. On send it validates the fields and hands a filled MissingEntry to an owner or user
 * follow-up fragment in the same container. The address fields can be toggled between stored
 * search values and an address looked up from the device location: NewLocationHelper delivers one
 * location to onLocationChanged, which runs a Geocoder lookup on a background thread and writes
 * the result back on the UI thread. The mSearch* fields are shared by the argument reading in
 * onCreate, the toggle and the restore of typed values. A local ACTION_CLEAR_FORM broadcast,
 * registered in onCreate and unregistered in onDestroy, empties the form, and onSaveInstanceState
 * with restoreInstanceState keeps only the visible fragment of this container shown after
 * recreation.
 */
package de.lanteto.android.missingentry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.location.NewLocationHelper;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;
import de.lanteto.android.widget.ClearableAutoCompleteTextView;
import de.lanteto.android.widget.ClearableEditText;
import de.lanteto.android.widget.CustomToggleImageButton;

import java.io.IOException;
import java.util.List;

/**
 * Implements NewLocationHelper.OnLocationChangeListener so that the one-shot location request
 * started by the geocoding toggle reports back to onLocationChanged or onLocationError.
 */
public class MissingEntryFragment extends BaseFragment implements NewLocationHelper.OnLocationChangeListener
{

    /**
     * Used only by the log call in the background geocoding thread; the other log calls pass a
     * literal tag.
     */
    private static final String     LOG_TAG                                                      = "MissingEntryActivity";

    /**
     * Argument key for a boolean that newInstance always writes and onCreate reads with default
     * false; on send the value is passed on to the owner or user fragment.
     */
    public static final String      CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM               = "CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM";

    /**
     * Argument keys read in onCreate; the labels and the term decide the prefilled trade text and
     * are also copied into the MissingEntry on send.
     */
    public static final String      MISSING_ENTRY_INTENT_CATEGORY_LABEL_PARAM                    = "missingEntryCategoryLabel";
    public static final String      MISSING_ENTRY_INTENT_SEARCH_TRADE_LABEL_PARAM                = "missingEntrySearchTradeLabel";
    public static final String      MISSING_ENTRY_INTENT_SEARCH_TRADE_PARAM                      = "missingEntrySearchTrade";
    public static final String      MISSING_ENTRY_INTENT_TERM_PARAM                              = "missingEntryTerm";

    /**
     * Argument keys for the location search values; longitude and latitude are read with
     * getDouble, so an absent key yields 0.0.
     */
    public static final String      MISSING_ENTRY_INTENT_CITY_PARAM                              = "missingEntryCity";
    public static final String      MISSING_ENTRY_INTENT_STREET_PARAM                            = "missingEntryStreet";
    public static final String      MISSING_ENTRY_INTENT_STREETNUMBER_PARAM                      = "missingEntryStreetNumber";
    public static final String      MISSING_ENTRY_INTENT_LONGITUDE_PARAM                         = "missingEntryLongitude";
    public static final String      MISSING_ENTRY_INTENT_LATITUDE_PARAM                          = "missingEntryLatitude";

    public static final String      MISSING_ENTRY_INTENT_IS_SHOWN_IN_DIALOG_FRAGMENT_PARAM       = "MISSING_ENTRY_INTENT_IS_SHOWN_IN_DIALOG_FRAGMENT_PARAM";

    /**
     * Saved-state key for the id of the visible fragment in this container; it is written only
     * when such a fragment is found.
     */
    private static final String     INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID                      = "INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID";

    /**
     * Local broadcast action that triggers clearForm on every instance registered at the time of
     * sending.
     */
    public static final String      ACTION_CLEAR_FORM                                            = "ACTION_CLEAR_FORM";

    private Button                  mSendButton;
    private CustomToggleImageButton mReverseGeocodingButton;
    private RadioButton             mOwnerYesRadioButton;
    private RadioButton             mOwnerNoRadioButton;
    private RadioGroup              mOwnerRadioButtonGroup;

    private ClearableAutoCompleteTextView                mCompanyNameEditText;
    private ClearableEditText       mCompanyTradeEditText;
    private ClearableEditText       mZipCodeEditText;
    private ClearableEditText       mCityEditText;
    private ClearableEditText       mStreetEditText;
    private ClearableEditText       mStreetNumberEditText;
    private ClearableEditText       mAreaCodeEditText;
    private ClearableEditText       mPhoneNumberEditText;
    private ClearableEditText       mEmailEditText;
    private ClearableEditText       mUrlEditText;

    /**
     * Search values from the arguments; trade, labels and term are forwarded unchanged into the
     * MissingEntry.
     */
    private String                  mSearchTerm;
    private String                  mSearchTrade;
    private String                  mSearchTradeLabel;
    private String                  mSearchCategoryLabel;

    /**
     * Location values from the arguments, later overwritten by copyLocationRelatedEnteredValue
     * with what the user typed before a lookup, so they serve as the restore point for the toggle.
     * mSearchZipCode is never set from the arguments and starts as null.
     */
    private String                  mSearchCity;
    private String                  mSearchStreet;
    private String                  mSearchStreetNumber;
    private String                  mSearchZipCode;

    /**
     * Coordinates from the arguments; a lookup on first creation happens only when both are
     * greater than zero.
     */
    private double                  mSearchLongitude;
    private double                  mSearchLatitude;

    /**
     * Forwarded to the owner or user fragment created on send.
     */
    private boolean mCloseActivityOnMissiningEntryQueryFinishedSuccessful;

    /**
     * Held so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mClearFormBroadcastReceiver;

    /**
     * Toggle state: true while the address fields are meant to show geocoded values. It is flipped
     * on every toggle click and reset to false on a location error.
     */
    private boolean mTextFieldFilledWithGeoCode;

    /**
     * Root of the inflated layout, also read by the global layout listener.
     */
    private      View        mContentView;


    /**
     * Creates a new instance of this fragment with the given arguments.
     * 
     * @param b the fragment arguments, may be null
     * @param closeActivityOnMissiningEntryQueryFinishedSuccessful whether the activity is closed after a successful request
     * @return A new instance of fragment MissingEntryFragment.
     */
    public static MissingEntryFragment newInstance(Bundle b, boolean closeActivityOnMissiningEntryQueryFinishedSuccessful)
    {
        MissingEntryFragment f = new MissingEntryFragment();
        // A null bundle is replaced so the close flag can always be stored; a non-null bundle is
        // written into directly, so the caller's bundle carries the flag too.
        if (b == null)
        {
            b = new Bundle();
        }
        b.putBoolean(MissingEntryFragment.CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM,
                closeActivityOnMissiningEntryQueryFinishedSuccessful);
        f.setArguments(b);
        return f;
    }


    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle b = getArguments();
        if (b != null)
        {
            // Falls back to false when the key is absent.
            mCloseActivityOnMissiningEntryQueryFinishedSuccessful = getArguments().getBoolean(
                    MissingEntryFragment.CLOSE_ACTIVITY_ON_REQUEST_SUCCESS_INTENT_PARAM, false);

            mSearchTerm = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_TERM_PARAM);
            mSearchTrade = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_SEARCH_TRADE_PARAM);
            mSearchTradeLabel = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_SEARCH_TRADE_LABEL_PARAM);
            mSearchCategoryLabel = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_CATEGORY_LABEL_PARAM);
            mSearchCity = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_CITY_PARAM);
            mSearchStreet = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_STREET_PARAM);
            mSearchStreetNumber = b.getString(MissingEntryFragment.MISSING_ENTRY_INTENT_STREETNUMBER_PARAM);
            // getDouble returns 0.0 for an absent key, which fails the greater-than-zero check in
            // onCreateView and skips the initial lookup.
            mSearchLongitude = b.getDouble(MissingEntryFragment.MISSING_ENTRY_INTENT_LONGITUDE_PARAM);
            mSearchLatitude = b.getDouble(MissingEntryFragment.MISSING_ENTRY_INTENT_LATITUDE_PARAM);

        }

        // Registered here rather than with the view, so the receiver stays registered from
        // onCreate until onDestroy, across any recreation of the view in between.
        registerClearFormBroadcastReceiver();
    }


    @Override
    public String getTitle()
    {
        // The string is read through the application context from LantetoApplication's component,
        // not through the fragment's activity.
        return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.missing_entry_page_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the layout_ parameters of the XML root are not applied
        // against the container.
        mContentView = inflater.inflate(R.layout.missing_entry_fragment_layout, null);

        // The extra bottom space is as tall as the whole display; the new layout params also
        // replace any RelativeLayout rules the layout file gave this view.
        mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getDisplayHeight()));

        // show the extra bottom space only while the soft keyboard is visible
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Runs on every global layout pass, so the visibility follows the keyboard as it
                // opens and closes.
                if (keyboardShown(mContentView.getRootView()))
                {
                    mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setVisibility(View.VISIBLE);
                }
                else
                {
                    mContentView.findViewById(R.id.missingEntryExtraBottomSpace).setVisibility(View.GONE);
                }
            }
        });

        // Sending always goes through validation first; see sendButtonClicked.
        mSendButton = (Button) mContentView.findViewById(R.id.missingEntrySendButton);
        mSendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                sendButtonClicked();
            }
        });

        mReverseGeocodingButton = (CustomToggleImageButton) mContentView.findViewById(R.id.missingEntryReverseGeocodingButton);
        mReverseGeocodingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                reverseGeocodingButtonClicked();
            }
        });

        mOwnerRadioButtonGroup = (RadioGroup) mContentView.findViewById(R.id.missingEntryOwnerYesNoRadioButtonGroup);

        mOwnerYesRadioButton = (RadioButton) mContentView.findViewById(R.id.missingEntryOwnerYesRadionButton);
        mOwnerNoRadioButton = (RadioButton) mContentView.findViewById(R.id.missingEntryOwnerNoRadionButton);

        mCompanyNameEditText = (ClearableAutoCompleteTextView) mContentView.findViewById(R.id.missingEntryCompanyNameTextField);
        mCompanyTradeEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryTradeNameTextField);
        mZipCodeEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryZipCodeTextField);
        mCityEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryCityTextField);
        mStreetEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryStreetTextField);
        mStreetNumberEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryStreetNumberTextField);
        mAreaCodeEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryAreaCodeTextField);
        mPhoneNumberEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryPhoneNumberTextField);
        mEmailEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryEmailTextField);
        mUrlEditText = (ClearableEditText) mContentView.findViewById(R.id.missingEntryUrlTextField);

        // Only a fresh creation prefills the form from the arguments; on recreation
        // restoreInstanceState runs instead and the arguments are not written into the fields
        // again.
        if (savedInstanceState == null)
        {
            // The trade field takes the first value that StringUtils.isNullOrEmpty does not
            // reject, in the order category label, trade label, search term; e.g. a null category
            // label and a trade label of "Bakery" fill in "Bakery".
            if (!StringUtils.isNullOrEmpty(mSearchCategoryLabel, true))
            {
                mCompanyTradeEditText.setText(mSearchCategoryLabel);
            }
            else if (!StringUtils.isNullOrEmpty(mSearchTradeLabel, true))
            {
                mCompanyTradeEditText.setText(mSearchTradeLabel);
            }
            else if (!StringUtils.isNullOrEmpty(mSearchTerm, true))
            {
                mCompanyTradeEditText.setText(mSearchTerm);
            }

            // Fills city, street and street number from the arguments; the zip field gets
            // mSearchZipCode, which is still null at this point.
            fillTextfieldsWithLocationRelatedSearchValues();

            // Both coordinates must be strictly positive. The lookup then fills only the city,
            // because fillCompleteAddress is false.
            if (mSearchLongitude > 0 && mSearchLatitude > 0)
            {
                reverseGeocoding(mSearchLongitude, mSearchLatitude, false);
            }
        }
        else
        {
            restoreInstanceState(savedInstanceState);
        }

        return mContentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterClearFormBroadcastReceiver();
    }

    /**
     * Validates the form and shows a dialog listing all problems found.
     */
    private boolean checkUserEnteredData()
    {
        // Each failed check appends its message, separated by a newline from earlier ones, and any
        // message at all makes the result false; e.g. an empty company name plus a four-digit zip
        // yields two lines and false.
        boolean result = true;

        String errorMessage = "";

        // Company name and city are required; every other field is checked only when it is not
        // empty.
        if (mCompanyNameEditText.length() == 0)
        {
            errorMessage = getResources().getString(R.string.missing_entry_missing_company_name);
        }
        if (mCityEditText.length() == 0)
        {
            if (errorMessage.length() > 0)
            {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_missing_city);
        }
        // A zip code is accepted only with exactly five characters: "1234" or "123456" fail, while
        // an empty field passes.
        if (mZipCodeEditText.length() > 0 && mZipCodeEditText.length() != 5)
        {
            if (errorMessage.length() > 0)
            {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_zip);
        }
        if (mPhoneNumberEditText.length() > 0
                && !StringUtils.isValidPhoneNumber(mPhoneNumberEditText.getText().toString()))
        {
            if (errorMessage.length() > 0)
            {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_phonenumber);
        }
        if (mAreaCodeEditText.length() > 0 && !StringUtils.isValidAreaCode(mAreaCodeEditText.getText().toString()))
        {
            if (errorMessage.length() > 0)
            {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_areacode);
        }
        if (mEmailEditText.length() > 0 && !StringUtils.isValidEmail(mEmailEditText.getText().toString()))
        {
            if (errorMessage.length() > 0)
            {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_email);
        }
        if (mUrlEditText.length() > 0)
        {
            String url = mUrlEditText.getText().toString();
            LogWrapper.d("MissingEntryFragment", "url = " + url);
            if (!url.startsWith("http") && !url.startsWith("ftp"))
            {
                url = "http://" + mUrlEditText.getText().toString();
                mUrlEditText.setText(url);
                LogWrapper.d("MissingEntryFragment", "modified url = " + url);
            }
            else
            {
                LogWrapper.d("MissingEntryFragment", "keep url = " + url);
            }
            if (!StringUtils.isValidUrl(url))
            {
                if (errorMessage.length() > 0)
                {
                    errorMessage = errorMessage + "\n";
                }
                // The checked URL is appended in parentheses, so the message shows the value after
                // any prefix was added.
                errorMessage = errorMessage + getResources().getString(R.string.missing_entry_illegal_url)
                        + "(" + url + ")";
            }
        }

        // One owner option must be chosen, since it decides which follow-up fragment
        // sendButtonClicked opens.
        if (!(
                mOwnerYesRadioButton.isChecked()
                        ||
                        mOwnerNoRadioButton.isChecked()
                ))
        {
            if (errorMessage.length() > 0)
            {
                errorMessage = errorMessage + "\n";
            }
            errorMessage = errorMessage + getResources().getString(R.string.missing_entry_no_owner_or_user_selection_error_message);
        }


        if (errorMessage.length() > 0)
        {
            // One dialog lists all collected problems at once.
            DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage, null);
            result = false;
        }

        return result;
    }

    private void sendButtonClicked()
    {
        // Nothing is built or opened when validation fails; the dialog has already been shown by
        // then.
        if (checkUserEnteredData())
        {
            // Mixes typed field values with the unchanged search values from the arguments; the
            // action type is always "NEW".
            final MissingEntry me = new MissingEntry();
            me.setEntryName(mCompanyNameEditText.getText().toString());
            me.setSearchTrade(mSearchTrade);
            me.setSearchTradeLabel(mSearchTradeLabel);
            me.setSearchCategoryLabel(mSearchCategoryLabel);
            me.setUserEnteredTrade(mCompanyTradeEditText.getText().toString());
            me.setSearchTerm(mSearchTerm);
            me.setStreet(mStreetEditText.getText().toString());
            me.setStreetNumber(mStreetNumberEditText.getText().toString());
            me.setZip(mZipCodeEditText.getText().toString());
            me.setPhoneAreaCode(mAreaCodeEditText.getText().toString());
            me.setPhoneNumber(mPhoneNumberEditText.getText().toString());
            me.setUrl(mUrlEditText.getText().toString());
            me.setOwnerFlag(mOwnerYesRadioButton.isChecked());
            me.setCity(mCityEditText.getText().toString());
            me.setEmail(mEmailEditText.getText().toString());
            me.setActionType("NEW");

            // Validation requires one of the two buttons to be checked, so exactly one follow-up
            // fragment is added to this fragment's container, carrying the entry, the page title
            // and the close flag.
            if (mOwnerYesRadioButton.isChecked())
            {
                addFragmentToCurrentFragmentContainer(MissingEntryOwnerFragment.newInstance(me, getString(R.string.missing_entry_page_title),
                        mCloseActivityOnMissiningEntryQueryFinishedSuccessful));
            }
            else if (mOwnerNoRadioButton.isChecked())
            {
                addFragmentToCurrentFragmentContainer(MissingEntryUserFragment.newInstance(me, getString(R.string.missing_entry_page_title),
                        mCloseActivityOnMissiningEntryQueryFinishedSuccessful));
            }
        }
    }

    /**
     * Toggles between the current location's address and the previously entered address values.
     */
    private void reverseGeocodingButtonClicked()
    {
        // Switching back restores the values saved by the previous toggle instead of running a
        // lookup.
        if (mTextFieldFilledWithGeoCode)
        {
            fillTextfieldsWithLocationRelatedSearchValues();
        }
        else
        {
            // The button stays disabled until onLocationChanged or onLocationError runs, so it
            // cannot be clicked again while a request is pending.
            mReverseGeocodingButton.setEnabled(false);
            // Saves the typed address into the mSearch* fields before the lookup overwrites the
            // text fields; these saved values are what the next toggle restores.
            copyLocationRelatedEnteredValue();

            // Requests a single delivery at low accuracy; the result comes back to this fragment's
            // listener methods.
            NewLocationHelper.getInstance().requestLocation(getWeakReferenceForActivity(), this, NewLocationHelper.ACCURACY_CRITERIA_LOW, -1, NewLocationHelper.LOCATION_DATA_DELIVERED_ONCE);
        }

        // Flipped right away, before any location arrives; onLocationError sets it back to false
        // if the request fails.
        mTextFieldFilledWithGeoCode = !mTextFieldFilledWithGeoCode;
    }

    /**
     * Fills the address fields from the given coordinates.
     * 
     * @param longitude
     * @param latitude
     * @param fillCompleteAddress also fill zip code, street and street number, not only the city
     */
    @SuppressWarnings("ConstantConditions")
    private void reverseGeocoding(final double longitude, final double latitude, final boolean fillCompleteAddress)
    {
        // Geocoder.getFromLocation blocks, so each call runs on a new thread and only the field
        // updates are posted to the UI thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    synchronized (this)
                    {
                        final Geocoder mGeocoder = new Geocoder(LantetoApplication.getComponent().context()
                                .getApplicationContext());
                        List<Address> foundAddresses = null;
                        boolean failed = false;
                        try
                        {
                            // Geocoder takes latitude first, the reverse of this method's
                            // parameter order, and at most one result is requested.
                            foundAddresses = mGeocoder.getFromLocation(latitude, longitude, 1);
                        }
                        catch (final IOException e)
                        {
                            e.printStackTrace();
                            failed = true;
                        }
                        // Copied into final locals so the UI-thread Runnable can read them.
                        final List<Address> addressList = foundAddresses;
                        final boolean lookupFailed = failed;
                        // If the activity is no longer accessible, the result is dropped without
                        // any message.
                        if (getWeakReferenceForActivity().isActivityAccessible())
                        {
                            getWeakReferenceForActivity().get().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (lookupFailed)
                                    {
                                        // Only an IOException from the Geocoder shows the toast;
                                        // other exceptions in this thread are only logged.
                                        DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.metasearch_resolve_location_error);
                                    }
                                    else if (addressList != null && addressList.size() > 0)
                                    {
                                        // Only the first address is used; the city is always
                                        // written and the other fields only for a full lookup. A
                                        // null getter result empties its field, and a null or
                                        // empty result list leaves every field untouched.
                                        final Address gpsLocation = addressList.get(0);
                                        mCityEditText.setText(gpsLocation.getLocality());
                                        if (fillCompleteAddress)
                                        {
                                            mZipCodeEditText.setText(gpsLocation.getPostalCode());
                                            mStreetEditText.setText(gpsLocation.getThoroughfare());
                                            mStreetNumberEditText.setText(gpsLocation.getSubThoroughfare());
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                catch (final Exception e)
                {
                    LogWrapper.d(LOG_TAG, "getCurrentAddress(): " + e);
                }
            }
        }).start();
    }

    /**
     * Writes the stored search values back into the address fields; a null value leaves its field
     * empty.
     */
    private void fillTextfieldsWithLocationRelatedSearchValues()
    {
        mCityEditText.setText(mSearchCity);
        mStreetEditText.setText(mSearchStreet);
        mStreetNumberEditText.setText(mSearchStreetNumber);
        mZipCodeEditText.setText(mSearchZipCode);
    }

    /**
     * Overwrites the argument values with the current text, so from then on the toggle restores
     * what the user typed, not the original search values.
     */
    private void copyLocationRelatedEnteredValue()
    {
        mSearchCity = mCityEditText.getText().toString();
        mSearchStreet = mStreetEditText.getText().toString();
        mSearchStreetNumber = mStreetNumberEditText.getText().toString();
        mSearchZipCode = mZipCodeEditText.getText().toString();
    }

    @Override
    public void onLocationChanged(final Location location)
    {
        // Requests the full address. The button is re-enabled at once, while the lookup still runs
        // on its background thread.
        reverseGeocoding(location.getLongitude(), location.getLatitude(), true);
        mReverseGeocodingButton.setEnabled(true);
    }

    @Override
    public void onLocationError(final int errorcode)
    {
        // Resets the toggle to the non-geocoded state: button enabled, not activated, flag false.
        // The typed values saved by the click stay in the mSearch* fields.
        DialogUtils.showShortToast(getWeakReferenceForActivity(), R.string.metasearch_resolve_location_error);
        mReverseGeocodingButton.setEnabled(true);
        mReverseGeocodingButton.setActivated(false);
        mTextFieldFilledWithGeoCode = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the id of the first visible fragment that shares this fragment's container; if
        // none is found, the key is left out. Every non-null fragment in the manager is cast to
        // BaseFragment, so all of them must be BaseFragment instances.
        final List<Fragment> fragments = getFragmentManager().getFragments();
        long visibleFragmentId = -1;
        for (final Fragment fragment : fragments)
        {
            if (fragment != null && fragment.isVisible()
                    && ((BaseFragment) fragment).getContainerId() == getContainerId())
            {
                visibleFragmentId = ((BaseFragment) fragment).getFragmentId();
                break;
            }
        }

        if (visibleFragmentId != -1)
        {
            outState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, visibleFragmentId);
        }
    }

    /**
     * Hides, in one transaction, every fragment in this container except the one whose id was
     * saved. Without a saved id the default -1 is compared, so every fragment in the container
     * whose id is not -1 is hidden.
     */
    protected void restoreInstanceState(final Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {

            final List<Fragment> fragments = getFragmentManager().getFragments();

            final long visibleFragmentId = savedInstanceState.getLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, -1);
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            for (final Fragment fragment : fragments)
            {
                if (fragment != null && ((BaseFragment) fragment).getContainerId() == getContainerId()
                        && ((BaseFragment) fragment).getFragmentId() != visibleFragmentId)
                {
                    transaction.hide(fragment);
                }
            }
            // commit only schedules the hides; the fragment manager applies them asynchronously.
            transaction.commit();
        }
    }

    @Override
    public boolean getShowToolbarLogo()
    {
        LogWrapper.d("MissingEntryFragment", "getShowToolbarLogo");
        return false;
    }

    /**
     * Any ACTION_CLEAR_FORM broadcast sent through LocalBroadcastManager on the application
     * context reaches this receiver and clears the form.
     */
    private void registerClearFormBroadcastReceiver()
    {
        final IntentFilter intentClearForm = new IntentFilter();
        intentClearForm.addAction(ACTION_CLEAR_FORM);

        mClearFormBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                clearForm();
            }
        };
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                .registerReceiver(mClearFormBroadcastReceiver, intentClearForm);
    }

    private void unregisterClearFormBroadcastReceiver()
    {
        // Skips unregistering when no receiver was created.
        if (mClearFormBroadcastReceiver != null)
        {
            LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext())
                    .unregisterReceiver(mClearFormBroadcastReceiver);
        }
    }

    /**
     * Static, so a caller can clear every registered instance without holding a fragment
     * reference.
     */
    public static void sendBroadcastToClearForm()
    {
        final Intent intent = new Intent();
        intent.setAction(ACTION_CLEAR_FORM);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
    }

    public void clearForm()
    {
        LogWrapper.d("MissingEntryFragment", "clearForm");
        // While the fields show geocoded values, the toggle button's performTouch runs first. The
        // stored mSearch* values are not cleared here.
        if (mTextFieldFilledWithGeoCode)
        {
            mReverseGeocodingButton.performTouch();
        }
        // setText(null) empties each field. clearCheck leaves neither owner option selected, so
        // validation will require a choice again.
        mCompanyNameEditText.setText(null);
        mCompanyTradeEditText.setText(null);
        mZipCodeEditText.setText(null);
        mCityEditText.setText(null);
        mStreetEditText.setText(null);
        mStreetNumberEditText.setText(null);
        mAreaCodeEditText.setText(null);
        mPhoneNumberEditText.setText(null);
        mEmailEditText.setText(null);
        mUrlEditText.setText(null);
        mOwnerRadioButtonGroup.clearCheck();
    }

}
