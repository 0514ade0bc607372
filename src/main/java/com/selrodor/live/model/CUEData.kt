package com.selrodor.live.model

data class CUEData(val versionTwoUrl: String? = null, val versionTwoLogVisible: Boolean? = null)
