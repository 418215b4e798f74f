/*
 * Mutable holder for one rating's fields, filled through setters and read back through getters
 * with no validation; the id starts as null and the pid as -1, while the other fields start with
 * Java defaults, so the score is 0 and the strings are null until they are set.
 */
package de.lanteto.android.detail.ratings;

/**
 * Holds information about one rating.
 */
public class RatingDataItem {
	/**
	 * These two defaults can tell whether the id or the pid was ever set, since the other fields
	 * carry no such marker.
	 */
	private String mId = null;
	private int mPid = -1;
	private String mRatingId;
	private int mRatingScore;
	private String mRatingText;
	private String mSourceLink;
	private String mUserDisplayName;
	private String mLastUserUpdate;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public int getPid() {
		return mPid;
	}

	public void setPid(int pid) {
		this.mPid = pid;
	}

	public String getRatingId() {
		return mRatingId;
	}

	public void setRatingId(String ratingId) {
		this.mRatingId = ratingId;
	}

	public int getRatingScore() {
		return mRatingScore;
	}

	public void setRatingScore(int ratingScore) {
		this.mRatingScore = ratingScore;
	}

	public String getRatingText() {
		return mRatingText;
	}

	public void setRatingText(String ratingText) {
		this.mRatingText = ratingText;
	}

	public String getSourceLink() {
		return mSourceLink;
	}

	public void setSourceLink(String sourceLink) {
		this.mSourceLink = sourceLink;
	}

	public String getUserDisplayName() {
		return mUserDisplayName;
	}

	public void setUserDisplayName(String mUserDisplayName) {
		this.mUserDisplayName = mUserDisplayName;
	}

	public String getLastUserUpdate() {
		return mLastUserUpdate;
	}

	public void setLastUserUpdate(String mLastUserUpdate) {
		this.mLastUserUpdate = mLastUserUpdate;
	}

}
