/*
 * Sets up process-wide state when the app starts. The companion keeps the application context and
 * turns on AppCompat vector resources. onCreate then starts app services in sequence and
 * configures the shared image loader. The context is stored first so later steps can use it, and
 * preferences are loaded before the first-open check that decides whether subscriptions start. The
 * device's heap class decides whether decoded images are also cached in memory, and the cache
 * directory and status bar height are recorded into AppConfig at the end.
 */
package com.elremex.podcast

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.support.v7.app.AppCompatDelegate
import com.elremex.podcast.database.DatabaseHelper
import com.elremex.podcast.subscription.SubscriptionManager
import com.elremex.podcast.utils.AdManager
import com.elremex.podcast.utils.AppConfig
import com.elremex.podcast.utils.AppPrefs
import com.elremex.podcast.utils.AppUtils
import com.elremex.podcast.utils.DownloadUtils
import com.elremex.podcast.utils.FlurryHelper
import com.elremex.podcast.utils.permission.PermissionUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import io.reactivex.plugins.RxJavaPlugins

class PodcastApplication : Application() {
    companion object {
        init {
            // Runs once when the class is initialized, before onCreate, so AppCompat can inflate
            // vector drawables from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Holds the application context rather than an activity's; reading it before onCreate
         * assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    /**
     * Configures the ImageLoader singleton, which Universal Image Loader requires before any
     * display call.
     */
    private fun initImageLoader(context: Context, isHighMem: Boolean) {

        val builder = DisplayImageOptions.Builder()
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha; disk caching is always
        // on, memory caching only when isHighMem is true.
        builder.bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(isHighMem)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_background)
                .showImageForEmptyUri(R.drawable.default_background)
                .imageScaleType(ImageScaleType.EXACTLY)

        // The options built above become the default for every display call that passes none of
        // its own.
        val configBuilder = ImageLoaderConfiguration.Builder(context)
        configBuilder.defaultDisplayImageOptions(builder.build())
        // 50 MB passed to the configuration builder
        configBuilder.threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()

        ImageLoader.getInstance().init(configBuilder.build())
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else so DownloadUtils.init and initImageLoader below can use
        // it.
        appContext = applicationContext
        AppConfig.loadIconSizes(this)
        FlurryHelper.initPrefs()
        AdManager.initAds()

        PermissionUtils.init(this)

        RxJavaPlugins.setErrorHandler(RxErrorLogger)

        AppUtils.createNotificationChannels(this)

        // Must run before the isFirstOpen check below.
        AppPrefs.init(this)
        DatabaseHelper.getInstance()

        DownloadUtils.init(appContext)

        // On the first launch, subscriptions are not initialized here.
        if (!AppPrefs.isFirstOpen()){
            SubscriptionManager.init()
        }

        val am = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // memoryClass is the per-app heap limit in megabytes; 64 gives true, while 48 gives false
        // because the test is strictly greater.
        val mem = am.memoryClass
        AppUtils.logMessage("init image loader mem $mem")
        val isHighMem = if (mem > 48) {
            true
        }else{
            false
        }

        AppUtils.logMessage("getfiledir "+ this.filesDir)

        initImageLoader(appContext, isHighMem)

        // getExternalCacheDir returns null when external storage is unavailable, and an empty
        // string is stored instead.
        val dir = this.getExternalCacheDir()?.toString()?:""
        AppConfig.setCacheDir(dir)
        AppUtils.logMessage(AppConfig.getCacheDir())

        AppUtils.logMessage("external cache "+ this.getExternalCacheDir()?.toString())
        AppUtils.logMessage("cache "+ this.getCacheDir()?.toString())

        // Turns on OkDownload's console logging.
        com.liulishuo.okdownload.core.Util.enableConsoleLog()

        try {
            // Below KitKat the height is stored as 0; from KitKat on it is read from the platform
            // dimen status_bar_height.
            if (AppUtils.isAtLeastKitKat()) {
                val res = this.getResources()
                val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
                // getIdentifier returns 0 when the dimen doesn't exist, and then no height is
                // stored here.
                if (resourceId > 0) {
                    // stores the status bar height
                    AppConfig.setStatusBarHeight(res.getDimensionPixelSize(resourceId))
                    AppUtils.logMessage("statusBarHeight1 " + AppConfig.getStatusBarHeight())
                }
            }else{
                AppConfig.setStatusBarHeight(0)
            }
        }catch(e:Exception){

        }

    }
}
