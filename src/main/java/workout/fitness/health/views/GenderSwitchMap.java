package workout.fitness.health.views;

import workout.fitness.health.stats.Gender;

/**
 * Switch map from Gender ordinals to switch case labels
 */
public final class GenderSwitchMap {
    /**
     * Ordinals not assigned below stay 0, so a switch using this map falls to its default branch
     * for every gender except MALE.
     */
    public static final int[] GENDER_CASES = new int[Gender.values().length];

    static {
        GENDER_CASES[Gender.MALE.ordinal()] = 1;
    }
}
