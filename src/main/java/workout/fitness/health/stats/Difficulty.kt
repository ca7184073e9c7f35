/*
 * Maps stored difficulty strings to levels without regard to case; any value other than normal or
 * hard falls back to EASY.
 */
package workout.fitness.health.stats

import java.util.Locale

enum class Difficulty(val value: String) {
    NORMAL("normal"),
    EASY("easy"),
    HARD("hard");

    companion object Factory {
        fun fromValue(value: String): Difficulty {
            return when (value.lowercase(Locale.getDefault())) {
                NORMAL.value -> NORMAL
                HARD.value -> HARD
                else -> EASY
            }
        }
    }
}
