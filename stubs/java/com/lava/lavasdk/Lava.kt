// Stand-in for the Lava marketing SDK (com.lava.lavasdk), which no registry here serves and whose
// server can't be had: an in-memory replacement with only the members this app calls. Pushes that
// carry the "lava" marker become notifications and inbox messages; profile, email, consent,
// token and tracks are kept in memory; callbacks run at once on the calling thread.
package com.lava.lavasdk

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

interface ResultListener {
    fun onResult(success: Boolean, message: String)
}

interface ProfileListener {
    fun onProfile(success: Boolean, message: String, profile: UserProfile?)
}

interface InboxListener {
    fun onInboxMessage(success: Boolean, message: String, messages: List<InboxMessage>)
}

enum class LavaLogLevel { WARN }

enum class LavaPIConsentFlag { Analytics, Personalization, Marketing }

/** Maps consent categories of a consent platform to Lava's PI consent flags. */
enum class LavaConsent(val flags: Map<String, LavaPIConsentFlag>) {
    OneTrustDefaultConsentMapping(
        mapOf(
            "C0002" to LavaPIConsentFlag.Analytics,
            "C0003" to LavaPIConsentFlag.Personalization,
            "C0004" to LavaPIConsentFlag.Marketing,
        ),
    ),
}

data class UserProfile(val firstName: String?, val lastName: String?, val email: String?)

class Track {
    var action: String? = null
    var metadata: Map<String, String>? = null
}

data class InboxMessage(
    val messageId: String,
    val title: String,
    val payload: String,
    val read: Boolean,
    val createdAt: Instant,
    val expiresAt: Instant,
    private val data: Map<String, String>,
) {
    fun toNotificationData(): Map<String, String> = data
}

class Lava private constructor(private val notificationIcon: Int, private val consentMapping: LavaConsent?) {
    var user: UserProfile? = null
        private set
    var notificationToken: String? = null
        private set
    var consentFlags: Set<LavaPIConsentFlag> = emptySet()
        private set
    val tracks = mutableListOf<Track>()
    private var started = false
    private var deepLinkReceiver: Class<out BroadcastReceiver>? = null
    private val inbox = linkedMapOf<String, InboxMessage>()

    companion object {
        const val MARKER = "lava"
        const val CHANNEL = "lava"
        const val EXTRA_DEEPLINK = "deeplink"

        lateinit var instance: Lava
            private set

        fun init(context: Context, appKey: String, clientId: String, notificationIcon: String, logLevel: LavaLogLevel, serverLogLevel: LavaLogLevel) {
            instance = Lava(notificationIcon.toInt(), null)
        }

        fun init(
            context: Context, appKey: String, clientId: String, notificationIcon: String, logLevel: LavaLogLevel,
            serverLogLevel: LavaLogLevel, consentMapping: LavaConsent, consentCategories: Set<String>, listener: ResultListener,
        ) {
            instance = Lava(notificationIcon.toInt(), consentMapping)
            instance.setCustomPIConsentFlags(consentCategories, listener)
        }
    }

    fun start() {
        started = true
    }

    fun setNotificationToken(token: String) {
        notificationToken = token
    }

    fun registerDeepLinkReceiver(receiver: Class<out BroadcastReceiver>) {
        deepLinkReceiver = receiver
    }

    fun setPIConsentFlags(flags: Set<LavaPIConsentFlag>, listener: ResultListener) {
        consentFlags = flags
        listener.onResult(true, "consent flags set: $flags")
    }

    fun setCustomPIConsentFlags(categories: Set<String>, listener: ResultListener) {
        val mapping = consentMapping ?: return listener.onResult(false, "no consent mapping was given to init")
        setPIConsentFlags(categories.mapNotNull { mapping.flags[it] }.toSet(), listener)
    }

    fun canHandlePushNotification(data: Map<String, String>): Boolean = data[MARKER] == "true"

    /** Posts the push as a notification and keeps it in the inbox (once per id). */
    fun handleNotification(context: Context, activity: Class<out Activity>, data: Map<String, String>): Boolean {
        if (!canHandlePushNotification(data)) return false
        val id = data["id"] ?: UUID.randomUUID().toString()
        val url = data["url"]
        inbox.getOrPut(id) {
            val payload = JSONObject().put("body", data["body"]).put("url", url).toString()
            val expiresAt = data["expires_at"]?.let(Instant::parse) ?: Instant.now().plus(30, ChronoUnit.DAYS)
            InboxMessage(id, data["title"].orEmpty(), payload, false, Instant.now(), expiresAt, data + ("id" to id))
        }
        val receiver = deepLinkReceiver
        val tap = if (url != null && receiver != null) {
            PendingIntent.getBroadcast(context, id.hashCode(), Intent(context, receiver).putExtra(EXTRA_DEEPLINK, url), PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, id.hashCode(), Intent(context, activity), PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = Notification.Builder(context, CHANNEL).setSmallIcon(notificationIcon)
            .setContentTitle(data["title"]).setContentText(data["body"]).setContentIntent(tap).setAutoCancel(true).build()
        context.getSystemService(NotificationManager::class.java).notify(id.hashCode(), notification)
        return true
    }

    fun getInboxMessages(listener: InboxListener) {
        if (!started) return listener.onInboxMessage(false, "Lava is not started", emptyList())
        listener.onInboxMessage(true, "", inbox.values.toList())
    }

    fun markInboxMessages(ids: List<String>, read: Boolean, listener: ResultListener) {
        ids.forEach { id -> inbox[id]?.let { inbox[id] = it.copy(read = read) } }
        listener.onResult(true, "${ids.size} messages marked")
    }

    fun deleteInboxMessages(ids: List<String>, listener: ResultListener) {
        val deleted = ids.count { inbox.remove(it) != null }
        listener.onResult(deleted > 0, "$deleted messages deleted")
    }

    /** The member pass needs a user token and at least one consent flag. */
    fun showInAppPass(context: Context, userToken: String?, listener: ResultListener) {
        when {
            userToken.isNullOrEmpty() -> listener.onResult(false, "no user token")
            else -> handleDeepLink(context, "pass", listener)
        }
    }

    fun handleDeepLink(context: Context, link: String, listener: ResultListener) {
        if (consentFlags.isEmpty()) listener.onResult(false, "consent flag is insufficient for $link")
        else listener.onResult(true, "$link shown")
    }

    fun track(track: Track) {
        tracks.add(track)
    }

    fun setEmail(email: String?, listener: ResultListener) {
        user = (user ?: UserProfile(null, null, null)).copy(email = email.orEmpty())
        listener.onResult(true, "email set")
    }

    fun updateProfile(profile: UserProfile, listener: ProfileListener) {
        user = profile.copy(email = profile.email ?: user?.email)
        listener.onProfile(true, "profile updated", user)
    }
}
