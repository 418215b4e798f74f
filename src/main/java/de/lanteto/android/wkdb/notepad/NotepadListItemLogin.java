/*
 * List row that shows a login button instead of notepad content; clicking it opens the user
 * authentication dialog with the notepad as requester. The row reports itself as not enabled and
 * has no map item. Its ViewHolder, stored as the view's tag, keeps the button and the padding read
 * when the row was inflated.
 */
package de.lanteto.android.wkdb.notepad;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.fragments.map.MapFragmentItemInterface;
import de.lanteto.android.result.ResultListAdapter;
import de.lanteto.android.searchresult.ResultListItemInterface;
import de.lanteto.android.userauthentication.UserAuthenticationDialogFragment;
import de.lanteto.android.userauthentication.UserAuthenticationFragment;

public class NotepadListItemLogin implements ResultListItemInterface
{
    @Override
    public View getView(@NonNull final BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, View convertView, ViewGroup parent) {
        // A recycled convertView is returned unchanged, keeping the listener it already has.
        // Without a recycled view and with the activity gone, null is returned.
        if (convertView == null && baseFragmentActivityWeakReference.isActivityAccessible())
        {
            convertView = LayoutInflater.from(baseFragmentActivityWeakReference.get()).inflate(R.layout.notepad_list_item_login, null);

            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            holder.getLoginButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again on click, because the activity may be gone by the time the
                    // button is pressed.
                    if (baseFragmentActivityWeakReference.isActivityAccessible()) {
                        FragmentManager manager = baseFragmentActivityWeakReference.get().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        UserAuthenticationDialogFragment newFragment =
                                UserAuthenticationDialogFragment.newInstance(null,
                                        UserAuthenticationFragment.RegistrationOrLoginRequester.REGISTRATION_OR_LOGIN_REQUESTER_NOTEPAD);
                        newFragment.show(transaction, "USER_AUTHENTICATION_DIALOG_FRAGMENT_TAG");
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public ResultListAdapter.ItemViewType getViewType() {
        return ResultListAdapter.ItemViewType.NOTEPAD_LIST_ITEM_LOGIN;
    }


    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getDefaultPaddingLeft(View view) {
        // Only valid for views built by getView above, whose tag is this row's ViewHolder.
        return ((ViewHolder)view.getTag()).getContentViewPaddingLeft();
    }

    @Override
    public int getDefaultPaddingRight(View view) {
        return ((ViewHolder)view.getTag()).getContentViewPaddingRight();
    }

    @Override
    public MapFragmentItemInterface getAssociatedMapItem() {
        return null;
    }

    private static class ViewHolder
    {
        private final Button mLoginButton;
        private final int mContentViewPaddingLeft;
        private final int mContentViewPaddingRight;

        private ViewHolder(View contentView)
        {
            // The padding is read once at inflation and reported later by the padding getters.
            mContentViewPaddingLeft = contentView.getPaddingLeft();
            mContentViewPaddingRight = contentView.getPaddingRight();
            mLoginButton = (Button) contentView.findViewById(R.id.notepad_list_item_login_button);
        }

        public Button getLoginButton() {
            return mLoginButton;
        }

        public int getContentViewPaddingLeft() {
            return mContentViewPaddingLeft;
        }

        public int getContentViewPaddingRight() {
            return mContentViewPaddingRight;
        }
    }
}
