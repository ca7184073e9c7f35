/*
 * A selectable row with an icon and a text label. Each constructor inflates the same layout into
 * this view, tints the selection icon with UiUtils.primaryColor and sends clicks on the whole view
 * to a listener that is held weakly. Callers set the label with setDescription and switch the
 * selected look with showSelection or hideSelection; the view does not record which of the two it
 * is showing.
 */
package workout.fitness.health.views

import android.content.Context
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.view_subscription_selection_button.view.*
import workout.fitness.health.R
import workout.fitness.health.stats.UiUtils

class ViewSubscriptionPickerButton : ConstraintLayout {

    interface SelectionListener {
        fun onSelected()
    }

    /**
     * Because this is a WeakReference, the button does not keep the listener alive. If the
     * listener is never set or has been collected, clicks do nothing, so the caller must keep its
     * own strong reference.
     */
    private var listenerRef: WeakReference<SelectionListener>? = null

    private val logTag = ViewSubscriptionPickerButton::class.java.simpleName

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_subscription_selection_button, this, true)
        img_selection_icon.setColorFilter(UiUtils.primaryColor(context))

        // The lambda reads listenerRef when the click happens, so setListener may be called at any
        // time after construction.
        setOnClickListener { listenerRef?.get()?.onSelected() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_subscription_selection_button, this, true)
        img_selection_icon.setColorFilter(UiUtils.primaryColor(context))

        setOnClickListener { listenerRef?.get()?.onSelected() }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_subscription_selection_button, this, true)
        img_selection_icon.setColorFilter(UiUtils.primaryColor(context))

        setOnClickListener { listenerRef?.get()?.onSelected() }
    }

    fun setListener(listener: SelectionListener) {
        listenerRef = WeakReference(listener)
    }

    fun setDescription(title: String, typeface: Typeface?) {
        // A null typeface keeps the current one instead of resetting it.
        typeface?.let { txt_description.typeface = it }
        txt_description.text = title
    }

    fun showSelection() {
        img_selection_icon.visibility = View.VISIBLE
        // Selection is shown through the icon's visibility and the text's enabled state.
        // hideSelection uses INVISIBLE rather than GONE, which keeps the icon's space so the
        // layout does not shift.
        txt_description.isEnabled = true
    }

    fun hideSelection() {
        img_selection_icon.visibility = View.INVISIBLE
        txt_description.isEnabled = false
    }
}
