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
    public static final int[] $SwitchMap$workout$fitness$health$model$Gender = new int[Gender.values().length];

    static {
        $SwitchMap$workout$fitness$health$model$Gender[Gender.MALE.ordinal()] = 1;
    }
}
