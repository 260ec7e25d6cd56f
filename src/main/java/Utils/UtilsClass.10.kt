package Utils

import CustomComponent.CustomActionBottomDialogFragment
import Models.TransitionModel
import Models.UserInfoModel
import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.infosysta.mobile.mfjsdp.autohall.R
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import org.jsoup.Jsoup

class UtilsClass(private val context: FragmentActivity) {

    companion object {

        fun setUserData(activity: FragmentActivity?, userJson: JSONObject?, userInfoModel: UserInfoModel?, db: UserInfoInterface) {
            try {
                userInfoModel?.userKey = userJson!!.optString("key", "")
                // A missing "avatars" object throws on !!, which skips the remaining fields and
                // the save. The catch below then logs the failure.
                userInfoModel?.userAvatar = userJson!!.optJSONObject("avatars")!!.optString("xlarge", "")
                userInfoModel?.userDisplayName = userJson!!.optString("displayName", "")
                userInfoModel?.userEmail = userJson!!.optString("email", "")
                userInfoModel?.canChangePassword = userJson!!.optBoolean("canChangePassword", false)
                userInfoModel?.canUpdateUser = userJson!!.optBoolean("canUpdateUser", false)
                userInfoModel?.allOpenRequestsCount = userJson!!.optInt("allOpenRequestsCount", 0)
                userInfoModel?.pendingApprovalsCount = userJson!!.optInt("pendingApprovalsCount", 0)
                userInfoModel?.approvalsCount = userJson!!.optInt("approvalsCount", 0)
                userInfoModel?.notificationType = userJson!!.optString("notificationType", "")
                userInfoModel?.canAdministerJIRA = userJson!!.optBoolean("canAdministerJIRA", false)
                userInfoModel?.agentForPortal = userJson!!.optBoolean("agentForPortal", false)
                userInfoModel?.accountId = userJson!!.optString("accountId", "")
                // This assignment keeps the existing flag; nothing in the JSON overwrites it.
                userInfoModel?.isNotificationEnabled = userInfoModel?.isNotificationEnabled
                // The model is saved off the main thread. It is the same mutable instance, so
                // later changes made before the save runs will also be written.
                doAsync {
                    BaseAppWebService.setUserData(db, userInfoModel)
                }
            } catch (e: Exception) {
                writeLogs(activity, "", "getUserInfo", null, false, null, e)
                // activity!! throws inside the catch block when activity is null, after writeLogs
                // has already run.
                LogFileClass(activity!!).apply {
                    error("======> setUserData Exception")
                    exception(e)
                    error("======> setUserData Exception")
                }
            }
        }

        fun isValidEmail(target: CharSequence?): Boolean {
            return if (target == null) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        fun popupSnackBarForCompleteUpdate(activity: AppCompatActivity, view: View, appUpdateManager: AppUpdateManager, updateListener: InstallStateUpdatedListener) {
            // LENGTH_INDEFINITE keeps the snackbar visible until the user taps restart.
            val snackbar = Snackbar.make(view, activity.getString(R.string.updateCompleted), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(activity.getString(R.string.restartApp)) {
                // The listener is removed before completeUpdate, because completeUpdate restarts
                // the app.
                appUpdateManager.unregisterListener(updateListener)
                appUpdateManager.completeUpdate()
            }
            snackbar.setActionTextColor(activity.resources.getColor(R.color.colorPrimary))
            snackbar.show()
        }

        fun closeKeyBoard(activity: FragmentActivity) {
            val view = activity.currentFocus
            if (view != null) {
                // This cast throws for a FragmentActivity that is not an AppCompatActivity.
                val appActivityForKeyBoard = (activity as AppCompatActivity)
                val imm = appActivityForKeyBoard.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden only when a view has focus, since it needs that view's
                // window token.
                imm.hideSoftInputFromWindow(appActivityForKeyBoard.currentFocus?.windowToken, 0)
            }
        }

        fun showKeyboards(activity: Context, editText: EditText) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }

        fun closeFragment(activity: FragmentActivity){
            try {
                // popBackStack is asynchronous and does nothing on an empty back stack. The catch
                // covers state-loss exceptions.
                activity.supportFragmentManager.popBackStack()
            } catch (e: Exception) {
                LogFileClass(activity).apply {
                    error("======> closeFragment Exception")
                    exception(e)
                    error("======> closeFragment Exception")
                }
            }
        }

        fun extractJwtToken(htmlData: String): String {
            val doc = Jsoup.parse(htmlData)
            val links = doc.getElementsByTag("meta")
            for (link in links) {
                val content = link.attr("content")
                val name = link.attr("name")
                // The first <meta name="jwtToken"> wins. If no such tag exists, an empty string is
                // returned.
                if (name == "jwtToken") return content
            }
            return ""
        }

        fun failToLogin(it: Response, activity: AppCompatActivity) {
            // Fuel reports -1 when no HTTP response was received, so that case means the host
            // could not be reached.
            when (it.statusCode) {
                -1 -> {
                    MaterialDialog(activity).apply {
                        cornerRadius(10F)
                        title(R.string.alert)
                        message(R.string.unableToConnect)
                        positiveButton(R.string.ok)
                        show()
                    }
                }
                401 -> {
                    MaterialDialog(activity).apply {
                        cornerRadius(10F)
                        title(R.string.alert)
                        message(R.string.unAuthorized)
                        positiveButton(R.string.ok)
                        show()
                    }
                }
                403 -> {
                    // A 403 that carries this header is shown as the captcha hint. Any other 403
                    // is shown as a plain forbidden message.
                    if (it.headers.containsKey("X-Authentication-Denied-Reason")){
                        MaterialDialog(activity).apply {
                            cornerRadius(10F)
                            title(R.string.alert)
                            message(R.string.captchaHelp)
                            positiveButton(R.string.ok)
                            show()
                        }
                    }else{
                        MaterialDialog(activity).apply {
                            cornerRadius(10F)
                            title(R.string.alert)
                            message(R.string.forbidden)
                            positiveButton(R.string.ok)
                            show()
                        }
                    }
                }
                else -> {
                    MaterialDialog(activity).apply {
                        cornerRadius(10F)
                        title(R.string.help)
                        message(R.string.wrongUrl)
                        positiveButton(R.string.ok)
                        show()
                    }
                }
            }
        }

        fun getRequestTypeImage(activity: FragmentActivity,requestType: JSONObject?,userInfoModel: UserInfoModel): String{
            // isCloud must be set, since !! throws when it is null. Cloud icons come from a URL
            // that is assumed to already contain a query string, because "&format=png" is appended
            // to it.
            return if (userInfoModel.isCloud!!) {  //if cloud
                val iconUrl = requestType?.optString("iconUrl", "")
                // A missing "iconUrl" gives "&format=png" on its own. A null requestType makes
                // iconUrl null, and !! then throws.
                iconUrl!! + "&format=png"
            } else {
                getImage(requestType?.optString("icon", ""),activity) //If Server
            }
        }

        fun initiateBottomSheet(
            context: FragmentActivity,
            issueId: String?,
            portalId: String?,
            supportedItemsArrayList: ArrayList<String>?,
            notifyText: String?,
            notifyId: String?,
            transitionItems: ArrayList<TransitionModel>?,
            globalUser: GlobalVariableClass?,
            issueType: String?,
            doTransition: () -> Unit,
            shareWith: () -> Unit,
            startNotifyAction: () -> Unit,
            onNotifyFail: (Response) -> Unit,
            getAvailableActionsSuccess: (Any?) -> Unit,
            getAvailableActionsFail: (Response) -> Unit,
            hideIndicator: () -> Unit
        ) {
            // Every nullable argument except globalUser and issueType must be non-null, otherwise
            // !! throws before the sheet is shown.
            val bottomSheetDialog = CustomActionBottomDialogFragment.newInstance(
                supportedItemsArrayList!!,
                notifyText!!,
                notifyId!!,
                transitionItems!!,
                issueId!!,
                portalId!!,
                CustomActionBottomDialogTaskSplitter(
                    doTransition,
                    context,
                    shareWith,
                    globalUser,
                    portalId,
                    issueId,
                    notifyId,
                    issueType,
                    hideIndicator,
                    startNotifyAction,
                    getAvailableActionsSuccess,
                    getAvailableActionsFail,
                    onNotifyFail
                )
            )
            bottomSheetDialog.show(context.supportFragmentManager, "ActionBottomDialog")
        }

        fun writeExceptionsLogs(activity: FragmentActivity, fileName: String, exception: Exception?, message: String) {
            writeLogs(activity, "", fileName, null, false, null, exception)
            LogFileClass(activity).apply {
                error(message)
                // A null exception logs only the message, written twice.
                exception?.let { exception(it) }
                error(message)
            }
        }

        fun getJwtStringFromJSoup(htmlData: String):String{
            val doc = Jsoup.parse(htmlData)
            // This takes the first element with the class ap-iframe-body-script. If none exists,
            // get(0) throws.
            var jwtString = doc.getElementsByClass("ap-iframe-body-script").get(0).data()
            // If the "contextJwt": " marker is absent, substringAfter returns the whole script,
            // and the result is then cut at the first "," that follows.
            jwtString = jwtString.substringAfter("\"contextJwt\": \"")
            return jwtString.substringBefore("\",")
        }

        fun getDynamicCloudErrorMessage(context:Context,errorMessage:ArrayList<Pair<String,String>>): Spannable {
           return if (errorMessage.size>1){
                // Builds "<first message>, <moreErrors text>" only when there are two or more
                // errors; the count is passed as "<n> or" into the moreErrors string resource.
                val text: Spannable = SpannableString(errorMessage[0].second+", "+context.getString(R.string.moreErrors, "${errorMessage.size} or"))
                // API 23 added the theme-aware getColor(id, theme); the older getColor(id) is used
                // below that level.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // The span starts where the first message ends and runs past the ", "
                    // separator, hence the +2. With a first message of 10 chars and a moreErrors
                    // text of 20 chars it covers indices 10 to 32, which is the whole tail.
                    text.setSpan(ForegroundColorSpan(context.resources?.getColor(
                        R.color.linkColor, null)!!),
                        errorMessage[0].second.length,errorMessage[0].second.length+context.getString(R.string.moreErrors, "${errorMessage.size} or").length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    text.setSpan(ForegroundColorSpan(context.resources?.getColor(
                        R.color.linkColor)!!),
                        errorMessage[0].second.length,errorMessage[0].second.length+context.getString(R.string.moreErrors, "${errorMessage.size} or").length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The underline uses the same range as the colour so the "more errors" part reads
                // as a link.
                text.setSpan(UnderlineSpan(),
                    errorMessage[0].second.length,errorMessage[0].second.length+context.getString(R.string.moreErrors, "${errorMessage.size} or").length+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text
            }else{
               SpannableString(errorMessage[0].second)
            }
        }

        fun showDynamicErrorDialog(context:Context, errorMessage:ArrayList<Pair<String,String>>, allErrorsForThisField: ArrayList<String>) {
            val newErrorArray = ArrayList<Pair<String, Boolean>>()
            for (k in allErrorsForThisField.indices){
                var found = false
                for (i in errorMessage.indices){
                    // Each entry of allErrorsForThisField is "<code>-<fallback text>". The part
                    // before the first '-' is matched against the error code in Pair.first.
                    if (allErrorsForThisField[k].split("-")[0] == errorMessage[i].first){
                        // Every matching server error is added, so duplicate codes in errorMessage
                        // give duplicate rows marked true.
                        newErrorArray.add(Pair(errorMessage[i].second,true))
                        found = true
                    }
                }
                if (!found){
                    // Rows with no matching error fall back to the text after the first '-',
                    // marked false. An entry without '-' throws IndexOutOfBounds here, and any
                    // text after a second '-' is dropped.
                    newErrorArray.add(Pair(allErrorsForThisField[k].split("-")[1],false))
                }
            }
            // The dialog is posted to the UI thread, so callers may run on a background thread.
            context.runOnUiThread(showDynamicErrorDialogTask(context,newErrorArray))
        }

    }

}
