/*
 * Shows a difficulty level as three icons: each icon up to the level is tinted with the indicator
 * color and the rest with the disabled color. Each of the three properties repaints through its
 * setter, so a change shows at once. Their initializers set the backing field without calling the
 * setter. This keeps updateColors from looking up image views before the constructors have
 * inflated the layout.
 */
package workout.fitness.health.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import workout.fitness.health.R
import workout.fitness.health.stats.Difficulty

class ViewLevelIndicator : LinearLayout {

    var level = Difficulty.NORMAL
        set(value) {
            field = value
            updateColors()
        }

    var colorDisabled = Color.LTGRAY
        set(value) {
            field = value
            updateColors()
        }

    var colorIndicator = 0
        set(value) {
            field = value
            updateColors()
        }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_level_indicator, this, true)
        colorIndicator = context.resources.getColor(R.color.gold)
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_level_indicator, this, true)
        colorIndicator = context.resources.getColor(R.color.gold)
        updateColors()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_level_indicator, this, true)
        colorIndicator = context.resources.getColor(R.color.gold)
        updateColors()
    }

    /**
     * The easy icon is always tinted. NORMAL also tints the normal icon, HARD tints all three, and
     * any other level leaves only easy tinted.
     */
    fun updateColors() {
        findViewById<ImageView>(R.id.img_easy).setColorFilter(colorIndicator)
        when(level) {
            Difficulty.NORMAL -> {
                findViewById<ImageView>(R.id.img_normal).setColorFilter(colorIndicator)
                findViewById<ImageView>(R.id.img_hard).setColorFilter(colorDisabled)
            }
            Difficulty.HARD -> {
                findViewById<ImageView>(R.id.img_normal).setColorFilter(colorIndicator)
                findViewById<ImageView>(R.id.img_hard).setColorFilter(colorIndicator)
            }
            else -> {
                findViewById<ImageView>(R.id.img_normal).setColorFilter(colorDisabled)
                findViewById<ImageView>(R.id.img_hard).setColorFilter(colorDisabled)
            }
        }
    }


}
