/*
 * Sets or clears member credentials per ticketing source. ProviderManager sets them when the user
 * has a ticketing id and clears them otherwise.
 */
package com.vallavel.alliance.sys.providers.interfaces

import com.vallavel.alliance.constants.TicketingProvider

interface TicketingCredentialManager {
    fun clearCredentials(source: TicketingProvider)

    fun setCredentials(
        source: TicketingProvider,
        memberId: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        flashMemberId: String? = null,
        flashMobileId: String? = null,
    )
}
