/*
 * Reactive read of stored program schedules, plus insert, update and delete of a single
 * ProgramEntity.
 */
package workout.fitness.health.database.dao

import io.reactivex.Flowable
import workout.fitness.health.database.entities.ProgramEntity

abstract interface ProgramDao {

    fun observePrograms(): Flowable<List<ProgramEntity>>

    fun insertProgram(program: ProgramEntity)

    fun updateProgram(program: ProgramEntity)

    fun deleteProgram(program: ProgramEntity)
}
