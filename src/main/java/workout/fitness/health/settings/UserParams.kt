/*
 * Body parameters from which a basal metabolic rate and its per-second share are derived.
 */
package workout.fitness.health.settings

import java.util.Calendar

data class UserParams(
        var isMale: Boolean = true,
        var height: Double = 0.0,
        var weight: Double = 0.0,
        var bornYear: Int = Calendar.getInstance().get(Calendar.YEAR) - 20
) {

    /**
     * Height and weight default to 0, so a new instance is invalid until both are set.
     */
    fun isValid(): Boolean = height > 0 && weight > 0 && bornYear > 0

    fun isWeightMissing() = weight <= 0

    fun calculateBmr(): Double {
        return when {
            !isValid() -> 0.0
            isMale -> (10 * weight + 6.25 * height - 5 * getAge() + 5)
            else -> (10 * weight + 6.25 * height - 5 * getAge() - 161)
        }
    }

    /**
     * Spreads the daily BMR over 86400 seconds; for a 30-year-old male, 70 kg and 175 cm: 700 +
     * 1093.75 - 150 + 5 = 1648.75, about 0.0191 per second.
     */
    fun calculateDailyNorm(): Double = Math.max(calculateBmr() / (24 * 60 * 60.0), 0.0)

    fun getAge() = Calendar.getInstance().get(Calendar.YEAR) - bornYear

}
