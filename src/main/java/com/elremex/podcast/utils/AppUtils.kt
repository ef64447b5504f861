/*
 * Helpers for the podcast app: dp-to-pixel conversion, count and size formatting, MD5 hashing,
 * storage permission requests, dialogs, share intents, notifications and API-level checks. The
 * rate prompt is shared state. showRateDialog raises a show count in AppPrefs and sets
 * ratePromptShown, which RatePromptDismissListener clears on dismissal. Its negative and cancel
 * listeners reschedule the prompt through NextDayResetTask. On Oreo and later,
 * createNotificationChannels must run before showNewEpisodeNotification, because the builder posts
 * to newEpisodesChannelId and the platform does not show notifications for a channel that was
 * never created.
 */
package com.elremex.podcast.utils

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.annotation.StringRes
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.elremex.podcast.PodcastApplication
import com.elremex.podcast.R
import com.elremex.podcast.database.Episode
import com.elremex.podcast.subscription.SubscribedActivity
import com.elremex.podcast.utils.permission.PermissionCallback
import com.elremex.podcast.utils.permission.PermissionUtils
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.Callable

object AppUtils {
@JvmStatic
fun dpToPx(context: Context, dp: Float): Int {
    val density = context.resources.displayMetrics.density
    // Adding 0.5 with the sign of dp makes the truncating toInt round half away from zero. For
    // example, 3dp at density 1.5 gives 4.5 + 0.5, which is 5, and -3dp gives -4.5 - 0.5, which is
    // -5.
    return (dp * density + Math.signum(dp) * 0.5f).toInt()
}
/**
 * Nothing runs until subscription. The supplier then runs on the io scheduler and its result
 * arrives on the main thread. A null result reaches subscribers as an error, not as an item.
 */
@JvmStatic
fun <T> fromSupplierAsync(supplier : ()-> T): Observable<T> =
        Observable.fromCallable(Callable(supplier))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
/**
 * For example, 999 gives "999", 1500 gives "1.5K" and 2345678 gives "2.3M". String.format uses the
 * default locale, so the decimal separator may be a comma.
 */
fun formatCount(value: Long): String {
    if (value >= 1_000_000) return String.format("%.1fM", value / 1e6f)
    if (value >= 1000) return String.format("%.1fK", value / 1e3f)
    return String.format("%d", value)
}
/**
 * Units are binary. 1572864 bytes gives "1.5MB". Anything under 1 MiB is shown in KB, even below 1
 * KiB, so 512 gives "0.5KB". decimal is placed into the pattern as the number of fraction digits.
 */
fun formatSize(byteCount: Long, decimal: Int = 1): String {
   if (byteCount >= 1024 * 1024) return String.format("%.${decimal}fMB", byteCount / (1024f * 1024))
    return String.format("%.${decimal}fKB", byteCount / (1024f))
}
/**
 * Returns the 32-character lowercase hex digest. It returns null when the file is missing or
 * unreadable, or when any exception occurs while reading. The file is streamed in 8 KiB chunks, so
 * it is never held whole in memory.
 */
fun computeMd5(file: File): String? {
    var inputStream : BufferedInputStream? = null
    try {
        if (!file.exists() || !file.canRead()) return null
        inputStream = BufferedInputStream(file.inputStream())
        val messageDigest = MessageDigest.getInstance("MD5")
        val cache = ByteArray(8 * 1024)
        var bytesRead = inputStream.read(cache)
        while (bytesRead != -1) {
            messageDigest.update(cache, 0, bytesRead)
            bytesRead = inputStream.read(cache)
        }
        val hash = messageDigest.digest()
        val md5Sb = StringBuilder()
        for (byte in hash) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff" and not
            // "ffffffff". A one-digit result such as "a" is padded to "0a" to keep two characters
            // per byte.
            var hex = Integer.toHexString(0xFF and byte.toInt())
            if (hex.length == 1) hex = "0" + hex
            md5Sb.append(hex)
        }
        return md5Sb.toString()
    } catch (e : Exception) {
        e.printStackTrace()
    } finally {
        try {
            // inputStream is still null after the early return, hence the safe call. Closing in
            // finally releases the file on both the success and the failure path.
            inputStream?.close()
        } catch (e : IOException) {
            e.printStackTrace()
        }
    }
    return null
}
@JvmStatic
fun requestStoragePermission(activity: Activity, callback: PermissionCallback) {
    // Below API 23, or once write access is already granted, the callback fires at once without
    // any request. Only the write permission is checked, though both are requested below.
    if (!isAtLeastMarshmallow() || PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        callback.onPermissionGranted()
        return
    }
    val permissionRequired = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // When a rationale is due, the request waits until the user presses OK. The dialog cannot be
    // cancelled, so the user has no way past it except that button.
    if (PermissionUtils.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Display the dialog explaining to the user why the permission is required.
        AlertDialog.Builder(activity)
                .setMessage("In order to download podcasts, we need the authority to write external storage on your device.")
                .setCancelable(false)
                .setPositiveButton("OK", DialogInterface.OnClickListener { _, _ -> PermissionUtils.requestPermissions(activity, permissionRequired, callback) })
                .create().show()
    } else {
        PermissionUtils.requestPermissions(activity, permissionRequired, callback)
    }
}
@JvmStatic
fun showRateDialog(context: Context) {
    // show() does not block, so the flag and the count below are updated as soon as the dialog
    // appears, not when the user answers.
    MaterialDialog.Builder(context)
            .title(R.string.rate_dialog_title)
            .customView(R.layout.layout_rate, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onPositive { _, _ ->
                try {
                    // A count of 3 makes NextDayResetTask return early from then on. It is set
                    // before rateApp so that it persists even if launching the store fails. That
                    // failure is caught and logged here, while OutOfMemoryError is logged and
                    // rethrown.
                    AppPrefs.setShowCount(3)
                    rateApp(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    throw e
                }
            }
            .onNegative(ResetOnNegativeListener)
            .cancelListener(ResetOnCancelListener)
            .dismissListener(RatePromptDismissListener)
            .build()
            .show()
    ratePromptShown = true
    // The count grows by one each time the dialog is shown. NextDayResetTask stops rescheduling
    // once it reaches 3.
    AppPrefs.setShowCount(AppPrefs.getShowCount() + 1)
}
@JvmStatic
fun rateApp(context: Context) {
    // startActivity throws ActivityNotFoundException when no app handles the market: scheme. Only
    // showRateDialog's positive action catches this.
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=" + context.packageName)
    context.startActivity(intent)
}
@JvmStatic
fun showChoiceDialog(context: Context,
                     @StringRes content : Int,
                     positiveFunc : ()->Unit,
                     negativeFunc : ()->Unit,
                     @StringRes positiveText : Int = R.string.ok,
                     @StringRes negativeText : Int = R.string.cancel,
                     @StringRes title : Int = -1) {
    // A title of -1 means no title is set. Each button's lambda runs only when that button is
    // pressed.
    val dialog = MaterialDialog.Builder(context)
            .content(content)
            .positiveText(positiveText)
            .onPositive { _, _ -> positiveFunc() }
            .negativeText(negativeText)
            .onNegative { _, _ -> negativeFunc() }
    if (title != -1) {
        dialog.title(title)
    }
    dialog.show()
}
@JvmStatic
fun showNewEpisodeNotification(context: Context, episodeEntity: Episode) {
    fromSupplierAsync {
        // The image is loaded synchronously, but on the io thread. A target size is passed only
        // when both configured icon dimensions are positive; otherwise null is passed.
        ImageLoader.getInstance().loadImageSync(episodeEntity.image
                , if (AppConfig.iconWidth > 0 && AppConfig.iconHeight > 0) ImageSize(AppConfig.iconWidth, AppConfig.iconHeight) else null)
    }
            .subscribe { bitmap ->
                val notificationId = 10
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val builder = NotificationCompat.Builder(context, newEpisodesChannelId)
                        .setSmallIcon(R.drawable.ic_logo_orange)
                        .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setContentText(episodeEntity.title.take(40))
                        .setContentTitle(episodeEntity.podcast?.title?.take(30) ?: "New Episodes")
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setLargeIcon(bitmap)
                        .setAutoCancel(true)
                        .setGroup("1")

                val intent = Intent(context, SubscribedActivity::class.java)
                intent.action = "new"
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its
                // extras each time rather than creating a new one.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                manager.notify(notificationId, builder.build())
            }
}

fun showNoNetworkToast() {
    // Uses the application context, so it can be called without an Activity.
    Toast.makeText(PodcastApplication.appContext, R.string.toast_no_network, Toast.LENGTH_SHORT).show()
}

fun sharePodcast(context: Context, podcastTitle: String) {
    val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "I found a great podcast \"$podcastTitle\"，come and feel it."
                    + "\nPls download from https://play.google.com/store/apps/details?id=${context.packageName}")
            .setType("text/plain")
    // The chooser lets the user pick the target app every time. The shared text includes the store
    // link built from this app's package name.
    context.startActivity(Intent.createChooser(intent, "Share"))
}

fun shareEpisode(context: Context, podcastTitle: String, episodeTitle: String) {
    val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "I'm listening to the podcast \"$podcastTitle, $episodeTitle\"，come and feel it."
                    + "\nPls download from https://play.google.com/store/apps/details?id=${context.packageName}")
            .setType("text/plain")
    context.startActivity(Intent.createChooser(intent, "Share"))
}

@JvmStatic
fun shareApp(context: Context) {
    val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, "Hot，Free，Various Featured Podcasts.\nPls download from https://play.google.com/store/apps/details?id=${context.packageName}")
            .setType("text/plain")
    context.startActivity(Intent.createChooser(intent, "Share"))
}
@JvmStatic
fun logMessage(msg: String) {
    // Logging is disabled.
}

fun setRatePromptShown(value: Boolean) {
    // ratePromptShown is private, so RatePromptDismissListener resets it through this setter.
    ratePromptShown = value
}
private var ratePromptShown = false

fun isAtLeastKitKat() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

fun isAtLeastMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isAtLeastOreo() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
fun createNotificationChannels(context: Context) {
    // Does nothing below Oreo. On later versions, calling createNotificationChannel again with an
    // existing id does not change that channel's importance, which the user may have altered.
    if (!isAtLeastOreo()) return
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(NotificationChannel(newEpisodesChannelId,
            context.getString(R.string.app_name)
                    + " "
                    + context.getString(R.string.channel_new_episode)
            , NotificationManager.IMPORTANCE_DEFAULT).apply {
        enableLights(true)
        lightColor = Color.RED
        enableVibration(true)
        // The first value is the initial delay, and after that the values alternate between on and
        // off durations in milliseconds.
        vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
    })
    // The download and playing channels use low importance, with no lights or vibration, so
    // ongoing progress notifications stay silent.
    manager.createNotificationChannel(NotificationChannel(downloadChannelId
            , context.getString(R.string.app_name) + " " + context.getString(R.string.channel_download)
            , NotificationManager.IMPORTANCE_LOW).apply {
        enableLights(false)
        enableVibration(false)
    })
    manager.createNotificationChannel(NotificationChannel(playingChannelId
            , context.getString(R.string.app_name) + " " + context.getString(R.string.channel_playing)
            , NotificationManager.IMPORTANCE_LOW).apply {
        enableLights(false)
        enableVibration(false)
    })
}

fun isExternalStorageMounted() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

@JvmStatic
fun isAppInForeground(): Boolean {
    try {
        val activityManager = PodcastApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The app counts as foreground when a process with this app's process name is foreground
        // or top-sleeping. The latter value is only defined before API 28.
        for (service in activityManager.getRunningAppProcesses()) {
            // 150 is IMPORTANCE_TOP_SLEEPING as defined before API 28.
            if ((service.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || service.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING_PRE_28)
                    && service.processName == PodcastApplication.appContext.applicationInfo.processName) {
                return true
            }
        }
        return false
    } catch (e: Exception) {
        // Any failure, including a null process list from getRunningAppProcesses, is treated as
        // being in the foreground.
        return true
    }
}

/**
 * These ids link the channels created above to the notification builders. Renaming one creates a
 * separate channel, and the user settings kept on the old channel no longer apply.
 */
val newEpisodesChannelId: String = "channel_id_new_episodes"

val downloadChannelId: String = "channel_id_downloading"

val playingChannelId: String = "channel_id_playing"
}
