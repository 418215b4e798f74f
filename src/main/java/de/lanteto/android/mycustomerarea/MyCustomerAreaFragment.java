/*
 * Shows a list of header, spacer, divider and recent-history rows, with an options child fragment
 * whose container is moved over the list by setY. onCreateView builds the list and its adapter,
 * adds the options fragment to a fixed-height container, and registers a one-shot layout listener
 * and a scroll listener that both call positionOptions. Tapping a history row opens the detail
 * screen, and long-pressing one offers to delete it from the database. onActivityCreated registers
 * the fragment as the database listener, so onHistoryChanged can make the adapter rebuild its
 * rows.
 */
package de.lanteto.android.mycustomerarea;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.detail.DetailActivity;
import de.lanteto.android.favorites.FavoritesListItemEntryAbstract;
import de.lanteto.android.favorites.FavoritesListItemEntryHistory;
import de.lanteto.android.mycustomerarea.rows.MyCustomerAreaListRowInterface;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;

/**
 * Acts as its own database-change listener and list scroll listener, so the same instance is
 * passed to DatabaseManager and to setOnScrollListener.
 */
public class MyCustomerAreaFragment extends BaseFragment implements DatabaseManager.OnDatabaseChangedListener,
        AbsListView.OnScrollListener {

    /**
     * The tag lets onCreateView find an options fragment the child fragment manager has already
     * restored, instead of adding a second one.
     */
    private static final String MY_CUSTOMER_AREA_OPTIONS_FRAGMENT_TAG = "MyCustomerAreaOptionsFragmentTag";
    private ListView mContentListView;
    /**
     * Kept in a field so that onDestroyView can still detach it if the list never reached a
     * non-zero size and the listener never removed itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mContentListOnGlobalLayoutListener;
    private LinearLayout mOptionsFragmentContainer;
    private MyCustomerAreaOptionsFragment mOptionsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.my_customer_area_fragment, null);

        mContentListView = (ListView)contentView.findViewById(R.id.my_customer_area_fragment_list_view);
        // The adapter constructor builds all rows at once, including reading the history from the
        // database.
        mContentListView.setAdapter(new MyCustomerAreaListViewAdapter(this));

        mContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the adapter's row list is typed to
                // MyCustomerAreaListRowInterface.
                MyCustomerAreaListRowInterface item = (MyCustomerAreaListRowInterface) mContentListView.getItemAtPosition(position);

                // Only history rows react; header, spacer, divider and no-entries rows ignore
                // taps.
                if (item instanceof FavoritesListItemEntryHistory) {
                    SearchResultItemEntry entry = ((FavoritesListItemEntryAbstract) item).getSearchResultItemEntry();
                    startDetailActivity(entry);
                }
            }
        });

        mContentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MyCustomerAreaListRowInterface item = (MyCustomerAreaListRowInterface) mContentListView.getItemAtPosition(position);
                if (item instanceof FavoritesListItemEntryHistory) {
                    showUpDeleteEntryDialog((FavoritesListItemEntryAbstract)item);
                }
                // Returning true for every position consumes the long press, even on rows that
                // show no dialog.
                return true;
            }
        });

        mOptionsFragmentContainer = (LinearLayout) contentView.findViewById(R.id.my_customer_area_options_fragment_container);
        mOptionsFragmentContainer.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mOptionsFragmentContainer.getLayoutParams();
        // Uses the same height that positionOptions subtracts from the list height when it pins
        // the container to the bottom.
        params.height = MyCustomerAreaOptionsFragment.getPreferredFragmentHeight();
        mOptionsFragmentContainer.setLayoutParams(params);

        mOptionsFragment = (MyCustomerAreaOptionsFragment)getChildFragmentManager().findFragmentByTag(MY_CUSTOMER_AREA_OPTIONS_FRAGMENT_TAG);
        // After recreation the child fragment manager restores the fragment under the tag, so a
        // new one is created only when none exists.
        if (mOptionsFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mOptionsFragment = new MyCustomerAreaOptionsFragment();
            transaction.replace(R.id.my_customer_area_options_fragment_container, mOptionsFragment, MY_CUSTOMER_AREA_OPTIONS_FRAGMENT_TAG);
            transaction.commit();
        }

        mContentListView.setOnScrollListener(this);

        // Position the options view after the list view has been laid out the first time.
        mContentListOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // positionOptions reads child tops and the list height, so it must wait for a real
                // layout; once the size is non-zero the listener removes itself, and later
                // positioning comes from onScroll.
                if (mContentListView.getWidth() != 0 && mContentListView.getHeight() != 0) {
                    // removeOnGlobalLayoutListener exists only from API 16, so older devices use
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT < 16) {
                        //noinspection deprecation
                        mContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mContentListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    positionOptions();
                }
            }
        };
        mContentListView.getViewTreeObserver().addOnGlobalLayoutListener(mContentListOnGlobalLayoutListener);

        return contentView;
    }

    @Override
    public void onDestroyView() {

        // The listener may still be registered if the list was destroyed before it ever had a
        // non-zero size.
        if (mContentListView != null && mContentListOnGlobalLayoutListener != null) {

            if (Build.VERSION.SDK_INT < 16) {
                mContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(mContentListOnGlobalLayoutListener);
            } else {
                mContentListView.getViewTreeObserver().removeOnGlobalLayoutListener(mContentListOnGlobalLayoutListener);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Recomputes the container position on every scroll callback, so it tracks the list's
        // second row while the top of the list is visible.
        positionOptions();
    }

    private void positionOptions() {

        // While the list view's first item is visible, the options container follows the list.
        // Otherwise set the container's position to zero, i.e. the top of the list view.
        int optionsFragmentContainerPosY;
        // Example: with the first row visible and child 1's top at 240, Y is 240; if child 1's top
        // scrolls to -10, Math.max gives 0. With a list height of 1000, only the header present
        // and a preferred height of 80, Y is 920. Once the first visible position is above 0, Y
        // stays 0.
        if (mContentListView.getFirstVisiblePosition() == 0) {

            // Check if there are more items apart from the header item.
            if (mContentListView.getChildAt(1) != null) {

                // Position the container below the header, but never above the top of the list view.
                optionsFragmentContainerPosY = Math.max(0, mContentListView.getChildAt(1).getTop());
            }
            // No further items, so position the options view at the very bottom of the list view.
            else
                optionsFragmentContainerPosY = mContentListView.getHeight() - MyCustomerAreaOptionsFragment.getPreferredFragmentHeight();
        }
        else
            optionsFragmentContainerPosY = 0;

        // setY places the container relative to its parent's top without a new layout pass, so it
        // is cheap enough to call on every scroll.
        mOptionsFragmentContainer.setY(optionsFragmentContainerPosY);
    }

    // Shows an AlertDialog with the option to delete a history entry
    private void showUpDeleteEntryDialog(final FavoritesListItemEntryAbstract item) {

        // One listener serves both buttons; the negative case does nothing. No adapter is updated
        // here; onHistoryChanged is the method that rebuilds the rows.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked.
                        DatabaseManager.getInstance().deleteHistoryEntry(item.getSearchResultItemEntry().getEntryId());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked.
                        break;
                }
            }
        };

        // Skips the dialog when the activity behind the weak reference can no longer be used.
        if(getWeakReferenceForActivity().isActivityAccessible()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getWeakReferenceForActivity().get());
            builder.setMessage(getResources().getString(R.string.favorite_list_item_history_delete_dialog_message))
                    .setPositiveButton(getResources().getString(R.string.favorite_list_item_history_delete_dialog_accept_button_label), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.favorite_list_item_history_delete_dialog_decline_button_label), dialogClickListener).show();
        }
    }
    /**
     * This method starts the detail activity.
     *
     * @param entry
     *        The entry for the activity.
     */
    protected void startDetailActivity(SearchResultItemEntry entry)
    { // Check for valid entry.
        // A null entry does nothing, and no tracking event is sent.
        if (entry != null)
        { // Create extras.
            Bundle extras = new Bundle();
            // The extras are keyed by plain strings, so a renamed key must be renamed wherever the
            // detail screen reads it.
            extras.putParcelable("detailEntry", entry);
            extras.putBoolean("isLocationBased", false);
            extras.putBoolean("addEntryToHistory", false);
            extras.putBoolean("allowMediaEntryAds", false);

            // Check for valid activity.
            if(getWeakReferenceForActivity().isActivityAccessible())
            { // Create intent.
                Intent intent = new Intent();
                intent.setClass(getWeakReferenceForActivity().get(), DetailActivity.class);
                intent.putExtras(extras);

                // Start activity.
                getWeakReferenceForActivity().get().startActivity(intent);
            } // Send tag.
            // The tracking event is sent even when the activity was not accessible and nothing was
            // started.
            GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("history/detail");
        }
    }

    public static MyCustomerAreaFragment newInstance() {

        return new MyCustomerAreaFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens here rather than in onCreateView, once the activity exists.
        DatabaseManager.getInstance().setOnDatabaseChangedListener(this);
    }

    /**
     * Implementation of interface methods
     */

    @Override
    public void onFavoritesChanged() {
    }

    @Override
    public void onHistoryChanged() {
        // Asks the adapter to rebuild its history rows, if the list already has an adapter.
        if (mContentListView.getAdapter() != null)
        {
            ((MyCustomerAreaListViewAdapter)mContentListView.getAdapter()).updateHistory();
        }
    }
}
