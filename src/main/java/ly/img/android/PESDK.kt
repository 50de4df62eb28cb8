package ly.img.android

import android.content.Context

/**
 * Holds the application context, set once by the app.
 */
object PESDK {
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Throws UninitializedPropertyAccessException until init() has run.
     */
    @JvmStatic
    fun getAppContext(): Context = appContext
}
