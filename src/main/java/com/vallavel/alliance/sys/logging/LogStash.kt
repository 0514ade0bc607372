package com.vallavel.alliance.sys.logging

import android.util.Log
import com.vallavel.alliance.data.models.extras.AnalyticsLogging
import timber.log.Timber

/** Structured log lines: the message, then every field that is set. */
object LogStash {
    fun d(
        log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null,
        tag: String? = null, message: String? = null, target: String? = null, parameters: Map<String, String> = emptyMap(),
        eventTrail: AnalyticsLogging? = null, data: Map<String, String> = emptyMap(),
    ) = write(Log.DEBUG, log, fileName, functionName, sdk, event, tag, message, target, parameters, eventTrail, data)

    fun e(
        log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null,
        tag: String? = null, message: String? = null, target: String? = null, parameters: Map<String, String> = emptyMap(),
        eventTrail: AnalyticsLogging? = null, data: Map<String, String> = emptyMap(),
    ) = write(Log.ERROR, log, fileName, functionName, sdk, event, tag, message, target, parameters, eventTrail, data)

    fun i(
        log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null,
        tag: String? = null, message: String? = null, target: String? = null, parameters: Map<String, String> = emptyMap(),
        eventTrail: AnalyticsLogging? = null, data: Map<String, String> = emptyMap(),
    ) = write(Log.INFO, log, fileName, functionName, sdk, event, tag, message, target, parameters, eventTrail, data)

    fun v(
        log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null,
        tag: String? = null, message: String? = null, target: String? = null, parameters: Map<String, String> = emptyMap(),
        eventTrail: AnalyticsLogging? = null, data: Map<String, String> = emptyMap(),
    ) = write(Log.VERBOSE, log, fileName, functionName, sdk, event, tag, message, target, parameters, eventTrail, data)

    private fun write(priority: Int, log: String, vararg fields: Any?) {
        val names = listOf("file", "function", "sdk", "event", "tag", "message", "target", "parameters", "eventTrail", "data")
        val set = names.zip(fields).filter { (_, value) -> value != null && value != emptyMap<String, String>() }
        Timber.tag("LogStash").log(priority, "$log ${set.joinToString { (name, value) -> "$name=$value" }}")
    }
}
