/*
 * Turns one search-result entry from a JSON object into public fields and nested value classes,
 * and answers questions about that entry for lists, detail screens and the map. The constructor
 * that takes JSON hands the object to init, which walks it key by key, fills the nested holders,
 * and keeps the JSON itself in mEntryAsJsonObject. To cross a Parcel, the entry writes only that
 * JSON string, and on reading it runs the same init again, so both paths give the same parsed
 * fields. Each nested holder also implements Parcelable by itself: it writes null strings as ""
 * and turns "" back into null, so its read order must match its write order exactly. The derived
 * getters (primary trade, phone, URL and mail, map position, media-entry and editability checks)
 * read only fields that init has set.
 */
package de.lanteto.android.data.searchresult;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.net.EntryParserUtils;
import de.lanteto.android.utils.EntryIdConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search result of the entry kind, built on SearchResultItem; the base-class hooks for map
 * display, phone numbers and parcel content are overridden near the end of the class.
 */
public class SearchResultItemEntry extends SearchResultItem {

	private static final String LOG_TAG = SearchResultItemEntry.class.getSimpleName();

	/**
	 * JSON key read by init for requestTimestamp; when the key is missing the field keeps
	 * Long.MIN_VALUE, which marks "no timestamp".
	 */
	public static final String REQUEST_TIMESTAMP_JSON_KEY = "requestTimestamp";
	
	/**
	 * Filled only from the customerButton object inside mediaEntry; optString without a fallback
	 * gives "" when a key is missing there, while the field stays null when there is no such
	 * object.
	 */
	public String mCustomerButtonText;
	public String mCustomerButtonUrl;

	/**
	 * The JSON this entry was parsed from; writeValuesToParcel sends only this object, so any
	 * field assigned after parsing is not carried across a parcel round trip.
	 */
	public JSONObject mEntryAsJsonObject;
	public String addressId = null;
	public String type = null;
	public EntryName name = null;
	public EntryAddress address = null;
	/**
	 * Defaults to true when the JSON has no isAddressVisible key; isShowableInMap requires it to
	 * be true.
	 */
	public boolean isAddressVisible = true;
	public ArrayList<EntryPhoneNumber> phoneNumbers = null;
	public EntryCard cards = null;
	public WebData web = null;
	public EntryContent content = null;
	public MediaEntry mediaEntry = null;
	public OpeningHours openingHours = null;
	/**
	 * Built from the JSON trades array with "DG" trades left out; at most one WEB3 trade is
	 * promoted to primary when none is flagged, see init.
	 */
	public Trade[] tradesList = null;
	public AdditionalInfo additional = null;
	public RatingStats ratingStats = null;
	public Rating latestToprating = null;
	public String dateLastChange = null;
	public String lastUpdate = null;
	/**
	 * Always non-null once init has run, because init creates it with fixed defaults even when the
	 * view object is missing.
	 */
	public EntryView view = null;
	public long requestTimestamp = Long.MIN_VALUE;
	/**
	 * Set only when leadDistribution is true and a vertical object is present; otherwise it stays
	 * null.
	 */
	public VerticalData mVerticalData;
	public boolean isRateable; 
	
	/**
	 * Leaves every field at its declared default and keeps no JSON, so writeValuesToParcel writes
	 * a null string for such an entry.
	 */
	public SearchResultItemEntry() {
		
	}
	
	/**
	 * data must be non-null, since init calls methods on it straight away.
	 */
	public SearchResultItemEntry(JSONObject data) {
		init(data);
	}

	/**
	 * Fills the fields from a single JSON object in a fixed sequence, and nothing else calls it
	 * apart from the JSON constructor and readValuesFromParcel. Each optional block creates its
	 * holder only when its key holds a JSON object, so a missing or wrongly typed value leaves the
	 * field null. The check for openingHours further down assumes that field is still null when
	 * parsing starts.
	 */
	private void init(JSONObject data) {
		mEntryAsJsonObject = data;
		// id, pid and entryId are passed to the base class through its setters; pid becomes -1
		// when the key is missing or not a number.
		setId(data.optString("id", null));
		setPid(data.optInt("pid", -1));
		setEntryId(data.optString("entryId", null));
		type = data.optString("type", null);
		// name is created only for a JSON object. displayName uses optString without a fallback,
		// so a missing key gives "" rather than null, unlike the other name parts.
		JSONObject tmpo = data.optJSONObject("name");
		if(tmpo != null) {
			name = new EntryName();
			name.first = tmpo.optString("first", null);
			name.last = tmpo.optString("last", null);
			name.addition = tmpo.optString("addition", null);
			name.salutation = tmpo.optString("salutation", null);
			name.title = tmpo.optString("title", null);
			name.displayName = tmpo.optString("displayName");
		}
		// Both helpers receive the raw optional value, which can be null when the key is absent;
		// how they treat null is decided in EntryParserUtils.
		address = EntryParserUtils.createAddress(data.optJSONObject("address"));
		isAddressVisible = data.optBoolean("isAddressVisible", true);
		JSONArray tmpa = data.optJSONArray("phoneNumbers");
		phoneNumbers = EntryParserUtils.createPhoneNumbers(tmpa);
		// cards is created only when at least one of the two arrays has elements; for example,
		// {"creditCards":[],"loyaltyCards":[]} leaves cards null even though the cards object
		// exists.
		tmpo = data.optJSONObject("cards");
		if(tmpo != null) {
			JSONArray credit = tmpo.optJSONArray("creditCards");
			JSONArray loyalty = tmpo.optJSONArray("loyaltyCards");
			if(credit != null && credit.length() > 0) {
				cards = new EntryCard();
				cards.creditCards = new String[credit.length()];
				for(int i = 0; i < credit.length(); i++) {
					cards.creditCards[i] = credit.optString(i, null);
				}
			}
			if(loyalty != null && loyalty.length() > 0) {
				// The credit-card branch may already have created cards, so it is reused here and
				// both arrays end up on one holder.
				if(cards == null)
					cards = new EntryCard();
				cards.loyaltyCards = new String[loyalty.length()];
				for(int i = 0; i < loyalty.length(); i++) {
					cards.loyaltyCards[i] = loyalty.optString(i, null);
				}
			}
		}
		// Unlike cards, web is created whenever the web object exists, even when it is empty, so
		// getPrimaryUrl and getPrimaryMail must still check the arrays inside for null.
		tmpo = data.optJSONObject("web");
		if(tmpo != null) {
			web = new WebData();
			JSONArray urls = tmpo.optJSONArray("urls");
			if(urls != null && urls.length() > 0) {
				web.urls = new String[urls.length()];
				for(int i = 0; i < urls.length(); i++)
					web.urls[i] = urls.optString(i, null);
			}
			JSONArray emails = tmpo.optJSONArray("emails");
			if(emails != null && emails.length() > 0) {
				web.emails = new String[emails.length()];
				for(int i = 0; i < emails.length(); i++)
					web.emails[i] = emails.optString(i, null);
			}
			JSONArray murls = tmpo.optJSONArray("mediaEntryUrls");
			if(murls != null && murls.length() > 0) {
				// The array is sized to the full JSON length, and a slot whose element is not an
				// object stays null; code that reads mediaEntryUrls must allow null slots.
				web.mediaEntryUrls = new MediaEntryUrl[murls.length()];
				for(int i = 0; i < murls.length(); i++) {
					JSONObject meu = murls.optJSONObject(i);
					if(meu != null){
						web.mediaEntryUrls[i] = new MediaEntryUrl();
						web.mediaEntryUrls[i].url = meu.optString("url", null);
						web.mediaEntryUrls[i].text = meu.optString("text", null);
						web.mediaEntryUrls[i].isMain = meu.optBoolean("isMain", false);
					}
				}
			}
			// The single email string is kept apart from the emails array; getPrimaryMail reads
			// only the array.
			web.infoPageUrl = tmpo.optString("infoPageUrl", null);
			web.email = tmpo.optString("email", null);
			JSONArray socialUrls = tmpo.optJSONArray("socialUrls");
			if(socialUrls!=null && socialUrls.length() > 0) {
				web.socialUrls = new MediaEntryUrl[socialUrls.length()];
				for(int i = 0; i < socialUrls.length(); i++) {
					JSONObject su = socialUrls.optJSONObject(i);
					if(su!=null) {
						web.socialUrls[i] = new MediaEntryUrl();
						web.socialUrls[i].url = su.optString("url", null);
						web.socialUrls[i].text = su.optString("text", null);
						// Only the id of a social preview image is copied; no other media fields
						// are read for it.
						JSONObject previewImage = su.optJSONObject("preview");
						if(previewImage!=null) {
							web.socialUrls[i].preview = new EntryMedia();
							web.socialUrls[i].preview.id=previewImage.optString("id", null);
						}
					}
				}
			}
		}
		tmpo = data.optJSONObject("content");
		if(tmpo != null) {
			content = new EntryContent();
			// dataArray mirrors a JSON array of arrays. Rows that are empty or not arrays stay
			// null; for example, [["a","b"],[]] gives dataArray[0] = {"a","b"} and dataArray[1] =
			// null.
			JSONObject ta = tmpo.optJSONObject("textAddition");
			if(ta != null) {
				content.textAddition = new TextAddition();
				content.textAddition.format = ta.optString("format", null);
				content.textAddition.dataFlat = ta.optString("dataFlat", null);
				JSONArray da = ta.optJSONArray("dataArray");
				if(da != null && da.length() > 0) {
					content.textAddition.dataArray = new String[da.length()][];
					for(int i = 0; i < da.length(); i++) {
						JSONArray d = da.optJSONArray(i);
						if(d != null && d.length() > 0) {
							content.textAddition.dataArray[i] = new String[d.length()];
							for(int k = 0; k < d.length(); k++) {
								content.textAddition.dataArray[i][k] = d.optString(k, null);
							}
						}
					}
				}
			}
			JSONArray infotexts = tmpo.optJSONArray("infoTexts");
			if (infotexts != null && infotexts.length() > 0) {
				content.infoTexts = new InfoTexts[infotexts.length()];
				for (int i = 0; i < infotexts.length(); i++) {
					JSONObject e = infotexts.optJSONObject(i);
					if(e != null) {
						content.infoTexts[i] = new InfoTexts();
						content.infoTexts[i].html = e.optString("html", null);
						// optInt without a fallback gives 0 for a missing position here, while
						// photos, videos and pdfs use -1.
						content.infoTexts[i].position = e.optInt("position");
						content.infoTexts[i].text = e.optString("text", null);
						content.infoTexts[i].title = e.optString("title", null);
					}
				}
			}
			content.slogan = tmpo.optString("slogan", null);
			// The logo caption is read from the JSON key "title", the same key that company photos
			// use.
			JSONObject em = tmpo.optJSONObject("logo");
			if(em != null) {
				content.logo = new EntryMedia();
				content.logo.id = em.optString("id", null);
				content.logo.mimeType = em.optString("mimeType", null);
				content.logo.caption = em.optString("title", null);
				content.logo.hideRl = em.optBoolean("hideRl", false);
				content.logo.hideDeGallery = em.optBoolean("hideDeGallery", false);
			}
			// Photos go into a list instead of an array, so elements that are not objects are
			// skipped rather than kept as null slots. The list's index therefore does not have to
			// match the JSON index.
			JSONArray ph = tmpo.optJSONArray("photos");
			if(ph != null && ph.length() > 0) {
				for(int i = 0; i < ph.length(); i++) {
					JSONObject e = ph.optJSONObject(i);
					if(e != null) {
						EntryMedia entryMedia = new EntryMedia();
						entryMedia.id = e.optString("id", null);
						entryMedia.mimeType = e.optString("mimeType", null);
						entryMedia.position = e.optInt("position", -1);
						entryMedia.caption = e.optString("title", null);
						entryMedia.hideRl = e.optBoolean("hideRl", false);
						entryMedia.hideDeGallery = e.optBoolean("hideDeGallery", false);
						
						// The same EntryMedia object is added to photos and, by reference, to each
						// exclusion list whose flag is set. A photo with both flags therefore sits
						// in three lists at once.
						content.photos.add(entryMedia);
						if (entryMedia.hideRl) {
							content.photosExcludedFromResultList.add(entryMedia);
						}
						if (entryMedia.hideDeGallery) {
							content.photosExcludedFromDetailEntry.add(entryMedia);
						}
					}
				}
			}
			// User photos follow the same scheme as company photos, but they also read userId and
			// take the caption from the key "caption" instead of "title".
			JSONArray uph = tmpo.optJSONArray("userPhotos");
			if (uph != null && uph.length() > 0) {
				for (int i = 0; i < uph.length(); i++) {
					JSONObject e = uph.optJSONObject(i);
					if (e != null) {
						EntryMedia entryMedia = new EntryMedia();
						entryMedia.id = e.optString("id", null);
						entryMedia.userId = e.optString("userId", null);
						entryMedia.mimeType = e.optString("mimeType", null);
						entryMedia.position = e.optInt("position", -1);
						entryMedia.caption = e.optString("caption", null);
						entryMedia.hideRl = e.optBoolean("hideRl", false);
						entryMedia.hideDeGallery = e.optBoolean("hideDeGallery", false);
						
						content.userPhotos.add(entryMedia);
						
						if (entryMedia.hideRl) {
							content.userPhotosExcludedFromResultList.add(entryMedia);
						}
						if (entryMedia.hideDeGallery) {
							content.userPhotosExcludedFromDetailEntry.add(entryMedia);
						}
					}
				}
			}
			JSONArray vids = tmpo.optJSONArray("videos");
			if(vids != null && vids.length() > 0) {
				content.videos = new EntryVideo[vids.length()];
				for(int i = 0; i < vids.length(); i++) {
					JSONObject v = vids.optJSONObject(i);
					if(v != null) {
						content.videos[i] = new EntryVideo();
						content.videos[i].id = v.optString("id", null);
						// For a video format, the JSON "url" value is stored in the EntryMedia id
						// field; no separate url field exists on EntryMedia.
						JSONArray fo = v.optJSONArray("formats");
						if(fo != null && fo.length() > 0) {
							content.videos[i].formats = new EntryMedia[fo.length()];
							for(int k = 0; k < fo.length(); k++) {
								JSONObject f = fo.optJSONObject(k);
								if(f != null) {
									content.videos[i].formats[k] = new EntryMedia();
									content.videos[i].formats[k].mimeType = f.optString("mimeType", null);
									content.videos[i].formats[k].id = f.optString("url", null);
								}
							}
						}
						JSONObject pre = v.optJSONObject("preview");
						if(pre != null) {
							content.videos[i].preview = new EntryMedia();
							content.videos[i].preview.id = pre.optString("id", null);
							content.videos[i].preview.mimeType = pre.optString("mimeType", null);
							content.videos[i].preview.hideRl = pre.optBoolean("hideRl", false);
							content.videos[i].preview.hideDeGallery = pre.optBoolean("hideDeGallery", false);
						}
						// A position of -1 means the video object had no usable position key.
						content.videos[i].position = v.optInt("position", -1);
					}
				}
			}
			JSONArray pdfs = tmpo.optJSONArray("pdfs");
			if (pdfs != null && pdfs.length() > 0) {
				content.pdfs = new EntryPdfs[pdfs.length()];
				for (int i = 0; i < pdfs.length(); i++) {
					JSONObject e = pdfs.optJSONObject(i);
					if(e != null) {
						content.pdfs[i] = new EntryPdfs();
						content.pdfs[i].id = e.optString("id", null);
						content.pdfs[i].mimeType = e.optString("mimeType", null);
						content.pdfs[i].position = e.optInt("position", -1);
						content.pdfs[i].title = e.optString("title", null);
					}
				}
			}
		}
		// MediaEntry has no fields, so creating one only records that the mediaEntry object was
		// present. Its opening hours are parsed into a temporary object first.
		tmpo = data.optJSONObject("mediaEntry");
		if(tmpo != null) {
			mediaEntry = new MediaEntry();
			JSONObject oh = tmpo.optJSONObject("openingHours");
			if(oh != null) {
				OpeningHours tmpOpeningHours = new OpeningHours();
				tmpOpeningHours.format = oh.optString("format", null);
				tmpOpeningHours.info = oh.optString("info", null);
				JSONArray df = oh.optJSONArray("dataFlat");
				if(df != null && df.length() > 0) {
					tmpOpeningHours.dataFlat = new String[df.length()];
					for(int i = 0; i < df.length(); i++) {
						tmpOpeningHours.dataFlat[i] = df.optString(i, null);
					}
				}
				JSONArray ds = oh.optJSONArray("dataStructured");
				if(ds != null && ds.length() > 0) {
					tmpOpeningHours.dataStructured = new OpeningHoursStructured[ds.length()];
					for(int i = 0; i < ds.length(); i++) {
						JSONObject d = ds.optJSONObject(i);
						if(d != null) {
							tmpOpeningHours.dataStructured[i] = new OpeningHoursStructured();
							tmpOpeningHours.dataStructured[i].dayOfWeek = d.optString("dayOfWeek", null);
							tmpOpeningHours.dataStructured[i].begin1 = d.optString("begin1", null);
							tmpOpeningHours.dataStructured[i].end1 = d.optString("end1", null);
							tmpOpeningHours.dataStructured[i].begin2 = d.optString("begin2", null);
							tmpOpeningHours.dataStructured[i].end2 = d.optString("end2", null);
						}
					}
				}
				JSONArray dc = oh.optJSONArray("dataColumn");
				if(dc != null && dc.length() > 0) {
					tmpOpeningHours.dataColumn = new OpeningHoursColumn[dc.length()];
					for(int i = 0; i < dc.length(); i++) {
						JSONObject d = dc.optJSONObject(i);
						if(d != null) {
							tmpOpeningHours.dataColumn[i] = new OpeningHoursColumn();
							tmpOpeningHours.dataColumn[i].col1 = d.optString("col1", null);
							tmpOpeningHours.dataColumn[i].col2 = d.optString("col2", null);
						}
					}
				}
				
				// The temporary object is adopted only when it has some content, and format alone
				// does not count. For example, {"format":"FLAT"} on its own is dropped, and the
				// top-level openingHours array is used instead.
				if (tmpOpeningHours.dataColumn != null || tmpOpeningHours.dataStructured != null || tmpOpeningHours.dataFlat != null || tmpOpeningHours.info != null)  {
					openingHours = tmpOpeningHours;
				}
			}
			JSONObject customerButtonObject = tmpo.optJSONObject("customerButton");
			if(customerButtonObject!=null){
				mCustomerButtonText = customerButtonObject.optString("text");
				mCustomerButtonUrl  = customerButtonObject.optString("url");
			}
		}
		//wir überschreiben nicht die data vom mediaEntry
		if (openingHours==null) {
			// This fallback also runs when there is no mediaEntry object at all, so the top-level
			// array is the usual source of opening hours.
			JSONArray openingHoursArray = data.optJSONArray("openingHours");
			openingHours = EntryParserUtils.createOpeningHours(openingHoursArray);
		}
		tmpa = data.optJSONArray("trades");
		if(tmpa != null && tmpa.length() > 0) {
			// Two passes: the loop collects every trade that is not DG and notes the first WEB3
			// position, and then, if no collected trade was flagged primary, that first WEB3 trade
			// is marked primary after copying.
			ArrayList<Trade> trades = new ArrayList<Trade>();
			boolean hasPrimary = false;
			int firstWeb3 = -1;
			for(int i = 0; i < tmpa.length(); i++) {
				JSONObject t = tmpa.optJSONObject(i);
				if(t != null) {
					// A missing type becomes "" here so that the equalsIgnoreCase calls cannot
					// fail, while tr.type below keeps null for a missing type.
					final String type = t.optString("type", "");
					final boolean isWeb3 = type.equalsIgnoreCase( "WEB3" );
					// Exclude DG type
					if(!type.equalsIgnoreCase( "DG" )) {
						// firstWeb3 is an index into the filtered list, not into the JSON array;
						// skipped DG trades move the later trades down.
						if(firstWeb3 < 0 && isWeb3)
							firstWeb3 = trades.size();
						Trade tr = new Trade();
						tr.id = t.optInt("id", -1);
						tr.name = t.optString("name", null);
						tr.type = t.optString("type", null);
						// Only WEB3 trades may carry an isPrimary flag from the JSON; any other
						// type is forced to false whatever the JSON says.
						tr.isPrimary = isWeb3 ? t.optBoolean("isPrimary", false) : false;
						tr.sortOrder = t.optInt("sortOrder", -1);
						trades.add(tr);
						if(!hasPrimary && tr.isPrimary)
							hasPrimary = true;
					}
				}
			}
			tradesList = new Trade[trades.size()];
			trades.toArray(tradesList);
			// Example: trades DG, X (type "A"), W1 (WEB3, not primary) and W2 (WEB3) become [X,
			// W1, W2] with firstWeb3 = 1 and no primary, so W1 is marked primary. If the JSON had
			// already marked W2 primary, nothing changes.
			if(!hasPrimary && firstWeb3 >= 0)
				tradesList[firstWeb3].isPrimary = true;
		}
		tmpo = data.optJSONObject("additional");
		if(tmpo != null) {
			additional = new AdditionalInfo();
			// The fallbacks are the AdditionalInfo field initialisers, so a missing distance,
			// relevance, randomSort or secondsUntilClosing keeps -1, -1, -1 or Integer.MIN_VALUE.
			// The doubles are narrowed to float.
			additional.distance = (float) tmpo.optDouble("distance", additional.distance);
			additional.relevance = (float) tmpo.optDouble("relevance", additional.relevance);
			additional.randomSort = tmpo.optLong("randomSort", additional.randomSort);
			additional.meType = tmpo.optString("meType", null);
			additional.isForceMePos1 = tmpo.optBoolean("isForceMePos1", false);
			additional.isNearbyMe = tmpo.optBoolean("isNearbyMe", false);
			additional.secondsUntilClosing = tmpo.optLong("secondsUntilClosing", additional.secondsUntilClosing);
		}
		requestTimestamp = data.optLong(REQUEST_TIMESTAMP_JSON_KEY, Long.MIN_VALUE);
		tmpo = data.optJSONObject("ratingStats");
		if(tmpo != null) {
			ratingStats = new RatingStats();
			ratingStats.ratingEmail = tmpo.optString("ratingEmail", null);
			// Inside an existing ratingStats object, missing numbers become 0, not the -1 that the
			// RatingStats field initialisers give.
			ratingStats.count = tmpo.optInt("count", 0);
			ratingStats.avgScore = (float) tmpo.optDouble("avgScore", 0D);
			ratingStats.roundedScore = tmpo.optInt("roundedScore", 0);
			ratingStats.favoritesCount = tmpo.optInt("favoritesCount", 0);
			ratingStats.textScore = tmpo.optString("textScore", null);
			
			JSONArray extendedRatingStats = tmpo.optJSONArray("extendedRatingStats");
			// numberOfSources counts the elements of extendedRatingStats without reading them, and
			// it stays -1 when the array is missing.
			if (extendedRatingStats!=null){
				ratingStats.numberOfSources=extendedRatingStats.length();
			}
		}
		tmpo = data.optJSONObject("latestToprating");
		if(tmpo != null) {
			latestToprating = new Rating();
			latestToprating.ratingId = tmpo.optString("ratingId", null);
			JSONObject rs = tmpo.optJSONObject("source");
			if(rs != null) {
				latestToprating.source = new RatingSource();
				latestToprating.source.name = rs.optString("name", null);
				latestToprating.source.id = rs.optInt("id", -1);
			}
			// A score of -1 means the JSON had no usable score.
			latestToprating.score = (float) tmpo.optDouble("score", -1D);
			latestToprating.text = tmpo.optString("text", null);
			latestToprating.publication = tmpo.optString("publication", null);
			latestToprating.lastUserUpdate = tmpo.optString("lastUserUpdate", null);
			latestToprating.image = tmpo.optString("image", null);
			latestToprating.userId = tmpo.optString("userId", null);
			latestToprating.userDisplayName = tmpo.optString("userDisplayName", null);
		}
		tmpo = data.optJSONObject("view");
		// view is always created; a missing view object gives logoInMap false, facebookLikeButton
		// true and googlePlusButton false. The facebookLikeButton default here differs from the
		// EntryView field initialiser.
		view = new EntryView();
		if(tmpo != null) {
			view.logoInMap = tmpo.optBoolean("logoInMap", false);
			view.facebookLikeButton = tmpo.optBoolean("facebookLikeButton", true);
			view.googlePlusButton = tmpo.optBoolean("googlePlusButton", false);
		} else {
			view.logoInMap = false;
			view.facebookLikeButton = true;
			view.googlePlusButton = false;
		}
		dateLastChange = data.optString("dateLastChange", null);
		// The JSON key is all lowercase ("lastupdate"), unlike the field name.
		lastUpdate = data.optString("lastupdate", null);
		isRateable = data.optBoolean("isRateable",false);
		boolean leadDistribution = data.optBoolean("leadDistribution", false);
		// The vertical object is read only when the leadDistribution flag is true; otherwise it is
		// ignored even if present. Missing keys inside it give "".
		if (leadDistribution) {
			tmpo = data.optJSONObject("vertical");
			if (tmpo!=null) {
				mVerticalData = new VerticalData();
				mVerticalData.mUrl  = tmpo.optString("url");
				mVerticalData.mButtonLabelListEntry = tmpo.optString("buttonTl");
				mVerticalData.mButtonLabelDetailEntry = tmpo.optString("buttonE");
			}
		}
	}
	
	@Override
	public boolean isMediaEntry() {
		// True only for the meType values p1 to p5, compared without regard to case; a missing
		// additional block or meType gives false.
		return(additional != null && additional.meType != null && (additional.meType
				.equalsIgnoreCase("p1") || additional.meType.equalsIgnoreCase("p2")
				|| additional.meType.equalsIgnoreCase("p3")
				|| additional.meType.equalsIgnoreCase("p4") || additional.meType
					.equalsIgnoreCase("p5")));
	}

    public boolean isEintragsserviceEntry() {
        // True only when meType equals "b", compared without regard to case.
        return(additional != null && additional.meType != null && additional.meType
                .equalsIgnoreCase("b"));
    }
    
	public boolean isEditable() {
		// Requires a known type that is neither "special" nor "residential" (a case-sensitive
		// match) and an entry that passes neither of the two meType checks above. An entry with a
		// null type is never editable.
		return (!isMediaEntry() && !isEintragsserviceEntry() && type != null && !type.equals("special") && !type.equals("residential"));
	}
	public boolean allowsPhotoUpload() {
		// Uses the same test as isEditable, so the two answers always agree; if one test is
		// changed, the other needs the same change.
		return (!isMediaEntry() && !isEintragsserviceEntry() && type != null && !type.equals("special") && !type.equals("residential"));
	}
	
	public String getPrimaryTradeName() {
		// Returns the name of the first trade flagged primary, in array order. After init this is
		// the JSON primary or the promoted first WEB3 trade, and it is null when there are no
		// trades or none qualifies.
		if (tradesList != null) {
			for (Trade t : tradesList) {
				if(t.isPrimary)
					return t.name;
			}
		}
		return null;
	}
	
	public int getPrimaryTradeId() {
		// Same search as getPrimaryTradeName but returns the id, with -1 when no trade is primary.
		if(tradesList != null) {
			for (Trade t : tradesList) {
				if(t.isPrimary)
					return t.id;
			}
		}
		return -1;
	}
	
	public String getPrimaryUrl() {		
		// The first element of web.urls, or null when web or its url array is missing or empty.
		return web != null && web.urls != null && web.urls.length>0 ? web.urls[0] : null;
	}

	public String getPrimaryMail(){
		// Reads only the emails array, never the separate web.email string.
		return web != null && web.emails != null && web.emails.length>0 ? web.emails[0] : null;
	}

	/**
	 * @return The legacy id converted from the entry id
	 */
	public String getLegacyEntryId() {
		// A new converter is made on each call, and the entry id comes from the base class; the
		// result is whatever convertEntryIdIntoLegacyId returns for it.
		EntryIdConverter entryIdConverter = new EntryIdConverter();
		return entryIdConverter.convertEntryIdIntoLegacyId(getEntryId());
	}
	
	public EntryPhoneNumber getPrimaryPhoneNumber() {
		// Only the first phone number counts, and it is returned only when hasPrimaryPhoneNumber
		// accepts it.
		return hasPrimaryPhoneNumber() ? phoneNumbers.get(0) : null;
	}
	
	@Override
	public boolean hasPrimaryPhoneNumber() {
		// Only element 0 is checked: if the first number has type "fax", this returns false even
		// when later numbers are not faxes.
		return 
				(phoneNumbers!=null &&
				phoneNumbers.size()>0) &&
				!phoneNumbers.get(0).type.equals("fax");
	}

	@Override
	public String getPrimaryPhoneNumberString() {
		// Builds the dialable text through getCallNumber, which caches its result on that number
		// object.
		return hasPrimaryPhoneNumber() ? phoneNumbers.get(0).getCallNumber() : null;
	}

	@Override
	protected void readValuesFromParcel(Parcel src) {
		// Rebuilds the entry by reading back the JSON string that writeValuesToParcel wrote and
		// running init on it. A null string, as written for an entry without JSON, leaves all
		// fields at their defaults.
		try {
			String json = src.readString();
			if (json != null) {
				mEntryAsJsonObject = new JSONObject(json);
				init(mEntryAsJsonObject);
			}
		} catch (JSONException e) {
			// unparsable data leaves the entry empty
		}
	}

	@Override
	protected void writeValuesToParcel(Parcel dest) {
		// A null string is written when no JSON was kept, as for an entry made with the
		// no-argument constructor.
		if(mEntryAsJsonObject!=null){
			dest.writeString(mEntryAsJsonObject.toString());
		} else {
			dest.writeString(null);
		}
	}

	@Override
	protected SearchResultItemType getSearchResultItemType() {
		return SearchResultItemType.ITEM_TYPE_ENTRY;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Name parts of an entry. prefix, suffix and company are carried through parcels, but init
	 * never fills them. In the parcel every string is written as "" when null and read back as
	 * null when empty, so a real empty string also comes back as null.
	 */
	public static class EntryName implements Parcelable {
		public String salutation = null;
		public String first = null;
		public String last = null;
		public String addition = null;
		public String title = null;
		public String prefix = null;
		public String suffix = null;
		public String displayName = null;
		public EntryCompany company = null;
		
		public EntryName() {
			
		}
		
		private EntryName(Parcel src) {
			readFromParcel(src);
		}
		
		/**
		 * The read order must match writeToParcel field for field; one step out of order would
		 * shift every later value.
		 */
		private void readFromParcel(Parcel src) {
			salutation = src.readString();
			if (salutation.length() == 0)
				salutation = null;
			first = src.readString();
			if (first.length() == 0)
				first = null;
			last = src.readString();
			if (last.length() == 0)
				last = null;
			addition = src.readString();
			if (addition.length() == 0)
				addition = null;
			title = src.readString();
			if (title.length() == 0)
				title = null;
			prefix = src.readString();
			if (prefix.length() == 0)
				prefix = null;
			suffix = src.readString();
			if (suffix.length() == 0)
				suffix = null;
			displayName = src.readString();
			if (displayName.length() == 0)
				displayName = null;
			// A single flag byte comes before company: 1 means a parcelled EntryCompany follows, 0
			// means nothing follows.
			if (src.readByte() > 0)
				company = src.readParcelable(EntryCompany.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(salutation != null ? salutation : "");
			dest.writeString(first != null ? first : "");
			dest.writeString(last != null ? last : "");
			dest.writeString(addition != null ? addition : "");
			dest.writeString(title != null ? title : "");
			dest.writeString(prefix != null ? prefix : "");
			dest.writeString(suffix != null ? suffix : "");
			dest.writeString(displayName != null ? displayName : "");
			if (company != null) {
				dest.writeByte((byte) 1);
				dest.writeParcelable(company, 0);
			} else {
				dest.writeByte((byte) 0);
			}
		}
		
		public static final Parcelable.Creator<EntryName> CREATOR = new Parcelable.Creator<EntryName>() {
			@Override
			public EntryName createFromParcel(Parcel in) {
				return new EntryName(in); 
			}

			@Override
			public EntryName[] newArray(int size) {
				return new EntryName[size];
			}
		};
	}
	
	/**
	 * Company name lines plus a display text. In the parcel the array is written as its length
	 * followed by its strings, and a length of 0 stands for both null and empty.
	 */
	public static class EntryCompany implements Parcelable {
		public String[] company = null;
		public String displayText = null;
		
		public EntryCompany() {
			
		}
		
		private EntryCompany(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			// readStringArray fills an array that already exists, so the length must be read first
			// and an array of exactly that size created; a size of 0 leaves company null.
			int size = src.readInt();
			if (size > 0) {
				company = new String[size];
				src.readStringArray(company);
			}
			displayText = src.readString();
			if (displayText.length() == 0)
				displayText = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			if (company != null && company.length > 0) {
				dest.writeInt(company.length);
				dest.writeStringArray(company);
			} else {
				dest.writeInt(0);
			}
			dest.writeString(displayText != null ? displayText : "");
		}
		
		public static final Parcelable.Creator<EntryCompany> CREATOR = new Parcelable.Creator<EntryCompany>() {
			@Override
			public EntryCompany createFromParcel(Parcel in) {
				return new EntryCompany(in); 
			}

			@Override
			public EntryCompany[] newArray(int size) {
				return new EntryCompany[size];
			}
		};
	}

	/**
	 * Postal address and coordinates. -1 is the default for longitude, latitude and houseNumber,
	 * so -1 in houseNumber means "no house number".
	 */
	public static class EntryAddress implements Parcelable {
		public double longitude = -1;
		public double latitude = -1;
		public String city = null;
		public String zipCode = null;
		public String street = null;
		public int houseNumber = -1;
		public String houseNumberAddition = null;
		public String cityDisplayString = null;
		public String streetDisplayString = null;
		public String countryCode = null;
		public String district = null;
		
		public EntryAddress() {
			
		}
		
		private EntryAddress(Parcel src) {
			readFromParcel(src);
		}
		
		/**
		 * Joins street, house number, zip code and city, leaving out the parts that are empty.
		 * Example: street "Main", houseNumber 5, zipCode "12345", city "Town" gives "Main 5, 12345
		 * Town", or "Main 5\n12345 Town" when cityNewLine is true. With only zipCode and city it
		 * gives "12345 Town", and with neither a street nor a city it gives "".
		 */
		public String getAddressString(boolean cityNewLine) {
			String addressString = "";
			boolean streetExists = street!=null && street.length()>0;
			if (streetExists) {
				addressString+=street+" ";
				if(houseNumber>=0)
					addressString+=houseNumber;
			}
			if(city!=null && city.length()>0){
				if (streetExists) {
					if (cityNewLine) {
						addressString+="\n";
					} else {
						addressString+=", ";
					}
				}
				if(zipCode!=null && zipCode.length()>0)
					addressString+=zipCode+" ";
				addressString+=city;
			}
			return addressString;
		}
		
		private void readFromParcel(Parcel src) {
			longitude = src.readDouble();
			latitude = src.readDouble();
			city = src.readString();
			if (city.length() == 0)
				city = null;
			zipCode = src.readString();
			if (zipCode.length() == 0)
				zipCode = null;
			street = src.readString();
			if (street.length() == 0)
				street = null;
			// houseNumber travels as a plain int, so -1 survives the round trip and is not mapped
			// to anything else.
			houseNumber = src.readInt();
			houseNumberAddition = src.readString();
			if (houseNumberAddition.length() == 0)
				houseNumberAddition = null;
			cityDisplayString = src.readString();
			if (cityDisplayString.length() == 0)
				cityDisplayString = null;
			streetDisplayString = src.readString();
			if (streetDisplayString.length() == 0)
				streetDisplayString = null;
			countryCode = src.readString();
			if (countryCode.length() == 0)
				countryCode = null;
			district = src.readString();
			if (district.length() == 0)
				district = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeDouble(longitude);
			dest.writeDouble(latitude);
			dest.writeString(city != null ? city : "");
			dest.writeString(zipCode != null ? zipCode : "");
			dest.writeString(street != null ? street : "");
			dest.writeInt(houseNumber);
			dest.writeString(houseNumberAddition != null ? houseNumberAddition : "");
			dest.writeString(cityDisplayString != null ? cityDisplayString : "");
			dest.writeString(streetDisplayString != null ? streetDisplayString : "");
			dest.writeString(countryCode != null ? countryCode : "");
			dest.writeString(district != null ? district : "");
		}
		
		public static final Parcelable.Creator<EntryAddress> CREATOR = new Parcelable.Creator<EntryAddress>() {
			@Override
			public EntryAddress createFromParcel(Parcel in) {
				return new EntryAddress(in);
			}
	
			@Override
			public EntryAddress[] newArray(int size) {
				return new EntryAddress[size];
			}
		};
	}

	/**
	 * One phone number split into its parts. index and the cached mCallNumber are not written to
	 * the parcel, so after a round trip index is -1 and the cache is rebuilt on first use.
	 */
	public static class EntryPhoneNumber implements Parcelable {
		public String type = null;
		public String countryCode = null;
		public String areaCode = null;
		public String number = null;
		public String extension = null;
		public String displayText = null;
		public String info = null;
		public int index = -1;
		private String mCallNumber;

		public EntryPhoneNumber() {
		}

		private EntryPhoneNumber(Parcel src) {
			readFromParcel(src);
		}

		/**
		 * Builds the dialable string once and caches it; parts changed after the first call are
		 * not reflected. Example: countryCode "12", areaCode "34", number "5678" gives "+12 34
		 * 5678", and without the country code it gives "034 5678", because a 0 then replaces the
		 * international prefix.
		 */
		public String getCallNumber() {
			if (mCallNumber == null) {
				StringBuffer sb = new StringBuffer();

				if (countryCode != null) {
					sb.append("+");
					sb.append(countryCode);

				}
				if (areaCode != null) {
					if (sb.length() > 0) {
						sb.append(" ");
					} else {
						// If the country code does not exist, we have to prepend a 0 to the area code.
						sb.append("0");
					}
					sb.append(areaCode);
				}
				if (number != null) {
					sb.append(" ");
					sb.append(number);
				}
				// The extension is added only when non-empty, while number is added whenever it is
				// non-null.
				if (extension != null && extension.length() > 0) {
					sb.append(" ");
					sb.append(extension);
				}
				
				mCallNumber = sb.toString();
			}
			
			return mCallNumber;
		}

		private void readFromParcel(Parcel src) {
			type = src.readString();
			if (type.length() == 0)
				type = null;
			countryCode = src.readString();
			if (countryCode.length() == 0)
				countryCode = null;
			areaCode = src.readString();
			if (areaCode.length() == 0)
				areaCode = null;
			number = src.readString();
			if (number.length() == 0)
				number = null;
			extension = src.readString();
			if (extension.length() == 0)
				extension = null;
			displayText = src.readString();
			if (displayText.length() == 0)
				displayText = null;
			info = src.readString();
			if (info.length() == 0)
				info = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(type != null ? type : "");
			dest.writeString(countryCode != null ? countryCode : "");
			dest.writeString(areaCode != null ? areaCode : "");
			dest.writeString(number != null ? number : "");
			dest.writeString(extension != null ? extension : "");
			dest.writeString(displayText != null ? displayText : "");
			dest.writeString(info != null ? info : "");
		}

		public static final Parcelable.Creator<EntryPhoneNumber> CREATOR = new Parcelable.Creator<EntryPhoneNumber>() {
			@Override
			public EntryPhoneNumber createFromParcel(Parcel in) {
				return new EntryPhoneNumber(in);
			}

			@Override
			public EntryPhoneNumber[] newArray(int size) {
				return new EntryPhoneNumber[size];
			}
		};
	}

	/**
	 * Credit-card and loyalty-card names. Each array is parcelled as a count and then its strings,
	 * and a count of 0 reads back as null.
	 */
	public static class EntryCard implements Parcelable {
		public String[] creditCards = null;
		public String[] loyaltyCards = null;
		
		public EntryCard() {
			
		}
		
		private EntryCard(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			// The two counts are read in the same order they were written: credit cards first,
			// then loyalty cards.
			int size = src.readInt();
			if (size > 0) {
				creditCards = new String[size];
				src.readStringArray(creditCards);
			}
			size = src.readInt();
			if (size > 0) {
				loyaltyCards = new String[size];
				src.readStringArray(loyaltyCards);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			if (creditCards != null && creditCards.length > 0) {
				dest.writeInt(creditCards.length);
				dest.writeStringArray(creditCards);
			} else {
				dest.writeInt(0);
			}
			if (loyaltyCards != null && loyaltyCards.length > 0) {
				dest.writeInt(loyaltyCards.length);
				dest.writeStringArray(loyaltyCards);
			} else {
				dest.writeInt(0);
			}
		}
		
		public static final Parcelable.Creator<EntryCard> CREATOR = new Parcelable.Creator<EntryCard>() {
			@Override
			public EntryCard createFromParcel(Parcel in) {
				return new EntryCard(in); 
			}

			@Override
			public EntryCard[] newArray(int size) {
				return new EntryCard[size];
			}
		};
	}

	/**
	 * Web links and mail addresses of an entry. The parcel holds, in this order: urls, emails,
	 * mediaEntryUrls, infoPageUrl, email and socialUrls, with each array preceded by its length.
	 */
	public static class WebData implements Parcelable {
		public String[] urls = null;
		public String[] emails = null;
		public MediaEntryUrl[] mediaEntryUrls = null;
		public String infoPageUrl = null;
		public String email = null;
		public MediaEntryUrl[] socialUrls = null;
		
		public WebData() {
			
		}
		
		private WebData(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			int size = src.readInt();
			if (size > 0) {
				urls = new String[size];
				src.readStringArray(urls);
			}
			size = src.readInt();
			if (size > 0) {
				emails = new String[size];
				src.readStringArray(emails);
			}
			size = src.readInt();
			if (size > 0) {
				mediaEntryUrls = new MediaEntryUrl[size];
				// readTypedArray fills the array just created, using MediaEntryUrl.CREATOR; its
				// length must equal the one written, or the following fields are read from the
				// wrong position.
				src.readTypedArray(mediaEntryUrls, MediaEntryUrl.CREATOR);
			}
			infoPageUrl = src.readString();
			if (infoPageUrl.length() == 0)
				infoPageUrl = null;
			email = src.readString();
			if (email.length() == 0)
				email = null;
			size = src.readInt();
			if (size > 0) {
				socialUrls = new MediaEntryUrl[size];
				src.readTypedArray(socialUrls, MediaEntryUrl.CREATOR);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			if (urls != null && urls.length > 0) {
				dest.writeInt(urls.length);
				dest.writeStringArray(urls);
			} else {
				dest.writeInt(0);
			}
			if (emails != null && emails.length > 0) {
				dest.writeInt(emails.length);
				dest.writeStringArray(emails);
			} else {
				dest.writeInt(0);
			}
			if (mediaEntryUrls != null && mediaEntryUrls.length > 0) {
				dest.writeInt(mediaEntryUrls.length);
				dest.writeTypedArray(mediaEntryUrls, 0);
			} else {
				dest.writeInt(0);
			}
			dest.writeString(infoPageUrl != null ? infoPageUrl : "");
			dest.writeString(email != null ? email : "");
			if (socialUrls != null && socialUrls.length >0){
				dest.writeInt(socialUrls.length);
				dest.writeTypedArray(socialUrls, 0);
			}else{
				dest.writeInt(0);
			}
		}
		
		public static final Parcelable.Creator<WebData> CREATOR = new Parcelable.Creator<WebData>() {
			@Override
			public WebData createFromParcel(Parcel in) {
				return new WebData(in); 
			}

			@Override
			public WebData[] newArray(int size) {
				return new WebData[size];
			}
		};
	}

	/**
	 * A link with display text, used both for media-entry URLs and for social URLs. isMain is
	 * stored as one byte, and preview is preceded by a presence byte.
	 */
	public static class MediaEntryUrl implements Parcelable {
		public String text = null;
		public String url = null;
		public boolean isMain = false;
		public EntryMedia preview;

		public MediaEntryUrl() {
			
		}
		
		private MediaEntryUrl(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			url = src.readString();
			if (url.length() == 0)
				url = null;
			text = src.readString();
			if (text.length() == 0)
				text = null;
			// Two bytes are read back to back: first isMain, then the presence flag for preview.
			isMain = src.readByte() > 0;
			if(src.readByte()>0)
				preview = src.readParcelable(EntryMedia.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url != null ? url : "");
			dest.writeString(text != null ? text : "");
			dest.writeByte(isMain ? (byte)1 : (byte)0);
			if (preview!=null) {
				dest.writeByte((byte)1);
				dest.writeParcelable(preview, 0);
			} else {
				dest.writeByte((byte)0);
			}
		}
		
		public static final Parcelable.Creator<MediaEntryUrl> CREATOR = new Parcelable.Creator<MediaEntryUrl>() {
			@Override
			public MediaEntryUrl createFromParcel(Parcel in) {
				return new MediaEntryUrl(in); 
			}

			@Override
			public MediaEntryUrl[] newArray(int size) {
				return new MediaEntryUrl[size];
			}
		};
	}

	/**
	 * Rating summary. The -1 defaults remain only on objects not filled by init, because init
	 * gives 0 for missing numbers.
	 */
	public static class RatingStats implements Parcelable {
		public String ratingEmail = null;
		public int count = -1;
		public float avgScore = -1;
		public int roundedScore = -1;
		public int favoritesCount = -1;
		public String textScore = null;
		public int numberOfSources = -1;
		
		public RatingStats() {
			
		}
		
		private RatingStats(Parcel src) {
			readFromParcel(src);
		}
		
		/**
		 * textScore is read back as written, without the ""-to-null step the other strings get.
		 */
		private void readFromParcel(Parcel src) {
			ratingEmail = src.readString();
			if (ratingEmail.length() == 0)
				ratingEmail = null;
			count = src.readInt();
			avgScore = src.readFloat();
			roundedScore = src.readInt();
			favoritesCount = src.readInt();
			textScore = src.readString();
			numberOfSources = src.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(ratingEmail != null ? ratingEmail : "");
			dest.writeInt(count);
			dest.writeFloat(avgScore);
			dest.writeInt(roundedScore);
			dest.writeInt(favoritesCount);
			dest.writeString(textScore);
			dest.writeInt(numberOfSources);
		}
		
		public static final Parcelable.Creator<RatingStats> CREATOR = new Parcelable.Creator<RatingStats>() {
			@Override
			public RatingStats createFromParcel(Parcel in) {
				return new RatingStats(in); 
			}

			@Override
			public RatingStats[] newArray(int size) {
				return new RatingStats[size];
			}
		};
	}

	/**
	 * Name and numeric id of the source of a rating; id is -1 when unknown.
	 */
	public static class RatingSource implements Parcelable {
		public String name = null;
		public int id = -1;
		
		public RatingSource() {
			
		}
		
		private RatingSource(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			name = src.readString();
			if (name.length() == 0)
				name = null;
			id = src.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name != null ? name : "");
			dest.writeInt(id);
		}
		
		public static final Parcelable.Creator<RatingSource> CREATOR = new Parcelable.Creator<RatingSource>() {
			@Override
			public RatingSource createFromParcel(Parcel in) {
				return new RatingSource(in); 
			}

			@Override
			public RatingSource[] newArray(int size) {
				return new RatingSource[size];
			}
		};
	}

	/**
	 * One rating, used for latestToprating. In the parcel the float score sits between
	 * lastUserUpdate and text; the read order matches this.
	 */
	public static class Rating implements Parcelable {
		public String ratingId = null;
		public RatingSource source = null;
		public String userId = null;
		public float score = -1;
		public String publication = null;
		public String lastUserUpdate = null;
		public String text = null;
		public String image = null;
		public String userDisplayName = null;
		
		public Rating() {
			
		}
		
		private Rating(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			ratingId = src.readString();
			if (ratingId.length() == 0)
				ratingId = null;
			// The source is preceded by a presence byte; 0 leaves source null.
			if (src.readByte() > 0)
				source = src.readParcelable(RatingSource.class.getClassLoader());
			userId = src.readString();
			if (userId.length() == 0)
				userId = null;
			publication = src.readString();
			if (publication.length() == 0)
				publication = null;
			lastUserUpdate = src.readString();
			if (lastUserUpdate.length() == 0)
				lastUserUpdate = null;
			score = src.readFloat();
			text = src.readString();
			if (text.length() == 0)
				text = null;
			image = src.readString();
			if (image.length() == 0)
				image = null;
			userDisplayName = src.readString();
			if (userDisplayName.length() == 0)
				userDisplayName = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(ratingId != null ? ratingId : "");
			if (source != null) {
				dest.writeByte((byte)1);
				dest.writeParcelable(source, 0);
			} else {
				dest.writeByte((byte)0);
			}
			dest.writeString(userId != null ? userId : "");
			dest.writeString(publication != null ? publication : "");
			dest.writeString(lastUserUpdate != null ? lastUserUpdate : "");
			dest.writeFloat(score);
			dest.writeString(text != null ? text : "");
			dest.writeString(image != null ? image : "");
			dest.writeString(userDisplayName != null ? userDisplayName : "");
		}
		
		public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
			@Override
			public Rating createFromParcel(Parcel in) {
				return new Rating(in); 
			}

			@Override
			public Rating[] newArray(int size) {
				return new Rating[size];
			}
		};
	}

	/**
	 * Display switches for an entry. The field initialiser sets facebookLikeButton to false, but
	 * init sets it to true when the JSON has no view object, so a new EntryView and a parsed one
	 * differ.
	 */
	public static class EntryView implements Parcelable {
		public boolean logoInMap = false;
		public boolean facebookLikeButton = false;
		public boolean googlePlusButton = false;
		
		public EntryView() {
			
		}
		
		private EntryView(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			// Each flag is one byte; any positive value reads as true.
			logoInMap = src.readByte() > 0;
			facebookLikeButton = src.readByte() > 0;
			googlePlusButton = src.readByte() > 0;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(logoInMap ? (byte)1 : (byte)0);
			dest.writeByte(facebookLikeButton ? (byte)1 : (byte)0);
			dest.writeByte(googlePlusButton ? (byte)1 : (byte)0);
		}
		
		public static final Parcelable.Creator<EntryView> CREATOR = new Parcelable.Creator<EntryView>() {
			@Override
			public EntryView createFromParcel(Parcel in) {
				return new EntryView(in); 
			}

			@Override
			public EntryView[] newArray(int size) {
				return new EntryView[size];
			}
		};
	}

	/**
	 * Holds no data, so its parcel form is empty; only whether a parsed entry has a MediaEntry at
	 * all carries meaning.
	 */
	public static class MediaEntry implements Parcelable {
		public MediaEntry() {
			
		}
		
		private MediaEntry(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
		}
		
		public static final Parcelable.Creator<MediaEntry> CREATOR = new Parcelable.Creator<MediaEntry>() {
			@Override
			public MediaEntry createFromParcel(Parcel in) {
				return new MediaEntry(in); 
			}

			@Override
			public MediaEntry[] newArray(int size) {
				return new MediaEntry[size];
			}
		};
	}

	/**
	 * Opening hours in up to three forms (flat lines, structured days, two-column rows) plus free
	 * info text. format is kept as a plain string and can be compared with the three constants.
	 */
	public static class OpeningHours implements Parcelable {
		public String format = null;
		public String info = null;
		public String[] dataFlat = null;
		public OpeningHoursStructured[] dataStructured = null;
		public OpeningHoursColumn[] dataColumn = null;
		public static final String OPENING_HOURS_FORMAT_FLAT = "FLAT";
		public static final String OPENING_HOURS_FORMAT_STRUCTURED = "STRUCTURED";
		public static final String OPENING_HOURS_FORMAT_COLUMN = "COLUMN";
		
		public OpeningHours() {
			
		}
		
		private OpeningHours(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			format = src.readString();
			if (format.length() == 0)
				format = null;
			info = src.readString();
			if (info.length() == 0)
				info = null;
			// Three counted arrays follow the two strings in fixed order: dataFlat,
			// dataStructured, dataColumn; a count of 0 leaves that array null.
			int size = src.readInt();
			if (size > 0) {
				dataFlat = new String[size];
				src.readStringArray(dataFlat);
			}
			size = src.readInt();
			if (size > 0) {
				dataStructured = new OpeningHoursStructured[size];
				src.readTypedArray(dataStructured, OpeningHoursStructured.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				dataColumn = new OpeningHoursColumn[size];
				src.readTypedArray(dataColumn, OpeningHoursColumn.CREATOR);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(format != null ? format : "");
			dest.writeString(info != null ? info : "");
			if (dataFlat != null && dataFlat.length > 0) {
				dest.writeInt(dataFlat.length);
				dest.writeStringArray(dataFlat);
			} else {
				dest.writeInt(0);
			}
			if (dataStructured != null && dataStructured.length > 0) {
				dest.writeInt(dataStructured.length);
				dest.writeTypedArray(dataStructured, 0);
			} else {
				dest.writeInt(0);
			}
			if (dataColumn != null && dataColumn.length > 0) {
				dest.writeInt(dataColumn.length);
				dest.writeTypedArray(dataColumn, 0);
			} else {
				dest.writeInt(0);
			}
			
		}
		
		public static final Parcelable.Creator<OpeningHours> CREATOR = new Parcelable.Creator<OpeningHours>() {
			@Override
			public OpeningHours createFromParcel(Parcel in) {
				return new OpeningHours(in); 
			}

			@Override
			public OpeningHours[] newArray(int size) {
				return new OpeningHours[size];
			}
		};
	}
	
	/**
	 * Hours for one day with up to two ranges, begin1 to end1 and begin2 to end2, all kept as the
	 * strings sent in the JSON.
	 */
	public static class OpeningHoursStructured implements Parcelable {
		public String dayOfWeek = null;
		public String begin1 = null;
		public String end1 = null;
		public String begin2 = null;
		public String end2 = null;
		
		public OpeningHoursStructured() {
			
		}
		
		private OpeningHoursStructured(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			dayOfWeek = src.readString();
			if (dayOfWeek.length() == 0)
				dayOfWeek = null;
			begin1 = src.readString();
			if (begin1.length() == 0)
				begin1 = null;
			end1 = src.readString();
			if (end1.length() == 0)
				end1 = null;
			begin2 = src.readString();
			if (begin2.length() == 0)
				begin2 = null;
			end2 = src.readString();
			if (end2.length() == 0)
				end2 = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(dayOfWeek != null ? dayOfWeek : "");
			dest.writeString(begin1 != null ? begin1 : "");
			dest.writeString(end1 != null ? end1 : "");
			dest.writeString(begin2 != null ? begin2 : "");
			dest.writeString(end2 != null ? end2 : "");
		}
		
		public static final Parcelable.Creator<OpeningHoursStructured> CREATOR = new Parcelable.Creator<OpeningHoursStructured>() {
			@Override
			public OpeningHoursStructured createFromParcel(Parcel in) {
				return new OpeningHoursStructured(in); 
			}

			@Override
			public OpeningHoursStructured[] newArray(int size) {
				return new OpeningHoursStructured[size];
			}
		};
	}
	
	/**
	 * One row of two-column opening hours, col1 and col2.
	 */
	public static class OpeningHoursColumn implements Parcelable {
		public String col1 = null;
		public String col2 = null;
		
		public OpeningHoursColumn() {
			
		}
		
		private OpeningHoursColumn(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			col1 = src.readString();
			if (col1.length() == 0)
				col1 = null;
			col2 = src.readString();
			if (col2.length() == 0)
				col2 = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(col1 != null ? col1 : "");
			dest.writeString(col2 != null ? col2 : "");
		}
		
		public static final Parcelable.Creator<OpeningHoursColumn> CREATOR = new Parcelable.Creator<OpeningHoursColumn>() {
			@Override
			public OpeningHoursColumn createFromParcel(Parcel in) {
				return new OpeningHoursColumn(in); 
			}

			@Override
			public OpeningHoursColumn[] newArray(int size) {
				return new OpeningHoursColumn[size];
			}
		};
	}
	
	/**
	 * One trade of an entry. isPrimary is set by init as described there, and in the parcel it is
	 * one byte between type and sortOrder.
	 */
	public static class Trade implements Parcelable {
		public int id = -1;
		public String name = null;
		public String type = null;
		public boolean isPrimary = false;
		public int sortOrder = -1;
		
		public Trade() {
			
		}
		
		private Trade(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			id = src.readInt();
			name = src.readString();
			if (name.length() == 0)
				name = null;
			type = src.readString();
			if (type.length() == 0)
				type = null;
			isPrimary = src.readByte() > 0;
			sortOrder = src.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name != null ? name : "");
			dest.writeString(type != null ? type : "");
			dest.writeByte(isPrimary ? (byte)1 : (byte)0);
			dest.writeInt(sortOrder);
		}
		
		public static final Parcelable.Creator<Trade> CREATOR = new Parcelable.Creator<Trade>() {
			@Override
			public Trade createFromParcel(Parcel in) {
				return new Trade(in); 
			}

			@Override
			public Trade[] newArray(int size) {
				return new Trade[size];
			}
		};
	}
	
	/**
	 * Extra ranking and flag data for a result. meType feeds isMediaEntry and
	 * isEintragsserviceEntry, and the two boolean flags feed isRecommendation.
	 */
	public static class AdditionalInfo implements Parcelable {
		public float distance = -1f;
		public float relevance = -1f;
		public long randomSort = -1l;
		public String meType = null;
		public boolean isForceMePos1;
		public boolean isNearbyMe;
		/**
		 * An Integer.MIN_VALUE held in a long marks "unknown" here, separate from the -1 used by
		 * the other numbers.
		 */
		public long secondsUntilClosing = Integer.MIN_VALUE;
		
		public AdditionalInfo() {
			
		}
		
		private AdditionalInfo(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			// distance and relevance go through the parcel as doubles and are cast back to float;
			// the float-to-double-to-float trip returns the same value.
			distance = (float) src.readDouble();
			relevance = (float) src.readDouble();
			randomSort = src.readLong();
			meType = src.readString();
			// An empty meType in the parcel stands for null, matching the "" that writeToParcel
			// writes.
			if(meType.equals(""))
				meType = null;
			// The booleans are true only for a byte equal to 1, which is the value writeToParcel
			// uses for true.
			isForceMePos1 = src.readByte() == 1;
			isNearbyMe = src.readByte() == 1;
			secondsUntilClosing = src.readLong();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeDouble(distance);
			dest.writeDouble(relevance);
			dest.writeLong(randomSort);
			if(meType == null)
				dest.writeString("");
			else
				dest.writeString(meType);
			dest.writeByte(isForceMePos1 ? (byte)1 : (byte)0);
			dest.writeByte(isNearbyMe ? (byte)1 : (byte)0);
			dest.writeLong(secondsUntilClosing);
		}
		
		public static final Parcelable.Creator<AdditionalInfo> CREATOR = new Parcelable.Creator<AdditionalInfo>() {
			@Override
			public AdditionalInfo createFromParcel(Parcel in) {
				return new AdditionalInfo(in); 
			}

			@Override
			public AdditionalInfo[] newArray(int size) {
				return new AdditionalInfo[size];
			}
		};
	}
	
	/**
	 * Link and button labels read from the vertical JSON object. The parcel order is mUrl,
	 * mButtonLabelListEntry, mButtonLabelDetailEntry, which differs from the field declaration
	 * order.
	 */
	public static class VerticalData implements Parcelable{
		
		public String mButtonLabelListEntry; 
		public String mButtonLabelDetailEntry;
		public String mUrl;
		
		public VerticalData() {
			
		}
		
		private VerticalData(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			mUrl=src.readString();
			if(mUrl.length()==0){
				mUrl=null;
			}
			mButtonLabelListEntry=src.readString();
			if (mButtonLabelListEntry.length()==0) {
				mButtonLabelListEntry=null;
			}
			mButtonLabelDetailEntry=src.readString();
			if(mButtonLabelDetailEntry.length()==0){
				mButtonLabelDetailEntry=null;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mUrl!=null ? mUrl : "" );
			dest.writeString(mButtonLabelListEntry!=null ? mButtonLabelListEntry : "");
			dest.writeString(mButtonLabelDetailEntry!=null ? mButtonLabelDetailEntry : "");
		}
		
		public static final Parcelable.Creator<VerticalData> CREATOR = new Parcelable.Creator<VerticalData>() {
			@Override
			public VerticalData createFromParcel(Parcel in) {
				return new VerticalData(in); 
			}

			@Override
			public VerticalData[] newArray(int size) {
				return new VerticalData[size];
			}
		};
	}

	/**
	 * A video with its id, its formats, a preview image and a position. Each format is an
	 * EntryMedia whose id holds the format URL, as set in init.
	 */
	public static class EntryVideo implements Parcelable {
		public String id = null;
		public EntryMedia[] formats = null;
		public EntryMedia preview = null;
		public int position = -1;
		
		public EntryVideo() {
			
		}
		
		private EntryVideo(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			id = src.readString();
			if (id.length() == 0)
				id = null;
			// The format count must come before the typed array; then a presence byte for the
			// preview, and last the position.
			int size = src.readInt();
			if (size > 0) {
				formats = new EntryMedia[size];
				src.readTypedArray(formats, EntryMedia.CREATOR);
			}
			if (src.readByte() > 0)
				preview = src.readParcelable(EntryMedia.class.getClassLoader());
			position = src.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id != null ? id : "");
			if (formats != null && formats.length > 0) {
				dest.writeInt(formats.length);
				dest.writeTypedArray(formats, 0);
			} else {
				dest.writeInt(0);
			}
			if (preview != null) {
				dest.writeByte((byte)1);
				dest.writeParcelable(preview, 0);
			} else {
				dest.writeByte((byte)0);
			}
			dest.writeInt(position);
		}
		
		public static final Parcelable.Creator<EntryVideo> CREATOR = new Parcelable.Creator<EntryVideo>() {
			@Override
			public EntryVideo createFromParcel(Parcel in) {
				return new EntryVideo(in); 
			}

			@Override
			public EntryVideo[] newArray(int size) {
				return new EntryVideo[size];
			}
		};
	}
	
	/**
	 * One PDF attachment: id, mime type, position and title, parcelled in that order.
	 */
	public static class EntryPdfs implements Parcelable {
		public String id = null;
		public String mimeType = null;
		public int position = -1;
		public String title = null;
		
		public EntryPdfs() {
			
		}
		
		private EntryPdfs(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			id = src.readString();
			if (id.length() == 0)
				id = null;
			mimeType = src.readString();
			if (mimeType.length() == 0)
				mimeType = null;
			position = src.readInt();
			title = src.readString();
			if (title.length() == 0)
				title = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id != null ? id : "");
			dest.writeString(mimeType != null ? mimeType : "");
			dest.writeInt(position);
			dest.writeString(title != null ? title : "");
		}
		
		public static final Parcelable.Creator<EntryPdfs> CREATOR = new Parcelable.Creator<EntryPdfs>() {
			@Override
			public EntryPdfs createFromParcel(Parcel in) {
				return new EntryPdfs(in); 
			}

			@Override
			public EntryPdfs[] newArray(int size) {
				return new EntryPdfs[size];
			}
		};
	}
	
	/**
	 * One image or other media item. The parcel carries id, mimeType, position, userId and caption
	 * in that order.
	 */
	public static class EntryMedia implements Parcelable {
		public String id = null;
		public String userId = null;
		public String mimeType = null;
		public int position = -1;
		public String caption = null;
		public boolean hideRl = false;
		public boolean hideDeGallery = false;

		public EntryMedia() {
			
		}
		
		private EntryMedia(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			id = src.readString();
			if (id.length() == 0)
				id = null;
			mimeType = src.readString();
			if (mimeType.length() == 0)
				mimeType = null;
			position = src.readInt();
			userId = src.readString();
			if (userId.length() == 0)
				userId = null;
			caption = src.readString();
			if (caption.length() == 0)
				caption = null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id != null ? id : "");
			dest.writeString(mimeType != null ? mimeType : "");
			dest.writeInt(position);
			dest.writeString(userId != null ? userId : "");
			dest.writeString(caption != null ? caption : "");
		}
		
		public static final Parcelable.Creator<EntryMedia> CREATOR = new Parcelable.Creator<EntryMedia>() {
			@Override
			public EntryMedia createFromParcel(Parcel in) {
				return new EntryMedia(in); 
			}

			@Override
			public EntryMedia[] newArray(int size) {
				return new EntryMedia[size];
			}
		};
	}

	/**
	 * A text block with optional HTML, a title and a position. Its reader accepts null strings as
	 * well as "", so both read back as null.
	 */
	public static class InfoTexts implements Parcelable
	{
		public String html = null;
		public int position;
		public String text = null;
		public String title = null;

		public InfoTexts()
		{
		}

		private InfoTexts(Parcel src)
		{
			readFromParcel(src);
		}

		private void readFromParcel(Parcel src)
		{
			html = src.readString();
			if (html != null && html.length() == 0)
				html = null;
			position = src.readInt();
			text = src.readString();
			if (text != null && text.length() == 0)
				text = null;
			title = src.readString();
			if (title != null && title.length() == 0)
				title = null;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(html != null ? html : "");
			dest.writeInt(position);
			dest.writeString(text != null ? text : "");
			dest.writeString(title != null ? title : "");
		}

		public static final Parcelable.Creator<InfoTexts> CREATOR = new Parcelable.Creator<InfoTexts>()
		{
			@Override
			public InfoTexts createFromParcel(Parcel in)
			{
				return new InfoTexts(in);
			}

			@Override
			public InfoTexts[] newArray(int size)
			{
				return new InfoTexts[size];
			}
		};
	}
	
	/**
	 * Extra text in one of two shapes, a flat string or rows of strings in dataArray.
	 */
	public static class TextAddition implements Parcelable {
		public String format = null;
		public String dataFlat = null;
		public String[][] dataArray = null;
		
		public TextAddition() {
			
		}
		
		private TextAddition(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			format = src.readString();
			if (format.length() == 0)
				format = null;
			dataFlat = src.readString();
			if (dataFlat.length() == 0)
				dataFlat = null;
			// each row is stored as its length followed by its strings
			int size = src.readInt();
			if (size > 0) {
				dataArray = new String[size][];
				for (int i = 0; i < size; i++) {
					int s = src.readInt();
					if (s > 0) {
						dataArray[i] = new String[s];
						src.readStringArray(dataArray[i]);
					} else {
						dataArray[i] = null;
					}
				}
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(format != null ? format : "");
			dest.writeString(dataFlat != null ? dataFlat : "");
			if (dataArray != null && dataArray.length > 0) {
				dest.writeInt(dataArray.length);
				for (int i = 0; i < dataArray.length; i++) {
					// null rows and empty rows are both written as 0, which keeps the reader's row
					// count aligned with this loop.
					if (dataArray[i] != null && dataArray[i].length > 0) {
						dest.writeInt(dataArray[i].length);
						dest.writeStringArray(dataArray[i]);
					} else {
						dest.writeInt(0);
					}
				}
			} else {
				dest.writeInt(0);
			}
			
		}
		
		public static final Parcelable.Creator<TextAddition> CREATOR = new Parcelable.Creator<TextAddition>() {
			@Override
			public TextAddition createFromParcel(Parcel in) {
				return new TextAddition(in); 
			}

			@Override
			public TextAddition[] newArray(int size) {
				return new TextAddition[size];
			}
		};
	}

	/**
	 * Text, media and document content of an entry. The six photo lists start empty and are never
	 * null after construction. In init the exclusion lists share their objects with photos and
	 * userPhotos, but after a parcel round trip each list holds its own copies.
	 */
	public static class EntryContent implements Parcelable {
		public TextAddition textAddition = null;
		public InfoTexts[] infoTexts = null;
		public String slogan = null;
		public EntryMedia logo = null;
		public ArrayList<EntryMedia> photos = new ArrayList<EntryMedia>();
		public ArrayList<EntryMedia> photosExcludedFromResultList = new ArrayList<EntryMedia>();
		public ArrayList<EntryMedia> photosExcludedFromDetailEntry = new ArrayList<EntryMedia>();
		public ArrayList<EntryMedia> userPhotos = new ArrayList<EntryMedia>();
		public ArrayList<EntryMedia> userPhotosExcludedFromResultList = new ArrayList<EntryMedia>();
		public ArrayList<EntryMedia> userPhotosExcludedFromDetailEntry = new ArrayList<EntryMedia>();
		public EntryVideo[] videos = null;
		public EntryPdfs[] pdfs = null;
		
		public EntryContent() {
			
		}
		
		private EntryContent(Parcel src) {
			readFromParcel(src);
		}
		
		private void readFromParcel(Parcel src) {
			// Read order: textAddition flag, infoTexts, slogan, logo flag, the six photo lists,
			// videos and pdfs. Every list or array is preceded by its count.
			if (src.readByte() > 0)
				textAddition = src.readParcelable(TextAddition.class.getClassLoader());
			int size = src.readInt();
			if (size > 0) {
				infoTexts = new InfoTexts[size];
				src.readTypedArray(infoTexts, InfoTexts.CREATOR);
			}
			slogan = src.readString();
			if (slogan.length() == 0)
				slogan = null;
			if (src.readByte() > 0)
				logo = src.readParcelable(EntryMedia.class.getClassLoader());
			size = src.readInt();
			if (size > 0) {
				// A list is replaced only when its count is positive; otherwise the empty list
				// from the field initialiser stays, so the lists remain non-null after reading.
				photos = new ArrayList<EntryMedia>(size);
				src.readTypedList(photos, EntryMedia.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				photosExcludedFromResultList = new ArrayList<EntryMedia>(size);
				src.readTypedList(photosExcludedFromResultList, EntryMedia.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				photosExcludedFromDetailEntry = new ArrayList<EntryMedia>(size);
				src.readTypedList(photosExcludedFromDetailEntry, EntryMedia.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				userPhotos = new ArrayList<EntryMedia>(size);
				src.readTypedList(userPhotos, EntryMedia.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				userPhotosExcludedFromResultList = new ArrayList<EntryMedia>(size);
				src.readTypedList(userPhotosExcludedFromResultList, EntryMedia.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				userPhotosExcludedFromDetailEntry = new ArrayList<EntryMedia>(size);
				src.readTypedList(userPhotosExcludedFromDetailEntry, EntryMedia.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				videos = new EntryVideo[size];
				src.readTypedArray(videos, EntryVideo.CREATOR);
			}
			size = src.readInt();
			if (size > 0) {
				pdfs = new EntryPdfs[size];
				src.readTypedArray(pdfs, EntryPdfs.CREATOR);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			if (textAddition != null) {
				dest.writeByte((byte)1);
				dest.writeParcelable(textAddition, 0);
			} else {
				dest.writeByte((byte)0);
			}
			if (infoTexts != null && infoTexts.length > 0) {
				dest.writeInt(infoTexts.length);
				dest.writeTypedArray(infoTexts, 0);
			} else {
				dest.writeInt(0);
			}
			dest.writeString(slogan != null ? slogan : "");
			if (logo != null) {
				dest.writeByte((byte)1);
				dest.writeParcelable(logo, 0);
			} else {
				dest.writeByte((byte)0);
			}
			// Each list is written as its size and then its elements, and an empty list writes
			// only 0, matching the size checks in readFromParcel.
			if (photos != null && photos.size() > 0) {
				dest.writeInt(photos.size());
				dest.writeTypedList(photos);
			} else {
				dest.writeInt(0);
			}
			if (photosExcludedFromResultList != null && photosExcludedFromResultList.size() > 0) {
				dest.writeInt(photosExcludedFromResultList.size());
				dest.writeTypedList(photosExcludedFromResultList);
			} else {
				dest.writeInt(0);
			}
			if (photosExcludedFromDetailEntry != null && photosExcludedFromDetailEntry.size() > 0) {
				dest.writeInt(photosExcludedFromDetailEntry.size());
				dest.writeTypedList(photosExcludedFromDetailEntry);
			} else {
				dest.writeInt(0);
			}
			if (userPhotos != null && userPhotos.size() > 0) {
				dest.writeInt(userPhotos.size());
				dest.writeTypedList(userPhotos);
			} else {
				dest.writeInt(0);
			}
			if (userPhotosExcludedFromResultList != null && userPhotosExcludedFromResultList.size() > 0) {
				dest.writeInt(userPhotosExcludedFromResultList.size());
				dest.writeTypedList(userPhotosExcludedFromResultList);
			} else {
				dest.writeInt(0);
			}
			if (userPhotosExcludedFromDetailEntry != null && userPhotosExcludedFromDetailEntry.size() > 0) {
				dest.writeInt(userPhotosExcludedFromDetailEntry.size());
				dest.writeTypedList(userPhotosExcludedFromDetailEntry);
			} else {
				dest.writeInt(0);
			}
			if (videos != null && videos.length > 0) {
				dest.writeInt(videos.length);
				dest.writeTypedArray(videos, 0);
			} else {
				dest.writeInt(0);
			}
			if (pdfs != null && pdfs.length > 0) {
				dest.writeInt(pdfs.length);
				dest.writeTypedArray(pdfs, 0);
			} else {
				dest.writeInt(0);
			}
		}
		
		public static final Parcelable.Creator<EntryContent> CREATOR = new Parcelable.Creator<EntryContent>() {
			@Override
			public EntryContent createFromParcel(Parcel in) {
				return new EntryContent(in); 
			}

			@Override
			public EntryContent[] newArray(int size) {
				return new EntryContent[size];
			}
		};
	}

	@Override
	public String getMapInfoWindowName() {
		// The map label is name.displayName, which init sets to "" rather than null when the name
		// object lacks it.
		return name!=null ? name.displayName : null;
	}

	@Override
	public String getMapInfoWindowAddress() {
		// The map address is the single-line form, with a comma between street and city.
		return address!=null ? address.getAddressString(false) : null;
	}

	@Override
	public boolean isShowableInMap() {
		// Only strictly positive coordinates count. An entry without an address reports 0 and one
		// with default coordinates reports -1, so neither is shown, and neither is an entry with
		// isAddressVisible false.
		return isAddressVisible && getLongitude()>0 && getLatitude()>0;
	}

	@Override
	public double getLongitude() {
		// 0 stands for no address; an address object without coordinates keeps its -1 default.
		return address!=null ? address.longitude : 0;
	}

	@Override
	public double getLatitude() {
		return address!=null ? address.latitude : 0;
	}

	@Override
	public boolean isRecommendation() {
		// True when additional exists and either isForceMePos1 or isNearbyMe is set; a missing
		// additional block gives false.
		return additional != null && (additional.isForceMePos1 || additional.isNearbyMe);
	}
}
