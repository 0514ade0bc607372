/*
 * Formats structured log lines and sends them to Timber under the LogStash tag. Each public level
 * method pairs its optional arguments with field names and hands them to write, together with its
 * log priority. The verbose variant carries a different set of fields from the other three,
 * eventTrail among them.
 */
package com.vallavel.alliance.sys.logging

import android.util.Log
import com.vallavel.alliance.data.models.extras.AnalyticsLogging
import timber.log.Timber

/** Structured log lines: the message, then every field that is set. */
object LogStash {
    fun d(log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null, tag: String? = null, data: Map<String, String>? = null) =
        write(Log.DEBUG, log, "file" to fileName, "function" to functionName, "sdk" to sdk, "event" to event, "tag" to tag, "data" to data)

    fun e(log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null, tag: String? = null, data: Map<String, String>? = null) =
        write(Log.ERROR, log, "file" to fileName, "function" to functionName, "sdk" to sdk, "event" to event, "tag" to tag, "data" to data)

    fun i(log: String, fileName: String? = null, functionName: String? = null, sdk: String? = null, event: String? = null, tag: String? = null, data: Map<String, String>? = null) =
        write(Log.INFO, log, "file" to fileName, "function" to functionName, "sdk" to sdk, "event" to event, "tag" to tag, "data" to data)

    fun v(
        log: String, functionName: String? = null, tag: String? = null, message: String? = null, target: String? = null,
        parameters: Map<String, String>? = null, eventTrail: AnalyticsLogging? = null,
    ) = write(Log.VERBOSE, log, "function" to functionName, "tag" to tag, "message" to message, "target" to target, "parameters" to parameters, "eventTrail" to eventTrail)

    private fun write(priority: Int, log: String, vararg fields: Pair<String, Any?>) {
        // Null fields are dropped and the rest are joined with ", ". For example, d("start", sdk =
        // "lava", event = "open") logs "start sdk=lava, event=open". With no fields set, the
        // message is still followed by a space.
        val set = fields.filter { (_, value) -> value != null }.joinToString { (name, value) -> "$name=$value" }
        Timber.tag("LogStash").log(priority, "$log $set")
    }
}
