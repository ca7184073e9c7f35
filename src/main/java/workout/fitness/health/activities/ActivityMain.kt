/*
 * Hosts the app's main screens: a NavigationHost swaps fragments, a five-tab bottom bar drives it,
 * and Appodeal banners, native ads and interstitials are shown around those screens.
 * prepareSession creates the view model and navigator and starts Appodeal. onViewReady then builds
 * the bar, resets the current screen, handles the launch intent and refreshes the repository. Tab
 * taps go through navigateToTab to the navigator. Screen changes come back through
 * onFragmentChanged, which shows or hides the bar and banner and moves the selected tab to match.
 * Back presses, notification intents and workout-plan requests all end in navigator calls.
 */
package workout.fitness.health.activities

import android.app.NotificationManager
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.appodeal.ads.Appodeal
import com.appodeal.ads.InterstitialCallbacks
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_main.*
import workout.fitness.health.R
import workout.fitness.health.activities.NavigationHost.Screen
import workout.fitness.health.callback.Callback
import workout.fitness.health.callback.WorkoutScreenCallbacks
import workout.fitness.health.database.entities.ProgramEntity
import workout.fitness.health.fragments.BaseFragment
import workout.fitness.health.fragments.WorkoutPlanFragment
import workout.fitness.health.notificaitons.NotificationJobScheduler
import workout.fitness.health.retrofit.models.WorkoutPlan
import workout.fitness.health.settings.SettingsManager
import workout.fitness.health.stats.ListUtils
import workout.fitness.health.stats.UiUtils
import workout.fitness.health.view_models.ViewModelMainActivity
import java.lang.ref.WeakReference

class ActivityMain : SubscriptionScreen(), NavigationHost.Listener, WorkoutScreenCallbacks {
    /**
     * Created in prepareSession, and every use goes through ?., so calls made before it exists do
     * nothing.
     */
    var navigator: NavigationHost? = null
        private set
    /**
     * Set just before onFragmentChanged selects a tab itself. The next tab callback reads it,
     * clears it and skips navigation, so moving the bar to match a screen does not navigate a
     * second time.
     */
    private var ignoreTabSelection: Boolean = false

    var viewModel: ViewModelMainActivity? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main)
    }

    override fun onViewReady() {
        setupBottomBar()
        // The bar is set up before resetCurrent and handleIntent, because navigation may call back
        // into onFragmentChanged, which reads bottom_bar.
        navigator?.resetCurrent()

        handleIntent(intent)

        // Refresh starts here, and its subscriptions are disposed in onDestroy.
        viewModel?.repository?.refresh()
    }

    override fun prepareSession(): Any {
        // ViewModelProviders keeps the view model across configuration changes, while each call
        // builds a new NavigationHost with this activity as its listener.
        viewModel = ViewModelProviders.of(this).get(ViewModelMainActivity::class.java)
        val navigator = NavigationHost(supportFragmentManager, this)
        this.navigator = navigator

        initAds()

        return true
    }

    override fun onResume() {
        super.onResume()

        Appodeal.onResume(this, Appodeal.BANNER)
    }

    private fun initAds() {
        // The listed networks are turned off before initialize runs.
        Appodeal.disableNetwork(this, "adcolony")
        Appodeal.disableNetwork(this, "cheetah")
        Appodeal.disableNetwork(this, "yandex")
        Appodeal.disableNetwork(this, "unity_ads")
        Appodeal.disableNetwork(this, "chartboost")
        Appodeal.disableNetwork(this, "applovin")
        Appodeal.disableNetwork(this, "inmobi")
        Appodeal.disableNetwork(this, "facebook")
        Appodeal.disableNetwork(this, "vungle")
        Appodeal.disableNetwork(this, "mobvista")
        // Ties banner ads to the appodeal_banner_view view in the layout, which showBanner and
        // hideBanner then toggle.
        Appodeal.setBannerViewId(R.id.appodeal_banner_view)

        // Ad types are combined as a bit mask with or. The interstitial, banner and native types
        // are the ones used by the methods below.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY",
                Appodeal.INTERSTITIAL or Appodeal.BANNER or Appodeal.NATIVE or Appodeal.SKIPPABLE_VIDEO,
                false)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.repository?.disposeSubscriptions()
    }

    override fun showNativeAd(nativeAdView: NativeAdViewAppWall) {
        // Does nothing until a native ad is loaded. Otherwise every available ad is fetched, one
        // is picked at random, and caching is requested again so another is ready for the next
        // call.
        if (!Appodeal.isLoaded(Appodeal.NATIVE)) return
        val nativeAds = Appodeal.getNativeAds(Appodeal.getAvailableNativeAdsCount())
        if (ListUtils.isEmpty(nativeAds)) return
        nativeAdView.setNativeAd(nativeAds.random())
        Appodeal.cache(this, Appodeal.NATIVE)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent delivered to the running activity takes the same path as the one read in
        // onViewReady.
        handleIntent(intent)
    }

    /**
     * Notification actions open the notifications screen or postpone the reminder, and both
     * dismiss notification 12354. Any other intent, including a normal launch, clears the time of
     * the last delay request, so no delayed reminder follows it.
     */
    fun handleIntent(intent: Intent?) {
        // A null intent does nothing, not even the reset of the last request time.
        if (intent != null) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            when (intent.action) {
                "FITNESS_ACTION_SETTINGS" -> {
                    navigator?.navigate(Screen.NOTIFICATIONS, null)
                    notificationManager.cancel(12354)
                }
                "FITNESS_ACTION_DELAY" -> {
                    postponeNotification()
                    notificationManager.cancel(12354)
                }
                else -> {
                    NotificationJobScheduler.setLastRequestTime(0L)
                }
            }
        }
    }

    private fun postponeNotification() {
        // Does nothing if the view model, its repository or its notificationHelper is missing.
        viewModel?.repository?.let { repository ->
            repository.notificationHelper?.resetDelayTimer()
        }
    }

    override fun openNotificationSchedule(program: ProgramEntity?, dontShowAgain: Boolean) {
        navigator?.openNotificationSchedule(program, dontShowAgain)
    }

    private fun setupBottomBar() {
        // Reselecting the current tab also calls navigateToTab, so it navigates again.
        bottom_bar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                navigateToTab(position)
            }

            override fun onTabReselected(position: Int) {
                navigateToTab(position)
            }

            override fun onTabUnselected(position: Int) {
            }
        })

        bottom_bar
                .setMode(BottomNavigationBar.MODE_SHIFTING)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .setActiveColor(R.color.white)
                .setBarBackgroundColor(R.color.colorPrimary)

        // Item order sets positions 0 to 4: plan, my workouts, stats, notifications, settings. The
        // TAB_ constants in the companion must match this order. initialise is called last, after
        // all items are added.
        bottom_bar
                .addItem(BottomNavigationItem(R.drawable.ic_workout, R.string.main_navigation_bar_title_plan))
                .addItem(BottomNavigationItem(R.drawable.ic_my_workout, R.string.main_navigation_bar_title_my_workouts))
                .addItem(BottomNavigationItem(R.drawable.ic_stat, R.string.main_navigation_bar_title_stats))
                .addItem(BottomNavigationItem(R.drawable.ic_timer, R.string.main_navigation_bar_title_notifications))
                .addItem(BottomNavigationItem(R.drawable.ic_settings, R.string.main_navigation_bar_title_settings))
                .initialise()
    }

    override fun onFragmentChanged(screen: Screen, fragment: BaseFragment) {
        UiUtils.setVisible(bottom_bar, screen.isBottomBarVisible)
        setBannerVisible(screen.isBannerVisible)

        // The selection moves only for screens with a visible bar and a tab index of 0 or more,
        // and only when it differs. For example, a screen with tabIndex 2 shown while tab 0 is
        // selected sets the flag and selects tab 2, so the resulting navigateToTab(2) returns
        // without navigating.
        val tabIndex = screen.tabIndex()
        if (screen.isBottomBarVisible && tabIndex >= 0 && bottom_bar.currentSelectedPosition != tabIndex) {
            ignoreTabSelection = true
            bottom_bar.selectTab(tabIndex)
        }
    }

    private fun navigateToTab(position: Int) {
        // The flag is consumed once, and a user tap after that navigates as usual.
        if (ignoreTabSelection) {
            ignoreTabSelection = false
            return
        }
        // Positions outside 0 to 4 match no branch and do nothing. Position 3, for example, opens
        // NOTIFICATIONS.
        when (position) {
            TAB_WORKOUTS -> navigator?.navigate(Screen.WORKOUTS, null)
            TAB_MY_WORKOUTS -> navigator?.navigate(Screen.MY_WORKOUTS_LIST, null)
            TAB_STATS -> navigator?.navigate(Screen.STATS, null)
            TAB_NOTIFICATIONS -> navigator?.navigate(Screen.NOTIFICATIONS, null)
            TAB_SETTINGS -> navigator?.navigate(Screen.SETTINGS, null)
        }
    }

    fun showBanner() {
        Appodeal.show(this, Appodeal.BANNER_VIEW)
    }

    fun hideBanner() {
        Appodeal.hide(this, Appodeal.BANNER_VIEW)
    }

    fun setBannerVisible(visible: Boolean) {
        // Premium users never see the banner: visible true with isPremium() true still hides it.
        if (visible && !isPremium()) {
            showBanner()
        } else {
            hideBanner()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // The navigator is marked active once fragments resume and inactive in onStop before the
        // base onStop runs.
        navigator?.setActive(true)
    }

    override fun onStop() {
        navigator?.setActive(false)
        super.onStop()
    }

    /**
     * Steps back one screen.
     */
    override fun navigateBack() {
        handleBackPress()
    }

    override fun showWorkoutPlan(workout: WorkoutPlan) {
        // While the user-params dialog is still wanted, the plan opens only through the dialog's
        // negative button.
        if (SettingsManager.shouldShowUserParamsDialog())
            showCaloriesWarning(workout)
        else
            openWorkoutPlan(workout)
    }

    private fun openWorkoutPlan(workoutPlan: WorkoutPlan) {
        navigator?.navigate(Screen.WORKOUT_PLAN, WorkoutPlanFragment.createPlanArgs(workoutPlan))
    }

    fun showCaloriesWarning(workout: WorkoutPlan) {
        // The checkbox state is passed to setUserParamsDialogHidden. The positive button leads to
        // the body parameters screen instead of the plan, and the negative button opens the plan.
        MaterialDialog(this)
                .message(R.string.workout_plan_calories_dialog)
                .checkBoxPrompt(R.string.dialog_dont_show_again) { checked -> viewModel?.preferences?.setUserParamsDialogHidden(checked) }
                .positiveButton(R.string.button_titles_fill_params) { _ -> navigator?.navigateToBodyParams() }
                .negativeButton(R.string.button_titles_open_anyway) { _ -> openWorkoutPlan(workout) }
                .show()
    }

    fun handleBackPress() {
        // Returns when there is no navigator (null != true), when it cannot go back, or when the
        // activity is finishing. Otherwise the activity finishes at the root, and anywhere else
        // the navigator steps back one screen.
        if (navigator?.canGoBack() != true || isFinishing) return

        if (navigator?.isAtRoot() == true) finish() else if (!isFinishing) navigator?.goBack()
    }

    override fun onBackPressed() {
        // The system back press is routed through handleBackPress, so when canGoBack is false
        // nothing happens in place of the default finish.
        handleBackPress()
    }

    override fun showInterstitial(reference: WeakReference<Callback>?) {
        // If no interstitial is loaded, nothing is shown and neither callback ever fires.
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            // The listeners are replaced on each call. The callback is held through a
            // WeakReference, so once it is collected get() returns null and a click or close is
            // ignored.
            Appodeal.setInterstitialCallbacks(
                    object : InterstitialCallbacks {
                        override fun onInterstitialLoaded(p0: Boolean) {
                        }

                        override fun onInterstitialShown() {
                        }

                        override fun onInterstitialFailedToLoad() {
                        }

                        override fun onInterstitialClicked() {
                            reference?.get()?.onStarted()
                        }

                        override fun onInterstitialClosed() {
                            reference?.get()?.onFinished()
                        }

                        override fun onInterstitialExpired() {
                        }
                    }
            )
            Appodeal.show(this, Appodeal.INTERSTITIAL)
        }
    }

    override fun hideKeyboard() {
        UiUtils.hideKeyboard(this)
    }

    companion object {
        /**
         * These positions must match the addItem order in setupBottomBar.
         */
        private val TAB_WORKOUTS = 0
        private val TAB_MY_WORKOUTS = 1
        private val TAB_STATS = 2
        private val TAB_NOTIFICATIONS = 3
        private val TAB_SETTINGS = 4
        private val TAG = ActivityMain::class.java.simpleName
    }
}
