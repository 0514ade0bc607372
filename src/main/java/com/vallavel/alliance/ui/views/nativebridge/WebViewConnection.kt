/*
 * Carries JSON messages both ways between native code and a web page. addHandler registers, per
 * topic, a function that decodes the data string into a typed object with Jackson. receive parses
 * an incoming string, checks its topic and data fields, and then calls the registered function.
 * send serializes an outgoing object and dispatches it to the page as a "nativebridge" CustomEvent
 * through the JavascriptExecutor. Errors travel back through send as well, so a handler must be
 * registered before its topic arrives.
 */
package com.vallavel.alliance.ui.views.nativebridge

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import org.json.JSONException
import org.json.JSONObject

class WebViewConnection(
    val objectMapper: ObjectMapper,
    private val javascriptExecutor: JavascriptExecutor,
) {

    /**
     * Maps each topic to a function that takes the raw data string; registering the same topic
     * again replaces the earlier function.
     */
    val generators = mutableMapOf<String, (String) -> Unit>()

    inline fun <reified T : TopicData.In> addHandler(topic: String, noinline callback: (T, WebViewConnection) -> Unit) {
        // This hack allows us to map to a generic type
        generators[topic] = data@{
            val payload = try {
                // T::class.java works only because T is reified in an inline function.
                objectMapper.readValue(it, T::class.java)
            } catch (e: JsonProcessingException) {
                // Topic vs data object is mismatched
                sendError(topic, listOf(WebViewConnectionError.InvalidDataForTopicHandler(topic)))
                // On a decode failure, the callback is skipped and the error is sent back under
                // the same topic.
                return@data
            }

            return@data callback(payload, this)
        }
    }

    fun send(topic: String, data: TopicData.Out) {
        // Data is serialized by Jackson and then re-parsed into a JSONObject, so it nests in the
        // event detail as an object, not as a quoted string.
        val js = """
            javascript:window.dispatchEvent(
                new CustomEvent("nativebridge", {
                        "detail": ${
                            JSONObject(
                                    mapOf(
                                            "topic" to topic,
                                            "data" to JSONObject(objectMapper.writeValueAsString(data)),
                                    )
                            )
                        }
                    }
                )
            )
            """.trimIndent()

        javascriptExecutor.executeJavascript(js)
    }

    fun receive(payload: String) {
        val json = try {
            JSONObject(payload)
        } catch (e: JSONException) {
            sendError("error", listOf(WebViewConnectionError.IllegalPayloadFormat()))
            return
        }

        val errors = validate(json)

        if (errors.isEmpty()) {
            // validate has already confirmed that the topic exists and has a handler, so the
            // lookup is non-null.
            generators[json.getString("topic")]!!(
                    json.getString("data"),
            )
        } else {
            // The error is sent under "error" when the topic is absent or blank; for example,
            // {"data":{}} replies on "error" with MissingFieldTopic.
            if (json.hasTopic()) {
                sendError(json.getString("topic"), errors)
            } else {
                sendError("error", errors)
            }
        }
    }

    private fun validate(json: JSONObject): List<WebViewConnectionError> {
        val errors = mutableListOf<WebViewConnectionError>()

        // The checks do not stop early, so {} yields both MissingFieldTopic and MissingFieldData
        // in a single reply.
        if (!json.has("topic")) {
            errors.add(WebViewConnectionError.MissingFieldTopic())
        } else if (generators[json.getString("topic")] == null) {
            errors.add(WebViewConnectionError.MissingTopicHandler())
        }

        if (!json.has("data")) {
            errors.add(WebViewConnectionError.MissingFieldData())
        }

        return errors
    }

    fun sendError(topic: String, errors: List<WebViewConnectionError>) {
        this.send(topic, WebViewConnectionErrors(errors))
    }

    private fun JSONObject.hasTopic(): Boolean {
        return if (this.has("topic")) {
            this.getString("topic").isNotBlank()
        } else {
            false
        }
    }
}
