/*
 * Builds a form field where the user picks several people, shows each pick as a removable chip
 * with an avatar, and reports the picked IDs. Tapping the field opens a search dialog and hands
 * onSearchUsers a callback that closes the dialog and adds one chip. selectedID, avatarsString and
 * the chip container are kept in the same order, so a chip's index also locates its ID and avatar.
 * Every add or remove re-runs validation and then calls onSetValue. clearValues releases the view,
 * context, image loader and handler, and most methods throw afterwards because they dereference
 * those fields with !!.
 */
package Fields

import Models.DynamicFieldsValidationsModel
import Models.UserInfoModel
import Utils.UtilsClass
import android.content.Context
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
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.flexbox.FlexboxLayout
import com.infosysta.mobile.mfjsdp.autohall.R
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

class MultiUserPickerField(
    private var context: Context?,
    private var rootView: RelativeLayout?,
    private var labelText: String?,
    private val onSearchUsers: (
        creatorName: String, dialog: MaterialDialog, selectedIds: ArrayList<String>,
        setSelectedUserInputUI: (String, String, String)
         -> Unit
    ) -> Unit,
    private var fieldID: String?,
    private val onClick: () -> Unit = {},
    var required: Boolean? = false,
    private var userInfoModel: UserInfoModel?,
    private var description: String? = "",
    endIcon: Int = R.drawable.search_user_icon,
    @get:JvmName("parentFieldIdValue") var parentFieldId: String? = null,
    private var onSetValue: (ArrayList<String>) -> Unit = {},
    isEmptySearchByDefault: Boolean = false,
    @get:JvmName("fieldCustomIdValue") var fieldCustomId: String = "",
    val isInsight: Boolean = false,
    private var otherData: ArrayList<String> = ArrayList(),
    private val validators: ArrayList<DynamicFieldsValidationsModel> = arrayListOf<DynamicFieldsValidationsModel>(),
    @get:JvmName("fieldTypeValue") val fieldType: String = ""
) {
    // Inflated without a parent, so it appears nowhere until the caller adds the view returned by
    // getField.
    private var multiUserSelectFieldView: View? =
        LayoutInflater.from(context).inflate(R.layout.multi_user_picker_field, null)
    // Position i holds the ID of the i-th chip in fbl_chipContainer; removal by chip index depends
    // on this.
    private var selectedID: ArrayList<String>? = ArrayList<String>()
    // handler, delay and lasTextEdit drive inputFinishChecker.
    var handler: Handler? = Handler(Looper.getMainLooper())
    var delay: Long? = 1000L
    var lasTextEdit: Long? = 0L
    var searchText: String? = ""
    // Appended in setSingleValue only after onSetValue has run, and kept in chip order like
    // selectedID.
    private var avatarsString: ArrayList<String>? = arrayListOf()
    // When true, resetField leaves the chips and lists untouched.
    private var isDefaultValue: Boolean? = false
    // Holds only the rules that currently fail, as (rule name, message) pairs.
    private val errorMessage: ArrayList<Pair<String, String>> = ArrayList()
    // Lists a "name-message" entry for every configured rule, whether it fails or not.
    private val allErrorsForThisField: ArrayList<String> = ArrayList()
    // Built in init and shut down in clearValues.
    private var picasso: Picasso? = null
    // Assigned on each tap of the field; onTextChanged dereferences it, so a search before the
    // first tap throws.
    var dialog: MaterialDialog? = null

    init {
        // Avatar requests to the instance's own hosts carry the user's authentication header
        picasso = Picasso.Builder(context!!)
            .downloader(
                OkHttp3Downloader(
                    OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
                        var original = chain.request()
                        // isInstanceHost gates the header, so avatars from any other host are
                        // fetched without credentials.
                        if (isInstanceHost(original.url.host)) {
                            var requestBuilder: Request.Builder =
                                original.newBuilder()
                                    .addHeader(
                                        userInfoModel!!.authenticationKey(),
                                        userInfoModel!!.authenticationString()
                                    )
                            var request: Request = requestBuilder.build()
                            chain.proceed(request)
                        } else {
                            chain.proceed(original)
                        }
                    }).build()
                )
            )
            .build()
        // setFloatingLabel reads required!!, so passing required = null to the constructor throws
        // here.
        setFloatingLabel(labelText!!)
        this.setRightIcon(endIcon)


        // A null description throws here; an empty one hides the tip icon.
        if (description!!.isNotEmpty()) {
            multiUserSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).setOnClickListener {
                UtilsClass.showToolTip(
                    context!!,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(description!!, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(description!!)
                    },
                    it,
                    rootView!!
                )
            }
        } else {
            multiUserSelectFieldView!!.findViewById<ImageView>(R.id.iv_tipImage).visibility = View.GONE
        }



        // Each tap builds a new dialog and a new query listener, replacing the previous dialog
        // reference.
        multiUserSelectFieldView!!.findViewById<ConstraintLayout>(R.id.cl_multiUserSelectMainView)
            .setOnClickListener {
                onClick()
                this.dialog = MaterialDialog(context!!).apply {
                    cornerRadius(10f)
                    customView(R.layout.user_picker_dialog_layout, scrollable = true, noVerticalPadding = true)
                    show()
                }
                // The choice between two spaces and an empty string is the only effect of
                // isEmptySearchByDefault; onSearchUsers receives that text as its first argument.
                if (!isEmptySearchByDefault) {
                    onTextChanged("  ")
                } else {
                    onTextChanged("")
                }

                // The search view lives in the dialog's custom view, so the listener can only be
                // attached after customView has run.
                this.dialog!!.getCustomView().findViewById<SearchView>(R.id.userPickerSearchView)!!
                    .setOnQueryTextListener(UserPickerQueryListener(this))

            }


        // Shows both error lists as they were left by the last checkFieldValidations run.
        this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage)
            .setOnClickListener {
                UtilsClass.showDynamicErrorDialog(
                    this.context!!,
                    errorMessage,
                    allErrorsForThisField
                )
            }
    }

    fun getFieldType(): String {
        return fieldType
    }

    private fun isInstanceHost(host: String): Boolean {
        val model = userInfoModel ?: return false
        val instanceHost = model.getUrl()?.let { url ->
            runCatching { java.net.URI(url.trim()).host }.getOrNull()
        }
        if (instanceHost != null && host.equals(instanceHost, ignoreCase = true)) {
            return true
        }
        return model.isCloud() == true && host.endsWith(".atlassian.com", ignoreCase = true)
    }

    fun getFieldName(): String? {
        return labelText
    }


    // Must run at most once: a second call throws at selectedID!!. The handler callback is removed
    // before inputFinishChecker is nulled, so a pending search cannot fire after release.
    fun clearValues() {
        this.multiUserSelectFieldView = null
        this.context = null
        this.rootView = null
        this.labelText = null
        this.required = null
        this.description = null
        this.fieldID = null
        this.userInfoModel?.clearValues()
        this.userInfoModel = null
        this.selectedID!!.clear()
        this.selectedID!!.removeAll {
            true
        }
        this.selectedID = null
        // Shutting down Picasso releases its downloader; any later setSingleValue would throw at
        // picasso!!.
        this.picasso?.shutdown()
        this.picasso = null
        this.handler!!.removeCallbacks(inputFinishChecker!!)
        this.handler = null
        this.delay = null
        this.lasTextEdit = null
        this.searchText = null
        this.inputFinishChecker = null
        this.dialog = null
        this.isDefaultValue = null
        this.errorMessage.clear()
        this.errorMessage.removeAll {
            true
        }
        this.allErrorsForThisField.clear()
        this.allErrorsForThisField.removeAll {
            true
        }
    }


    fun getIsInsight(): Boolean {
        return this.isInsight
    }

    fun setFloatingLabel(text: String) {
        // Example: "Assignee" with required true becomes "Assignee *".
        if (required!!) {
            this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel).text =
                "$text *"
        } else {
            this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel).text =
                text
        }
    }

    fun getFloatingLabelText(): String {
        // Every asterisk is removed, not just the marker, and the space before it stays: "Assignee
        // *" returns "Assignee ".
        val text = this.multiUserSelectFieldView?.findViewById<TextView>(R.id.tv_multiUserSelectLabel)?.text!!
        return text.toString().replace("*", "")
    }

    fun setRequired(isRequired: Boolean) {
        // Appends " *" to whatever the label already shows, so calling it twice with true adds two
        // markers.
        if (isRequired) {
            this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel).text =
                "${this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel).text.toString()} *"
        } else {
            this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel).text =
                "${this.multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel).text.toString()}"
        }
    }


    fun getFieldVisibility(): Boolean {
        // A released view (null) counts as not visible.
        return multiUserSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_multiUserSelectMainView)
            ?.let {
                return it.visibility == View.VISIBLE
            } ?: false
    }


    private fun setRightIcon(resId: Int) {
        multiUserSelectFieldView!!.findViewById<ImageView>(R.id.iv_rightImage)
            .setImageResource(resId)
    }


    fun hideField() {
        this.multiUserSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_multiUserSelectMainView)
            ?.visibility = View.GONE
    }

    fun showField() {
        this.multiUserSelectFieldView?.findViewById<ConstraintLayout>(R.id.cl_multiUserSelectMainView)
            ?.visibility = View.VISIBLE
    }


    // Returns chip label texts, which are user names, or the ID when the name was empty; use
    // getSelectedID for IDs.
    fun getValue(): ArrayList<String> {
        val values = ArrayList<String>()
        for (i in 0..multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount - 1) {
            values.add(
                multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                    .getChildAt(i).findViewById<TextView>(R.id.tv_label).text.toString()
            )
        }
        return values
    }

    fun getSelectedID(): ArrayList<String> {
        return this.selectedID!!
    }

    fun getField(): View {
        return this.multiUserSelectFieldView!!
    }

    fun getFieldId(): String? {
        return fieldID
    }

    // Neither re-runs validation nor calls onSetValue, so error text and listeners keep their
    // previous state.
    fun resetField() {
        if (!isDefaultValue!!) {
            this.multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                .removeAllViews()
            this.selectedID?.clear()
            this.avatarsString?.clear()
        }
    }


    // Adds one chip and records its ID and avatar; both setValues and the dialog callback funnel
    // through here.
    private fun setSingleValue(id: String, userName: String, userAvatar: String) {
        val multiUserView = LayoutInflater.from(context).inflate(R.layout.custum_chip_view, null)
        multiUserView?.findViewById<ImageView>(R.id.iv_chipClear)?.visibility = View.VISIBLE
        // An empty user name falls back to the ID, as setValues does when no names are given.
        multiUserView?.findViewById<TextView>(R.id.tv_label)?.text = userName.ifEmpty { id }
        multiUserView?.findViewById<ImageView>(R.id.iv_chipClear)?.setOnClickListener {
            // The chip's current index, not its ID, selects which entries of selectedID and
            // avatarsString to drop, so duplicated IDs are removed from the matching position.
            val removedIndex = multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                .indexOfChild(multiUserView)
            selectedID!!.removeAt(removedIndex)
            avatarsString?.removeAt(removedIndex)
            this.multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                .removeView(multiUserView)
            if (multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount == 0) {
                multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel)
                    .setTextSize(13f)
            }
            // Validation runs after the removal, so a required rule fails once the last chip is
            // gone.
            checkFieldValidations()
            // After a removal, as after an addition, the listener receives the current selectedID.
            onSetValue(selectedID!!)

        }
        // Only avatars from known hosts or from the instance itself are loaded; anything else falls back to the default icon
        val cloudAvatar =
            if (userAvatar != null && userAvatar.isNotEmpty() && userAvatar.indexOf("xsmall") != -1) {
                "${userAvatar.replace("xsmall", "xxxlarge")}&format=png"
            } else if (userAvatar.isNotEmpty() && userAvatar.indexOf(".atlassian.com") != -1 || userAvatar.indexOf(
                    "insight"
                ) != -1 || userAvatar.indexOf("secure.gravatar.com") != -1 || !userAvatar.isNullOrEmpty() && userInfoModel!!.isCloud()!! && userAvatar.indexOf(
                    "secure.gravatar.com"
                ) != -1 || userAvatar.isNotEmpty() && userInfoModel!!.isCloud()!! && userAvatar.indexOf("avatar-management") != -1 || userAvatar.isNotEmpty() && !userInfoModel!!.isCloud()!! && userAvatar.indexOf(
                    "www.gravatar.com"
                ) != -1
            ) {
                // && binds tighter than ||, so any URL containing "insight" or
                // "secure.gravatar.com" is accepted regardless of the cloud flag. URLs with
                // "xsmall" are rewritten instead: "…?size=xsmall" becomes
                // "…?size=xxxlarge&format=png".
                userAvatar

            } else if (userAvatar.isNotEmpty() && userInfoModel!!.getUrl()?.let { userAvatar.indexOf(it) != -1 } == true) {
                // Avatars served from the instance URL itself are loaded as given.
                userAvatar
            } else {
                "empty"
            }
        // "empty" is not a loadable address, so the error drawable covers both rejected and failed
        // loads.
        picasso!!.load(cloudAvatar).fit().centerCrop()
            .placeholder(R.drawable.user_default_icon).error(R.drawable.user_default_icon)
            .into(
                multiUserView?.findViewById<RoundedImageView>(R.id.riv_avatar),
                SingleValueCallback(multiUserView)
            )
        // The ID is added before the chip, so validation and onSetValue below already see it.
        selectedID!!.add(id)
        if (multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount > 0) {
            multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_multiUserSelectLabel)
                .setTextSize(13f)
        }
        // Adding at index childCount appends the chip, keeping chip order equal to selectedID
        // order.
        this.multiUserSelectFieldView!!.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).addView(
            multiUserView, this.multiUserSelectFieldView!!.findViewById<FlexboxLayout>(
                R.id.fbl_chipContainer
            ).childCount
        )
        this.checkFieldValidations()
        onSetValue(selectedID!!)
        avatarsString?.add(userAvatar)


    }

    // When both names and avatars are empty, the IDs become labels with no avatar; otherwise both
    // lists are read at index i and must be at least as long as idValues. A null idValues adds
    // nothing.
    fun setValues(
        idValues: List<String>?,
        userNames: List<String>? = arrayListOf(),
        avatars: List<String>? = arrayListOf()
    ) {
        idValues?.let {
            for (i in idValues.indices) {
                if (avatars!!.isEmpty() && userNames!!.isEmpty()) {
                    setSingleValue(idValues[i], "", "")
                } else {
                    setSingleValue(idValues[i], userNames!![i], avatars[i])
                }

            }
        }
    }

    fun getAvatars(): ArrayList<String>? {
        return this.avatarsString
    }

    // Runs the search only once typing has paused for about the debounce delay
    var inputFinishChecker: Runnable? = Runnable {
        // With delay 1000, the search runs only if more than 500 ms have passed since lasTextEdit;
        // an earlier run finds newer typing and skips.
        if (System.currentTimeMillis() > lasTextEdit!! + delay!! - 500) {
            onTextChanged(searchText!!)
        }
    }

    // One pick per dialog: the callback clears focus, dismisses the dialog, then adds the chip,
    // which triggers validation and onSetValue.
    private fun onTextChanged(searchText: String) {

        onSearchUsers(searchText, dialog!!, selectedID!!) { id, userName, userAvatar ->
            this.dialog!!.getCustomView().findViewById<SearchView>(R.id.userPickerSearchView)!!
                .clearFocus()
            this.dialog!!.dismiss()
            this.setSingleValue(id, userName, userAvatar)
        }
    }

    fun getParentFieldId(): String? {
        return this.parentFieldId
    }

    fun getFieldCustomId(): String {
        return this.fieldCustomId
    }

    // The list itself is returned, so changes made by the caller are visible to this field.
    fun getOtherData(): ArrayList<String> {
        return this.otherData
    }


    // The progress bar takes the right icon's place; hideProgressBar swaps them back.
    fun showProgressBar() {
        multiUserSelectFieldView?.findViewById<ImageView>(R.id.iv_rightImage)?.visibility =
            View.GONE
        multiUserSelectFieldView?.findViewById<ProgressBar>(R.id.pb_multiUserPickerField)?.visibility =
            View.VISIBLE
    }

    fun hideProgressBar() {
        multiUserSelectFieldView?.findViewById<ProgressBar>(R.id.pb_multiUserPickerField)?.visibility =
            View.GONE
        multiUserSelectFieldView?.findViewById<ImageView>(R.id.iv_rightImage)?.visibility =
            View.VISIBLE
    }

    fun setIsDefaultValue(isDefaultValue: Boolean) {
        this.isDefaultValue = isDefaultValue
    }

    fun onValueChange(onSetValue: (ArrayList<String>) -> Unit = {}) {
        this.onSetValue = onSetValue
    }

    fun getDynamicFormsErrors(): ArrayList<Pair<String, String>> {
        return this.errorMessage
    }

    fun getDynamicFormsErrorsMessages(): ArrayList<String> {
        return this.allErrorsForThisField
    }

    // Only rules named "required" are recognised; other names leave both lists unchanged. Example:
    // one "required" rule and no selection give allErrorsForThisField ["required-<message>"] and
    // errorMessage [("required", "<message>\n")]; with one ID selected, only the first list is
    // filled.
    private fun checkFieldValidations() {
        this.errorMessage.clear()
        this.allErrorsForThisField.clear()
        this.validators.forEach { _validation ->

            when (_validation.getValidationName()) {

                "required" -> {
                    allErrorsForThisField.add("${_validation.getValidationName()}-${context?.getString(R.string.isRequiredMessage)}")
                    if (this.getSelectedID().isEmpty()) {
                        errorMessage.add(
                            _validation.getValidationName() to "${context?.getString(R.string.isRequiredMessage)}\n"
                        )
                    }
                }
            }
        }

        // The error text is shown only while some rule fails and is hidden otherwise.
        if (errorMessage.isNotEmpty()) {
            multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).text =
                UtilsClass.getDynamicCloudErrorMessage(this.context!!, errorMessage)
            multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility =
                View.VISIBLE
        } else {
            multiUserSelectFieldView!!.findViewById<TextView>(R.id.tv_textFieldErrorMessage).visibility =
                View.GONE
        }
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("avatarsValue") val avatars get() = getAvatars()
    // Without @get:JvmName, this property would compile to getDynamicFormsErrors() and clash with
    // the function of the same name on the JVM.
    @get:JvmName("dynamicFormsErrorsValue") val dynamicFormsErrors get() = getDynamicFormsErrors()
    @get:JvmName("dynamicFormsErrorsMessagesValue") val dynamicFormsErrorsMessages get() = getDynamicFormsErrorsMessages()
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("fieldVisibilityValue") val fieldVisibility get() = getFieldVisibility()
    @get:JvmName("floatingLabelTextValue") val floatingLabelText get() = getFloatingLabelText()
    @get:JvmName("valueValue") val value get() = getValue()
}

// The non-null getter under the name the form builders read (they import it); the private
// nullable member of the same name stays as it is inside the class.
val MultiUserPickerField.selectedID get() = getSelectedID()
