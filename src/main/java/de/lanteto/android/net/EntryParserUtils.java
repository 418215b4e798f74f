/*
 * Turns JSON objects and arrays from the webservice into parts of a search result entry:
 * structured opening hours, an address with ready-made display strings, and a sorted list of phone
 * numbers. Fields are read mostly with the lenient opt accessors, so missing keys give defaults
 * instead of exceptions. Each public method returns null when its input is null.
 */
package de.lanteto.android.net;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.utils.EntryUtils;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryParserUtils
{
	/**
	 * Creates an {@link de.lanteto.android.data.searchresult.SearchResultItemEntry.OpeningHours OpeningHours}
	 * instance from the given source, parsing the values out.
	 *
	 * @param openingHoursArray
	 * 		A {@link org.json.JSONArray JSONArray} holding the OpeningHours data as returned by
	 * 		the webservice. This can be {@code null}.
	 * @return Returns an {@link de.lanteto.android.data.searchresult.SearchResultItemEntry.OpeningHours OpeningHours}
	 * instance reflecting the given {@link org.json.JSONArray JSONArray}, or {@code null} if there would be no data.
	 */
	public static SearchResultItemEntry.OpeningHours createOpeningHours(final JSONArray openingHoursArray)
	{
		SearchResultItemEntry.OpeningHours openingHours = null;

		// A non-null array can still yield null: if no day entries are produced, the result is
		// reset to null below.
		if ( openingHoursArray != null )
		{
			openingHours = new SearchResultItemEntry.OpeningHours();

			ArrayList<SearchResultItemEntry.OpeningHoursStructured> openingHoursStructuredArrayList = new ArrayList<>();

			for ( int i = 0 ; i < openingHoursArray.length() ; ++i )
			{
				JSONObject dataStructuredObject = openingHoursArray.optJSONObject( i );

				if ( dataStructuredObject != null )
				{
					// Objects without a daysOfWeek array contribute nothing, even if they carry
					// time ranges.
					JSONArray daysOfWeekArray = dataStructuredObject.optJSONArray( "daysOfWeek" );

					if ( daysOfWeekArray != null )
					{
						JSONArray timesRanges = dataStructuredObject.optJSONArray( "timeRanges" );

						for ( int n = 0 ; n < daysOfWeekArray.length() ; ++n )
						{
							String dayOfWeek = daysOfWeekArray.optString( n );

							if ( dayOfWeek != null || timesRanges != null )
							{
								if ( timesRanges != null )
								{
									// There is one entry per day and time range, with the day name
									// only on the first range's entry. For example, days
									// ["Mo","Di"] and ranges ["08:00-12:00","14:00-18:00"] give
									// four entries: Mo 08:00-12:00, unnamed 14:00-18:00, Di
									// 08:00-12:00, unnamed 14:00-18:00. An empty timeRanges array
									// produces no entry for that day.
									for ( int t = 0 ; t < timesRanges.length() ; ++t )
									{
										String timesRange = timesRanges.optString( t );

										SearchResultItemEntry.OpeningHoursStructured structuredData = new SearchResultItemEntry.OpeningHoursStructured();

										if ( t == 0 )
										{
											structuredData.dayOfWeek = dayOfWeek;
										}

										// A range without a dash yields only begin1, so "08:00"
										// leaves end1 unset.
										String[] times = timesRange.split( "-" );

										if ( times.length > 0 )
										{
											structuredData.begin1 = times[ 0 ];

											if ( times.length > 1 )
											{
												structuredData.end1 = times[ 1 ];
											}
										}

										openingHoursStructuredArrayList.add( structuredData );
									}
								}
								else
								{
									// Without timeRanges each day still gets an entry that carries
									// only its name.
									SearchResultItemEntry.OpeningHoursStructured structuredData = new SearchResultItemEntry.OpeningHoursStructured();
									structuredData.dayOfWeek = dayOfWeek;
									openingHoursStructuredArrayList.add( structuredData );
								}
							}
						}
					}
				}
			}

			if ( openingHoursStructuredArrayList.size() > 0 )
			{
				openingHours.dataStructured = openingHoursStructuredArrayList.toArray( new SearchResultItemEntry.OpeningHoursStructured[openingHoursStructuredArrayList
						.size()] );

				// Marks the result as structured data; only this branch sets format.
				openingHours.format = "STRUCTURED";
			}
			else
			{
				openingHours = null;
			}
		}

		return(openingHours);
	}

	private static String shortTermToGermanLongWeekday(final String identifier)
	{
		String result = identifier;

		if ( identifier != null )
		{
			if ( identifier.equals( "Mo" ) )
			{
				result = "Montag";
			}
			else if ( identifier.equals( "Di" ) )
			{
				result = "Dienstag";
			}
			else if ( identifier.equals( "Mi" ) )
			{
				result = "Mittwoch";
			}
			else if ( identifier.equals( "Do" ) )
			{
				result = "Donnerstag";
			}
			else if ( identifier.equals( "Fr" ) )
			{
				result = "Freitag";
			}
			else if ( identifier.equals( "Sa" ) )
			{
				result = "Samstag";
			}
			else if ( identifier.equals( "So" ) )
			{
				result = "Sonntag";
			}
			else if ( identifier.equals( "FT" ) )
			{
				result = "Feiertag";
			}
		}

		return(result);
	}

	public static SearchResultItemEntry.EntryAddress createAddress(final JSONObject addressObject)
	{
		SearchResultItemEntry.EntryAddress address = null;

		if ( addressObject != null )
		{
			address = new SearchResultItemEntry.EntryAddress();

			JSONObject center = null;

			try
			{
				// Any missing level of geo.wgs.center throws, which is caught so the address is
				// still built, just without coordinates.
				center = addressObject.getJSONObject( "geo" ).getJSONObject( "wgs" ).getJSONObject( "center" );
			}
			catch ( JSONException e )
			{
			}

			if ( center != null )
			{
				// Inside center, x holds the longitude and y the latitude; an absent value becomes
				// -1.
				address.longitude = center.optDouble( "x", -1.0f );
				address.latitude = center.optDouble( "y", -1.0f );
			}

			address.city = addressObject.optString( "city", null );
			address.zipCode = addressObject.optString( "zipCode", null );
			address.street = addressObject.optString( "street", null );
			// A missing house number becomes -1 and is then left out of the street string.
			address.houseNumber = addressObject.optInt( "houseNumber", -1 );
			address.houseNumberAddition = addressObject.optString( "houseNumberAddition", null );

			String tmp;

			//
			// Generate a city display string.
			//
			tmp = ( address.zipCode != null ? address.zipCode : "" );
			// The space is added only after a non-empty zip, so "10115" and "Berlin" give "10115
			// Berlin", a lone city gives "Berlin", and a lone zip keeps a trailing space.
			tmp += ( tmp.length() > 0 ? " " : "" );
			tmp += ( address.city != null ? address.city : "" );

			// An empty result leaves the display string unset; the street string below follows the
			// same rule.
			if ( tmp.length() > 0 )
			{
				address.cityDisplayString = tmp;
			}

			//
			// Generate a street display string.
			//
			tmp = ( address.street != null ? address.street : "" );
			tmp += ( tmp.length() > 0 ? " " : "" );
			// The street uses the same pattern: "Hauptstr", 12 and "a" give "Hauptstr 12a", and
			// house numbers of zero or below are skipped.
			tmp += ( address.houseNumber > 0 ? address.houseNumber : "" );
			tmp += ( address.houseNumberAddition != null ? address.houseNumberAddition : "" );

			if ( tmp.length() > 0 )
			{
				address.streetDisplayString = tmp;
			}
		}

		return(address);
	}

	public static ArrayList<SearchResultItemEntry.EntryPhoneNumber> createPhoneNumbers(final JSONArray phoneNumbersArray)
	{
		ArrayList<SearchResultItemEntry.EntryPhoneNumber> phoneNumberList = null;

		// Null or empty input returns null, not an empty list; an array holding only non-object
		// elements returns an empty list.
		if ( phoneNumbersArray != null &&
			 phoneNumbersArray.length() > 0 )
		{
			phoneNumberList = new ArrayList<>();

			for ( int i = 0 ; i < phoneNumbersArray.length() ; ++i )
			{
				JSONObject numberObject = phoneNumbersArray.optJSONObject( i );

				if ( numberObject != null )
				{
					SearchResultItemEntry.EntryPhoneNumber entryPhoneNumber = new SearchResultItemEntry.EntryPhoneNumber();

					// Each part is null when absent and is passed to the display builder as is.
					entryPhoneNumber.type = numberObject.optString( "type", null );
					entryPhoneNumber.countryCode = numberObject.optString( "countryCode", null );
					entryPhoneNumber.areaCode = numberObject.optString( "areaCode", null );
					entryPhoneNumber.number = numberObject.optString( "number", null );
					entryPhoneNumber.extension = numberObject.optString( "extension", null );

					// Generate a good displayable phone number field
					entryPhoneNumber.displayText = EntryUtils.buildPhoneNumberDisplayString( entryPhoneNumber.countryCode, entryPhoneNumber.areaCode, entryPhoneNumber.number, entryPhoneNumber.extension );

					if ( StringUtils.isNullOrEmpty( entryPhoneNumber.displayText, true ) )
					{
						// ... but use 'display text' from server if all other fields were not filled.
						entryPhoneNumber.displayText = numberObject.optString( "displayText", null );
					}

					entryPhoneNumber.info = numberObject.optString( "info", null );

					phoneNumberList.add( entryPhoneNumber );
				}
			}

			// The ordering is left to EntryUtils.sortPhoneNumbers, which runs once after all
			// entries are collected.
			EntryUtils.sortPhoneNumbers( phoneNumberList );
		}

		return(phoneNumberList);
	}
}
