/*
 * Looks up a release component by key in the release config that CoreModule.init loads.
 */
package com.vallavel.alliance.sys.providers

import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.ReleaseComponent

object ComponentProvider {
    fun releaseComponent(key: String): ReleaseComponent? = AppPersonaProvider.appStoreRelease.component(key)
}
