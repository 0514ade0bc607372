/*
 * A partner SDK that launches with optional arguments and lists SDK information entries about
 * itself.
 */
package com.vallavel.alliance.sys.providers.interfaces

import android.content.Context
import android.os.Bundle
import com.vallavel.alliance.sys.debug.base.data.SdkInformation

interface LaunchableSdkProvider {
    fun launch(context: Context?, args: Bundle?)

    fun getSdkInformation(): List<SdkInformation>
}
