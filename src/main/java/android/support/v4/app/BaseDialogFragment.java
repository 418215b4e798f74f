package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.app.activities.base.BaseFragmentActivity;
import de.lanteto.android.utils.LogWrapper;

import java.util.List;

/**
 * Common base class for the app's dialog fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private static final String LOG_TAG = BaseDialogFragment.class.getSimpleName();

    private static final String FRAGMENT_ID_INTENT_PARAM = "fragmentId";


    /**
     * -1 means no ID has been assigned yet. The constructor always replaces it, and IDs from
     * FragmentIdFactory start at 1, so a real ID never equals -1.
     */
    private long mFragmentId = -1;

    /**
     * Starts as an empty reference so getWeakReferenceForActivity never returns null. onAttach
     * replaces it only when the host is a BaseFragmentActivity.
     */
    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference = new BaseFragmentActivityWeakReference(null);


    public BaseDialogFragment() {
        super();
        // This check is always true here. Every new instance draws the next counter value, even
        // when onCreate later overwrites it with a saved ID.
        if (mFragmentId == -1) {
            mFragmentId = FragmentIdFactory.getUniqueFragmentId();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved ID replaces the one drawn in the constructor. This keeps the ID
        // stable across state restore, so results addressed to it still match.
        if (savedInstanceState != null) {
            mFragmentId = savedInstanceState.getLong(FRAGMENT_ID_INTENT_PARAM);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragmentActivity) {
            mBaseFragmentActivityWeakReference = new BaseFragmentActivityWeakReference((BaseFragmentActivity) context);
        }
    }

    public BaseFragmentActivityWeakReference getWeakReferenceForActivity() {
        return mBaseFragmentActivityWeakReference;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE shrinks the dialog window to make room for the soft keyboard instead of
        // letting the keyboard cover it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the ID under the same key that onCreate reads back, which is what keeps it stable
        // across recreation.
        outState.putLong(FRAGMENT_ID_INTENT_PARAM, mFragmentId);
    }

    /**
     * @return always -1, a dialog fragment has no fragment container.
     */
    public final int getContainerId() {
        return -1;
    }

    /**
     * @return the ID of this fragment instance.
     */
    public long getFragmentId() {
        return mFragmentId;
    }

    /**
     * @param id the (expected) ID of the fragment to search.
     * @return this fragment when it has the given ID, or the first found fragment in the subtree of this fragment (null if no
     * matching fragment found).
     */
    public Fragment getFragmentById(long id) {
        Fragment result = this;
        // Depth-first search: this dialog is checked first, then each child subtree in child
        // manager order, and the first hit wins. Children of other fragment types are only logged,
        // so their subtrees are never searched.
        if (getFragmentId() != id) {
            result = null;
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f != null) {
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
        // Uses the application context, so this does not depend on the dialog being attached to an
        // activity.
        InputMethodManager inputManager = (InputMethodManager)LantetoApplication.getComponent().context().getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Handler for situations where user pressed home button (e.g. collapse/expand children etc.) -> Fragments which have
     * no concrete Action to perform should override this method and process the user request properly.
     */
    public void onHomeButtonPressed() {
        // Forwards to every BaseFragment or BaseDialogFragment child, with no stop after the first
        // one.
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
        // The ID matches when this dialog started the activity. The standard onActivityResult then
        // runs and the search ends here.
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
}
