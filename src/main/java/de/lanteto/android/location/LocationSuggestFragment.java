package de.lanteto.android.location;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.data.Address;
import de.lanteto.android.location.viewmodel.LocationSuggestFragmentViewModel;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

/**
 * Lets the user type an address in one line and pick one of the addresses the webservice suggests
 * for it, or choose the current location instead. The choice is stored in EnteredUserLocation and
 * announced with UPDATE_LOCATION_BROADCAST_ACTION. Displayed inside a LocationSuggestActivity or in
 * a LocationSuggestDialogFragment.
 */
public class LocationSuggestFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = LocationSuggestFragment.class.getSimpleName();

    /**
     * Sent locally after the user location has changed; receivers must register for this exact
     * action string.
     */
    public static String UPDATE_LOCATION_BROADCAST_ACTION = "LocationSuggestFragment.UPDATE_LOCATION_BROADCAST_ACTION";

    private EditText mInputEditText;
    private LocationSuggestFragmentViewModel mLocationSuggestFragmentViewModel;

    public LocationSuggestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_suggest_fragment_layout, container, false);

        ListView listView = (ListView) view.findViewById(R.id.location_suggest_fragment_list);
        listView.setOnItemClickListener(this);

        // The view model is scoped to this fragment and keeps the running query across rotation.
        // The activity reference must be set before the list view, which builds the adapter.
        mLocationSuggestFragmentViewModel = ViewModelProviders.of(this).get(LocationSuggestFragmentViewModel.class);
        mLocationSuggestFragmentViewModel.setWeakReferenceForActivity(getWeakReferenceForActivity());
        mLocationSuggestFragmentViewModel.setSuggestListView(listView);

        Button currentLocationButton = (Button) view.findViewById(R.id.location_suggest_fragment_current_location_button);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnteredUserLocation.getInstance().setUseCurrentLocation(true);
                EnteredUserLocation.getInstance().save();
                onLocationChosen();
            }
        });

        mInputEditText = (EditText) view.findViewById(R.id.location_suggest_fragment_input_edit_text);
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input is not sent; the list keeps what it shows.
                if (!StringUtils.isNullOrEmpty(s.toString(), true)) {
                    mLocationSuggestFragmentViewModel.onInputChanged(s.toString().trim());
                }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // Loading and error rows carry no address.
        if (item instanceof Address) {
            LogWrapper.d(LOG_TAG, "onItemClick: " + item);
            EnteredUserLocation.getInstance().setUseCurrentLocation(false);
            // setAddress persists the address; save persists the mode as well.
            EnteredUserLocation.getInstance().setAddress((Address) item);
            EnteredUserLocation.getInstance().save();
            onLocationChosen();
        }
    }

    /**
     * Tells the location views about the change and closes the dialog or the activity.
     */
    private void onLocationChosen() {
        if (mInputEditText != null) {
            hideKeyboard(mInputEditText.getWindowToken());
        }

        Intent intent = new Intent();
        intent.setAction(UPDATE_LOCATION_BROADCAST_ACTION);
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);

        if (getHasDialogFragmentAsRoot()) {
            DialogFragmentWithEmbeddedFragment.sendBroadcastToCloseFragment();
        } else if (getWeakReferenceForActivity().isActivityAccessible()) {
            getWeakReferenceForActivity().get().setActivityResult(Activity.RESULT_OK);
            getWeakReferenceForActivity().get().finish();
        }
    }
}
