/*
 * Keeps the Lava user profile in step with the app's user state: each non-null UserState delivered
 * to userSubscriber triggers updateProviderAttributes, which pushes the current first and last
 * name to Lava.
 */
package com.vallavel.alliance.sdks.lava.providers

import com.vallavel.alliance.sys.providers.interfaces.UserAttributeProvider
import com.vallavel.alliance.sys.redux.state.UserState
import com.vallavel.alliance.sys.user.UserProvider
import com.lava.lavasdk.Lava
import com.lava.lavasdk.ProfileListener
import com.lava.lavasdk.UserProfile
import org.rekotlin.BlockSubscriber
import timber.log.Timber
import java.lang.ref.WeakReference

internal class LavaUserAttributeProvider : UserAttributeProvider {

    override val userSubscriber = BlockSubscriber(fun(state: UserState?) {
        state?.let {
            val reference = WeakReference(this)
            reference.get()?.run { updateProviderAttributes(state) }
        }
    })

    /**
     * The state argument is not read; the names come from UserProvider at call time, and the
     * outcome is only logged, with no retry on failure.
     */
    override fun updateProviderAttributes(state: UserState) {
        Lava.instance.updateProfile(
            UserProfile(
                UserProvider.getFirstName(),
                UserProvider.getLastName(),
                null,
            ),
            object : ProfileListener {
                override fun onProfile(success: Boolean, message: String, profile: UserProfile?) {
                    when (success) {
                        true -> Timber.v("User profile updated!")
                        else -> Timber.v("User profile update failed $message")
                    }
                }
            },
        )
    }
}
