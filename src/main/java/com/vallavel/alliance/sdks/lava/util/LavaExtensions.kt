package com.vallavel.alliance.sdks.lava.util

import com.vallavel.alliance.sdks.lava.data.PayloadData
import com.vallavel.alliance.sys.providers.constants.MessageProvider
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lava.lavasdk.InboxMessage
import java.util.Date

fun List<InboxMessage>.toInboxMessages(containerName: String): List<com.vallavel.alliance.data.models.extras.InboxMessage> {
    return this.map { message ->

        val data = try {
            // A payload that is empty or not valid JSON falls back to an empty PayloadData. Its
            // body and url then take that class's defaults, and the message is still listed.
            Gson().fromJson(message.payload, PayloadData::class.java) ?: PayloadData()

        }catch (e: JsonSyntaxException){
            PayloadData()
        }

        com.vallavel.alliance.data.models.extras.InboxMessage(
            id = message.messageId,
            title = message.title,
            body = data.body,
            read = message.read,
            deeplink = data.url,
            provider = MessageProvider.LAVA,
            createdAt = Date.from(message.createdAt),
            containerName = containerName
        )
    }
}
