/*
 * Appends timestamped entries to a text file in an app-named Logs folder, deletes that file once
 * it is a day or more old, and emails it with device and app details. The init block builds the
 * folder tree, and every log call reopens the file in append mode, so nothing stays open between
 * calls. sendEmail gets its default body from getAppInfo, which calls getDeviceSpecs. It then sets
 * recipients, subject and the attachment URI and starts a chooser.
 */
package Utils

import Models.UserInfoModel

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.afollestad.materialdialogs.MaterialDialog

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.abs

import mobile.infosysta.com.mobileforjiraservicedeskportal.BuildConfig

import omrecorder.R

import org.json.JSONObject

class LogFileClass(private var context: Context?){

    /**
     * Assigned once in init; every log method and the default email attachment resolve _logs.txt
     * inside it.
     */
    private val mainLogFolder: File
    private fun getLogFile(): File {
        return File(mainLogFolder.absolutePath + "/_logs.txt")
    }

    /**
     * Append mode keeps earlier entries, and use closes the stream even if the write throws.
     * Unlike error and exception, any failure here is dropped without printing.
     */
    fun info(msg: Any){
        try {
            val f = FileOutputStream(getLogFile(), true)
            val bytes = writeMessage("INFO", msg).toByteArray()
            f.use { it.write(bytes) }
        } catch (e: Exception) {
        }
    }

    fun error (msg: Any){
        try {
            val f = FileOutputStream(getLogFile(), true)
            val bytes = writeMessage("ERROR", msg).toByteArray()
            f.use { it.write(bytes) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun exception (e: Exception){
        try {
            val f = FileOutputStream(getLogFile(), true)
            // The full stack trace text becomes the message body, tagged EXCEPTION.
            val bytes = writeMessage("EXCEPTION", Log.getStackTraceString(e)).toByteArray()
            f.use { it.write(bytes) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun purgeLogFile(){
        try {
            val sd = getLogFile()
            if (!sd.exists()) {
                return
            }
            val lastModDate = Date(sd.lastModified())
            val currentDate = Date()
            // Age is counted from the last modification, taken as an absolute value so a future
            // timestamp also counts.
            val diff = abs(lastModDate.time - currentDate.time)
            // Integer division by 86,400,000 ms: 90,000,000 ms gives 1 and the file is deleted,
            // while 86,399,999 ms gives 0 and it is kept.
            val diffDays = diff / (24 * 60 * 60 * 1000)
            if (diffDays >= 1){
                sd.delete()
            }
        } catch (e: Exception) {}
    }

    private fun getAppInfo(): String{
        val appInfoList = StringBuilder()
        // Preference lookups fall back to "Other" and "Not Checked Yet" when the keys are absent.
        // A null from a safe call is appended as the text "null".
        appInfoList.append("\n\n\n\n A: Device Specs\n").append(getDeviceSpecs()).append(" \n B: App Specs \n    1-App Version: ").append(context?.packageManager?.getPackageInfo(context!!.packageName, 0)?.versionName).append("\n    2-JIRA-Version: ").append(context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getString("jiraVersion", "Other")).append("\n    3-Add-on Version: ").append(context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getString("addOnVersion", "Not Checked Yet"))
        return appInfoList.toString()
    }
    private fun getDeviceSpecs(): String{
        // The cast throws unless context is an AppCompatActivity, so the default email text needs
        // an activity.
        val displayMetrics = (context as AppCompatActivity).windowManager.defaultDisplay
        val resolution = Point()
        displayMetrics.getSize(resolution)

        val deviceSpecsList = StringBuilder()
        // The OS name is the name of the Build.VERSION_CODES field found at index SDK_INT in the
        // reflected fields array.
        deviceSpecsList.append("    1-OS Name: ").append(Build.VERSION_CODES::class.java.fields[Build.VERSION.SDK_INT].name).append(" \n")
            .append("    2-Platform Name: Android \n")
            .append("    3-Platform Version: ").append(Build.VERSION.SDK_INT).append(" \n")
            .append("    4-Platform Modal: ").append(Build.MODEL).append(" \n")
            .append("    5-Resolution (WxH): ").append(resolution.x).append(" x ").append(resolution.y).append(" \n")
        return deviceSpecsList.toString()
    }

    /**
     * Defaults are evaluated only for omitted arguments. userInfoModel has no default, so a caller
     * who skips earlier arguments must pass it by name.
     */
    fun sendEmail(
        email: Array<String> = getSupportEmail() ,
        text: String = getAppInfo(),
        subject: String = "",
        fileToAttach: File = getLogFile(),
        userInfoModel: UserInfoModel?
    ) {
        // ACTION_SENDTO with a mailto URI matches only mail-handling activities, and the query
        // below counts them.
        val uri = Uri.fromParts("mailto", "", null)
        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)

        emailIntent.putExtra(Intent.EXTRA_EMAIL, email)
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject(subject, userInfoModel))
        try{
            // If FileProvider rejects the file, for example when it lies outside its configured
            // paths, the error is printed and the intent carries no attachment.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context!!, "com.infosysta.mobile.mfjsdp.autohall.provider", fileToAttach))
        }
        catch (e: Exception){ e.printStackTrace() }
        val emailActivities = context!!.packageManager.queryIntentActivities(emailIntent, 0)
        // With no matching mail app, an alert is shown and a chooser for the same intent is still
        // started.
        if (emailActivities.size == 0) {
            MaterialDialog(context!!).show {
                cornerRadius(10f)
                title(com.infosysta.mobile.mfjsdp.autohall.R.string.alert)
                message(com.infosysta.mobile.mfjsdp.autohall.R.string.nomailservice)
                positiveButton(com.infosysta.mobile.mfjsdp.autohall.R.string.ok)
            }
            ContextCompat.startActivity(context!!, Intent.createChooser(emailIntent, context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.pickEmailProvider)), null)
        } else {
            // Otherwise the first match is pinned as the component and the action becomes
            // ACTION_SEND, the action that carries EXTRA_STREAM.
            val pkg = emailActivities[0].activityInfo.packageName
            val cls = emailActivities[0].activityInfo.name
            emailIntent.action = Intent.ACTION_SEND
            emailIntent.component = ComponentName(pkg, cls)
            ContextCompat.startActivity(context!!, Intent.createChooser(emailIntent, context?.getString(com.infosysta.mobile.mfjsdp.autohall.R.string.pickEmailProvider)), null)
        }
    }
    private fun getSupportEmail(): Array<String>{
        val email: String = "support@company.example"
        val emailList = email.split(",")
        // With several comma-separated addresses, the one at the same index as the selected
        // language code ("en" by default) is used. If no code matches, the result is an empty
        // array.
        if (emailList.size > 1){
            for (i in BuildConfig.supportedLanguageCode.indices){
                if (context?.getSharedPreferences("myPreferences", Context.MODE_PRIVATE)?.getString("selectedLanguage", "en") == BuildConfig.supportedLanguageCode[i]){ return arrayOf(emailList[i]) }
            }
            return arrayOf()
        }
        return arrayOf("support@company.example")
    }

    private fun writeMessage(type: String, msg: Any): String{
        val sdf = SimpleDateFormat("yyyy-MM-dd_hh-mm-ss.SSS", Locale.getDefault())
        sdf.timeZone = TimeZone.getDefault()
        val cal = Calendar.getInstance() // creates calendar
        // Both branches produce the same text. Each entry has the form "\n\n[TYPE
        // <Date.toString()>] message", and the blank lines separate entries.
        if(msg is JSONObject){ return "\n\n[" + type + " " + cal.time + "] " + msg.toString() }
        return "\n\n[" + type + " " + cal.time + "] " + msg
    }

    private fun getSubject(subject: String, userInfoModel: UserInfoModel?): String{
        // An empty subject becomes the app name plus ": Feedback- ", followed by the user's
        // display name when a model is given. A non-empty subject is used as is.
        return if(subject.isEmpty() && userInfoModel !=null)  context?.getString(R.string.app_name) + ": Feedback- " + userInfoModel.userDisplayName
        else if(subject.isEmpty() && userInfoModel ==null)  context?.getString(R.string.app_name) + ": Feedback- "
        else if (subject.length >0)  subject else  ""
    }

    init{

            // From API 30, the folder sits under the app-specific external files directory. Before
            // that, it sits under the shared external storage root.
            val appFolder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File("${context!!.getExternalFilesDir(null)}/${context?.getString(R.string.app_name)}")
            }
            else {
                File("${Environment.getExternalStorageDirectory()}/${context?.getString(R.string.app_name)}")
            }
            // mkdir creates one level only, so the app folder is made before Logs to give it a
            // parent. The results go unchecked, and if creation fails, later writes throw inside
            // the logging methods' catch blocks.
            if (!appFolder.exists()) {
                appFolder.mkdir()
            }
            mainLogFolder = File(appFolder.absolutePath + "/Logs")
            if (!mainLogFolder.exists()) {
                mainLogFolder.mkdir()
            }
    }

}
