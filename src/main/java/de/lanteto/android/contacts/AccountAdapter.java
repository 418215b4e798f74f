/*
 * Supplies the account list for a spinner. The closed spinner shows each AccountData with the
 * stock simple_spinner_item layout, while getDropDownView builds a row with name, type label and
 * icon. The activity is reached through a weak reference, so rows are inflated only while it is
 * accessible.
 */
package de.lanteto.android.contacts;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;
import de.lanteto.android.app.LantetoApplication;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<AccountData> {

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    public AccountAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, ArrayList<AccountData> accountDataList) {
        // ArrayAdapter works on the given list itself, so refilling that list and calling
        // notifyDataSetChanged updates the spinner.
        super(baseFragmentActivityWeakReference.get(), android.R.layout.simple_spinner_item, accountDataList);
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        
        setDropDownViewResource(R.layout.account_group_spinner_item);
    }

    @Override
    public View getDropDownView(final int position, View convertView,
            final ViewGroup parent) {
        
        // With no recycled view and the activity gone, nothing is inflated and null is returned.
        if(convertView == null && mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            LayoutInflater inflater = LayoutInflater.from(mBaseFragmentActivityWeakReference.get());
            convertView = inflater.inflate(R.layout.account_group_spinner_item, parent, false);
        }

        if(convertView != null) {

            TextView tv1 = (TextView) convertView.findViewById(R.id.account_group_spinner_item_first_line);
            TextView tv2 = (TextView) convertView.findViewById(R.id.account_group_spinner_item_second_line);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.account_group_spinner_item_icon);
            AccountData data = getItem(position);
            tv1.setText(data.getName());
            tv2.setText(data.getTypeLabel());
            Drawable icon = data.getIcon();
            // Entries without an icon get the platform default app icon, loaded through the
            // application context.
            if(icon == null) {
                icon = ContextCompat.getDrawable(LantetoApplication.getComponent().context().getApplicationContext(), android.R.drawable.sym_def_app_icon);
            }
            imageView.setImageDrawable(icon);
        }
        
        return convertView;
    }
}
