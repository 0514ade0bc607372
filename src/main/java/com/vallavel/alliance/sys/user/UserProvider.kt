/*
 * Reads every value afresh from the store's current user state on each call, so CoreModule.init
 * must have run. The JvmName annotations rename the property getters so they do not clash with the
 * explicit getTicketingId, getFirstName and getLastName functions, which return the same values.
 */
package com.vallavel.alliance.sys.user

import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.redux.state.UserState

/** The signed-in user of the store's user state; everything null when signed out. */
object UserProvider {
    private val user: UserState?
        get() = CoreModule.mainStore.state.userState

    val isLoggedIn: Boolean
        get() = user != null

    @get:JvmName("ticketingIdValue")
    val ticketingId: String?
        get() = user?.ticketingId

    @get:JvmName("firstNameValue")
    val firstName: String?
        get() = user?.firstName

    @get:JvmName("lastNameValue")
    val lastName: String?
        get() = user?.lastName

    val email: String?
        get() = user?.email

    val userToken: String?
        get() = user?.userToken

    fun getTicketingId(): String? = ticketingId

    fun getFirstName(): String? = firstName

    fun getLastName(): String? = lastName

    fun getAnalyticsId(): String? = user?.analyticsId

    fun getSubscriberId(): String? = user?.subscriberId

    fun getUserId(): String? = user?.userId

    fun getInstallationId(): String? = user?.installationId
}
