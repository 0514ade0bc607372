/*
 * Enumerates the message providers; LAVA is the only one.
 */
package com.vallavel.alliance.sys.providers.constants

enum class MessageProvider { LAVA }
