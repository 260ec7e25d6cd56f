package Utils

import Fields.AttachmentsField
import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Models.UserInfoModel
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.afollestad.materialdialogs.MaterialDialog
import com.infosysta.mobile.mfjsdp.autohall.R
import java.io.File
import java.text.DecimalFormat
import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.HandleRedirectionActivity

class UtilsClass (val context: FragmentActivity? = null) {

    companion object {
        /**
         * Only multiline text fields drop focus; other entries are skipped, and a null list
         * throws.
         */
        fun loseFocus(array: ArrayList<Any>?) {
            array!!.forEach { field ->
                run {
                    if (field is MultilineTextField) {
                        field.clearFocus()
                    }
                }
            }
        }

        // Non-cloud users without stored cookies send the given cookie string along with the authentication header.
        fun getHeaders(userInfoModel: UserInfoModel, cookieString: String): Map<String, String> {
            // isCloud and userCookies must be non-null here or the call throws.
            return if (!userInfoModel.isCloud!! && userInfoModel.userCookies!!.isEmpty()) {
                mapOf(
                        userInfoModel.authentication,
                        "Cookie" to cookieString
                )
            } else {
                mapOf(
                        userInfoModel.authentication
                )
            }
        }

        fun resetField(
                activity: AppCompatActivity?,
                fieldsArray: ArrayList<Any>?,
                fieldsDataArray: ArrayList<Any>?,
                attachmentDataTempIds: ArrayList<String>?,
                attachmentsField: AttachmentsField?
        ) {
            // The keyboard is hidden before any field is reset; with no focused view the token is
            // null and the call does nothing.
            val imm: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
            fieldsArray?.let { array ->
                array.forEachIndexed { index, field ->
                    run {
                        when (field) {
                            is MultilineTextField -> {
                                field.resetField()
                                field.loseFocus()
                            }
                            is SingleSelectField -> {
                                // The "priority" select keeps its value across a reset.
                                if (field.fieldId != "priority") {
                                    field.resetField()
                                }
                            }
                            is DateTimeField -> {
                                field.resetField()
                            }
                            is SingleUserPickerField -> {
                                // Only user pickers with an empty fieldType are cleared; a null
                                // fieldType throws.
                                if (field.fieldType!!.isEmpty()) {
                                    field.resetField()
                                }
                            }
                            is MultiUserPickerField -> {
                                field.resetField()
                            }
                            is LabelField -> {
                                field.resetField()
                            }
                            is MultiSelectField -> {
                                field.resetField()
                            }
                            is RadioSelectField -> {
                                field.resetField()
                            }
                            is CheckBoxesField -> {
                                field.resetField()
                            }
                            is CascadingSelectField -> {
                                field.resetField()
                            }
                            else -> {
                                // When the view entry is not a known field type, the entry at the
                                // same index in fieldsDataArray is used, so both lists must share
                                // indexing; an index past its end throws, and a null
                                // fieldsDataArray throws even when it is empty.
                                if (fieldsDataArray!!.isNotEmpty() && fieldsDataArray[index] is MultilineTextField) {
                                    (fieldsDataArray[index] as MultilineTextField).resetField()
                                    (fieldsDataArray[index] as MultilineTextField).loseFocus()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is SingleSelectField) {
                                    if ((fieldsDataArray[index] as SingleSelectField).fieldId != "priority") {
                                        (fieldsDataArray[index] as SingleSelectField).resetField()
                                    }
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is DateTimeField) {
                                    (fieldsDataArray[index] as DateTimeField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is SingleUserPickerField) {
                                    if ((fieldsDataArray[index] as SingleUserPickerField).fieldType!!.isEmpty()) {
                                        (fieldsDataArray[index] as SingleUserPickerField).resetField()
                                    }
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is MultiUserPickerField) {
                                    (fieldsDataArray[index] as MultiUserPickerField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is LabelField) {
                                    (fieldsDataArray[index] as LabelField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is MultiSelectField) {
                                    (fieldsDataArray[index] as MultiSelectField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is RadioSelectField) {
                                    (fieldsDataArray[index] as RadioSelectField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is CheckBoxesField) {
                                    (fieldsDataArray[index] as CheckBoxesField).resetField()
                                } else if (fieldsDataArray.isNotEmpty() && fieldsDataArray[index] is CascadingSelectField) {
                                    (fieldsDataArray[index] as CascadingSelectField).resetField()
                                }
                            }
                        }
                    }
                }
            }
            // Attachment temp ids and the attachments field are cleared even when fieldsArray is
            // null.
            attachmentDataTempIds?.clear()
            attachmentsField?.clearAttachments()
        }

        /**
         * "noLicense" and "licenseExpired" share one dialog; any other code, including an unknown
         * one, shows the add-on-not-installed dialog.
         */
        fun checkLicenceErrorChecker(it: String, activity: AppCompatActivity) {
            @StringRes val message: Int
            @StringRes val title: Int
            @Suppress("UNUSED_VARIABLE") val dialog: MaterialDialog
            when (it) {
                "noLicense", "licenseExpired" -> {
                    message = R.string.expiredLicense
                    title = R.string.expiredLicenseTitle
                    dialog = MaterialDialog(activity).show {
                        cornerRadius(literalDp = 10F)
                        title(title)
                        message(message)
                        positiveButton(R.string.ok)
                    }
                }
                "no-internet" -> {
                    message = R.string.unableToConnect
                    title = R.string.noConnectionTitle
                    dialog = MaterialDialog(activity).show {
                        cornerRadius(literalDp = 10F)
                        title(title)
                        message(message)
                        positiveButton(R.string.ok)
                    }
                }
                else -> {
                    message = R.string.addOnIsNotInstalled
                    title = R.string.addOnIsNotInstalledTitle
                    dialog = MaterialDialog(activity).show {
                        cornerRadius(literalDp = 10F)
                        title(title)
                        message(message)
                        positiveButton(R.string.ok)
                    }
                }
            }
        }

        fun getMediaFolderSize(context: Context): String {
            // The folder is created under external storage if absent, but only its "Media"
            // subfolder is measured; a missing Media folder counts as 0.
            val file = File(Environment.getExternalStorageDirectory().toString() + "/" + context.getString(omrecorder.R.string.app_name))
            if (!file.exists()) {
                file.mkdir()
            }
            return fullSize(getFileFolderSize(File("${file.absolutePath}/Media"), context))
        }

        /**
         * Picks the largest unit whose value is at least 1, using 1024 steps: 1,572,864 bytes
         * gives 1.5 MB, 512 bytes gives 0.5 KB.
         */
        fun fullSize(size: Long): String {
            val kiloBytes = size.toDouble() / 1024.0
            val megaBytes = kiloBytes / 1024.0
            val gigaBytes = megaBytes / 1024.0
            val value: Double
            val unit: String
            if (gigaBytes < 1) {
                if (megaBytes < 1) {
                    unit = " KB"
                    value = kiloBytes
                } else {
                    unit = " MB"
                    value = megaBytes
                }
            } else {
                unit = " GB"
                value = gigaBytes
            }
            // "##.##" keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5;
            // unit already starts with a space, so two spaces precede it.
            return "${DecimalFormat("##.##").format(value)} $unit"
        }

        /**
         * Sums file lengths recursively; any exception, such as listFiles returning null for an
         * unreadable folder, is logged and the whole call returns 0.
         */
        private fun getFileFolderSize(dir: File, context: Context): Long {
            var size: Long = 0
            try {
                if (dir.exists()) {
                    if (dir.isDirectory) {
                        val files = dir.listFiles()!!
                        size = files.sumOf { file ->
                            if (file.isFile) file.length() else getFileFolderSize(file, context)
                        }
                    } else {
                        if (dir.isFile) {
                            size += dir.length()
                        }
                    }
                }
            } catch (e: Exception) {
                writeLogs(context, "", "getFileFolderSize", null, false, null, e)
                val lfc = LogFileClass(context)
                lfc.error("======> getFileFolderSize Exception")
                lfc.exception(e)
                lfc.error("======> getFileFolderSize Exception")
                return 0
            }
            return size
        }

        /**
         * Top-level cache entries are summed here directly; subfolders go through
         * getFileFolderSize, so a failure in one subfolder counts it as 0 without dropping the
         * rest. A null listFiles result at this level throws.
         */
        fun cacheSize(context: Context?): String {
            var size: Long = 0
            if (context!!.cacheDir.exists()) {
                if (context.cacheDir.isDirectory) {
                    val files = context.cacheDir.listFiles()!!
                    for (file in files) {
                        size += if (file.isFile) file.length() else getFileFolderSize(file, context)
                    }
                } else {
                    if (context.cacheDir.isFile) {
                        size += context.cacheDir.length()
                    }
                }
            }
            return fullSize(size)
        }

        fun fragmentTransactions(
            fragmentActivity: FragmentActivity? = null,
            fragment: Fragment,
            activity: AppCompatActivity? = null,
            frameLayoutID: Int = R.id.fl_mainFragmentView,
            enterAnimation: Int = R.anim.enter_right_to_left,
            exitAnimation: Int = R.anim.exit_right_to_left,
            popEnterAnimation: Int = R.anim.enter_left_to_right,
            popExitAnimation: Int = R.anim.exit_left_to_right

        ) {
            // A FragmentActivity gets the animated transaction with an unnamed back stack entry;
            // otherwise activity must be non-null and gets a plain add under the "fragmentA" back
            // stack name, with no animations.
            if (fragmentActivity != null) {
                fragmentActivity.supportFragmentManager.beginTransaction()
                        .setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
                        .add(frameLayoutID, fragment)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit()
            } else {
                val transaction = activity!!.supportFragmentManager.beginTransaction()
                transaction.add(frameLayoutID, fragment)
                transaction.addToBackStack("fragmentA")
                transaction.commit()
            }
        }

        /**
         * Login flags and counters are reset with apply(), so they are written asynchronously
         * before the redirect starts.
         */
        fun logoutUser(activity: FragmentActivity?, userInfoModel: UserInfoModel? = null) {
            val sh: SharedPreferences = activity!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)
            val myEdit = sh.edit()
            myEdit.putBoolean("isLoggedUser", false)
            myEdit.putBoolean("isValidAddOn", false)
            myEdit.putInt("unReadMessages", 0)
            myEdit.putInt("notificationID", 0)
            myEdit.putLong("checkLicenseTimer", 0L)
            myEdit.apply()
            val globalVariableClass: GlobalVariableClass = activity.application as GlobalVariableClass
            if (userInfoModel != null) {
                // Push unregistration runs only when a user model is passed in.
                UtilsClass(activity).unRegisterFromPushNotification(true, userInfoModel)
            }
            activity.startActivity(Intent(activity, HandleRedirectionActivity::class.java))
            // removeAllCookie clears every WebView cookie, not only this user's.
            CookieManager.getInstance().removeAllCookie()
            // The global user is cleared 100 ms later on the main thread, after the redirect
            // activity has been started and this activity asked to finish.
            Handler(Looper.getMainLooper()).postDelayed({
                globalVariableClass.clearGlobalUser()
            }, 100)
            activity.finish()
        }
    }

}
