/*
 * Redux actions for analytics and sign-in. appReducer turns each analytics action into tracking or
 * purchase state, and SignInAction into the user state.
 */
package com.vallavel.alliance.sys.redux.actions

import com.vallavel.alliance.sys.redux.state.UserState
import org.rekotlin.Action

/**
 * With no screenName, the title becomes the event source.
 */
data class ScreenViewedAnalyticsAction(val screenName: String? = null, val title: String? = null) : Action

data class PartnerScreenViewedAnalyticsAction(
    val screenName: String,
    val category: String,
    val label: String,
    val detail: String?,
    val containerName: String?,
    val contentId: String?,
    val partner: String,
) : Action

data class PartnerClickedAnalyticsAction(
    val screenName: String,
    val category: String,
    val label: String,
    val destination: String,
    val detail: String?,
    val containerName: String?,
    val partner: String,
) : Action

/**
 * Becomes purchase state, with productId stored under product_id.
 */
data class PurchaseAnalyticsAction(val event: String, val productId: String) : Action

/** Stand-in for the app's sign-in service: sets the signed-in user, or null when signed out. */
data class SignInAction(val user: UserState?) : Action
