package workout.fitness.health.database.entities

import java.io.Serializable

/**
 * User workout that contains exercises
 */
class Workout @JvmOverloads constructor(name: String = "") : Serializable {
    var id: Long = 0L
    /**
     * The id stays 0 until it is inserted, so Room can generate it.
     */
    var name: String = name
}
