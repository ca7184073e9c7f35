/*
 * A vertical RecyclerView list that owns its own ExerciseAdapter; every constructor installs a
 * linear layout manager, attaches that adapter and marks the size as fixed. Callers reach the
 * adapter through exercisesAdapter to supply data.
 */
package workout.fitness.health.views

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import workout.fitness.health.adapter.ExerciseAdapter

class ViewAllExercisePicker : RecyclerView {
    val LOG_TAG = ViewAllExercisePicker::class.java.simpleName

    constructor(context: Context) : super(context) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Property initializers run before a secondary constructor body, so exercisesAdapter is
        // already set here even though it is declared below.
        adapter = exercisesAdapter
        // Tells RecyclerView that adapter changes do not change this view's size, so it can skip
        // re-measuring.
        setHasFixedSize(true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = exercisesAdapter
        setHasFixedSize(true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = exercisesAdapter
        setHasFixedSize(true)
    }

    val exercisesAdapter: ExerciseAdapter = ExerciseAdapter()
}
