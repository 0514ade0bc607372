/*
 * Forwards tracking and purchase events from the app's main store to the Lava SDK. start attaches
 * two block subscribers to the trackingState and purchaseState slices, and each state that has the
 * required fields goes to logEvent or logPurchaseEvent. Those read the "lava_config" component,
 * build an event name and string parameters through the shared AnalyticsProvider, run them through
 * evaluate with the outbound mapping, then send a Track and log it. Nothing reaches Lava until
 * start has been called.
 */
package com.vallavel.alliance.sdks.lava.providers

import com.vallavel.alliance.constants.AnalyticsDirection
import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.models.extras.AnalyticsLogging
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.logging.LogStash
import com.vallavel.alliance.sys.providers.analytics.AnalyticsProvider
import com.vallavel.alliance.sys.providers.interfaces.Trackable
import com.vallavel.alliance.sys.redux.state.PurchaseState
import com.vallavel.alliance.sys.redux.state.TrackingState
import com.vallavel.alliance.sys.user.UserProvider
import com.lava.lavasdk.Lava
import com.lava.lavasdk.Track
import org.rekotlin.BlockSubscriber
import java.lang.ref.WeakReference

internal object LavaAnalyticsProvider : Trackable {

    private const val EMPTY_VALUE = ""

    private val analytics = AnalyticsProvider()

    /**
     * A tracking state is logged only when both event and source are non-null; the bare returns
     * leave the function without logging otherwise.
     */
    private val trackingSubscriber = BlockSubscriber(fun(state: TrackingState?) {
        state?.let {
            it.event ?: return
            it.source ?: return

            val reference = WeakReference(this)
            reference.get()?.run {
                logEvent(state)
            }
        }
    })

    /**
     * A purchase state needs only a non-null event, unlike a tracking state, which also needs a
     * source.
     */
    private val purchaseSubscriber = BlockSubscriber(fun(state: PurchaseState?) {
        state?.let {
            it.event ?: return

            val reference = WeakReference(this)
            reference.get()?.run {
                logPurchaseEvent(state)
            }
        }
    })

    /**
     * skipRepeats makes each subscriber fire only when its selected slice differs from the
     * previous one, so re-dispatching an unchanged state sends no duplicate event to Lava.
     */
    fun start() {
        CoreModule.mainStore.subscribe(trackingSubscriber) { state ->
            state.select { it.trackingState }
                .skipRepeats()
        }
        CoreModule.mainStore.subscribe(purchaseSubscriber) { state ->
            state.select { it.purchaseState }
                .skipRepeats()
        }
    }

    private fun logEvent(state: TrackingState) {
        // find the configuration that has the specific filters and mappings
        val config = AppPersonaProvider.appStoreRelease.component("lava_config") ?: return
        // Any missing piece ends the call silently: with no "lava_config" component, no event name
        // built from the state, or a null result from evaluate, nothing is sent or logged.
        val eventName = analytics.buildEventName(state) ?: return
        val eventFilter =
            config.getMapConfigurationForTracking("outbound_analytics_mapping")
        // Falls back to "lava" when the config has no partner_tag; the same tag goes to evaluate
        // and becomes the LogStash target.
        val partnerTag = config.getStringConfiguration("partner_tag") ?: "lava"

        // build a list of all possible properties of this view that should be recorded
        val eventParameters = analytics.trackingEventMapAsStrings(state)
        val analyticsLogging = AnalyticsLogging(true, AnalyticsDirection.OUTBOUND)
        val eventModel =
            evaluate(
                eventName,
                eventParameters,
                eventFilter,
                partnerTag,
                analyticsLogging,
            ) ?: return
        // The evaluated name becomes the Track action and the evaluated parameters become its
        // metadata, so Lava receives what evaluate returns rather than the raw state map.
        val track = Track().apply {
            action = eventModel.event
            metadata = eventModel.parameters
        }

        Lava.instance.track(track)

        // Logged only after the track call; null parameters are passed as an empty map.
        LogStash.v(
            "Lava Analytics event: ${eventModel.event}, event_parameters: ${eventModel.parameters}",
            functionName = "logEvent",
            tag = "Lava_Analytics",
            message = "Logging Analytics Event",
            target = partnerTag,
            parameters = eventModel.parameters ?: emptyMap(),
            eventTrail = analyticsLogging,
        )
    }

    /**
     * Follows the same steps as logEvent and differs only in taking parameters from
     * purchaseEventMapAsStrings and in the names it logs under.
     */
    private fun logPurchaseEvent(state: PurchaseState) {
        // find the configuration that has the specific filters and mappings
        val config = AppPersonaProvider.appStoreRelease.component("lava_config") ?: return
        val eventName = analytics.buildEventName(state) ?: return
        val eventFilter =
            config.getMapConfigurationForTracking("outbound_analytics_mapping")
        val partnerTag = config.getStringConfiguration("partner_tag") ?: "lava"

        // build a list of all possible properties of this purchase that should be recorded
        val eventParameters = analytics.purchaseEventMapAsStrings(state)
        val analyticsLogging = AnalyticsLogging(true, AnalyticsDirection.OUTBOUND)
        val eventModel = evaluate(
            eventName,
            eventParameters,
            eventFilter,
            partnerTag,
            analyticsLogging,
        ) ?: return
        val track = Track().apply {
            action = eventModel.event
            metadata = eventModel.parameters
        }

        Lava.instance.track(track)

        LogStash.v(
            "Lava Analytics event: ${eventModel.event}, event_parameters: ${eventModel.parameters}",
            functionName = "logPurchaseEvent",
            tag = "Lava_Analytics",
            message = "Logging Purchase Event",
            target = partnerTag,
            parameters = eventModel.parameters ?: emptyMap(),
            eventTrail = analyticsLogging,
        )
    }

    /**
     * Collects five user identifiers; any that UserProvider returns as null is stored as
     * EMPTY_VALUE, so all five keys are always present.
     */
    private fun getUserParamsForTrack(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["ticketing_id"] = UserProvider.getTicketingId() ?: EMPTY_VALUE
        map["analytics_id"] = UserProvider.getAnalyticsId() ?: EMPTY_VALUE
        map["subscriber_id"] = UserProvider.getSubscriberId() ?: EMPTY_VALUE
        map["user_id"] = UserProvider.getUserId() ?: EMPTY_VALUE
        map["installation_id"] = UserProvider.getInstallationId() ?: EMPTY_VALUE
        return map
    }
}
