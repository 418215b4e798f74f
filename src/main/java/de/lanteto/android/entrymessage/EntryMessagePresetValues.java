/*
 * Keeps the message subject choices as two index-aligned lists: the dropdown labels shown in the
 * spinner, and the email subject sent for each label. The single instance is built on the first
 * getInstance call. It is filled from a locally stored file, or from the copy in the assets' cdn
 * folder when that file is missing or empty. initWithServerResponse replaces both lists in memory,
 * while writeDataToCache only stores the raw array for the next load, so keeping both current
 * needs both calls.
 */
package de.lanteto.android.entrymessage;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.FileHandler;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry message picklist data.
 */
public class EntryMessagePresetValues
{
	private static EntryMessagePresetValues mInstance;
	private static String mCacheFileName = "enry_message_subjects.txt";
	
	/**
	 * Position i in both lists belongs to the same entry, and every add goes to both lists.
	 */
	private ArrayList<String> mDropDownLabels = new ArrayList<>();
	private ArrayList<String> mEmailSubjects = new ArrayList<>();
	
	private EntryMessagePresetValues()
	{
		readDataFromCache();
	}
	
	public static EntryMessagePresetValues getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new EntryMessagePresetValues();
		}
		
		return mInstance;
	}
	
	public void initWithServerResponse(JSONArray subjectAndDropdownLabelList)
	{
		// Both lists are cleared, so this call replaces earlier data rather than merging with it.
		mDropDownLabels.clear();
		mEmailSubjects.clear();
		
		if (subjectAndDropdownLabelList != null)
		{
			for (int i = 0; i < subjectAndDropdownLabelList.length(); i++)
			{
				JSONObject item = subjectAndDropdownLabelList.optJSONObject(i);
				
				// optString yields "" for a missing key, so an entry without an email keeps a
				// blank subject paired with its label.
				String email = item.optString("email");
				String dropdown = item.optString("dropdown");
				// Entries whose label counts as empty are skipped in both lists, which keeps the
				// lists aligned.
				if (!StringUtils.isNullOrEmpty(dropdown, true))
				{
					LogWrapper.d("EntryMessagePresetValues", "dropdown = " + dropdown);
					mDropDownLabels.add(dropdown);
					mEmailSubjects.add(email);
				}
			}
		}
		
		// When no usable entry was found, including on null input, one dummy string resource
		// serves as both label and subject, so the lists are never empty after this method runs.
		if (mDropDownLabels.size() == 0)
		{
			mDropDownLabels.add(LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(R.string.entry_send_message_dummy_subject));
			mEmailSubjects.add(LantetoApplication.getComponent().context().getApplicationContext().getResources().getString(R.string.entry_send_message_dummy_subject));
		}
	}
	
	private void readDataFromCache()
	{
		String fileData = FileHandler.readFromLocalStorage(mCacheFileName, null);
		
		if (fileData == null || fileData.length() == 0)
		{
			fileData = FileHandler.readFromAssetsFolder("cdn/" + mCacheFileName);
		}
		
		// If neither source has data or the JSON fails to parse, initWithServerResponse is not
		// called and the lists stay empty, without the dummy entry.
		if (fileData != null && fileData.length() > 0)
		{
			try
			{
				JSONArray subjectList = new JSONArray(fileData);
				initWithServerResponse(subjectList);
			}
			catch (JSONException e)
			{
				LogWrapper.d("EntryMessagePresetValues", "readFromCache(): Cannot convert string to JSONObject");
			}
		}
		else
		{
			LogWrapper.d("EntryMessagePresetValues", "File " + mCacheFileName + " is empty or does not exist");
		}
	}
	
	public void writeDataToCache(JSONArray subjectAndDropdownLabelList)
	{
		if (subjectAndDropdownLabelList != null)
		{
			// A null array leaves the existing file untouched.
			FileHandler.deleteFile(mCacheFileName);
			FileHandler.writeToLocalStorage(mCacheFileName, subjectAndDropdownLabelList.toString());
		}
	}
	
	public ArrayList<String> getDropdownLabels()
	{
		return mDropDownLabels;
	}
	
	/**
	 * Returns the subject at the position of the first matching label, so with labels [A, B] and
	 * subjects [x, y], B gives y. A label that is not in the list, or has no subject at its
	 * position, is returned unchanged, so C gives C.
	 */
	public String getEmailSubjectForDropdownLabel(String dropDownLabel)
	{
		String emailSubject = null;
		
		for (int i = 0; i < mDropDownLabels.size(); i++)
		{
			if (mDropDownLabels.get(i).equals(dropDownLabel))
			{
				if (i < mEmailSubjects.size())
				{
					emailSubject = mEmailSubjects.get(i);
				}
				
				break;
			}
		}
		
		if (emailSubject == null)
		{
			emailSubject = dropDownLabel;
		}
		
		return emailSubject;
	}
}
