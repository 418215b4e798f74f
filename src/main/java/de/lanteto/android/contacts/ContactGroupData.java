/*
 * Holds one contact group's title, numeric group id and system id, and works out a localized
 * display title once, at construction time. createGermanTitle maps the system ids Contacts,
 * Family, Friends and Coworkers, compared ignoring case, to string resources. If none of those
 * match, the title "Starred in Android" also maps to a string resource. Any other group keeps its
 * raw title. toString returns that display title, so any code that prints or lists the object
 * shows it.
 */
package de.lanteto.android.contacts;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;

public final class ContactGroupData {

    private String mTitle;

    private int mGroupId;

    private String mSystemId;

    private String mGermanTitle;

    public ContactGroupData(String title, int groupId, String systemId) {

        setTitle(title);
        setGroupId(groupId);
        setSystemId(systemId);
        // Must run after setTitle and setSystemId, because createGermanTitle reads both. Calling
        // those setters later does not refresh the stored display title.
        setGermanTitle(createGermanTitle());

    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public String getSystemId() {
        return mSystemId;
    }

    public void setSystemId(String systemId) {
        mSystemId = systemId;
    }

    @Override
    public String toString() {
        return mGermanTitle;
    }

    public String getGermanTitle() {
        return mGermanTitle;
    }

    public void setGermanTitle(String title) {
        mGermanTitle = title;
    }

    public String createGermanTitle() {

        String title;
        // Appending "" turns a null system id into the text "null", so equalsIgnoreCase is never
        // called on null. A null id then falls through to the title checks.
        String sysId = getSystemId() + "";

        // Matching ignores case, so for example a system id of "FRIENDS" still resolves to the
        // friends resource.
        if (sysId.equalsIgnoreCase("Contacts")) {
            title = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.account_group_picker_group_contacts);
        } else if (sysId.equalsIgnoreCase("Family")) {
            title = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.account_group_picker_group_family);
        } else if (sysId.equalsIgnoreCase("Friends")) {
            title = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.account_group_picker_group_friends);
        } else if (sysId.equalsIgnoreCase("Coworkers")) {
            title = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.account_group_picker_group_coworkers);
        } else if (getTitle() != null && getTitle().equalsIgnoreCase("Starred in Android")) {
            title = LantetoApplication.getComponent().context().getApplicationContext().getString(R.string.account_group_picker_group_favorites);
        } else {
            // Falls back to the raw title, which may be null.
            title = getTitle();
        }

        return title;
    }
}
