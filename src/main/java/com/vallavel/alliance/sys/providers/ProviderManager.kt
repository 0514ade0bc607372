/*
 * Keeps providers by key in insertion order, and deep-link handlers by key. Adding a provider
 * under an existing key replaces it. When a provider also manages user attributes or ticketing
 * credentials, adding it subscribes it to the store's user state, so CoreModule.init must have run
 * first. handleDeepLink uses only the link's host as the lookup key.
 */
package com.vallavel.alliance.sys.providers

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.providers.interfaces.DeepLinkable
import com.vallavel.alliance.sys.providers.interfaces.LaunchableSdkProvider
import com.vallavel.alliance.sys.providers.interfaces.messaging.ITicketingCredentialManager
import com.vallavel.alliance.sys.providers.interfaces.messaging.IUserAttributeManager
import com.vallavel.alliance.sys.redux.state.UserState
import org.rekotlin.BlockSubscriber

/** Registry of the partner SDK providers and of the deep links they answer. */
object ProviderManager {
    val sdkProviders = linkedMapOf<String, LaunchableSdkProvider>()
    private val deepLinkables = mutableMapOf<String, DeepLinkable>()

    fun addSdkProvider(key: String, provider: LaunchableSdkProvider) {
        sdkProviders[key] = provider
        if (provider is IUserAttributeManager) {
            // skipRepeats means the subscriber hears only real changes of the user state, not
            // every dispatched action.
            CoreModule.mainStore.subscribe(provider.userAttributeProvider.userSubscriber) { state ->
                state.select { it.userState }.skipRepeats()
            }
        }
        if (provider is ITicketingCredentialManager) {
            // Remembers the last user seen. When a new state has no ticketing id, credentials are
            // cleared for that earlier user's ticketing provider, if there was one. For example,
            // signing out after signing in with a ticketing id clears that user's provider.
            var signedIn: UserState? = null
            CoreModule.mainStore.subscribe(BlockSubscriber(fun(user: UserState?) {
                val ticketingId = user?.ticketingId
                if (ticketingId != null) {
                    provider.ticketingProvider.setCredentials(user.ticketingProvider, ticketingId, user.firstName, user.lastName, user.email)
                } else {
                    signedIn?.let { provider.ticketingProvider.clearCredentials(it.ticketingProvider) }
                }
                signedIn = user
            })) { state -> state.select { it.userState }.skipRepeats() }
        }
    }

    fun getSdkProvider(key: String): LaunchableSdkProvider? = sdkProviders[key]

    fun registerDeepLinkable(key: String, deepLinkable: DeepLinkable) {
        deepLinkables[key] = deepLinkable
    }

    /** Routes alliance://<key> to the DeepLinkable registered under <key>; false when none is. */
    fun handleDeepLink(context: Context, uri: Uri): Boolean {
        val key = uri.host ?: return false
        val deepLinkable = deepLinkables[key] ?: return false
        // The handler gets the key as data_host in its arguments. The result is true as soon as a
        // handler is found.
        deepLinkable.handleDeepLink(context, uri, Bundle().apply { putString("data_host", key) })
        return true
    }
}
