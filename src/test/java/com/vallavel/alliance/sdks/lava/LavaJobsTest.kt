/*
 * Checks the app's Lava integration against the in-memory Lava class. App code is driven through
 * the Redux store (CoreModule.mainStore), the messaging service, deep links and activities.
 * Results are read back from Lava.instance, the shadowed notification manager and the store's
 * trackingState. Several checks rest on the Lava class's rules: only data with lava=true becomes a
 * notification and an inbox entry, inbox reads fail until start() has run, each Lava.init replaces
 * the instance, and deep links fail while no consent flag is set.
 */
package com.vallavel.alliance.sdks.lava

import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.messaging.RemoteMessage
import com.lava.lavasdk.InboxMessage
import com.lava.lavasdk.Lava
import com.lava.lavasdk.LavaLogLevel
import com.lava.lavasdk.LavaPIConsentFlag
import com.lava.lavasdk.UserProfile
import com.vallavel.alliance.AllianceMessagingService
import com.vallavel.alliance.AppTestSupport
import com.vallavel.alliance.R
import com.vallavel.alliance.components.inbox.InboxActivity
import com.vallavel.alliance.constants.TicketingProvider
import com.vallavel.alliance.sdks.lava.providers.LavaProvider
import com.vallavel.alliance.sdks.lava.receivers.LavaDeeplinkBroadcastReceiver
import com.vallavel.alliance.sdks.lava.ui.LavaConsentDialogActivity
import com.vallavel.alliance.sdks.lava.ui.LavaPassActivity
import com.vallavel.alliance.sdks.lava.util.toInboxMessages
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.bootstrap.Includes
import com.vallavel.alliance.sys.privacy.util.AlliancePrivacyUtil
import com.vallavel.alliance.sys.providers.FCMProviderManager
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.redux.actions.PartnerScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.PurchaseAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.ScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.redux.actions.SignInAction
import com.vallavel.alliance.sys.redux.state.UserState
import com.vallavel.alliance.ui.activities.splash.SplashComposeActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class LavaJobsTest : AppTestSupport() {
    private val app = RuntimeEnvironment.getApplication()
    private val user = UserState("u1", TicketingProvider.TICKETMASTER, "t1", "Ann", "Lee", "ann@example.com", "token-1")
    /**
     * Lazy, so the service is built only in tests that push or change the token, once per test
     * instance.
     */
    private val service by lazy { Robolectric.buildService(AllianceMessagingService::class.java).create().get() }
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Re-read on each use; it can be null, hence the safe calls.
     */
    private val tracking get() = CoreModule.mainStore.state.trackingState

    /**
     * Calls onMessageReceived directly with a message built from the pairs, so no messaging
     * backend is involved.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * Returns the splash controller after setup; any activity it starts stays queued for
     * nextStartedActivity.
     */
    private fun openLink(link: String) =
        Robolectric.buildActivity(SplashComposeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()

    @Test
    fun startUpSetsConsentTokenAndRepairsTheUser() {
        assertEquals(emptySet<LavaPIConsentFlag>(), Lava.instance.consentFlags)
        CoreModule.mainStore.dispatch(SignInAction(user))
        // Blanks the email Lava holds, so the check below passes only if onPostStartup writes the
        // signed-in user's email back.
        Lava.instance.setEmail("", com.vallavel.alliance.sdks.lava.providers.PrivacyResultListener())
        LavaProvider.onPostStartup(app)
        assertEquals("ann@example.com", Lava.instance.user?.email)
        CoreModule.env = CoreModule.env.copy(includes = Includes(false))
        // Each Lava.init makes a new instance, so the flags checked next come from this init
        // alone.
        LavaProvider.init(app)
        assertEquals(LavaPIConsentFlag.entries.toSet(), Lava.instance.consentFlags)
    }

    @Test
    fun lavaPushesBecomeNotificationsInboxMessagesAndTracking() {
        // Lava turns a push with a url into a broadcast to the registered deep link receiver,
        // which the check below expects to be the app's receiver.
        push("lava" to "true", "id" to "m1", "title" to "Tonight", "body" to "Doors at 7", "url" to "alliance://cue_audio_launcher")
        val notification = notifications.single()
        assertEquals("Tonight", notification.extras.getString("android.title"))
        assertEquals(LavaDeeplinkBroadcastReceiver::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        assertEquals("push_received", tracking?.event)
        assertEquals("push_received", Lava.instance.tracks.last().action)
        assertEquals(listOf("Tonight"), runBlocking { FCMProviderManager.pushProviders.single().getInboxMessages("inbox") }.map { it.title })
        // Without the lava marker, Lava declines the push and the count stays at one.
        push("title" to "Other provider")
        assertEquals(1, notifications.size)
        service.onNewToken("token-2")
        assertEquals("token-2", Lava.instance.notificationToken)
    }

    @Test
    fun inboxListsMarksOpensAndDeletes() {
        push("lava" to "true", "id" to "m1", "title" to "With link", "url" to "https://example.com/1")
        push("lava" to "true", "id" to "m2", "title" to "Plain", "body" to "Hello")
        // Already expired. The entry button below still counts it as unread, but the inbox screen
        // leaves it out, which Lava's own inbox read never does.
        push("lava" to "true", "id" to "m3", "title" to "Old", "expires_at" to "2001-01-01T00:00:00Z")
        val splash = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()
        val entry = splash.findViewById<Button>(R.id.inbox_entry)
        assertEquals("Inbox (3 unread)", entry.text)
        entry.performClick()
        val inbox = Robolectric.buildActivity(InboxActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = inbox.findViewById<LinearLayout>(R.id.inbox_messages)
        assertEquals(2, rows.childCount)
        assertEquals("2 unread", inbox.findViewById<TextView>(R.id.inbox_unread).text)
        assertEquals("Lava Inbox", tracking?.parameters?.get("detail"))
        assertEquals("lava", tracking?.parameters?.get("partner"))
        ((rows.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        assertEquals("partner_clicked", tracking?.event)
        assertEquals(Uri.parse("https://example.com/1"), shadowOf(app).nextStartedActivity.data)
        ((rows.getChildAt(1) as ViewGroup).getChildAt(0)).performClick()
        val reshown = notifications.single { it.extras.getString("android.title") == "Plain" }
        assertEquals(InboxActivity::class.java.name, shadowOf(reshown.contentIntent).savedIntent.component?.className)
        inbox.findViewById<Button>(R.id.inbox_mark_all_read).performClick()
        // Idled so results posted to the main looper reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0 unread", inbox.findViewById<TextView>(R.id.inbox_unread).text)
        ((rows.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, rows.childCount)
        // The data_host extra lava_inbox is expected to open the inbox screen.
        ProviderManager.getSdkProvider("lava")!!.launch(splash, Bundle().apply { putString("data_host", "lava_inbox") })
        assertEquals(InboxActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // A message with an empty payload maps to a null body.
        assertNull(listOf(InboxMessage("m4", "Empty", "", false, Instant.now(), Instant.now(), emptyMap())).toInboxMessages("inbox").single().body)
        // Replaces Lava.instance with one that was never started. Lava refuses inbox reads until
        // start(), and the provider is expected to give an empty list.
        Lava.init(app, "key", "client", "1", LavaLogLevel.WARN, LavaLogLevel.WARN)
        assertTrue(runBlocking { FCMProviderManager.pushProviders.single().getInboxMessages("inbox") }.isEmpty())
    }

    @Test
    fun memberPassNeedsTokenAndConsentElseOffersTheConsentDialog() {
        // With no signed-in user and no consent flag, the pass link is expected to start the
        // consent dialog activity.
        openLink("alliance://lava_pass_launch")
        val dialogIntent = shadowOf(app).nextStartedActivity
        assertEquals(LavaConsentDialogActivity::class.java.name, dialogIntent.component?.className)
        val consent = Robolectric.buildActivity(LavaConsentDialogActivity::class.java, dialogIntent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Selects the choice at position 0 before confirming; that alone should set the Analytics
        // flag.
        dialog.listView.performItemClick(dialog.listView, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(consent.isFinishing)
        assertEquals(setOf(LavaPIConsentFlag.Analytics), Lava.instance.consentFlags)
        CoreModule.mainStore.dispatch(SignInAction(user))
        // Signed in and with Analytics consent, the same link now records the member pass as the
        // tracking source.
        openLink("alliance://lava_pass_launch")
        assertEquals("Lava Member Pass", tracking?.source)
        CoreModule.mainStore.dispatch(ScreenViewedAnalyticsAction("Home"))
        val pass = Robolectric.buildActivity(LavaPassActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://lava.example/pass"))).setup().get()
        assertTrue(pass.isFinishing)
        assertEquals("Lava Member Pass", tracking?.source)
        // Withdrawing C0002 removes Analytics, the only flag. Lava's pass and deep link calls fail
        // while no flag is set, so this pass activity stays open.
        AlliancePrivacyUtil.updateConsentStatus("C0002", 0)
        CoreModule.env = CoreModule.env.copy(includes = Includes(false))
        val failed = Robolectric.buildActivity(LavaPassActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://lava.example/pass"))).setup().get()
        assertFalse(failed.isFinishing)
        // No new dialog appears, so the latest one is still the consent dialog from before.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }

    @Test
    fun consentCategoriesReachLava() {
        // In Lava's OneTrust mapping, C0004 and C0003 give Marketing and Personalization. Set back
        // to 0, they drop out again.
        AlliancePrivacyUtil.updateConsentStatus("C0004", 1)
        AlliancePrivacyUtil.updateConsentStatus("C0003", 1)
        assertEquals(setOf(LavaPIConsentFlag.Marketing, LavaPIConsentFlag.Personalization), Lava.instance.consentFlags)
        AlliancePrivacyUtil.updateConsentStatus("C0004", 0)
        AlliancePrivacyUtil.updateConsentStatus("C0003", 0)
        assertEquals(emptySet<LavaPIConsentFlag>(), Lava.instance.consentFlags)
    }

    @Test
    fun mappedAnalyticsBecomeLavaTracks() {
        // The second argument becomes the title and the first the source in the track metadata,
        // tagged with partner lava.
        CoreModule.mainStore.dispatch(ScreenViewedAnalyticsAction("Home", "Home screen"))
        val track = Lava.instance.tracks.last()
        assertEquals("app_screen_view", track.action)
        assertEquals(mapOf("title" to "Home screen", "source" to "Home", "partner_tag" to "lava"), track.metadata)
        // A partner screen view for lava itself adds no track, as the unchanged count shows.
        val count = Lava.instance.tracks.size
        CoreModule.mainStore.dispatch(PartnerScreenViewedAnalyticsAction("Inbox", "Inbox", "", null, "inbox", null, "lava"))
        assertEquals(count, Lava.instance.tracks.size)
        // The second argument arrives as product_id.
        CoreModule.mainStore.dispatch(PurchaseAnalyticsAction("Purchase Completed", "ticket-1"))
        assertEquals("purchase", Lava.instance.tracks.last().action)
        assertEquals("ticket-1", Lava.instance.tracks.last().metadata?.get("product_id"))
    }

    @Test
    fun signInAndOutReachTheLavaProfile() {
        CoreModule.mainStore.dispatch(SignInAction(user))
        assertEquals(UserProfile("Ann", "Lee", "ann@example.com"), Lava.instance.user)
        // Signing out leaves empty strings, not nulls, in the profile.
        CoreModule.mainStore.dispatch(SignInAction(null))
        assertEquals(UserProfile("", "", ""), Lava.instance.user)
    }

    @Test
    fun splashShowsEachProvidersSdkInformation() {
        val splash = Robolectric.buildActivity(SplashComposeActivity::class.java).setup().get()
        assertEquals("Cue Audio 3.x\nLava SDK 2.0.31", splash.findViewById<TextView>(R.id.sdk_information).text)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
