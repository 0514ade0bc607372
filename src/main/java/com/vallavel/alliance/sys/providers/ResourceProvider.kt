/*
 * Reads a string resource through the application context set by CoreModule.init.
 */
package com.vallavel.alliance.sys.providers

import androidx.annotation.StringRes
import com.vallavel.alliance.sys.bootstrap.CoreModule

object ResourceProvider {
    fun getString(@StringRes id: Int): String = CoreModule.appContext.getString(id)
}
