/*
 * Links a saved record to a CustomManagedFragment through a random key kept in the fragment's
 * arguments and a process-wide map from key to weak reference. The constructor gives the fragment
 * a key if it has none, registers it and adds itself to the fragment's records. A re-created
 * fragment reaches the map again only through register. The record parcels just its key and state
 * bundle, so a record restored from a parcel holds no fragment and finds one only by looking its
 * key up in the map.
 */
package com.zenrirex.app.managed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * Points back at a CustomManagedFragment by a key kept in its arguments, with a state for it. Fragments
 * register under their key when created, so a record still finds its fragment after re-creation.
 */
public class ManagedRBFragmentRecord implements Parcelable {
    private static final String ARG_KEY = "ARG_KEY_RECORD_KEY";
    /**
     * Weak values let a fragment be collected while still mapped, and getFragment then returns
     * null. One key maps to the latest registered instance, because put replaces the earlier
     * entry.
     */
    private static final HashMap<String, WeakReference<CustomManagedFragment>> FRAGMENTS = new HashMap<>();

    private final String key;
    private Bundle state;

    public ManagedRBFragmentRecord(CustomManagedFragment fragment, FragmentManager fm) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        // An existing key is kept, so a second record made for the same fragment shares its key
        // and map entry.
        if (fragment.getArguments().getString(ARG_KEY) == null) {
            fragment.getArguments().putString(ARG_KEY, UUID.randomUUID().toString());
        }
        key = fragment.getArguments().getString(ARG_KEY);
        register(fragment);
        fragment.addRecord(this);
    }

    private ManagedRBFragmentRecord(Parcel in) {
        // Reads in the same order writeToParcel writes: key first, then state.
        key = in.readString();
        state = in.readBundle(getClass().getClassLoader());
    }

    /** Registers a CustomManagedFragment that has a record key, so records find this instance. */
    public static void register(Fragment fragment) {
        String key = fragment.getArguments() == null ? null : fragment.getArguments().getString(ARG_KEY);
        // A fragment without arguments, without a key, or not a CustomManagedFragment is ignored.
        if (key != null && fragment instanceof CustomManagedFragment) {
            FRAGMENTS.put(key, new WeakReference<>((CustomManagedFragment) fragment));
        }
    }

    public CustomManagedFragment getFragment() {
        WeakReference<CustomManagedFragment> ref = FRAGMENTS.get(key);
        return ref == null ? null : ref.get();
    }

    public String getKey() {
        return key;
    }

    /**
     * Null until saveState or a parcel carrying a bundle supplies one.
     */
    public Bundle getState() {
        return state;
    }

    public void saveState(Bundle state) {
        this.state = state;
    }

    /** Unregisters this record from its fragment. */
    public void drop() {
        // Does nothing when the key was never registered in this process or the fragment has been
        // collected.
        CustomManagedFragment fragment = getFragment();
        if (fragment != null) {
            fragment.removeRecord(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeBundle(state);
    }

    public static final Creator<ManagedRBFragmentRecord> CREATOR = new Creator<ManagedRBFragmentRecord>() {
        @Override
        public ManagedRBFragmentRecord createFromParcel(Parcel in) {
            return new ManagedRBFragmentRecord(in);
        }

        @Override
        public ManagedRBFragmentRecord[] newArray(int size) {
            return new ManagedRBFragmentRecord[size];
        }
    };
}
