/*
 * Name, version and optional artifact of one SDK, for display.
 */
package com.vallavel.alliance.sys.debug.base.data

data class SdkInformation(val name: String, val version: String, val artifact: String? = null)
