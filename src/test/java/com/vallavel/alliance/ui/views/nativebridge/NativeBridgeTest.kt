/*
 * Tests the page bridge without a WebView. WebViewConnection parses JSON payloads and routes each
 * by topic to a typed handler. It replies with a script that dispatches a nativebridge
 * CustomEvent, which the scripts list captures. Bad payloads get error replies, on their own topic
 * or on error. A further test checks that the generated view binding finds its views by id and
 * names a missing one.
 */
package com.vallavel.alliance.ui.views.nativebridge

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fasterxml.jackson.databind.ObjectMapper
import com.selrodor.live.R
import com.selrodor.live.databinding.CueFragmentHomeWebBinding
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeBridgeTest {
    /**
     * Every parameter has a default, so Kotlin also gives a no-argument constructor; ObjectMapper
     * uses it to build the object and then sets name.
     */
    class Greeting(var name: String = "") : TopicData.In
    class Reply(val text: String) : TopicData.Out

    /**
     * Each script handed to the evaluator lands here, in order.
     */
    private val scripts = mutableListOf<String>()
    /**
     * Replies on the same topic with the greeting's name.
     */
    private val connection = WebViewConnection(ObjectMapper()) { scripts.add(it) }.apply {
        addHandler<Greeting>("greet") { greeting, bridge -> bridge.send("greet", Reply("Hello ${greeting.name}")) }
    }

    /** The detail of the last event sent to the page. */
    private fun lastDetail() = JSONObject(scripts.last().substringAfter("\"detail\": ").substringBeforeLast("}").substringBeforeLast("}").trim() + "}")

    /**
     * Pairs the reply's topic with the names of its errors, in the order sent.
     */
    private fun errorsOf(payload: String): Pair<String, List<String>> {
        connection.receive(payload)
        val detail = lastDetail()
        val errors = detail.getJSONObject("data").getJSONArray("errors")
        return detail.getString("topic") to (0 until errors.length()).map { errors.getJSONObject(it).getString("error") }
    }

    @Test
    fun receiveRoutesTypedDataAndSendBuildsTheEvent() {
        connection.receive("""{"topic": "greet", "data": {"name": "Ann"}}""")
        assertTrue(scripts.single().contains("new CustomEvent(\"nativebridge\""))
        assertEquals("greet", lastDetail().getString("topic"))
        assertEquals("Hello Ann", lastDetail().getJSONObject("data").getString("text"))
    }

    @Test
    fun badMessagesGetErrorRepliesOnTheirTopic() {
        // An unknown field and a non-object both fail to bind to Greeting, since Jackson rejects
        // unknown properties by default.
        assertEquals("greet" to listOf("InvalidDataForTopicHandler"), errorsOf("""{"topic": "greet", "data": {"age": 3}}"""))
        assertEquals("greet" to listOf("InvalidDataForTopicHandler"), errorsOf("""{"topic": "greet", "data": "Ann"}"""))
        // Without a readable topic, the reply goes out on error. An empty object reports both
        // missing fields, topic first.
        assertEquals("error" to listOf("IllegalPayloadFormat"), errorsOf("not json"))
        assertEquals("error" to listOf("MissingFieldTopic", "MissingFieldData"), errorsOf("{}"))
        assertEquals("wave" to listOf("MissingTopicHandler"), errorsOf("""{"topic": "wave", "data": {}}"""))
        assertEquals("greet" to listOf("MissingFieldData"), errorsOf("""{"topic": "greet"}"""))
    }

    @Test
    fun bindingBindsEveryViewAndNamesAMissingOne() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        val binding = CueFragmentHomeWebBinding.inflate(inflater)
        // The layout's root view is itself light_show_root.
        assertSame(binding.root, binding.lightShowRoot)
        assertEquals(R.id.webViewLayout, binding.webViewLayout.id)
        assertEquals(R.id.light_show_winner_form, binding.lightShowWinnerForm.id)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        CueFragmentHomeWebBinding.inflate(inflater, parent, true)
        assertEquals(1, parent.childCount)
        val root = binding.root
        // Detaching logText makes bind throw, naming the missing view by its resource name.
        root.findViewById<android.view.View>(R.id.logText).let { (it.parent as android.view.ViewGroup).removeView(it) }
        val error = runCatching { CueFragmentHomeWebBinding.bind(root) }.exceptionOrNull()
        assertEquals("Missing required view with ID: com.vallavel.alliance:id/logText", error?.message)
    }
}
