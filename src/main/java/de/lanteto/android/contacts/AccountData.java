package de.lanteto.android.contacts;

import android.accounts.AuthenticatorDescription;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import de.lanteto.android.app.LantetoApplication;

/**
 * One entry of the account spinner: an account name with the authenticator of its type. The
 * device entry has no authenticator, so its type, type label and icon are null. toString returns
 * the name, which the collapsed spinner shows.
 */
public final class AccountData {

    private String mName;

    private AuthenticatorDescription mAuthenticatorDescription;

    public AccountData(String name, AuthenticatorDescription authenticatorDescription) {
        mName = name;
        mAuthenticatorDescription = authenticatorDescription;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mAuthenticatorDescription != null ? mAuthenticatorDescription.type : null;
    }

    /**
     * The label comes from the authenticator's own package, e.g. "Google" for com.google. Null
     * when there is no authenticator or its label cannot be read.
     */
    public String getTypeLabel() {
        if (mAuthenticatorDescription != null && mAuthenticatorDescription.labelId != 0) {
            PackageManager packageManager = LantetoApplication.getComponent().context().getApplicationContext().getPackageManager();
            CharSequence label = packageManager.getText(mAuthenticatorDescription.packageName, mAuthenticatorDescription.labelId, null);
            if (label != null) {
                return label.toString();
            }
        }
        return null;
    }

    /**
     * The icon comes from the authenticator's own package. Null when there is no authenticator or
     * its icon cannot be read; the adapter then shows a default icon.
     */
    public Drawable getIcon() {
        if (mAuthenticatorDescription != null && mAuthenticatorDescription.iconId != 0) {
            PackageManager packageManager = LantetoApplication.getComponent().context().getApplicationContext().getPackageManager();
            return packageManager.getDrawable(mAuthenticatorDescription.packageName, mAuthenticatorDescription.iconId, null);
        }
        return null;
    }

    @Override
    public String toString() {
        return mName;
    }
}
