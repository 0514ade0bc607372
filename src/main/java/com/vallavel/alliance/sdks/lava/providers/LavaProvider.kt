/*
 * Connects the Lava SDK to the app's provider framework for push messages, deep links, inbox
 * messages, consent and analytics. The companion's init builds one instance, and its constructor
 * initializes and starts the SDK. Init then registers that instance as a deep-linkable, an FCM
 * receiver and an SDK provider under "lava", and onPostStartup later finds it by that key. When
 * the oneTrust flag is set, consent comes from AlliancePrivacyUtil's status map, is reduced to a
 * set of category keys by getConsentMap, and is sent again whenever a privacy category changes.
 * Inbox reads fetch the whole list from Lava through a callback, then filter, convert or act on
 * it.
 */
package com.vallavel.alliance.sdks.lava.providers

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.vallavel.alliance.components.inbox.InboxActivity
import com.vallavel.alliance.constants.TicketingProvider
import com.vallavel.alliance.data.models.extras.InboxMessage
import com.vallavel.alliance.data.models.extras.PushTrackingModel
import com.vallavel.alliance.sdks.lava.R
import com.vallavel.alliance.sdks.lava.receivers.LavaDeeplinkBroadcastReceiver
import com.vallavel.alliance.sdks.lava.ui.LavaConsentDialogActivity
import com.vallavel.alliance.sdks.lava.util.toInboxMessages
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.debug.base.data.SdkInformation
import com.vallavel.alliance.sys.extensions.dispatchMainThread
import com.vallavel.alliance.sys.logging.LogStash
import com.vallavel.alliance.sys.privacy.interfaces.PrivacySettingObserver
import com.vallavel.alliance.sys.privacy.util.AlliancePrivacyUtil
import com.vallavel.alliance.sys.providers.ComponentProvider
import com.vallavel.alliance.sys.providers.FCMProviderManager
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.providers.constants.MessageProvider
import com.vallavel.alliance.sys.providers.interfaces.DeepLinkable
import com.vallavel.alliance.sys.providers.interfaces.LaunchableSdkProvider
import com.vallavel.alliance.sys.providers.interfaces.TicketingCredentialManager
import com.vallavel.alliance.sys.providers.interfaces.UserAttributeProvider
import com.vallavel.alliance.sys.providers.interfaces.messaging.ITicketingCredentialManager
import com.vallavel.alliance.sys.providers.interfaces.messaging.IUserAttributeManager
import com.vallavel.alliance.sys.providers.interfaces.messaging.NotificationChannelManager
import com.vallavel.alliance.sys.providers.interfaces.messaging.PushProvider
import com.vallavel.alliance.sys.redux.actions.PartnerClickedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.PartnerScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.ScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.user.UserProvider
import com.vallavel.alliance.sys.util.android.safeLaunchUrl
import com.vallavel.alliance.ui.activities.splash.SplashComposeActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.lava.lavasdk.InboxListener
import com.lava.lavasdk.InboxMessage as LavaMessage
import com.lava.lavasdk.Lava
import com.lava.lavasdk.LavaConsent
import com.lava.lavasdk.LavaLogLevel
import com.lava.lavasdk.LavaPIConsentFlag
import com.lava.lavasdk.ResultListener
import com.vdurmont.emoji.EmojiParser
import java.time.Instant
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * Takes the Application because it is handed to Lava.init, to the notification channel manager and
 * to Lava's handleNotification for pushes.
 */
class LavaProvider(val mAppContext: Application) :
    PushProvider,
    DeepLinkable,
    LaunchableSdkProvider,
    IUserAttributeManager, ITicketingCredentialManager {

    override var isMainProvider: Boolean = false

    override var supportsInboxCount: Boolean = true

    override var notificationChannelManager: NotificationChannelManager = LavaNotificationChannelManager(mAppContext)

    override var userAttributeProvider: UserAttributeProvider = LavaUserAttributeProvider()

    override var ticketingProvider: TicketingCredentialManager = LavaTicketingProvider()

    /**
     * The same level is passed twice to Lava.init in both init paths, so changing it affects both
     * arguments.
     */
    private val logLevel: LavaLogLevel = LavaLogLevel.WARN

    /**
     * The companion registers and looks up the provider with its own "lava" literal, not this
     * field, so renaming one does not change the other.
     */
    override var providerKey: String = "lava"

    /**
     * This one listener instance is shared by Lava.init, setPIConsentFlags and
     * setCustomPIConsentFlags.
     */
    private val mPrivacyResultListener = PrivacyResultListener()

    /**
     * The category and status arguments are only logged. Each change rebuilds the whole consent
     * set from the current status map.
     */
    private val mPrivacySettingObserver = object : PrivacySettingObserver {
        override fun onPrivacyCategorySettingChanged(category: String, status: Int) {
            Timber.d("OneTrust-Lava onPrivacyCategorySettingChanged Category = $category = $status")

            forceUpdatePrivacyGroups()
        }
    }

    companion object {

        /**
         * The constructor runs the SDK setup before any registration happens. If the context's
         * applicationContext is not an Application, nothing is created or registered and only a
         * warning is logged.
         */
        @JvmStatic
        fun init(
            context: Context = CoreModule.appContext
        ) {
            val application = context.applicationContext as? Application
            if (application != null) {
                val lavaProvider = LavaProvider(application)

                ProviderManager.registerDeepLinkable(
                    "lava_pass_launch",
                    lavaProvider
                )
                FCMProviderManager.registerReceiverWithPriority(2, lavaProvider)
                ProviderManager.addSdkProvider(
                    "lava",
                    lavaProvider
                )
            } else {
                Timber.w("Attempted to init lava with something that wasn't an app context")
            }

        }

        /**
         * If init never created a provider, the lookup and cast give null and nothing runs. The
         * forced update after registering the observer sends any consent changes made before the
         * observer existed. The login-state check runs whether or not the oneTrust flag is set.
         */
        @JvmStatic
        fun onPostStartup(context: Context) {
            (ProviderManager.getSdkProvider("lava") as? LavaProvider)?.let { lava ->
                if (CoreModule.env.includes.oneTrust) {
                    lava.registerForPrivacyUpdates()
                    lava.forceUpdatePrivacyGroups()
                }

                lava.fixLoginStateIfNeeded()
            }
        }
    }

    /**
     * One of the two init paths always runs Lava.init first, and both already call Lava.instance
     * right after it, so the start, token and receiver calls below stay after that choice.
     */
    init {
        if (CoreModule.env.includes.oneTrust) {
            initLavaWithPrivacyCategories()
        } else {
            initLavaWithoutPrivacyCategories()
        }


        Lava.instance.start()
        LavaAnalyticsProvider.start()

        // The token arrives asynchronously and is set only on success; no failure listener is
        // attached. onTokenRefresh covers tokens issued later.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { Lava.instance.setNotificationToken(it) }

        Lava.instance.registerDeepLinkReceiver(LavaDeeplinkBroadcastReceiver::class.java)
    }


    /**
     * Passes the default OneTrust mapping and the consent set computed at this moment. The icon
     * argument is the drawable's integer resource id written as a decimal string.
     */
    private fun initLavaWithPrivacyCategories() {
        Timber.i("Initializing Lava with privacy categories")
        Lava.init(
            mAppContext, CoreModule.env.lavaParameters.lavaAppKey,
            CoreModule.env.lavaParameters.lavaClientId,
            R.drawable.ic_notification.toString(), logLevel, logLevel,
            LavaConsent.OneTrustDefaultConsentMapping,
            getConsentMap(AlliancePrivacyUtil.consentStatusMap),
            mPrivacyResultListener
        )
    }

    /**
     * Used when the oneTrust flag is off. Lava.init gets no consent mapping here, so consent is
     * set by a separate call right after.
     */
    private fun initLavaWithoutPrivacyCategories() {
        Timber.i("Initializing Lava without privacy categories")
        Lava.init(
            mAppContext,
            CoreModule.env.lavaParameters.lavaAppKey,
            CoreModule.env.lavaParameters.lavaClientId,
            R.drawable.ic_notification.toString(), logLevel, logLevel
        )

        // we have to tell lava we are opting into everything
        Lava.instance.setPIConsentFlags(
            LavaPIConsentFlag.entries.toSet(), mPrivacyResultListener
        )
    }

    private fun registerForPrivacyUpdates() {
        AlliancePrivacyUtil.registerObserverForAllPrivacyCategoryUpdates(mPrivacySettingObserver)
    }

    /**
     * Any exception is caught and logged to both Timber and LogStash, so a consent failure never
     * reaches the observer or onPostStartup. On success, the log data joins the categories with
     * commas, e.g. {"A","B"} becomes "A,B".
     */
    private fun forceUpdatePrivacyGroups() {
        try {
            val consentFlags = getConsentMap(AlliancePrivacyUtil.consentStatusMap)
            Lava.instance.setCustomPIConsentFlags(consentFlags, mPrivacyResultListener)
            LogStash.d(
                "Updating Consent Statuses for lava", "LavaProvider.kt", "updateSDKConsent",
                "OneTrust", "Consent Updated", "OneTrust",
                data = mapOf(
                    "lava_enabled_categories" to consentFlags.joinToString(",")
                )
            )
        } catch (e: Exception) {
            Timber.d("OneTrust-Lava There was an error setting lava consents " + e.message)
            LogStash.e(
                "There was an error setting Lava consent " + e.message,
                "LavaProvider.kt",
                "updateSDKConsent",
                "OneTrust",
                "Consent Update Failed",
                "OneTrust"
            )
        }
    }

    /**
     * Credentials are re-sent only when the user is logged in and Lava reports an email that is
     * empty. A null Lava user or a null email makes the check false, so it is skipped. If
     * ticketingId is null nothing is sent, but the method still returns before the "no
     * discrepancy" log. Exceptions are swallowed at info level.
     */
    private fun fixLoginStateIfNeeded() {
        Timber.i("Fixing login state for lava if needed")
        try {
            if (UserProvider.isLoggedIn) {
                if (Lava.instance.user?.email?.isEmpty() == true) {
                    // we need to fix this
                    UserProvider.ticketingId?.let {
                        ticketingProvider.setCredentials(
                            getTicketingCredentialProvider(),
                            it,
                            UserProvider.firstName,
                            UserProvider.lastName,
                            UserProvider.email
                        )
                    }

                    return
                }
            }

            Timber.i("There is not a discrepancy, so user state must be fine")
        } catch (e: Exception) {
            Timber.i("There was an error fixing login status for lava")
        }
    }


    /**
     * Any authProvider string other than the first two, including an unknown one, maps to the same
     * enum value as the third branch.
     */
    private fun getTicketingCredentialProvider(): TicketingProvider {
        return when (CoreModule.env.appParameters.authProvider) {
            "axs" -> TicketingProvider.AXS
            "seatgeek" -> TicketingProvider.SEATGEEK
            "ticketmaster" -> TicketingProvider.TICKETMASTER
            else -> TicketingProvider.TICKETMASTER
        }
    }



    /**
     * The uri is ignored; the decision rests entirely on the "data_host" entry in args, handled by
     * launch.
     */
    override fun handleDeepLink(context: Context?, uri: Uri, args: Bundle) {
        launch(context, args)
    }

    /**
     * A null context does nothing. "lava_inbox" opens InboxActivity with every arg copied as an
     * extra. "lava_pass_launch" shows the pass. Any other or missing data_host does nothing.
     */
    override fun launch(context: Context?, args: Bundle?) {
        context ?: return
        val dataHost = args?.getString("data_host")

        if (dataHost == "lava_inbox") {
            val intent = Intent(context, InboxActivity::class.java)
            intent.putExtras(args)
            context.startActivity(intent)
        } else if (dataHost == "lava_pass_launch") {
            // The pass is requested with UserProvider.userToken. Success records a screen view.
            // Failure is logged with Lava's message, and the consent dialog opens only when the
            // oneTrust flag is set.
            Lava.instance.showInAppPass(context, UserProvider.userToken, object : ResultListener {
                override fun onResult(success: Boolean, message: String) {
                    if (success) {
                        dispatchMainThread(CoreModule.mainStore, ScreenViewedAnalyticsAction(null, "Lava Member Pass"))
                    } else {
                        LogStash.e(
                            "Lava Pass Failed To Load - $message",
                            "LavaProvider.kt",
                            "launch",
                            "Lava",
                            "Lava Pass Launch Failed",
                            "Lava",
                            data = mapOf("message" to message)
                        )

                        // with OneTrust enabled, offer the consent dialog
                        if (CoreModule.env.includes.oneTrust) {
                            context.startActivity(Intent(context, LavaConsentDialogActivity::class.java))
                        }
                    }
                }
            })
        }
    }

    /**
     * Exceptions from the SDK are swallowed and logged only at verbose level.
     */
    override fun onTokenRefresh(token: String) {
        try {
            Lava.instance.setNotificationToken(token)
        } catch (ex: Exception) {
            Timber.v("There was a problem setting lava notification token")
        }
    }

    /**
     * Only the data map of the message is given to Lava for this decision.
     */
    override fun canHandleMessage(message: RemoteMessage): Boolean {
        return Lava.instance.canHandlePushNotification(message.data)
    }

    /**
     * Lava opens SplashComposeActivity as the target, and its return value becomes shown.
     * shownError is set only from whether "title" is missing or blank, separately from shown. For
     * example, a payload without "title" tracks title null, the error text, and whatever Lava
     * returned. Exceptions are printed and not tracked.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        try {
            val handled = Lava.instance.handleNotification(
                mAppContext,
                SplashComposeActivity::class.java,
                message.data
            )

            val model = PushTrackingModel(
                provider = "Lava",
                title = message.data["title"],
                details = partnerTag() ?: "lava",
                shown = handled,
                shownError = if (message.data["title"].isNullOrBlank()) "could not find title in payload" else null,
                payload = message.data
            )

            trackPush(model)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts messages whose read flag is false; with 5 messages of which 2 are unread, the
     * callback gets 2. A failed fetch also reports 0, so an error looks the same as an empty
     * inbox.
     */
    override fun getUnreadMessageCount(callback: (Int) -> Unit) {
        Lava.instance.getInboxMessages(object : InboxListener {
            override fun onInboxMessage(success: Boolean, message: String, messages: List<LavaMessage>) {
                if (success) {
                    val messageCount = messages.filter { !it.read }.size
                    callback(messageCount)
                } else {
                    callback(0)
                }
            }
        })
    }

    /**
     * Suspends until Lava's callback resumes it once; a failed fetch resumes with an empty list.
     * Only messages whose expiresAt is strictly after now are kept, so one expiring at this
     * instant is dropped before conversion with containerName.
     */
    override suspend fun getInboxMessages(containerName: String): List<InboxMessage> {
        return suspendCancellableCoroutine<List<InboxMessage>> { continuation ->
            Lava.instance.getInboxMessages(object : InboxListener {
                override fun onInboxMessage(
                    success: Boolean,
                    message: String,
                    messages: List<LavaMessage>
                ) {
                    if (success) {
                        // only get messages that are not expired
                        val nonExpiredMessages = messages.filter { it.expiresAt.isAfter(Instant.now()) }
                        continuation.resume(nonExpiredMessages.toInboxMessages(containerName))
                    } else {
                        continuation.resume(listOf())
                    }
                }
            })
        }
    }

    /**
     * Does nothing when the fetch fails. Otherwise it marks every unread id as read, even when
     * that list is empty. The log reports the count whatever the mark result was.
     */
    override fun markAllMessagesAsRead() {
        Lava.instance.getInboxMessages(object : InboxListener {
            override fun onInboxMessage(success: Boolean, message: String, messages: List<LavaMessage>) {
                if (success) {
                    val unreadMessageIds = messages.filter { !it.read }.map { it.messageId }
                    Lava.instance.markInboxMessages(unreadMessageIds, true, object : ResultListener {
                        override fun onResult(success: Boolean, message: String) {
                            Timber.v("Marked ${unreadMessageIds.size} messages as read")
                        }
                    })
                }
            }
        })
    }

    /**
     * A message with a null id is ignored. The delete result is only logged, and no caller is told
     * whether it worked.
     */
    override fun deleteMessage(message: InboxMessage) {
        message.id?.let {messageId ->
            Lava.instance.deleteInboxMessages(listOf(messageId), object : ResultListener {
                override fun onResult(success: Boolean, mess: String) {
                    Timber.v("Lava Message Deleted? ($success) with id $messageId with message $mess")
                }
            })
        }
    }

    /**
     * Without a deeplink, the message is found by id in a freshly fetched Lava list, and Lava
     * handles its notification data with InboxActivity as target. If no id matches, nothing
     * happens, and the fetch's success flag is not checked. A non-empty deeplink is opened
     * directly as a URL.
     */
    override fun handleInboxMessageClicked(context: Context, message: InboxMessage) {
        if (message.deeplink.isNullOrEmpty()) {
            Lava.instance.getInboxMessages(object : InboxListener {
                override fun onInboxMessage(
                    success: Boolean,
                    msg: String,
                    messages: List<LavaMessage>
                ) {
                    val lavaMessage = messages.firstOrNull { it.messageId == message.id }
                    lavaMessage?.let {
                        Lava.instance.handleNotification(
                            context,
                            InboxActivity::class.java,
                            it.toNotificationData()
                        )
                    }
                }
            })
        } else {
            context.safeLaunchUrl(message.deeplink)
        }
    }

    /**
     * details is computed once and shared. One screen-view action is sent for each Lava message,
     * and others are skipped; 3 messages with 2 from Lava give 2 actions.
     */
    override fun trackInboxMessagesViewed(messages: List<InboxMessage>) {
        val details = if (messages.any { m -> m.provider == MessageProvider.LAVA }) {
            analyticsDetail("lava_inbox")
        } else {
            null
        }

        messages.filter { m -> m.provider == MessageProvider.LAVA }.forEach {
            dispatchMainThread(CoreModule.mainStore, PartnerScreenViewedAnalyticsAction("Inbox", "Inbox", "", details, it.containerName, null, partnerTag() ?: "lava"))
        }
    }

    /**
     * Sent for any message passed in, whatever its provider. Emoji are stripped from the title
     * before it goes into the action.
     */
    override fun trackInboxMessageClicked(message: InboxMessage) {
        dispatchMainThread(
            CoreModule.mainStore,
            PartnerClickedAnalyticsAction(
                "Inbox",
                "Inbox",
                EmojiParser.removeAllEmojis(message.title),
                "",
                analyticsDetail("lava_inbox"),
                message.containerName,
                partnerTag() ?: "lava"
            )
        )
    }

    /**
     * Always returns exactly one entry describing the bundled SDK.
     */
    override fun getSdkInformation(): List<SdkInformation> {
        return mutableListOf<SdkInformation>().apply {
            add(SdkInformation("Lava SDK", "2.0.31", "ai.lava.mobile-sdk:lavasdk"))
        }
    }

    /**
     * Keeps keys whose status is non-zero. For example {"A":1,"B":0,"C":2} gives {"A","C"}. An
     * empty map or one with all zeros takes the fallback below.
     */
    private fun getConsentMap(consentStatusMap: Map<String, Int>): Set<String> {
        val consentGroups = consentStatusMap.entries.mapNotNull { entry ->
            if (entry.value != 0) {
                entry.key
            } else {
                null
            }
        }.toMutableSet()

        if (consentGroups.isEmpty()) {
            // Add at least C0001 to ensure at least one category is present
            consentGroups.add("C0001")
        }

        return consentGroups.toSet()
    }

    /**
     * The parameter shadows the providerKey property, so the caller's key, e.g. "lava_inbox", is
     * used. Returns null when no component is released for that key.
     */
    private fun analyticsDetail(providerKey: String): String? {
        return ComponentProvider.releaseComponent(providerKey)?.analyticsDetail
    }

    /**
     * Returns null when the "lava_config" component or its "partner_tag" setting is absent; every
     * caller then falls back to "lava".
     */
    private fun partnerTag(): String? {
        val providerConfig = ComponentProvider.releaseComponent("lava_config")

        return providerConfig?.getStringConfiguration("partner_tag")
    }

}
