/*
 * Wraps one value of any type so it can travel in a Parcel via writeValue and readValue. The class
 * loader used for reading is static and shared: each constructor call with a non-null value
 * replaces it with that value's loader.
 */
package de.lanteto.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class GenericParcelable<T> implements Parcelable {

    // classLoader required by parcelable
    private static ClassLoader mClassLoader = GenericParcelable.class.getClassLoader();

    public static final Creator<GenericParcelable> CREATOR = new Creator<GenericParcelable>() {
        @Override
        public GenericParcelable createFromParcel(Parcel in) {
            return new GenericParcelable(in);
        }

        @Override
        public GenericParcelable[] newArray(int size) {
            return new GenericParcelable[size];
        }
    };

    private T mValue;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcelOut, int flags) {
        parcelOut.writeValue(mValue);
    }

    public GenericParcelable(T value) {
        mValue = value;
        if (mValue != null) {
            mClassLoader = value.getClass().getClassLoader();
        }
    }

    private GenericParcelable(Parcel parcelIn) {
        try {
            // The cast is unchecked; a failed read is printed, and mValue stays null.
            mValue = (T) parcelIn.readValue(mClassLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public T getValue() {
        return mValue;
    }
}
