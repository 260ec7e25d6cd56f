/*
 * Renders a settings screen as a RecyclerView list whose rows use one of three layouts, chosen
 * only by position. The switch row at position 0 turns push notifications on or off. It keeps the
 * result in the "myPreferences" shared preferences, in the user model and, on a background thread,
 * in the database. Arrow rows hand the item's event three callbacks that swap the arrow for a
 * progress bar and back. Text rows 5, 6 and 7 show the media folder size, the cache size and the
 * app version. Rows 5 and 6 clear that storage when clicked. Row 7 calls handleUpdate, which sets
 * up the update manager and listener that updateApplication later uses, so the update button only
 * works after that row has been bound.
 */
package Adapters

import Models.SettingsModel
import Models.UserInfoModel

import Utils.UserInfoInterface
import Utils.UtilsClass

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.balysv.materialripple.MaterialRippleLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.infosysta.mobile.mfjsdp.autohall.R

import java.io.File

import org.jetbrains.anko.doAsync

/**
 * settingsItem and context are declared nullable but are dereferenced with !! throughout, so both
 * must be set before binding. The appUpdateManager and updateListener passed in are replaced
 * whenever handleUpdate runs.
 */
class SettingsAdapter(private var settingsItem : ArrayList<SettingsModel>?, private var context: FragmentActivity?,private var userInfoModel: UserInfoModel,private var db: UserInfoInterface,
                      private var pInfo: PackageInfo?, private var appUpdateManager: AppUpdateManager?, private var updateListener : InstallStateUpdatedListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * The viewType comes from getItemViewType: 0 gives the switch layout, 1 the arrow layout, and
     * any other value (2, used for positions 5 to 7) the text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) :RecyclerView.ViewHolder{

        return when (viewType) {
            0 -> {
                ViewWithSwitchButton(LayoutInflater.from(context).inflate(R.layout.settings_adapter_switch_button, parent, false))
            }
            1 -> {
                ViewWithArrow(LayoutInflater.from(context).inflate(R.layout.settings_adapter_arrow, parent, false))
            }
            else -> {
                ViewWithText(LayoutInflater.from(context).inflate(R.layout.settings_adapter_text, parent, false))
            }
        }
    }

    class ViewWithSwitchButton(view: View) : RecyclerView.ViewHolder(view) {
        val mainView: ConstraintLayout = view.findViewById(R.id.cl_mainView)
        val itemImage: ImageView = view.findViewById(R.id.tv_itemImage)
        val title: TextView = view.findViewById(R.id.tv_title)
        val switchButton: SwitchMaterial = view.findViewById(R.id.s_switchButton)

    }

    /**
     * rightArrow and arrowIndicator are toggled as a pair, so one of them is visible at a time
     * while an item's event is running.
     */
    class ViewWithArrow(view: View) : RecyclerView.ViewHolder(view) {
        val mainViewArrow: ConstraintLayout = view.findViewById(R.id.cl_mainViewArrow)
        val arrowAdapterImage: ImageView = view.findViewById(R.id.tv_arrowAdapterImage)
        val titleArrow: TextView = view.findViewById(R.id.tv_titleArrow)
        val rightArrow: ImageView = view.findViewById(R.id.tv_arrow)
        val arrowIndicator: ProgressBar = view.findViewById(R.id.pb_SettingsItemIndicator)
    }

    /**
     * updateButtonMainLayout is driven only for the version row, through handleUpdate.
     */
    class ViewWithText(view: View) : RecyclerView.ViewHolder(view) {
        val mainViewText: ConstraintLayout = view.findViewById(R.id.cl_mainViewText)
        val labelItemImage: ImageView = view.findViewById(R.id.tv_labelItemImage)
        val titleText : TextView = view.findViewById(R.id.tv_titleText)
        val textValue: TextView = view.findViewById(R.id.tv_textValue)
        val updateButtonMainLayout: MaterialRippleLayout = view.findViewById(R.id.mp_updateButton)
    }

    override fun getItemCount(): Int {
        return settingsItem!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is ViewWithSwitchButton){
            holder.itemImage.setImageResource(settingsItem!![position].itemImage)
            holder.title.text = settingsItem!![position].titleText
            // The model stores the state as an Int, and any non-zero value counts as on; for
            // example, 1 shows checked and 0 shows unchecked.
            holder.switchButton.isChecked = settingsItem!![position].isChecked != 0
            // The switch row has no progress indicator, so the event gets three empty callbacks.
            holder.mainView.setOnClickListener {
                settingsItem!![position].event.invoke({}, {}, {})
            }

            holder.switchButton.setOnClickListener {
                // The switch has already flipped when its click listener runs, so false means the
                // user has just turned it off.
                when(holder.switchButton.isChecked){
                    false -> {
                            unregisterToPushNotifications()
                    }

                    true -> {
                            registerToPushNotifications(holder)
                    }
                }
            }
        }
        else if(holder is ViewWithArrow){
            holder.arrowAdapterImage.setImageResource(settingsItem!![position].itemImage)
            holder.titleArrow.text = settingsItem!![position].titleText
            holder.mainViewArrow.setOnClickListener {
                // The first callback shows the progress bar in place of the arrow, and the second
                // and third restore the arrow. The event decides when to call each of them.
                settingsItem!![position].event.invoke({
                    holder.rightArrow.visibility = View.GONE
                    holder.arrowIndicator.visibility = View.VISIBLE
                }, {
                    holder.rightArrow.visibility = View.VISIBLE
                    holder.arrowIndicator.visibility = View.GONE
                }, {
                    holder.rightArrow.visibility = View.VISIBLE
                    holder.arrowIndicator.visibility = View.GONE
                })
            }
        }
        else if(holder is ViewWithText) {
            holder.labelItemImage.setImageResource(settingsItem!![position].itemImage)
            holder.titleText.text = settingsItem!![position].titleText

            // Only positions 5, 6 and 7 reach this branch, because getItemViewType maps every
            // other position to another view type.
            when(position){
                5 -> {
                    holder.textValue.text= UtilsClass.getMediaFolderSize(context!!)

                    holder.mainViewText.setOnClickListener {
                        // The app folder under external storage is created if it is missing, and
                        // then only its Media subfolder is deleted. The toast shown depends on
                        // whether deleteRecursively reports success.
                        val file = File("${Environment.getExternalStorageDirectory()}/${context?.getString(R.string.app_name)}")
                        if(!file.exists()){
                            file.mkdir()
                        }
                        val folder = File(file.absolutePath + "/Media")
                        if (folder.deleteRecursively()) {
                            Toast.makeText(context, context?.getString(R.string.folderDeleteSuccessfully), Toast.LENGTH_SHORT).show()
                        }
                        else {
                            Toast.makeText(context, context?.getString(R.string.folderIsNotExiste), Toast.LENGTH_SHORT).show()
                        }
                        // The size is read again after the delete so the label matches what is
                        // left on disk.
                        holder.textValue.text= UtilsClass.getMediaFolderSize(context!!)
                    }
                }
                6 -> {
                    holder.textValue.text= UtilsClass.cacheSize(context)

                    /* Deleting cache by click */
                    holder.mainViewText.setOnClickListener {
                        // This removes the app's cache directory together with everything inside
                        // it.
                        if (context!!.cacheDir.deleteRecursively()) {
                            Toast.makeText(context, context?.getString(R.string.cacheDeleteSuccessfully), Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(context, context?.getString(R.string.cacheIsNotExiste), Toast.LENGTH_SHORT).show()
                        }
                        holder.textValue.text= UtilsClass.cacheSize(context)
                    }
                }
                7 -> {
                    holder.textValue.text = ""
                    // pInfo must be non-null here, or binding this row throws.
                    holder.textValue.text = pInfo!!.versionName
                    // Each bind of this row creates a new update manager and listener, replacing
                    // the earlier ones.
                    handleUpdate(holder.updateButtonMainLayout)
                }
            }
        }
    }

    /* Register and save data to database functions */
    private fun registerToPushNotifications(holder: ViewWithSwitchButton) {
        // Registration is allowed only when the "isValidAddOn" preference is true, and a missing
        // key counts as false.
        if (context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).getBoolean("isValidAddOn", false)) {
            val sharedPreferencesEditor = context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()

            // The in-memory model is changed first, so both the preference and the database write
            // carry the new value.
            userInfoModel.isNotificationEnabled = 1
            sharedPreferencesEditor.putBoolean("isNotificationChecked", true).apply()

            // The database write runs off the main thread, and push registration goes ahead
            // without waiting for it.
            doAsync { db.updateUser(userInfoModel) }
            val utilUserData = UtilsClass(context)
            utilUserData.registerToPushNotification(userInfoModel = userInfoModel)
        }

        else
        {
            // When the licence check fails, the dialog explains why, and then the switch and the
            // stored preference are set back to off so the screen and the preferences agree.
            MaterialDialog(context!!).show {
                cornerRadius(10f)
                title(R.string.alert)
                message(R.string.expiredLicense)
                positiveButton(R.string.ok)
            }

            holder.switchButton.isChecked = false
            context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit().putBoolean("isNotificationChecked", false).apply()
        }
    }

    /**
     * The user is unregistered from push notifications before the local flag and the database are
     * set to disabled.
     */
    private fun unregisterToPushNotifications() {
        val utilUserData = UtilsClass(context)
        utilUserData.unRegisterFromPushNotification(userInfoModel = userInfoModel)
        val updateDataBase = context!!.getSharedPreferences("myPreferences", Context.MODE_PRIVATE).edit()


        userInfoModel.isNotificationEnabled = 0
        updateDataBase.putBoolean("isNotificationChecked", false).apply()

        doAsync { db.updateUser(userInfoModel) }
    }

    /* Update Checker Functions */
    private fun handleUpdate(updateButton: MaterialRippleLayout) {
        // The listener built next captures this particular button, so install-state changes update
        // the row that was bound most recently.
        appUpdateManager = AppUpdateManagerFactory.create(context!!)
        updateListener = InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                if(appUpdateManager != null) appUpdateManager?.unregisterListener(updateListener!!)
                if(appUpdateManager != null) appUpdateManager?.completeUpdate()
                updateButton.visibility = View.GONE
            }

            else if (state.installStatus() == InstallStatus.INSTALLED)
            {
                if(appUpdateManager!= null) appUpdateManager?.unregisterListener(updateListener!!)
                updateButton.visibility = View.GONE
            }

            else if (state.installStatus() == InstallStatus.DOWNLOADING)
            {
                updateButton.visibility = View.VISIBLE
            }

            else if (state.installStatus() == InstallStatus.PENDING)
            {
                updateButton.visibility = View.VISIBLE
            }
        }

        // A click goes to updateApplication, which uses the button's visibility as its state.
        updateButton.setOnClickListener {
            updateApplication(updateButton)
        }

        updateButton.setOnClickListener {
            updateApplication(updateButton)
        }


        // The update-info query is asynchronous, so the button's visibility changes only when its
        // result arrives.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // A flexible update shows the button when it is at least one day stale or when
                // staleness is unknown. For example, 3 days shows the button, while 0 days leaves
                // it unchanged.
                if (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays()!! >= 1) {
                    updateButton.visibility = View.VISIBLE
                }
                if(appUpdateInfo.clientVersionStalenessDays() == null) {
                    updateButton.visibility = View.VISIBLE
                }
            }

            else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // The progress notification gets the bytes downloaded and the total. It also casts
                // context to AppCompatActivity, so the host activity must be one.
                updateButton.visibility = View.VISIBLE
                UtilsClass().notificationProgressBarBuilder(context as AppCompatActivity, appUpdateInfo.bytesDownloaded(), appUpdateInfo.totalBytesToDownload())
            }

            else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
            {
                updateButton.visibility = View.GONE
            }
        }
    }

    /**
     * A VISIBLE button starts the flexible update flow with request code 2, and a GONE button
     * completes an update that has already downloaded. An INVISIBLE button does nothing.
     */
    private fun updateApplication(updateButton: MaterialRippleLayout) {
        if (updateButton.visibility == View.VISIBLE) {

            appUpdateManager?.appUpdateInfo?.addOnSuccessListener {
                // The listener is registered before the flow starts so that download states reach
                // it. It relies on handleUpdate having set updateListener first.
                appUpdateManager?.registerListener(updateListener!!)
                appUpdateManager?.startUpdateFlowForResult(
                    it,
                    AppUpdateType.FLEXIBLE, context!!, 2
                )
            }
        } else if (updateButton.visibility == View.GONE) {
            if(appUpdateManager != null) appUpdateManager?.unregisterListener(updateListener!!)
            if(appUpdateManager != null) appUpdateManager?.completeUpdate()
        }
    }

    /**
     * Position alone picks the layout: 0 is the switch row, 5 to 7 are text rows, and every other
     * position is an arrow row. For example, position 3 returns 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position){
            0 ->
                0
            5, 6, 7 ->
                2
            else ->
                1
        }
    }
}
