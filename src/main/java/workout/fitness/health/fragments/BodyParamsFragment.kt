/*
 * Screen for editing body parameters through a BodyParamsPicker. When loading ends it fills the
 * picker from the shared settings, registers itself for picker events and binds the toolbar. A
 * confirm or a gender change refreshes the data provider, and while the screen is resumed new
 * weight values are stored as timestamped weight entries. It keeps its own view lookup map,
 * cleared when the view is destroyed.
 */
package workout.fitness.health.fragments

import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageButton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import workout.fitness.health.R
import workout.fitness.health.database.entities.WeightEntry
import workout.fitness.health.views.BodyParamsPicker

class BodyParamsFragment : BaseFragment(), BodyParamsPicker.Listener {

    val logTag: String = BodyParamsFragment::class.java.simpleName
    override val layoutResId: Int get() = R.layout.fragment_body_params

    override fun onPickerConfirm() {
        // Refreshes shared data so other screens see the confirmed values.
        dataProvider.refresh()
    }

    // The Plan tab shows the new gender's blocks even when the user leaves without OK.
    override fun onGenderChanged() {
        dataProvider.refresh()
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        (getCachedView(R.id.body_params_view) as BodyParamsPicker).setValues(mySettings)
        (getCachedView(R.id.body_params_view) as BodyParamsPicker).setListener(this)
        bindToolbar()
    }

    /**
     * Called by restoreState when there is no saved bundle; the picker goes back to its initial
     * values.
     */
    override fun onNoArguments() {
        super.onNoArguments()
        (getCachedView(R.id.body_params_view) as BodyParamsPicker).reset()
    }

    /**
     * Added to subscriptions, so the stream stops in onPause and starts again in onResume.
     * Debounce stores only the last value after one quiet second: picking 70, 71 and 72 within a
     * second writes a single entry for 72.
     */
    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        // every new weight value is stored off the main thread
        subscriptions.add((getCachedView(R.id.body_params_view) as BodyParamsPicker).newWeightValuesSubject
                .debounce(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .map({
                    // Runs on the thread debounce emits from, the RxJava computation scheduler by
                    // default; the timestamp is taken at insert time, about one second after the
                    // last change.
                    newWeight ->
                    dataProvider
                            .database
                            .getWeightDao().insertWeight(WeightEntry(System.currentTimeMillis(), newWeight))
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IgnoreLongConsumer, Consumer<Throwable> { e -> Log.w(logTag, e) }))
    }

    /**
     * The back button goes through goBack, which asks the host to navigate back.
     */
    private fun bindToolbar() {
        val toolbar = getCachedView(R.id.toolbar_body_params) as Toolbar
        toolbar.title = getString(R.string.settings_health_params)
        (getCachedView(R.id.btn_back) as ImageButton).setOnClickListener { goBack() }
    }

    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
