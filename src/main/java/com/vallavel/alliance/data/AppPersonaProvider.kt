package com.vallavel.alliance.data

import org.json.JSONObject

/** One component of the release config: its analytics detail and its configuration values. */
class ReleaseComponent(private val json: JSONObject) {
    val analyticsDetail: String?
        get() = json.optString("analytics_detail", null)

    fun getStringConfiguration(key: String): String? = json.optString(key, null)

    fun getMapConfigurationForTracking(key: String): Map<String, String> =
        json.optJSONObject(key)?.let { map -> map.keys().asSequence().associateWith { map.getString(it) } } ?: emptyMap()
}

class AppStoreRelease(json: String) {
    private val components = JSONObject(json)

    fun component(key: String): ReleaseComponent? = components.optJSONObject(key)?.let(::ReleaseComponent)
}

object AppPersonaProvider {
    lateinit var appStoreRelease: AppStoreRelease
}
