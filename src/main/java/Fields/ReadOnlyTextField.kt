/*
 * Builds and drives one read-only form row from an inflated layout with a label, a value text, an
 * optional tooltip icon, a right-side icon and a progress bar. The constructor inflates the view
 * and wires the tooltip. Callers then fill the row with initializeReadOnlyFields, which shows HTML
 * text with clickable links, or with initializeWebViewReadOnlyFields, which shows either a "click
 * to preview" link that opens a web-view fragment or a no-result text. Both fill methods end by
 * invoking the value-change callback. textFieldView is the shared state: after clearValues nulls
 * it, the `!!` accessors throw and the `?.` methods do nothing.
 */
package Fields

import Models.UserInfoModel

import Utils.UtilsClass

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.infosysta.mobile.mfjsdp.autohall.R

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

import org.jetbrains.anko.textColor
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class ReadOnlyTextField(private val context: Activity, rootView: RelativeLayout, private val required: Boolean = false, private val fieldID: String, private val description: String? = "",
                        private var type: String = "", @get:JvmName("otherDataValue") var otherData: ArrayList<String> = arrayListOf(), private var data: JSONObject? = null, @get:JvmName("parentDataValue") val parentData : JSONArray? = null, @get:JvmName("fieldMirrorValue") val fieldMirror : String = "",userInfoModel: UserInfoModel, private var onSetValueChange: () -> Unit = {})
{
    // Inflated without a parent, so the row appears only once the caller attaches the view
    // returned by getField.
    private var textFieldView : View? = LayoutInflater.from(context).inflate(R.layout.read_only_select_field, null)
    private var selectedId : ArrayList<String> = arrayListOf()
    private val userInfoModel = userInfoModel

    init {
        // A non-empty description makes the tip icon show it as HTML in a tooltip, using
        // FROM_HTML_MODE_LEGACY on API 24 and above and the one-argument form below that. An empty
        // description hides the icon.
        if(description!!.isNotEmpty())
            textFieldView!!.findViewById<ImageView>(R.id.iv_readOnlyTipImage).setOnClickListener {
                val descriptionText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(description)
                UtilsClass.showToolTip(context, descriptionText, it, rootView)
            }
        else
            textFieldView!!.findViewById<ImageView>(R.id.iv_readOnlyTipImage).visibility = View.GONE
    }

    /**
     * Function to clear the values
     */
    fun clearValues()
    {
        // After this, getField, getValue and resetField throw a NullPointerException, while the
        // loader, visibility and initialize methods silently do nothing.
        textFieldView = null
    }

    /**
     * Function to return the field view
     */
    fun getField(): View {
        return textFieldView!!
    }

    /**
     * Function to return the label text of the field
     */
    fun getValue(): String
    {
        // Reads the label view (tv_readOnlyLabel), not the displayed value, which lives in
        // tv_readOnlyLabelValue.
        return textFieldView!!.findViewById<TextView>(R.id.tv_readOnlyLabel).text.toString()
    }

    /**
     * Function to return the id of the field
     */
    fun getFieldId(): String
    {
        return fieldID
    }

    /**
     * Function to return the type of the field
     */
    fun getType(): String {
        return type
    }

    fun resetField()
    {
        textFieldView!!.findViewById<TextView>(R.id.tv_readOnlyLabelValue).text = ""
    }

    fun getOtherData(): ArrayList<String> {
        return otherData
    }

    // showLoader and hideLoader swap the right icon and the progress bar, so only one of them is
    // visible at a time.
    fun showLoader() {
        textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyRightImage)?.visibility = View.GONE
        textFieldView?.findViewById<ProgressBar>(R.id.pb_readOnlySingleSelectField)?.visibility = View.VISIBLE
    }

    fun hideLoader() {
        textFieldView?.findViewById<ProgressBar>(R.id.pb_readOnlySingleSelectField)?.visibility = View.GONE
        textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyRightImage)?.visibility = View.VISIBLE
    }

    fun hideField() {
        textFieldView?.findViewById<ConstraintLayout>(R.id.cl_readOnlyFieldView)?.visibility = View.GONE
    }

    fun showField() {
        textFieldView?.findViewById<ConstraintLayout>(R.id.cl_readOnlyFieldView)?.visibility = View.VISIBLE
    }

    fun initializeWebViewReadOnlyFields(labelText: String?, readonlyDisplay: String? = "", isResultEnabled: Boolean? = null) {
        textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyRightImage)?.visibility = View.GONE
        checkDescription()
        textFieldView?.findViewById<ConstraintLayout>(R.id.cl_readOnlyValueContainer)?.visibility = View.VISIBLE

        // Off cloud, the text of the table body or div elements tells whether there is anything to preview
        var document: Document?
        var bodyHtml = ""
        // Off cloud, a non-empty bodyHtml decides the preview. For example, a table whose cells
        // are empty gives empty tbody text and so the no-result branch. HTML with neither a table
        // nor a div gives "rest" and so the preview link.
        if(!userInfoModel.isCloud()!!) {
            document = Jsoup.parse(readonlyDisplay!!)
            val metaTags: Elements? = getMetaTagsElement(document)
            if (metaTags != null) {
                for (link in metaTags) {
                    bodyHtml += link.text()
                }
            } else {
                bodyHtml = "rest"
            }
        } else {
            // On cloud, the check below ignores bodyHtml, so only a non-empty readonlyDisplay
            // decides between preview and no result.
            if(!(isResultEnabled != null && isResultEnabled))
                bodyHtml = "there is result"
        }

        // An empty label keeps the label text already in the view, and a null label throws.
        if (labelText!!.isNotEmpty())
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabel)?.text = labelText
        // Shows the preview link when there is display HTML and either the row is on cloud or the
        // off-cloud scan found text.
        if (readonlyDisplay != null && readonlyDisplay.isNotEmpty() && (userInfoModel.isCloud()!! || bodyHtml.isNotEmpty())) {
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.text = context.getString(R.string.clickToPreview)
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.textColor = context.resources.getColor(R.color.linkColor)
            // Both the whole row and the value text get the listener, so a tap on either one opens
            // the same preview.
            textFieldView?.setOnClickListener { onClickListener(readonlyDisplay) }
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.setOnClickListener { onClickListener(readonlyDisplay) }
            onSetValueChange()
        } else {
            // Listeners are cleared so that a row re-initialized without content no longer opens a
            // preview from an earlier call.
            textFieldView?.setOnClickListener(null)
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.setOnClickListener(null)
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.text = context.getString(R.string.noResult)
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.textColor = context.resources.getColor(R.color.descriptionTextColor)
            onSetValueChange()
        }
    }

    private fun checkDescription() {
        if(!description.isNullOrEmpty())
            textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyTipImage)?.visibility = View.VISIBLE
        else
            textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyTipImage)?.visibility = View.GONE
    }

    // Hides the soft keyboard before opening the preview. The cast requires the activity to be an
    // AppCompatActivity.
    private fun onClickListener(readonlyDisplay: String?) {
        if (context.currentFocus != null) {
            val inputManager = (context as AppCompatActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val v = (context as AppCompatActivity).currentFocus
            inputManager.hideSoftInputFromWindow(v?.windowToken, 0)
        }
        openWebView(readonlyDisplay, textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabel)?.text.toString())
    }

    // A table takes priority over divs. Its tbody elements are scanned, while divs are used only
    // when there is no table at all. With neither, this returns null, which the caller treats as
    // content to preview.
    private fun getMetaTagsElement(doc: Document): Elements? {
        var metaTags: Elements? = null
        if (doc.getElementsByTag("table").size > 0)
            metaTags = doc.getElementsByTag("tbody")
        else if (doc.getElementsByTag("div").size > 0)
            metaTags = doc.getElementsByTag("div")
        return metaTags
    }

    private fun openWebView(readonlyDisplay: String?, labelText: String) {
        if (readonlyDisplay != null) {
            // The application object must be a GlobalVariableClass, because it is handed to the
            // new fragment. A null display opens nothing.
            val application = (context as AppCompatActivity).application as GlobalVariableClass
            UtilsClass.fragmentTransactions(context as FragmentActivity, NFeedWebViewReadOnlyField.newInstance(readonlyDisplay, labelText, application))
        }
    }

    // Restores the plain look (black value, 13sp label, read-only icon) and clears the row click
    // listener, so a row first set up as a web-view preview no longer opens it when tapped.
    fun initializeReadOnlyFields(labelText: String?, readonlyDisplay: String?) {
        checkDescription()
        textFieldView?.setOnClickListener(null)
        textFieldView?.findViewById<ConstraintLayout>(R.id.cl_readOnlyValueContainer)?.visibility = View.VISIBLE
        textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.textColor = Color.parseColor("#000000")
        textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabel)?.textSize = 13F
        if (labelText!!.isNotEmpty())
            textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabel)?.text = labelText
        textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyRightImage)?.visibility = View.VISIBLE
        textFieldView?.findViewById<ImageView>(R.id.iv_readOnlyRightImage)?.setImageResource(R.drawable.read_only)
        // The value is rendered as HTML. LinkMovementMethod makes any links in it respond to taps.
        textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.text = Html.fromHtml(readonlyDisplay)
        textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabelValue)?.movementMethod = LinkMovementMethod.getInstance()
        onSetValueChange()
    }

    fun setSelectedIds(newSelectedIds : ArrayList<String>)
    {
        // Stores the caller's list itself, so later changes the caller makes to that list are
        // visible through getSelectedIds.
        selectedId = newSelectedIds
    }

    fun getSelectedIds() : ArrayList<String>
    {
        return selectedId
    }

    // Returns true only when the first option's id equals the first entry of that option's values
    // array, as in options [{"id":"x","values":["x"]}]. Any missing data, options, first option or
    // values throws, and the exception is caught as false.
    fun isDate(): Boolean {
        try {
            if (data!!.optJSONArray("options")!!.optJSONObject(0).optString("id") ==
                data!!.optJSONArray("options")!!.optJSONObject(0)!!.optJSONArray("values")!!.getString(0))
                return true
        } catch (e: Exception) {
            return false
        }
        return false
    }

    fun setData(data: JSONObject)
    {
        this.data = data
    }

    fun getParentData() : JSONArray? {
        return parentData
    }

    fun getFieldName(): CharSequence? {
        return textFieldView?.findViewById<TextView>(R.id.tv_readOnlyLabel)?.text
    }

    fun getFieldMirror(): String {
        return fieldMirror
    }

    // Replaces the callback that both initialize methods invoke after filling the row.
    fun onValueChange(onSetValueChange: () -> Unit) {
        this.onSetValueChange = onSetValueChange
    }

    // Property-style reads of the getters above, as the form builders (ScreenFields, UtilsClass,
    // CreateScreenFragment) use them.
    @get:JvmName("fieldValue") val field get() = getField()
    @get:JvmName("fieldIdValue") val fieldId get() = getFieldId()
    @get:JvmName("fieldNameValue") val fieldName get() = getFieldName()
    @get:JvmName("selectedIdsValue") val selectedIds get() = getSelectedIds()
}
