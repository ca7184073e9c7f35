/*
 * At construction, loads user parameters and settings flags from SharedPreferences as JSON into
 * process-wide companion state, which static getters read from anywhere. Instance setters change
 * that shared state and write it back. Changes to body parameters also recompute the cached daily
 * norm that calorie estimates use. Until an instance has been built, the getters return defaults
 * and the daily norm is 0.
 */
package workout.fitness.health.settings

import android.content.Context
import com.google.gson.Gson
import workout.fitness.health.stats.Gender

class SettingsManager(application: Context) {

    private val gson = Gson()
    private val prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    companion object {
        private const val prefsName = "SettingsPrefs"
        private const val userParamsKey = "UserParams"
        private const val settingsDataKey = "SettingsData"

        // Shared by all instances and read without locking; each new instance reloads these values
        // and overwrites them.
        private var userParams = UserParams()
        private var settingsData = SettingsData()
        // Stays 0 until user parameters are loaded or changed, which makes every calorie estimate
        // 0.
        private var cachedDailyNorm: Double = 0.0

        fun getDailyNorm() = cachedDailyNorm

        fun getUserParams() = userParams

        fun isMale() = getUserParams().isMale

        fun getGender(): Gender = if (isMale()) Gender.MALE else Gender.FEMALE

        fun isNotificationsDialogHidden(): Boolean = settingsData.dontShowNotificationsDialog

        fun isSoundEnabled() = settingsData.soundEnabled

        fun shouldShowUserParamsDialog() = !settingsData.dontShowUserParamsDialog
                && !getUserParams().isValid()
    }

    init {
        loadUserParams()
        loadSettingsData()
    }

    fun loadUserParams() {
        val userParamsJson = prefs.getString(userParamsKey, "")
        // When nothing is stored, the current parameters are kept and the cached norm is not
        // touched.
        if (userParamsJson == "") {
            return
        }
        // Malformed JSON falls back to default parameters instead of throwing.
        userParams = try {
            gson.fromJson(userParamsJson, UserParams::class.java)
        } catch (e: Exception) {
            UserParams()
        }
        cachedDailyNorm = userParams.calculateDailyNorm()
    }

    fun loadSettingsData() {
        val settingsDataJson = prefs.getString(settingsDataKey, "")
        if (settingsDataJson == "") {
            return
        }
        // Same fallback as for user parameters: unreadable JSON gives the default flags.
        settingsData = try {
            gson.fromJson(settingsDataJson, SettingsData::class.java)
        } catch (e: Exception) {
            SettingsData()
        }
    }

    fun setNotificationsDialogHidden(hidden: Boolean) {
        settingsData.dontShowNotificationsDialog = hidden
        saveSettingsData()
    }

    fun setUserParamsDialogHidden(hidden: Boolean) {
        settingsData.dontShowUserParamsDialog = hidden
        saveSettingsData()
    }

    fun toggleSound() {
        settingsData.soundEnabled = !settingsData.soundEnabled
        saveSettingsData()
    }

    fun setSoundEnabled(enabled: Boolean) {
        settingsData.soundEnabled = enabled
        saveSettingsData()
    }

    fun setGender(gender: Gender) {
        if (getGender() == gender) {
            // do not update daily norm if gender wasn't changed
            return
        }
        userParams.isMale = gender == Gender.MALE
        updateDailyNorm()
    }

    /**
     * Setters don't validate; a non-positive weight or height makes the parameters invalid, so the
     * BMR and the daily norm drop to 0.
     */
    fun setWeight(weight: Double) {
        userParams.weight = weight
        updateDailyNorm()
    }

    fun setHeight(height: Double) {
        userParams.height = height
        updateDailyNorm()
    }

    fun setBornYear(bornYear: Int) {
        userParams.bornYear = bornYear
        updateDailyNorm()
    }

    private fun saveSettingsData() {
        val editor = prefs.edit()
        editor.putString(settingsDataKey, gson.toJson(settingsData))
        editor.apply()
    }

    /**
     * Recomputes the norm first and then saves the parameters, so every body-parameter setter also
     * writes to storage.
     */
    fun updateDailyNorm() {
        cachedDailyNorm = userParams.calculateDailyNorm()
        saveUserParams()
    }

    fun saveUserParams() {
        val editor = prefs.edit()
        editor.putString(userParamsKey, gson.toJson(userParams))
        editor.apply()
    }

    /**
     * Reads an int under any name the caller chooses, from the same preferences file that holds
     * the JSON entries.
     */
    fun getSettingInt(settingName: String, default: Int): Int {
        return prefs.getInt(settingName, default)
    }

    fun putSettingInt(settingName: String, valueToPut: Int) {
        val editor = prefs.edit()
        editor.putInt(settingName, valueToPut)
        editor.apply()
    }
}
