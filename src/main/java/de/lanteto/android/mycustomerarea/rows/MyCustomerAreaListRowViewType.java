package de.lanteto.android.mycustomerarea.rows;

/**
 * Types of row views for the customer area list
 *
 */
public enum MyCustomerAreaListRowViewType
{
	/**
	 * Each row class returns exactly one of these constants.
	 */
	HEADER_ROW,
	OPTIONS_GAP_ROW,
	HISTORY_HEADER_ROW,
	HISTORY_ENTRY_ROW,
	HISTROY_NO_ENTRIES_ROW,
	HISTORY_ENTRY_DIVIDER,
}
