/*
 * Ties each stats category to a lookup key and a drawable icon; fromKey resolves a key through a
 * map built once from all entries.
 */
package workout.fitness.health.stats

import workout.fitness.health.R

enum class StatsCategory(private val key: String, val iconRes: Int) {
    BODY("fullbody", R.drawable.stats_fullbody),
    ARMS("arms", R.drawable.stats_arms),
    CHEST("chest", R.drawable.stats_chest),
    SHOULDERS("shoulders", R.drawable.stats_shoulder),
    BUTT("butt", R.drawable.stats_butt),
    WEIGHTLOSS("weight_loss", R.drawable.stats_weightloss),
    BEACH("beach", R.drawable.stats_beach),
    BIKINI("bikini", R.drawable.stats_bikini),
    ABS("abs", R.drawable.stats_abs),
    STRETCHING("stretch", R.drawable.stats_stretching),
    LEGS("legs", R.drawable.stats_legs);

    companion object Factory {
        private val byKey = enumValues<StatsCategory>().associateBy { it.key }

        fun fromKey(key: String?): StatsCategory {
            // Keys that StringUtils.isBlank rejects, and keys with no exact case-sensitive match,
            // resolve to BODY, so the result is never null.
            if (StringUtils.isBlank(key)) return BODY
            return byKey[key] ?: BODY
        }
    }
}
