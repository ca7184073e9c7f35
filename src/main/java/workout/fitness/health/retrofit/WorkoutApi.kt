/*
 * Declares the Retrofit endpoints for workout content: male and female workout block lists, the
 * exercise catalogue and its localized text, and workout and program lists chosen by a path
 * segment.
 */
package workout.fitness.health.retrofit

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import workout.fitness.health.retrofit.models.ExerciseDTO
import workout.fitness.health.retrofit.models.ExerciseLocalizedFieldsDTO
import workout.fitness.health.retrofit.models.ProgramsDTO
import workout.fitness.health.retrofit.models.WorkoutItemDTO
import workout.fitness.health.retrofit.models.WorkoutsBlockDTO

/**
 * Each call returns a Single of the parsed list; the relative paths resolve against the Retrofit base
 * URL.
 */
interface WorkoutApi {

    @GET("workout_blocks_male")
    fun fetchMaleWorkoutBlocks(): Single<List<WorkoutsBlockDTO>>

    /**
     * The suffix is joined straight onto the path with no slash, so "_de" requests
     * exercises_localized_fields_de.
     */
    @GET("exercises_localized_fields{suffix}")
    fun fetchLocalizedExercises(@Path("suffix") suffix: String): Single<List<ExerciseLocalizedFieldsDTO>>

    @GET("workout_blocks_female")
    fun fetchFemaleWorkoutBlocks(): Single<List<WorkoutsBlockDTO>>

    /**
     * {workout} is replaced by the encoded argument, for example workouts/abs.
     */
    @GET("workouts/{workout}")
    fun fetchWorkouts(@Path("workout") workout: String): Single<List<WorkoutItemDTO>>

    @GET("exercises")
    fun fetchExercises(): Single<List<ExerciseDTO>>

    @GET("programs/{program}")
    fun fetchPrograms(@Path("program") program: String): Single<List<ProgramsDTO>>

}
