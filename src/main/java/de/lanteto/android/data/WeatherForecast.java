/*
 * Holds one day's weather forecast for a city, built either from a JSON object or from an Android
 * Parcel, and written back to a Parcel so it can be passed between components. The JSON
 * constructor reads top-level values, a nested weatherSituation object and a details object whose
 * morning, afternoon, evening and night entries become WeatherForecastDetails instances. Date and
 * time strings go through convertStringToDate, which yields null when a string does not parse. The
 * Parcel constructor and writeToParcel must handle the fields in exactly the same order, and the
 * four detail parts use WeatherForecastDetails' own parcel code.
 */
package de.lanteto.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast implements Parcelable {

	/**
	 * Day the forecast applies to, parsed with the pattern "yyyy-MM-dd", so it falls at midnight
	 * in the device's default time zone; it is null when the key is missing or the string does not
	 * parse.
	 */
	private Date mDate;
	/**
	 * Supplied by the caller of the JSON constructor rather than read from the JSON.
	 */
	private Date mLastUpdate;
	private String mCity;
	/**
	 * Each part-of-day detail stays null when its key is absent from the details object, and a
	 * null part stays null through parceling.
	 */
	private WeatherForecastDetails mMorningDetails;
	private WeatherForecastDetails mAfternoonDetails;
	private WeatherForecastDetails mEveningDetails;
	private WeatherForecastDetails mNightDetails;

	/**
	 * Int fields keep 0 when their JSON key is absent, so a real value of 0 cannot be told apart
	 * from a missing one.
	 */
	private int mMaxTemperature;
	private int mMinTemperature;
	private int mRainProbability;

	/**
	 * Only hour and minute are parsed, so these dates lie on 1 January 1970 in the default time
	 * zone; for example "06:45" becomes 06:45 on that day.
	 */
	private Date mSunriseTime;
	private Date mSunsetTime;

	/**
	 * Situation and wind values for the whole day come from the nested weatherSituation object,
	 * not from the top level of the day object.
	 */
	private int mSituationCode;
	private String mSituationDescription;
	private String mSituationSymbol1;
	private String mSituationSymbol2;
	private String mWindDirection;
	private int mWindForceBft;
	private int mWindForceKph;

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	public Date getLastUpdate() {
		return mLastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.mLastUpdate = lastUpdate;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		this.mCity = city;
	}

	public WeatherForecastDetails getMorningDetails() {
		return mMorningDetails;
	}

	public void setMorningDetails(WeatherForecastDetails mMorningDetails) {
		this.mMorningDetails = mMorningDetails;
	}

	public WeatherForecastDetails getAfternoonDetails() {
		return mAfternoonDetails;
	}

	public void setAfternoonDetails(WeatherForecastDetails mAfternoonDetails) {
		this.mAfternoonDetails = mAfternoonDetails;
	}

	public WeatherForecastDetails getEveningDetails() {
		return mEveningDetails;
	}

	public void setEveningDetails(WeatherForecastDetails mEveningDetails) {
		this.mEveningDetails = mEveningDetails;
	}

	public WeatherForecastDetails getNightDetails() {
		return mNightDetails;
	}

	public void setNightDetails(WeatherForecastDetails mNightDetails) {
		this.mNightDetails = mNightDetails;
	}

	/**
	 * @return the mMaxTemperature
	 */
	public int getMaxTemperature() {
		return mMaxTemperature;
	}

	/**
	 * @param maxTemperature
	 *            the mMaxTemperature to set
	 */
	public void setMaxTemperature(int maxTemperature) {
		this.mMaxTemperature = maxTemperature;
	}

	/**
	 * @return the mMinTemperature
	 */
	public int getMinTemperature() {
		return mMinTemperature;
	}

	/**
	 * @param minTemperature
	 *            the mMinTemperature to set
	 */
	public void setMinTemperature(int minTemperature) {
		this.mMinTemperature = minTemperature;
	}

	/**
	 * @return the mRainProbability
	 */
	public int getRainProbability() {
		return mRainProbability;
	}

	/**
	 * @param rainProbability
	 *            the mRainProbability to set
	 */
	public void setRainProbability(int rainProbability) {
		this.mRainProbability = rainProbability;
	}

	/**
	 * @return the mSunriseTime
	 */
	public Date getSunriseTime() {
		return mSunriseTime;
	}

	/**
	 * @param sunriseTime
	 *            the mSunriseTime to set
	 */
	public void setSunriseTime(Date sunriseTime) {
		this.mSunriseTime = sunriseTime;
	}

	/**
	 * @return the mSunsetTime
	 */
	public Date getSunsetTime() {
		return mSunsetTime;
	}

	/**
	 * @param sunsetTime
	 *            the mSunsetTime to set
	 */
	public void setSunsetTime(Date sunsetTime) {
		this.mSunsetTime = sunsetTime;
	}

	/**
	 * @return the mSituationCode
	 */
	public int getSituationCode() {
		return mSituationCode;
	}

	/**
	 * @param situationCode
	 *            the mSituationCode to set
	 */
	public void setSituationCode(int situationCode) {
		this.mSituationCode = situationCode;
	}

	/**
	 * @return the mSituationDescription
	 */
	public String getSituationDescription() {
		return mSituationDescription;
	}

	/**
	 * @param situationDescription
	 *            the mSituationDescription to set
	 */
	public void setSituationDescription(String situationDescription) {
		this.mSituationDescription = situationDescription;
	}

	/**
	 * @return the mSituationSymbol1
	 */
	public String getSituationSymbol1() {
		return mSituationSymbol1;
	}

	/**
	 * @param situationSymbol1
	 *            the mSituationSymbol1 to set
	 */
	public void setSituationSymbol1(String situationSymbol1) {
		this.mSituationSymbol1 = situationSymbol1;
	}

	/**
	 * @return the mSituationSymbol2
	 */
	public String getSituationSymbol2() {
		return mSituationSymbol2;
	}

	/**
	 * @param situationSymbol2
	 *            the mSituationSymbol2 to set
	 */
	public void setSituationSymbol2(String situationSymbol2) {
		this.mSituationSymbol2 = situationSymbol2;
	}

	/**
	 * @return the mWindDirection
	 */
	public String getWindDirection() {
		return mWindDirection;
	}

	/**
	 * @param windDirection
	 *            the mWindDirection to set
	 */
	public void setWindDirection(String windDirection) {
		this.mWindDirection = windDirection;
	}

	/**
	 * @return the mWindForceBft
	 */
	public int getWindForceBft() {
		return mWindForceBft;
	}

	/**
	 * @param windForceBft
	 *            the mWindForceBft to set
	 */
	public void setWindForceBft(int windForceBft) {
		this.mWindForceBft = windForceBft;
	}

	/**
	 * @return the mWindForceKph
	 */
	public int getWindForceKph() {
		return mWindForceKph;
	}

	/**
	 * @param windForceKph
	 *            the mWindForceKph to set
	 */
	public void setWindForceKph(int windForceKph) {
		this.mWindForceKph = windForceKph;
	}

	/**
	 * Constructs a weather forecast for a day from a json object containing the forecast.
	 * 
	 * @param dayForeCast
	 *            json object with the weather forecast for a day
	 * @param city
	 *            the city to which the weather forecast belongs
	 */
	public WeatherForecast(JSONObject dayForeCast, String city, Date lastUpdate) {

		// City and last update are set before the try block, so they are kept even when JSON
		// parsing fails.
		mCity = city;
		mLastUpdate = lastUpdate;
		JSONObject weatherSituation = null;
		JSONObject weatherDetails = null;

		// All reads share one try block: a JSONException, for example a maxTemperature that cannot
		// be read as an int, stops parsing at that point. Fields set before it stay set, and every
		// later field keeps its default.
		try {
			// Each has check makes the key optional, so a missing key is not an error.
			if (dayForeCast.has("date")) {
				mDate = convertStringToDate(dayForeCast.getString("date"),
						"yyyy-MM-dd");
			}

			if (dayForeCast.has("maxTemperature")) {
				mMaxTemperature = dayForeCast.getInt("maxTemperature");
			}
			if (dayForeCast.has("minTemperature")) {
				mMinTemperature = dayForeCast.getInt("minTemperature");
			}
			if (dayForeCast.has("rainProbability")) {
				mRainProbability = dayForeCast.getInt("rainProbability");
			}
			if (dayForeCast.has("sunriseTime")) {
				mSunriseTime = convertStringToDate(
						dayForeCast.getString("sunriseTime"), "HH:mm");
			}
			if (dayForeCast.has("sunsetTime")) {
				mSunsetTime = convertStringToDate(
						dayForeCast.getString("sunsetTime"), "HH:mm");
			}

			// Unlike in the details entries, the day's wind direction and force sit inside
			// weatherSituation here.
			if (dayForeCast.has("weatherSituation")) {
				weatherSituation = dayForeCast
						.getJSONObject("weatherSituation");
				if (weatherSituation.has("code")) {
					setSituationCode(weatherSituation.getInt("code"));
				}
				if (weatherSituation.has("description")) {
					setSituationDescription(weatherSituation
							.getString("description"));
				}
				if (weatherSituation.has("symbol1")) {
					setSituationSymbol1(weatherSituation.getString("symbol1"));
				}
				if (weatherSituation.has("symbol2")) {
					setSituationSymbol2(weatherSituation.getString("symbol2"));
				}
				if (weatherSituation.has("windDirection")) {
					setWindDirection(weatherSituation
							.getString("windDirection"));
				}
				if (weatherSituation.has("beaufort")) {
					setWindForceBft(weatherSituation.getInt("beaufort"));
				}
				if (weatherSituation.has("kmPerHour")) {
					setWindForceKph(weatherSituation.getInt("kmPerHour"));
				}
			}

			// A bad value inside one part is caught by WeatherForecastDetails itself. A part that
			// is not a JSON object throws here instead and skips the parts after it.
			if (dayForeCast.has("details")) {
				weatherDetails = dayForeCast.getJSONObject("details");

				if (weatherDetails.has("morning")) {
					JSONObject morningDetails = weatherDetails
							.getJSONObject("morning");
					mMorningDetails = new WeatherForecastDetails(morningDetails);
				}
				if (weatherDetails.has("afternoon")) {
					JSONObject afternoonDetails = weatherDetails
							.getJSONObject("afternoon");
					mAfternoonDetails = new WeatherForecastDetails(afternoonDetails);
				}
				if (weatherDetails.has("evening")) {
					JSONObject eveningDetails = weatherDetails
							.getJSONObject("evening");
					mEveningDetails = new WeatherForecastDetails(eveningDetails);
				}
				if (weatherDetails.has("night")) {
					JSONObject nightDetails = weatherDetails
							.getJSONObject("night");
					mNightDetails = new WeatherForecastDetails(nightDetails);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Converts a string to date representation
	 * @param dateToConvert
	 * 			the dateString to convert
	 * @param dateTimePattern
	 *          the dateTimePattern for the simpleDateFormat
	 * @return
	 * 			the converted date
	 */
	@SuppressLint("SimpleDateFormat")
	private Date convertStringToDate(String dateToConvert, String dateTimePattern) {
		
		// A new formatter is created per call, using the default locale and time zone; fields
		// missing from the pattern default to the epoch, so "HH:mm" gives a time on 1 January
		// 1970.
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimePattern);
		Date date = null;
		try {
			date = dateFormat.parse(dateToConvert);
		} catch (ParseException e) {
			// A parse failure is only logged, and the method then returns null, so callers get a
			// null date rather than an exception.
			e.printStackTrace();
		}
		
		return date;	
		
	}

	/**
	 * Rebuilds a forecast from a Parcel. The reads must follow writeToParcel's order and types
	 * exactly, or values land in the wrong fields.
	 */
	public WeatherForecast(Parcel src) {
		setDate((Date) src.readSerializable());
		setLastUpdate((Date) src.readSerializable());
		setCity(src.readString());
		// The class loader of WeatherForecastDetails lets the Parcel find that class's CREATOR to
		// rebuild each nested part.
		setMorningDetails(src
				.readParcelable(WeatherForecastDetails.class.getClassLoader()));
		setAfternoonDetails(src
				.readParcelable(WeatherForecastDetails.class.getClassLoader()));
		setEveningDetails(src
				.readParcelable(WeatherForecastDetails.class.getClassLoader()));
		setNightDetails(src
				.readParcelable(WeatherForecastDetails.class.getClassLoader()));
		setMaxTemperature(src.readInt());
		setMinTemperature(src.readInt());
		setRainProbability(src.readInt());
		setSunriseTime((Date) src.readSerializable());
		setSunsetTime((Date) src.readSerializable());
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
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Dates are written as Serializable objects, which keeps a null date null after reading.
		// Any new field must be added here and in the Parcel constructor at the same position.
		out.writeSerializable(getDate());
		out.writeSerializable(getLastUpdate());
		out.writeString(getCity());
		// Nested details are written with flags 0; a null part is written as null and read back as
		// null.
		out.writeParcelable(getMorningDetails(), 0);
		out.writeParcelable(getAfternoonDetails(), 0);
		out.writeParcelable(getEveningDetails(), 0);
		out.writeParcelable(getNightDetails(), 0);
		out.writeInt(getMaxTemperature());
		out.writeInt(getMinTemperature());
		out.writeInt(getRainProbability());
		out.writeSerializable(getSunriseTime());
		out.writeSerializable(getSunsetTime());
		out.writeInt(getSituationCode());
		out.writeString(getSituationDescription());
		out.writeString(getSituationSymbol1());
		out.writeString(getSituationSymbol2());
		out.writeString(getWindDirection());
		out.writeInt(getWindForceBft());
		out.writeInt(getWindForceKph());
	}
	
	/**
	 * Android finds this static field by the exact name CREATOR to rebuild instances from a
	 * Parcel; newArray only allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<WeatherForecast> CREATOR = new Parcelable.Creator<WeatherForecast>() {
		@Override
		public WeatherForecast createFromParcel(Parcel in) {
			return new WeatherForecast(in);
		}

		@Override
		public WeatherForecast[] newArray(int size) {
			return new WeatherForecast[size];
		}
	};

}
