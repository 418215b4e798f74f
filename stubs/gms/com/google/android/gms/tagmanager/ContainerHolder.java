/*
 * Stand-in for the Google Play services interface ContainerHolder: the result of loading a Tag
 * Manager container. Tag Manager is not served here, so no newer container ever arrives: the
 * ContainerAvailableListener is kept but never called.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public final class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Status mStatus;
    private ContainerAvailableListener mContainerAvailableListener;

    ContainerHolder(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        mContainerAvailableListener = listener;
    }
}
