/*
 * Builds the subscription screen: a list of plan benefits, two picker buttons (trial and annual),
 * a description, a status line and a start button. onDataLoaded wires these in a fixed order. The
 * typeface is loaded first, so that applyTypeface and the picker descriptions can use it. Prices
 * come from the purchaseListener's SKUs and fall back to fixed string resources when the SKUs are
 * absent. The status line follows both the current purchase and the listener's purchase stream.
 * The pickers are mutually exclusive, and the current choice is recorded in selectedPlan.
 */
package workout.fitness.health.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import workout.fitness.health.R
import workout.fitness.health.activities.SubscriptionScreen.SubscriptionStatus
import workout.fitness.health.adapter.SubscriptionAdapter
import workout.fitness.health.views.ViewSubscriptionPickerButton

class SubscriptionFragment:BaseListFragment(){

    private val tag = SubscriptionFragment::class.java.simpleName

    /**
     * Starts on TRIAL, which matches the selectTrial() call in onDataLoaded.
     */
    private var selectedPlan = SubscriptionPlan.TRIAL
    lateinit var adapter:SubscriptionAdapter
    private var typeface:Typeface? = null

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The adapter receives whatever the typeface field holds at call time. That is null if
        // loadTypeface has not run yet.
        adapter = SubscriptionAdapter(typeface, R.string.subscription_year)
        return adapter
    }

    override fun createListView(): RecyclerView {
        return requireView().findViewById(R.id.recycler_subscription_pluses)
    }

    override val layoutResId: Int get() = R.layout.fragment_subscription


    /**
     * The order matters here. setupTrials and updateAnnualButton read the typeface, and
     * selectTrial relies on the picker buttons already having their descriptions and listeners.
     */
    override fun onDataLoaded() {
        loadTypeface()
        super.onDataLoaded()
        applyTypeface()
        setupBackButton()
        setupTrials()
        selectTrial()
        setupStartButton()
        showSubscriptionStatus(purchaseListener?.getCurrentPurchase())
        refreshPricing()

    }

    /**
     * Re-reads both SKUs on each call, so calling it again after the purchase data changes updates
     * the prices on screen.
     */
    private fun refreshPricing() {
        updateAnnualButton()
        showTrialValue()
        showSubscriptionStatus(purchaseListener?.getCurrentPurchase())
    }


    private fun updateAnnualButton() {
        // With no listener or no yearly SKU, the fixed annual price string is used instead. Either
        // way, the price is formatted into subscription_year.
        var mainString = getString(R.string.subscription_year,
                purchaseListener?.getYearlySku()?.priceText ?: getString(R.string.subscription_annual_price))

        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_annual)
                .setDescription(mainString, typeface)
    }

    private fun showTrialValue() {
        // The trial description embeds the monthly price, falling back to
        // subscription_monthly_price.
        requireView().findViewById<TextView>(R.id.txt_subscription_description)
        .text = getString(R.string.subscription_description_trial,
                purchaseListener?.getMonthlySku()?.priceText ?: getString(R.string.subscription_monthly_price))
    }


    override fun subscribeToUpdates() {
        super.subscribeToUpdates()
        subscribeToStatus()
    }

    private fun subscribeToStatus() {
        // Without a purchaseListener no stream is subscribed. The status is then shown only from
        // the explicit getCurrentPurchase() calls.
        val listener = purchaseListener ?: return
        subscriptions.add(listener.getPurchaseStream()
                .subscribe({ this.showSubscriptionStatus(it) },
                       ErrorLogger))
    }

    /**
     * A null status and a non-premium status both show the motivation text with the start button.
     * Only a premium status shows the subscribed message with its date and hides the start button.
     */
    private fun showSubscriptionStatus(it: SubscriptionStatus?) {

        if(it!=null){
            if (it.isPremium()){
                showSubscribed(it)
            }
            else{
                showMotivation()
            }
        }else{
            showMotivation()
        }

    }

    private fun showSubscribed(it: SubscriptionStatus) {
        requireView().findViewById<TextView>(R.id.txt_motivation_text)
                .text = getString(R.string.subscription_subscribed_message,
                it.getDate())
        requireView().findViewById<Button>(R.id.btn_start).visibility = View.GONE
    }

    private fun showMotivation() {
        requireView().findViewById<TextView>(R.id.txt_motivation_text).setText(R.string.subscription_motivation_message)
        requireView().findViewById<Button>(R.id.btn_start).visibility = View.VISIBLE
    }


    /**
     * When no arguments arrive, the prices and the status are refreshed from the listener's
     * current data.
     */
    override fun onNoArguments() {
        super.onNoArguments()
        refreshPricing()
        showSubscriptionStatus(purchaseListener?.getCurrentPurchase())
    }

    private fun setupStartButton() {
        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
            // Tapping start only asks the listener to refresh purchases. If no listener is
            // attached, the tap does nothing.
            purchaseListener?.refreshPurchases()
        }
    }

    private fun loadTypeface() {
        // With no activity attached, the typeface stays null, and applyTypeface and the picker
        // descriptions use their defaults.
        val assets = activity?.assets ?: return
        typeface = Typeface.createFromAsset(assets, fontPath)
    }

    private fun applyTypeface() {
        val face = typeface ?: return

        requireView().findViewById<TextView>(R.id.txt_motivation_text).typeface =face
        requireView().findViewById<TextView>(R.id.txt_subscription_description).typeface =face
        requireView().findViewById<Button>(R.id.btn_start).typeface =face
    }

    private fun setupBackButton() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setColorFilter(Color.LTGRAY)
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            goBack()
        }
    }

    /**
     * Selecting annual hides the trial description and moves the highlight from the trial picker
     * to the annual one.
     */
    fun selectAnnual() {
        selectedPlan = SubscriptionPlan.ANNUAL
        requireView().findViewById<TextView>(R.id.txt_subscription_description).visibility = View.GONE
        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_annual).showSelection()
        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_trial).hideSelection()
    }

    /**
     * The reverse of selectAnnual: the description is visible only while the trial is selected.
     */
    fun selectTrial() {
        selectedPlan = SubscriptionPlan.TRIAL
        requireView().findViewById<TextView>(R.id.txt_subscription_description).visibility = View.VISIBLE
        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_trial).showSelection()
        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_annual).hideSelection()
    }

    /**
     * Only the trial picker's text is set here; the annual text comes from updateAnnualButton. The
     * two listeners route each picker tap to its select method.
     */
    private fun setupTrials() {
        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_trial)
                .setDescription(getString(R.string.subscription_trial),typeface)



        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_annual)
                .setListener(object :ViewSubscriptionPickerButton.SelectionListener{
                    override fun onSelected() {
                        selectAnnual()
                    }
                })
        requireView().findViewById<ViewSubscriptionPickerButton>(R.id.subscription_picker_trial)
                .setListener(object :ViewSubscriptionPickerButton.SelectionListener{
                    override fun onSelected() {
                        selectTrial()
                    }
                })

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    enum class SubscriptionPlan {
        ANNUAL,
        TRIAL
    }

    companion object {
        /**
         * A path relative to the app's assets folder, as Typeface.createFromAsset expects.
         */
        private var fontPath = "fonts/open_sans/opensans_bold.ttf"
    }
}
