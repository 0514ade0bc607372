/*
 * Sends each message to the optional handler, then prints it.
 */
package com.selrodor.cuelightshow

object AppLog {
    var logHandler: ((String) -> Unit)? = null
    
    fun addTo(logMessage: String) {
        logHandler?.invoke(logMessage)
        println("Log: $logMessage")
    }
}
