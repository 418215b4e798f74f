/*
 * Stand-in for the Google Play services class ErrorDialogFragment: a platform DialogFragment that
 * the app shows with the framework FragmentManager. It adds nothing to DialogFragment.
 */
package com.google.android.gms.common;

import android.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
}
