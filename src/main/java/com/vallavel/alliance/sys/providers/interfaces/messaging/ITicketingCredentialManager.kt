/*
 * Marks a provider whose ticketingProvider ProviderManager keeps in step with the signed-in user.
 */
package com.vallavel.alliance.sys.providers.interfaces.messaging

import com.vallavel.alliance.sys.providers.interfaces.TicketingCredentialManager

interface ITicketingCredentialManager {
    var ticketingProvider: TicketingCredentialManager
}
