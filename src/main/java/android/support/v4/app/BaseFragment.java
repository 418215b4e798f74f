/*
 * Gives every fragment an ID that is unique within the process and survives state save and
 * restore, and uses it to route activity results and lookups through nested child fragments.
 * Helper methods reach the host only through a weak reference to a BaseFragmentActivity, which is
 * set in onAttach and cleared in onDetach. Titles go to the activity's action bar, unless a root
 * dialog tag was set; then title and right-button-label changes are sent as local broadcasts
 * carrying that tag. Options items and home and back presses are passed down the child fragment
 * tree, and menu icons are tinted each time the menu is prepared.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.app.fragments.FragmentIdProvider;
import de.lanteto.android.app.fragments.ViewPagerFragmentLifecycle;
import de.lanteto.android.utils.LogWrapper;

import java.util.List;

/**
 * Common base class for the app's fragments.
 */
public abstract class BaseFragment extends Fragment implements FragmentIdProvider, ViewPagerFragmentLifecycle {

    private static final String LOG_TAG = BaseFragment.class.getSimpleName();

    /**
     * Key for this fragment's ID in both the saved-state bundle and the extras of intents sent by
     * startActivityForResult.
     */
    private static final String FRAGMENT_ID_INTENT_PARAM = "fragmentId";
    private static final String ROOT_DIALOG_FRAGMENT_TAG_INTENT_PARAM = "ROOT_DIALOG_FRAGMENT_TAG";


    /**
     * Starts at -1 so the constructor check passes; real IDs come from FragmentIdFactory's
     * synchronized counter, which pre-increments from 0, so the first ID handed out is 1.
     */
    private long mFragmentId = -1;

    /**
     * Tag of the dialog fragment this fragment is embedded in; null means it is hosted directly by
     * the activity, which decides where setTitle sends the title.
     */
    private String mRootDialogFragmentTag;

    /**
     * Set only by setHandlesFragmentTitleFromOutside; when true, onResume leaves the title alone,
     * but onHiddenChanged still sets it when the fragment is shown again.
     */
    private boolean mHandlesFragmentTitleFromOutside = false;

    /**
     * Starts as an empty reference so the accessibility checks below can run before onAttach
     * without a null check.
     */
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference = new BaseFragmentActivityWeakReference(null);


    public BaseFragment() {
        super();
        // The field initializer has already set -1, so every construction, including re-creation
        // after process death, draws a fresh ID; onCreate then replaces it with the saved one. For
        // example, a restored fragment may get 7 here and then 3 from the bundle, so results
        // tagged with 3 still find it.
        if (mFragmentId == -1) {
            mFragmentId = FragmentIdFactory.getUniqueFragmentId();
        }
    }

    /**
     * Child fragments added through addFragmentToCurrentFragmentContainer receive the same tag, so
     * the whole stack reports to one dialog.
     */
    public void setHasDialogFragmentAsRoot(String dialogFragmentTag) {
        mRootDialogFragmentTag = dialogFragmentTag;
    }

    public boolean getHasDialogFragmentAsRoot() {
        return mRootDialogFragmentTag != null;
    }

    public String getRootDialogFragmentTag() {
        return mRootDialogFragmentTag;
    }

    public void onRootDialogFragmentRightButtonClicked() {
        // Intentionally left blank
    }

    public boolean getShowToolbarLogo(){
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragmentActivity) {
            // Only a BaseFragmentActivity host is recorded; with any other host the reference
            // stays empty and the action bar, tab and title helpers do nothing.
            mBaseFragmentActivityWeakReference = new BaseFragmentActivityWeakReference((BaseFragmentActivity) context);
        }
    }

    public BaseFragmentActivityWeakReference getWeakReferenceForActivity() {
        return mBaseFragmentActivityWeakReference;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onCreate()");
        if (savedInstanceState != null) {
            // Restoring after the constructor overwrites the freshly drawn ID, keeping the ID
            // stable for anything that stored it in an intent.
            mFragmentId = savedInstanceState.getLong(FRAGMENT_ID_INTENT_PARAM);
            mRootDialogFragmentTag = savedInstanceState.getString(ROOT_DIALOG_FRAGMENT_TAG_INTENT_PARAM);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onActivityCreated() Parameter: savedInstanceState = " + savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onResume()");
        if (!mHandlesFragmentTitleFromOutside) {
            setTitle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mBaseFragmentActivityWeakReference != null) {
            // Drops the reference to the activity taken in onAttach.
            mBaseFragmentActivityWeakReference.clear();
        }
        LogWrapper.d("FragmentLifecycle", "Class: " + getClass().getSimpleName() + " Method: onDetach()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogWrapper.d("BaseFragment", "onHiddenChanged: " + this);
        if (!hidden) {
            setTitle();
        }
    }

    protected ActionBar getActionBar() {
        // Returns null when no activity is reachable, so callers must handle a missing action bar.
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            return mBaseFragmentActivityWeakReference.get().getSupportActionBar();
        }
        return null;
    }

    public void setTitle() {
        String title = getTitle();
        // A null title leaves the current title in place so a parent fragment can keep its own,
        // unless a subclass forces clearing, in which case null is sent on.
        if (title != null || forceClearTitleWhenNoTitleExists()) {
            if (getHasDialogFragmentAsRoot()) {
                Intent changedDialogFragmentTitleIntent = new Intent();
                changedDialogFragmentTitleIntent.setAction(DialogFragmentWithEmbeddedFragment.ACTION_DIALOG_FRAGMENT_TITLE_CHANGE);
                changedDialogFragmentTitleIntent.putExtra(DialogFragmentWithEmbeddedFragment.DIALOG_FRAGMENT_TITLE_INTENT_PARAM, title);
                changedDialogFragmentTitleIntent.putExtra(DialogFragmentWithEmbeddedFragment.DIALOG_FRAGMENT_TAG_INTENT_PARAM, getRootDialogFragmentTag());
                // The broadcast goes through the application context's LocalBroadcastManager, so
                // only receivers registered in this process for the title-change action see it;
                // the tag extra lets the receiver pick the right dialog.
                LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(changedDialogFragmentTitleIntent);
            } else {
                setActionBarTitle(title);
            }
        }
    }

    protected void setRootDialogFragmentRightButtonLabel(String label) {
        LogWrapper.d("BaseFragment", "setRootDialogFragmentRightButtonLabel: " + label);
        // Sent even when no root tag was set; the tag extra is then null.
        Intent changedDialogFragmentRightButtonLabelIntent = new Intent();
        changedDialogFragmentRightButtonLabelIntent.setAction(DialogFragmentWithEmbeddedFragment.ACTION_DIALOG_FRAGMENT_RIGHT_BUTTON_LABEL_CHANGE);
        changedDialogFragmentRightButtonLabelIntent.putExtra(DialogFragmentWithEmbeddedFragment.DIALOG_FRAGMENT_LABEL_INTENT_PARAM, label);
        changedDialogFragmentRightButtonLabelIntent.putExtra(DialogFragmentWithEmbeddedFragment.DIALOG_FRAGMENT_TAG_INTENT_PARAM, getRootDialogFragmentTag());
        LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(changedDialogFragmentRightButtonLabelIntent);
    }

    private void setActionBarTitle(String title) {
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            mBaseFragmentActivityWeakReference.get().setActionBarTitle(title, false);
        }
    }

    private void setActionBarTitle(String title, boolean centerText) {
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            mBaseFragmentActivityWeakReference.get().setActionBarTitle(title, centerText);
        }
    }

    /**
     * @return the title of the action bar. A null value must allow the parent fragment the title usage.
     */
    public String getTitle() {
        // Subclasses override this; the base class never supplies a title.
        return null;
    }

    /**
     * Override to return true so that a null title from getTitle still clears the shown title.
     */
    protected boolean forceClearTitleWhenNoTitleExists() {
        return false;
    }

    protected TabLayout getTabLayout() {
        TabLayout tabLayout = null;
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            tabLayout = mBaseFragmentActivityWeakReference.get().getToolbarTabLayout();
        }
        return tabLayout;
    }

    protected TabLayout getBottomTabLayout() {
        TabLayout tabLayout = null;
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            tabLayout = mBaseFragmentActivityWeakReference.get().getBottomTabLayout();
        }
        return tabLayout;
    }

    /**
     * @return the ID of the container this fragment was added to.
     */
    public final int getContainerId() {
        // mContainerId is the inherited container field, which this class can read because it sits
        // in the same package as Fragment.
        return mContainerId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(FRAGMENT_ID_INTENT_PARAM, mFragmentId);
        // The root dialog tag is saved with the ID because it is not otherwise rebuilt after
        // re-creation.
        outState.putString(ROOT_DIALOG_FRAGMENT_TAG_INTENT_PARAM, mRootDialogFragmentTag);
    }

    /**
     * @return the ID of this fragment instance.
     */
    @Override
    public long getFragmentId() {
        return mFragmentId;
    }

    /**
     * @param id the (expected) ID of the fragment to search.
     * @return this fragment when it has the given ID, or the first found fragment in the subtree of this fragment (null if no
     * matching fragment found).
     */
    public Fragment getFragmentById(long id) {
        // Depth-first search: this fragment is checked first, then each child subtree in the order
        // the child manager lists them; the first non-null hit ends the search.
        Fragment result = this;
        if (getFragmentId() != id) {
            result = null;
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f != null) {
                        // Only fragments of the two base types can report an ID; other children
                        // are logged and their subtrees are not searched.
                        if (f instanceof BaseFragment) {
                            result = ((BaseFragment) f).getFragmentById(id);
                        } else if (f instanceof BaseDialogFragment) {
                            result = ((BaseDialogFragment) f).getFragmentById(id);
                        } else {
                            LogWrapper.d(LOG_TAG, "getFragmentById(): Fragment " + f + "does not extends BaseFragment or BaseDialogFragment");
                        }
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Utility method to hide soft keyboard.
     */
    public void hideKeyboard(IBinder windowToken) {
        // Does nothing when no activity is reachable.
        if (mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            InputMethodManager inputManager = (InputMethodManager) mBaseFragmentActivityWeakReference.get().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public void showKeyboard(View v) {
        v.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) mBaseFragmentActivityWeakReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard to toggle after focusing the view.
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Stores this fragment's ID under the same key used for saved state, so the four-argument
        // onActivityResult can later match the result to this fragment anywhere in the tree.
        intent.putExtra(FRAGMENT_ID_INTENT_PARAM, getFragmentId());
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * In some scenarios it can be required to get back the result of an activity/dialog which can be started from the fragment e.g. Camera app.
     * If a result is available and the onActivityResult method in the calling fragment was not called. it is required to try the method in each
     * (nested) child fragment.
     * <p/>
     * NOTE: If a fragment includes an inner ViewPager, each page fragment is registered as a nested child fragment with its own FragmentManager
     *
     * @param requestCode the code with which the activity was originally started.
     * @param resultCode  the result code set by the activity.
     * @param data        the intent containing result data.
     * @param fragmentId  the fragment ID from which the activity was started.
     * @return true if one of the (nested) children fragments eventually received the result; otherwise false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, long fragmentId) {
        boolean result;
        // On a match the result is handed to the standard three-argument onActivityResult and
        // reported as delivered; otherwise the children are searched in order until one reports
        // true.
        if (getFragmentId() == fragmentId) {
            onActivityResult(requestCode, resultCode, data);
            result = true;
        } else {
            result = false;
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f != null) {
                        if (f instanceof BaseFragment) {
                            result = ((BaseFragment) f).onActivityResult(requestCode, resultCode, data, fragmentId);
                        } else if (f instanceof BaseDialogFragment) {
                            result = ((BaseDialogFragment) f).onActivityResult(requestCode, resultCode, data, fragmentId);
                        } else {
                            LogWrapper.d(LOG_TAG, "onActivityResult(): Fragment " + f + "does not extends BaseFragment or BaseDialogFragment");
                        }
                        if (result) {
                            break;
                        }
                        try {
                            result = ((BaseFragment) f).onActivityResult(requestCode, resultCode, data, fragmentId);
                            if (result) {
                                break;
                            }
                        } catch (ClassCastException cce) {
                            LogWrapper.d(LOG_TAG, "onActivityResult(): Fragment " + f + "does not extends BaseFragment");
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only children that declared an options menu are asked, in child manager order; the first
        // that returns true consumes the item, and the superclass is not consulted here.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null && f.hasOptionsMenu()) {
                    if (f instanceof BaseFragment) {
                        if (f.onOptionsItemSelected(item)) {
                            return true;
                        }
                    } else if (f instanceof BaseDialogFragment) {
                        if (f.onOptionsItemSelected(item)) {
                            return true;
                        }
                    } else {
                        LogWrapper.d(LOG_TAG, "onOptionsItemSelected(): Fragment " + f + "does not extends BaseFragment or BaseDialogFragment");
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so items added or changed later are tinted too.
        tintAllIcons(menu);
    }

    private void tintAllIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The color is fetched once per item through an overridable method, so subclasses can
            // supply a different tint.
            tintMenuItemIcon(getMenuItemTintColor(), item);
        }
    }

    protected static void tintMenuItemIcon(@ColorInt int color, MenuItem item) {
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            // Wrap the drawable and set tint
            Drawable wrapped = DrawableCompat.wrap(drawable);
            // Mutating keeps the tint from spreading to other drawables loaded from the same
            // resource that share its state.
            drawable.mutate();
            DrawableCompat.setTint(wrapped, color);
            item.setIcon(wrapped);
        }
    }

    protected int getMenuItemTintColor() {
        // Resolved through the application context, so it does not depend on the fragment being
        // attached.
        return ContextCompat.getColor(LantetoApplication.getComponent().context().getApplicationContext(), R.color.actionBarMenuItemTintColor);
    }

    /**
     * The argument must be a BaseFragment, otherwise the cast throws ClassCastException before any
     * transaction starts.
     */
    public void addFragmentToCurrentFragmentContainer(Fragment fragment) {
        ((BaseFragment) fragment).setHasDialogFragmentAsRoot(getRootDialogFragmentTag());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Hides this fragment and adds the new one to the same container within one transaction;
        // adding it to the back stack means a back press reverses both steps and shows this
        // fragment again.
        transaction.hide(this);
        // Uses the container this fragment was added to, so the new fragment appears in the same
        // place.
        transaction.add(getContainerId(), fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Handler for situations where user pressed home button (e.g. collapse/expand children etc.) -> Fragments which have
     * no concrete Action to perform should override this method and process the user request properly.
     */
    public void onHomeButtonPressed() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null) {
                    if (f instanceof BaseFragment) {
                        ((BaseFragment) f).onHomeButtonPressed();
                    } else if (f instanceof BaseDialogFragment) {
                        ((BaseDialogFragment) f).onHomeButtonPressed();
                    } else {
                        LogWrapper.d(LOG_TAG, "onHomeButtonPressed(): Fragment " + f + "does not extends BaseFragment or BaseDialogFragment");
                    }
                }
            }
        }
    }

    /**
     * Handler for situations where user pressed back button (e.g. collapse/expand children etc.) -> Fragments which have
     * no concrete Action to perform should override this method and process the user request properly.
     */
    public boolean onBackPressed() {
        // Children are asked in order and the first that returns true consumes the press; only
        // BaseFragment children are asked, and others are only logged.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                if (f != null) {
                    if (f instanceof BaseFragment) {
                        if (((BaseFragment) f).onBackPressed()) {
                            return true;
                        }
                    } else {
                        LogWrapper.d(LOG_TAG, "onHomeButtonPressed(): Fragment " + f + "does not extends BaseFragment or BaseDialogFragment");
                    }
                }
            }
        }
        return false;
    }

    /**
     * One-way switch; nothing here sets the flag back to false.
     */
    public void setHandlesFragmentTitleFromOutside() {
        mHandlesFragmentTitleFromOutside = true;
    }

    @Override
    public void onFragmentPausedByViewPager() {
    }

    @Override
    public void onFragmentResumedByViewPager() {
        // The host activity must be a BaseFragmentActivity, because both branches cast getActivity
        // without checking.
        if (getShowToolbarLogo()) {
            ((BaseFragmentActivity) getActivity()).enableToolbarLogo();
        } else {
            ((BaseFragmentActivity) getActivity()).disableToolbarLogo();
        }
    }

    protected boolean keyboardShown(View rootView) {
        // Threshold in density-independent pixels, scaled by density below to get pixels.
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        // Treats the keyboard as shown when the view's bottom lies more than the threshold below
        // the visible frame's bottom. For example, with density 2.0 the threshold is 200 px; a
        // bottom of 1800 and a visible bottom of 1000 give a difference of 800, so it returns
        // true.
        return heightDiff > softKeyboardHeight * dm.density; }
}
