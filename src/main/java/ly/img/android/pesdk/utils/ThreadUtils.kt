package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    abstract class MainThreadRunnable : Runnable

    /** Posts the runnable to the main looper. */
    @JvmStatic
    fun runOnMainThread(runnable: MainThreadRunnable) {
        // Always posted, even from the main thread, so it runs later.
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
