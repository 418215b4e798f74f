package de.lanteto.android.domain;

import java.io.Serializable;

/**
 * A phone number as the database of version 26 stored it: a serialized list of these objects per
 * entry. Only read back by DatabaseUtilsV26 when the database is upgraded, so the class name, the
 * fields and the serialVersionUID (the one DataDetailEntryMediaField of the same version uses) must
 * stay as they are.
 */
public class PhoneNumber implements Serializable
{
	public static final long serialVersionUID = 987654321L;

	/**
	 * Area code with its leading zero, e.g. "030".
	 */
	private String area;
	private String number;
	/**
	 * The number without the area code.
	 */
	private String line;
	/**
	 * 2 is fax, 3 is mobile, every other value a phone.
	 */
	private int type;

	public String getArea()
	{
		return area;
	}

	public String getNumber()
	{
		return number;
	}

	public String getLine()
	{
		return line;
	}

	public int getType()
	{
		return type;
	}
}
