/*
 * Shows the settings screen and handles its actions: notifications, language, support email,
 * policy links, cache rows, version and sign-out. onViewCreated and updateData both read the
 * stored user from a Room database on a background thread, then post to the main thread 100 ms
 * later, either to build the row list for SettingsAdapter or to refresh rows by position along
 * with the profile header. There are two ways to change language: a device locale picker built
 * from the BuildConfig arrays, and a server-side translation picker set through a REST POST. Each
 * saves its choice in the "myPreferences" shared preferences and restarts through
 * HandleRedirectionActivity. dataObject is the shared state, and the network and row actions
 * dereference it with !!, so the async read must finish before they run.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Adapters.SettingsAdapter
import Models.SettingsModel
import Models.UserInfoModel
import Utils.AppDatabase
import Utils.LocaleHelper
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class SettingsFragment : Fragment() {

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
    /**
     * This field and updateListener are never assigned in this class, so their current values are
     * handed to SettingsAdapter unchanged.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var updateListener: InstallStateUpdatedListener? = null
    /**
     * Reassigned by both onViewCreated and updateData, and each assignment builds a new Room
     * database handle for "user_info".
     */
    lateinit var db: UserInfoInterface
    /**
     * Stays null until the background read in onViewCreated or updateData completes, and is
     * replaced on every read.
     */
    internal var dataObject: UserInfoModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.setting_fragment, container, false)
    }

    /**
     * POSTs to the translation languages endpoint under the stored base url and passes the
     * response to onSuccess as a JSONObject. A failure is logged with the full endpoint and then
     * triggers onFail.
     */
    internal fun getTranslationLanguages(
        onSuccess: (JSONObject) -> Unit,
        onFail: () -> Unit
    ) {
        // The !! throws if the user row has not been loaded yet.
        var url = dataObject!!.url

        val type = "POST"
        val apiName = "Settings"

        url += "/rest/intenso/translation/1.0/configuration/languages"

        val api = url!!

        // The stored authentication pair becomes the first header entry, next to the JSON content
        // type.
        val header = mapOf(dataObject!!.authentication, "Content-Type" to "application/json")

        UtilsClass().doPromise(requireActivity(), header, apiName, api, type)
            .success { onSuccess(it as JSONObject) }
            .fail {
                LogFileClass(activity).error("$api $it")
                onFail()
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The Room query cannot run on the main thread, so it runs inside doAsync.
        db = Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info").build().userDao()
        doAsync {
            dataObject = db.getUser()

            // The list is built on the main thread once the user row has been read
            Handler(Looper.getMainLooper()).postDelayed({

            // The notification row carries the stored flag as an Int, and updateData reads it back
            // as checked when it is non-zero. The !! throws if no user record is stored.
            var settingsList = arrayListOf(
                SettingsModel(R.drawable.notification_settings_icon, getString(R.string.notification), dataObject?.isNotificationEnabled!!),
                SettingsModel(R.drawable.change_language_settings_icon, getString(R.string.changeLanguage), 0) { _, _, _ ->
                    changeLanguage()
                },
                SettingsModel(R.drawable.contact_support_settings_icon, getString(R.string.contactSupport), 0) { _, _, _ ->
                    sendEmail()
                },
                SettingsModel(R.drawable.product_policies_settings_icon, getString(R.string.productPolicies), 0) { _, _, _ ->
                    openWebBrowser("https://www.vendor.example/policies/")
                },
                SettingsModel(R.drawable.service_legal_agreement_settings_icon, getString(R.string.serviceLegalAgreement), 0) { _, _, _ ->
                    openWebBrowser("http://www.vendor.example/policies/#agreement")
                },
                SettingsModel(R.drawable.clear_cache_settings_icon, getString(R.string.clearMediaFolder)),
                SettingsModel(R.drawable.clear_system_cache_settings_icon, getString(R.string.clearCach)),
                SettingsModel(R.drawable.version_settings_icon, getString(R.string.version)),
                SettingsModel(R.drawable.signout_settings_icon, getString(R.string.signout), 0) { _, _, _ ->
                    signOut()
                }
            )

            // The layout manager is set before the adapter so the list can lay out rows as soon as
            // it has data.
            requireView().findViewById<RecyclerView>(R.id.rv_gridView).layoutManager = LinearLayoutManager(activity)

            // Index 1 is the language row in the list above. Removing it shifts every later row up
            // by one, which updateData relies on when it picks rows by position.
            if (BuildConfig.supportedLanguage.isEmpty()) {
                settingsList.removeAt(1)
            }

            // dataObject!! throws if no user record is stored.
            requireView().findViewById<RecyclerView>(R.id.rv_gridView).adapter = SettingsAdapter(settingsList, requireActivity(), dataObject!!, db, requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)!!, appUpdateManager, updateListener)

            }, 100)
        }
    }

    /**
     * Asks for confirmation first. Only the positive button acts, through SignOutDialogCallback
     * bound to this fragment, while cancel has no handler.
     */
    internal fun signOut() {

        val dialog = MaterialDialog(requireContext())
        dialog.cornerRadius(10f)
        dialog.title(R.string.alert)
        dialog.message(R.string.logoutConfirmationMessage)
        dialog.positiveButton(R.string.signout, click = SignOutDialogCallback(this))
        dialog.negativeButton(R.string.cancel)
        dialog.show()
    }

    /**
     * When both lists are empty, this shows the app locale picker from
     * BuildConfig.supportedLanguage. Otherwise it shows a translation picker over languages, and
     * these two lists must be parallel because one index reads both. runOnUiThread lets the second
     * path be called from a background callback.
     */
    internal fun changeLanguage(
        languages: ArrayList<String> = arrayListOf(),
        languagesCode: ArrayList<String> = arrayListOf(),
        onProgress: () -> Unit = {},
        onDone: () -> Unit = {}
    ) {
        // The default empty arguments select the app locale path, which is what the settings row
        // uses when it calls changeLanguage().
        if (languages.isEmpty() && languagesCode.isEmpty()) {

            MaterialDialog(requireContext()).show {
                cornerRadius(10f)
                title(R.string.selectAnItem)
                listItemsSingleChoice(items = BuildConfig.supportedLanguage.asList(), initialSelection = setInitialLanguage(), selection = { _, index, _ ->
                    setAppLanguage(index)
                })
            }
        } else {

            activity?.runOnUiThread {
                MaterialDialog(requireContext()).show {
                    cornerRadius(10f)
                    title(R.string.selectAnItem)
                    // On selection, onProgress runs before the request, and onDone is later called
                    // by setTranslationLanguage whether the request succeeds or fails.
                    listItemsSingleChoice(items = languages, initialSelection = setInitialLanguage(languages, languagesCode), selection = { _, index, _ ->
                        onProgress()
                        setTranslationLanguage(onDone, languagesCode[index], languages[index])
                    })
                }
            }
        }
    }

    /**
     * POSTs the chosen code to the setLanguage endpoint. On success it saves the code as
     * "translationSelectedLanguage", calls onDone, then restarts. On failure it only logs and
     * calls onDone, so the screen stays as it is.
     */
    internal fun setTranslationLanguage(
        onDone: () -> Unit,
        languageCode: String,
        language: String
    ) {
        var url = dataObject!!.url

        val type = "POST"
        val apiName = "Settings"

        url += "/rest/intenso/translation/1.0/configuration/setLanguage/$languageCode"

        val api = url!!

        val header = mapOf(dataObject!!.authentication, "Content-Type" to "application/json")

        // The extra "none" argument is passed only on this request and not in
        // getTranslationLanguages.
        UtilsClass().doPromise(requireActivity(), header, apiName, api, type, "none")
            .success {
                requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()
                    .putString("translationSelectedLanguage", languageCode)
                    .apply()
                onDone()
                restartActivity()
            }
            .fail {
                LogFileClass(activity).error("$api $it")
                onDone()
            }
    }

    /**
     * The hosting activity is finished first, then HandleRedirectionActivity is started so the app
     * reloads with the new setting.
     */
    internal fun restartActivity() {
        activity?.finish()

        val intent = Intent(activity, HandleRedirectionActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returns the position of the saved code in the matching code list, or -1 when it is not
     * found. For example, a missing "selectedLanguage" falls back to "", which gives -1. A missing
     * translation choice falls back to "en_US", which finds that code if the list holds it.
     */
    private fun setInitialLanguage(languages: ArrayList<String> = arrayListOf(), languagesCode: ArrayList<String> = arrayListOf()): Int {
        return if (languages.isEmpty() && languagesCode.isEmpty()) {
            BuildConfig.supportedLanguageCode.toList()
                .indexOf(requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getString("selectedLanguage", "")!!)
        } else {
            languagesCode.indexOf(requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getString("translationSelectedLanguage", "en_US")!!)
        }
    }

    /**
     * The index from the picker reads BuildConfig.supportedLanguageCode, so that array must line
     * up with supportedLanguage. The code is saved and applied through LocaleHelper before the
     * activity restarts with the "isLanguageChanged" extra set.
     */
    internal fun setAppLanguage(index: Int) {
        requireActivity().getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().apply {
            putString("selectedLanguage", BuildConfig.supportedLanguageCode[index])
            apply()
        }
        LocaleHelper.setLocale(requireActivity(), BuildConfig.supportedLanguageCode[index])
        activity?.finish()
        val intent = Intent(activity, HandleRedirectionActivity::class.java)
        intent.putExtra("isLanguageChanged", true)
        startActivity(intent)
    }

    /**
     * Reloads the user row, then refreshes the notification switch, the size labels and the
     * profile header in place, without replacing the adapter.
     */
    fun updateData(picassoDownloader: Picasso?) {
        db = Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info").build().userDao()
        doAsync {
            dataObject = db.getUser()

            // Like onViewCreated, the views are updated 100 ms after the async user lookup has
            // filled dataObject.
            Handler(Looper.getMainLooper()).postDelayed({

            // The list has 9 rows when the language row is present, 8 when it was removed
            if (requireView().findViewById<RecyclerView>(R.id.rv_gridView)?.adapter?.itemCount == 9) {
                // With all nine rows present, the media and cache rows sit at positions 5 and 6.
                // findViewHolderForLayoutPosition returns null for rows not laid out, which the ?.
                // chain skips.
                requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(0)?.itemView?.findViewById<SwitchMaterial>(com.infosysta.mobile.mfjsdp.autohall.R.id.s_switchButton)?.isChecked = dataObject?.isNotificationEnabled!! != 0
                requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(1)?.itemView?.findViewById<ConstraintLayout>(com.infosysta.mobile.mfjsdp.autohall.R.id.cl_mainViewArrow)?.visibility = if (BuildConfig.supportedLanguage.isEmpty()) {View.GONE} else { View.VISIBLE }
                requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(5)?.itemView?.findViewById<TextView>(com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textValue)?.text = UtilsClass.getMediaFolderSize(requireActivity())
                requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(6)?.itemView?.findViewById<TextView>(com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textValue)?.text = UtilsClass.cacheSize(activity)
            } else {
                try {
                    // Without the language row, the media and cache rows move up to positions 4
                    // and 5. A null user here throws on !!, which the catch prints.
                    requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(0)?.itemView?.findViewById<SwitchMaterial>(com.infosysta.mobile.mfjsdp.autohall.R.id.s_switchButton)?.isChecked = dataObject?.isNotificationEnabled!! != 0
                    requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(4)?.itemView?.findViewById<TextView>(com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textValue)?.text = UtilsClass.getMediaFolderSize(requireActivity())
                    requireView().findViewById<RecyclerView>(R.id.rv_gridView).findViewHolderForLayoutPosition(5)?.itemView?.findViewById<TextView>(com.infosysta.mobile.mfjsdp.autohall.R.id.tv_textValue)?.text = UtilsClass.cacheSize(activity)
                } catch (e: Exception){
                    e.printStackTrace()
                }
            }
            try {
                // On cloud, "/48" in the avatar url is swapped for "/128". Otherwise "size=xlarge"
                // becomes "size=xxxlarge" with "&format=png" appended, so "...?size=xlarge" turns
                // into "...?size=xxxlarge&format=png". A url without that marker is used
                // unchanged.
                val userAvatar = if (dataObject!!.isCloud!!) {
                    dataObject!!.userAvatar?.replace("/48", "/128")
                } else {
                    if (dataObject!!.userAvatar!!.indexOf("size=xlarge") != -1) {
                        dataObject!!.userAvatar!!.replace("size=xlarge", "size=xxxlarge") + "&format=png"
                    } else {
                        dataObject!!.userAvatar
                    }
                }

                // The default user icon is shown while the avatar loads and if it fails. A null
                // picassoDownloader skips the image but still sets the name and email.
                picassoDownloader?.load(userAvatar)?.fit()?.centerCrop()
                    ?.placeholder(R.drawable.user_default_icon)
                    ?.error(R.drawable.user_default_icon)
                    ?.into(requireView().findViewById<RoundedImageView>(R.id.iv_userAvatar))

                requireView().findViewById<TextView>(R.id.tv_userName).text = dataObject?.userDisplayName
                requireView().findViewById<TextView>(R.id.tv_userEmail).text = dataObject?.userEmail
            } catch (e: Exception) {
                // Any failure in the avatar or header block, such as a null isCloud or userAvatar,
                // is logged instead of being thrown.
                LogFileClass(activity).error(e.toString())
            }
            }, 100)
        }
    }

    /**
     * Hands the current user, which may still be null before the first read, to LogFileClass to
     * compose the support email.
     */
    internal fun sendEmail(subject: String = "") {
        LogFileClass(requireActivity()).sendEmail(subject = subject, userInfoModel = dataObject)
    }

    internal fun openWebBrowser(url: String) {
        // ACTION_VIEW with the parsed url lets the system choose an app that handles web links.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }
}
