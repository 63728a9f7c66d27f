/*
 * Key-value setting with an enabled flag that Android can pass between components as a Parcelable.
 * Equality and hashing depend only on the key and the flag, never on the value. A parcel carries
 * only the key, which the private constructor reads back.
 */
package com.TalraVio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Setting implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild a Setting from writeToParcel's output, and
     * newArray to allocate typed arrays.
     */
    public static final Creator<Setting> CREATOR = new Creator<Setting>() {
        @Override
        public Setting createFromParcel(Parcel in) {
            return new Setting(in);
        }

        @Override
        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };

    private String key;
    private String value;
    private boolean enabled;

    // Only the key is restored from a parcel.
    private Setting(Parcel in) {
        this.key = in.readString();
    }

    public Setting(String key, String value, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
        this.value = value;
    }

    private boolean isEnabled() {
        return enabled;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Two settings are equal when their enabled flags match and their keys are both null or equal.
     * For example, ("a","x",true) equals ("a","y",true).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Setting)) return false;

        Setting setting = (Setting) o;

        if (isEnabled() != setting.isEnabled()) return false;

        if (getKey() != null) return getKey().equals(setting.getKey());

        return setting.getKey() == null;
    }

    /**
     * Uses the same fields as equals so that equal objects hash alike. For example, key "a" with
     * enabled false gives 97*31 = 3007, and a null key with enabled true gives 1.
     */
    @Override
    public int hashCode() {
        int result = getKey() != null ? getKey().hashCode() : 0;
        result = 31 * result + (isEnabled()? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the single string that the Parcel constructor reads. Any field added here must be
     * read there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }
}
