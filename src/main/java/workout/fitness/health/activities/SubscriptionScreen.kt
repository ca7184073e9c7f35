package workout.fitness.health.activities

import android.support.annotation.VisibleForTesting
import com.anjlab.android.iab.v3.SkuDetails
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import workout.fitness.health.callback.PurchaseScreenCallbacks

/**
 * Holds the subscription status for the purchase screens. No licence key and no subscription ids
 * ship with the app, so no BillingProcessor can check a purchase: the status stays unpaid.
 */
abstract class SubscriptionScreen : BaseActivity(), PurchaseScreenCallbacks {

    class SubscriptionStatus(private val premium: Boolean, private val date: Any) {
        fun isPremium(): Boolean = premium
        fun getDate(): Any = date
    }

    private val purchaseSubject = BehaviorSubject.create<SubscriptionStatus>()

    override fun refreshPurchases() {
        purchaseSubject.onNext(SubscriptionStatus(false, ""))
    }

    /**
     * The only way to set a status other than unpaid; called by tests alone.
     */
    @VisibleForTesting
    fun onPurchaseStatus(status: SubscriptionStatus) {
        purchaseSubject.onNext(status)
    }

    override fun getYearlySku(): SkuDetails? = null

    override fun getMonthlySku(): SkuDetails? = null

    override fun getPurchaseStream(): Observable<SubscriptionStatus> = purchaseSubject

    /**
     * False while no status is known.
     */
    override fun isPremium(): Boolean = purchaseSubject.value?.isPremium() ?: false

    override fun getCurrentPurchase(): SubscriptionStatus? = purchaseSubject.value
}
