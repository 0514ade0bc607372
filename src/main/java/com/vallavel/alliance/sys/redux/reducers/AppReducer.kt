/*
 * The single reducer of the main store: each action replaces one slice of AppState and keeps the
 * others, and unknown actions return the state unchanged. Tracking actions overwrite trackingState
 * with a fixed event name, a source and a parameter map, so only the latest event is kept. Null
 * parameter values stay in the map; AnalyticsProvider drops them later.
 */
package com.vallavel.alliance.sys.redux.reducers

import com.vallavel.alliance.data.models.extras.PushTrackingModel
import com.vallavel.alliance.sys.redux.actions.PartnerClickedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.PartnerScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.PurchaseAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.ScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.SignInAction
import com.vallavel.alliance.sys.redux.state.AppState
import com.vallavel.alliance.sys.redux.state.PurchaseState
import com.vallavel.alliance.sys.redux.state.TrackingState
import org.rekotlin.Action

fun appReducer(action: Action, state: AppState?): AppState {
    // A null state, which the signature allows, starts from an empty AppState.
    val current = state ?: AppState()
    return when (action) {
        is ScreenViewedAnalyticsAction -> current.copy(
            trackingState = TrackingState("screen_viewed", action.screenName ?: action.title, mapOf("title" to action.title)),
        )
        is PartnerScreenViewedAnalyticsAction -> current.copy(
            trackingState = TrackingState(
                "partner_screen_viewed", action.screenName,
                mapOf("category" to action.category, "label" to action.label, "detail" to action.detail,
                    "container" to action.containerName, "content_id" to action.contentId, "partner" to action.partner),
            ),
        )
        is PartnerClickedAnalyticsAction -> current.copy(
            trackingState = TrackingState(
                "partner_clicked", action.screenName,
                mapOf("category" to action.category, "label" to action.label, "destination" to action.destination,
                    "detail" to action.detail, "container" to action.containerName, "partner" to action.partner),
            ),
        )
        is PushTrackingModel -> current.copy(
            trackingState = TrackingState(
                "push_received", action.provider,
                mapOf("title" to action.title, "details" to action.details, "shown" to action.shown.toString(), "shown_error" to action.shownError),
            ),
        )
        is PurchaseAnalyticsAction -> current.copy(purchaseState = PurchaseState(action.event, mapOf("product_id" to action.productId)))
        is SignInAction -> current.copy(userState = action.user)
        else -> current
    }
}
