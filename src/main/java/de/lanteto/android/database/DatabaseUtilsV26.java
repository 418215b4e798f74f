/*
 * Converts one row of a content-provider cursor into a SearchResultItemEntry for the application's
 * result views. createDataItemFromCursor reads the plain text columns, then hands the two
 * Java-serialized blob columns to convertByteArrayToPhoneNumbers and
 * convertByteArrayToMediaFields. It passes the stored integer coordinates to convertKT2WGS84 and
 * uses englishShortToGermanLongWeekday for structured opening hours. All methods are static and
 * share no mutable state, so each row is converted independently; the cursor must already be
 * positioned on the row to read.
 */
package de.lanteto.android.database;

import android.database.Cursor;

import de.lanteto.android.data.searchresult.SearchResultItemEntry;
import de.lanteto.android.domain.DataDetailEntryMediaField;
import de.lanteto.android.domain.PhoneNumber;
import de.lanteto.android.utils.EntryUtils;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Class with static utility methods to convert database query results of the v26 content provider into objects
 * which are used by the application. 
 * 
 */

public class DatabaseUtilsV26 {
	private static final String LOG_TAG = DatabaseUtilsV26.class.getSimpleName();

	/**
	 * Every text column passes the same filter (non-null, non-empty and not the literal string
	 * "null"); a column that fails it leaves the field at its default. The name, address, web and
	 * view objects are always created, while content, ratingStats, cards, openingHours and
	 * mediaEntry appear only when data calls for them. getColumnIndexOrThrow makes every column
	 * read this way mandatory; only allowsFacebookPublishing is optional.
	 */
	@SuppressWarnings({ "unchecked"})
	public static SearchResultItemEntry createDataItemFromCursor(Cursor cursor) {
		SearchResultItemEntry dataDetailEntry = new SearchResultItemEntry();
		
		// Trades are gathered from both the category column and the media fields and are turned
		// into an array only at the end; when a category exists it is always element 0.
		ArrayList<SearchResultItemEntry.Trade> trades = new ArrayList<SearchResultItemEntry.Trade>();
		
		String tmp = null;
				
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("entryType"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.type = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("coreId"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.setEntryId(tmp);
		}
		
		dataDetailEntry.name = new SearchResultItemEntry.EntryName();
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("prename"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.name.first = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("surname"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {			
			dataDetailEntry.name.last = tmp;
		}
					
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("company"));
		// The single company string is wrapped in a one-element array and also used as the display
		// text.
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.name.company = new SearchResultItemEntry.EntryCompany();
			dataDetailEntry.name.company.company = new String[1];
			dataDetailEntry.name.company.company[0] = tmp;
			dataDetailEntry.name.company.displayText = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("title"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {	
			dataDetailEntry.name.title = tmp;
		}	
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("addition"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {	
			dataDetailEntry.name.addition = tmp;
		}	
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("prefix"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {	
			dataDetailEntry.name.prefix = tmp;
		}	
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("suffix"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {	
			dataDetailEntry.name.suffix = tmp;
		}	
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("displayName"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {	
			dataDetailEntry.name.displayName = tmp;
		}
			
		dataDetailEntry.address = new SearchResultItemEntry.EntryAddress();
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("street"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.address.street = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("streetNumber"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			// A value that is not a plain integer, such as "12a", makes parseInt throw, and
			// houseNumber keeps its default.
			try {
				dataDetailEntry.address.houseNumber = Integer.parseInt(tmp);
			} catch (Exception e) {
				// Ignore it, just set no house number.
			}
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("zipCode"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.address.zipCode = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("city"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.address.city = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("country"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.address.countryCode = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("district"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.address.district = tmp;
		}

		// A null or unreadable blob makes the converter throw; the exception is logged here and
		// phoneNumbers stays unassigned, so the rest of the row still converts.
		byte[] phoneNumbersBytes = cursor.getBlob(cursor
				.getColumnIndexOrThrow("phoneNumbers"));
		try {
			dataDetailEntry.phoneNumbers = convertByteArrayToPhoneNumbers(phoneNumbersBytes);
		} catch (Exception e) {
			LogWrapper.e(LOG_TAG, "Unable to read phone numbers: " + e);
		}
		
		dataDetailEntry.web = new SearchResultItemEntry.WebData();
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("email"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.web.emails = new String[1];
			dataDetailEntry.web.emails[0] = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("website"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.web.urls = new String[1];
			dataDetailEntry.web.urls[0] = tmp;
		}
		
		// The category becomes the primary trade and is added first, because the tag handling
		// below compares new names against trades.get(0).
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("category"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			LogWrapper.d(LOG_TAG, "main trade set to: " + tmp);
			SearchResultItemEntry.Trade trade = new SearchResultItemEntry.Trade();
			trade.name = tmp;
			trade.isPrimary = true;
			trade.type = "WEB3";
			trades.add(trade);
		}
		
		// Coordinates are stored as integers; the longitude column is passed as the x value and
		// the latitude column as the y value.
		WGSRecord wgs = convertKT2WGS84(
				cursor.getInt(cursor
						.getColumnIndexOrThrow("longitudeKt")),
				cursor.getInt(cursor
						.getColumnIndexOrThrow("latitudeKt")));
		dataDetailEntry.address.longitude = wgs.mLongitude;
		dataDetailEntry.address.latitude = wgs.mLatitude;		

		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("slogan"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {
			dataDetailEntry.content = new SearchResultItemEntry.EntryContent();			
			dataDetailEntry.content.slogan = tmp;
		}
		
		tmp = cursor.getString(cursor
				.getColumnIndexOrThrow("rating"));
		if (tmp != null && tmp.length() > 0 && !tmp.equals("null")) {			
			dataDetailEntry.ratingStats = new SearchResultItemEntry.RatingStats();	
			try {
				// The stored rating is halved by integer division, so "9" gives 4 and "10" gives
				// 5.
				dataDetailEntry.ratingStats.roundedScore = Integer.parseInt(tmp) / 2;				
			} catch (Exception e) {
				// Ignore it, just leave the score unset.
			}			
			// isRateable is set whenever the column has a value, even when parsing failed and
			// roundedScore was left unset.
			dataDetailEntry.isRateable = true;
		}
		
		// lastModified is held in seconds and multiplied by 1000 for the Date constructor; the
		// result is formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dataDetailEntry.dateLastChange = sdf.format(new Date(cursor
				.getLong(cursor.getColumnIndexOrThrow("lastModified")) * 1000));
		
		byte[] mediaEntryFieldsBytes = cursor
				.getBlob(cursor.getColumnIndexOrThrow("mediaEntryFields"));
		// Media fields are processed in list order, so when two fields set the same target (slogan
		// or opening hours) the later one wins. A failed deserialization is logged and skips this
		// whole section.
		if (mediaEntryFieldsBytes != null && mediaEntryFieldsBytes.length > 0) {
			ArrayList<DataDetailEntryMediaField> mediaEntryFields = null;
			try {
				mediaEntryFields = convertByteArrayToMediaFields(mediaEntryFieldsBytes);
			} catch (Exception e) {
				LogWrapper.e(LOG_TAG, "Unable to read media entry fields: " + e);
			}
			if (mediaEntryFields != null) {				
				for (DataDetailEntryMediaField dd : mediaEntryFields) {
					// Fields without data are skipped, and type codes not handled below are
					// ignored.
					if (dd.getData() != null && dd.getData().size() > 0) {
						if (dd.getType().equals("0")) { // Slogan
							// This slogan replaces the one taken from the slogan column, because
							// this step runs afterwards.
							String s = dd.getData().get(0);
							if (s != null && s.length() > 0 && !s.equals("null")) {
								if (dataDetailEntry.content == null) {
									dataDetailEntry.content = new SearchResultItemEntry.EntryContent();
								}
								dataDetailEntry.content.slogan = s;
							}
						} else if (dd.getType().equals("1")) { // Tags, Suchworte, ...
							// Tags equal to the primary category name are skipped so the category
							// is not listed twice.
							String main = "";
							if (trades.size() > 0) {
								main = trades.get(0).name; 
							}
							for (String t : dd.getData()) {
								if (t != null && t.length() > 0 && !t.equals("null") && !t.equals(main)) {
									SearchResultItemEntry.Trade trade = new SearchResultItemEntry.Trade();
									trade.name = t;									
									trade.isPrimary = false;
									// Only a label matching "suchworte" in any letter case gives
									// type "S"; every other label gives "WEB3".
									if (dd.getLabel().equalsIgnoreCase("suchworte")) {
										trade.type = "S";
									} else {
										trade.type = "WEB3";
									}
									trades.add(trade);
								}
							}
						} else if (dd.getType().equals("2")) { // URLs
							// Each URL field replaces mediaEntryUrls instead of appending, so only
							// the last such field's URLs remain.
							ArrayList<SearchResultItemEntry.MediaEntryUrl> urls = new ArrayList<SearchResultItemEntry.MediaEntryUrl>();
							for (String t : dd.getData()) {
								if (t != null && t.length() > 0 && !t.equals("null")) {
									SearchResultItemEntry.MediaEntryUrl u = new SearchResultItemEntry.MediaEntryUrl();
									u.url = t;
									urls.add(u);
								}
							}
							if (urls.size() > 0) {
								if (dataDetailEntry.web == null) {
									dataDetailEntry.web = new SearchResultItemEntry.WebData();
								}
								dataDetailEntry.web.mediaEntryUrls = new SearchResultItemEntry.MediaEntryUrl[urls.size()];
								int i = 0;
								for (SearchResultItemEntry.MediaEntryUrl u : urls) {
									dataDetailEntry.web.mediaEntryUrls[i] = u;
									i++;
								}
							}
						} else if (dd.getType().equals("3")) { // Bezahlsystem
							ArrayList<String> cards = new ArrayList<String>();
							for (String c : dd.getData()) {
								// Card names need at least two characters, a stricter test than
								// the other fields use.
								if (c != null && c.length() > 1 && !c.equals("null")) {
									cards.add(c);
								}
							}
							if (cards.size() > 0) {
								if (dataDetailEntry.cards == null) {
									dataDetailEntry.cards = new SearchResultItemEntry.EntryCard();
								}
								// Only the exact label "Kartenakzeptanz" fills creditCards; other
								// labels still create the cards object but leave it empty.
								if (dd.getLabel().equals("Kartenakzeptanz")) {
									dataDetailEntry.cards.creditCards = new String[cards.size()];
									int i = 0;
									for (String s : cards) {
										dataDetailEntry.cards.creditCards[i] = s;
										i++;
									}
								}
							}
						} else if (dd.getType().equals("4")) { // Oeffnungszeiten (FLAT)
							ArrayList<String> df = new ArrayList<String>();
							// Indices 0 to 6 (one per weekday) are read without a size check, so
							// the list must hold at least seven items. Empty strings are kept and
							// only null and "null" are dropped; index 7, when present, holds
							// free-text info.
							for (int i = 0; i < 7; i++) {
								String s = dd.getData().get(i);
								if (s != null && !s.equals("null")) {
									df.add(s);
								}
							}
							// A new OpeningHours object replaces any set by an earlier field as
							// soon as a day survived or the info slot exists.
							if (df.size() > 0 || dd.getData().size() > 7) {
								dataDetailEntry.openingHours = new SearchResultItemEntry.OpeningHours();
								dataDetailEntry.openingHours.format = "FLAT";
								if (df.size() > 0) {
									dataDetailEntry.openingHours.dataFlat = new String[df.size()];
									int i = 0;
									for (String s : df) {
										dataDetailEntry.openingHours.dataFlat[i] = s;
										i++;
									}
								}
								if (dd.getData().size() > 7) {
									String tmp1 = dd.getData().get(7);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										dataDetailEntry.openingHours.info = tmp1;
									}
								}
							}
						} else if (dd.getType().equals("5")) {  // Oeffnungszeiten (COLUMN)
							ArrayList<SearchResultItemEntry.OpeningHoursColumn> oh = new ArrayList<SearchResultItemEntry.OpeningHoursColumn>();
							// mediaEntry is created here even when no opening-hour rows survive.
							if (dataDetailEntry.mediaEntry == null) {
								dataDetailEntry.mediaEntry = new SearchResultItemEntry.MediaEntry();
							}
							// Each day uses two consecutive items, col1 at 2i and col2 at 2i+1, so
							// i = 3 reads indices 6 and 7. A day is dropped unless both are
							// usable, the list needs at least 14 items, and index 14 holds
							// optional info.
							for (int i = 0; i < 7; i++) {
								SearchResultItemEntry.OpeningHoursColumn o = new SearchResultItemEntry.OpeningHoursColumn();
								o.col1 = dd.getData().get(i * 2);
								o.col2 = dd.getData().get((i * 2) + 1);
								if (o.col1 != null && !o.col1.equals("null") && o.col2 != null && !o.col2.equals("null")) {
									oh.add(o);
								}
							}
							if (oh.size() > 0 || dd.getData().size() > 14) {
								dataDetailEntry.openingHours = new SearchResultItemEntry.OpeningHours();
								dataDetailEntry.openingHours.format = "COLUMN";
								if (oh.size() > 0) {
									dataDetailEntry.openingHours.dataColumn = new SearchResultItemEntry.OpeningHoursColumn[oh.size()];
									int i = 0;
									for (SearchResultItemEntry.OpeningHoursColumn o : oh) {
										dataDetailEntry.openingHours.dataColumn[i] = o;
										i++;
									}
								}
								if (dd.getData().size() > 14) {
									String tmp1 = dd.getData().get(14);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										dataDetailEntry.openingHours.info = tmp1;
									}
								}
							}
						} else if (dd.getType().equals("6")) {  // Oeffnungszeiten (STRUCTURED)
							ArrayList<SearchResultItemEntry.OpeningHoursStructured> oh = new ArrayList<SearchResultItemEntry.OpeningHoursStructured>();
							if (dataDetailEntry.mediaEntry == null) {
								dataDetailEntry.mediaEntry = new SearchResultItemEntry.MediaEntry();
							}
							// Items come in groups of five (day, begin1, end1, begin2, end2). The
							// group count is size / 5 by integer division, so a list of 36 items
							// gives seven groups over indices 0 to 34, leaving index 35 as info. A
							// group whose day slot is empty is skipped entirely.
							for (int i = 0; i < dd.getData().size() / 5; i++) {
								SearchResultItemEntry.OpeningHoursStructured o = new SearchResultItemEntry.OpeningHoursStructured();
								String tmp1 = dd.getData().get(i * 5);
								if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) { 
									o.dayOfWeek = englishShortToGermanLongWeekday(tmp1);
									tmp1 = dd.getData().get((i * 5) + 1);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										o.begin1 = tmp1;									
									}
									tmp1 = dd.getData().get((i * 5) + 2);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										o.end1 = tmp1;									
									}
									tmp1 = dd.getData().get((i * 5) + 3);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										o.begin2 = tmp1;									
									}
									tmp1 = dd.getData().get((i * 5) + 4);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										o.end2 = tmp1;									
									}									
								
									oh.add(o);
								}
							}
							// 35 is seven groups of five, so any item past them is the info text.
							if (oh.size() > 0 || dd.getData().size() > 35) {
								dataDetailEntry.openingHours = new SearchResultItemEntry.OpeningHours();
								dataDetailEntry.openingHours.format = "STRUCTURED";
								if (oh.size() > 0) {
									dataDetailEntry.openingHours.dataStructured = new SearchResultItemEntry.OpeningHoursStructured[oh.size()];
									int i = 0;
									for (SearchResultItemEntry.OpeningHoursStructured o : oh) {
										dataDetailEntry.openingHours.dataStructured[i] = o;
										i++;
									}
								}
								if (dd.getData().size() > 35) {
									String tmp1 = dd.getData().get(35);
									if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {										
										dataDetailEntry.openingHours.info = tmp1;
									}
								}
							}
						}  else if (dd.getType().equals("7")) {  // Text addition
							// Only the first data item is used as the text addition.
							String tmp1 = dd.getData().get(0);
							if (tmp1 != null && tmp1.length() > 0 && !tmp1.equals("null")) {
								if (dataDetailEntry.content == null) {
									dataDetailEntry.content = new SearchResultItemEntry.EntryContent();
								}
								dataDetailEntry.content.textAddition = new SearchResultItemEntry.TextAddition();
								dataDetailEntry.content.textAddition.format = "FLAT";
								dataDetailEntry.content.textAddition.dataFlat = tmp1;
							}						
						}  						
					}
				}
			}
		}
		        
        // getColumnIndex returns -1 when the column is absent, and in that case the Facebook like
        // button defaults to true.
        int c = cursor.getColumnIndex("allowsFacebookPublishing");
        
        dataDetailEntry.view = new SearchResultItemEntry.EntryView();
        // These two view flags are always false for entries read here.
        dataDetailEntry.view.googlePlusButton = false;
        dataDetailEntry.view.logoInMap = false;
        if (c != -1) {
        	dataDetailEntry.view.facebookLikeButton = convertIntToBoolean(cursor.getInt(c));
        } else {
        	dataDetailEntry.view.facebookLikeButton = true;        	
        }
		
		// tradesList stays unset when neither the category nor any tag produced a trade.
		if (trades.size() > 0) {
			dataDetailEntry.tradesList = trades.toArray(new SearchResultItemEntry.Trade[trades.size()]);
		}
		
		// Types starting with "P" and a digit move into additional.meType and are replaced by
		// "business"; for example "P3X" gives meType "P3X" and type "business". matches needs a
		// non-null type, which is assigned above only when the entryType column held a usable
		// value.
		if (dataDetailEntry.type.matches("P[0-9].*")) {
			if (dataDetailEntry.additional == null) {
				dataDetailEntry.additional = new SearchResultItemEntry.AdditionalInfo();
			}
			dataDetailEntry.additional.meType = dataDetailEntry.type;
			dataDetailEntry.type = "business";
		}
		return dataDetailEntry;
	}
	
	/**
	 * The lookup is case-sensitive: "Mon" or any unknown code is returned unchanged, and null
	 * stays null.
	 */
	private static String englishShortToGermanLongWeekday(String englishShort) {
		String tmp = englishShort;
		if (englishShort == null) {
			tmp = null;
		} else if (englishShort.equals("mon")) {
			tmp = "Montag";
		} else if (englishShort.equals("tue")) {
			tmp = "Dienstag";
		} else if (englishShort.equals("wed")) {
			tmp = "Mittwoch";
		} else if (englishShort.equals("thu")) {
			tmp = "Donnerstag";
		} else if (englishShort.equals("fri")) {
			tmp = "Freitag";
		} else if (englishShort.equals("sat")) {
			tmp = "Samstag";
		} else if (englishShort.equals("sun")) {
			tmp = "Sonntag";
		}
		return tmp;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<DataDetailEntryMediaField> convertByteArrayToMediaFields(byte[] bytes) throws IOException, ClassNotFoundException {
		// The blob must be a Java-serialized ArrayList. The cast is unchecked, so wrong element
		// types only surface when the elements are used; classes missing at load time raise
		// ClassNotFoundException.
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		ObjectInputStream din = new ObjectInputStream(bin);
		ArrayList<DataDetailEntryMediaField> mediaFields = (ArrayList<DataDetailEntryMediaField>) din.readObject();
		return mediaFields;
	}
	
	/**
	 * Maps each stored PhoneNumber to an EntryPhoneNumber, skipping null elements, and sorts the
	 * result with EntryUtils.sortPhoneNumbers.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<SearchResultItemEntry.EntryPhoneNumber> convertByteArrayToPhoneNumbers(byte[] bytes) throws IOException, ClassNotFoundException {
		ArrayList<SearchResultItemEntry.EntryPhoneNumber> numbers = null;
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		ObjectInputStream din = new ObjectInputStream(bin);
		ArrayList<PhoneNumber> storedPhoneNumbers = (ArrayList<PhoneNumber>) din.readObject();
		if (storedPhoneNumbers != null && storedPhoneNumbers.size() > 0) {
			numbers = new ArrayList<SearchResultItemEntry.EntryPhoneNumber>(storedPhoneNumbers.size());
			for (PhoneNumber pn : storedPhoneNumbers) {
				if (pn != null) {
					LogWrapper.d("DatabaseUpgrade", 
							"Area: " + pn.getArea() + " number: " + pn.getNumber() + " line: " + pn.getLine());
					SearchResultItemEntry.EntryPhoneNumber n = new SearchResultItemEntry.EntryPhoneNumber();				
					// Type 2 is fax, 3 is mobile, and every other code, including unknown ones,
					// becomes a normal phone.
					switch (pn.getType()) {
					case 2:
						n.type = "fax";
						break;
					case 3:
						n.type = "mobile";
						break;
					default:
						n.type = "phone";
						break;
					}												
					// Every number gets the fixed country code "49" whatever its stored area.
					n.countryCode = "49";
					// Only one leading zero is removed, so area "030" becomes "30" and "0049"
					// becomes "049".
					if (pn.getArea().startsWith("0")) {
						n.areaCode = pn.getArea().substring(1);
					} else {
						n.areaCode = pn.getArea();
					}
					// The subscriber part comes from getLine; getNumber is only written to the
					// debug log.
					n.number = pn.getLine();						
					numbers.add(n);
				}
			}
		}
		// An empty or all-null list is returned as null rather than as an empty list, so callers
		// must check for null.
		if (numbers != null && numbers.size() > 0) {
			EntryUtils.sortPhoneNumbers(numbers);
		} else {
			numbers = null;
		}
		return numbers;
	}
	
	/**
	 * Converts an integer from the content provider to a boolean; only 1 is true.
	 * @param value integer value to be converted
	 * @return boolean for the specified integer
	 */
	
	public static boolean convertIntToBoolean(int value) {
		if (value == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Converts a boolean to 1 or 0 for the content provider.
	 * @param value boolean value to be converted
	 * @return integer for the specified boolean
	 */
	
	public static int convertBooleanToInt(boolean value) {
		if (value) {
			return 1;
		} else {
			return 0;
		}
	}
	
	private static class WGSRecord {
		public double mLatitude;
		public double mLongitude;
	}
	
	/**
	 * Converts radians to degrees; an input of π gives 180.
	 */
	private static double deglam(double radlam)
	{
		return ((radlam * 360.0) / (Math.PI * 2.0));
	}
	
	/**
	 * Inverse of deglam: degrees to radians, so 180 gives π.
	 */
	private static double radlam(double deglam)
	{
		return ((deglam * Math.PI * 2.0) / 360.0);
	}
	
	/*
	 * Converts Lanteto coordinates (Lambert conformal conic projection) to WGS84 degrees.
	 */
	public static WGSRecord convertKT2WGS84(double fKoX, double fKoY) {
		// Inverts a spherical Lambert conformal conic projection with no ellipsoid eccentricity
		// term. For example, fKoX = fKoY = 50000000 gives east = north = 0, rho equals the origin
		// radius and theta is 0, which returns latitude 46.5 and longitude 6.
		WGSRecord aWGSRecord = new WGSRecord();
		double fEast, fNorth;
		double theta;
		double rho;
		// rEqu is the well-known WGS84 equatorial radius in metres, used here as the sphere
		// radius.
		double rEqu = 6378137.0;
		// rPhi0 is the latitude of origin, rPhi1 and rPhi2 are the two standard parallels, and
		// rLam0 is the central meridian, all in radians.
		double rPhi0 = (46.5 * Math.PI / 180.0);
		double rPhi1 = (40.0 * Math.PI / 180.0);
		double rPhi2 = (55.0 * Math.PI / 180.0);
		double rLam0 = (6.0 * Math.PI / 180.0);
		double rPi4 = Math.PI / 4.0;
		double t0, t1, t2, mk, nk;
		double tk, h, mkh, myf;

		// Both inputs have a fixed offset removed and are divided by ten, so fKoX = 50001000 gives
		// fEast = 100.
		fEast  = (fKoX - 50000000.0) / 10.0;
		fNorth = (fKoY - 50000000.0) / 10.0;

	    // These steps compute the cone constant n as ln(cos φ1 / cos φ2) divided by the difference
	    // of ln tan(π/4 + φ/2) at the two parallels. With parallels 40 and 55 both parts are
	    // positive, so nk > 0.
	    t1 = Math.cos(rPhi1);
	    t2 = Math.cos(rPhi2);
		mk = t1 / t2;

		t0 = Math.tan((rPhi1 / 2.0) + rPi4);
	    t1 = Math.log(t0);
	    t0 = Math.tan((rPhi2 / 2.0) + rPi4);
	    t2 = Math.log(t0);
		t0 = Math.log(mk);
	    nk = t0 / (t2 - t1);

	    // mk is reused to hold the scaling factor F = cos φ1 · tan^n(π/4 + φ1/2) / n.
	    t1 = Math.cos(rPhi1);
	    t2 = Math.pow((Math.tan((rPhi1 / 2.0) + rPi4)), nk);
		mk = t1 * t2 / nk;

	    // mkh is the projected radius at the latitude of origin, R·F / tan^n(π/4 + φ0/2).
	    t1 = Math.tan((rPhi0 / 2.0) + rPi4);
	    t2 = Math.pow(t1, nk);
		mkh = rEqu * mk / t2;

		h  = fNorth;
		myf = fEast;
		// tk measures the northing from the cone apex rather than from the origin, which gives the
		// polar radius rho and angle theta below.
		tk = mkh - h;

		rho   = Math.sqrt((myf * myf) + (tk * tk));
		theta = Math.atan2(myf, tk);

		// The sign flip applies only to a negative cone constant, which these fixed parallels do
		// not produce.
		if (nk < 0.0)
			rho = -rho;

	    // Latitude comes from 2·atan((R·F/rho)^(1/n)) − π/2; at rho equal to the origin radius
	    // this gives back φ0 exactly.
	    t1 = rEqu * mk / rho;
	    t2 = 1.0 / nk;
	    t0 = Math.pow(t1, t2);
		t1 = 2.0 * Math.atan(t0);
	    t0 = Math.PI / 2.0;
	    t2 = t1 - t0;
		aWGSRecord.mLatitude = deglam(t2);
		// Longitude is the polar angle divided by n, shifted by the central meridian.
		t1 = theta / nk;
	    t2 = t1 + rLam0;
		aWGSRecord.mLongitude  = deglam(t2);

		return aWGSRecord;
	}
}
