/*
 * Host contract for a purchase screen: nullable yearly and monthly SKU details, a premium flag,
 * current and streamed subscription status, and a purchase refresh trigger.
 */
package workout.fitness.health.callback

import com.anjlab.android.iab.v3.SkuDetails
import io.reactivex.Observable
import workout.fitness.health.activities.SubscriptionScreen

interface PurchaseScreenCallbacks {

    fun refreshPurchases()

    fun getYearlySku(): SkuDetails?
    fun getMonthlySku(): SkuDetails?
    fun getPurchaseStream(): Observable<SubscriptionScreen.SubscriptionStatus>
    fun isPremium(): Boolean
    fun getCurrentPurchase(): SubscriptionScreen.SubscriptionStatus?
}
