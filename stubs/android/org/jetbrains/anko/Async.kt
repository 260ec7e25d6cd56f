// Stand-in for the unserved library Anko (anko-commons, org.jetbrains.anko): only the members this app calls.
// doAsync runs its task on a background executor; uiThread and runOnUiThread post back to the main looper.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/** What a doAsync task runs in: a weak handle on the object doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

internal object AnkoExecutor {
    private val count = AtomicInteger()
    val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "anko-async-" + count.incrementAndGet()).apply { isDaemon = true }
    }
    val mainHandler = Handler(Looper.getMainLooper())
}

/** Runs [task] off the main thread. A throwable from the task is logged, not rethrown. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AnkoExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            Log.e("doAsync", "background task failed", t)
        }
    }
}

private fun isAlive(receiver: Any?): Boolean = when (receiver) {
    null -> false
    is Activity -> !receiver.isFinishing && !receiver.isDestroyed
    is Fragment -> receiver.isAdded && !receiver.isDetached
    else -> true
}

/**
 * Runs [f] on the main thread with the object doAsync was called on, unless that object is gone
 * (collected, or a finished activity / detached fragment). Returns false when [f] will not run.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get()
    // Anko's uiThread skips only a collected receiver. This stub also skips finishing activities
    // and detached fragments, and checks again when the posted block runs.
    if (!isAlive(receiver)) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        @Suppress("UNCHECKED_CAST")
        f(receiver as T)
    } else {
        AnkoExecutor.mainHandler.post {
            val current = weakRef.get()
            @Suppress("UNCHECKED_CAST")
            if (isAlive(current)) f(current as T)
        }
    }
    return true
}

/** Runs [f] on the main thread: at once when already there, else posted to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else AnkoExecutor.mainHandler.post { f() }
}
