/*
 * List screen base that builds a RecyclerView, layout manager and adapter during loading and
 * connects them once loading ends. Subclasses provide the list view and the adapter and may
 * replace the default vertical layout manager. It keeps its own view lookup map in place of the
 * base one, emptied when the view is destroyed.
 */
package workout.fitness.health.fragments

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import java.util.HashMap

/**
 * List screen whose list view, layout manager and adapter are created in loadData and attached in
 * onDataLoaded, which the base class calls on the main thread.
 */
abstract class BaseListFragment : BaseFragment() {

    /**
     * lateinit: calling scrollToTop before initList has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseListView: RecyclerView
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var defaultAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun scrollToTop() {
        baseListView.scrollToPosition(0)
    }

    /**
     * Subclasses that override this must call super, or the list gets no layout manager or
     * adapter.
     */
    override fun onDataLoaded() {
        attachList()
    }

    override fun loadData() {
        super.loadData()
        initList()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun attachList() {
        baseListView.layoutManager = layoutManager
        baseListView.adapter = defaultAdapter
    }

    open fun createLayoutManager(): RecyclerView.LayoutManager {
        // Vertical and not reversed, so position 0 is at the top.
        return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    open fun initList() {
        // All three parts are made before attachList reads them; setHasFixedSize tells
        // RecyclerView that changes to its items do not change its own size.
        baseListView = createListView()
        layoutManager = createLayoutManager()
        defaultAdapter = createAdapter()
        baseListView.setHasFixedSize(true)
    }

    /**
     * This class and its subclasses look up and clear viewCache, not the base map.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    abstract fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>

    abstract fun createListView(): RecyclerView

    private var viewCache: HashMap<Int, View?>? = null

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
