package com.ralvaro.taxi.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds LockPatternView.SavedState from a parcel. newArray returns an array of the requested
 * size with every slot null.
 */
class SavedStateCreator implements Parcelable.Creator {
    /**
     * Instantiate a new LockPatternView.SavedState instance from a parcel.
     * 
     * @param in The parcel to read from.
     * @return A new LockPatternView.SavedState
     */
    @Override
    public LockPatternView.SavedState createFromParcel(Parcel in) {
        return new LockPatternView.SavedState(in);
    }

    /**
     * Instantiate an array of new LockPatternView.SavedState objects.
     * 
     * @param size The number to instantiate.
     * @return An array of new LockPatternView.SavedState objects.
     */
    @Override
    public LockPatternView.SavedState[] newArray(int size) {
        return new LockPatternView.SavedState[size];
    }
}
