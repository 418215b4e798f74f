package de.lanteto.android;

/** Manifest class contains the inner permission class
 * to declare the c2d_message permission. */
public final class Manifest {

    /** Permission names declared by the app.
     *
     */
    public static final class permission {

        /** Name of the C2D_MESSAGE permission.
         *
         */
        public static final String C2D_MESSAGE = "de.lanteto.android.permission.C2D_MESSAGE";
    }
}
