package workout.fitness.health.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import workout.fitness.health.stats.UiUtils

/**
 * Runs prepareSession() and then onViewReady() once the subclass has set its layout in onCreate,
 * and holds the screen messages shared by the activities.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun prepareSession(): Any

    abstract fun onViewReady()

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        prepareSession()
        onViewReady()
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    fun showDialog(
            message: String,
            positiveText: Int,
            negativeText: Int,
            positive: DialogInterface.OnClickListener,
            negative: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .show()
    }

    /**
     * The "rate us" path: opens the app's page in the store.
     */
    fun openStorePage() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UiUtils.playStoreUrl(packageName))))
    }
}
