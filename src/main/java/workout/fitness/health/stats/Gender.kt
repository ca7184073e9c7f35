/*
 * Two genders with their string values; byValue indexes them by that value.
 */
package workout.fitness.health.stats

enum class Gender(private val value: String) {
    MALE("male"),
    FEMALE("female");

    companion object Factory {
        private val byValue = enumValues<Gender>().associateBy { it.value }
    }
}
