/*
 * Holds one labelled media field of a detail entry, either parsed from a tilde-separated string by
 * fromString or built with the full constructor, and read back through getters. The object is
 * Serializable, so its data strings travel with it.
 */
package de.lanteto.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DataDetailEntryMediaField implements Serializable
{
	public static final long serialVersionUID = 987654321L;

	public static final String TYPE_SLOGAN = "0";
	public static final String TYPE_TRADES = "1";
	public static final String TYPE_LINKS = "2";
	public static final String TYPE_CARDS = "3";
	public static final String TYPE_OPENING_1 = "4";
	public static final String TYPE_OPENING_2 = "5";
	public static final String TYPE_OPENING_3 = "6";
	public static final String TYPE_ADDITIONAL_INFO = "7";

	private String label;
	private String type;
	private int count;

	/**
	 * Starts empty so fromString can append to it; the full constructor replaces it with the
	 * caller's list as given.
	 */
	private ArrayList<String> data = new ArrayList<String>();


	public DataDetailEntryMediaField()
	{

	}
	
	public DataDetailEntryMediaField(String label, String type, int count, ArrayList<String> data)
	{
		this.label = label;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	public void fromString(String source)
	{
		// Limit -1 keeps trailing empty fields, so "L~4~2~a~" splits into five parts and the last
		// one is empty.
		String[] dataArray = source.split("\\~", -1);

		// Label, type and count need three parts; with fewer, count and data keep their earlier
		// values.
		if(dataArray.length < 3)
		{
			// broken data
			label = "Broken Data";
			type = null;
		}
		else
		{
			label = dataArray[0];
			type = dataArray[1];
			// Throws NumberFormatException when the third part is not an integer.
			count = Integer.parseInt(dataArray[2]);

			if(count > 0)
			{
				for(int i=0;i<count;i++)
				{
					// Pads with empty strings when fewer values than count follow, so "L~4~3~a"
					// yields data [a, "", ""]; values are appended, so entries from an earlier
					// call stay in the list.
					if(dataArray.length > (i+3))
					{
						data.add(dataArray[i+3]);
					}
					else
					{
						data.add("");
					}
				}
			}
		}
	}

	public String getType()
	{
		return type;
	}

	public String getLabel()
	{
		return label;
	}

	public int getCount()
	{
		return count;
	}

	public ArrayList<String> getData()
	{
		return data;
	}
}
