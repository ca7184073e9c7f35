package workout.fitness.health.views;

import workout.fitness.health.stats.Difficulty;

/**
 * Switch map from Difficulty ordinals to switch case labels
 */
public final class DifficultySwitchMap {
    /**
     * Unlisted ordinals stay 0 and reach the default branch; any other difficulty, including EASY
     * if it exists, maps there.
     */
    public static final int[] DIFFICULTY_CASES = new int[Difficulty.values().length];

    static {
        DIFFICULTY_CASES[Difficulty.NORMAL.ordinal()] = 1;
        DIFFICULTY_CASES[Difficulty.HARD.ordinal()] = 2;
    }
}
