/*
 * Pushes user attributes to a partner; ProviderManager subscribes userSubscriber to the store's
 * user state.
 */
package com.vallavel.alliance.sys.providers.interfaces

import com.vallavel.alliance.sys.redux.state.UserState
import org.rekotlin.StoreSubscriber

interface UserAttributeProvider {
    val userSubscriber: StoreSubscriber<UserState?>

    fun updateProviderAttributes(state: UserState)
}
