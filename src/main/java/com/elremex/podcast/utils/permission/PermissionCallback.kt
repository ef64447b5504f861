package com.elremex.podcast.utils.permission

/**
 * Told once per request whether every permission asked for was granted.
 */
interface PermissionCallback {
    fun onPermissionGranted()
    fun onPermissionRefused()
}
