/*
 * Clears or sets the user's identity in the Lava SDK when ticketing credentials change. Both
 * methods call setEmail first and update the profile only from inside its result callback, so the
 * two Lava calls always run in that order. Neither method reads the source argument.
 */
package com.vallavel.alliance.sdks.lava.providers

import com.vallavel.alliance.constants.TicketingProvider
import com.vallavel.alliance.sys.providers.interfaces.TicketingCredentialManager
import com.lava.lavasdk.Lava
import com.lava.lavasdk.ProfileListener
import com.lava.lavasdk.ResultListener
import com.lava.lavasdk.UserProfile
import timber.log.Timber

class LavaTicketingProvider : TicketingCredentialManager {

    /**
     * Clearing sends a null email, then a profile with empty first and last names; the profile
     * update runs whether or not setEmail succeeded.
     */
    override fun clearCredentials(source: TicketingProvider) {
        Lava.instance.setEmail(
            null,
            object : ResultListener {
                override fun onResult(success: Boolean, message: String) {
                    Timber.v("clearCredentials($success, $message)")
                    Lava.instance.updateProfile(
                        UserProfile("", "", null),
                        object : ProfileListener {
                            override fun onProfile(
                                success: Boolean,
                                message: String,
                                profile: UserProfile?,
                            ) {
                                Timber.v("Cleared User Creds")
                            }
                        },
                    )
                }
            },
        )
    }

    override fun setCredentials(
        source: TicketingProvider,
        memberId: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        flashMemberId: String?,
        flashMobileId: String?,
    ) {
        Timber.v("Setting credentials to Lava")
        // Only email, firstName and lastName reach Lava; memberId and the flash ids are not used
        // here. The profile update follows even a failed setEmail, and only its outcome is logged.
        Lava.instance.setEmail(
            email,
            object : ResultListener {
                override fun onResult(success: Boolean, message: String) {
                    Lava.instance.updateProfile(
                        UserProfile(firstName, lastName, null),
                        object : ProfileListener {
                            override fun onProfile(
                                success: Boolean,
                                message: String,
                                profile: UserProfile?,
                            ) {
                                Timber.v("setCredentials($success, $message)")
                            }
                        },
                    )
                }
            },
        )
    }
}
