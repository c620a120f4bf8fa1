/*
 * Declares a key-value preference store modelled on Android's SharedPreferences. Typed getters
 * read values with a caller-given fallback. edit returns an Editor that batches puts and removals
 * until commit, and listeners can be registered to hear which key changed. Only the contract is
 * declared here: storage, threading and when listeners fire are left to the implementing class.
 */
package unnamed;

import java.util.Map;

/**
 * 类似 Android SharedPreferences 的接口。
 */
public interface SharedPrefs {

    /**
     * Returns every stored entry by key. The values can be of any of the typed kinds, so callers
     * must check a value's type before casting it.
     */
    Map<String, ?> getAll();

    /**
     * defValue is the fallback for a missing key. Whether a key stored with another type throws or
     * falls back is up to the implementation; the same applies to the int, long, float and boolean
     * getters below.
     */
    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    float getFloat(String key, float defValue);

    boolean getBoolean(String key, boolean defValue);

    /**
     * Tells an absent key apart from one stored with a value equal to the default, which the
     * getters alone cannot do.
     */
    boolean contains(String key);

    boolean isEmpty();

    /**
     * Each call returns an Editor whose changes stay pending until its commit; commit's boolean
     * result reports whether the write-back succeeded.
     */
    SharedPrefs.Editor edit();

    /**
     * Listeners receive the store and the key. To stop callbacks, pass the same instance to
     * unregisterOnChangeListener.
     */
    void registerOnChangeListener(SharedPrefs.OnChangeListener onChangeListener);

    void unregisterOnChangeListener(SharedPrefs.OnChangeListener onChangeListener);
    /**
     * Interface for callbacks to be invoked when the shared preference changed
     */
    interface OnChangeListener {
        /**
         * Called when a shared preference is changed, added, or removed.
         * @param sharedPreferences The {@link SharedPrefs} that received
         *            the change.
         * @param key The key of the preference that was changed, added, or
         *            removed.
         */
        void onSharedPreferenceChanged(SharedPrefs sharedPreferences, String key);
    }

    /**
     * Interface used for modifying values in a {@link SharedPrefs}. Changes
     * made in an editor are written back once {@link #commit} is called.
     */
    interface Editor {
        /**
         * Set a String value in the preferences editor, to be written back once
         * {@link #commit} is called.
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor putString(String key, String value);
        /**
         * Set a boolean value in the preferences editor, to be written back once
         * {@link #commit} is called.
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor putBoolean(String key, boolean value);
        /**
         * Set a float value in the preferences editor, to be written back once
         * {@link #commit} is called.
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor putFloat(String key, float value);
        /**
         * Set a int value in the preferences editor, to be written back once
         * {@link #commit} is called.
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor putInt(String key, int value);
        /**
         * Set a long value in the preferences editor, to be written back once
         * {@link #commit} is called.
         * @param key The name of the preference to modify.
         * @param value The new value for the preference.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor putLong(String key, long value);
        /**
         * Mark in the editor that a preference value should be removed once
         * {@link #commit} is called.
         * @param key The name of the preference to remove.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor remove(String key);
        /**
         * Mark in the editor to remove <em>all</em> values from the
         * preferences once {@link #commit} is called.
         * @return Returns a reference to the same Editor object, so you can
         *         chain put calls together.
         */
        SharedPrefs.Editor clear();
        /**
         * Commit your preferences changes back from this Editor to the
         * {@link SharedPrefs} object it is editing.
         */
        boolean commit();
    }
}
