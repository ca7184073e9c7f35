/*
 * User preference flags, stored as JSON by SettingsManager; the defaults apply when nothing is
 * stored.
 */
package workout.fitness.health.settings

data class SettingsData(
        var soundEnabled: Boolean = true,
        var dontShowNotificationsDialog: Boolean = false,
        var dontShowUserParamsDialog: Boolean = false
)
