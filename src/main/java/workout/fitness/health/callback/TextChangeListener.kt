/*
 * TextWatcher whose before- and on-change hooks do nothing, so implementers supply only two
 * callbacks: after each edit, onTextInput gets the full text, or onTextEmpty runs when the
 * Editable is null.
 */
package workout.fitness.health.callback

import android.text.Editable
import android.text.TextWatcher

interface TextChangeListener : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Empty but non-null text still takes this branch and arrives as ""; only a null Editable
        // reaches onTextEmpty.
        if (s != null) {
            onTextInput(s.toString())
        } else {
            onTextEmpty()
        }
    }

    fun onTextEmpty()

    fun onTextInput(text: String)

}
