// Stand-in for the unserved library com.anthonycr.grant (PermissionsManager): only the members this app calls.
// Asks the activity for the permissions it lacks and answers each waiting action from the result.
package com.anthonycr.grant

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

class PermissionsManager private constructor() {

    /** An action still waiting for the permissions in [waiting]; [denied] once any was refused. */
    private class Pending(val action: PermissionsResultAction, val waiting: MutableSet<String>) {
        var denied = false
    }

    private val pending = ArrayList<Pending>()
    private val requestCount = AtomicInteger()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Answers [action] at once when [activity] already holds every permission; otherwise asks the
     * activity for the missing ones (ActivityCompat.requestPermissions through the activity's
     * result registry) and answers when the result comes back.
     */
    @Synchronized
    fun requestPermissionsIfNecessaryForResult(activity: Activity, permissions: Array<String>, action: PermissionsResultAction?) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            action?.onGranted()
            return
        }
        if (action != null) pending.add(Pending(action, missing.toMutableSet()))
        val asked = missing.toTypedArray()
        if (activity is AppCompatActivity) {
            // The registry delivers the result without the activity having to forward
            // onRequestPermissionsResult.
            val key = "com.anthonycr.grant.request#" + requestCount.incrementAndGet()
            var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
                launcher?.unregister()
                notifyPermissionsChange(asked, IntArray(asked.size) {
                    if (result[asked[it]] == true) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                })
            }
            launcher.launch(asked)
        } else {
            ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE)
        }
    }

    /**
     * Feeds a permission result (as passed to onRequestPermissionsResult) to the waiting actions:
     * each refused permission is reported with onDenied, and an action whose permissions all came
     * back granted gets onGranted. Answered actions are forgotten.
     */
    fun notifyPermissionsChange(permissions: Array<String>, results: IntArray) {
        val answers = ArrayList<() -> Unit>()
        synchronized(this) {
            val answered = ArrayList<Pending>()
            for (request in pending) {
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    if (!request.waiting.remove(permission)) continue
                    if (i >= results.size || results[i] != PackageManager.PERMISSION_GRANTED) {
                        request.denied = true
                        answers.add { request.action.onDenied(permission) }
                    }
                }
                if (request.waiting.isEmpty()) {
                    answered.add(request)
                    if (!request.denied) answers.add { request.action.onGranted() }
                }
            }
            pending.removeAll(answered)
        }
        // The actions run after the bookkeeping, on the main thread, so they may ask again.
        for (block in answers) answer(block)
    }

    private fun answer(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    companion object {
        private const val REQUEST_CODE = 1
        private var instance: PermissionsManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): PermissionsManager {
            return instance ?: PermissionsManager().also { instance = it }
        }
    }
}
