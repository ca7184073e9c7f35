package workout.fitness.health.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import workout.fitness.health.R
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.fragments.BaseFragment
import workout.fitness.health.fragments.BlockListFragment
import workout.fitness.health.fragments.BodyParamsFragment
import workout.fitness.health.fragments.DoneWorkoutStatsFragment
import workout.fitness.health.fragments.FragmentDoingWorkout
import workout.fitness.health.fragments.MyWorkoutListFragment
import workout.fitness.health.fragments.NotificationScheduleFragment
import workout.fitness.health.fragments.NotificationsFragment
import workout.fitness.health.fragments.SettingsFragment
import workout.fitness.health.fragments.SubscriptionFragment
import workout.fitness.health.fragments.WeightHistoryInputFragment
import workout.fitness.health.fragments.WeightStatsFragment
import workout.fitness.health.fragments.WorkoutConstructorFragment
import workout.fitness.health.fragments.WorkoutDetailFragment
import workout.fitness.health.fragments.WorkoutPlanFragment
import workout.fitness.health.fragments.WorkoutPlanListFragment

/**
 * Shows one screen at a time in R.id.fragment_container. A tab root clears the back stack, any
 * other screen is pushed onto it; each fragment is tagged with its screen's name, and the listener
 * hears of each screen once its fragment has started. Transactions are committed, not executed at
 * once, so a fragment may navigate while it is being added. While inactive (or once the state is
 * saved) navigation waits and runs in order on setActive(true).
 */
class NavigationHost(private val fm: FragmentManager, private val listener: Listener) {

    interface Listener {
        fun onFragmentChanged(screen: Screen, fragment: BaseFragment)
    }

    enum class Screen(val isBottomBarVisible: Boolean, val isBannerVisible: Boolean) {
        WORKOUTS(true, true),
        MY_WORKOUTS_LIST(true, true),
        STATS(true, true),
        NOTIFICATIONS(true, true),
        SETTINGS(true, true),
        PROGRAM(false, false),
        WORKOUT_PLAN(false, false),
        DOING_WORKOUT(false, false),
        MY_WORKOUT(false, false),
        MY_WORKOUT_BUILDER(false, false),
        ENTER_WEIGHT_HISTORY(false, false),
        SUBSCRIPTION(false, false),
        NOTIFICATION_SCHEDULE(false, false),
        BODY_PARAMS(false, false),
        DONE_WORKOUT_STATS(false, false);

        /**
         * The bottom bar position of a tab root, -1 for every other screen.
         */
        fun tabIndex(): Int = when (this) {
            WORKOUTS -> 0
            MY_WORKOUTS_LIST -> 1
            STATS -> 2
            NOTIFICATIONS -> 3
            SETTINGS -> 4
            else -> -1
        }

        fun createFragment(): BaseFragment = when (this) {
            WORKOUTS -> BlockListFragment()
            MY_WORKOUTS_LIST -> MyWorkoutListFragment()
            STATS -> WeightStatsFragment()
            NOTIFICATIONS -> NotificationsFragment()
            SETTINGS -> SettingsFragment()
            PROGRAM -> WorkoutPlanListFragment()
            WORKOUT_PLAN -> WorkoutPlanFragment()
            DOING_WORKOUT -> FragmentDoingWorkout()
            MY_WORKOUT -> WorkoutDetailFragment()
            MY_WORKOUT_BUILDER -> WorkoutConstructorFragment()
            ENTER_WEIGHT_HISTORY -> WeightHistoryInputFragment()
            SUBSCRIPTION -> SubscriptionFragment()
            NOTIFICATION_SCHEDULE -> NotificationScheduleFragment()
            BODY_PARAMS -> BodyParamsFragment()
            DONE_WORKOUT_STATS -> DoneWorkoutStatsFragment()
        }
    }

    private var active = true
    private val pending = ArrayList<() -> Unit>()

    init {
        fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                if (f is BaseFragment && f.id == R.id.fragment_container) {
                    listener.onFragmentChanged(Screen.valueOf(f.tag!!), f)
                }
            }
        }, false)
    }

    fun setActive(active: Boolean) {
        this.active = active
        while (isReady() && pending.isNotEmpty()) {
            pending.removeAt(0)()
        }
    }

    fun navigate(screen: Screen, args: Bundle?) = whenReady {
        val fragment = screen.createFragment()
        fragment.arguments = args
        // Reordering lets a pop and the replace that follows it run as one step, so the screen
        // between them is not brought back up.
        val transaction = fm.beginTransaction().setReorderingAllowed(true)
                .replace(R.id.fragment_container, fragment, screen.name)
        if (screen.tabIndex() >= 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            // The results take the finished workout's place, so back does not start it again.
            if (screen == Screen.DONE_WORKOUT_STATS) fm.popBackStack()
            transaction.addToBackStack(screen.name)
        }
        transaction.commit()
    }

    /**
     * Shows the start screen with an empty back stack.
     */
    fun resetCurrent() {
        navigate(Screen.WORKOUTS, null)
    }

    /**
     * Opens the reminder schedule editor; a null program opens it in add mode.
     */
    fun openNotificationSchedule(program: ProgramEntity?, dontShowAgain: Boolean) {
        val args = Bundle()
        args.putSerializable("ITEM", program)
        args.putBoolean("DONTSHOW", dontShowAgain)
        navigate(Screen.NOTIFICATION_SCHEDULE, args)
    }

    fun navigateToBodyParams() {
        navigate(Screen.BODY_PARAMS, null)
    }

    fun canGoBack(): Boolean = currentFragment()?.allowsBackNavigation() ?: true

    fun isAtRoot(): Boolean = fm.backStackEntryCount == 0

    fun goBack() = whenReady {
        fm.popBackStack()
    }

    private fun isReady(): Boolean = active && !fm.isStateSaved

    private fun whenReady(action: () -> Unit) {
        if (isReady()) action() else pending.add(action)
    }

    private fun currentFragment(): BaseFragment? = fm.findFragmentById(R.id.fragment_container) as BaseFragment?
}
