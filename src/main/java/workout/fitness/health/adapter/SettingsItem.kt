/*
 * Lists the settings rows in declaration order. Each row has a SettingsAdapter view type, a title
 * resource, an optional plain-text subtitle and an optional icon. The two integer settings also
 * give a default, a minimum and a stepCount value through computed properties.
 */
package workout.fitness.health.adapter

import workout.fitness.health.R

/**
 * subtitle defaults to an empty string and iconRes to null. The divider and the subheaders give no
 * icon.
 */
enum class SettingsItem(val type: Int, val titleRes: Int, val subtitle: String = "", val iconRes: Int? = null) {
    Divider(SettingsAdapter.TYPE_DIVIDER, R.string.settings_reminder),
    Reminder(SettingsAdapter.TYPE_ACTION, R.string.settings_reminder, iconRes = R.drawable.ic_settings_remineder),
    SubheaderWorkouts(SettingsAdapter.TYPE_SUBHEADER, R.string.settings_workout),
    RestTime(SettingsAdapter.TYPE_INT_VALUE, R.string.settings_rest_time, subtitle = "RestTime", iconRes = R.drawable.ic_settings_rest_time),
    CountDown(SettingsAdapter.TYPE_INT_VALUE, R.string.settings_countdown_time, subtitle = "Countdown", iconRes = R.drawable.ic_timer),
    SubheaderSound(SettingsAdapter.TYPE_SUBHEADER, R.string.settings_sound, subtitle = ""),
    Sound(SettingsAdapter.TYPE_TOGGLE, R.string.settings_sound, subtitle = "Sound", iconRes = R.drawable.ic_volume_up),
    SpeechPitch(SettingsAdapter.TYPE_LOW_NORMAL_HIGH, R.string.settings_speech_pitch, subtitle = "Pitch", iconRes = R.drawable.ic_volume_up),
    SpeechSpeed(SettingsAdapter.TYPE_LOW_NORMAL_HIGH, R.string.settings_speech_speed, subtitle = "Speed", iconRes = R.drawable.ic_volume_up),
    SubheaderHealthParams(SettingsAdapter.TYPE_SUBHEADER, R.string.settings_health_params),
    HealthParams(SettingsAdapter.TYPE_ACTION, R.string.settings_health_params, iconRes = R.drawable.ic_health),
    SubheaderLangugage(SettingsAdapter.TYPE_SUBHEADER, R.string.settings_language),
    ChooseLanguage(SettingsAdapter.TYPE_ACTION, R.string.settings_choose_language, subtitle = "Language", iconRes = R.drawable.ic_language),
    SubheaderSupport(SettingsAdapter.TYPE_SUBHEADER, R.string.settings_support_us),
    RateUs(SettingsAdapter.TYPE_ACTION, R.string.settings_rate_us, iconRes = R.drawable.ic_rate),
    PrivacyPolicyOur(SettingsAdapter.TYPE_ACTION, R.string.settings_our_privacy_policy, iconRes = R.drawable.ic_policy),
    PrivacyPolicyAppodeal(SettingsAdapter.TYPE_ACTION, R.string.settings_appodeal_privacy_policy, iconRes = R.drawable.ic_public),
    /**
     * The semicolon ends the entry list so the properties below can follow.
     */
    ;

    /**
     * Only RestTime and CountDown hold a numeric value; every other entry answers 0 here and in
     * the properties below.
     */
    val defaultValue: Int get() = when(this) {
        // RestTime starts at 180 with a minimum of 20, and CountDown starts at 30 with a minimum
        // of 10, so each default sits above its minimum.
        RestTime -> 180
        CountDown -> 30
        else -> 0
    }

    val minValue: Int get() = when(this) {
        RestTime -> 20
        CountDown -> 10
        else -> 0
    }

    /**
     * RestTime and CountDown share the value 5.
     */
    val stepCount: Int get() = when(this) {
        RestTime,
        CountDown -> 5
        else -> 0
    }
}
