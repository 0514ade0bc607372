/*
 * The store's state: the latest tracking event, the latest purchase, and the signed-in user, each
 * null until set. Parameter values may be null. Only userId and ticketingProvider are required in
 * a user.
 */
package com.vallavel.alliance.sys.redux.state

import com.vallavel.alliance.constants.TicketingProvider

data class TrackingState(val event: String?, val source: String?, val parameters: Map<String, String?> = emptyMap())

data class PurchaseState(val event: String?, val parameters: Map<String, String?> = emptyMap())

data class UserState(
    val userId: String,
    val ticketingProvider: TicketingProvider,
    val ticketingId: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val userToken: String?,
    val analyticsId: String? = null,
    val subscriberId: String? = null,
    val installationId: String? = null,
)

data class AppState(
    val trackingState: TrackingState? = null,
    val purchaseState: PurchaseState? = null,
    val userState: UserState? = null,
)
