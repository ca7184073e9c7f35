/*
 * Stream of stored weight entries and an insert that returns a row id.
 */
package workout.fitness.health.database.dao

import io.reactivex.Flowable
import workout.fitness.health.database.entities.WeightEntry

/**
 * Dao to work with SqlWeightHistory
 */
abstract interface WeightDao {

    fun observeWeights(): Flowable<List<WeightEntry>>

    fun insertWeight(weight: WeightEntry): Long

}
