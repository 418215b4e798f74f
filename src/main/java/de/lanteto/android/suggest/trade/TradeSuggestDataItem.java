/*
 * Holds one trade suggestion, its text and numeric id, as a list row; it always reports the TRADE
 * view type, so the adapter inflates a trade row for it and lets it be picked.
 */
package de.lanteto.android.suggest.trade;

public class TradeSuggestDataItem implements TradeSuggestListItemInterface {

    private String mTrade;
    private int mId;

	public TradeSuggestDataItem() {

	}
	
	public TradeSuggestDataItem(String trade, int id) {
		this.mTrade = trade;
		this.mId = id;
	}
	
	public void setTrade(String trade) {
		this.mTrade = trade;
	}
	
	public String getTrade() {
		return mTrade;
	}
	
    public void setId(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }
    
	@Override
	public TradeSuggestListAdapter.ItemViewType getViewType() {
		return TradeSuggestListAdapter.ItemViewType.TRADE;
	}
}
