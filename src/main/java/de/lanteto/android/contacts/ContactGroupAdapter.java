/*
 * Adapts the contact group list for a spinner. The closed view uses the stock simple_spinner_item
 * with ArrayAdapter's default text, while the drop-down rows built here show each group's
 * getGermanTitle. Rows are inflated through the activity in a weak reference, and only while it is
 * accessible.
 */
package de.lanteto.android.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.BaseFragmentActivityWeakReference;

import java.util.ArrayList;

public class ContactGroupAdapter extends ArrayAdapter<ContactGroupData> {

    private BaseFragmentActivityWeakReference mBaseFragmentActivityWeakReference;

    public ContactGroupAdapter(BaseFragmentActivityWeakReference baseFragmentActivityWeakReference, ArrayList<ContactGroupData> groupDataList) {
        super(baseFragmentActivityWeakReference.get(), android.R.layout.simple_spinner_item, groupDataList);
        mBaseFragmentActivityWeakReference = baseFragmentActivityWeakReference;
        
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        
        // With no recycled view and the activity gone, nothing is inflated and null is returned.
        if(convertView == null && mBaseFragmentActivityWeakReference.isActivityAccessible()) {
            LayoutInflater inflater = LayoutInflater.from(mBaseFragmentActivityWeakReference.get());
            convertView = inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
        }

        if(convertView != null) {
            // The inflated layout must contain android.R.id.text1; the title replaces its default
            // text.
            TextView tv1 = (TextView) convertView.findViewById(android.R.id.text1);
            ContactGroupData data = getItem(position);
            tv1.setText(data.getGermanTitle());
        }
        
        return convertView;
    }
}
