/*
 * Builds the screen's shared dependencies once per view model: a settings manager, a password
 * store, and a DataProvider backed by a Retrofit WorkoutApi client. Requests pass through OkHttp
 * with a CacheInterceptor added, and responses are parsed by Gson and returned as RxJava 2 types.
 * Everything is created in init, so all three vals are ready once construction finishes.
 */
package workout.fitness.health.view_models

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import workout.fitness.health.data.DataProvider
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import workout.fitness.health.retrofit.CacheInterceptor
import workout.fitness.health.retrofit.WorkoutApi
import workout.fitness.health.settings.PasswordStore
import workout.fitness.health.settings.SettingsManager

class ViewModelMainActivity(application: Application) : AndroidViewModel(application) {

    val repository: DataProvider

    /**
     * Held only by this class; unlike repository and preferences, it is not exposed to callers.
     */
    private val database: PasswordStore
    val preferences: SettingsManager

    init {
        preferences = SettingsManager(application)

        database = PasswordStore(application)

        val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(CacheInterceptor(application, true))
                .build()

        // The RxJava 2 call adapter lets WorkoutApi methods return Rx types, and the Gson
        // converter turns JSON bodies into model objects.
        val retrofit = Retrofit.Builder()
                .baseUrl("http://mock.api")
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val service = retrofit.create(WorkoutApi::class.java)

        repository = DataProvider(service, application)
    }
}
