/*
 * Errors from the page bridge, each carrying a readable message. WebViewConnectionErrors wraps a
 * list of them as outgoing topic data.
 */
package com.vallavel.alliance.ui.views.nativebridge

/** An error reported to the page; it serializes as {"error": kind, "message": text}. */
sealed class WebViewConnectionError(val message: String) {
    /**
     * The kind is the subclass's simple name, for example MissingFieldTopic, so renaming a
     * subclass changes the kind the page receives.
     */
    val error: String
        get() = javaClass.simpleName

    class InvalidDataForTopicHandler(topic: String) : WebViewConnectionError("The data does not fit the handler of topic $topic")

    class IllegalPayloadFormat : WebViewConnectionError("The payload is not a JSON object")

    class MissingFieldTopic : WebViewConnectionError("The payload has no topic")

    class MissingTopicHandler : WebViewConnectionError("No handler is registered for the topic")

    class MissingFieldData : WebViewConnectionError("The payload has no data")
}

data class WebViewConnectionErrors(val errors: List<WebViewConnectionError>) : TopicData.Out
