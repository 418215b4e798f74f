/*
 * Lets the user pick one to five stars and type a comment, then posts both for the entry passed in
 * the arguments. The send button validates the input and, when a session key exists, starts a
 * PostRatingQuery whose success or error callback reports back on the UI thread. Without a session
 * key it opens the authentication screen; a local broadcast sent after a successful login calls
 * commitRating again to resume the post. The chosen star count and the id of the visible fragment
 * in this container are saved and restored across recreation.
 */
package de.lanteto.android.detail.ratings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.facebook.FacebookManager;
import de.lanteto.android.net.ratings.PostRatingQuery;
import de.lanteto.android.net.ratings.PostRatingQueryConfiguration;
import de.lanteto.android.tracking.GoogleAnalyticsTracking;
import de.lanteto.android.userauthentication.DoubleOptInFragment;
import de.lanteto.android.userauthentication.LantetoUser;
import de.lanteto.android.userauthentication.UserAuthenticationFragment;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to post a rating for an entry, either a regular or a media entry. In both
 * cases the call to the API is the same.
 */
public class PostRatingFragment extends BaseFragment implements
		PostRatingQuery.OnPostRatingQueryFinishedListener {
	/**
	 * Keys for the saved instance state; the second one is stored only when a visible fragment was
	 * found in this container.
	 */
	private static final String INSTANCE_BUNDLE_KEY_NUMBER_OF_STARS = "INSTANCE_BUNDLE_KEY_NUMBER_OF_STARS";
	private static final String INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID = "INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID";

	public static final String ENTRY_INTENT_PARAM = "entry";
	/**
	 * Local broadcast action this fragment listens for; only an intent whose
	 * INTENT_PARAM_LOGIN_SUCCESSFUL extra is true triggers a new post attempt.
	 */
	public static final String ACTION_USER_LOGIN_STATUS = "PostRatingFragment.ACTION_USER_LOGIN_STATUS";
	public static final String INTENT_PARAM_LOGIN_SUCCESSFUL = "PostRatingFragment.INTENT_PARAM_LOGIN_SUCCESSFUL";
	public static final String INTENT_PARAM_LOGIN_FAILED = "PostRatingFragment.INTENT_PARAM_LOGIN_FAILED";
	public static final String INTENT_PARAM_REGISTRATION_STATUS_PENDING = "PostRatingFragment.INTENT_PARAM_REGISTRATION_STATUS_PENDING";

	/**
	 * Holds the five star views in display order, so list index i is star i + 1; it is cleared and
	 * refilled on every view creation.
	 */
	private final ArrayList<ImageView> mRatingStarsImageViews = new ArrayList<ImageView>();
	private AppCompatEditText mCommentField;
	/**
	 * Rating value from 0 to 5, where 0 means no star is chosen; commitRating refuses anything
	 * below 1.
	 */
	private int mNumberOfStars = 0;
	private SearchResultItemEntry mEntry;
	private BroadcastReceiver mUserRegistrationStatusChangedBroadcastReceiver;
	/**
	 * The query currently running, or null; only one is kept, and it is cancelled before a new one
	 * starts and when the fragment is destroyed.
	 */
	private PostRatingQuery mPostRatingQuery = null;

	public static PostRatingFragment newInstance(Bundle arguments) {
		PostRatingFragment instance = new PostRatingFragment();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The entry is needed before any star is drawn, because its media flag selects the star
		// drawables.
		mEntry = getArguments().getParcelable(ENTRY_INTENT_PARAM);
		// Registered in onCreate and released in onDestroy, so a login finished on another screen
		// still reaches this fragment while its view is gone.
		registerUserRegistrationStatusChangedBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		if (mPostRatingQuery != null) {
			mPostRatingQuery.cancelQuery();
			mPostRatingQuery = null;
		}
		unregisterUserRegistrationStatusChangedBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.post_rating_fragment_layout, container, false);

		mCommentField = (AppCompatEditText) rootView.findViewById(R.id.post_rating_fragment_rate_text_field);
		Button sendButton = (Button) rootView.findViewById(R.id.post_rating_fragment_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitRating();
			}
		});

		// Clearing first keeps the list at exactly five views when the view is created again,
		// because the list outlives the view.
		mRatingStarsImageViews.clear();
		mRatingStarsImageViews.add((ImageView) rootView.findViewById(R.id.post_rating_fragment_star_view_0));
		mRatingStarsImageViews.add((ImageView) rootView.findViewById(R.id.post_rating_fragment_star_view_1));
		mRatingStarsImageViews.add((ImageView) rootView.findViewById(R.id.post_rating_fragment_star_view_2));
		mRatingStarsImageViews.add((ImageView) rootView.findViewById(R.id.post_rating_fragment_star_view_3));
		mRatingStarsImageViews.add((ImageView) rootView.findViewById(R.id.post_rating_fragment_star_view_4));

		// Each listener captures its own index; tapping the third star passes 2, which gives a
		// rating of 3.
		for (int i = 0; i < 5; i++) {
			final int currentStar = i;
			mRatingStarsImageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostRatingFragment.this.setCurrentNumberOfStars(currentStar);
				}
			});
		}
		// On a first start, -1 draws all five stars empty and sets the rating to 0.
		if (savedInstanceState == null) {
			setCurrentNumberOfStars(-1);
		}
		else {
			restoreInstanceState(savedInstanceState);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("rate");
	}

	@Override
	public String getTitle() {
		return LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.post_rating_fragment_title);
	}

	/**
	 * Takes a zero-based star index. For example, chosenStar 2 sets mNumberOfStars to 3 and fills
	 * stars 0 to 2, leaving 3 and 4 empty. An index of -1 empties every star.
	 */
	private void setCurrentNumberOfStars(int chosenStar) {
		mNumberOfStars = chosenStar + 1;

		// Media entries use the green drawables and regular entries use the default ones; the fill
		// logic is the same in both branches.
		if (mEntry.isMediaEntry()) {
			for (int i = 0; i < 5; i++) {
				if (i <= chosenStar) {
					mRatingStarsImageViews.get(i).setImageResource(R.drawable.rating_full_star_big_green);
				}
				else {
					mRatingStarsImageViews.get(i).setImageResource(R.drawable.rating_empty_star_big_green);
				}
			}
		}
		else {
			for (int i = 0; i < 5; i++) {
				if (i <= chosenStar) {
					mRatingStarsImageViews.get(i).setImageResource(R.drawable.rating_full_star_big);
				}
				else {
					mRatingStarsImageViews.get(i).setImageResource(R.drawable.rating_empty_star_big);
				}
			}
		}
	}

	/**
	 * The keyboard is hidden before validation, so the missing-input dialog is not covered by it.
	 */
	private void commitRating() {
		hideKeyboard(mCommentField.getApplicationWindowToken());
		String comment = mCommentField.getText().toString().trim();
		// Both a rating and a comment that is non-empty after trimming are required; a comment of
		// only spaces counts as empty.
		if (mNumberOfStars < 1 || comment.length() == 0) {
			DialogUtils.showDialog(getWeakReferenceForActivity(), null, getString(R.string.post_rating_missing_input));
			return;
		}
		if (LantetoUser.getInstance().getSessionKey() != null) {
			// Invoke session key safe service call
			if ( mPostRatingQuery != null ) {
				// Cancels an earlier request still in flight, so repeated taps leave only the
				// newest query able to report back.
				mPostRatingQuery.cancelQuery();
			}
			PostRatingQueryConfiguration config = new PostRatingQueryConfiguration(
					mEntry.getEntryId(),
					LantetoUser.getInstance().getSessionKey(),
					mNumberOfStars,
					comment
			);
			mPostRatingQuery = new PostRatingQuery(config, this);
			mPostRatingQuery.start();
		}
		else {
			// User needs to be logged in first
			addFragmentToCurrentFragmentContainer(UserAuthenticationFragment.newInstance(null, UserAuthenticationFragment.RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING));
		}
	}

	private void registerUserRegistrationStatusChangedBroadcastReceiver() {
		IntentFilter intentFilterUserRegistrationStatus = new IntentFilter();
		intentFilterUserRegistrationStatus.addAction(ACTION_USER_LOGIN_STATUS);

		// Resumes the post once login succeeds; the current stars and comment are validated again
		// at that point.
		mUserRegistrationStatusChangedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getBooleanExtra(INTENT_PARAM_LOGIN_SUCCESSFUL, false)) {
					commitRating();
				}
			}
		};

		LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).registerReceiver(mUserRegistrationStatusChangedBroadcastReceiver,
				intentFilterUserRegistrationStatus);
	}

	private void unregisterUserRegistrationStatusChangedBroadcastReceiver() {
		// Guards against a receiver that was never created.
		if (mUserRegistrationStatusChangedBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).unregisterReceiver(
					mUserRegistrationStatusChangedBroadcastReceiver);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(INSTANCE_BUNDLE_KEY_NUMBER_OF_STARS, mNumberOfStars);
		// Only the first visible fragment that shares this fragment's container is recorded; -1
		// means none was found.
		List<Fragment> fragments = getFragmentManager().getFragments();
		long visibleFragmentId = -1;
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible() && ((BaseFragment) fragment).getContainerId() == getContainerId()) {
				visibleFragmentId = ((BaseFragment) fragment).getFragmentId();
				break;
			}
		}
		if (visibleFragmentId != -1) {
			outState.putLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, visibleFragmentId);
		}
	}

	/**
	 * Restore instance state values.
	 *
	 * @param savedInstanceState bundle to restore values from
	 */
	protected void restoreInstanceState(Bundle savedInstanceState) {
		// This is reached only from onCreateView with a non-null bundle, so the check is purely
		// defensive.
		if (savedInstanceState != null) {
			mNumberOfStars = savedInstanceState.getInt(INSTANCE_BUNDLE_KEY_NUMBER_OF_STARS);
			// Redraws the stars from the saved count; a saved 0 becomes index -1, which leaves all
			// stars empty.
			setCurrentNumberOfStars(mNumberOfStars - 1);

			//All fragments in this container are recreated, we need to hide all of them except of the fragment that was previously visible
			List<Fragment> fragments = getFragmentManager().getFragments();
			// Fragments in this container are shown again on recreation, so every one except the
			// saved visible fragment is hidden. If no id was saved, the default -1 matches no
			// fragment, and all of them are hidden.
			long visibleFragmentId = savedInstanceState.getLong(INSTANCE_BUNDLE_KEY_VISIBLE_FRAGMENT_ID, -1);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			for (Fragment fragment : fragments) {
				if (fragment != null && ((BaseFragment) fragment).getContainerId() == getContainerId() && ((BaseFragment) fragment).getFragmentId() != visibleFragmentId) {
					fragmentTransaction.hide(fragment);
				}
			}
			// One transaction applies all the hides together.
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onPostRatingQueryFinished(final String message) {
		// Results are dropped when the activity can no longer be reached; the UI work itself runs
		// on the UI thread.
		if (getWeakReferenceForActivity().isActivityAccessible()) {
			getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the reference here, on the UI thread, means onDestroy has nothing
					// left to cancel.
					mPostRatingQuery = null;
					GoogleAnalyticsTracking.getInstance().sendGoogleTagOpenScreenEvent("rating_success");
					final boolean useTabletLayout = DeviceUtils.useTabletLayout();
					DialogUtils.showDialog(getWeakReferenceForActivity(), null, message, new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// The layout choice is captured when the dialog is shown. On a tablet
							// the rating screen sits in a dialog fragment that is closed by
							// broadcast; on a phone it is popped from the back stack.
							if (useTabletLayout) {
								// Close the dialog by broadcast
								Intent closePostRatingDialogFragmentIntent = new Intent();
								closePostRatingDialogFragmentIntent.setAction(PostRatingDialogFragment.ACTION_CLOSE_POST_RATING_DIALOG_FRAGMENT);
								LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(
										closePostRatingDialogFragmentIntent);
							}
							else {
								getFragmentManager().popBackStack();
							}
							// After the screen closes, a refresh broadcast lets the ratings list
							// reload and show the new rating.
							Intent intent = new Intent();
							intent.setAction("RatingsFragment.ACTION_REFRESH_REQUESTED");
							LocalBroadcastManager.getInstance(LantetoApplication.getComponent().context().getApplicationContext()).sendBroadcast(intent);
						}
					});
				}
			});
		}
	}

	@Override
	public void onPostRatingQueryError(final String errorMessage, final int errorCode) {
		// Unlike the success path, the reference is cleared even when the activity is no longer
		// accessible.
		mPostRatingQuery = null;
		if (getWeakReferenceForActivity().isActivityAccessible()) {
			getWeakReferenceForActivity().get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The five account and session status codes share one branch that logs the
					// user out and restarts login after the message is dismissed. A pending
					// activation opens the double opt-in screen with the user's email. Any other
					// code only shows the message.
					switch (errorCode) {
						case PostRatingQuery.USER_STATUS_SESSION_INVALID:
						case PostRatingQuery.USER_STATUS_DELETE_ERROR:
						case PostRatingQuery.USER_STATUS_HOLD_ERROR:
						case PostRatingQuery.USER_STATUS_PENDING_ERROR:
						case PostRatingQuery.USER_STATUS_NOT_FOUND_ERROR:

							// Authentication parameters failure -> logout user and restart login process.
							LantetoUser.getInstance().logout();
							// The Facebook session is ended too, so the next login starts from a
							// fresh state.
							FacebookManager.getInstance().logout();
							DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									addFragmentToCurrentFragmentContainer(UserAuthenticationFragment.newInstance(null, UserAuthenticationFragment.RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_POST_RATING));
								}
							});
							break;
						case PostRatingQuery.USER_STATUS_ACTIVATION_PENDING_ERROR:
							addFragmentToCurrentFragmentContainer(DoubleOptInFragment.newInstance(errorMessage, LantetoUser.getInstance().getEmail()));
							break;
						default:
							DialogUtils.showDialog(getWeakReferenceForActivity(), null, errorMessage, null);
							break;
					}
				}
			});
		}
	}
}
