/*
 * Defines five distinct integer request codes, one per Android runtime permission, so permission
 * requests can be told apart by their code.
 */
package de.lanteto.android.permissions;

public class Permissions {

    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 1;

    public static final int WRITE_CONTACT_PERMISSION_REQUEST_CODE = 2;
    
    public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 3;

    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 4;

    public static final int CAMERA_PERMISSION_REQUEST_CODE = 5;

}
