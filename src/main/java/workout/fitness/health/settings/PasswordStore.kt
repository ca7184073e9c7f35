/*
 * Saves and reads one password string in the private SettingsPrefs file, the same preferences file
 * that SettingsManager uses.
 */
package workout.fitness.health.settings

import android.content.Context

class PasswordStore(context: Context) {
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    companion object {
        private const val prefsName = "SettingsPrefs"
        private const val passwordKey = "KeyPassword"
    }

    fun savePassword(password: String){
        val editor = prefs.edit()
        editor.putString(passwordKey, password)
        // apply writes to disk in the background, but the new value can be read at once.
        editor.apply()
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    fun getPassword(): String = prefs.getString(passwordKey, "")

}
