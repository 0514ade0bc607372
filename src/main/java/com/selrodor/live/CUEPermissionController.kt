package com.selrodor.live

interface CUEPermissionController {
    fun onPermissionsAccepted()
}
