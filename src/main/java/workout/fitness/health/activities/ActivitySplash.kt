/*
 * Shows the splash logo and the app name in a custom font, and stores a default password from a
 * native library when none is saved. After three seconds it opens ActivityMain in a fresh task and
 * closes itself. The timer starts in onStart and is disposed in onStop, so leaving the screen
 * early stops the navigation, and coming back restarts the full three seconds.
 */
package workout.fitness.health.activities

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.concurrent.TimeUnit
import workout.fitness.health.R
import workout.fitness.health.settings.PasswordStore
import workout.fitness.health.stats.StringUtils
import workout.fitness.health.stats.UiUtils

class ActivitySplash : BaseActivity() {

    private var timerDisposable: Disposable? = null
    private var timerFinished = false
    private val TAG = ActivitySplash::class.java.simpleName

    fun getTag(): String = TAG

    override fun onViewReady() {
        applyFont()
        val width = resources.getDimensionPixelSize(R.dimen.logo_image_width)
        val height = resources.getDimensionPixelSize(R.dimen.logo_image_width)
        Glide
                .with(this)
                .load(R.drawable.splash)
                .apply(RequestOptions()
                        .override(width, height)
                        .centerInside())
                .into(img_splash_logo)
    }

    override fun prepareSession(): Any {
        initDefaults()

        return true
    }

    fun setTimerFinished(timerFinished: Boolean) {
        this.timerFinished = timerFinished
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    private fun initDefaults() {
        val store = PasswordStore(application)
        // Only a blank stored value is replaced, so a password saved earlier is kept across
        // launches.
        if (StringUtils.isBlank(store.getPassword())) {
            store.savePassword(stringFromJNI())
        }
    }

    external fun stringFromJNI(): String

    companion object {
        /**
         * The native library loads when the companion is initialized, which happens before any
         * instance exists, so stringFromJNI can be called from prepareSession.
         */
        init {
            System.loadLibrary("my-native-lib")
        }
    }

    private fun applyFont() {
        val custom_font = Typeface.createFromAsset(assets, "fonts/pacifico/viga_regular.ttf")

        txt_app_name.setTypeface(custom_font)
    }

    override fun onStart() {
        super.onStart()
        scheduleNavigation()
    }

    override fun onStop() {
        super.onStop()
        cancelTimer()
    }


    private fun scheduleNavigation() {
        // Cancelling first stops a repeated onStart from leaving two timers running.
        cancelTimer()
        timerDisposable = Observable.timer(3, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({
                    // The timer emits on the main thread, so the flag is set and navigation starts
                    // there.
                    setTimerFinished(true)
                    navigateIfTimerDone()
                }, { throwable -> Log.w(getTag(), throwable) })
    }

    private fun cancelTimer() {
        UiUtils.dispose(timerDisposable)
        timerDisposable = null
    }

    private fun openMain() {
        // A finishing activity does not start ActivityMain a second time.
        if (isFinishing) return
        val intent = Intent(this, ActivityMain::class.java)
        // CLEAR_TASK together with NEW_TASK removes the splash and any other activity from the
        // task, so pressing back from ActivityMain does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun navigateIfTimerDone() {
        if (timerFinished) {
            openMain()
        }
    }
}
