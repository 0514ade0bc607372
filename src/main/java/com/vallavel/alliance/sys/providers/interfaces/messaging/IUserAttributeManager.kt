/*
 * Marks a provider whose attribute subscriber ProviderManager attaches to the store.
 */
package com.vallavel.alliance.sys.providers.interfaces.messaging

import com.vallavel.alliance.sys.providers.interfaces.UserAttributeProvider

interface IUserAttributeManager {
    var userAttributeProvider: UserAttributeProvider
}
