package workout.fitness.health.database.entities

import java.io.Serializable

/**
 * {@link WorkoutProgram} done workout day
 */
class DoneProgramDay(var programName: String = "", var workoutName: String = "") : Serializable
