package de.lanteto.android.suggest.trade;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.fragments.DialogFragmentWithEmbeddedFragment;
import de.lanteto.android.metasearch.wkdb.WKDBMainScreenSearchFragment;

/**
 * Lets the user type a trade and shows the trades the webservice suggests for it. The picked
 * suggestion, or the typed text when the keyboard action is used, is handed to the search form
 * through WKDBMainScreenSearchFragment.sendBroadcastToUpdateTrade. Displayed inside a
 * {@link TradeSuggestDialogFragment}.
 */
public class TradeSuggestFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TRADE_INTENT_PARAM = "TradeSuggestFragment.TRADE_INTENT_PARAM";

    private EditText mTradeEditText;
    private TradeSuggestFragmentViewModel mTradeSuggestFragmentViewModel;

    /**
     * @param trade the text the input field starts with, may be null
     */
    public static TradeSuggestFragment newInstance(String trade) {
        TradeSuggestFragment fragment = new TradeSuggestFragment();
        Bundle args = new Bundle();
        args.putString(TRADE_INTENT_PARAM, trade);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_suggest_fragment_layout, container, false);

        ListView listView = (ListView) view.findViewById(R.id.trade_suggest_fragment_list);
        listView.setOnItemClickListener(this);

        // The activity reference must be set before the list view, which builds the adapter.
        mTradeSuggestFragmentViewModel = ViewModelProviders.of(this).get(TradeSuggestFragmentViewModel.class);
        mTradeSuggestFragmentViewModel.setWeakReferenceForActivity(getWeakReferenceForActivity());
        mTradeSuggestFragmentViewModel.setSuggestListView(listView);

        mTradeEditText = (EditText) view.findViewById(R.id.trade_suggest_fragment_input_edit_text);
        // Only on first creation; after a restore the field keeps the text the user typed.
        if (savedInstanceState == null && getArguments() != null && getArguments().getString(TRADE_INTENT_PARAM) != null) {
            mTradeEditText.setText(getArguments().getString(TRADE_INTENT_PARAM));
            mTradeEditText.setSelection(mTradeEditText.getText().length());
        }
        mTradeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mTradeSuggestFragmentViewModel.onInputChanged(s.toString());
            }
        });
        mTradeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onTradeChosen(v.getText().toString());
                return true;
            }
        });

        // The list starts with the suggestions for the given text, which may be empty.
        mTradeSuggestFragmentViewModel.onInputChanged(mTradeEditText.getText().toString());

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // Only trade rows are enabled, so loading and error rows never get here.
        if (item instanceof TradeSuggestDataItem) {
            onTradeChosen(((TradeSuggestDataItem) item).getTrade());
        }
    }

    private void onTradeChosen(String trade) {
        hideKeyboard(mTradeEditText.getWindowToken());

        WKDBMainScreenSearchFragment.sendBroadcastToUpdateTrade(trade);

        if (getHasDialogFragmentAsRoot()) {
            DialogFragmentWithEmbeddedFragment.sendBroadcastToCloseFragment();
        }
    }
}
