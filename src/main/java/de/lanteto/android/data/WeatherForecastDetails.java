/*
 * Holds the forecast for one part of a day, filled from a JSON object by WeatherForecast's
 * constructor or rebuilt from a Parcel. Temperature, rain probability and wind values are read
 * from the top level of the JSON object, while situation code, description and symbols come from a
 * nested weatherSituation object. writeToParcel and the Parcel constructor handle the nine fields
 * in the same order.
 */
package de.lanteto.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecastDetails implements Parcelable {

	/**
	 * Int fields stay 0 and string fields stay null whenever their JSON key is missing.
	 */
	private int mTemperature;
	private int mRainProbability;
	private int mSituationCode;
	private String mSituationDescription;
	private String mSituationSymbol1;
	private String mSituationSymbol2;
	private String mWindDirection;
	private int mWindForceBft;
	private int mWindForceKph;

	public int getTemperature() {
		return mTemperature;
	}

	public void setTemperature(int mTemperature) {
		this.mTemperature = mTemperature;
	}

	public int getRainProbability() {
		return mRainProbability;
	}

	public void setRainProbability(int mNiederschlagswahrscheinlichkeit) {
		this.mRainProbability = mNiederschlagswahrscheinlichkeit;
	}

	public int getSituationCode() {
		return mSituationCode;
	}

	public void setSituationCode(int mSituationCode) {
		this.mSituationCode = mSituationCode;
	}
	
	public String getSituationDescription() {
		return mSituationDescription;
	}

	public void setSituationDescription(String mSituationDescription) {
		this.mSituationDescription = mSituationDescription;
	}
	
	public String getSituationSymbol1() {
		return mSituationSymbol1;
	}

	public void setSituationSymbol1(String mSituationSymbol1) {
		this.mSituationSymbol1 = mSituationSymbol1;
	}
	
	public String getSituationSymbol2() {
		return mSituationSymbol2;
	}

	public void setSituationSymbol2(String mSituationSymbol2) {
		this.mSituationSymbol2 = mSituationSymbol2;
	}
	
	public String getWindDirection() {
		return mWindDirection;
	}

	public void setWindDirection(String mWindDirection) {
		this.mWindDirection = mWindDirection;
	}
	
	public int getWindForceBft() {
		return mWindForceBft;
	}

	public void setWindForceBft(int mWindForceBft) {
		this.mWindForceBft = mWindForceBft;
	}
	
	public int getWindForceKph() {
		return mWindForceKph;
	}

	public void setWindForceKph(int mWindForceKph) {
		this.mWindForceKph = mWindForceKph;
	}

	/**
	 * Package-private, so only code in this package builds details from JSON. As in
	 * WeatherForecast, all reads share one try block: a value that cannot be read as the requested
	 * type stops parsing there, and every later field keeps its default.
	 */
	WeatherForecastDetails(JSONObject weatherDetails) {
		try {
		
			if (weatherDetails.has("temperature")) {
				setTemperature(weatherDetails.getInt("temperature"));
			}
			if (weatherDetails.has("rainProbability")) {
				setRainProbability(weatherDetails.getInt("rainProbability"));
			}
			// Here wind values sit at the top level of the part object, not inside
			// weatherSituation as in the day forecast.
			if (weatherDetails.has("windDirection")) {
				setWindDirection(weatherDetails.getString("windDirection"));
			}
			if (weatherDetails.has("beaufort")) {
				setWindForceBft(weatherDetails.getInt("beaufort"));
			}
			if (weatherDetails.has("kmPerHour")) {
				setWindForceKph(weatherDetails.getInt("kmPerHour"));
			}
			
			if (weatherDetails.has("weatherSituation")) {
				JSONObject weatherSituation = weatherDetails
						.getJSONObject("weatherSituation");
				if (weatherSituation != null) {
					if (weatherSituation.has("code")) {
						setSituationCode(weatherSituation.getInt("code"));
					}
					if (weatherSituation.has("description")) {
						setSituationDescription(weatherSituation.getString("description"));
					}
					if (weatherSituation.has("symbol1")) {
						setSituationSymbol1(weatherSituation.getString("symbol1"));
					}
					if (weatherSituation.has("symbol2")) {
						setSituationSymbol2(weatherSituation.getString("symbol2"));
					}
				}
			}
			
		} catch (JSONException e) {
			// A JSONException is only logged, so the caller gets an object with possibly unset
			// fields rather than an exception.
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the nine fields in the same order and types as writeToParcel; a mismatch shifts every
	 * later value.
	 */
	public WeatherForecastDetails(Parcel src) {
		setTemperature(src.readInt());
		setRainProbability(src.readInt());
		setSituationCode(src.readInt());
		setSituationDescription(src.readString());
		setSituationSymbol1(src.readString());
		setSituationSymbol2(src.readString());
		setWindDirection(src.readString());
		setWindForceBft(src.readInt());
		setWindForceKph(src.readInt());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(getTemperature());
		out.writeInt(getRainProbability());
		out.writeInt(getSituationCode());
		out.writeString(getSituationDescription());
		out.writeString(getSituationSymbol1());
		out.writeString(getSituationSymbol2());
		out.writeString(getWindDirection());
		out.writeInt(getWindForceBft());
		out.writeInt(getWindForceKph());
	}
	
	/**
	 * Used by WeatherForecast's readParcelable calls, which locate this field by the name CREATOR
	 * through the class loader passed there.
	 */
	public static final Parcelable.Creator<WeatherForecastDetails> CREATOR = new Parcelable.Creator<WeatherForecastDetails>() {
		@Override
		public WeatherForecastDetails createFromParcel(Parcel in) {
			return new WeatherForecastDetails(in);
		}

		@Override
		public WeatherForecastDetails[] newArray(int size) {
			return new WeatherForecastDetails[size];
		}
	};
}
