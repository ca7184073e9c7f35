/*
 * Host contract that a workout screen calls for UI effects: messages by resource id or by text,
 * two-button dialogs, hiding the keyboard, navigating back, the store page, showing a workout
 * plan, native and interstitial ads, and opening the notification schedule for an optional
 * program.
 */
package workout.fitness.health.callback

import android.content.DialogInterface
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall
import java.lang.ref.WeakReference
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.retrofit.models.WorkoutPlan

interface WorkoutScreenCallbacks {

    fun showMessage(messageRes: Int)
    fun openStorePage()
    fun showWorkoutPlan(plan: WorkoutPlan)
    fun hideKeyboard()
    fun navigateBack()
    fun showNativeAd(nativeAd: NativeAdViewAppWall)
    fun showMessage(message: String)
    fun showDialog(
            message: String,
            positiveText: Int,
            negativeText: Int,
            positive: DialogInterface.OnClickListener,
            negative: DialogInterface.OnClickListener
    )

    fun showInterstitial(listener: WeakReference<Callback>?)
    fun openNotificationSchedule(program: ProgramEntity?, dontShowAgain: Boolean)
}
