/*
 * Builds a form field for picking one person. The field opens a search dialog when tapped and
 * shows the chosen person as a chip with an avatar and a clear button. The search itself is done
 * by onSearchUsers, which gets the query text, the open dialog, the current selection and a
 * callback; that callback closes the dialog and passes the pick to setValue. setValue stores the
 * id, chooses an avatar URL and loads it, then runs validation and reports the id through
 * onSetValue. clearValues releases the views, handler and image loaders, and must come last, since
 * most other methods dereference those fields with !!.
 */
package Fields

import Models.DynamicFieldsValidationsModel
import Models.UserInfoModel

import Utils.UtilsClass

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.infosysta.mobile.mfjsdp.autohall.R
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import okhttp3.OkHttpClient

/**
 * Several parameters carry an unused-parameter suppression, yet endIcon and isEmptySearchByDefault
 * are read in init. labelText, description, required and hasClear must not be null when they reach
 * init, because they are dereferenced with !! there or in setValue.
 */
class SingleUserPickerField(
    context: Context?,
    rootView: RelativeLayout?,
    labelText: String?,
    onSearchUsers: (value: String,
                    dialog: MaterialDialog,
                    selectedID: String,
                    onSelect: (String, String, String) -> Unit) -> Unit,
    fieldID: String?,
    onClick: () -> Unit = {},
    required: Boolean? = false,
    userInfoModel: UserInfoModel?,
    description: String? = "",
    hasClear: Boolean? = true,
    @Suppress("UNUSED_PARAMETER") fieldType:String? = "",
    @Suppress("UNUSED_PARAMETER") isReporter:Boolean = false,
    @Suppress("UNUSED_PARAMETER") endIcon: Int = R.drawable.search_user_icon,
    @Suppress("UNUSED_PARAMETER") parentFieldId:String? = null,
    onSetValue:(String) -> Unit = {},
    @Suppress("UNUSED_PARAMETER") isEmptySearchByDefault: Boolean = false,
    @Suppress("UNUSED_PARAMETER") isInsight:Boolean = false,
    @Suppress("UNUSED_PARAMETER") fieldCustomId:String = "",
    @Suppress("UNUSED_PARAMETER") otherData:ArrayList<String> = ArrayList(),
    @Suppress("UNUSED_PARAMETER") validators:ArrayList<DynamicFieldsValidationsModel> = ArrayList()) {
    // Kept in nullable vars so clearValues can drop the references.
    private var context: Context? = context
    private var rootView: RelativeLayout? = rootView
    private var labelText: String? = labelText
    private val onSearchUsers = onSearchUsers
    private var fieldID: String? = fieldID
    private val onClick = onClick
    // Public and nullable; setFloatingLabel dereferences it with !!, so it must be non-null
    // whenever the label is set.
    var required: Boolean? = required
    private var userInfoModel: UserInfoModel?  = userInfoModel
    private var description: String? = description
    private var hasClear: Boolean? = hasClear
    // The JvmName keeps this property's JVM getter from clashing with the explicit getFieldType()
    // below, which has the same JVM signature; the same applies to the other renamed getters.
    @get:JvmName("fieldTypeValue") var fieldType: String? = fieldType
    val isReporter: Boolean = isReporter
    @get:JvmName("parentFieldIdValue") var parentFieldId: String? = parentFieldId
    private var onSetValue = onSetValue
    val isInsight: Boolean = isInsight
    @get:JvmName("fieldCustomIdValue") val fieldCustomId: String = fieldCustomId
    private val otherData: ArrayList<String> = otherData
    private val validators: ArrayList<DynamicFieldsValidationsModel> = validators
    private var userSelectFieldView: View? = null
    // Holds the empty string when nothing is picked, and the picked id after setValue; null only
    // after clearValues.
    private var selectedID: String? = null
     // The dialog exists only after the field has been tapped; onTextChanged dereferences it with
     // !!, so a search cannot run before that.
     internal var dialog: MaterialDialog? = null
     internal var handler: Handler? = null
     // Together with lasTextEdit and searchText, this supplies the values that inputFinishChecker
     // reads; they are internal, so code elsewhere in the module can set them.
     internal var delay: Long? = null
     internal var lasTextEdit: Long? = null
     internal var searchText: String? = null
    private var userAvatarURL: String? = null
    private var isDefaultValue: Boolean? = null
    // Holds pairs of (validation name, message), added only for rules that currently fail.
    private val errorMessage = java.util.ArrayList<Pair<String, String>>()
    // Holds one "name-message" string per configured rule, whether or not that rule currently
    // fails.
    private val allErrorsForThisField = java.util.ArrayList<String>()
    private var picasso: Picasso? = null
    private var plainPicasso: Picasso? = null

    init {
        // The layout is inflated without a parent; the caller attaches it through getField.
        userSelectFieldView = LayoutInflater.from(context).inflate(R.layout.single_user_picker_field, null)

        selectedID = ""
        handler = Handler(Looper.getMainLooper())
        delay = 1000
        lasTextEdit = 0
        searchText = ""
        userAvatarURL = ""
        isDefaultValue = false

        // This must run after required is set, because setFloatingLabel reads it to decide on the
        // " *" marker.
        setFloatingLabel(this.labelText!!)

        setRightIcon(endIcon)

        // A non-empty description makes the tip icon show it as HTML in a tooltip; an empty one
        // hides the icon.
        if (this.description!!.isNotEmpty()) {
            userSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener {
                UtilsClass.showToolTip(this.context!!,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(this.description!!, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(this.description!!)
                    }, it, this.rootView!!)
            }
        } else {
            userSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE
        }

        // Each tap builds a new dialog and replaces the reference to the previous one.
        userSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_userMainView).setOnClickListener {
            onClick()
            dialog = MaterialDialog(this.context!!).cornerRadius(10F).customView(
                R.layout.user_picker_dialog_layout,
                scrollable = true,
                noVerticalPadding = true
            )
            dialog?.show()

            // With the default false, the first search uses two spaces as its query; with true, it
            // uses the empty string.
            if (!isEmptySearchByDefault) {
                onTextChanged("  ")
            }else{
                onTextChanged("")
            }

            dialog!!.getCustomView().findViewById<SearchView>(R.id.userPickerSearchView).setOnQueryTextListener(UserPickerQueryListener(this))
        }

        // Avatar downloads from the user's own server carry the user's authentication header
        plainPicasso = Picasso.Builder(this.context!!).build()
        // The interceptor reads userInfoModel at request time, so it must still be set when an
        // avatar load starts.
        picasso = Picasso.Builder(this.context!!)
            .downloader(
                OkHttp3Downloader(
                    OkHttpClient.Builder().addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder()
                            .addHeader(this.userInfoModel!!.authenticationKey(), this.userInfoModel!!.authenticationString())
                            .build())
                    }.build()
                )
            ).build()


        // A tap on the error text shows both validation lists in a dialog.
        userSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).setOnClickListener {
            UtilsClass.showDynamicErrorDialog(this.context!!, errorMessage, allErrorsForThisField)
        }

    }

    // Callbacks must be removed from the handler before both are nulled, or a pending checker
    // could still run. A second call throws, because handler and inputFinishChecker are
    // dereferenced with !!.
    fun clearValues() {
        userSelectFieldView = null
        selectedID = null
        context = null
        rootView = null
        labelText = null
        description = null
        required = null
        fieldID = null
        hasClear = null
        fieldType = null
        parentFieldId = null
        userInfoModel?.clearValues()
        userInfoModel = null
        handler!!.removeCallbacks(inputFinishChecker!!)
        handler = null
        delay = null
        lasTextEdit = null
        searchText = null
        inputFinishChecker = null
        dialog = null
        isDefaultValue = null
        picasso?.shutdown()
        picasso = null
        plainPicasso?.shutdown()
        plainPicasso = null
    }

    private fun isOnServerHost(url: String): Boolean {
        val serverHost = this.userInfoModel?.getUrl()?.let { Uri.parse(it).host } ?: return false
        return Uri.parse(url).host.equals(serverHost, ignoreCase = true)
    }

    fun getField(): View {
        return userSelectFieldView!!
    }



    // With required true, "Assignee" is shown as "Assignee *".
    fun setFloatingLabel(text: String) {
        if(this.required!!)
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text = "$text *"
        else
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text = text

    }

    // Every asterisk is stripped, but the space before it stays: "Assignee *" becomes "Assignee ".
    fun getFloatingLabelText(): String {
        return userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text.toString().replace("*", "")
    }

    // True appends " *" to whatever is already shown, so each call adds another marker. False
    // leaves the current text unchanged, including any marker already there.
    fun setRequired(isRequired: Boolean) {
        if(isRequired)
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text =
                userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text.toString() + " *"
        else
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text =
                userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).text.toString()
    }

    fun getFieldVisibility(): Int? {
        // This reads the inner clickable layout, which hideField and showField toggle, not the
        // root view that getField returns; it gives null after clearValues.
        return userSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_userMainView)?.visibility
    }

    private fun setRightIcon(resID: Int) {
        userSelectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage).setImageResource(resID)
    }

    fun getValue(): String {
        // With no chip in the container the lookup yields null, and the call returns the text
        // "null" instead of an empty string.
        return userSelectFieldView!!.findViewById<LinearLayout>(R.id.fbl_chipContainer)?.findViewById<TextView>(R.id.tv_singleUserName)?.text.toString()
    }

    fun getSelectedID(): String {
        return selectedID!!
    }

    // Runs the search only when no newer text change arrived in the meantime
     internal var inputFinishChecker: Runnable? = Runnable {
        // With delay at 1000, this fires the search only if more than 500 ms have passed since the
        // last edit. For example, last edit at 10000 and check at 10600 gives 10600 > 10500, so
        // the search runs.
        if (System.currentTimeMillis() > lasTextEdit!! + delay!! - 500) {
            onTextChanged(searchText!!)
        }
    }

    fun getFieldId(): String? {
        return fieldID
    }

    fun getIsReporter(): Boolean {
        return isReporter
    }

    fun resetField() {
        // A field marked as holding a default value keeps its chip and id on reset.
        if(!isDefaultValue!!) {
            userSelectFieldView!!.findViewById<LinearLayout>(R.id.fbl_chipContainer).removeAllViews()
            selectedID = ""
            // 16F is the label size for an empty field; setValue shrinks it to 13F while a person
            // is shown.
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).textSize = 16F
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun getFieldType(): String? {
        return fieldType
    }

    fun getParentFieldId(): String? {
        return parentFieldId
    }

    fun getIsInsight(): Boolean {
        return isInsight
    }

    fun getFieldCustomId(): String {
        return fieldCustomId
    }

    fun getOtherData(): ArrayList<String> {
        return otherData
    }

    fun getUserAvatar(): String? {
        return userAvatarURL
    }

    fun setValue(id: String, userName: String, userAvatar: String?) {
        // There is only ever one chip: any previous one is removed first.
        userSelectFieldView!!.findViewById<LinearLayout>(R.id.fbl_chipContainer).removeAllViews()
        val tempVcChip: View? =
            LayoutInflater.from(context).inflate(R.layout.single_user_layout, null)
        // An empty display name falls back to the id.
        tempVcChip!!.findViewById<TextView>(R.id.tv_singleUserName).text = if (userName.isEmpty()) id else userName

        // Pick a loadable avatar URL, or "no image" when it cannot be loaded
        if(userAvatar != null) {
            val tempAvatar = when {
                userAvatar.indexOf("xsmall", ignoreCase = false) != -1 -> {
                    "${userAvatar.replace("xsmall", "xxxlarge")}&format=png"
                }
                userAvatar.indexOf("gateway", ignoreCase = false) != -1 -> {
                    userAvatar
                }
                userAvatar.indexOf(".atlassian.com", ignoreCase = false) != -1 -> {
                    this.userInfoModel?.getUserAvatar()
                }
                (userAvatar.indexOf("www.gravatar.com", ignoreCase = false) != -1
                        || userAvatar.indexOf("insight", ignoreCase = false) != -1) -> {
                    userAvatar
                }
                (this.userInfoModel!!.isCloud()!! && (userAvatar.indexOf("secure.gravatar.com", ignoreCase = false) != -1 || userAvatar.indexOf("avatar-management", ignoreCase = false) != -1)) -> {
                    userAvatar
                }
                !(this.userInfoModel!!.isCloud()!! || userAvatar.indexOf("www.gravatar.com", ignoreCase = false) == -1) -> {
                    userAvatar
                }
                (userAvatar.indexOf(this.userInfoModel!!.getUrl()!!, ignoreCase = false) != -1) -> {
                    userAvatar
                }
                else -> {
                    "no image"
                }
            }
            // When userAvatar is null, userAvatarURL is emptied and no avatar is loaded below.
            userAvatarURL = tempAvatar
        } else {
            userAvatarURL = ""
        }

        // Clearing resets the id and label size, runs validation again and reports the empty id to
        // onSetValue.
        tempVcChip.findViewById<ImageView>(R.id.iv_singleUserClear).setOnClickListener {
            selectedID = ""
            userSelectFieldView!!.findViewById<LinearLayout>(R.id.fbl_chipContainer).removeAllViews()
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).textSize = 16F
            checkFieldValidations()
            onSetValue(selectedID!!)
        }
        // The id is set before validation runs and before the callback fires, so both see the new
        // selection.
        selectedID = id
        userSelectFieldView!!.findViewById<TextView>(R.id.tv_userSelectLabel).textSize = 13F
        // hasClear is read only here, so setClearButtonEnabled affects only chips added later.
        if(!hasClear!!)
            tempVcChip.findViewById<ImageView>(R.id.iv_singleUserClear).visibility = View.GONE
        @Suppress("SENSELESS_COMPARISON")
        if (userAvatarURL != null) {
            if (userAvatarURL!!.isNotEmpty() && userAvatarURL !== "no image") {
                // Only URLs on the server's host get the loader that adds the authentication
                // header; other hosts get the plain loader, so the header is not sent to them.
                val avatarLoader = if (isOnServerHost(userAvatarURL!!)) picasso!! else plainPicasso!!
                // Images are cropped to 300x300, and the default user icon is shown while loading
                // and on failure.
                avatarLoader.load(userAvatarURL)
                    .centerCrop()
                    .resize(300,300)
                    .placeholder(R.drawable.user_default_icon)
                    .error(R.drawable.user_default_icon)
                    .into(tempVcChip.findViewById<RoundedImageView>(R.id.iv_singleUserAvatar), AvatarCallback(tempVcChip))
            }
        }
        userSelectFieldView!!.findViewById<LinearLayout>(R.id.fbl_chipContainer).addView(tempVcChip)
        // This validates the new id and then notifies the listener set by the constructor or by
        // onValueChange.
        checkFieldValidations()
        onSetValue(selectedID!!)
    }

    private fun onTextChanged(s: String) {
        // The current selection is passed along with the query. The callback given to
        // onSearchUsers clears focus from the search view, closes the dialog and applies the
        // chosen person.
        onSearchUsers(s,
            dialog!!,
            selectedID!!) { id, userName, userAva ->
            dialog!!.getCustomView().findViewById<SearchView>(R.id.userPickerSearchView).clearFocus()
            dialog!!.dismiss()
            setValue(
                id,
                userName,
                userAva
            )
        }
    }

    fun getDynamicFormsErrors(): ArrayList<Pair<String, String>> {
        return errorMessage
    }

    fun getDynamicFormsErrorsMessages(): ArrayList<String> {
        return allErrorsForThisField
    }

    fun getFieldName(): String? {
        return labelText
    }

    fun showProgressBar() {
        // The progress bar takes the right icon's place. Safe calls make these methods no-ops
        // after clearValues.
        userSelectFieldView?.findViewById<ImageView>(R.id.iv_rightImage)?.visibility = View.GONE
        userSelectFieldView?.findViewById<ProgressBar>(R.id.pb_singleUserPickerField)?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        userSelectFieldView?.findViewById<ProgressBar>(R.id.pb_singleUserPickerField)?.visibility = View.GONE
        userSelectFieldView?.findViewById<ImageView>(R.id.iv_rightImage)?.visibility = View.VISIBLE
    }

    fun hideField() {
        // Only the inner layout is hidden, so getFieldVisibility reflects this state.
        userSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_userMainView)?.visibility = View.GONE
    }

    fun showField() {
        userSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_userMainView)?.visibility = View.VISIBLE
    }

    fun setIsDefaultValue(isDefaultVal: Boolean) {
        this.isDefaultValue = isDefaultVal
    }

    fun setClearButtonEnabled(enable: Boolean) {
        this.hasClear = enable
    }

    fun onValueChange(onSet: (String) -> Unit = {}) {
        // This replaces the listener passed to the constructor; later selections and clears report
        // to the new one.
        this.onSetValue = onSet
    }

    private fun checkFieldValidations() {
        // Both lists are rebuilt from scratch, so errors from an earlier selection do not linger.
        errorMessage.clear()
        allErrorsForThisField.clear()
        for (field in validators) {
            // Only validators named "required" are acted on; any other name adds nothing to either
            // list.
            when(field.getValidationName()) {
                "required" -> {
                    allErrorsForThisField.add("${field.getValidationName()}-${this.context?.getString(R.string.isRequiredMessage)}")
                    if(getSelectedID().isEmpty()) {
                        errorMessage.add(Pair(field.getValidationName()!!, "${this.context?.getString(R.string.isRequiredMessage)}\n"))
                    }
                }
            }
        }
        // The error text is shown only while some rule fails and is hidden again once all pass.
        if(errorMessage.isNotEmpty()) {
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text = UtilsClass.getDynamicCloudErrorMessage(this.context!!, errorMessage)
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.VISIBLE
        } else {
            userSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility = View.GONE
        }
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    // Each of these returns exactly what the matching get method returns, with no extra state.
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("userAvatarValue") val userAvatar get() = getUserAvatar()
    // Like getValue, this yields "null" when no chip is shown.
    @get:JvmName("valueValue") val value get() = getValue()
}

// The non-null getter under the name the form builders read (they import it); the private
// nullable member of the same name stays as it is inside the class.
val SingleUserPickerField.selectedID get() = getSelectedID()
