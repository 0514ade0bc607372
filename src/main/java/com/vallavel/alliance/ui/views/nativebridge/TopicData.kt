package com.vallavel.alliance.ui.views.nativebridge

/** The data of a topic: In is read from the page, Out is sent to it. */
interface TopicData {
    interface In : TopicData

    interface Out : TopicData
}
