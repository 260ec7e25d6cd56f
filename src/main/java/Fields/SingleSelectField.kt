/*
 * Builds and drives one single-choice form field: it inflates a layout with a floating label, the
 * chosen text and an optional avatar, and opens a searchable dialog of items when any clickable
 * part is tapped. Items arrive through setItems as parallel lists of labels and IDs, the dialog
 * adapter reports a pick back through setValue, and setValue, the clear icon and resetField all
 * rewrite the same selectedID, selectedValue and view state. After each setValue or clear,
 * checkFieldValidations rebuilds the error lists before the onSetValue callback fires. The user
 * record is loaded from Room off the main thread, and a Picasso instance that adds a Basic
 * Authorization header from that record is built on the main thread about 100 ms later; until then
 * picasso is null and avatar loads are skipped. clearValues drops the view, context and lists,
 * after which every accessor that uses !! throws.
 */
package Fields

import Adapters.CustomDialogAdapter

import Models.CustomDialogModels
import Models.DynamicFieldsValidationsModel
import Models.UserInfoModel

import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.Callback
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

import okhttp3.OkHttpClient

import org.jetbrains.anko.doAsync
import org.json.JSONArray

/**
 * items and itemsIDs are parallel lists read by the same index, and avatarResIds, when not empty,
 * is read by that index too. onSetValue receives (shown value, selected ID, project ID). The items
 * accessors get JVM names so they don't clash with the getItems function below.
 */
@Suppress("unused")
class SingleSelectField(
        internal var context: Context?,
        private var rootView: RelativeLayout?,
        private var labelText: String?,
        @get:JvmName("itemsValue") @set:JvmName("setItemsValue") var items: ArrayList<String>? = ArrayList(),
        private var itemsIDs: ArrayList<String>? = ArrayList(),
        private var fieldID: String?,
        val fieldType: String? = "",
        private val onClick: () -> Unit = {},
        var required: Boolean? = false,
        private var description: String? = "",
        endIcon: Int = R.drawable.right_arrow,
        private var onSetValue: (CharSequence, String, Int) -> Unit = { _, _, _ -> },
        private val isShowImages: Boolean = false,
        private var avatarResIds: ArrayList<Int>? = ArrayList(),
        private var isShowDialogRequired: Boolean = true,
        private var isShowFlyingHint: Boolean = true,
        private val hint: String = "",
        val otherData: ArrayList<String> = ArrayList(),
        val fieldTypeItem: String = "",
        val parentData: JSONArray? = null,
        val fieldMirror: String = "",
        private val validators: ArrayList<DynamicFieldsValidationsModel> = ArrayList()
) {
    // Inflated with no parent; the caller attaches getField() to its own layout. It becomes null
    // in clearValues.
    internal var selectFieldView: View? = LayoutInflater.from(context).inflate(R.layout.single_select_field, null)
    // An empty string means nothing is selected, and the required check tests exactly that.
    // getSelectedID reads it with !!, so it throws once clearValues has set it to null.
    private var selectedID: String? = ""
    // The getter is renamed on the JVM because getSelectedValue() below would otherwise have the
    // same signature.
    @get:JvmName("selectedValueValue") var selectedValue: String? = ""
    // Changed only by setClearButtonEnabled; when false, setValue, the clear icon and resetField
    // leave iv_clear's visibility alone.
    private var isClearEnabled: Boolean = true
    private var data = arrayListOf<Any>()
    private var adapter: CustomDialogAdapter? = null
    internal var userInfoModel: UserInfoModel? = null
    // Set on each setValue. A dialog pick passes no projectId, so it drops back to 0.
    private var projectIdValue: Int = 0
    private var picasso: Picasso? = null
    // Each instance builds its own Room handle for "user_info", and a null context throws here. It
    // is queried inside doAsync because Room rejects main-thread queries by default.
    var db: UserInfoInterface = Room.databaseBuilder(context!!, AppDatabase::class.java, "user_info").build().userDao()
    // Path suffix joined to userInfoModel.url to form the avatar URL; it is also copied into every
    // dialog row.
    private var avatarValues: String = ""
    // Pairs of (validation name, message) for the checks that are failing right now;
    // checkFieldValidations rebuilds it and the error text is built from it.
    private val errorMessage = arrayListOf<Pair<String, String>>()
    // One "name-message" string for every configured validator, failing or not; for a required
    // validator this is "required-" followed by the localized message.
    private val allErrorsForThisField: ArrayList<String> = arrayListOf()

    init {
        // In flying-hint mode the label starts large (16f) for the empty state. setValue shrinks
        // it to 13f, and clear and reset bring it back to 16f.
        if (isShowFlyingHint) {
            selectFieldView!!.findViewById<TextView>(R.id.tv_label).setTextSize(16f)
            selectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setTop(2)
        }

        // userInfoModel stays null until this query returns, so setValue, resetField and the
        // dialog adapter may read it while it is still null.
        doAsync {
            userInfoModel = db.getUser()
        }

        // The background block only posts to the main looper with a 100 ms delay, so Picasso
        // itself is built on the main thread.
        doAsync {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                try {
                    picasso = Picasso.Builder(context!!)
                            .downloader(OkHttp3Downloader(OkHttpClient.Builder()
                                    .addInterceptor {
                                        // userInfoModel is read on every request, not when Picasso
                                        // is built. If it has not loaded yet, the !! throws, the
                                        // error is logged and the request continues below.
                                        try {
                                            val request: okhttp3.Request = it.request()
                                                    .newBuilder()
                                                    .addHeader("Authorization", "Basic ${userInfoModel!!.getUserCredentials()}")
                                                    .build()
                                            return@addInterceptor it.proceed(request)
                                        } catch (e: Exception) {
                                            LogFileClass(context!!).run {
                                                error("======> singleSelect init Exception")
                                                exception(e)
                                                error("======> singleSelect init Exception")
                                            }
                                        }
                                        // Reached only when building the authorized request
                                        // failed; the original request is then sent unchanged,
                                        // without the header.
                                        it.proceed(it.request())
                                    }.build()))
                            .build()
                } catch (e: Exception) {
                    LogFileClass(context!!).run {
                        error("======> singleSelect init Exception")
                        exception(e)
                        error("======> singleSelect init Exception")
                    }
                }
            }, 100)
        }

        // labelText must be non-null, and setFloatingLabel reads required with !!, so both must be
        // set at construction.
        setFloatingLabel(labelText!!)
        setRightIcon(endIcon)

        // A hint takes the value slot as placeholder text in the description color; the later hint
        // block repeats this and also hides the label.
        if (hint.isNotEmpty()) {
            selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = hint
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor, null))
            } else {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor))
            }
        }

        // The tooltip is wired only for a non-empty description, and its HTML is parsed again on
        // each tap. The API 24+ branch passes the legacy flag, which the older overload does not
        // take.
        if (this.description!!.isNotEmpty()) {
            selectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener {
                UtilsClass.showToolTip(
                        context = context!!,
                        description = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(this.description!!, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(this.description!!)
                        },
                        anchorView = it,
                        rootView = rootView!!)
            }
        } else selectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE

        // The clear icon puts back the hint, or an empty value, and resets the selection to empty
        // strings. It then re-runs validation so a required field shows its error again, and
        // notifies listeners with ("", "", 0).
        selectFieldView!!.findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            if (this.hint.isNotEmpty()) {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = this.hint
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor, null))
                } else {
                    selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor))
                }

                selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.VISIBLE
            } else {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = ""
                selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.GONE
            }

            selectedID = ""
            selectedValue = ""
            if (isClearEnabled) selectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
            if (isShowFlyingHint) {
                selectFieldView!!.findViewById<TextView>(R.id.tv_label).setTextSize(16f)
                selectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setTop(2)
            }

            // Must come after selectedID is reset so that the required check sees the empty
            // selection.
            checkFieldValidations()
            onSetValue.invoke("", "", 0)
        }

        // All four clickable parts take the same path: the caller's onClick runs first, then
        // either the dialog opens or the "no items yet" toast shows.
        selectFieldView!!.findViewById<TextView>(R.id.tv_label).setOnClickListener {
            onClick.invoke()
            onClickListener()
        }

        selectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setOnClickListener {
            onClick.invoke()
            onClickListener()
        }

        selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setOnClickListener {
            onClick.invoke()
            onClickListener()
        }

        selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_selectFieldView).setOnClickListener {
            onClick.invoke()
            onClickListener()
        }

        // With a hint the label is hidden, so the hint text stands in for it, and setValue does
        // not show the label again.
        if (this.hint.isNotEmpty()) {
            selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = this.hint
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor, null))
            } else {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor))
            }

            selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.VISIBLE
            selectFieldView!!.findViewById<TextView>(R.id.tv_label).visibility = View.GONE
        }

        // Tapping the error text opens a dialog with both the failing errors and the full list of
        // configured checks.
        selectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setOnClickListener {
            UtilsClass.showDynamicErrorDialog(context!!, errorMessage, allErrorsForThisField)
        }
    }

    // Teardown: drops the view, context, lists and adapter, and shuts down this field's Picasso.
    // After it, hideField, showField and getFieldVisibility do nothing through ?., while getField,
    // setValue, getSelectedID and the other !! accessors throw.
    fun clearValues() {
        selectFieldView = null
        selectedID = null
        context = null
        items?.clear()
        if (items != null) for (c in items!!) {
            items?.remove(c)
            break
        }
        items = null
        itemsIDs?.clear()
        if (itemsIDs != null) for (c in itemsIDs!!) {
            itemsIDs?.remove(c)
            break
        }
        itemsIDs = null
        fieldID = null
        required = null
        rootView = null
        labelText = null
        description = null
        picasso?.shutdown()
        picasso = null
        adapter?.clearValues()
        adapter = null
        errorMessage.clear()
        if (errorMessage.isNotEmpty()) for (c in errorMessage) {
            errorMessage.remove(c)
            break
        }
        allErrorsForThisField.clear()
        if (allErrorsForThisField.isNotEmpty()) for (c in allErrorsForThisField) {
            allErrorsForThisField.remove(c)
            break
        }
    }

    // Throws once clearValues has run.
    fun getField(): View = selectFieldView!!

    fun getAvatarValue(): String = avatarValues

    // Central path for a selection, from the dialog or from callers. Example: setValue("Alpha",
    // "7") shows "Alpha" in black, stores ID "7", shows the value container and, if enabled, the
    // clear icon, and shrinks the label. projectId and avatar fall back to 0 and "", which hides
    // the avatar when images are on. It then validates and calls onSetValue("Alpha", "7", 0).
    fun setValue(value: CharSequence, selectedID: String, avatar: String = "", projectId: Int = 0, avatarResId: Int = 0) {
        projectIdValue = projectId
        avatarValues = avatar
        this.selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = value
        // Replaces the description color that a hint had set.
        this.selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(Color.parseColor("#000000"))
        this.selectedID = selectedID
        this.selectedValue = value.toString()
        // An empty value hides the container, and the hint is not restored here, unlike clear and
        // reset.
        if (value.isNotEmpty()) this.selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.VISIBLE
        else this.selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.GONE
        if (isClearEnabled && value.isNotEmpty()) this.selectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
        else if (isClearEnabled && value.isEmpty()) this.selectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
        if (isShowFlyingHint) {
            selectFieldView!!.findViewById<TextView>(R.id.tv_label).setTextSize(13f)
        }

        // The URL is userInfoModel.url followed by avatar. If the user record has not loaded yet,
        // the path handed to Picasso is null.
        if (isShowImages && avatar.isNotEmpty()) {
            this.selectFieldView?.findViewById<ImageView>(R.id.iv_avatar)?.visibility = View.VISIBLE
            picasso?.load(userInfoModel?.url?.plus(avatar))?.centerCrop()?.resize(300, 300)?.placeholder(R.drawable.portal_default_icon)?.error(R.drawable.portal_default_icon)
                    ?.into(
                            this.selectFieldView?.findViewById<ImageView>(R.id.iv_avatar),
                            object : Callback {
                                override fun onSuccess() {
                                    // Not needed
                                }

                                override fun onError(e: Exception) {
                                    // Retry the avatar request once
                                    picasso?.load(userInfoModel!!.url + avatar)?.centerCrop()?.resize(300, 300)?.placeholder(R.drawable.portal_default_icon)
                                            ?.error(R.drawable.portal_default_icon)?.into(selectFieldView?.findViewById<ImageView>(R.id.iv_avatar), object : Callback {
                                                override fun onSuccess() {}

                                                override fun onError(e: Exception) {}
                                            })
                                }
                            }
                    )
        } else if (isShowImages && avatar.isEmpty()) selectFieldView?.findViewById<ImageView>(R.id.iv_avatar)?.visibility = View.GONE

        // A drawable ID shows the avatar view even when isShowImages is false.
        if (avatarResId != 0) {
            selectFieldView?.findViewById<ImageView>(R.id.iv_avatar)?.visibility = View.VISIBLE
            selectFieldView?.findViewById<ImageView>(R.id.iv_avatar)?.setImageResource(avatarResId)
        }

        // Validation runs before the callback, so listeners that read getDynamicFormsErrors see
        // the state for the new value.
        checkFieldValidations()
        onSetValue.invoke(value, selectedID, projectId)
    }

    fun hideField() {
        selectFieldView?.findViewById<ConstraintLayout>(R.id.cl_selectFieldView)?.visibility = View.GONE
    }

    fun showField() {
        selectFieldView?.findViewById<ConstraintLayout>(R.id.cl_selectFieldView)?.visibility = View.VISIBLE
    }

    // When true, appends " *" to whatever the label shows now; when false, it writes back the same
    // text. getFloatingLabelText strips the marker again.
    fun setRequired(isRequired: Boolean) {
        if (isRequired) selectFieldView!!.findViewById<TextView>(R.id.tv_label).text = (selectFieldView!!.findViewById<TextView>(R.id.tv_label).text.toString()) + " *"
        else selectFieldView!!.findViewById<TextView>(R.id.tv_label).text = (selectFieldView!!.findViewById<TextView>(R.id.tv_label).text.toString())
    }

    fun getDynamicFormsErrors() = errorMessage

    fun getDynamicFormsErrorsMessages() = allErrorsForThisField

    // Only validators named "required" act; any other name is ignored. Example: with [required]
    // and selectedID "", errorMessage gets ("required", message + "\n") and the error text shows.
    // After a pick, errorMessage is empty and the text hides, but allErrorsForThisField still
    // holds "required-" plus the message.
    private fun checkFieldValidations() {
        errorMessage.clear()
        allErrorsForThisField.clear()

        validators.indices.forEach { i ->
            val validator = validators[i]
            val validation = validator.validationName

            if (validation == "required") {
                allErrorsForThisField.add("$validation-${context?.getString(R.string.isRequiredMessage)}")
                if (getSelectedID().isEmpty()) errorMessage.add(validation to "${context?.getString(R.string.isRequiredMessage)}\n")
            }
        }

        if (errorMessage.isNotEmpty()) {
            selectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text = UtilsClass.getDynamicCloudErrorMessage(context!!, errorMessage)
            selectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.VISIBLE
        } else {
            selectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.GONE
        }
    }

    // Returns null once clearValues has dropped the view.
    fun getFieldVisibility() = selectFieldView?.findViewById<ConstraintLayout>(R.id.cl_selectFieldView)?.visibility

    // required is read with !!, so this throws after clearValues has set it to null.
    fun setFloatingLabel(text: String) {
        if (required!!) selectFieldView!!.findViewById<TextView>(R.id.tv_label).text = "$text *"
        else selectFieldView!!.findViewById<TextView>(R.id.tv_label).text = text
    }

    // Removes every '*', including any that is part of the label itself.
    fun getFloatingLabelText() = selectFieldView!!.findViewById<TextView>(R.id.tv_label).text.toString().replace("*", "")

    fun getProjectId() = projectIdValue

    fun getFieldId() = fieldID

    // Reads the TextView, so with a hint and no selection it returns the hint text, while
    // getSelectedValue returns "".
    fun getValue() = selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text.toString()

    // Throws after clearValues.
    fun getSelectedID(): String = selectedID!!

    fun getSelectedValue(): String? = selectedValue

    // For "organisationpicker", resetting picks a default: the noOne string for cloud users,
    // privateRequest otherwise, with an empty ID and the share_with_no_one drawable. It goes
    // through setValue, so validation and onSetValue run. Other types reset quietly, without
    // validation or a callback, unlike the clear icon.
    fun resetField() {
        if (fieldType!!.isNotEmpty() && fieldType == "organisationpicker") {
            try {
                // Skipped while the user record is still loading or after teardown; an isCloud!!
                // failure is caught and logged.
                if (userInfoModel != null && context != null) {
                    setValue(if (userInfoModel!!.isCloud!!) context!!.getString(R.string.noOne) else context!!.getString(R.string.privateRequest), "", "", 0, R.drawable.share_with_no_one)
                }
            } catch (e: Exception) {
                LogFileClass(context!!).run {
                    error("======> resetField Exception")
                    exception(e)
                    error("======> resetField Exception")
                }
            }
        } else {
            if (hint.isNotEmpty()) {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = hint
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor, null))
                } else {
                    selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).setTextColor(context!!.resources.getColor(R.color.descriptionTextColor))
                }

                selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.VISIBLE
            } else {
                selectFieldView!!.findViewById<TextView>(R.id.tv_labelValue).text = ""
                selectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_valueContainer).visibility = View.GONE
            }
            if (isClearEnabled) selectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
            if (isShowImages) selectFieldView?.findViewById<ImageView>(R.id.iv_avatar)?.visibility = View.GONE
            if (isShowFlyingHint) {
                selectFieldView!!.findViewById<TextView>(R.id.tv_label).setTextSize(16f)
                selectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setTop(2)
            }

            selectedID = ""
            selectedValue = ""
        }
    }

    // Enabling shows the clear icon at once, even when nothing is selected.
    fun setClearButtonEnabled(enable: Boolean) {
        isClearEnabled = enable
        selectFieldView!!.findViewById<ImageView>(R.id.iv_clear).visibility = if (enable) View.VISIBLE else View.GONE
    }

    // The progress bar takes the right arrow's place; hideProgressBar swaps them back.
    fun showProgressBar() {
        selectFieldView?.findViewById<ImageView>(R.id.iv_rightImage)?.visibility = View.GONE
        selectFieldView?.findViewById<ProgressBar>(R.id.pb_singleSelectField)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        selectFieldView?.findViewById<ProgressBar>(R.id.pb_singleSelectField)?.visibility = View.GONE
        selectFieldView?.findViewById<ImageView>(R.id.iv_rightImage)?.visibility = View.VISIBLE
    }

    // Keeps the passed lists as they are. itemsIDs must match items in length, because
    // showDialogItems indexes it with !!. With showDialog, the dialog opens for non-empty items,
    // or the toast shows if isShowDialogRequired.
    fun setItems(itemsArray: ArrayList<String>, itemsIDsArray: ArrayList<String>?, portalItems: ArrayList<Any> = arrayListOf(), showDialog: Boolean = false) {
        items = itemsArray
        itemsIDs = itemsIDsArray
        if (isShowImages && portalItems.isNotEmpty()) data = portalItems
        if (showDialog) {
            if (items?.isNotEmpty()!!) showDialogItems()
            else if (isShowDialogRequired) Toast.makeText(context, context?.getString(R.string.noItemsYet), Toast.LENGTH_SHORT).show()
        }
    }

    // newItems, when non-empty, take priority over the stored lists, and newItemsId must be at
    // least as long. When isShowDialogRequired is false and newItems is empty, it returns before
    // any dialog, even if stored items exist. The click path calls it with no arguments.
    fun showDialogItems(newItems: ArrayList<String>? = arrayListOf(), newItemsId: ArrayList<String> = arrayListOf()) {
        if (!isShowDialogRequired) if (newItems!!.isEmpty()) return

        val dialog = MaterialDialog(context!!)
        dialog.cornerRadius(10f)
        dialog.customView(R.layout.custom_dialog_layout, scrollable = true, noVerticalPadding = true, horizontalPadding = false)
        // The dialog is shown before its rows are built; the loading indicator is hidden because
        // the rows come from local lists.
        dialog.show()

        val customDialogDataArrayList = arrayListOf<CustomDialogModels>()
        val recyclerView = dialog.getCustomView().findViewById<RecyclerView>(R.id.customDialogRecyclerView)
        dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).visibility = View.GONE

        // Every row gets the same avatarValues, the current selection's avatar, plus the drawable
        // at its own index when avatarResIds is non-empty.
        if (newItems!!.isNotEmpty()) {
            newItems.forEachIndexed { index, s ->
                customDialogDataArrayList.add(CustomDialogModels(newItemsId[index], s, avatarValues, if (avatarResIds!!.isNotEmpty()) avatarResIds!![index] else 0))
            }
        } else if (items?.isNotEmpty()!!) {
            items?.forEachIndexed { index, s ->
                customDialogDataArrayList.add(CustomDialogModels(itemsIDs!![index], s, avatarValues, if (avatarResIds!!.isNotEmpty()) avatarResIds!![index] else 0))
            }
        }

        // A pick goes to setValue without a projectId, so projectIdValue becomes 0, and then the
        // dialog closes. The adapter shares this field's picasso, which may still be null.
        adapter = CustomDialogAdapter(
                customItems = customDialogDataArrayList,
                userInfoModel = userInfoModel,
                context = context,
                isMulti = false,
                onItemSelect = { id, value, avatarValue, avatarResId ->
                    setValue(value = value, selectedID = id, avatar = avatarValue, avatarResId = avatarResId)
                    dialog.cancel()
                },
                picasso = picasso
        )
        recyclerView?.scheduleLayoutAnimation()
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // Filters the adapter on each keystroke. Submit is consumed and does nothing more.
        dialog.getCustomView().findViewById<SearchView>(R.id.customDialogSearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = true

            override fun onQueryTextChange(newText: String): Boolean {
                adapter?.filter(newText)
                return true
            }
        })
    }

    // Shared by the four click listeners. items?.isNotEmpty()!! throws when items is null, as
    // after clearValues.
    private fun onClickListener() {
        if (items?.isNotEmpty()!!) showDialogItems()
        else if (isShowDialogRequired) Toast.makeText(context, context?.getString(R.string.noItemsYet), Toast.LENGTH_SHORT).show()
    }

    fun getItems() = items

    fun getItemsID() = itemsIDs

    // Replaces the callback used by setValue and the clear icon; calling it with no argument sets
    // a no-op.
    fun onValueChange(onSetValue: (CharSequence, String, Int) -> Unit = { _, _, _ -> }) {
        this.onSetValue = onSetValue
    }

    fun getValueChange() = onSetValue

    fun getFieldName() = labelText

    // Called once from init with the endIcon constructor argument.
    private fun setRightIcon(resID: Int) {
        selectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setImageResource(resID)
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("avatarValueValue") val avatarValue get() = getAvatarValue()
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("itemsIDValue") val itemsID get() = getItemsID()
    @get:JvmName("projectIdValue") val projectId get() = getProjectId()
    @get:JvmName("valueValue") val value get() = getValue()
    // Kotlin already generates getOtherData and getParentData for the otherData and parentData
    // properties, so these functions need different JVM names.
    @JvmName("getOtherDataValue") fun getOtherData() = otherData
    @JvmName("getParentDataValue") fun getParentData() = parentData
}

// The non-null getter under the name the form builders read (they import it); the private
// nullable member of the same name stays as it is inside the class.
val SingleSelectField.selectedID get() = getSelectedID()
