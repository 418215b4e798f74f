/*
 * Extends the shared search result with the fuel type the results belong to, and keeps that type
 * through merging and parcelling. The fuel type is appended after the base fields as its ordinal,
 * so writes and reads must call super first.
 */
package de.lanteto.android.data.gasstations;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.data.searchresult.SearchResultAbstract;
import de.lanteto.android.utils.LogWrapper;

public class GasStationsSearchResult extends SearchResultAbstract {

	private static final String LOG_TAG = GasStationsSearchResult.class.getSimpleName();

	private FuelType mFuelType;

	public GasStationsSearchResult() {
		super();
		// The no-argument instance defaults to INVALID, so writeToParcel has a constant to take
		// the ordinal of.
		mFuelType = FuelType.INVALID;
	}

	public GasStationsSearchResult(FuelType fuelType) {
		setFuelType(fuelType);
	}

	/**
	 * This only delegates to the base constructor. mFuelType is restored here only if that
	 * constructor calls the readFromParcel override.
	 */
	private GasStationsSearchResult(Parcel src) {
		super(src);
	}

	@Override
	public void addSearchResult(SearchResultAbstract searchResult) {
		super.addSearchResult(searchResult);

		// Merging adopts the added result's fuel type, so the most recently merged result decides
		// it. A result of another subclass leaves the current type unchanged and only logs the
		// ClassCastException.
		try {
			GasStationsSearchResult gasStationsSearchResult = (GasStationsSearchResult) searchResult;
			mFuelType = gasStationsSearchResult.getFuelType();
		} catch (ClassCastException e) {
			LogWrapper.d(LOG_TAG, "addSearchResult(): " + e);
		}
	}

	public FuelType getFuelType() {
		return mFuelType;
	}

	public void setFuelType(FuelType fuelType) {
		mFuelType = fuelType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(mFuelType.ordinal());
	}

	@Override
	protected void readFromParcel(Parcel src) {
		super.readFromParcel(src);

		// The ordinal is read last, matching writeToParcel; for example, 9 maps to INVALID, the
		// tenth FuelType constant.
		mFuelType = FuelType.values()[src.readInt()];
	}

	public static final Parcelable.Creator<GasStationsSearchResult> CREATOR
	= new Parcelable.Creator<GasStationsSearchResult>() {
		@Override
		public GasStationsSearchResult createFromParcel(Parcel in) {
			return new GasStationsSearchResult(in);
		}

		@Override
		public GasStationsSearchResult[] newArray(int size) {
			return new GasStationsSearchResult[size];
		}
	};
}
