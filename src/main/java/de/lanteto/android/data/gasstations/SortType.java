/*
 * Names the sort orders a search can use, and each constant's toString gives its string key, such
 * as "gasStation.price". Several keys carry a sub-key after a pipe, for example
 * "entry.rating|wkdbScore". getSortTypeForString maps such a key back without regard to case and
 * returns INVALID for null or unknown text.
 */
package de.lanteto.android.data.gasstations;

public enum SortType {

	GASSTATION_NAME {
		@Override
		public String toString() {
			return "gasStation.name";
		}
	},

	GASSTATION_DISTANCE {
		@Override
		public String toString() {
			return "gasStation.distance";
		}
	},

	GASSTATION_PRICE {
		@Override
		public String toString() {
			return "gasStation.price";
		}
	},

	GASSTATION_FULL_TANK_PRICE {
		@Override
		public String toString() {
			return "gasStation.fullTankPrice";
		}
	},

	ENTRY_ROLLING {
		@Override
		public String toString() {
			return "entry.rolling";
		}
	},

	ENTRY_DISTANCE {
		@Override
		public String toString() {
			return "entry.distance";
		}
	},

	ENTRY_RATING {
		@Override
		public String toString() {
			return "entry.rating";
		}
	},

	ENTRY_RELEVANCE {
		@Override
		public String toString() {
			return "entry.relevance";
		}
	},

	WKDB_SCORE {
		@Override
		public String toString() {
			return "entry.rating|wkdbScore";
		}
	},

	WKDB_RATINGS_COUNT {
		@Override
		public String toString() {
			return "entry.rating|wkdbRatingsCount";
		}
	},

	WKDB_ENTRY_NAME {
		@Override
		public String toString() {
			return "entry.rating|wkdbEntryName";
		}
	},

	WKDB_RATING_BOOST {
		@Override
		public String toString() {
			return "entry.ratingBoost";
		}
	},

	/**
	 * INVALID keeps the default toString, so the string "invalid", in any case, also resolves to
	 * it.
	 */
	INVALID;

	/**
	 * A linear scan in declaration order that needs the whole string to match, ignoring case. For
	 * example, "ENTRY.RATING|WKDBSCORE" returns WKDB_SCORE, while "entry.rating" alone returns
	 * ENTRY_RATING.
	 */
	public static SortType getSortTypeForString(String stringRepresentation) {
		if (stringRepresentation != null) {
			for (SortType sortType : SortType.values()) {
				if (stringRepresentation.equalsIgnoreCase(sortType.toString())) {
					return sortType;
				}
			}
		}

		return INVALID;
	}
}
