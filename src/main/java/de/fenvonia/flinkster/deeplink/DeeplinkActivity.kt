package de.fenvonia.flinkster.deeplink

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.constants.IntentKeys
import de.fenvonia.flinkster.search.SearchSettings
import de.fenvonia.flinkster.utils.Timeframe
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Abstract base class for deep link handling.
 *
 * Extend this class for each external app that can open the app via deep link.
 *
 * Steps:
 *
 * 1. Implement an [IDeepLinkData] data class for your external app.
 * 2. Implement an [IDeepLinkParser] corresponding to the [IDeepLinkData] data class.
 * 3. Implement [inject], a function to bind dependencies.
 * 4. Implement [getParser], a function to get proper [IDeepLinkParser] instance.
 * 5. Implement [getObservable], a function to perform tasks with the parsed deep link data and to create required Observable. Also subscribe to this Observable.
 */
abstract class DeeplinkActivity<T : IDeepLinkData> : AppCompatActivity() {

    val subscriptions: CompositeSubscription = CompositeSubscription()

    /**
     * Bind an [IDeepLinkParser] instance.
     */
    abstract fun inject()

    /**
     * Get [IDeepLinkParser] instance, which generates [IDeepLinkData] instance for further processing.
     */
    abstract fun getParser() :IDeepLinkParser<T>

    /**
     * Perform tasks with [IDeepLinkData] instance and create required Observable.
     * @return Subscription of the created Observable.
     */
    abstract fun getObservable(deepLinkData: T): Subscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // inject() runs before processDeeplinkData, so whatever getParser() depends on is bound
        // before the deep link is parsed.
        inject()
        setContentView(R.layout.activity_deeplink)
        processDeeplinkData(intent)

    }

    /**
     * The Subscription from getObservable is added to subscriptions, so it lives in this
     * activity's composite rather than being dropped.
     */
    private fun processDeeplinkData(intent: Intent) {
        //get uri data
        val data = intent.data
        //parse data
        val deepLinkData = getParser().parserQuery(data)
        //perform task and subscribe
        subscriptions.add(getObservable(deepLinkData))
    }

    /**
     * Falls back to the app's launch intent. A location travels as an intent extra, while a
     * timeframe is written into the shared SearchSettings instead.
     */
    protected fun deeplinkError(latLng: LatLng? = null, timeframe: Timeframe? = null) {
        val intent = this.packageManager
                .getLaunchIntentForPackage(this.packageName)
        // getLaunchIntentForPackage can return null, so the extra is only put when an intent
        // exists.
        latLng?.let {
            intent?.putExtra(IntentKeys.DEEP_LINK_LOCATION.name, latLng)
        }

        timeframe?.let {
            // begin and end are written together, so the search window always comes from one
            // timeframe.
            SearchSettings.begin = it.begin
            SearchSettings.end = it.end
        }
        startActivity(intent)
    }
}
