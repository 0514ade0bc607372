package com.vallavel.alliance.sdks.lava.data

data class PayloadData(val body: String? = null, val url: String? = null)
