/*
 * Shows a page whose logo view, when tapped, opens a link read from a string resource. The
 * activity is passed as the fragment's weak reference. The view is inflated without attaching, so
 * the fragment manager adds it to the container.
 */
package de.lanteto.android.info;

import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.utils.SystemUtils;

public class InfoTuevFragment extends BaseFragment  {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tuevCertificateFragmentView = inflater.inflate(R.layout.info_tuev_fragment, container, false);
        tuevCertificateFragmentView.findViewById(R.id.info_tuev_fragment_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openUrl(getWeakReferenceForActivity(), getResources().getString(
                        R.string.info_fragment_tuev_link));
            }
        });
        return tuevCertificateFragmentView;
    }
}
