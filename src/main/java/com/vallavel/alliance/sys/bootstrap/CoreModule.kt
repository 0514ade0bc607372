/*
 * Holds the app-wide singletons and fills them all in one step. init takes the application
 * context, reads the build flags and partner keys from resources into an Env, creates the redux
 * store with appReducer and an empty AppState, and parses the raw release config into
 * AppPersonaProvider. The lateinit fields throw until init has run, so init must come before any
 * reader of appContext, env or mainStore.
 */
package com.vallavel.alliance.sys.bootstrap

import android.content.Context
import com.vallavel.alliance.R
import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.AppStoreRelease
import com.vallavel.alliance.sys.redux.reducers.appReducer
import com.vallavel.alliance.sys.redux.state.AppState
import org.rekotlin.Store

data class Includes(val oneTrust: Boolean)

data class LavaParameters(val lavaAppKey: String, val lavaClientId: String)

data class AppParameters(val authProvider: String?)

data class Env(val includes: Includes, val lavaParameters: LavaParameters, val appParameters: AppParameters)

/** What the whole app shares: its context, the build environment, the store and the release config. */
object CoreModule {
    lateinit var appContext: Context
    lateinit var env: Env
    lateinit var mainStore: Store<AppState>

    fun init(context: Context) {
        appContext = context.applicationContext
        val res = appContext.resources
        env = Env(
            Includes(res.getBoolean(R.bool.env_one_trust)),
            LavaParameters(res.getString(R.string.lava_app_key), res.getString(R.string.lava_client_id)),
            AppParameters(res.getString(R.string.auth_provider)),
        )
        mainStore = Store(::appReducer, AppState())
        AppPersonaProvider.appStoreRelease =
            AppStoreRelease(res.openRawResource(R.raw.release_config).bufferedReader().use { it.readText() })
    }
}
