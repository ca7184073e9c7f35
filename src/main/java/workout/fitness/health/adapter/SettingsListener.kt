package workout.fitness.health.adapter

/**
 * Callbacks from the settings screen; onItemValueChanged carries the new int value for value rows.
 */
interface SettingsListener {
    fun onItemValueChanged(item: SettingsItem, value: Int)
    fun onNotificationsToggled()
    fun onSoundToggled()
    fun onClose()
    fun onLanguageChanged()
    fun onRateRequested()
    fun onPrivacyRequested()
}
