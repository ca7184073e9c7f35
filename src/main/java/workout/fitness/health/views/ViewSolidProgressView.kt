/*
 * A flat progress bar drawn by hand. Every draw fills the view with initColor and then paints a
 * rectangle from the left edge, in progressColor, as wide as progress / maxValue of the view's
 * width. Only setting progress invalidates the view, so maxValue and initColor should be set
 * before progress for a change to show.
 */
package workout.fitness.health.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import workout.fitness.health.R

class ViewSolidProgressView : View {

    val paint = Paint()
    /**
     * The setter copies the color into paint, which draw uses for the filled part.
     */
    var progressColor = 0
        set(value) {
            field = value
            paint.color = value
        }
    var progress = 0
        set(value) {
            field = value
            invalidate()
        }
    var initColor = Color.LTGRAY
    var maxValue = 0

    constructor(context: Context) : super(context) {
        progressColor = context.resources.getColor(R.color.colorAccent)
        progress = 0
        maxValue = 0
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        progressColor = context.resources.getColor(R.color.colorAccent)
        progress = 0
        maxValue = 0
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        progressColor = context.resources.getColor(R.color.colorAccent)
        progress = 0
        maxValue = 0
    }

    /**
     * Example: width 300, progress 18, maxValue 30 gives a 180 px fill. A maxValue or progress of
     * 0 leaves only the background, which also avoids dividing by zero.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        canvas?.apply {
            drawColor(initColor)
            if (maxValue == 0 || progress == 0) return@apply
            val targetWidth = (width * progress / maxValue.toDouble()).toInt()
            drawRect(Rect(0, 0, targetWidth, height), paint)
        }
    }

}
