/*
 * An opening-state filter whose toString gives the codes "0" for all entries and "1" for opened
 * entries only.
 */
package de.lanteto.android.searchresult;

public enum OpeningStateType
{
	OPENING_STATE_TYPE_OPENED_AND_CLOSED
	{
		@Override
		public String toString()
		{
			return "0";
		}
	},
	
	OPENING_STATE_TYPE_OPENED_ONLY
	{
		@Override
		public String toString()
		{
			return "1";
		}
	},
}
