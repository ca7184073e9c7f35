package workout.fitness.health.adapter

/**
 * Callbacks from the settings screen; onValueClicked carries the position of the tapped value row.
 */
interface SettingsListener {
    fun onValueClicked(item: SettingsItem, position: Int)
    fun onReminderClicked()
    fun onHealthParamsClicked()
    fun onRateUsClicked()
    fun onChooseLanguageClicked()
    fun onOurPrivacyPolicyClicked()
    fun onAppodealPrivacyPolicyClicked()
}
