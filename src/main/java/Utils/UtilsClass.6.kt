package Utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.anthonycr.grant.PermissionsManager
import com.anthonycr.grant.PermissionsResultAction
import com.fenchtose.tooltip.Tooltip
import com.fenchtose.tooltip.TooltipAnimation
import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R
import com.vlonjatg.progressactivity.ProgressConstraintLayout

import java.io.File
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Companion helpers for error handling, logging, version checks,
 * permission requests, tooltips and file sharing.
 */
class UtilsClass {

    companion object {

        /**
         * This method get the response from the server and displays message according the status code received
         * @param context: Context of the activity
         * @param response: Response received from the server
         * @param emptyStateID: If the api is getting data from server to be shown in the recycleView then pass emptyState ID.
         * @param globalUser: Instance of the globalUser class containing all the data required
         */
        fun errorHandler(context: Context, itemsCount: Int, apiCall: String, response: Response, emptyStateID: ProgressConstraintLayout?, globalUser: GlobalVariableClass?, restartAPI: () -> Unit) {
            // An itemsCount of zero means the screen has nothing to show, so the error replaces
            // the list through emptyStateID. In that case emptyStateID must be non-null or the !!
            // throws. With items already shown, the error goes in a dialog and the list stays
            // visible.
            if (itemsCount == 0) {
                when (response.statusCode) {
                    -1 -> {
                        emptyStateID!!.showEmpty(R.drawable.no_internet_connection, context.getString(R.string.noConnectionTitle), context.getString(R.string.unableToConnect))
                    }
                    401 -> {
                        emptyStateID!!.showEmpty(R.drawable.no_result, context.getString(R.string.authorizationTitle), context.getString(R.string.authorizationMessage))
                    }
                    403 -> {
                        /** Check if app is of cloud version or not */
                        if (((context as AppCompatActivity).application as GlobalVariableClass).isCloud){
                            showUnauthorizedDialog(context)
                        }else{
                            // For a non-cloud 403 this logs in again with the stored credentials
                            // and passes restartAPI as the callback, so the failed call can run
                            // again. globalUser must be non-null here.
                            UtilsClass().doLogin(context, "CommonFunctions - errorHandler", globalUser!!.baseUrl, globalUser.userName, globalUser.userPassword, { restartAPI() })
                        }
                    }
                    404 -> {
                        // A 404 from any other apiCall matches no branch and shows nothing.
                        when (apiCall) {
                            "getRequests" -> {
                                emptyStateID!!.showEmpty(R.drawable.no_result, context.getString(R.string.permissionTitle), context.getString(R.string.customerRequestsError))
                            }

                            "getRequestLists" -> {
                                emptyStateID!!.showEmpty(R.drawable.no_result, context.getString(R.string.permissionTitle), context.getString(R.string.customerRequestsError))
                            }
                        }
                    }
                    else -> {
                        emptyStateID!!.showEmpty(R.drawable.no_internet_connection, context.getString(R.string.noConnectionTitle), context.getString(R.string.unableToConnect))
                    }
                }
            } else {
                val dialog = MaterialDialog(context)
                dialog.cornerRadius(10F)
                dialog.title(R.string.alert)
                // The body is parsed off the main thread and the message is set on the UI thread.
                // The dialog is shown at once with no message, and the text arrives later.
                dialog.doAsync {
                    val errorMsg = getErrorData(context ,response, R.string.error_msg)
                    uiThread {
                        dialog.message(text = errorMsg)
                    }
                }
                dialog.positiveButton(R.string.ok)
                dialog.show()
            }
        }

        fun showUnauthorizedDialog(context: Context) {
            val dialog = MaterialDialog(context)
            dialog.cornerRadius(10F)
            dialog.title(R.string.authorizationTitle)
            dialog.message(R.string.authorizationMessage)
            // Sign out only starts LoginActivity. The current activity stays on the back stack.
            dialog.positiveButton(R.string.signout) {
                val intent = Intent(context, LoginActivity::class.java)
                context.startActivity(intent)
            }
            dialog.negativeButton(R.string.dismiss) { }
            dialog.show()
        }

        fun getErrorData(context: Context?, response: Response?, messageString: Int, exception: Exception? = null): String? {
            var errorMessage: String? = ""
            if (response == null) return errorMessage
            // An empty body falls back to the exception text when one is given, else to
            // messageString. A null response returns an empty string, not null.
            if (response.data.isNotEmpty()) {
                // Error keys are checked in a fixed order: "errors" array, then "errorMessages",
                // then "errorMessage". The first key present wins. A non-JSON body makes
                // JSONObject throw.
                if (JSONObject(String(response.data)).has("errors")) {
                    if (JSONObject(String(response.data)).optJSONArray("errors")!!.length() != 0) {
                        for (i in 0 until JSONObject(String(response.data)).optJSONArray("errors")!!.length()) {
                            // Each entry adds its own line, so two errors "A" and "B" give
                            // "A\nB\n". An entry without "errorMessage" uses the messageString
                            // text, and that needs a non-null context.
                            errorMessage += "${JSONObject(String(response.data)).optJSONArray("errors")!!.optJSONObject(i).optString("errorMessage", context?.getString(messageString)!!)}\n"
                        }
                    } else
                        errorMessage = context?.getString(messageString)
                } else if (JSONObject(String(response.data)).has("errorMessages")) {
                    errorMessage = JSONObject(String(response.data)).optString("errorMessages", context?.getString(messageString)!!)
                } else if (JSONObject(String(response.data)).has("errorMessage")) {
                    errorMessage = JSONObject(String(response.data)).optString("errorMessage", context?.getString(messageString)!!)
                } else {
                    errorMessage = context?.getString(messageString)
                }
            } else {
                errorMessage = if (exception !== null) {
                    exception.toString()
                } else
                    context?.getString(messageString)
            }
            return errorMessage
        }

        /**
         * isError takes priority: an exception passed together with isError = true is not logged
         * by this method.
         */
        fun writeLogs(context: Context?, url: String, fileName: String, response: Response? = null, isError: Boolean = false, postData: Any? = null, exception: Exception? = null) {
            val logsFromFile = LogFileClass(context)
            if (isError) {
                logsFromFile.error("======> Response Error $url")
                logsFromFile.error("======> File Name $fileName")
                if (postData != null) {
                    logsFromFile.error("===> Post Data <===")
                    logsFromFile.error(postData.toString())
                    logsFromFile.error("===> Post Data <===")
                }
                logsFromFile.error("Status : ${response?.statusCode}")
                // A null response also passes this check, since null != "", so "Error Received :
                // null" is logged.
                if (response?.responseMessage != "") {
                    logsFromFile.error("Error Received : ${response?.responseMessage}")
                }
                logsFromFile.error("Full Response : $response")
                logsFromFile.error("======> Response Error $url")
            } else {
                if (exception !== null) {
                    // An empty url logs only the exception message, with no request details.
                    // handleFileProvider calls it this way.
                    if (url != "") {
                        logsFromFile.error("======> Exception $url")
                        logsFromFile.error("======> File Name $fileName")
                        if (postData != null) {
                            logsFromFile.error("===> Post Data <===")
                            logsFromFile.error(postData.toString())
                            logsFromFile.error("===> Post Data <===")
                        }
                        logsFromFile.error("Status : ${response?.statusCode}")
                        if (response?.responseMessage != "")
                            logsFromFile.error("Error Received : ${response?.responseMessage}")
                        logsFromFile.error("Full Response : $response")
                        logsFromFile.error("Exception Message : ${exception.message}")
                        logsFromFile.error("======> Exception $url")
                    } else {
                        logsFromFile.error("Exception Message : ${exception.message}")
                    }
                } else {
                    logsFromFile.info("======> Response Success $url")
                    logsFromFile.info("======> File Name $fileName")
                    logsFromFile.info("Status : ${response?.statusCode}")
                    logsFromFile.info("======> Response Success $url")
                }
            }
        }

        /** Check if jira version is less then or equal to a version given */
        fun checkVersionIfLessThen(version: String, context: Context): Boolean {
            var isVersionLessThen = false
            val versionPreferences = context.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            // When nothing is stored, the default "0.0.0" counts as lower than any threshold, so
            // the check returns true. Both strings need at least three numeric dot-separated
            // parts. Otherwise indexing or toInt() throws.
            val jiraVersion = versionPreferences.getString("jiraVersion", "0.0.0")!!.split("-")[0]
            val jiraVersionSplit = jiraVersion.split(".")
            val thresholdVersion = version.split(".")
            /** Major version check */
            if (jiraVersionSplit[0].toInt() < thresholdVersion[0].toInt()) {
                isVersionLessThen = true
            } else if (jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt()) {
                /** Minor version check */
                if (jiraVersionSplit[1].toInt() < thresholdVersion[1].toInt()) {
                    isVersionLessThen = true
                } else if (!(jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() > thresholdVersion[1].toInt())) {
                    /** If Jira version is higher than threshold version, then set it false */
                    if (jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() == thresholdVersion[1].toInt() && jiraVersionSplit[2].toInt() < thresholdVersion[2].toInt()) {
                        isVersionLessThen = true
                    } else if (!(jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() == thresholdVersion[1].toInt() && jiraVersionSplit[2].toInt() > thresholdVersion[2].toInt())) {
                        /** If Jira version is higher than threshold version, then set it false */
                        if (jiraVersionSplit[0].toInt() == thresholdVersion[0].toInt() && jiraVersionSplit[1].toInt() == thresholdVersion[1].toInt() && jiraVersionSplit[2].toInt() == thresholdVersion[2].toInt()) {
                            isVersionLessThen = true
                        }
                    }
                }
            }
            return isVersionLessThen
        }

        /** This method is used to get the permissions from user if required
         * @param activity: Create instance of activity where the permissions are needed
         * @param onSuccess: Create method to be called when permissions are granted
         * @param onDenied: Create method to be called when required permissions are denied
         * @param listOfPermissions: Add the list of permissions required
         */
        fun requestPermissions(activity: AppCompatActivity, listOfPermissions: Array<String>, onSuccess: () -> Unit = {}, onDenied: () -> Unit = {}) {
            // The permissions are requested only if they are not already granted. onDenied fires
            // once for every permission the library reports as denied, so it may run more than
            // once.
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                    listOfPermissions, object : PermissionsResultAction() {
                override fun onGranted() {
                    onSuccess.invoke()
                }

                // The permission name is dropped; callers cannot tell which one was refused.
                override fun onDenied(permission: String) {
                    onDenied.invoke()
                }
            })
        }

        fun showToolTip(context: Context, description: Spanned, anchorView: View, rootView: ViewGroup,
                        tooltipAnimation: TooltipAnimation = TooltipAnimation(4, 600, false),
                        autoAdjustable: Boolean = true,
                        tooltip: Tooltip.Tip = Tooltip.Tip(100, -2, Color.parseColor("#5C77C5"), 10)) {
            // The layout is inflated with no parent, because the tooltip library attaches it to
            // rootView itself.
            val toolTipLayout = LayoutInflater.from(context).inflate(R.layout.tool_tip_layout, null)
            // The id comes from a different package's R class than the layout, so both must
            // resolve to the same generated id.
            val toolTip: TextView = toolTipLayout.findViewById(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tv_toolTip)
            toolTip.setText(description, TextView.BufferType.SPANNABLE)
            Tooltip.Builder(context)
                    .anchor(anchorView)
                    .content(toolTipLayout)
                    .into(rootView)
                    .withTip(tooltip)
                    .autoAdjust(autoAdjustable)
                    .animate(tooltipAnimation)
                    .show()
        }

        fun handleFileProvider(context: Context, filePath: String, dataAndType: String = "image/*", intentActions: String = Intent.ACTION_VIEW, intentFlag: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION, providerAuthority: String = "com.infosysta.mobile.mfjsdp.autohall.provider") {
            try {
                val intent = Intent(intentActions)
                // Assigning flags replaces any flags set before, so intentFlag must carry the read
                // grant itself. Without it the viewer cannot open the content URI.
                intent.flags = intentFlag
                // getUriForFile throws if filePath lies outside the paths configured for
                // providerAuthority. The authority must match the manifest provider.
                intent.setDataAndType(FileProvider.getUriForFile(context, providerAuthority, File(filePath)), dataAndType)
                // On API 25 and below, NEW_TASK is added before starting from a possibly
                // non-activity context. If no app resolves the intent, it is started anyway, so
                // the ActivityNotFoundException is caught and logged below.
                if (intent.resolveActivity(context.packageManager) != null) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent, null)
                    } else {
                        ActivityCompat.startActivity(context, intent, null)
                    }
                } else {
                    ActivityCompat.startActivity(context, intent, null)
                }

            } catch (e: Exception) {
                writeLogs(context, "", "handleFileProvider", exception = e)
                val logsFromFile = LogFileClass(context)
                logsFromFile.error("======> handleFileProvider Exception")
                logsFromFile.exception(e)
                logsFromFile.error("======> handleFileProvider Exception")
            }
        }

        /** This method shows the dialoge and handles the file sharing
         * @param context
         * @param filePath: FilePah of the file to share
         * @param intentChooserTitle: Tile of the popUp
         * @param dataAndType: The Mime type of file
         */
        fun handleShareFileProvider(context: Context, filePath: String, intentChooserTitle: String, dataAndType: String = "image/*", intentActions: String = Intent.ACTION_SEND, providerAuthority: String = "com.infosysta.mobile.mfjsdp.autohall.provider") {
            val intent = Intent(intentActions)
            // Unlike handleFileProvider, this has no try/catch, so a bad path or an unresolved
            // intent throws to the caller.
            val attachmentUri: Uri = FileProvider.getUriForFile(context, providerAuthority, File(filePath))
            intent.type = dataAndType
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // No read-grant flag is added. The receiver gets the URI through EXTRA_STREAM only.
            intent.putExtra(Intent.EXTRA_STREAM, attachmentUri)
            // On API 25 and below, the share intent starts directly with no chooser, and
            // intentChooserTitle goes unused. Newer versions wrap it in a chooser that also needs
            // NEW_TASK.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                context.startActivity(intent, null)
            } else {
                ActivityCompat.startActivity(context, (Intent.createChooser(intent, intentChooserTitle)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
            }
        }
    }
}
