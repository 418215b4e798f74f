/*
 * Lists the fuel kinds, each with two string forms. toString gives the machine key, such as
 * "superE10", which is used as the price Bundle key and for matching. toHumanReadableString gives
 * a display label, partly in German. getFuelTypeForString maps a key back to a constant, ignores
 * case, and falls back to INVALID.
 */
package de.lanteto.android.data.gasstations;

public enum FuelType {

	DIESEL {
		@Override
		public String toString() {
			return "diesel";
		}

		@Override
		public String toHumanReadableString() {
			return "Diesel";
		}

	},

	SUPER_E10 {
		@Override
		public String toString() {
			return "superE10";
		}

		@Override
		public String toHumanReadableString() {
			return "Super E10";
		}
	},

	SUPER_E5 {
		@Override
		public String toString() {
			return "superE5";
		}

		@Override
		public String toHumanReadableString() {
			return "Super E5";
		}
	},

	SUPER_PLUS {
		@Override
		public String toString() {
			return "superPlus";
		}

		@Override
		public String toHumanReadableString() {
			return "Super Plus";
		}
	},

	NATURAL_GAS {
		@Override
		public String toString() {
			return "naturalGas";
		}

		@Override
		public String toHumanReadableString() {
			return "Erdgas";
		}
	},

	LPG {
		@Override
		public String toString() {
			return "lpg";
		}

		@Override
		public String toHumanReadableString() {
			return "LPG";
		}
	},

	BIO_DIESEL {
		@Override
		public String toString() {
			return "bioDiesel";
		}

		@Override
		public String toHumanReadableString() {
			return "Bio Diesel";
		}
	},

	TRUCK_DIESEL {
		@Override
		public String toString() {
			return "truckDiesel";
		}

		@Override
		public String toHumanReadableString() {
			return "LKW Diesel";
		}
	},

	TWO_STROKE {
		@Override
		public String toString() {
			return "twoStroke";
		}

		@Override
		public String toHumanReadableString() {
			return "Zweitakt";
		}
	},

	/**
	 * INVALID keeps the default toString, so its key is its own name, and it has no display label.
	 */
	INVALID
	{
		@Override
		public String toHumanReadableString()
		{
			return null;
		}
	};

	/**
	 * Scans values() in declaration order and compares against each toString, ignoring case. For
	 * example, the input "SUPERE10" returns SUPER_E10. Null or unrecognised input returns INVALID,
	 * and so does the input "invalid", because it matches INVALID's default name.
	 */
	public static FuelType getFuelTypeForString(String stringRepresentation) {
		if (stringRepresentation != null) {
			for (FuelType fuelType : FuelType.values()) {
				if (stringRepresentation.equalsIgnoreCase(fuelType.toString())) {
					return fuelType;
				}
			}
		}

		return INVALID;
	}

	/**
	 * Every constant must implement this. Callers must handle the null that INVALID returns.
	 */
	public abstract String toHumanReadableString();
}
