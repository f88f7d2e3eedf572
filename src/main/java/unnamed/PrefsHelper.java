/*
 * Wraps the app's default SharedPreferences, which the constructor fetches once from the given
 * Context. The getters return a fixed fallback when a key is missing. The setters check their
 * arguments, then commit with apply, which writes to disk in the background while later reads
 * already see the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class helper untuk SharedPreferences
 */
public class PrefsHelper
{
    private SharedPreferences prefs;
    private String defaultText = "";

    public PrefsHelper(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key)
    {
        // Returns defaultText when the key has never been stored.
        return prefs.getString(key, defaultText);
    }

    public void putString2(String key, String value)
    {
        // The checks run before any editor is opened, so a null argument throws
        // NullPointerException and nothing is written.
        requireNonNullKey(key);
        requireNonNullValue(value);

        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean2(String key, boolean value)
    {
        requireNonNullKey(key);

        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key)
    {
        // Returns false when the key has never been stored.
        return prefs.getBoolean(key, false);
    }

    public void requireNonNullKey(String key)
    {
        if(key == null)
        {
            // The exception carries no message, so the stack trace is the only clue to which
            // argument was null.
            throw new NullPointerException();
        }
    }

    public void requireNonNullValue(String value)
    {
        if(value == null)
        {
            throw new NullPointerException();
        }
    }
}
