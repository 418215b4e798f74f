/*
 * Renders a row of three actions for one search-result entry: save (or delete), route and rate.
 * Each button and its label are wired to the matching action. getView inflates the layout once,
 * caches the six views in a ViewHolder kept as the view tag and in mHolder, and grays out route or
 * rate when the entry does not allow them. Save goes through SaveEntryManager, and delete runs an
 * EntryOnNotepadQuery that closes the activity on success. Rate opens a rating screen through the
 * fragment's manager, and route starts navigation and sends tracking events.
 */
package de.lanteto.android.detail.row;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.contacts.SaveEntryManager;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.detail.ratings.PostRatingDialogFragment;
import de.lanteto.android.detail.ratings.PostRatingFragment;
import de.lanteto.android.net.roa.ROAManager;
import de.lanteto.android.net.saving.EntryOnNotepadQuery;
import de.lanteto.android.net.saving.EntryOnNotepadQueryConfiguration;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.SystemUtils;
import de.lanteto.android.wkdb.notepad.NotepadFragment;

public class DetailSaveRouteRateRow implements DetailRowInterface {

    /**
     * Fragment whose FragmentManager hosts the rating screen; it is also handed to
     * SaveEntryManager when saving.
     */
    private final BaseFragment mFragment;
    /**
     * Entry that every action works on. Its rateable flag, map visibility, id and address decide
     * which buttons are active and what they send.
     */
    private final SearchResultItemEntry mEntry;
    /**
     * Holder of the view last inflated or reused by getView. It is overwritten on each call, so it
     * reflects only the most recent row view.
     */
    private ViewHolder mHolder;
    /**
     * When true, the save button acts as delete: both save click handlers call deleteEntry, and
     * getView swaps in the delete icon and label.
     */
    private boolean mEnableDelete;
    /**
     * Page name sent with the navigation tracking event.
     */
    private String mGoogleAnalyticsPage;

    public DetailSaveRouteRateRow(BaseFragment fragment, SearchResultItemEntry entry, boolean delete, String googleAnalyticsPage){
        mEnableDelete = delete;
        LogWrapper.d("DetailSaveRouteRateRow", "mEnableDelete = "+mEnableDelete);
        mEntry = entry;
        mFragment = fragment;
        mGoogleAnalyticsPage = googleAnalyticsPage;
    }

    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // Listeners and the enabled or disabled styling are set only when a new view is inflated.
        // A recycled view keeps the listeners it got at inflation, and only its holder is read
        // back from the tag.
        if (convertView == null) {
            if (baseFragmentActivityWeakReference.isActivityAccessible()) {
            	 convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(
                        R.layout.detail_view_save_route_rate_button, null);
                // Arguments follow the constructor's order: the save, route and rate image
                // buttons, then the three labels in the same order.
                mHolder = new ViewHolder(
                        (ImageButton) convertView.findViewById(R.id.saveButton),
                        (ImageButton) convertView.findViewById(R.id.routeButton),
                        (ImageButton) convertView.findViewById(R.id.rateButton),
                        (TextView) convertView.findViewById(R.id.saveTextView),
                        (TextView) convertView.findViewById(R.id.routeTextView),
                        (TextView) convertView.findViewById(R.id.rateTextView));
                // Storing the holder as the tag lets the recycled branch below get the views back
                // without another findViewById.
                convertView.setTag(mHolder);

                // Rate is offered only for rateable entries. Otherwise the icon and label are
                // grayed and no listener is attached, so taps do nothing.
                if (mEntry.isRateable) {
                    enableItem(mHolder.mRateImageButton);
                    mHolder.mRateImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateEntry();
                        }
                    });
                    mHolder.mRateTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateEntry();
                        }
                    });
                } else {
                    disableItem(mHolder.mRateImageButton, mHolder.mRateTextView);
                }

                mHolder.mSaveDeleteImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at click time, not at inflation, so the current value
                        // of mEnableDelete decides between delete and save.
                        if(mEnableDelete){
                            deleteEntry(baseFragmentActivityWeakReference);
                        }else{
                            saveEntry(baseFragmentActivityWeakReference);
                        }
                    }
                });
                mHolder.mSaveDeleteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mEnableDelete){
                            deleteEntry(baseFragmentActivityWeakReference);
                        }else{
                            saveEntry(baseFragmentActivityWeakReference);
                        }
                    }
                });

                // Route is offered only when the entry can be shown on a map. Otherwise both route
                // views are grayed and get no listeners.
                if (mEntry.isShowableInMap()) {
                    enableItem(mHolder.mRouteImageButton);
                    mHolder.mRouteImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigate(baseFragmentActivityWeakReference);
                        }
                    });
                    mHolder.mRouteTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigate(baseFragmentActivityWeakReference);
                        }
                    });
                } else {
                    disableItem(mHolder.mRouteImageButton, mHolder.mRouteTextView);
                }
            }
        } else {
            // A recycled view carries the holder set at its inflation; mHolder is updated so the
            // code below styles this view.
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mHolder != null) {
            // This runs for fresh and recycled views alike, so the save/delete icon is tinted on
            // every call, and in delete mode the icon and label are switched to delete.
            enableItem(mHolder.mSaveDeleteImageButton);
            // The null checks cover a layout missing either view. In save mode the layout's own
            // icon and label stay in place.
            if(mEnableDelete && mHolder.mSaveDeleteImageButton != null && mHolder.mSaveDeleteTextView != null){
                mHolder.mSaveDeleteImageButton.setImageResource(android.R.drawable.ic_menu_delete);
                mHolder.mSaveDeleteTextView.setText(R.string.detail_action_delete);
            }
        }

        return convertView;
    }

    /**
     * Tints the drawable with the enabled color using SRC_IN, which keeps the icon's shape but
     * replaces its colors. A null button is skipped, and the label's text color is not touched.
     */
    private void enableItem(ImageButton button) {
        if (button != null) {
            button.getDrawable().setColorFilter(
                    ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(),
                            R.color.detail_action_row_icon_enabled_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Grays both the icon and its label. Unlike enableItem it has no null check, so both views
     * must exist in the layout.
     */
    private void disableItem(ImageButton imageButton, TextView textView) {
        imageButton.getDrawable().setColorFilter(
                ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.sysGray),
                PorterDuff.Mode.SRC_IN);
        textView.setTextColor(ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(),
                R.color.sysGray));

    }

        /*
     * (non-Javadoc)
     * 
     * @see
     * de.lanteto.android.detail.row.DetailRowInterface#getDetailRowViewType()
     */
    @Override
    public DetailRowViewType getDetailRowViewType() {
        return DetailRowViewType.SAVEROUTERATE_ROW;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.lanteto.android.detail.row.DetailRowInterface#isClickable()
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.lanteto.android.detail.row.DetailRowInterface#onItemClick()
     */
    @Override
    public void onItemClick(final BaseFragmentActivityWeakReference weakContext) {
        // nothing todo here
    }

    @Override
    public int getBackgroundColorResource() {
        return R.color.sysWhite;
    }

    protected int getTextStyle() {
        return -1;
    }

    protected int getBackgroundColor(Context context) {
        return -1;
    }

    protected boolean enableLeftAndRightPadding() {
        return true;
    }

    /**
     * Reports the rate action with the entry id, then puts the entry in an Intent under the key
     * "entry" and passes that Intent's extras Bundle to the fragment factory.
     */
    private void rateEntry() {
        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_ENTRYRATE, mEntry.getEntryId());
        FragmentTransaction ft = mFragment.getFragmentManager().beginTransaction();

        Intent detailIntent = new Intent();
        detailIntent.putExtra("entry", mEntry);

        // Tablet layouts show the rating as a dialog using this transaction. Other layouts replace
        // the detail list container and add the change to the back stack, so Back returns to the
        // detail list.
        if (DeviceUtils.useTabletLayout()) {
            PostRatingDialogFragment newFragment = PostRatingDialogFragment.newInstance(detailIntent.getExtras());
            newFragment.show(ft, "POST_RATING_DIALOG_FRAGMENT_TAG");
        } else {
            PostRatingFragment ratingFragment = PostRatingFragment.newInstance(detailIntent.getExtras());
            ft.replace(R.id.detail_activity_layout_list_fragment_container, ratingFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void saveEntry(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        // Saving is delegated to SaveEntryManager with the fixed tracking labels detail,
        // entry-event and save_favorites.
        SaveEntryManager.getInstance().saveEntry(this.mEntry, this.mFragment, "detail", "entry-event", "save_favorites");
    }

    /**
     * Removes the entry from the notepad with the user's session key. On success it closes the
     * activity; on error it dismisses the dialog and shows the error message. The activity must be reachable when this is
     * called, because get() is used here without a check.
     */
    private void deleteEntry(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference){
        // The dialog uses the activity as its context and is shown through runOnUiThread, which
        // runs it at once on the UI thread or posts it from any other thread.
        final ProgressDialog progressDialog = new ProgressDialog(baseFragmentActivityWeakReference.get());

        progressDialog.setCancelable(true);
        progressDialog.setMessage(baseFragmentActivityWeakReference.get().getString(R.string.progress_dialog_network));
        baseFragmentActivityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        // The query carries the entry id, the current user's session key and the delete action.
        EntryOnNotepadQueryConfiguration entryOnNotepadQueryConfiguration = new EntryOnNotepadQueryConfiguration(this.mEntry.getEntryId(), LantetoUser.getInstance().getSessionKey(), EntryOnNotepadQueryConfiguration.NotepadAction.NOTEPAD_ACTION_DELETE);

        // Both callbacks post their UI work through runOnUiThread and touch the activity only
        // after isActivityAccessible confirms it.
        EntryOnNotepadQuery entryOnNotepadQuery = new EntryOnNotepadQuery(entryOnNotepadQueryConfiguration, new EntryOnNotepadQuery.OnEntryOnNotepadQueryFinishedListener() {
            @Override
            public void onEntryOnNotepadQueryFinished() {
                // On success the dialog is dismissed and the activity finished only if the
                // activity is still reachable. The notepad refresh after this block runs in every
                // case.
                if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                    baseFragmentActivityWeakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            baseFragmentActivityWeakReference.get().finish();
                        }
                    });
                }
                //reload wkdb notepad
                NotepadFragment.refreshInBackground();
            }

            @Override
            public void onEntryOnNotepadQueryError(final String errorMessage, final int errorCode) {
                // The error message is shown to the user; the code is not.
                if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                    baseFragmentActivityWeakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(baseFragmentActivityWeakReference.get(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // The progress dialog stays up until a callback dismisses it, though setCancelable(true)
        // also lets the user close it.
        entryOnNotepadQuery.start();
    }

    /**
     * Starts navigation to the entry's address with longitude passed before latitude. It then
     * reports the navigation action with the entry id and sends a tag event on
     * mGoogleAnalyticsPage.
     */
    private void navigate(final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference) {
        SystemUtils.startNavigation(baseFragmentActivityWeakReference, mEntry.address.longitude,
                mEntry.address.latitude);

        ROAManager.sendAction(ROAManager.ROAAction.ROA_ACTION_NAVIGATION, mEntry.getEntryId());
        GoogleAnalyticsTracking.getInstance().sendGoogleTagEvent(mGoogleAnalyticsPage, "entry-event", "navigation");
    }

    /*
     * A simple ViewHolder to keep reference to the inflated views.
     */
    protected static class ViewHolder {

        /**
         * Save and delete share one button and one label, and getView decides which icon and text
         * they show.
         */
        final ImageButton mSaveDeleteImageButton;
        final ImageButton mRateImageButton;
        final ImageButton mRouteImageButton;
        final TextView mSaveDeleteTextView;
        final TextView mRouteTextView;
        final TextView mRateTextView;

        ViewHolder(ImageButton savedeleteImageButton, ImageButton routeImageButton,
                   ImageButton rateImageButton, TextView saveDeleteTextView, TextView routeTextView, TextView rateTextView) {
            mSaveDeleteImageButton = savedeleteImageButton;
            mRateImageButton = rateImageButton;
            mRouteImageButton = routeImageButton;
            mSaveDeleteTextView = saveDeleteTextView;
            mRouteTextView = routeTextView;
            mRateTextView = rateTextView;
        }
    }

}
