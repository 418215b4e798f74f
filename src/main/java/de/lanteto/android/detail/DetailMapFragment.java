package de.lanteto.android.detail;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;

import de.lanteto.android.R;
import de.lanteto.android.app.fragments.map.MapFragment;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.detail.viewmodel.DetailListFragmentViewModel;

/**
 * MapFragment for the DetailActivity
 */
public class DetailMapFragment extends MapFragment
{
	private static final String MAY_SWITCH_TO_LIST_INTENT_PARAM = "maySwitchToList";
	private static final String MAP_FRAGMENT_ITEM_INTENT_PARAM = "detailMapFragmentMapFragmentItem";
	private static final String CENTER_POINT_INSTANCE_BUNDLE_KEY = "CENTER_POINT_INSTANCE_BUNDLE_KEY";
	private static final String FRAGMENT_VIEW_MODEL_CLASS_BUNDLE_KEY = "fragmentViewModelClass";

	/** if true, a menu item will be shown to switch to list fragment */
	private boolean mMaySwitchToList;
	private ToDetailListFragmentSwitcher mDetailListFragmentInterface;

	private MapFragmentItemInterface mDetailMapItem;
	private Point mCenterPoint;
	private Class<? extends DetailListFragmentViewModel> mDetailListFragmentViewModelClass;

	/**
	 * Creates a new instance of a DetailMapFragment
	 *
	 * @param mapFragmentItem
	 *            the MapFragmentItemInterface to show on the map
	 * @param mapFragmentItemIsLocationBased
	 *            specifies whether the MapFragmentItemInterface is location based
	 * @param maySwitchToList
	 *            indicates if a menu item to switch to the list is shown
	 * @param detailListFragmentViewModelClass
	 *            the Class of the DetailListFragmentViewModel corresponding to this fragment
	 * @return the new instance
	 */
	public static DetailMapFragment newInstance(MapFragmentItemInterface mapFragmentItem, boolean mapFragmentItemIsLocationBased, boolean maySwitchToList,
	                                            Class<? extends DetailListFragmentViewModel> detailListFragmentViewModelClass)
	{
		DetailMapFragment result = new DetailMapFragment();

		// create arguments
		Bundle bundle = new Bundle();
		// The item is stored as a Parcelable, so it survives fragment recreation along with the
		// other arguments.
		bundle.putParcelable(MAP_FRAGMENT_ITEM_INTENT_PARAM, mapFragmentItem);
		bundle.putBoolean("mapFragmentItemIsLocationBased", mapFragmentItemIsLocationBased);
		bundle.putBoolean(MAY_SWITCH_TO_LIST_INTENT_PARAM, maySwitchToList);
		// A Class is Serializable; onCreate casts it back unchecked.
		bundle.putSerializable(FRAGMENT_VIEW_MODEL_CLASS_BUNDLE_KEY, detailListFragmentViewModelClass);

		// set arguments
		result.setArguments(bundle);

		return result;
	}

	/**
	 * @return the DetailListFragmentViewModel for this fragment
	 */
	@Override
	protected Class getMapFragmentViewModelClass()
	{
		return mDetailListFragmentViewModelClass;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so that getMapFragmentViewModelClass already returns the
		// class, not null, if the superclass asks for it while creating.
		mDetailListFragmentViewModelClass = (Class<DetailListFragmentViewModel>) getArguments().getSerializable(FRAGMENT_VIEW_MODEL_CLASS_BUNDLE_KEY);

		super.onCreate(savedInstanceState);

		// info windows on this map do not show anchor arrows
		mMapFragmentViewModel.setShowInfoWindowArrow(false);

		// get if we may show the Menu item to switch to the List
		mMaySwitchToList = getArguments().getBoolean(MAY_SWITCH_TO_LIST_INTENT_PARAM);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// store the anchor
		outState.putParcelable(CENTER_POINT_INSTANCE_BUNDLE_KEY, mCenterPoint);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Null on first creation; a saved point replaces any value passed to setCenterPoint before
		// this call.
		if (savedInstanceState != null)
		{
			// restore anchor point, that represents the center point of the MapFragment
			mCenterPoint = savedInstanceState.getParcelable(CENTER_POINT_INSTANCE_BUNDLE_KEY);
		}

		// if the holding activity implements our interface, set the reciprocal interface to switch between map and list views
		if (getWeakReferenceForActivity().get() instanceof ToDetailListFragmentSwitcher)
		{
			// Stays null if the host does not implement the switcher, so the switch item then
			// falls through to super.
			mDetailListFragmentInterface = (ToDetailListFragmentSwitcher) getWeakReferenceForActivity().get();
		}
	}

	public void setCenterPoint(Point centerPoint)
	{
		mCenterPoint = centerPoint;
	}

	/**
	 * Overridden to move the map's camera so that the given center point is the anchor after zooming
	 */
	@Override
	public void centerMapAndSetZoom(int width, int height, boolean useCurrentLocation, final boolean animated)
	{
		// Bound to the main looper so the scroll is posted to the UI thread whatever thread runs
		// the callback.
		final Handler handler = new Handler(Looper.getMainLooper());

		// set zoom and position to the calculated value
		super.centerMapAndSetZoom(width, height, useCurrentLocation, animated, new GoogleMap.CancelableCallback()
		{
			@Override
			public void onFinish()
			{
				// Scrolls only after the zoom has finished; a cancelled zoom leaves the map
				// without this offset.
				centerOnCenterPoint(animated, handler);
			}

			@Override
			public void onCancel()
			{
			}
		});
	}

	/**
	 * Centers the MapFragment's GoogleMap on the anchor coordinates (delta to current position) of the MapFragmentItemInterface
	 *
	 * @param animated
	 *            if true the MapFragment's GoogleMap is animated while it is centering
	 * @param handler
	 *            the handler to be run on
	 */
	private void centerOnCenterPoint(final boolean animated, Handler handler)
	{
		if (mCenterPoint != null)
		{
			// apply an offset so that the anchor of a bubble will be centered
			Projection projection = mResultMap.getProjection();

			// calculate current screen position of the camera target
			Point currentPoint = projection.toScreenLocation(mResultMap.getCameraPosition().target);

			// scroll by the delta to the center point
			final int scrollByHorizontal = currentPoint.x - mCenterPoint.x;
			// Example: camera target on screen at (540, 960) and center point at (540, 700) give
			// scrollBy(0, 260), which draws the target at y 700.
			final int scrollByVertical = currentPoint.y - mCenterPoint.y;
			final CameraUpdate scrollByCameraUpdate = CameraUpdateFactory.scrollBy(scrollByHorizontal, scrollByVertical);

			// update on UI thread
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// update GoogleMaps
					if (animated)
					{
						mResultMap.animateCamera(scrollByCameraUpdate);
					}
					else
					{
						mResultMap.moveCamera(scrollByCameraUpdate);
					}
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if (mMaySwitchToList)
		{
			// Drops the items added by super and shows only the detail map actions.
			menu.clear();
			inflater.inflate(R.menu.map_detail_fragment_actions, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		if (item.getItemId() == R.id.map_fragment_action_switch_to_list && mDetailListFragmentInterface != null)
		{
			mDetailListFragmentInterface.switchToDetailListFragment();
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
