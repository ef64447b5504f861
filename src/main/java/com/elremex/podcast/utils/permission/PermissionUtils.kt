/*
 * Checks and requests runtime permissions through the support library. Each request takes a fresh
 * code from a counter and stores its callback under that code. The matching result removes the
 * callback and calls it, so each callback runs at most once.
 */
package com.elremex.podcast.utils.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Keeps the callback of each request by its request code until the activity hands the result
 * back through onRequestPermissionsResult.
 */
object PermissionUtils {
    /**
     * init must run before isPermissionGranted, or reading this lateinit property throws
     * UninitializedPropertyAccessException. It stores the application context, not the one passed
     * in.
     */
    private lateinit var context: Context
    private val callbacks = HashMap<Int, PermissionCallback>()
    /**
     * Codes start at 1 and rise by one per request, so the third request gets 3. A code is not
     * handed out twice.
     */
    private var nextRequestCode = 1

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun isPermissionGranted(permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    fun requestPermissions(activity: Activity, permissions: Array<String>, callback: PermissionCallback) {
        val requestCode = nextRequestCode++
        callbacks[requestCode] = callback
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * An empty result (the request was interrupted) counts as refused.
     */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An unknown code, or one already answered, returns without calling anything.
        val callback = callbacks.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onPermissionGranted()
        } else {
            callback.onPermissionRefused()
        }
    }
}
