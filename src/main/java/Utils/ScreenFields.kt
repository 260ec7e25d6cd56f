package Utils

import Adapters.PersonAdapter
import CustomComponent.CustomEditText
import Fields.AttachmentsField
import Fields.BundleGroupFields
import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiLevelSelectFields
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Fields.selectedID
import Fields.selectedIDs
import Models.AttachmentsModel
import Models.DynamicFieldsConditionsModel
import Models.DynamicFieldsValidationsModel
import Models.PersonModel
import Models.LabelModel
import Models.UserInfoModel
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.json.responseJson
import com.google.android.material.textfield.TextInputLayout
import com.infosysta.mobile.mfjsdp.autohall.R
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.Pair
import kotlin.collections.arrayListOf
import kotlin.jvm.internal.Ref
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Builds the request creation form on screen from the portal's field data, including the
 * JSD Extender dynamic form rules and the nFeed fields.
 */
class ScreenFields(activity: Activity?,
                   fieldsData: JSONObject?,
                   rootView: RelativeLayout,
                   mainView: LinearLayout,
                   fieldsArray: ArrayList<Any>?,
                   fieldsDataArray: ArrayList<Any>?,
                   userInfoModel: UserInfoModel? = null,
                   serviceDeskId: Int? = 0,
                   fieldsRestAPIData: JSONObject?,
                   uri: Uri? = null,
                   requestTypesID: Int,
                   portalId: Int,
                   insightFields: JSONObject? = null,
                   cloudNFeedFieldsData: JSONObject? = null,
                   jwtString: String = "",
                   onSuccess: () -> Unit = {}, onClick: () -> Unit = {},
                   addAttachmentsField: (String) -> Unit = {},
                   addCloudDynamicAttachmentsField: (JSONObject, ArrayList<DynamicFieldsValidationsModel>) -> Unit = { _, _ -> },
                   dynamicFormsRequiredFields: ArrayList<Pair<String, String>> = arrayListOf(),
)
{

    // Pairs of (field id, field label) for fields that extender rules currently make required.
    // fillDynamicRequiredFieldsArray adds a pair when a rule shows a required field and removes it
    // when the rule hides the field. The cloud nFeed block in showFields also removes entries to
    // turn them into placeholders. The constructor keeps the list object it was given, so the
    // caller sees every change.
    private var dynamicFormsRequiredFields: ArrayList<Pair<String, String>>

    // Never null after construction, because init applies `!!` to the constructor argument, so
    // passing a null activity throws at once.
    val activity: Activity
    // Goes into both cloud dynamic-forms URLs as the service desk path or query value; a null here
    // is rendered as the text "null" by the string template.
    private val serviceDeskId : Int?
    val userInfoModel : UserInfoModel?
    val requestTypesID: Int
    // Portal JSON for the request type. This class reads "portalWebFragments" for the rule panels,
    // "reqCreate" for the fields, project id and calendar formats, "user" for the language key,
    // and "portal" for the project id sent with Insight searches.
    private val fieldsData: JSONObject?
    val fieldsRestAPIData: JSONObject?
    private val uri: Uri?
    val fieldsArray: ArrayList<Any>
    // Container the field views are stacked into. showFields hides it first, and the delayed
    // reorder step makes it visible again. drawFieldsHandler empties it and refills it from
    // fieldsArray.
    val mainView: LinearLayout
    // Parent layout that is passed to every field widget constructor and to BundleGroupFields;
    // this class itself never adds views to it.
    val rootView: RelativeLayout
    // Has two roles. When not empty, builders copy values from the entry at position fieldIndex
    // into the new widget, and the cast there throws if the entry at that position is of another
    // type. In the delayed step of showFields, the same list is treated as ViewGroups that are
    // reordered and then added to mainView.
    private val fieldsDataArray: ArrayList<Any>?
    val portalId: Int
    // Click callback handed to most widgets; it only notifies the caller and does not change any
    // state of this class.
    val onClick: () -> Unit
    // Completion callback. Every drawFields call invokes it while cloudDynamicFormsIsLoading is
    // false, getCloudDynamicField invokes it after the dynamic-forms requests, and the nFeed load
    // handlers receive it as well, so callers can see it more than once for a single showFields
    // run.
    val onSuccess: () -> Unit
    // Called with the field description when a reqCreate attachment field is met; the attachment
    // view itself is built by the caller, and fieldsArray only receives the "Attachments" marker
    // string.
    val addAttachmentsField: (String) -> Unit
    // Same idea for cloud dynamic forms: it receives the rule object and its validator models, and
    // the caller draws the attachment view.
    val addCloudDynamicAttachmentsField: (JSONObject, ArrayList<DynamicFieldsValidationsModel>) -> Unit
    // Holds "customFieldEntries". checkForNFeed matches them against each text field's jiraSchema
    // customId. Whether it is null also decides which branch of the "text" case in drawFields
    // runs.
    private val insightFields: JSONObject?
    var cloudDynamicFormsIsLoading = false
    // Sent unchanged as the Authorization header value on the cloud nFeed option requests; it does
    // not carry the "JWT " prefix that the dynamic-forms calls add.
    val jwtString: String
    // Preloaded cloud nFeed items ("items" with type SELECT or READONLY). When it is present,
    // showFields draws these items directly and applies the extender rules to them. When it is
    // absent on a server instance, the nFeed configuration is fetched instead.
    private val cloudNFeedFieldsData: JSONObject?
    private var fieldIndex: Int = 0
    // Image loader whose OkHttp client rewrites every image request to carry the user's
    // credentials. It is handed to PersonAdapter so the avatars in the search dialogs load with
    // the same authentication as the API calls.
    var picasso: Picasso
    // Number of nFeed TABLE widgets met so far. It is subtracted from every positioned nFeed
    // insertion: with fieldPosition 5, one reporter and one table, the field goes to index 5 + 1 -
    // 1 = 5.
    private var nFeedTableCount = 0
    // Path and query of the nFeed configuration call. checkForNFeed and checkForNFeedFields append
    // "&fieldId=<id>" for each nFeed field found, so one request covers all of them. showFields
    // restores the base path and getNFeedFieldsAPI sets it to "".
    private var nFeedFieldsStringAPI = "/rest/nfeed/3.0/nFeed/field/input/configuration?viewType=EDIT"
    // requestTypeFields entries recognised as nFeed custom fields. They are not drawn during
    // drawFields; findCloudNFeedDependencies returns at once when this list is empty.
    private var nFeedFieldsArray = ArrayList<JSONObject>()
    // nFeed dependency map kept as a list: a parent field id, taken from a field's otherData,
    // paired with the ids grouped under it. setDependenciesFieldsData builds it,
    // checkDirectParentFields hooks value listeners on the fields whose id is a key, and
    // handleDependenciesFieldData collects the dependents.
    private var nFeedFieldsDependenciesArray = ArrayList<Pair<String, ArrayList<String>>>()
    // Server extender rules: controlling form field id -> list of (related field id -> option
    // objects that affect that field). For example, two options of "customfield_1" that both list
    // "customfield_2" give ("customfield_1", [("customfield_2", [opt1, opt2])]). showFields clears
    // and refills it, and the rule index is captured by the value listeners.
    var dynamicFormsRules = ArrayList<Pair<String, ArrayList<Pair<String, ArrayList<JSONObject>>>>>()
    // Number of reporter fields drawn in this run. Reporters are inserted at mainView index 0, so
    // positioned nFeed insertions add this count to stay after them.
    private var reporterFieldsCount : Int = 0
    // Cloud dynamic-forms conditions grouped by the id of the field they show or hide. Each
    // model's fieldId names the field whose value is tested. As soon as this list is not empty,
    // each cloud builder attaches a value-change handler that redraws the form and evaluates the
    // conditions again.
    val conditionsArrayList = ArrayList<Pair<String, ArrayList<DynamicFieldsConditionsModel>>>()
    // The organisation the customer picked before opening the form; its entry in the customer
    // organisation field is preselected. Null when none was picked.
    var selectedCustomerOrganization: String? = null

    // Copies the constructor arguments into fields and builds the image loader; it makes no
    // network calls and does not touch the views.
    init {
        this.activity = activity!!
        this.fieldsData = fieldsData
        this.rootView = rootView
        this.mainView = mainView
        // A null list becomes a new empty list, so fieldsArray is never null anywhere in this
        // class.
        this.fieldsArray = fieldsArray ?: ArrayList()
        this.fieldsDataArray = fieldsDataArray
        this.userInfoModel = userInfoModel
        this.serviceDeskId = serviceDeskId
        this.fieldsRestAPIData = fieldsRestAPIData
        this.uri = uri
        this.requestTypesID = requestTypesID
        this.portalId = portalId
        this.onClick = onClick
        this.insightFields = insightFields
        this.onSuccess = onSuccess
        this.addAttachmentsField = addAttachmentsField
        this.addCloudDynamicAttachmentsField = addCloudDynamicAttachmentsField
        this.cloudNFeedFieldsData = cloudNFeedFieldsData
        this.jwtString = jwtString
        // The caller's list itself is stored, not a copy, so additions and removals made by the
        // rule code are visible to whoever passed it in.
        this.dynamicFormsRequiredFields = dynamicFormsRequiredFields

        // The downloader's interceptor runs for every image Picasso fetches, so avatar URLs from
        // both cloud and server instances are requested with authentication.
        picasso = Picasso.Builder(activity!!)
                .downloader(OkHttp3Downloader(OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val original = chain.request()
                            // Cloud sessions send the stored Cookie as well, with "" when it is
                            // missing, together with basic-auth Authorization. The three cache
                            // headers ask every intermediary to skip cached copies.
                            val request = if (this.userInfoModel?.isCloud() == true) {
                                original.newBuilder()
                                        .header("Cookie", this.userInfoModel?.Cookie ?: "")
                                        .header("Authorization", UtilsMethods.getBasicAuth(this.userInfoModel))
                                        .header("cache-control", "no-cache, no-store, must-revalidate")
                                        .header("pragma", "no-cache")
                                        .header("expires", "0")
                                        .method(original.method, original.body)
                                        .build()

                            } else {
                                // Server sessions get the same Authorization and no-cache headers
                                // but no cookie. `.method(original.method, original.body)` keeps
                                // the verb and the body of the original request.
                                original.newBuilder()
                                        .header("Authorization", UtilsMethods.getBasicAuth(this.userInfoModel))
                                        .header("cache-control", "no-cache, no-store, must-revalidate")
                                        .header("pragma", "no-cache")
                                        .header("expires", "0")
                                        .method(original.method, original.body)
                                        .build()

                            }
                            // Sends the rewritten request instead of the original one; the
                            // response is returned to Picasso unchanged.
                            chain.proceed(request)
                        }
                        .build()))
                .build()
    }

    // Entry point for drawing the form. The order is: reset state, collect extender rules, draw
    // each reqCreate field, schedule the reorder and show step, then load either the cloud nFeed
    // items or the server nFeed configuration, and finally, for cloud, start the dynamic-forms
    // calls. The method can be called again, because the lists and counters it relies on are reset
    // at the start; fieldIndex and fieldsArray are not reset.
    fun showFields() {
        // Clearing the per-run collections first keeps a second call from appending nFeed fields,
        // dependency groups and rules to those of the previous run.
        nFeedFieldsArray.clear()
        nFeedFieldsDependenciesArray.clear()
        nFeedFieldsStringAPI = "/rest/nfeed/3.0/nFeed/field/input/configuration?viewType=EDIT"
        reporterFieldsCount = 0
        nFeedTableCount = 0
        dynamicFormsRules.clear()
        activity?.runOnUiThread {
            // Hidden while fields are added one by one; the delayed block below sets it back to
            // VISIBLE once the views are in their final order.
            mainView.visibility = View.GONE
        }
        // When fieldsData is null nothing is drawn, mainView stays hidden and onSuccess is never
        // called.
        fieldsData?.let { fieldsWebData ->
            // Collect the JSD Extender rules: form field id -> related field id -> options that affect it
            if (fieldsWebData.has("portalWebFragments") && fieldsWebData.getJSONObject("portalWebFragments").has("footerPanels")) {
                // Extender rules arrive as HTML inside the footer panels; only the panel with the
                // extender key below is parsed.
                val footerPanels = fieldsWebData.getJSONObject("portalWebFragments").getJSONArray("footerPanels")
                for (i in 0 until footerPanels.length()) {
                    val data = footerPanels.getJSONObject(i)
                    val formKey = data.optString("key", "")
                    if (formKey == "com.intenso.jira.plugins.jsd-extender:jsd-extender-panel") {
                        val htmlData: String = data.optString("html", "")
                        // Returns null when the panel HTML has no div with the expected id, and
                        // the rule collection then skips this panel.
                        val fieldsDataToDraw = extractIntensoExtenderJsonObject(htmlData)
                        val optionsArray = fieldsDataToDraw?.optJSONArray("form")
                        if (optionsArray != null && optionsArray.length() > 0) {
                            for (j in 0 until optionsArray.length()) {
                                val f = optionsArray.getJSONObject(j)
                                val options = f.optJSONArray("options")
                                val fieldId = f.optString("fieldId", "")
                                // A form field with no options, or an option with no
                                // relatedFields, adds nothing to dynamicFormsRules.
                                if (options != null && options.length() > 0) {
                                    for (b in 0 until options.length()) {
                                        val g = options.getJSONObject(b)
                                        val relatedFields = g.optJSONArray("relatedFields")
                                        if (relatedFields != null && relatedFields.length() > 0) {
                                            for (k in 0 until relatedFields.length()) {
                                                val l = relatedFields.getJSONObject(k)
                                                val relatedFieldId = l.optString("fieldId", "")
                                                // Merges option g into the rule table. g is appended
                                                // to every existing group whose related id matches,
                                                // under whichever form field id that group sits. A
                                                // new group or entry is created only when no match
                                                // has been seen earlier in the same scan. Example:
                                                // with [("A", [("X", [o1])])], the triple (B, X, o2)
                                                // is appended to A's X group and no B entry is made.
                                                if (dynamicFormsRules.size > 0) {
                                                    // The flag is set once and not reset between
                                                    // entries, so a match found under an earlier form
                                                    // field id also stops a new group from being added
                                                    // under a later matching entry.
                                                    var gotFieldId = false
                                                    for (p in 0 until dynamicFormsRules.size) {
                                                        if (dynamicFormsRules[p].first == fieldId) {
                                                            if (dynamicFormsRules[p].second.size > 0) {
                                                                for (q in 0 until dynamicFormsRules[p].second.size) {
                                                                    val formsRelatedModel = dynamicFormsRules[p].second[q]
                                                                    if (formsRelatedModel.first == relatedFieldId) {
                                                                        gotFieldId = true
                                                                        formsRelatedModel.second.add(g)
                                                                    }
                                                                }
                                                                // Reached only for the entry whose key is the form
                                                                // field id; it adds (relatedFieldId, [g]) when no
                                                                // group with that related id was seen earlier in the
                                                                // scan.
                                                                if (!gotFieldId) {
                                                                    dynamicFormsRules[p].second.add(Pair(relatedFieldId, arrayListOf(g)))
                                                                }
                                                            } else {
                                                                dynamicFormsRules[p].second.add(Pair(relatedFieldId, arrayListOf(g)))
                                                            }
                                                            // Marks the option as placed so that the top-level
                                                            // check after the scan does not add a second entry
                                                            // for the same form field id.
                                                            gotFieldId = true
                                                        } else {
                                                            // Entries of other form fields are searched too, so
                                                            // an option can be filed under a different
                                                            // controlling field when the related id is the same.
                                                            for (q in 0 until dynamicFormsRules[p].second.size) {
                                                                val formsRelatedModel = dynamicFormsRules[p].second[q]
                                                                if (formsRelatedModel.first == relatedFieldId) {
                                                                    gotFieldId = true
                                                                    formsRelatedModel.second.add(g)
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Neither the form field id nor the related id was
                                                    // found anywhere, so a new top-level rule is
                                                    // started.
                                                    if (!gotFieldId) {
                                                        dynamicFormsRules.add(Pair(fieldId, arrayListOf(Pair(relatedFieldId, arrayListOf(g)))))
                                                    }
                                                } else {
                                                    // First rule of the run; there is nothing to merge
                                                    // with.
                                                    dynamicFormsRules.add(Pair(fieldId, arrayListOf(Pair(relatedFieldId, arrayListOf(g)))))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (fieldsWebData.has("reqCreate")) {
                val reqCreate = fieldsWebData.optJSONObject("reqCreate")
                val jsonArray = reqCreate?.optJSONArray("fields")
                // The `!!` requires reqCreate to contain a "fields" array. Nothing in showFields
                // catches the resulting exception, so a malformed reqCreate stops the whole method
                // at this point.
                val arrayLength = jsonArray!!.length()
                for (k in 0 until arrayLength) {
                    val data = reqCreate.optJSONArray("fields")?.getJSONObject(k)
                    // Read again on each pass, from the same reqCreate object, so every field gets
                    // the same project id.
                    val projectId = reqCreate.optInt("projectId", 0)
                    // Fields are drawn in array order, and each builder appends to fieldsArray and
                    // mainView, so the JSON order becomes the on-screen order before the reorder
                    // step. Each call also runs the extender rules and may call onSuccess.
                    drawFields(data = data!!, integer = projectId, reqCreate = reqCreate)
                }

                activity?.runOnUiThread {
                    // The reorder runs 100 ms later on the main looper, after the UI work that the
                    // builders have already queued with runOnUiThread.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Without a fieldsDataArray the block ends here and mainView is never made
                        // visible again by showFields.
                        val fieldsDataArray = this.fieldsDataArray ?: return@postDelayed
                        // Moving the reporter and customer organisation entries applies only when
                        // portalId is 62.
                        if (portalId == 62) {
                            /* Relocate Reporter and customer organization fields after Summary (IF exists) */
                            var summaryField = getFieldViewByName("summary", fieldsDataArray)
                            // indexOf(null) returns -1 when the field is absent, and the later
                            // index arithmetic relies on that value.
                            val reporterIndex = fieldsDataArray.indexOf(getFieldViewByName("reporter", fieldsDataArray))
                            val customerOrganizationIndex = fieldsDataArray.indexOf(getFieldViewByName("customer organization", fieldsDataArray))
                            summaryField = getFieldViewByName("summary", fieldsDataArray)
                            val sumIndex = fieldsDataArray.indexOf(summaryField)

                            if (sumIndex > -1) {
                                if (fieldsDataArray.size >= reporterIndex) {
                                    val view = fieldsDataArray[reporterIndex - 1] as ViewGroup
                                    fieldsDataArray.removeAt(reporterIndex - 1)
                                    fieldsDataArray.add(sumIndex + 1, view)
                                }

                                if (fieldsDataArray.size >= customerOrganizationIndex) {
                                    val view = fieldsDataArray[customerOrganizationIndex - 1] as ViewGroup
                                    fieldsDataArray.removeAt(customerOrganizationIndex - 1)
                                    fieldsDataArray.add(sumIndex + 1, view)
                                }
                            }
                        }

                        // Preselects the organisation the customer chose earlier by matching names
                        // against the cached organisation list, then selecting that row in the
                        // organisation spinner.
                        if (selectedCustomerOrganization != null) {
                            val customerOrg = UtilsMethods.getCustomerOrganizationsDataArray()
                            if (customerOrg != null && customerOrg.length() > 0) {
                                for (i in 0 until customerOrg.length()) {
                                    val organization = customerOrg.optJSONObject(i)
                                    val organizationName = organization?.optString("name")
                                    // Names are compared exactly, case included, with
                                    // selectedCustomerOrganization.
                                    if (organizationName == selectedCustomerOrganization) {
                                        val organizationId = organization?.optString("id")
                                        val organizationSelectField = getFieldViewByName("customer organization", fieldsDataArray)
                                        val organizationSelectIndex = fieldsDataArray.indexOf(organizationSelectField)
                                        if (organizationSelectIndex > -1 && fieldsDataArray.size-1 >= organizationSelectIndex) {
                                            val customerOrganizationSelectFieldView = fieldsDataArray[organizationSelectIndex] as ViewGroup
                                            // The cast requires the matched view's tag to be a
                                            // FieldHolder; otherwise a ClassCastException is
                                            // thrown inside the posted block.
                                            val holder = customerOrganizationSelectFieldView.tag as FieldHolder
                                            val spinner = holder.requestTypeSpinner
                                            // The spinner row is one past the organisation's index
                                            // in the cached array: the third organisation (i = 2)
                                            // is row 3.
                                            spinner.setSelection(i + 1)
                                        }
                                    }
                                }
                            }
                        }

                        /* Relocate attachments field after request type field (IF exists) */
                        var requestTypeField = getFieldViewByName("request type", fieldsDataArray)
                        // With no request type field the index is -1, so the attachments entry
                        // below is inserted at position 0.
                        val requestTypeIndex = fieldsDataArray.indexOf(requestTypeField)
                        val attachmentFiled = getFieldViewByName("attachments", fieldsDataArray)
                        val attachmentsIndex = fieldsDataArray.indexOf(attachmentFiled)
                        if (attachmentsIndex > -1) {
                            if (fieldsDataArray.size-1 >= attachmentsIndex) {
                                // The move happens only when the mainView child at the same index
                                // is a LinearLayout whose first child carries a FieldHolder
                                // labelled exactly "Attachment". The lookup above, in contrast,
                                // ignores case and expects "attachments".
                                if (mainView.getChildAt(attachmentsIndex) is LinearLayout
                                        && (mainView.getChildAt(attachmentsIndex) as LinearLayout).getChildAt(0).tag is FieldHolder
                                        && ((mainView.getChildAt(attachmentsIndex) as LinearLayout).getChildAt(0).tag as FieldHolder).fieldName.text == "Attachment") {
                                    fieldsDataArray.removeAt(attachmentsIndex)
                                    // Example: request type at 1 and attachments at 5, so the
                                    // attachments entry is removed from 5 and inserted at 2,
                                    // directly after the request type.
                                    fieldsDataArray.add(requestTypeIndex + 1, attachmentFiled!!)
                                }
                            }

                        }

                        /* Relocate description field after Attachments field (IF exists) */
                        var descriptionField = getFieldViewByName("description", fieldsDataArray)
                        // Description is then placed after the attachments entry, so the final
                        // order is request type, attachments, description, followed by the other
                        // fields.
                        val descriptionIndex = fieldsDataArray.indexOf(descriptionField)
                        if (fieldsDataArray.size-1 >= descriptionIndex) {
                            if (descriptionIndex > -1) {
                                if (mainView.getChildAt(descriptionIndex) is LinearLayout
                                        && (mainView.getChildAt(descriptionIndex) as LinearLayout).getChildAt(0).tag is FieldHolder
                                        && ((mainView.getChildAt(descriptionIndex) as LinearLayout).getChildAt(0).tag as FieldHolder).fieldName.text == "Description") {
                                    // The description entry is removed before the attachments
                                    // index is looked up again, so that lookup already reflects
                                    // the shorter list.
                                    fieldsDataArray.removeAt(descriptionIndex)
                                    val attachments = getFieldViewByName("attachments", fieldsDataArray)
                                    val ind = fieldsDataArray.indexOf(attachments)
                                    if (fieldsDataArray.size-1 >= ind) {
                                        // When no attachments entry exists, ind is -1 and the
                                        // description is inserted at position 0.
                                        fieldsDataArray.add(ind + 1, descriptionField!!)
                                    }
                                }
                            }
                        }

                        // Views are added at their list index; entries that are not ViewGroups are
                        // skipped, but their positions still count in the index.
                        fieldsDataArray.forEachIndexed { index, layout ->
                            if (layout is ViewGroup) {
                                mainView.addView(layout, index)
                                // fieldIndex is also the position builders read from
                                // fieldsDataArray, and it keeps growing across both stages of
                                // drawing.
                                fieldIndex++
                            }
                        }
                        mainView.visibility = View.VISIBLE
                    }, 100)
                }

                if (cloudNFeedFieldsData != null) {
                    // The `!!` requires the preloaded cloud nFeed data to contain an "items"
                    // array.
                    val itemsArray = cloudNFeedFieldsData.optJSONArray("items")!!
                    for (index in 0 until itemsArray.length()) {
                        val item = itemsArray.getJSONObject(index)
                        val isType = item.optString("type")
                        // Only SELECT and READONLY items produce fields here; items of any other
                        // type are skipped.
                        when (isType) {
                            "SELECT" -> {
                                val dependenciesResult = item.optJSONObject("dependenciesResult")
                                val itemDependencies = dependenciesResult!!.optJSONArray("itemDependencies")
                                // Cloud SELECT items become auto-complete single selects that use
                                // the item's own dependency list and its mirror field id; the
                                // project id is read again from reqCreate.
                                getNFeedSingleSelectField(data = item, directParent = itemDependencies, projectId = fieldsData.optJSONObject("reqCreate")!!.optInt("projectId", 0), nFeedFieldTypeEnum = NFeedFieldTypeEnum.SingleSelect, fieldMirror = item.optString("mirrorFieldId"))
                            }

                            "READONLY" -> {
                                val dependenciesResult = item.optJSONObject("dependenciesResult")
                                val itemDependencies = dependenciesResult!!.optJSONArray("itemDependencies")
                                // READONLY items are loaded by their itemId, and the same
                                // dependency list becomes their parent data.
                                getNFeedReadOnlySelectField(data = item, directParent = itemDependencies, projectId = fieldsData.optJSONObject("reqCreate")!!.optInt("projectId", 0), nFeedFieldId = item.optString("itemId", ""), fieldMirror = item.optString("mirrorFieldId"))
                            }
                        }
                    }
                    activity?.runOnUiThread {
                        // The extender rules are applied on the UI thread, after the cloud nFeed
                        // fields have been queued.
                        val fieldsArray = this.fieldsArray ?: return@runOnUiThread
                        dynamicFormsRules.forEach { item ->
                            val formId = item.first
                            // rule.first is the related field to act on, and formId is the
                            // controlling field; both are looked up by the string form of a
                            // ViewGroup tag.
                            val rules = item.second
                            rules.forEach { rule ->
                                val fieldId = rule.first
                                var fieldView: ViewGroup? = null
                                if (fieldsArray.size > 0) {
                                    // Finds the entry whose ViewGroup tag string equals the
                                    // related field id. The lambda casts every entry it visits to
                                    // ViewGroup, so an entry of another type reached before a
                                    // match throws.
                                    val temp = fieldsArray.find { fieldId == (it as ViewGroup).tag.toString() }
                                    if (temp != null) {
                                        fieldView = temp as ViewGroup
                                    }
                                }
                                val formView = fieldsArray.find { formId == (it as ViewGroup).tag.toString() }

                                val rulesListArray = rule.second
                                rulesListArray.forEach { ruleJsonObject ->
                                    when (ruleJsonObject.optString("fieldAction", "")) {
                                        "hide" -> {
                                            // A hidden field also stops being required, which is
                                            // done through the FieldHolder tag of its first child.
                                            if (fieldView != null) {
                                                fieldView.visibility = View.GONE
                                                if (fieldView.getChildAt(0).tag is FieldHolder) {
                                                    (fieldView.getChildAt(0).tag as FieldHolder).fieldRequired = false
                                                }
                                            } else {
                                                // When the related field has no view yet, its entry
                                                // in dynamicFormsRequiredFields is replaced by a
                                                // "non-fetched-dynamic-field" placeholder Pair
                                                // inserted after the controlling field. With no
                                                // controlling view, indexOf gives -1 and the
                                                // placeholder goes to position 0.
                                                val formIndex = fieldsArray.indexOf(formView)
                                                val d = dynamicFormsRequiredFields.find { v -> v.first == fieldId }
                                                if (d != null) {
                                                    val r = d.second
                                                    dynamicFormsRequiredFields.remove(d)
                                                    fieldsArray.add(formIndex + 1, Pair<Any, Pair<String, Pair<String, String>>>("non-fetched-dynamic-field", Pair(r, Pair(fieldId, fieldId))))
                                                }
                                            }
                                        }

                                        "show" -> {
                                            // The show action only changes visibility; it does not
                                            // restore the required flag that a hide action
                                            // cleared.
                                            if (fieldView != null) {
                                                fieldView.visibility = View.VISIBLE
                                            } else {
                                                val formIndex = fieldsArray.indexOf(formView)
                                                // In the show branch the required entry is matched
                                                // on its second element and its first element
                                                // becomes the placeholder value, which is the
                                                // reverse of the hide branch.
                                                val d = dynamicFormsRequiredFields.find { v -> v.second == fieldId }
                                                if (d != null) {
                                                    val r = d.first
                                                    dynamicFormsRequiredFields.remove(d)
                                                    fieldsArray.add(formIndex + 1, Pair<Any, Pair<String, Pair<String, String>>>("non-fetched-dynamic-field", Pair(r, Pair(fieldId, fieldId))))
                                                }
                                            }
                                        }

                                        else -> {
                                            // Any fieldAction other than hide or show clears the
                                            // required flag of an existing field.
                                            if (fieldView != null && fieldView.getChildAt(0).tag is FieldHolder) {
                                                (fieldView.getChildAt(0).tag as FieldHolder).fieldRequired = false
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (userInfoModel?.isCloud() != true) {
                    // The nFeed fields of a server (its /rest/nfeed calls) are looked up on the UI
                    // thread; cloud nFeed comes through cloudNFeedFieldsData above.
                    activity?.runOnUiThread {
                        // Returns at once when drawFields found no nFeed fields; otherwise it
                        // issues the single configuration request built up in
                        // nFeedFieldsStringAPI.
                        findCloudNFeedDependencies(reqCreate = fieldsData.optJSONObject("reqCreate"), fieldsData = fieldsData)
                    }
                }
                // The `!!` makes a null userInfoModel throw here; non-cloud sessions skip this
                // block.
                if (userInfoModel?.isCloud()!!) {
                    val portalWebFragments = fieldsData.optJSONObject("portalWebFragments")
                    // Only the first property panel is checked for the extender connect key.
                    val htmlData = portalWebFragments?.optJSONObject("pagePanels")?.optJSONArray("propertyPanels")?.optJSONObject(0)?.optString("key")
                    if (htmlData?.contains("com.atlassian.plugins.atlassian-connect-plugin:com.intenso.jira.plugins.jsd-extender__customer-portal-property-panel") == true) {
                        // Once the flag is set, later drawFields calls no longer fire onSuccess,
                        // and getCloudDynamicField fires it after both dynamic-forms responses
                        // succeed. If either request fails, the failure is only logged and
                        // onSuccess is not called from that path.
                        cloudDynamicFormsIsLoading = true
                        val jsdExtenderData = portalWebFragments?.optJSONObject("pagePanels")?.optJSONArray("propertyPanels")?.optJSONObject(0)
                        val htmlData = jsdExtenderData!!.optString("html")
                        // The JWT for the dynamic-forms endpoints is taken from the panel HTML and
                        // not from the jwtString constructor argument.
                        val jwtStringFromJSON = UtilsClass.getJwtStringFromJSoup(htmlData)
                        getCloudDynamicFormsAPICalls(jwtStringFromJSON, projectId = fieldsData.optJSONObject("reqCreate")!!.optInt("projectId", 0))
                    } else {
                        // Cloud portals without the dynamic-forms panel signal completion here, in
                        // addition to the calls made by drawFields.
                        onSuccess()
                    }
                }

            }
        }
    }

    // Matches each dynamic-forms rule to the createmeta field with the same key, registers the
    // rule's conditions, and then builds the widget. Rules with no matching createmeta field get
    // no widget. Fields appear in the order of the rules array, because every builder appends to
    // fieldsArray and mainView.
    internal fun getCloudDynamicField(dynamicRulesData: JSONObject?, dynamicFieldsData: JSONObject?, jwtString: String = "") {
        if (dynamicRulesData != null && dynamicFieldsData != null) {
            val dynamicRules: JSONArray? = dynamicRulesData.optJSONArray("fields")
            val fieldsCreatemeta: JSONObject? = dynamicFieldsData.optJSONObject("fieldsCreatemeta")
            val rfFields: JSONObject? = fieldsCreatemeta?.optJSONObject("fields")
            // toJSONArray(names()) returns the createmeta field objects in the order of their
            // keys; when "fields" has no keys it returns null and nothing is drawn.
            val dynamicFieldsList: JSONArray? = rfFields?.toJSONArray(rfFields.names())
            if (dynamicRules != null && dynamicRules.length() > 0 && dynamicFieldsList != null && dynamicFieldsList.length() > 0) {
                for (i in 0 until dynamicRules.length()) {
                    val dynamicRuleItem = dynamicRules.optJSONObject(i)
                    for (j in 0 until dynamicFieldsList.length()) {
                        val dynamicField = dynamicFieldsList.optJSONObject(j)
                        // Every rule is compared with every createmeta field, so a rule matching
                        // two createmeta entries with the same key builds two widgets.
                        if (dynamicRuleItem.optString("fieldId") == dynamicField.optString("key")) {
                            val parentFieldId: String = dynamicRuleItem.optString("fieldId", "")
                            // Conditions are registered before the widget is built, so
                            // conditionsArrayList is already filled when the builder decides
                            // whether to attach a redraw handler.
                            setCloudDynamicConditions(parentFieldId,dynamicRuleItem.optJSONArray("conditions"))
                            setCloudDynamicFields(dynamicRuleItem,dynamicField ,dynamicRuleItem.optString("displayName", ""))
                        }
                    }
                    // The bundle check is case-insensitive and runs whether or not the rule
                    // matched a createmeta field.
                    if (dynamicRuleItem.optString("fieldId").lowercase(Locale.ROOT).indexOf("bundledfield") != -1) {
                        // The bundle id follows the first underscore of the field id
                        val parts = dynamicRuleItem.optString("fieldId").split("_")
                        // The id must contain an underscore, for example "bundledField_12" gives
                        // "12"; an id without one makes parts[1] throw.
                        getCloudBundleFieldsData(parts[1], jwtString)
                    }
                }
            }
        }
        // Called even when either argument is null or no rule matched, so the caller always gets a
        // completion signal once both responses have arrived.
        onSuccess.invoke()
    }

    // #########################################################
    // #########################################################
    // ################## Bundle group Field ###################
    // #########################################################
    // #########################################################

    private fun getCloudBundleFieldsData(fieldId: String, jwtString: String) {
        // The bundle group is registered in fieldsArray on the calling thread, while its view is
        // added on the UI thread; drawFieldsHandler re-adds BundleGroupFields views after a
        // redraw.
        val field = BundleGroupFields(activity!!, rootView, fieldId, jwtString, userInfoModel!!, onClick)
        fieldsArray!!.add(field)
        activity.runOnUiThread {
            mainView.addView(field.getField())
        }
    }

    // #############################################
    // #########################################################
    // ################## Cloud Dynamic Field ##################
    // #########################################################
    // #########################################################

    private fun setCloudDynamicFields(dynamicFieldsRules: JSONObject?, dynamicFields: JSONObject?, fieldName: String) {
        // Dispatches by schema.system first and by schema.custom only when there is no system key;
        // unknown types build nothing. A missing "schema" object makes getJSONObject throw, and
        // that is logged below.
        if (dynamicFieldsRules != null && dynamicFields != null) {
            try {
                if(dynamicFields.getJSONObject("schema").has("system")){
                    when (dynamicFields.getJSONObject("schema").getString("system")) {
                        "labels","labelpicker" -> getCloudDynamicLabelField(dynamicFieldsRules, dynamicFields, fieldName)
                        "components" -> getCloudDynamicCheckBoxesField(dynamicFieldsRules, dynamicFields, "components", fieldName)
                        "date","datetime","duedate" -> getCloudDynamicDateFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "textarea" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields,"textarea", fieldName )
                        "priority" -> getCloudDynamicSelectFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "summary","description","environment","number" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "attachment" -> {fieldsArray?.add("Attachments");addCloudDynamicAttachmentsField(dynamicFieldsRules, getCloudDynamicValidators(dynamicFieldsRules))}
                    }
                }
                else if(dynamicFields.getJSONObject("schema").has("custom")){
                    when (dynamicFields.getJSONObject("schema").getString("custom")) {
                        "com.atlassian.jira.plugin.system.customfieldtypes:labels" ->  getCloudDynamicLabelField(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:multicheckboxes" ->  getCloudDynamicCheckBoxesField(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:multiselect" ->  getCloudDynamicMultiSelectFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:select" ->  getCloudDynamicSelectFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:cascadingselect" ->  getCloudDynamicCascadeFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:datepicker","com.atlassian.jira.plugin.system.customfieldtypes:datetime" ->  getCloudDynamicDateFields(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:multiuserpicker" ->  getCloudDynamicMultiUserPickerField(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:userpicker" ->  getCloudDynamicUserPickerField(dynamicFieldsRules, dynamicFields, fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:textarea" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:textfield","com.atlassian.jira.plugin.system.customfieldtypes:float","com.atlassian.jira.plugin.system.customfieldtypes:url" -> getCloudDynamicTextFields(dynamicFieldsRules, dynamicFields, displayName = fieldName)
                        "com.atlassian.jira.plugin.system.customfieldtypes:radiobuttons" ->  getCloudDynamicRadioButtonsFields(dynamicFieldsRules, dynamicFields, fieldName)
                    }
                }
            } catch (e: Exception) {
                // Exceptions from any builder are logged and swallowed, so one bad rule leaves the
                // other rules in place.
                LogFileClass(activity).apply {
                    error("======> drawFields Exception")
                    exception(e)
                    error("======> drawFields Exception")
                }
            }
        }
    }

    // Builds a multi-user picker whose search callback does nothing, so it offers no search
    // results on its own.
    private fun getCloudDynamicMultiUserPickerField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val field = MultiUserPickerField(activity, rootView, displayName.ifEmpty { dynamicFields.optString("name", "") },
            { _, _, _, _ -> }, dynamicFields.optString("key", ""), { onClick() },
            dynamicFields.optBoolean("required", false), userInfoModel, dynamicFieldsRules.optString("fieldHelp", ""),
            validators = getCloudDynamicValidators(dynamicFieldsRules), fieldType = "cloudDynamicForms")
        // The widget is reset before it is shown, so it starts empty.
        field.resetField()
        activity?.runOnUiThread {
            // The callback given here is empty, so a "required" validation only has effect through
            // the validators list passed to the widget.
            setRequiredForDynamicForms(dynamicFieldsRules) { }
            val conditions: JSONArray? = dynamicFieldsRules.optJSONArray("conditions")
            // firstCondition is the first condition group; the field starts hidden when that
            // group's first entry names a target.
            val firstCondition: JSONArray? = if (conditions == null || conditions.length() == 0) null else conditions.getJSONArray(0)
            // A field whose first condition names a target starts hidden
            if (conditions != null && firstCondition != null && conditions.length() > 0 && firstCondition.length() > 0
                && firstCondition.getJSONObject(0).has("targetId")) {
                field.hideField()
            }
            if (conditionsArrayList.isNotEmpty()) {
                // An empty value-change handler is attached once any conditions exist; it does not
                // redraw.
                field.onValueChange { }
            }
            // Registration and view insertion happen together on the UI thread, so fieldsArray
            // order matches mainView order for cloud fields.
            fieldsArray!!.add(field)
            mainView.addView(field.getField())
        }
    }

    // ############################################################################
    // ############################################################################
    // ################## GET AND DRAW FIELDS FROM EXTENSION SERVER CALLS ########
    // ############################################################################
    // ############################################################################
    private fun extractIntensoExtenderJsonObject(htmlData: String): JSONObject? {
        // Extracts the rule JSON from the extender panel HTML. The inner HTML of the first div
        // with the expected id is parsed as JSON, and malformed content throws a JSONException out
        // of showFields.
        val doc = Jsoup.parse(htmlData)
        val textArea = doc.getElementsByTag("div")
        for (ele in textArea) {
            if (ele.attr("id") == "intensoExtenderJson")
                return JSONObject(ele.html())
        }
        return null
    }

    // ####################################################
    // ### Getting Cloud DYNAMIC FORMS data -> calls ######
    // ####################################################
    // ####################################################

    private fun getCloudDynamicFormsAPICalls(jwtString: String, projectId: Int?) {
        // Waits for both requests; it[0] is the rules result and it[1] the createmeta result, in
        // argument order. A rejection of either only logs the error, so neither the dynamic fields
        // nor onSuccess follow.
        all(
            getCloudDynamicFormsRules(jwtString),
            getCloudDynamicFormsFields(jwtString, projectId)
        ).success { getCloudDynamicField(it[0], it[1], jwtString) }.fail { LogFileClass(activity).exception(it) }
    }

    private fun getCloudDynamicFormsRules(jwtString: String): Promise<JSONObject, Exception> {
        val deferredRules = deferred<JSONObject, Exception>()
        // The rules endpoint is addressed by service desk id and request type id, and
        // authenticated with "JWT " plus the token taken from the panel.
        val url = "https://forms-api.example/dynamic-forms/$serviceDeskId/$requestTypesID"
        url.httpGet().header(mapOf("Content-Type" to "application/json", "Authorization" to "JWT $jwtString"))
            .responseJson { _, _, result ->
                result.fold({ deferredRules.resolve(it.obj()) }, { deferredRules.reject(it) })
            }
        return deferredRules.promise
    }

    private fun getCloudDynamicFormsFields(jwtString: String, projectId: Int?): Promise<JSONObject, Exception> {
        val deferredFields = deferred<JSONObject, Exception>()
        // The createmeta call adds the project id to the same service desk and request type pair.
        val url = "https://forms-api.example/request-createmeta?serviceDeskId=$serviceDeskId&requestTypeId=" +
                "$requestTypesID&projectId=$projectId"
        url.httpGet().header(mapOf("Content-Type" to "application/json", "Authorization" to "JWT $jwtString"))
            .responseJson { _, _, result ->
                result.fold({ deferredFields.resolve(it.obj()) }, { deferredFields.reject(it) })
            }
        return deferredFields.promise
    }

    /**
    * Holds the fields of one screen and the rules that show or hide them based on the state of other
    * fields.
    */
    // Evaluates a condition against the field it refers to; the attachments field is matched by the id "attachment".
    // Returns false when no matching field exists.
    private fun checkCloudDynamicFieldsConditions(dynamicFieldsConditionsModel: DynamicFieldsConditionsModel):Boolean{
        // Fields are scanned in list order and the first entry whose type and id match decides the
        // result, so later duplicates with the same id are never evaluated. A matched
        // ReadOnlyTextField reaches the else branch of checkFieldFunctions and yields false.
        for (i in fieldsArray.indices) {
            when(fieldsArray[i]){
                is MultilineTextField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as MultilineTextField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as MultilineTextField)
                    }
                }
                is SingleSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as SingleSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as SingleSelectField)
                    }
                }
                is DateTimeField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as DateTimeField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as DateTimeField)
                    }
                }
                is SingleUserPickerField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as SingleUserPickerField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as SingleUserPickerField)
                    }
                }
                is MultiUserPickerField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as MultiUserPickerField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as MultiUserPickerField)
                    }
                }
                is LabelField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as LabelField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as LabelField)
                    }
                }
                is MultiSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as MultiSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as MultiSelectField)
                    }
                }
                is CascadingSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as CascadingSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as CascadingSelectField)
                    }
                }
                is CheckBoxesField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as CheckBoxesField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as CheckBoxesField)
                    }
                }
                is RadioSelectField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as RadioSelectField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as RadioSelectField)
                    }
                }
                is ReadOnlyTextField -> {
                    if(dynamicFieldsConditionsModel.fieldId == (fieldsArray[i] as ReadOnlyTextField).fieldId){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem,fieldsArray[i] as ReadOnlyTextField)
                    }
                }
                is AttachmentsField -> {
                    if(dynamicFieldsConditionsModel.fieldId == "attachment"){
                        return checkFieldFunctions(dynamicFieldsConditionsModel.conditionItem, fieldsArray[i] as AttachmentsField)
                    }
                }
                else -> {

                }
            }
        }
        return false
    }

    // For every condition group, the conditions are evaluated against the fields whose own id is
    // the group key, and that field is shown or hidden. Each condition posts its own show or hide,
    // so the last condition evaluated decides: with [c1 true, c2 false] the field is shown and
    // then hidden. ReadOnlyTextField entries are never toggled here.
    fun checkCloudDynamicFieldsConditionsToShowFields(){
        val currentActivity = activity
        for (i in conditionsArrayList.indices) {
            for (j in conditionsArrayList[i].second.indices) {
                for (k in fieldsArray.indices) {
                    when(fieldsArray[k]){
                        is MultilineTextField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as MultilineTextField).fieldId) {
                                // The condition is evaluated inside the posted block, so it reads
                                // field values as they are when the block runs.
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as MultilineTextField).showField()
                                    } else {
                                        (fieldsArray[k] as MultilineTextField).hideField()
                                    }
                                }
                            }
                        }
                        is SingleSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as SingleSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as SingleSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as SingleSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is DateTimeField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as DateTimeField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as DateTimeField).showField()
                                    } else {
                                        (fieldsArray[k] as DateTimeField).hideField()
                                    }
                                }
                            }
                        }
                        is SingleUserPickerField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as SingleUserPickerField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as SingleUserPickerField).showField()
                                    } else {
                                        (fieldsArray[k] as SingleUserPickerField).hideField()
                                    }
                                }
                            }
                        }
                        is MultiUserPickerField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as MultiUserPickerField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as MultiUserPickerField).showField()
                                    } else {
                                        (fieldsArray[k] as MultiUserPickerField).hideField()
                                    }
                                }
                            }
                        }
                        is LabelField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as LabelField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as LabelField).showField()
                                    } else {
                                        (fieldsArray[k] as LabelField).hideField()
                                    }
                                }
                            }
                        }
                        is MultiSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as MultiSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as MultiSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as MultiSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is CascadingSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as CascadingSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as CascadingSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as CascadingSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is CheckBoxesField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as CheckBoxesField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as CheckBoxesField).showField()
                                    } else {
                                        (fieldsArray[k] as CheckBoxesField).hideField()
                                    }
                                }
                            }
                        }
                        is RadioSelectField -> {
                            if(conditionsArrayList[i].first == (fieldsArray[k] as RadioSelectField).fieldId) {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as RadioSelectField).showField()
                                    } else {
                                        (fieldsArray[k] as RadioSelectField).hideField()
                                    }
                                }
                            }
                        }
                        is AttachmentsField -> {
                            // Attachments fields are matched only by the literal key "attachment",
                            // because the attachments entry has no fieldId of its own here.
                            if(conditionsArrayList[i].first == "attachment") {
                                currentActivity?.runOnUiThread {
                                    if (checkCloudDynamicFieldsConditions(conditionsArrayList[i].second[j])) {
                                        (fieldsArray[k] as AttachmentsField).showField()
                                    } else {
                                        (fieldsArray[k] as AttachmentsField).hideField()
                                    }
                                }
                            }
                        }
                        else -> {

                        }
                    }
                }
            }

        }
    }

    // Normalises the condition's expected value into strings, then sends the field's current value
    // to the comparison helper for its type. The helper returns the AND of the results it records,
    // so a check function the helper does not know records nothing and counts as true.
    private fun checkFieldFunctions(conditionItem: JSONObject?, relatedField: Any): Boolean {


        // Expected values of the condition, either from an array of objects or a single value
        val expectedValueItems = ArrayList<String>()

        // Example: {"expectedValue":[{"value":"10001"}]} gives ["10001"], and
        // {"expectedValue":"5"} gives ["5"].
        val expectedValue = conditionItem?.optJSONArray("expectedValue")

        // An empty expectedValue array falls through to the else branch, where optString turns it
        // into the text "[]".
        if (expectedValue != null && expectedValue.length() > 0) {

            for (element in 0 until expectedValue.length()) {

                expectedValueItems.add(expectedValue.getJSONObject(element).optString("value", ""))

            }

        } else {

            // Reached only when the condition also has a top-level "value" key; expectedValue must
            // then be an object, otherwise the `!!` throws.
            if (conditionItem != null && conditionItem.has("expectedValue") && conditionItem.has("value")) {

                expectedValueItems.add(conditionItem.optJSONObject("expectedValue")?.optString("value", "")!!)

            } else if (conditionItem != null && conditionItem.has("expectedValue")) {

                // An object-valued expectedValue becomes its JSON text here, and the select,
                // cascading and date-time helpers parse that text back with JSONObject.
                expectedValueItems.add(conditionItem.optString("expectedValue"))
            }
        }


        // conditionItem must be non-null for every matched type, because each branch applies `!!`
        // to it.
        return when (relatedField) {
            is MultilineTextField -> {

                // Text fields of type "number" are compared as integers; all other text fields are
                // compared as strings.
                return if( relatedField.type == "number"){

                    checkFunctionForTextFieldsNumber(relatedField.value, conditionItem!!.optString("checkFunction"), expectedValueItems)
                }else{

                    checkFunctionForTextFields(relatedField.value, conditionItem!!.optString("checkFunction"), expectedValueItems,"text")
                }
            }


            is SingleSelectField -> {

                // Single selects are compared by selected option id in "select" mode, so the
                // expected item must be JSON text such as {"value":"10001"}.
                checkFunctionForTextFields(relatedField. selectedID, conditionItem!!.optString("checkFunction"), expectedValueItems, "select")

            }


            is DateTimeField -> {


                // The field's dateTime kind picks the format: "datetime" compares to the minute,
                // anything else compares by day.
                return   if( relatedField.dateTime == "datetime"){

                    checkFunctionForDateTimeFields(relatedField.selectedDate, conditionItem!!.optString("checkFunction"), expectedValueItems)

                }else{

                    checkFunctionForDateFields(relatedField.selectedDate, conditionItem!!.optString("checkFunction"), expectedValueItems)

                }

             }


            is SingleUserPickerField -> {

                checkFunctionForTextFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), expectedValueItems, "select")

            }

            is MultiUserPickerField -> {

                // Multi-user pickers and label fields pass their visibility, so a hidden field
                // makes every check on it false.
                checkFunctionForMultiSelectFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), relatedField.fieldVisibility, expectedValueItems)
            }

            is LabelField -> {

                checkFunctionForMultiSelectFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), relatedField.fieldVisibility, expectedValueItems)
            }

            is MultiSelectField -> {

                // The full option list is passed so "containsAll" can compare the number selected
                // with the number of options.
                checkFunctionForMultiSelectFields(relatedField.selectedIDs, conditionItem!!.optString("checkFunction"), relatedField.fieldVisibility, expectedValueItems, relatedField.fieldValues)
            }

            is CascadingSelectField -> {

                // Cascading selects are checked by numeric parent and child ids, not by their
                // labels.
                checkFunctionForCascadeSelectFieldFields(relatedField.mainSelectedID, relatedField.childSelectedID, conditionItem!!.optString("checkFunction"), expectedValueItems)
            }

            is CheckBoxesField -> {

                // allItems is needed for "allChecked"; the `!!` requires the checkbox field to
                // have its item list set.
                checkFunctionForCheckBoxFieldFields(relatedField.selectedID, conditionItem!!.optString("checkFunction"), expectedValueItems, relatedField.allItems!!)
            }


            is RadioSelectField -> {

                // Radio ids are turned into strings; with nothing selected the id is 0, which the
                // text helper's notEmpty treats as empty.
                checkFunctionForTextFields(relatedField.selectedID.toString(), conditionItem!!.optString("checkFunction"), expectedValueItems, fieldType = "select")

            }

            is AttachmentsField -> {

                // Attachments only support notEmpty, based on the list of picked images.
                checkFunctionForAttachmentsFields(relatedField.images, conditionItem!!.optString("checkFunction"))
            }

            else -> {
                // Any other field type, ReadOnlyTextField included, never satisfies a condition.
                false
            }
        }

    }


    // Only "notEmpty" is evaluated; any other function records nothing, and conditionsResults then
    // returns true.
    private fun checkFunctionForAttachmentsFields(images: ArrayList<AttachmentsModel>, checkFunction: String): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()

        when (checkFunction) {
            "notEmpty" -> {
                acceptedConditions.add(checkFunction to images.isNotEmpty())
            }
            else -> {

            }
        }

        return conditionsResults(acceptedConditions)
    }

    private fun checkFunctionForDateFields(fieldValue: Date?, checkFunction: String, expectedValueItems: ArrayList<String>): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        // Both branches use the same pattern, so dates are compared by calendar day in the
        // device's default zone.
        val simpleDateFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        } else {

            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }

        simpleDateFormat.timeZone = TimeZone.getDefault()

        // With no expected value, the comparison date is the current moment.
        var date = Date()

        if (expectedValueItems.isNotEmpty()) {

            // The expected text must be in yyyy-MM-dd form; other text makes parse throw, and
            // nothing in this method catches it.
            date = simpleDateFormat.parse(expectedValueItems[0])
        }

        // Formatting and parsing the selection again drops the time of day, so a selection at
        // 14:30 compares as midnight of that day.
        val selectedDate = if (fieldValue != null) {

            simpleDateFormat.format(fieldValue)

        } else ""

        when (checkFunction) {

            "isDateEarlierThan" -> {

                if (selectedDate.isNotEmpty()) {

                    // Parsing text this method just formatted with the same pattern always
                    // succeeds, so the `!!` cannot be reached with a null here.
                    val selectedDate = simpleDateFormat.parse(selectedDate)!!

                    if (selectedDate.before(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                } else {

                    acceptedConditions.add(checkFunction to false)
                }

            }
            "isDateLaterThan" -> {

                if (selectedDate.isNotEmpty()) {

                    val selectedDate = simpleDateFormat.parse(selectedDate)!!

                    if (selectedDate.after(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                } else {

                    acceptedConditions.add(checkFunction to false)
                }


            }
            "isEqual" -> {
                // Equality compares two local midnights, so any selection on the expected day
                // matches.
                if (selectedDate.isNotEmpty()) {
                    val selectedDate = simpleDateFormat.parse(selectedDate)!!
                    if (selectedDate == date) {
                        acceptedConditions.add(checkFunction to true)
                    } else {
                        acceptedConditions.add(checkFunction to false)
                    }
                } else {
                    acceptedConditions.add(checkFunction to false)
                }
            }
            "notEmpty" -> {

                // notEmpty ignores the expected value and only checks that a date is selected.
                acceptedConditions.add(checkFunction to (fieldValue != null))
            }
        }

        // A check function not listed records nothing and therefore evaluates as true.
        return conditionsResults(acceptedConditions)

    }


    // The expected item must be JSON text with a "dateTime" string, such as {"dateTime":"..."};
    // other text makes the JSONObject constructor throw.
    private fun checkFunctionForDateTimeFields(fieldValue: Date?, checkFunction: String, expectedValueItems: ArrayList<String>

    ): Boolean {


        // An empty timeFormat, when nothing is expected, selects the dash pattern and leaves the
        // comparison time at the current moment.
        val timeFormat = if (expectedValueItems.isNotEmpty()) JSONObject(expectedValueItems[0] ).optString("dateTime","") else ""

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()

        // A slash anywhere in the expected text selects the day/month-name/two-digit-year pattern;
        // otherwise the ISO-like dash pattern is used.
        val simpleDateTimeFormat =

            if ( timeFormat.indexOf("/")!=-1) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                SimpleDateFormat("dd/MMM/yy'T'hh:mm", Locale.getDefault())
            } else {

                SimpleDateFormat("dd/MMM/yy'T'hh:mm", Locale.getDefault())
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                SimpleDateFormat("yyyy-MM-dd'T'hh:mm", Locale.getDefault())
            } else {

                SimpleDateFormat("yyyy-MM-dd'T'hh:mm", Locale.getDefault())
            }
        }

        simpleDateTimeFormat.timeZone = TimeZone.getDefault()

        var date = Date()

        if (expectedValueItems.isNotEmpty()) {

            // The expected text is parsed with the same pattern that was chosen from it, so the
            // two always agree.
            date = simpleDateTimeFormat.parse(timeFormat)
        }

        // The selection is formatted and parsed again with that pattern, which drops seconds and
        // milliseconds before comparing.
        val selectedDate = if (fieldValue != null) {

            simpleDateTimeFormat.format(fieldValue)

        } else ""

        when (checkFunction) {

            "isDateTimeEarlierThan" -> {


                // An empty selection makes both ordering checks false rather than comparing
                // against the current time.
                if (selectedDate.isNotEmpty()) {

                    val selectedDateTime = simpleDateTimeFormat.parse(selectedDate)!!

                    if (selectedDateTime.before(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)

                    }

                } else {

                    acceptedConditions.add(checkFunction to false)


                }
            }
            "isDateTimeLaterThan" -> {

                if (selectedDate.isNotEmpty()) {

                    val selectedDateTime = simpleDateTimeFormat.parse(selectedDate)!!

                    if (selectedDateTime.after(date)) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)

                    }

                } else {

                    acceptedConditions.add(checkFunction to false)
                }
            }

            "isEqual" -> {

                // Equality holds only when both values are the same minute after formatting.
                if (selectedDate.isNotEmpty()) {

                    val selectedDateTime = simpleDateTimeFormat.parse(selectedDate)!!

                    if (selectedDateTime == date) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)

                    }

                } else {

                    acceptedConditions.add(checkFunction to false)
                }
            }


            "notEmpty" -> {
                // check if the field is not empty

                acceptedConditions.add(checkFunction to   (  fieldValue !=null))
            }
        }

        return   conditionsResults(acceptedConditions)

    }

    // Checks a cascading select's parent or child id against an expected id. The expected item
    // must be JSON text, because JSONObject(...) is applied to the first item; for example
    // {"value":"10100"} makes isEqualCascadingParent true when the parent id is 10100.
    private fun checkFunctionForCascadeSelectFieldFields(mainFieldId: Int, childFieldId: Int,
                                                         checkFunction: String,
                                                         expectedValueItems: ArrayList<String>): Boolean {


        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        // With no expected items, expectedValueItem is null, and the equality branches then index
        // expectedValueItems[0], which throws.
        val expectedValueItem = if (expectedValueItems.isNotEmpty()) {
            JSONObject(expectedValueItems[0])

        } else {
            null
        }
        when (checkFunction) {

            "isEqualCascadingParent" -> {

                // The "value" text is converted with toInt, so a non-numeric value throws a
                // NumberFormatException.
                if (expectedValueItem!=null && expectedValueItem.has("value")) {

                    if (mainFieldId == expectedValueItem.optString("value", "").toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }

                } else {

                    // Reached only when the expected JSON has no "value" key; the JSON text itself
                    // is then converted with toInt.
                    if (mainFieldId == expectedValueItems[0].toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                }
            }

            "isEqualCascadingChild" -> {

                // Same rule as the parent check, applied to the child selection id.
                if ( expectedValueItem!=null && expectedValueItem.has("value")) {

                    if (childFieldId == expectedValueItem.optString("value", "").toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }

                } else {

                    if (childFieldId == expectedValueItems[0].toInt()) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                }
            }
            "notEmpty" -> {
                // check if the field is not empty
                acceptedConditions.add(checkFunction to (mainFieldId != 0))
            }
        }

        // notEmpty only checks that a parent option is chosen (id not 0); the child may be empty.
        return conditionsResults(acceptedConditions)
    }

    // Expected values for number fields are plain strings. isEqual compares text, so "5" and "05"
    // differ, while the ordering checks convert both sides with toInt. Example: field "12" with
    // expected "10" makes isGreaterThan true.
    private fun checkFunctionForTextFieldsNumber(fieldValue: String, checkFunction: String, expectedValueItems: ArrayList<String>): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()

        when (checkFunction) {

            "isEqual" -> {
                // The first expected item is required; with no expected value,
                // expectedValueItems[0] throws.
                if (fieldValue == expectedValueItems[0]) { acceptedConditions.add(checkFunction to true)} else { acceptedConditions.add(checkFunction to false)  }
            }
            "isGreaterThan" -> {

                // An empty field fails both ordering checks; non-integer text such as "1.5" throws
                // a NumberFormatException.
                if (fieldValue.isNotEmpty()) { if (fieldValue.toInt() > expectedValueItems[0].toInt()) {

                         acceptedConditions.add(checkFunction to true)

                    } else { acceptedConditions.add(checkFunction to false) } } else {   acceptedConditions.add(checkFunction to false)
                }

            }

            "isLessThan" -> { if (fieldValue.isNotEmpty()) { if (fieldValue.toInt() < expectedValueItems[0].toInt()) {

                            acceptedConditions.add(checkFunction to true)

                        } else { acceptedConditions.add(checkFunction to false) } } else { acceptedConditions.add(checkFunction to false)
                } }

            "notEmpty" -> { acceptedConditions.add(checkFunction to (fieldValue.isNotEmpty())) }

        }
        // An unknown function records nothing and evaluates as true.
        return conditionsResults(acceptedConditions)
    }


    // Compares a text value or a select id. In "select" mode the expected item is parsed as JSON
    // and its "value" is compared; in text mode the raw expected text is compared.
    private fun checkFunctionForTextFields(fieldValue: String, checkFunction: String, expectedValueItems: ArrayList<String>, fieldType: String = ""): Boolean {

        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        when (checkFunction) {

            "isEqual" -> {

                // In select mode a plain id such as "10001" is not valid JSON and makes the
                // constructor throw, so select conditions need the {"value":...} form.
                val jsonObjectCheckBoxValues =  if (fieldType == "select" ) {
                                                  JSONObject(expectedValueItems[0])

                                                } else {

                                                 null
                                                }

                // JSON without a "value" key falls back to comparing the field value with the raw
                // JSON text.
                if ( jsonObjectCheckBoxValues!= null && jsonObjectCheckBoxValues.has("value")) {

                    if (fieldValue == jsonObjectCheckBoxValues.optString("value", "")) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }

                } else {

                    // In text mode an empty expectedValueItems list makes [0] throw for isEqual.
                    if (fieldValue == expectedValueItems[0]) {

                        acceptedConditions.add(checkFunction to true)

                    } else {

                        acceptedConditions.add(checkFunction to false)
                    }
                }
            }
            "notEmpty" -> {
                // check if the field is not empty

                acceptedConditions.add(checkFunction to (! (fieldValue.isEmpty()||fieldValue=="0")) )
            }
        }

        // notEmpty counts "0" as empty, which covers a radio field with nothing selected.
        return conditionsResults(acceptedConditions)

    }

    // Tests checkbox selections against expected ids. Expected strings are converted with toInt,
    // so ids must be numeric. Example: selected [1, 3] with expected ["3", "4"] makes anyChecked
    // true and isNotChecked false.
    private fun checkFunctionForCheckBoxFieldFields(fieldValues: ArrayList<Int>, checkFunction: String, expectedValueItems: ArrayList<String>, fieldDefaultValues: ArrayList<Int> = ArrayList()): Boolean {
        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        // "anyChecked" and "isChecked" behave the same: true when at least one expected id is
        // checked.
        when (checkFunction) {
            "anyChecked", "isChecked" -> {
                var add = false
                // Several matches each add a true entry; that does not change the AND result.
                for (expectedItem in expectedValueItems) {
                    if (fieldValues.indexOf(expectedItem.toInt()) != -1) {
                        add = true
                        acceptedConditions.add(Pair(checkFunction, true))
                    }
                }
                if (!add) {
                    acceptedConditions.add(Pair(checkFunction, false))
                }
            }
            "isNotChecked" -> {
                // isNotChecked fails as soon as one expected id is checked; with no expected ids
                // it is true.
                var add = false
                for (expectedItem in expectedValueItems) {
                    if (fieldValues.indexOf(expectedItem.toInt()) != -1) {
                        add = true
                        acceptedConditions.add(Pair(checkFunction, false))
                    }
                }
                if (!add) {
                    acceptedConditions.add(Pair(checkFunction, true))
                }
            }
            "allChecked" -> if (fieldValues.size == fieldDefaultValues.size) {
                // allChecked compares counts only: three of three selected is true, two of three
                // is false, whatever the expected value says.
                acceptedConditions.add(Pair(checkFunction, true))
            } else {
                acceptedConditions.add(Pair(checkFunction, false))
            }
        }
        // Any other function, "notEmpty" included, records nothing here and so is true.
        return conditionsResults(acceptedConditions)

    }

    // AND over the recorded results; an empty list is true, so a check no helper recognised never
    // hides or fails a field.
    private fun conditionsResults(acceptedConditions: ArrayList<Pair<String, Boolean>>): Boolean {
        var acceptedResult = true
        for (result in acceptedConditions) {
            if (!result.second) {
                acceptedResult = false
                break
            }
        }
        return acceptedResult
    }

    // Tests multi-value fields (multi select, multi user picker, labels) by selected ids or
    // values. A hidden field fails every check. Matching is exact string equality. Example:
    // selected ["a", "c"] with expected ["c"] makes contains true and doesNotContain false.
    private fun checkFunctionForMultiSelectFields(fieldValues: ArrayList<String>, checkFunction: String?, fieldVisibility: Boolean, expectedValueItems: ArrayList<String>, fieldDefaultValues: Array<CharSequence> = emptyArray()): Boolean {
        val acceptedConditions = ArrayList<Pair<String, Boolean>>()
        // On the hidden path checkFunction must be non-null, otherwise the `!!` throws.
        if (!fieldVisibility) {
            acceptedConditions.add(Pair(checkFunction!!, false))
        } else if (checkFunction != null) {
            // A null function on a visible field records nothing, and the result is true.
            when (checkFunction) {
                "contains", "containsAny" -> {
                    var add = false
                    // "contains" and "containsAny" behave the same: any one expected value present
                    // is enough.
                    for (expectedItem in expectedValueItems) {
                        if (fieldValues.indexOf(expectedItem) != -1) {
                            add = true
                            acceptedConditions.add(Pair(checkFunction, true))
                        }
                    }
                    if (!add) {
                        acceptedConditions.add(Pair(checkFunction, false))
                    }
                }
                "doesNotContain" -> {
                    // doesNotContain is true only when none of the expected values is selected.
                    var add = false
                    for (expectedItem in expectedValueItems) {
                        if (fieldValues.indexOf(expectedItem) != -1) {
                            add = true
                            acceptedConditions.add(Pair(checkFunction, false))
                        }
                    }
                    if (!add) {
                        acceptedConditions.add(Pair(checkFunction, true))
                    }
                }
                "containsAll" -> if (fieldValues.size == fieldDefaultValues.size) {
                    // containsAll compares the selection count with the option count: three
                    // options with all three selected is true.
                    acceptedConditions.add(Pair(checkFunction, true))
                } else {
                    acceptedConditions.add(Pair(checkFunction, false))
                }
                "notEmpty" -> acceptedConditions.add(Pair(checkFunction, fieldValues.isNotEmpty()))
            }
        }
        // Only notEmpty looks at whether anything is selected; any other function records nothing
        // and is true.
        return conditionsResults(acceptedConditions)
    }

    // Calls whenFound once for each entry named "required" in the rule's validations; a duplicated
    // entry calls it twice. The rule must contain a "validations" array, otherwise getJSONArray
    // throws.
    private fun setRequiredForDynamicForms(dynamicFieldsRules: JSONObject, whenFound: () -> Unit) {
        val cloudDynamicValidators = dynamicFieldsRules.getJSONArray("validations")
        if (cloudDynamicValidators.length() > 0) {
            for (i in 0 until cloudDynamicValidators.length()) {
                val vObject = cloudDynamicValidators.getJSONObject(i)
                when (vObject.optString("name", "")) {
                    "required" -> {
                        whenFound()
                    }
                }
            }
        }
    }

    // Builds a cloud multi select from createmeta allowedValues: "id" becomes the item id and
    // "value" the item text, in matching positions. The label is the rule's displayName, else the
    // createmeta name.
    private fun getCloudDynamicMultiSelectFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldValues = ArrayList<String>()
        val fieldIds = ArrayList<String>()
        val allowedValues = dynamicFields.optJSONArray("allowedValues")
        allowedValues?.let { array ->
            for (i in 0 until array.length()) {
                val currentObject = array.getJSONObject(i)
                val id = currentObject.optString("id", "")
                val value = currentObject.optString("value", "")
                fieldValues.add(value)
                fieldIds.add(id)
            }
        }

        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val fieldKey = dynamicFields.optString("key", "")
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        // The click handler is the nFeed multi select click wrapper, and MultiSelectValueHandler
        // handles set values; the positional arguments after it are passed through to the widget.
        val multiSelectField = MultiSelectField(activity, rootView, fieldName, fieldValues, fieldIds, fieldKey, ScreenFieldsNFeedMultiSelectFieldTypeClick(this), isRequired, fieldHelp, 0, MultiSelectValueHandler, false, userInfoModel!!,
                false, false, "", ArrayList(), "cloudDynamicForms", validators = cloudDynamicValidators)


        // Reset happens before the widget is shown, so it starts with nothing selected.
        multiSelectField.resetField()
        activity?.runOnUiThread {
            // The action is built for this widget and runs once per "required" validation.
            setRequiredForDynamicForms(dynamicFieldsRules, requiredMultiSelectAction(multiSelectField))
            // Fields that are the target of a condition start hidden
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            // conditions must be absent or start with an array; getJSONArray(0) throws on an empty
            // array or a non-array first element.
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            multiSelectField.hideField()
                        }
                    }
                }
            }
            // The value-change action is attached only when some conditions were registered before
            // this builder ran.
            if (conditionsArrayList.isNotEmpty()) {
                multiSelectField.onValueChange(multiSelectValueChangeAction(this))
            }
            fieldsArray!!.add(multiSelectField)
            mainView.addView(multiSelectField.getField())
        }
    }

    // Builds a cloud radio group: ids are read with optInt, so a missing id becomes 0, which also
    // means "none selected" to the condition helpers.
    private fun getCloudDynamicRadioButtonsFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldValues = ArrayList<String>()
        val fieldIds = ArrayList<Int>()
        val allowedValues = dynamicFields.optJSONArray("allowedValues")
        allowedValues?.let { array ->
            for (i in 0 until array.length()) {
                val currentObject = array.getJSONObject(i)
                val id = currentObject.optInt("id", 0)
                val value = currentObject.optString("value", "")
                fieldValues.add(value)
                fieldIds.add(id)
            }
        }

        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldKey = dynamicFields.optString("key", "")
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        // The rule's fieldHelp becomes the description and the createmeta "required" flag the
        // initial required state.
        val radioButtonSelectField = RadioSelectField(activity, rootView, fieldName, fieldValues, fieldIds, fieldID = fieldKey, description = fieldHelp, required = isRequired, validators = cloudDynamicValidators, fieldType = "cloudDynamicForms")

        radioButtonSelectField.resetField()
        activity?.runOnUiThread {
            // The same hidden-start and redraw wiring as the other cloud builders follows.
            setRequiredForDynamicForms(dynamicFieldsRules, requiredRadioButtonsAction(radioButtonSelectField))
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            radioButtonSelectField.hideField()
                        }
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                radioButtonSelectField.onValueChange(radioButtonsValueChangeAction(this))
            }
            fieldsArray!!.add(radioButtonSelectField)
            mainView.addView(radioButtonSelectField.getField())
        }
    }

    // Builds a cloud single user picker. Lookups go through userPickerLookup with the createmeta
    // field object, and clicks use the Insight single select click handler.
    private fun getCloudDynamicUserPickerField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val fieldKey = dynamicFields.optString("key", "")
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        // A missing createmeta name is replaced by the displayName passed in; an empty displayName
        // falls back to the createmeta name.
        val userPickerField = SingleUserPickerField(activity, rootView, fieldName, userPickerLookup(this, dynamicFields), fieldKey, InsightSingleSelectClick(this), isRequired, userInfoModel, description = fieldHelp, fieldType = "cloudDynamicForms", validators = cloudDynamicValidators)

        userPickerField.resetField()
        activity?.runOnUiThread {
            // Required state is switched on through the action built for this picker.
            setRequiredForDynamicForms(dynamicFieldsRules, requiredUserPickerAction(userPickerField))
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            userPickerField.hideField()
                        }
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                userPickerField.onValueChange(userPickerValueChangeAction(this))
            }
            fieldsArray!!.add(userPickerField)
            mainView.addView(userPickerField.getField())
        }
    }

    // Builds a cloud cascading select. Each allowed value becomes a parent option, and its
    // children are grouped under the parent id. Example:
    // [{id:1,value:"A",children:[{id:11,value:"A1"}]},{id:2,value:"B"}] gives parents A and B with
    // ids 1 and 2, and a single child group (1, [A1]) with ids (1, [11]).
    private fun getCloudDynamicCascadeFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        val fieldValues = ArrayList<String>()
        val fieldIds = ArrayList<Int>()
        // Parents without children get no entry in the child lists at all.
        val fieldSubValues: ArrayList<Pair<Int, ArrayList<String>>> = ArrayList()
        val fieldSubIds: ArrayList<Pair<Int, ArrayList<Int>>> = ArrayList()

        val allowedValues = dynamicFields.optJSONArray("allowedValues")
        allowedValues?.let { array ->
            for (i in 0 until array.length()) {
                val currentObject = array.getJSONObject(i)
                val children = ArrayList<String>()
                val childrenIds = ArrayList<Int>()
                val id = currentObject.optInt("id", 0)
                val value = currentObject.optString("value", "")
                fieldValues.add(value)
                fieldIds.add(id)
                // An empty children array adds no child group, the same as a missing one.
                if (currentObject.has("children")) {
                    val hasChildren = currentObject.optJSONArray("children")
                    if (hasChildren.length() > 0) {
                        val childLen = currentObject.optJSONArray("children").length()
                        // The range includes childLen, one past the last child; optJSONObject
                        // returns null there and the continue skips it.
                        for (j in 0..childLen) {
                            val theChild = currentObject.optJSONArray("children").optJSONObject(j)
                                    ?: continue
                            val theChildValue = theChild.optString("value", "")
                            val theChildId = theChild.optInt("id", 0)
                            children.add(theChildValue)
                            childrenIds.add(theChildId)
                        }
                        // Child groups are keyed by parent id, so the widget can look up the
                        // children of the chosen parent.
                        fieldSubValues.add(Pair(currentObject.optInt("id", 0), children))
                        fieldSubIds.add(Pair(currentObject.optInt("id", 0), childrenIds))
                    }
                }
            }
        }

        val fieldName = if (displayName.isEmpty()) {
            dynamicFields.optString("name", "")
        } else {
            displayName
        }
        val fieldKey = dynamicFields.optString("key", "")
        // The default click wrapper holds this instance and runs when the field is tapped.
        val defaultAction: () -> Unit = ScreenFieldsCascadeOnClickCallback(this)
        val isRequired = dynamicFields.optBoolean("required", false)
        val fieldHelp = dynamicFieldsRules.optString("fieldHelp", "")
        val cloudDynamicValidators = getCloudDynamicValidators(dynamicFieldsRules)
        // Parents and children are passed by name so the cascade widget gets both levels with
        // their ids.
        val cascadingField = CascadingSelectField(activity, rootView, fieldName, fieldValues, fieldIds, childItems = fieldSubValues, childItemsIDs = fieldSubIds, fieldID = fieldKey, onClick = defaultAction, required = isRequired, description = fieldHelp, validators = cloudDynamicValidators, fieldType = "cloudDynamicForms")

        cascadingField.resetField()
        activity?.runOnUiThread {
            setRequiredForDynamicForms(dynamicFieldsRules, requiredCascadeAction(cascadingField))
            val conditions = dynamicFieldsRules.optJSONArray("conditions")
            val actions = conditions?.getJSONArray(0)
            if (actions != null) {
                if (conditions.length() > 0) {
                    if (actions.length() > 0) {
                        val action = actions.getJSONObject(0)
                        if (action.has("targetId")) {
                            cascadingField.hideField()
                        }
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                cascadingField.onValueChange(cascadeValueChangeAction(this))
            }
            fieldsArray!!.add(cascadingField)
            mainView.addView(cascadingField.getField())
        }
    }

    // Builds a cloud single select, used for priority and select custom fields. Any value set
    // redraws the whole form, and the priority default is preselected with its clear button
    // disabled.
    private fun getCloudDynamicSelectFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {

        /**
         * get field value and display name
         */
        val dynamicFieldValues = arrayListOf<String>()
        // Despite the names, dynamicFieldValues holds the display texts and dynamicFieldDisplay
        // holds the ids.
        val dynamicFieldDisplay = arrayListOf<String>()

        val selectFieldFiltering = arrayListOf<Any>()

        val allowedValuesJoarray = dynamicFields.optJSONArray(/* name = */ "allowedValues")

        allowedValuesJoarray?.let {
            for (i in 0 until allowedValuesJoarray.length()) {
                val item = allowedValuesJoarray.getJSONObject(i)
                // An option's text is its "value", else its "name", else "".
                val displayType = item.optString(/* name = */ "value", item.optString(/* name = */ "name", ""))
                val valueType = item.optString(/* name = */ "id", "")
                dynamicFieldValues.add(displayType)
                dynamicFieldDisplay.add(valueType)
            }
        }


        // The field id is the createmeta "key", the same id that conditions and
        // getCloudInsightDataBodyString use.
        val dynamicCreateTaskFieldSelectField = SingleSelectField(
            context = activity,
            rootView = rootView,
            labelText = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
            items = dynamicFieldValues,
            itemsIDs = dynamicFieldDisplay,
            fieldID = dynamicFields.optString("key", ""),
            fieldType = "cloudDynamicForms",
            onSetValue = { _, _, _ ->
                conditionsArrayList.let {
                    // Every value set clears mainView and redraws from fieldsArray, whether or not
                    // conditions exist.
                    mainView.removeAllViews()
                    drawFieldsHandler(rootView)
                }
            },
            required = dynamicFields.optBoolean("required", false),
            description = dynamicFieldsRules.optString("fieldHelp", ""),
            validators = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules)
        )
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            // A "required" validation switches the widget's required flag on.
            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.setRequired(true)
            })

            if (dynamicFields.has("defaultValue")) {
                val schemaJsonObject = dynamicFields.optJSONObject("schema")

                // Only priority defaults are applied: the default's "name" is used both as stored
                // value and as display text, and the clear button is disabled so a priority always
                // stays set.
                if (schemaJsonObject?.optString("system", "") == "priority") {
                    dynamicCreateTaskFieldSelectField.setClearButtonEnabled(enable = false)
                    val taskPriorityValue = dynamicFields.optJSONObject(/* name = */ "defaultValue")?.optString(/* name = */ "name", "")
                    val taskPriorityDisplayValue = dynamicFields.optJSONObject(/* name = */ "defaultValue")?.optString(/* name = */ "name", "")
                    dynamicCreateTaskFieldSelectField.setValue(taskPriorityValue!!, taskPriorityDisplayValue!!)
                }
            }


            // The field starts hidden when its first condition group names a target field.
            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            // With conditions present, a value change also redraws, passing the current condition
            // list.
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskFieldSelectField.onValueChange { id, key, _ ->

                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            // Registration and view insertion happen on the UI thread, after all the set-up above.
            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }


    // Builds a cloud label picker. Typed text is looked up at the field's autoCompleteUrl, and a
    // value change redraws the form when conditions exist.
    private fun getCloudDynamicLabelField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        // An empty autoCompleteUrl still produces a request, built from the separator and the
        // encoded query alone.
        val autoCompleteUrl = dynamicFields.optString("autoCompleteUrl", "")
        // onSetValue does nothing; the redraw is attached through onValueChange further below.
        val dynamicCreateTaskFieldSelectField = LabelField(
            context = activity,
            rootView = rootView,
            labelText = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
            onSearchUsers = { query, dialog, selectedID, addChip ->
                getAutoCompleteSuggestions(autoCompleteUrl, query, dialog, selectedID, addChip)
            },
            fieldID = dynamicFields.optString("key", ""),
            onSetValue = { },
            required = dynamicFields.optBoolean("required", false),
            description = dynamicFieldsRules.optString("fieldHelp", ""),
            validators = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules),
            fieldType = "cloudDynamicForms"
        )
        // The widget is reset before it is wired up and shown.
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.setRequired(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            if (conditionsArrayList.isNotEmpty()) {
                // Any label change clears mainView and evaluates the conditions again through
                // drawFieldsHandler.
                dynamicCreateTaskFieldSelectField.onValueChange {

                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            // This widget's view is read from its field property, while the other cloud builders
            // call getField().
            mainView.addView(dynamicCreateTaskFieldSelectField.field)
        }
    }

    // Builds a cloud date or date-time field. schema.type ("date" or "datetime") becomes the
    // widget's dateTime kind, which the condition helpers later use to pick the day or minute
    // comparison.
    private fun getCloudDynamicDateFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, displayName: String) {
        // The strftime-style display formats and the en_US language are fixed here and do not
        // follow the user's settings.
        val dynamicCreateTaskFieldSelectField = DateTimeField(
            context = activity,
            rootView = rootView,
            labelText = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
            dateTime = dynamicFields.optJSONObject("schema")?.optString("type", ""),
            fieldID = dynamicFields.optString("key", ""),
            dateFormat = "%e/%b/%y",
            dateTimeFormat = "%e/%b/%y %I:%M %p",
            userLanguage = "en_US",
            onSetValue = { _, _ -> },
            required = dynamicFields.optBoolean("required", false),
            description = dynamicFieldsRules.optString("fieldHelp", ""),
            validators = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules),
            fieldType = "cloudDynamicForms"
        )
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.setRequired(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            // Date changes redraw the form only when conditions exist.
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskFieldSelectField.onValueChange { id, key ->

                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }

    // Builds a cloud checkbox group from allowedValues, with numeric ids. fieldName is passed
    // through to the widget; setCloudDynamicFields passes "components" for the system components
    // field and "" otherwise.
    private fun getCloudDynamicCheckBoxesField(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, fieldName: String = "", displayName: String) {
        /**
         * get field value and display name
         */
        val dynamicFieldValues = arrayListOf<String>()
        // Despite the name, dynamicFieldDisplay holds the numeric option ids and
        // dynamicFieldValues the texts.
        val dynamicFieldDisplay = arrayListOf<Int>()

        val allowedValuesJoarray = dynamicFields.optJSONArray(/* name = */ "allowedValues")

        // An empty or missing allowedValues gives a checkbox group with no items.
        if (allowedValuesJoarray != null && allowedValuesJoarray.length() > 0) {
            for (i in 0 until allowedValuesJoarray.length()) {
                val item = allowedValuesJoarray.getJSONObject(i)
                val valueType = item.optInt("id", 0)

                // The text falls back from "value" to "name", as in the single select builder.
                val displayType = item.optString(/* name = */ "value", item.optString(/* name = */ "name", ""))
                dynamicFieldValues.add(displayType)
                dynamicFieldDisplay.add(valueType)
            }
        }


        val dynamicCreateTaskFieldSelectField = CheckBoxesField(
            context = activity,
            rootView = rootView,
            labelText = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,

            items = dynamicFieldValues,
            itemsIDs = dynamicFieldDisplay,
            required = dynamicFields.optBoolean("required", false),
            fieldID = dynamicFields.optString(/* name = */ "key", ""),
            description = dynamicFieldsRules.optString("fieldHelp",""),
            fieldType = "cloudDynamicForms",
            validators = getCloudDynamicValidators(dynamicFieldsRules = dynamicFieldsRules),
            fieldName = fieldName
        )
        dynamicCreateTaskFieldSelectField.resetField()
        activity?.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskFieldSelectField.setRequired(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskFieldSelectField.hideField()
                    }
                }
            }
            // Checkbox changes redraw the form and evaluate the conditions again.
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskFieldSelectField.onValueChange {


                    /**
                     * do action
                     */
                    conditionsArrayList.let {
                        mainView.removeAllViews()
                        drawFieldsHandler(rootView, conditionsArrayList)
                    }
                }
            }

            fieldsArray!!.add(dynamicCreateTaskFieldSelectField)
            mainView.addView(dynamicCreateTaskFieldSelectField.getField())
        }
    }


    // Turns a rule's condition groups into DynamicFieldsConditionsModel entries stored under
    // parentFieldId. Example: parent "customfield_1" with [[{targetId:"customfield_2",
    // checkFunction:"isEqual"}]] gives ("customfield_1", [model with fieldId "customfield_2"]).
    // Nothing is stored while fieldsArray is still empty.
    private fun setCloudDynamicConditions(parentFieldId: String, conditions: JSONArray?) {
        if (!fieldsArray!!.isNullOrEmpty() && conditions != null) {

            // conditions is an array of arrays; an element that is not an array is skipped.
            for (k in 0 until conditions.length()) {
                val checkConditions = conditions.optJSONArray(k)

                if (checkConditions != null && checkConditions.length() > 0) {
                    for (i in 0 until checkConditions.length()) {
                        // Entries that are not objects, and empty objects, are skipped.
                        val conditionsObject = checkConditions.optJSONObject(i)
                        val targetId = conditionsObject?.optString(/* name = */ "targetId", "")
                        val checkFunction = conditionsObject?.optString(/* name = */ "checkFunction", "")
                        val expectedValue = conditionsObject?.optJSONArray(/* name = */ "expectedValue")


                        conditionsObject?.let {
                            if (conditionsObject.length() > 0) {
                                // Groups are merged into one flat list per parent id, so the
                                // boundary between groups is lost, and
                                // checkCloudDynamicFieldsConditionsToShowFields later lets the
                                // last condition decide.
                                val existingPairIndex = if (conditionsArrayList.isNotEmpty()) {
                                    conditionsArrayList.indexOfFirst { it.first == parentFieldId }.takeIf { it >= 0 }
                                } else null

                                // An existing parent id gets the new condition appended rather
                                // than a second entry.
                                if (existingPairIndex != null) {
                                    conditionsArrayList[existingPairIndex].second.add(
                                        DynamicFieldsConditionsModel(
                                            fieldId = targetId,
                                            dynamicConditions = arrayListOf(checkFunction!!),
                                            expectedValue = expectedValue,
                                            conditionItem = conditionsObject
                                        )
                                    )
                                } else {
                                    // The first condition seen for a parent id starts its entry.
                                    conditionsArrayList.add(
                                        Pair(
                                            parentFieldId, arrayListOf(
                                                DynamicFieldsConditionsModel(
                                                    fieldId = targetId,
                                                    dynamicConditions = arrayListOf(checkFunction!!),
                                                    expectedValue = expectedValue,
                                                    conditionItem = conditionsObject
                                                )
                                            )
                                        )
                                    )
                                }
                            }
                        }


                    }
                }


            }

        }
    }


    // Turns the rule's "validations" entries into validator models in the same order, each
    // carrying the rule's fieldId, the validation name, its details and the raw object. A missing
    // "validations" array throws.
    private fun getCloudDynamicValidators(dynamicFieldsRules: JSONObject): ArrayList<DynamicFieldsValidationsModel> {
        val validationsModel = arrayListOf<DynamicFieldsValidationsModel>()
        val validations = dynamicFieldsRules.getJSONArray("validations")

        if (validations.length() > 0) {
            // loop on validations
            for (i in 0 until validations.length()) {
                // Entries that are not objects make getJSONObject throw.
                val validationsObject = validations.getJSONObject(i)
                validationsModel.add(
                    DynamicFieldsValidationsModel(
                        /* fieldId = */ dynamicFieldsRules.optString("fieldId"),
                        /* validationName = */ validationsObject.optString("name", ""),
                        /* validationDetails = */ validationsObject.optString("details", ""),
                        /* validationsRulesItem = */ validationsObject
                    )
                )
            }
        }
        // An empty array gives an empty list, so the widget applies no validators.
        return validationsModel
    }

    // Builds a cloud text field. The type is "number" when the createmeta schema type is number,
    // and "singleLine" otherwise. Validators are applied before the widget is reset and shown.
    private fun getCloudDynamicTextFields(dynamicFieldsRules: JSONObject, dynamicFields: JSONObject, fieldName: String = "", displayName: String) {
        // activity is never null here, so the let always runs and the `!!` below never sees null.
        val dynamicCreateTaskTextField = activity?.let {
            MultilineTextField(
                context = it,
                rootView = rootView,
                labelText = if (displayName.isEmpty()) dynamicFields.optString("name", "") else displayName,
                required = dynamicFields.optBoolean("required", false),
                fieldID = dynamicFields.optString("key", ""),
                description = dynamicFieldsRules.optString("fieldHelp",""),
                type = if (dynamicFields.getJSONObject("schema").optString("type") == "number") "number" else "singleLine",
                fieldType = "cloudDynamicForms",
                fieldName = fieldName
            )
        }

        // Validations are attached before the reset, and the schema lookup above throws when
        // createmeta has no "schema".
        dynamicCreateTaskTextField!!.checkFieldValidations(
            validators = getCloudDynamicValidators(
                dynamicFieldsRules
            )
        )
        dynamicCreateTaskTextField.resetField()
        // Required state, hidden start, redraw hook and registration all happen on the UI thread.
        this.activity!!.runOnUiThread {

            setRequiredForDynamicForms(dynamicFieldsRules = dynamicFieldsRules, whenFound = {
                dynamicCreateTaskTextField.setRequired(true)
            })

            val conditions = dynamicFieldsRules.optJSONArray("conditions")

            val checkConditions = conditions?.optJSONArray(0)

            if (conditions != null && checkConditions != null) {
                if (conditions.length() > 0 && checkConditions.length() > 0) {
                    if (checkConditions.getJSONObject(0).has("targetId")) {
                        dynamicCreateTaskTextField.hideField()
                    }
                }
            }

            // Each text change redraws the form when conditions exist, so conditions on text
            // fields are evaluated again as the user types.
            if (conditionsArrayList.isNotEmpty()) {
                dynamicCreateTaskTextField.onValueChange {
                    /**
                     * do action
                     */
                    mainView.removeAllViews()
                    drawFieldsHandler(rootView, conditionsArrayList)
                }
            }

            fieldsArray!!.add(dynamicCreateTaskTextField)
            mainView.addView(dynamicCreateTaskTextField.getField())
        }
    }

    // Builds cloud dynamic fields from an object keyed by field id. Each entry's fieldTemplate
    // picks the builder, and the conditions are registered under that key.
    private fun drawCloudDynamicFields(data: JSONObject, projectId: Int?, reqCreate: JSONObject) {
        // The whole loop runs in one UI-thread block, and the builders post their own UI blocks
        // from inside it.
        this.activity!!.runOnUiThread {
            // loop dynamic tasks fields draw each request type
            val dynamicFields = data.optJSONObject("fields")
            dynamicFields.let { dynamicFieldsRules ->
                dynamicFieldsRules!!.keys().forEach { keyStr ->
                    /**
                     * loop on dynamic fields for each request type
                     */
                    val dynamicRules = dynamicFieldsRules.optJSONObject(keyStr) ?: JSONObject()
                    // The label is the rule's displayName, else the matching reqCreate field's
                    // label, else "" so the builder falls back to the createmeta name.
                    val displayName = getSingleFieldName(dynamicRules = dynamicRules, projectId = projectId, reqCreate = reqCreate)

                    // getString throws when an entry has no "fieldTemplate". Both select templates
                    // build a single select, and unknown templates draw nothing, though their
                    // conditions are still registered.
                    when (dynamicFieldsRules.optJSONObject(/* name = */ keyStr)!!.getString("fieldTemplate")) {
                        "text-field", "description-field" -> {
                            getCloudDynamicTextFields(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, fieldName = keyStr, displayName = displayName )
                        }
                        "select-field", "cascading-select-field" -> {
                            getCloudDynamicSelectFields(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, displayName = displayName )
                        }
                        "checkboxes-field" -> {
                            getCloudDynamicCheckBoxesField(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, fieldName = keyStr, displayName = displayName )
                        }
                        "label-field" -> {
                            getCloudDynamicLabelField(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, displayName = displayName )
                        }
                        "date-picker-field" -> {
                            getCloudDynamicDateFields(dynamicFieldsRules = dynamicFieldsRules, dynamicFields = dynamicRules, displayName = displayName )
                        }

                    }

                    /**
                     * run condition
                     */

                    val conditions = dynamicFieldsRules.optJSONArray("conditions")
                    // Conditions are registered after the builder call, so conditionsArrayList may
                    // still be empty when that builder checks it.
                    setCloudDynamicConditions(parentFieldId = keyStr, conditions = conditions)
                }
            }
        }
    }

    // Draws one reqCreate field description. Only entries that have a fieldType other than
    // "unsupported" and have "displayed" true are drawn, and the fieldType picks the builder. Any
    // exception is logged and does not stop the loop in showFields. The extender rules and
    // onSuccess follow after every call.
    private fun drawFields(data: JSONObject, integer: Int?, reqCreate: JSONObject) {
        try {
            if (data.has("fieldType") && data.optString("fieldType", "") != "unsupported") {
                if (data.optBoolean("displayed", false)) {
                    when (data.optString("fieldType", "")) {
                        "attachment" -> {
                            // The marker string keeps the attachments position in fieldsArray
                            // while the caller draws the view.
                            fieldsArray?.add("Attachments")
                            val description = data.optString("description", "")
                            addAttachmentsField(description)
                        }
                        "userpicker" -> {
                            // Preset values come from the query parameter named after the field
                            // id, when a uri was given.
                            getUserPickerField(data, integer, false, "",
                                    uri?.getQueryParameter(data.optString("fieldId", "")),
                                    onClick, ScreenFieldsUserPickerSearchCallback(this))
                        }
                        "organisationpicker" -> {
                            // The organisation picker is drawn only when the user belongs to at
                            // least one organisation.
                            val array = reqCreate.optJSONArray("userOrganisations")
                            if (array != null && array.length() > 0) {
                                val modifiedArray = org.json.JSONArray()
                                        .put(JSONObject()
                                                .put("name", when {
                                                    // The first entry, with id 0, is the option to share
                                                    // with no one; its text differs between cloud and
                                                    // server.
                                                    userInfoModel!!.isCloud!! -> {
                                                        activity.getString(R.string.noOne)
                                                    }
                                                    else -> {
                                                        activity.getString(R.string.privateRequest)
                                                    }
                                                })
                                                .put("id", 0)
                                                .put("avatarResId", R.drawable.share_with_no_one))
                                for (j in 0 until array.length()) {
                                    val jsonObject = array.getJSONObject(j)
                                    // Organisations start at index 1 so the no-one entry stays
                                    // first: two organisations give a three-entry array.
                                    modifiedArray.put(j + 1, JSONObject()
                                            .put("name", jsonObject.optString("name", ""))
                                            .put("id", jsonObject.optInt("id", 0))
                                            .put("avatarResId", R.drawable.share_with_organisation)
                                    )
                                }
                                // Passing organisations and no dataArray sends getSelectFields
                                // down its organisation path.
                                getSelectFields(data, idValue = uri?.getQueryParameter(data.optString("fieldId", "")),
                                        fieldType = data.optString("fieldType", ""), organisations = modifiedArray, onClick = onClick)
                            }
                        }
                        "textarea" -> {
                            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")))
                        }
                        "select" -> {
                            // Select fields must carry a "values" array, otherwise the `!!` throws
                            // and the error is logged.
                            getSelectFields(data, idValue = uri?.getQueryParameter(data.optString("fieldId", "")),
                                    dataArray = data.optJSONArray("values")!!, onClick = onClick)
                        }
                        "cascadingselect" -> {
                            // The query value is expected as "parentId,childId".
                            getCascadeFields(data, data.optJSONArray("values")!!, uri?.getQueryParameter(data.optString("fieldId", ""))
                                    ?.split(","), onClick)
                        }
                        "reporter" -> {
                            // Counting reporters keeps later positioned nFeed insertions after the
                            // reporter view, which is placed at index 0.
                            reporterFieldsCount++
                            getUserPickerField(data, integer, true, data.optString("fieldType", ""),
                                    uri?.getQueryParameter(data.optString("fieldId", "")),
                                    onClick, ScreenFieldsReporterSearchCallback(this))
                        }
                        "cmdbobjectpicker" -> {
                            // cmdbobjectpicker fields become cloud Insight pickers, multi or
                            // single according to their portal configuration.
                            getCloudInsightFields(data)
                        }
                        "text" -> {
                            // Text fields are matched to their requestTypeFields entry by fieldId:
                            // numeric schema types become number fields, and the rest go to
                            // checkForNFeed. A text field with no matching entry draws nothing.
                            if (insightFields != null && fieldsRestAPIData != null) {
                                val requestFields = fieldsRestAPIData.optJSONArray("requestTypeFields")!!
                                for (i in 0 until requestFields.length()) {
                                    val requestField = fieldsRestAPIData.optJSONArray("requestTypeFields")!!
                                            .optJSONObject(i)
                                    if (requestField.optString("fieldId", "") == data.optString("fieldId", "")) {
                                        if (requestField.optJSONObject("jiraSchema")?.optString("type") == "number") {
                                            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")),
                                                    fieldType = "number")
                                        } else {
                                            checkForNFeed(requestField, data)
                                        }
                                    }
                                }
                            } else if (insightFields == null) {
                                // Without Insight data, fieldsRestAPIData must be present; the
                                // `!!` throws otherwise, and that is logged.
                                val requestFields = fieldsRestAPIData?.optJSONArray("requestTypeFields")!!
                                for (i in 0 until requestFields.length()) {
                                    val requestField = fieldsRestAPIData.optJSONArray("requestTypeFields")!!.optJSONObject(i)
                                    if (requestField.optString("fieldId", "") == data.optString("fieldId", "")) {
                                        if (requestField.optJSONObject("jiraSchema")?.optString("type") == "number") {
                                            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")),
                                                    fieldType = "number")
                                        } else {
                                            checkForNFeed(requestField, data)
                                        }
                                    }
                                }
                            }
                        }
                        "date", "datetime", "duedate" -> {
                            // With REST field data, date fields are first checked for nFeed;
                            // without it they are drawn directly with the portal's calendar
                            // formats and the user's language key.
                            if (fieldsRestAPIData != null) {
                                checkForNFeedFields(data.optString("fieldType", ""), data)
                            } else {
                                getDateFields(data, data.optString("fieldType", ""),
                                        uri?.getQueryParameter(data.optString("fieldId", "")),
                                        fieldsData!!.optJSONObject("reqCreate")
                                                ?.optJSONObject("calendarParams")?.optString("dateIfFormat", ""),
                                        fieldsData.optJSONObject("reqCreate")
                                                ?.optJSONObject("calendarParams")?.optString("dateTimeIfFormat", ""),
                                        fieldsData.optJSONObject("user")
                                                ?.optJSONObject("language")?.optString("key"), onClick)
                            }
                        }
                        "radio" -> {
                            // The preset radio value must be numeric, because toInt throws
                            // otherwise and the field is skipped.
                            getRadioButtonsFields(data, data.optJSONArray("values")!!,
                                    uri?.getQueryParameter(data.optString("fieldId", ""))?.toInt())
                        }
                        "multiselect" -> {
                            getMultiSelectFields(data, data.optJSONArray("values")!!)
                        }
                        "labelpicker" -> {
                            getLabelField(data, uri?.getQueryParameter(data.optString("fieldId", ""))?.split(","),
                                    onClick, ScreenFieldsLabelSearchCallback(this))
                        }
                        "multiuserpicker" -> {
                            if (fieldsRestAPIData != null) {
                                // The `!!` requires a project id for this path.
                                checkForNFeedFields(data.optString("fieldType", ""), data, integer!!)
                            } else {
                                getMultiUserPickerField(data, integer, uri?.getQueryParameter(data.optString("fieldId", ""))?.split(","),
                                        onClick, ScreenFieldsDrawUserSearchCallback(this))
                            }
                        }
                        "checkbox" -> {
                            getCheckBoxesField(data, data.optJSONArray("values")!!)
                        }
                    }
                    // Counts only fields whose branch finished without throwing, so a field that
                    // failed does not advance the fieldsDataArray position.
                    fieldIndex++
                }
            }
        } catch (fe: Exception) {
            val lfs = LogFileClass(activity)
            lfs.error("======> drawFields Exception")
            lfs.exception(fe)
            lfs.error("======> drawFields Exception")
        }
        // Server extender rules are applied again after every drawn field, so fields drawn later
        // are hidden and hooked as well. The `!!` sits outside the try, so a null userInfoModel
        // throws to the caller.
        if (dynamicFormsRules.size > 0 && userInfoModel!!.isCloud!!.not()) {
            checkDynamicRulesFields()
        }
        if (!cloudDynamicFormsIsLoading) {
            // Fires after every field unless cloud dynamic forms have marked themselves as
            // loading.
            onSuccess()
        }
    }

    // Decides how a non-numeric text field is drawn. Summary, description and environment become
    // text fields. nFeed custom fields are queued for the configuration request and not drawn yet.
    // Custom ids listed in insightFields become Insight pickers, and anything else becomes a plain
    // text field.
    private fun checkForNFeed(requestField: JSONObject, data: JSONObject) {
        var isDrawn = false
        if (requestField.optJSONObject("jiraSchema")!!.optString("system", "") == "summary"
                || requestField.optJSONObject("jiraSchema")!!.optString("system", "") == "description"
                || requestField.optJSONObject("jiraSchema")!!.optString("system", "") == "environment") {
            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")))
            isDrawn = true
        } else if (requestField.optJSONObject("jiraSchema")!!.optString("custom", "").indexOf("com.valiantys.jira.plugins.SQLFeed") > -1) {
            // Queued nFeed fields get no view now; they are drawn when the configuration response
            // arrives.
            nFeedFieldsArray.add(requestField)
            nFeedFieldsStringAPI += "&fieldId=" + requestField.optString("fieldId", "")
            isDrawn = true
        } else {
            if (insightFields != null) {
                // Every entry is checked, so a field matching more than one Insight entry gets
                // more than one picker.
                for (ii in 0 until insightFields.optJSONArray("customFieldEntries")!!.length()) {
                    val customFieldObj = insightFields.optJSONArray("customFieldEntries")?.optJSONObject(ii)
                    val isMulti = getIsMulti(customFieldObj)
                    // Matching is by numeric custom id: jiraSchema.customId against the entry's
                    // customFieldId.
                    if (requestField.optJSONObject("jiraSchema")?.optInt("customId", 0) == customFieldObj?.optInt("customFieldId", 0)) {
                        isDrawn = true
                        val resourcePathServiceDesk = customFieldObj!!
                                .optString("resourcePathServiceDesk", "")
                        // The entry's "multiple" flag, or else its "multi" flag, picks the single
                        // or multiple picker.
                        if (isMulti.not()) {
                            // Without a service-desk resource path, the generic Insight
                            // service-desk path is used and searched with GET (isGet true).
                            if (resourcePathServiceDesk.isEmpty()) {
                                getInsightSingleSelectField("${userInfoModel?.url}/rest/insight/1.0/servicedesk/1",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false), true)
                            } else {
                                // With a resource path, searches are POSTed to that path's objects
                                // endpoint for this request type.
                                getInsightSingleSelectField("${userInfoModel?.url}/rest/insight_servicedesk/1.0/" +
                                        "$resourcePathServiceDesk/$requestTypesID/objects",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false))
                            }
                        } else {
                            if (resourcePathServiceDesk.isEmpty()) {
                                getInsightMultipleSelectField("${userInfoModel?.url}/rest/insight/1.0/servicedesk/1",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false), true)
                            } else {
                                getInsightMultipleSelectField("${userInfoModel?.url}/rest/insight_servicedesk/1.0/" +
                                        "$resourcePathServiceDesk/$requestTypesID/objects",
                                        data, customFieldObj, customFieldObj.optBoolean("reference", false))
                            }
                        }
                    }
                }
            }
        }
        // A field that nothing above claimed falls back to a plain text field with its preset
        // value.
        if (isDrawn.not()) {
            getTextFields(data, value = uri?.getQueryParameter(data.optString("fieldId", "")))
        }
    }

    // Hides or shows dynamic-rule fields on a screen, matching each field's id
    // against the related field ids.
    private fun hideDynamicRulesField(relatedItems: ArrayList<Pair<String, ArrayList<JSONObject>>>) {
        // For each related id in the rules, any field whose id occurs inside that related id
        // string is hidden. Matching is by substring, so related id "customfield_100" also hides a
        // field with id "customfield_10".
        for (i in relatedItems.indices) {
            for (j in fieldsArray.indices) {
                when (fieldsArray[j]) {
                    is  MultilineTextField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  MultilineTextField).fieldId) != -1) { (fieldsArray[j] as  MultilineTextField).hideField() } }
                    is  SingleSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  SingleSelectField).fieldId!!) != -1) { (fieldsArray[j] as  SingleSelectField).hideField() } }
                    is  DateTimeField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  DateTimeField).fieldId!!) != -1) { (fieldsArray[j] as  DateTimeField).hideField() } }
                    is  SingleUserPickerField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  SingleUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  SingleUserPickerField).hideField() } }
                    is  MultiUserPickerField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  MultiUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  MultiUserPickerField).hideField() } }
                    is  LabelField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  LabelField).fieldId!!) != -1) { (fieldsArray[j] as  LabelField).hideField() } }
                    is  MultiSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  MultiSelectField).fieldId!!) != -1) { (fieldsArray[j] as  MultiSelectField).hideField() } }
                    is  CascadingSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  CascadingSelectField).fieldId!!) != -1) { (fieldsArray[j] as  CascadingSelectField).hideField() } }
                    is  CheckBoxesField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  CheckBoxesField).fieldId!!) != -1) { (fieldsArray[j] as  CheckBoxesField).hideField() } }
                    is  RadioSelectField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  RadioSelectField).fieldId!!) != -1) { (fieldsArray[j] as  RadioSelectField).hideField() } }
                    is  ReadOnlyTextField->
                    { if (relatedItems[i].first.indexOf((fieldsArray[j] as  ReadOnlyTextField).fieldId) != -1) { (fieldsArray[j] as  ReadOnlyTextField).hideField() } }
                }
            }
        }
    }

    // Hides every field whose id occurs inside the given id string, with the same substring
    // matching as hideDynamicRulesField.
    internal fun hideSpecifiedDynamicRulesField(relatedFieldsId: String) {
        for (j in fieldsArray.indices) {
            when (fieldsArray[j]) {
                is  MultilineTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultilineTextField).fieldId) != -1) { (fieldsArray[j] as  MultilineTextField).hideField() } }
                is  SingleSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleSelectField).fieldId!!) != -1) { (fieldsArray[j] as  SingleSelectField).hideField() } }
                is  DateTimeField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  DateTimeField).fieldId!!) != -1) { (fieldsArray[j] as  DateTimeField).hideField() } }
                is  SingleUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  SingleUserPickerField).hideField() } }
                is  MultiUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  MultiUserPickerField).hideField() } }
                is  LabelField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  LabelField).fieldId!!) != -1) { (fieldsArray[j] as  LabelField).hideField() } }
                is  MultiSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiSelectField).fieldId!!) != -1) { (fieldsArray[j] as  MultiSelectField).hideField() } }
                is  CascadingSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CascadingSelectField).fieldId!!) != -1) { (fieldsArray[j] as  CascadingSelectField).hideField() } }
                is  CheckBoxesField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CheckBoxesField).fieldId!!) != -1) { (fieldsArray[j] as  CheckBoxesField).hideField() } }
                is  RadioSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  RadioSelectField).fieldId!!) != -1) { (fieldsArray[j] as  RadioSelectField).hideField() } }
                is  ReadOnlyTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  ReadOnlyTextField).fieldId) != -1) { (fieldsArray[j] as  ReadOnlyTextField).hideField() } }
            }
        }
    }

    // Shows every field whose id occurs inside the given id string, the counterpart of
    // hideSpecifiedDynamicRulesField.
    internal fun showDynamicRulesField(relatedFieldsId: String) {
        for (j in fieldsArray.indices) {
            when (fieldsArray[j]) {
                is  MultilineTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultilineTextField).fieldId) != -1) { (fieldsArray[j] as  MultilineTextField).showField() } }
                is  SingleSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleSelectField).fieldId!!) != -1) { (fieldsArray[j] as  SingleSelectField).showField() } }
                is  DateTimeField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  DateTimeField).fieldId!!) != -1) { (fieldsArray[j] as  DateTimeField).showField() } }
                is  SingleUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  SingleUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  SingleUserPickerField).showField() } }
                is  MultiUserPickerField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiUserPickerField).fieldId!!) != -1) { (fieldsArray[j] as  MultiUserPickerField).showField() } }
                is  LabelField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  LabelField).fieldId!!) != -1) { (fieldsArray[j] as  LabelField).showField() } }
                is  MultiSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  MultiSelectField).fieldId!!) != -1) { (fieldsArray[j] as  MultiSelectField).showField() } }
                is  CascadingSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CascadingSelectField).fieldId!!) != -1) { (fieldsArray[j] as  CascadingSelectField).showField() } }
                is  CheckBoxesField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  CheckBoxesField).fieldId!!) != -1) { (fieldsArray[j] as  CheckBoxesField).showField() } }
                is  RadioSelectField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  RadioSelectField).fieldId!!) != -1) { (fieldsArray[j] as  RadioSelectField).showField() } }
                is  ReadOnlyTextField->
                { if (relatedFieldsId.indexOf((fieldsArray[j] as  ReadOnlyTextField).fieldId) != -1) { (fieldsArray[j] as  ReadOnlyTextField).showField() } }
            }
        }
    }

    /**
    * Builds form fields into mainView and applies dynamic show/hide and required rules. Each rule
    * pairs a key string naming controlling fields with groups; each group pairs an id passed to
    * show/hide with its option objects carrying "optionId" and "relatedFields".
    */
    // Hides the fields controlled by each dynamic rule and re-evaluates the rule when the controlling field changes.
    private fun checkDynamicRulesFields() {
        // i indexes the rule and is captured by each listener below, so a value change is
        // evaluated against the rule that matched when the listener was attached.
        for (i in 0 until dynamicFormsRules.size) {
            for (j in 0 until fieldsArray.size) {
                when (fieldsArray[j]) {
                    is MultilineTextField -> {
                        // A text field as controlling field only hides the related fields; no
                        // listener is attached, so its value never shows them again.
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as MultilineTextField).fieldId) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                        }
                    }
                    is SingleSelectField -> {
                        // The controlling field id is searched inside the rule's key string, again
                        // with substring matching.
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as SingleSelectField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as SingleSelectField).onValueChange { _, selectedItemId, _ ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId, i)
                            }
                        }
                    }
                    is DateTimeField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as DateTimeField).fieldId!!) != -1) {
                            // Date changes pass the text value, which has to equal an option id
                            // for the related fields to show.
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as DateTimeField).onValueChange { value, _ ->
                                addSingleSelectDynamicRulesOnSetValue(value, i)
                            }
                        }
                    }
                    is SingleUserPickerField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as SingleUserPickerField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as SingleUserPickerField).onValueChange { selectedItemId ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId, i)
                            }
                        }
                    }
                    is MultiUserPickerField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as MultiUserPickerField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as MultiUserPickerField).onValueChange { selectedItemsId ->
                                addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId, i)
                            }
                        }
                    }
                    is LabelField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as LabelField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as LabelField).onValueChange { selectedItemId ->
                                addMultiSelectDynamicRulesOnSetValueAction(selectedItemId, i)
                            }
                        }
                    }
                    is MultiSelectField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as MultiSelectField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as MultiSelectField).onValueChange { selectedItemsId ->
                                addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId, i)
                            }
                        }
                    }
                    is CascadingSelectField -> {
                        // For a cascading select, the matched field itself is hidden; the related
                        // fields are neither hidden nor hooked.
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as CascadingSelectField).fieldId!!) != -1) {
                            (fieldsArray[j] as CascadingSelectField).hideField()
                        }
                    }
                    is CheckBoxesField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as CheckBoxesField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as CheckBoxesField).onValueChange { selectedItemsId ->
                                addMultiSelectDynamicRulesOnSetValueAction(ArrayList(selectedItemsId.map { it.toString() }), i)
                            }
                        }
                    }
                    is RadioSelectField -> {
                        if (dynamicFormsRules[i].first.indexOf((fieldsArray[j] as RadioSelectField).fieldId!!) != -1) {
                            hideDynamicRulesField(dynamicFormsRules[i].second)
                            (fieldsArray[j] as RadioSelectField).onValueChange { selectedItemId ->
                                addSingleSelectDynamicRulesOnSetValue(selectedItemId.toString(), i)
                            }
                        }
                    }
                }
            }
        }
    }

    // Shows or hides each related group of rule mainPosition according to the selected option id.
    // Options are scanned in order: each non-matching option hides the group and clears its
    // required fields, and a match shows the group, makes its fields required and stops the scan.
    // Example: options [o1, o2] with o2 selected hides, then shows, so the group ends visible.
    internal fun addSingleSelectDynamicRulesOnSetValue(selectedItemId: String, mainPosition: Int) {
        for (i in 0 until dynamicFormsRules[mainPosition].second.size) {
            for ((k, relatedOption) in dynamicFormsRules[mainPosition].second[i].second.withIndex()) {
                // If value is on checked position checker will show dynamicRulesField otherwise will hide it.
                if (relatedOption.optString("optionId", "") == selectedItemId) {
                    // The group key can contain several field ids, since showDynamicRulesField
                    // matches by substring.
                    showDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                    checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), false)

                    break
                } else {
                    hideSpecifiedDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                    // The required flags are cleared only for the related fields of the
                    // non-matching option, not for the whole group.
                    checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), true)
                }
            }
        }
    }

    // Multi-value counterpart of addSingleSelectDynamicRulesOnSetValue: a group is shown as soon
    // as any selected id equals any of its option ids, and each comparison that fails on the way
    // hides it and clears its required fields. Example: selected ["2"] against options [1, 2]
    // hides, then shows.
    internal fun addMultiSelectDynamicRulesOnSetValueAction(selectedItemsId: ArrayList<String>, mainPosition: Int) {
        for (i in 0 until dynamicFormsRules[mainPosition].second.size) {
            if (selectedItemsId.size > 0) {
                // The labelled break leaves the option loop of this group only; the next group is
                // still evaluated.
                labelOptions@ for ((k, relatedOption) in dynamicFormsRules[mainPosition].second[i].second.withIndex()) {
                    for (s in 0 until selectedItemsId.size) {
                        // If value is on checked position checker will show dynamicRulesField otherwise will hide it.
                        if (relatedOption.optString("optionId", "") == selectedItemsId[s]) {
                            showDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                            checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), false)

                            break@labelOptions
                        } else {
                            hideSpecifiedDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
                            checkDynamicRulesFieldIfRequired(relatedOption.optJSONArray("relatedFields"), true)
                        }
                    }
                }
            } else {
                // An empty selection hides the group but leaves the required flags as they are.
                hideSpecifiedDynamicRulesField(dynamicFormsRules[mainPosition].second[i].first)
            }
        }
    }

    // For each related field marked "isRequired", every field whose id occurs inside the related
    // id string is made required when isHidden is false and optional when it is true. The pair
    // (id, floating label) is added to or removed from dynamicFormsRequiredFields at the same
    // time.
    internal fun checkDynamicRulesFieldIfRequired(relatedFields: JSONArray?, isHidden: Boolean = false) {
        for (i in 0 until fieldsArray.size) {
            // A null or empty relatedFields array changes nothing.
            if (relatedFields != null && relatedFields.length() > 0) {
                for (j in 0 until relatedFields.length()) {
                    val relatedFieldId = relatedFields.getJSONObject(j).optString("fieldId", "")
                    val relatedFieldIsRequired = relatedFields.getJSONObject(j).optBoolean("isRequired", false)

                    when (fieldsArray[i]) {
                        is MultilineTextField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as MultilineTextField).fieldId) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as MultilineTextField).required = !isHidden
                                // The floating label text is stored as the field name, so the pair
                                // matches only while the label stays the same.
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as MultilineTextField).floatingLabelText, isHidden)
                            }
                        }
                        is SingleSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as SingleSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as SingleSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as SingleSelectField).floatingLabelText, isHidden)
                            }
                        }
                        is DateTimeField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as DateTimeField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as DateTimeField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as DateTimeField).floatingLabelText, isHidden)
                            }
                        }
                        is SingleUserPickerField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as SingleUserPickerField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as SingleUserPickerField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as SingleUserPickerField).floatingLabelText, isHidden)
                            }
                        }
                        is MultiUserPickerField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as MultiUserPickerField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as MultiUserPickerField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as MultiUserPickerField).floatingLabelText, isHidden)
                            }
                        }
                        is LabelField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as LabelField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as LabelField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as LabelField).floatingLabelText, isHidden)
                            }
                        }
                        is MultiSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as MultiSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as MultiSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as MultiSelectField).floatingLabelText, isHidden)
                            }
                        }
                        is CascadingSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as CascadingSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as CascadingSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as CascadingSelectField).floatingLabelText, isHidden)
                            }
                        }
                        is CheckBoxesField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as CheckBoxesField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as CheckBoxesField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as CheckBoxesField).floatingLabelText, isHidden)
                            }
                        }
                        is RadioSelectField -> {
                            if (relatedFieldId.indexOf((fieldsArray[i] as RadioSelectField).fieldId!!) != -1 && relatedFieldIsRequired) {
                                (fieldsArray[i] as RadioSelectField).required = !isHidden
                                fillDynamicRequiredFieldsArray(relatedFieldId, (fieldsArray[i] as RadioSelectField).floatingLabelText, isHidden)
                            }
                        }
                    }
                }
            }
        }
    }

    // Keeps at most one copy of each (id, label) pair. Pair equality is by value, so add and
    // remove find entries built from other Pair instances with the same strings.
    private fun fillDynamicRequiredFieldsArray(relatedFieldId: String, relatedFieldName: String,
                                               hideDynamicFieldRules: Boolean) {
        if (!hideDynamicFieldRules) {
            if (dynamicFormsRequiredFields.indexOf(Pair(relatedFieldId, relatedFieldName)) == -1) {
                dynamicFormsRequiredFields.add(Pair(relatedFieldId, relatedFieldName))
            }
        } else {
            if (dynamicFormsRequiredFields.isNotEmpty()) {
                // Removing an absent pair does nothing.
                dynamicFormsRequiredFields.remove(Pair(relatedFieldId, relatedFieldName))
            }
        }
    }

    // Insight fields on cloud pick the multi picker when portalFieldConfiguration.isMulti is true
    // and the single picker otherwise.
    private fun getCloudInsightFields(data: JSONObject) {
        if (data.optJSONObject("portalFieldConfiguration")?.optBoolean("isMulti", false) == true) {
            getCloudInsightMultiSelect(data)
        } else {
            getCloudInsightSingleSelect(data)
        }
    }

    private fun getCloudInsightSingleSelect(data: JSONObject) {
        // The single cloud Insight picker has no search callback and an empty click handler; the
        // positional arguments after description are passed through to the widget.
        val field = SingleUserPickerField(
                context = activity,
                rootView = rootView,
                labelText = getLabelText(data),
                onSearchUsers = { _, _, _, _ ->
                },
                fieldID = data.optString("fieldId", ""),
                onClick = {
                },
                required = data.optBoolean("required", false),
                userInfoModel = userInfoModel,
                description = data.optString("description", ""),
                hasClear = true,
                null, false, 0, null, {}, true, true
        )

        if (fieldsDataArray!!.isNotEmpty()) {
            // The previous build must hold a SingleUserPickerField at the same position; the
            // literal text "null" marks an empty value and is not copied.
            if ((fieldsDataArray[fieldIndex] as SingleUserPickerField).value != "null") {
                field.setValue(
                        (fieldsDataArray[fieldIndex] as SingleUserPickerField).selectedID,
                        (fieldsDataArray[fieldIndex] as SingleUserPickerField).value, (fieldsDataArray[fieldIndex] as SingleUserPickerField).userAvatar!!
                )
            }
        }

        // Unlike the dynamic-forms builders, this one registers and adds the view on the calling
        // thread.
        fieldsArray.add(field)
        mainView.addView(field.field)
    }

    private fun getCloudInsightMultiSelect(data: JSONObject) {
        val labelText = getLabelText(data)
        val fieldId  = data.optString("fieldId", "")
        val required = data.optBoolean("required", false)

        // Searches send the typed text and the current form values to the field's autoCompleteUrl
        // through insightGetCloudDataAPICall.
        var field = MultiUserPickerField(
            this@ScreenFields.activity,
            this@ScreenFields.rootView,
            labelText,
            { searchedText, dialog, selectedID, addChip ->
                insightGetCloudDataAPICall(
                    data.optString("autoCompleteUrl", ""),
                    searchedText,
                    dialog,
                    selectedID,
                    addChip
                )
            },
            fieldId,
            {
                // Clicking resets the same-position field of the previous build to one empty id,
                // name and avatar.
                if (fieldsDataArray!!.isNotEmpty()) {
                    val selectedField = fieldsDataArray[fieldIndex] as MultiUserPickerField
                    selectedField.setValues(
                        mutableListOf<String>(""),
                        mutableListOf<String>(""),
                        mutableListOf<String>("")
                    )
                }
            },
            required,
            userInfoModel,
            data.optString("description", ""),
            isInsight = true,
            fieldCustomId = data.optString("fieldId", "0")
        )

        // Values of the previous build are copied by position, so that list must hold a
        // MultiUserPickerField at fieldIndex.
        if (fieldsDataArray!!.isNotEmpty()) {
            val selectedField = fieldsDataArray[fieldIndex] as MultiUserPickerField
            field.setValues(
                selectedField.selectedID,
                selectedField.value,
                selectedField.avatars
            )
        }

        fieldsArray!!.add(field)
        mainView.addView(field.getField())
    }

    // POSTs a cloud Insight search to the instance base URL plus url. The body carries the current
    // form values and the typed query. On success the results are shown in the dialog; no failure
    // handler is attached, so a failed search leaves the dialog as it is.
    internal fun insightGetCloudDataAPICall(
        url: String,
        searchedText: String,
        dialog: MaterialDialog,
        selectedID: Any?,
        addChip: (String, String, String) -> Unit
    ) {
        // The result list is filled by onGetCloudInsightFieldDataArrayPromiseSuccess and then
        // handed to the adapter.
        var dialogUsers : ArrayList<PersonModel> = arrayListOf()
        val utils: UtilsClass = UtilsClass()
        // The positional nulls are passed through to doPromise unchanged; the body is the last
        // argument.
        val promise = utils.doPromise(
            activity!! as AppCompatActivity,
            mapOf(
                userInfoModel!!.authentication,
                "Content-Type" to "application/json"
            ),
            "ScreenFields",
            "${userInfoModel.url}${url}",
            "POST",
            null,
            null,
            null,
            null,
            JSONObject().put("fieldValueMap", JSONObject(getCloudInsightDataBodyString()))
                .put("query", searchedText).toString(),
        )

        // Only success is handled; the promise's failure path is not observed here.
        promise.success {
            onGetCloudInsightFieldDataArrayPromiseSuccess(
                it,
                selectedID,
                dialogUsers,
                dialog,
                addChip
            )
        }
    }

    // Turns a cloud Insight "results" array into PersonModel rows and shows them in the dialog.
    // Objects already selected are left out. When selectedID is neither a String nor an ArrayList,
    // for example null, no row is added.
    internal fun onGetCloudInsightFieldDataArrayPromiseSuccess(
        it: Any?,
        selectedID: Any?,
        persons: ArrayList<PersonModel>,
        dialog: MaterialDialog,
        addChip: (String, String, String) -> Unit
    ) {
        try {
            // The response must be a JSON object with a "results" array; anything else throws, and
            // that is caught and logged below.
            for (index in 0 until (it as JSONObject?)?.getJSONArray("results")?.length()!!) {
                var tempObject = (it as JSONObject?)!!.getJSONArray("results").getJSONObject(index)
                var attributes = tempObject.optJSONArray("attributes")
                // Example: selectedID "42" leaves out the object with id "42"; a selected list
                // ["7"] leaves out the object with id "7".
                if((selectedID is ArrayList<*> && selectedID.indexOf(tempObject.optString("id", "")) == -1) || (selectedID is String && selectedID != tempObject.optString("id", ""))) {
                    // The display name is the first value of the first attribute, else the
                    // object's label; a missing "avatar" object makes the `!!` throw.
                    persons.add(
                        PersonModel(
                            tempObject.optString("id", ""),
                            (if (attributes != null && attributes.length() > 0) attributes.getJSONObject(0)
                                ?.optJSONArray("objectAttributeValues")
                                ?.getJSONObject(0)
                                ?.optString("displayValue", "")!! else tempObject.optString("label", "")),
                            getInsightDescription(attributes),
                            tempObject.optJSONObject("avatar")?.optString("url288", "")!!,
                            tempObject.optJSONObject("avatar")?.optJSONObject("mediaClientConfig")
                        )
                    )
                }
            }
            // Binding the list and hiding the loader happen on the UI thread; tapping a row adds a
            // chip with that row's id, name and avatar.
            activity?.runOnUiThread(Runnable {
                val recyclerView = dialog.getCustomView().findViewById<RecyclerView>(R.id.userPickerRecyclerView)
                recyclerView.scheduleLayoutAnimation()
                recyclerView.layoutManager = LinearLayoutManager(activity)
                recyclerView.adapter = PersonAdapter(
                    activity, userInfoModel,
                    persons, picasso,
                    { person ->
                        addChip(person.userId, person.userName, person.userAvatar)
                    })
                dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).hide()
            })
        } catch (ex: Exception) {
            // Errors are written to both logs, and the dialog's loader stays visible.
            UtilsClass.writeLogs(activity,"", "insightGetDataAPICall", null, false, null, ex)
            val logFile = LogFileClass(activity!!)
            logFile.error("======> onGetInsightFieldDataArrayPromise Exception")
            logFile.exception(ex)
            logFile.error("======> onGetInsightFieldDataArrayPromise Exception")
        }
    }

    // Builds a subtitle from an Insight object's attributes: with exactly three it is "second |
    // third", with exactly two it is the second, and otherwise it is "". The first attribute is
    // used as the name by the caller.
    private fun getInsightDescription(attributes: JSONArray?) : String
    {
        // Each attribute must have at least one objectAttributeValues entry, or the lookup throws.
        if(attributes != null && attributes.length() == 3)
        {
            return "${attributes?.getJSONObject(1)?.optJSONArray("objectAttributeValues")!!.getJSONObject(0).optString("displayValue", "")} | ${attributes?.getJSONObject(2)?.optJSONArray("objectAttributeValues")?.getJSONObject(0)?.optString("displayValue", "")!!}"
        }
        else if(attributes != null && attributes.length() == 2)
        {
            return attributes?.getJSONObject(1)?.optJSONArray("objectAttributeValues")?.getJSONObject(0)?.optString("displayValue", "")!!
        }

        return ""
    }

    // Builds a JSON object string mapping field ids to the values currently entered on the screen.
    private fun getCloudInsightDataBodyString(): String {
        // Members are joined by hand: the first one has no leading comma and every later one gets
        // one. Only fields with a value contribute. Example: text cf_1 "a" and select cf_2 with id
        // 3 give {"cf_1":"a","cf_2":"3"}.
        var result: String? = ""
        if (fieldsArray != null) {
            for (field in fieldsArray!!) {
                if (field is MultilineTextField) {
                    // Only text values are escaped with JSONObject.quote; ids and dates are
                    // inserted inside plain quotes.
                    if ((field.value?.length ?: 0) > 0) {
                        result += if (result!!.isEmpty()) "\"${field.fieldId}\":${JSONObject.quote(field.value)}" else ",\"${field.fieldId}\":${JSONObject.quote(field.value)}"
                    }
                }
                else if(field is SingleSelectField)
                {
                    // Single selects send their selected id, not their label.
                    if (field.selectedID.isNotEmpty()) {
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${field.selectedID}\"" else ",\"${field.fieldId}\":\"${field.selectedID}\""
                    }
                }
                else if(field is DateTimeField)
                {
                    if (field.selectedDate != null) {
                        // Date-only fields send yyyy-MM-dd; date-time fields send a full timestamp
                        // with milliseconds and a numeric zone offset, both in the default time
                        // zone.
                        if (field.dateTime != "datetime") {
                            val formatter = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) else SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
                            formatter.timeZone = TimeZone.getDefault()
                            result += if (result!!.isEmpty()) "\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\"" else ",\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\""
                        }
                        else
                        {
                            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                            formatter.timeZone = TimeZone.getDefault()
                            result += if (result!!.isEmpty()) "\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\"" else ",\"${field.fieldId}\":\"${formatter.format(field.selectedDate!!)}\""
                        }
                    }
                }
                else if (field is SingleUserPickerField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        // A reporter picker always uses the key "reporter" instead of its own
                        // field id.
                        result += if(field.isReporter) (if(result?.length!! > 0) ",\"reporter\":\"${field.selectedID}\"" else "\"reporter\":\"${field.selectedID}\"") else if (result!!.isEmpty()) "\"${field.fieldId}\":\"${field.selectedID}\"" else ",\"${field.fieldId}\":\"${field.selectedID}\""
                    }
                }
                else if (field is MultiUserPickerField)
                {
                    // Multiple ids are joined into one comma-separated string: ["a", "b"] becomes
                    // "a,b".
                    if (field.selectedID.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedID)
                        {
                            var temp = item
                            if(resultStr.isNotEmpty())
                            {
                                temp = ",$item"
                            }
                            resultStr += temp
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is LabelField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedID)
                        {
                            resultStr += if (resultStr.isEmpty()) item.toString() else ",$item"
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is MultiSelectField)
                {
                    if (field.selectedIDs.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedIDs)
                        {
                            resultStr += if (resultStr.isEmpty()) item.toString() else ",$item"
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is CascadingSelectField)
                {
                    // A cascading parent is sent under the field id and its child under "<field
                    // id>:1".
                    if((field.mainValue?.length ?: 0) > 0) {
                        result += if (result!!.isEmpty()) "\"${field.fieldId!!}\":\"${field.mainSelectedID}\"" else ",\"${field.fieldId!!}\":\"${field.mainSelectedID}\""
                    }
                    if((field.childValue?.length ?: 0) > 0) {
                        result += if (result!!.isEmpty()) "\"${field.fieldId!!}:1\":\"${field.childSelectedID}\"" else ",\"${field.fieldId!!}:1\":\"${field.childSelectedID}\""
                    }
                }
                else if(field is CheckBoxesField)
                {
                    if (field.selectedID.isNotEmpty()) {
                        var resultStr = ""
                        for(item in field.selectedID)
                        {
                            // Checkbox ids go through toInt, so a stored id of 12 is sent as "12".
                            resultStr += if (resultStr.count() == 0) item.toInt().toString() else ",${item.toInt()}"
                        }
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${resultStr}\"" else ",\"${field.fieldId}\":\"${resultStr}\""
                    }
                }
                else if(field is RadioSelectField)
                {
                    // 0 means no radio option is chosen, so that field is left out.
                    if(field.selectedID != 0)
                    {
                        result += if(result!!.isEmpty()) "\"${field.fieldId}\":\"${field.selectedID}\"" else ",\"${field.fieldId}\":\"${field.selectedID}\""
                    }
                }
            }
        }
        // The collected members are wrapped in braces; with no values the result is "{}".
        return "{$result}"
    }

    // Routes a date or multi-user field: when its requestTypeFields entry is an nFeed custom field
    // it is queued for the configuration request; otherwise it is drawn directly.
    private fun checkForNFeedFields(fieldType: String,
                                    data: JSONObject,
                                    projectId: Int = 0) {

        var hasNFeed = false
        // Every requestTypeFields entry with the same fieldId is checked, so a duplicate entry
        // queues the field twice.
        for (i in 0 until (fieldsRestAPIData!!.optJSONArray("requestTypeFields")!!.length())) {
            val field = fieldsRestAPIData!!.optJSONArray("requestTypeFields")!!.optJSONObject(i)

            if (field.optString("fieldId","") == data.optString("fieldId","")) {
                val schema = field.optJSONObject("jiraSchema")!!
                val custom = schema.optString("custom","")

                // Detected by the nFeed custom type key occurring in schema.custom, the same test
                // checkForNFeed uses.
                if (custom.indexOf("com.valiantys.jira.plugins.SQLFeed",0) != -1) {
                    nFeedFieldsArray.add(field)
                    nFeedFieldsStringAPI += "&fieldId=" + field.optString("fieldId", "")
                    hasNFeed = true
                }
            }
        }

        // Fields queued as nFeed draw nothing here; they appear after the configuration response
        // arrives.
        if (!hasNFeed) {
            when (fieldType) {
                "multiuserpicker" -> {
                    // Preset user ids come from the comma-separated query parameter named after
                    // the field id.
                    var userIds : List<String>? = null
                    if (uri != null) {
                        val users = uri?.getQueryParameter(data.optString("fieldId", ""))
                        userIds = users?.split(",")
                    }
                    getMultiUserPickerField(data, projectId, userIds,
                                            onClick = onClick,
                                            onSearch = ScreenFieldsDrawUserSearchCallback(this))
                }

                "date", "datetime", "duedate" -> {
                    // Date formats come from reqCreate.calendarParams and the language from
                    // user.language.key; missing keys pass null or "".
                    val type = data.optString("fieldType", "")
                    val date = uri?.getQueryParameter(data.optString("fieldId", ""))
                    val dateIfFormat = fieldsData!!.optJSONObject("reqCreate")?.optJSONObject("calendarParams")?.optString("dateIfFormat", "")
                    val dateTimeIfFormat = fieldsData!!.optJSONObject("reqCreate")?.optJSONObject("calendarParams")?.optString("dateTimeIfFormat", "")
                    val userLanguage = fieldsData!!.optJSONObject("user")?.optJSONObject("language")?.optString("key")
                    getDateFields(data, type, date, dateIfFormat, dateTimeIfFormat, userLanguage, onClick)
                }
            }
        }
    }

    // Fetches the accumulated nFeed configuration with GET and clears nFeedFieldsStringAPI
    // afterwards. Success and failure both call the given callback, so callers carry on either
    // way; the response itself is not passed on.
    private fun getNFeedFieldsAPI(projectId: Int?, onSuccess : () -> Unit) {

        UtilsClass(activity!! as AppCompatActivity).doPromise(activity as AppCompatActivity, mapOf(userInfoModel!!.authentication), "ScreenFields",
            userInfoModel!!.url + nFeedFieldsStringAPI, "GET", "array")
            .success { response ->
                nFeedFieldsStringAPI = ""
                onSuccess()
            }
            .fail {
                nFeedFieldsStringAPI = ""
                onSuccess()
            }


    }

    // Creates a multi-value nFeed field according to its widget type: SELECT becomes a multi-level
    // select built from the form data of the parents, CHECKBOX a dialog multi select, AUTOCOMPLETE
    // a searchable multi select, and READONLY a read-only field. TABLE only increments the table
    // counter and draws nothing here.
    internal fun getNFeedMultiSelectFieldType(nFeedFieldItem : JSONObject?,
                                             data : JSONObject,
                                             projectId: Int?,
                                             directParent : JSONArray?,
                                             nFeedFieldId: String,
                                             fieldPosition: Int) {

        var isAutoComplete = false

        if (nFeedFieldItem != null) {
            // A missing widget configuration or an unknown widget type draws nothing.
            when (nFeedFieldItem.optJSONObject("widgetConfiguration")?.optString("widgetType", "")) {

                "SELECT" -> {

                    // The multi-level widget receives mainView, fieldsArray and the same position
                    // offsets, and its request body repeats the nFeed options body of the server
                    // path.
                    MultiLevelSelectFields(activity as AppCompatActivity,
                                            rootView, getLabelText(data), data.optString("fieldId", ""),
                                            data.optBoolean("required", false),
                                            data.optString("description", ""),
                                            this.userInfoModel!!,
                                            nFeedFieldItem.optJSONObject("widgetConfiguration")?.optInt("nbColumns", 0)!!,
                                            mainView,
                                            fieldsArray,
                                            JSONObject()
                                                .put("customFieldId", data.optString("fieldId", "") )
                                                .put("view", "EDIT" )
                                                .put("fieldContext", JSONObject().put("isJsd", true).put("projectKey", projectId).put("requestTypeId", requestTypesID))
                                                .put("formData", UtilsClass().getNFeedFormData(directParent, fieldsArray))
                                                .toString() ,
                                            NFeedFieldTypeEnum.MultiLevelMultiSelect,
                                            fieldPosition,
                                            reporterFieldsCount,
                                            nFeedTableCount,
                                                       { onSuccess() })
                }
                "CHECKBOX" -> {

                    // CHECKBOX keeps the default AutoComplete type but opens a plain dialog,
                    // because isAutoComplete stays false.
                    getNFeedMultiSelectField(data,
                            directParent = directParent,
                                projectId = projectId,
                            fieldPosition = fieldPosition)
                }
                "AUTOCOMPLETE" -> {
                    isAutoComplete = true

                    getNFeedMultiSelectField(data,
                                            isAutoComplete,
                                            NFeedFieldTypeEnum.MultiSelect,
                                            directParent,
                                            projectId,
                                            fieldPosition)
                }
                "TABLE" -> {
                    // Incrementing this count shifts the insert position of every later positioned
                    // nFeed field one place back.
                    nFeedTableCount++
                }

                "READONLY" -> {
                    getNFeedReadOnlySelectField(data, directParent, projectId, nFeedFieldId, fieldPosition = fieldPosition)
                }
            }
        }
    }

    // Builds the parent-id query fragment for the cloud options URL. Example: ["cf_1", "cf_2"]
    // gives "&parentIds=cf_1,cf_2"; null or empty gives "".
    private fun getParentIds(directParentData: JSONArray?): String {

        var parentValues = ""

        if (directParentData != null) {
            for (i in 0 until directParentData.length()) {

                parentValues += if (i == 0) "&parentIds=" + directParentData.getString(i) else "," + directParentData.getString(i)
            }
        }

        return parentValues
    }

    // Creates an nFeed multi select, inserts it, shows its progress bar and loads its options. The
    // Refs hold state that the click handler needs but that only exists after creation or after
    // the first load: the field itself, whether loading is still running, and the last response.
    private fun getNFeedMultiSelectField(data: JSONObject, isAutoComplete: Boolean = false,
                                         fieldType: NFeedFieldTypeEnum = NFeedFieldTypeEnum.AutoComplete,
                                         directParent : JSONArray?, projectId : Int?, fieldPosition: Int? = null) {

        val textValues: ArrayList<CharSequence> = ArrayList()
        val selectedIds: ArrayList<String> = ArrayList()

        val nfeedTooltip : ArrayList<CharSequence> = ArrayList()
        val nfeedTooltipValue : ArrayList<String> = ArrayList()

        var field1 : MultiSelectField? = null
        var nFeedData : JSONObject? = null

        // Set to false after the first load finishes, whether it succeeded or failed.
        var isFirstLoad = true
        // An auto-complete field is no plain dialog: its click handler opens the search screen
        // with the loaded options.
        val fieldRef = Ref.ObjectRef<MultiSelectField?>()
        // Starts true and becomes false when the first load ends, so the auto-complete click
        // handler can tell that options are still loading.
        val isLoadingData = Ref.BooleanRef().apply { element = true }
        val dataObject = Ref.ObjectRef<JSONObject?>()

        // The option lists start empty; the load below fills them.
        field1 = MultiSelectField(activity,
                            rootView,
                            getLabelText(data),
                            ArrayList(textValues.map { it.toString() }), selectedIds,
                            data.optString("fieldId", ""),
                            {
                                // Reload the options on click when the first load brought no data
                                if (!isAutoComplete && !isFirstLoad && nFeedData == null) {
                                    // A click retries the load only after a first load that
                                    // brought no data. Example: the first request fails, so
                                    // isFirstLoad is false and nFeedData null, and the next click
                                    // fetches again.
                                    field1?.showProgressBar()
                                    getNFeedMultiSelectData(data, ArrayList(), ArrayList(), projectId, field1!!, fieldType,
                                        onDataSuccess = { json -> nFeedData = json })
                                }
                                // Auto-complete fields open the search handler, which reads the
                                // field, the loading flag and the last response from the Refs.
                                if (isAutoComplete) ScreenFieldsNFeedMultiSelectFieldClick(this, fieldType, fieldRef, isAutoComplete, isLoadingData, projectId, data, dataObject)()
                            },
                            data.optBoolean("required", false),
                            data.optString("description", ""),
                            getIcon(isAutoComplete, fieldType), userInfoModel = userInfoModel!!,
                            isShowDialogRequired = !isAutoComplete,
                            otherData = getNFeedFieldsOtherData(directParent),
                            fieldType = "nFeed",
                            parentData = directParent)
        fieldRef.element = field1

        val field = field1

        activity?.runOnUiThread {

            // Fields without a position are appended; positioned fields are inserted at the same
            // index in fieldsArray and in mainView.
            if (fieldPosition == null) {
                fieldsArray!!.add(field)
                mainView.addView(field.getField())
            }
            else {

                // Example: position 4 with one reporter and no tables goes to index 5.
                fieldsArray?.add(fieldPosition + reporterFieldsCount - nFeedTableCount, field)
                mainView.addView(field.getField(), fieldPosition + reporterFieldsCount - nFeedTableCount)
            }
            // The progress bar stays until the load below ends in success or failure.
            field.showProgressBar()
        }


        // The first load is not a parent call, so when parents exist the field hooks them instead
        // of filling its options directly.
        getNFeedMultiSelectData(data, nfeedTooltip, nfeedTooltipValue, projectId, field, fieldType, false,
                                onDataSuccess = { json ->
                                    nFeedData = json
                                    isFirstLoad = false
                                    isLoadingData.element = false
                                    dataObject.element = json
                                },
            onError = { isFirstLoad = false; isLoadingData.element = false })
    }

    // Copies the parent ids into strings for the widget's otherData. directParent must not be
    // null, because the `!!` throws.
    private fun getNFeedFieldsOtherData(directParent: JSONArray?) : ArrayList<String>{

        val fieldsOtherData :ArrayList<String> = ArrayList()
        for (i in 0 until directParent!!.length()) {

            fieldsOtherData.add(directParent.getString(i))
        }

        return fieldsOtherData
    }

    // Reloads every dependent field after a parent value changed. Selects and multi selects are
    // reset, emptied and refetched as parent calls; read-only fields are reset and reloaded. The
    // textValues and selectedIds lists are shared by all dependents in the loop.
    internal fun onNFeedSetValue(relatedItems: ArrayList<Any>, data: JSONObject,
                                 textValues: ArrayList<CharSequence>, selectedIds: ArrayList<String>,
                                 projectId: Int?, fieldType : NFeedFieldTypeEnum) {

        for (i in 0 until relatedItems.size) {

            val item = relatedItems[i]

            if (item is SingleSelectField) {

                val field1 = item
                // Resetting first removes the old selection before the new options arrive.
                field1.resetField()
                field1.setItems(ArrayList(), ArrayList())
                field1.showProgressBar()

                // A parent call fills the options directly instead of hooking the parents again.
                getNFeedSingleSelectData(data, textValues, selectedIds,
                                            projectId, field1, fieldType, true,
                    onDataSuccess = { _ ->
                        activity?.runOnUiThread {
                            // On success the items are set from the shared lists and the progress
                            // bar is hidden on the UI thread.
                            field1.setItems(ArrayList(textValues.map { it.toString() }), selectedIds)
                            field1.hideProgressBar()
                        }
                    })
            }
            else if (item is MultiSelectField) {

                val field1 = item
                field1.resetField()
                field1.setItems(ArrayList(), ArrayList())

                field1.showProgressBar()

                getNFeedMultiSelectData(data, textValues, selectedIds,
                                        projectId, field1, fieldType, true,
                    onDataSuccess = { _ ->
                        activity?.runOnUiThread {
                            field1.setItems(ArrayList(textValues.map { it.toString() }), selectedIds)
                            field1.hideProgressBar()
                        }
                    })

            }
            else if (item is ReadOnlyTextField) {

                val field1 = item
                field1.resetField()

                field1.showLoader()

                // The empty id makes the read-only reload use the view's own field id in the
                // server request body.
                getReadOnlyData(data, field1, projectId, "", true)
            }
        }
    }

    // Requests nFeed multi select options. Cloud instances use the cloud options endpoint with the
    // field id, project, request type, parent ids and parent values in the query, plus the JWT.
    // Server instances POST the options request with the parents' form data. Success goes to the
    // multi select success handler, and failure goes to the error handler, which still hooks the
    // parents.
    private fun getNFeedMultiSelectData(data: JSONObject, textValues: ArrayList<CharSequence>,
                                        selectedIds: ArrayList<String>, projectId: Int?,
                                        field1: MultiSelectField, fieldType : NFeedFieldTypeEnum,
                                        isParentCall : Boolean = false,
                                        onDataSuccess : (JSONObject) -> Unit,
                                        onError: () -> Unit = {}) {

        // The `!!` makes a null session or a missing cloud flag throw.
        if (userInfoModel!!.isCloud!!) {
            UtilsClass().getNFeedFieldsDataCloud(activity!! as AppCompatActivity,  baseUrl = ("https://ecc.elements-apps.com/api/items-options/v2/portal/" + field1.getFieldId() + "?projectId=" + projectId + "&ticketTypeId=" + requestTypesID + getParentIds(field1.getParentData()) + getParentValues(field1.getParentData())),
                headers = mapOf(userInfoModel.authentication, "Content-Type" to "application/json",
                     "Authorization" to jwtString),

                onSuccess = { json ->
                    activity?.runOnUiThread {
                        // Before the response is handled, the items are replaced from the lists
                        // passed in and the progress bar is hidden.
                        field1.setItems(ArrayList(textValues.map { it.toString() }), selectedIds)
                        field1.hideProgressBar()
                    }
                    ScreenFieldsNFeedMultiSelectDataSuccess(this, field1, isParentCall, data, textValues, selectedIds, projectId, fieldType, onDataSuccess)(json)
                },
                onFail = { _ ->
                    getNFeedMultiSelectDataError(field1.getParentData(), field1, data, textValues, selectedIds, projectId, onError)
                }
              )
        }
        else {
                // The server body identifies the field by its id and the request by project key
                // and request type id.
                UtilsClass().getNFeedFieldsData(activity!! as AppCompatActivity,  baseUrl = userInfoModel!!.url + "/rest/nfeed/3.0/nFeed/field/input/options",
                headers = mapOf(userInfoModel.authentication, "Content-Type" to "application/json"), dataBodyString = JSONObject()
                    .put("customFieldId", field1.getFieldId() )
                    .put("view", "EDIT" )
                    .put("fieldContext", JSONObject().put("isJsd", true).put("projectKey", projectId).put("requestTypeId", requestTypesID))
                    .put("formData", UtilsClass().getNFeedFormData(field1.getParentData(), fieldsArray))
                    .toString(),

                onSuccess = { json ->
                    activity?.runOnUiThread {
                        field1.setItems(ArrayList(textValues.map { it.toString() }), selectedIds)
                        field1.hideProgressBar()
                    }
                    ScreenFieldsNFeedMultiSelectDataSuccess(this, field1, isParentCall, data, textValues, selectedIds, projectId, fieldType, onDataSuccess)(json)
                },

                onFail = { _ ->
                    getNFeedMultiSelectDataError(field1.getParentData(), field1, data, textValues, selectedIds, projectId, onError)
                }
                )
        }
    }

    // After a failed load, the direct parents are still hooked, so a later parent change triggers
    // a reload. The progress bar is hidden and onError is called on the UI thread.
    internal fun getNFeedMultiSelectDataError(directParentData: JSONArray?, field1: MultiSelectField,
                                              data:JSONObject?,
                                              textValues: ArrayList<CharSequence>, selectedIds: ArrayList<String>,
                                              projectId: Int?, onError: () -> Unit) {

        activity?.runOnUiThread {

            // directParentData and the field id are both required here; a null makes the `!!`
            // throw.
            checkDirectParentFields(directParentData!!, field1.getFieldId()!!,
                data, textValues, selectedIds, projectId)
            field1.hideProgressBar()

            onError()
        }
    }

    /**
     * Handles the loaded multi select options on the UI thread: the direct parents are checked first
     * when there are any and this is not a parent call, otherwise the options are applied to the field.
     */
    internal fun getNFeedMultiSelectDataSuccess(
        directParentData: JSONArray?, isParentCall: Boolean,
        field: MultiSelectField, data: JSONObject?, textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,  projectId: Int?,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum, itemObject: JSONObject,
        onDataSuccess: (JSONObject) -> Unit
    )
    {
        // Everything, onDataSuccess included, runs inside one UI-thread block.
        activity?.runOnUiThread {
            // A field with parents, on its first load, hooks those parents instead of showing
            // options; a parent call, or a field without parents, gets its options now.
            if (directParentData!!.length() != 0 && !isParentCall)
            {
                val optionsFieldId: String = field.fieldId!!
                checkDirectParentFields(
                    directParentData,
                    optionsFieldId,
                    data,
                    textValues,
                    selectedIds,
                    projectId
                )
            }else{
                onNFeedSuccess(itemObject, nFeedFieldTypeEnum, textValues, selectedIds, field)
            }
            // Called on every success, so the caller's Refs are updated even when only the parents
            // were hooked.
            onDataSuccess.invoke(itemObject)
        }
    }

    // Builds "&<parentId>=<value>" pairs from the current parent values for the cloud options URL.
    // Example: a single-select parent cf_1 with id 5 gives "&cf_1=5". Values are not URL-encoded;
    // lists and dates use their toString form, and cascading or read-only parents add nothing.
    private fun getParentValues(parent: JSONArray?): String{
        var fieldId = ""

        // A null or empty parent list gives "".
        if (parent != null && parent.length() > 0 ){
            for (i in 0 until parent.length()) {
                for (j in fieldsArray.indices){
                    when (fieldsArray[j]) {
                        is MultilineTextField -> {
                            if ((fieldsArray[j] as MultilineTextField).fieldId == parent.getString(i)) {
                                // Text parents send their raw text, so spaces and symbols go into
                                // the query as typed.
                                fieldId += "&" + (fieldsArray[j] as MultilineTextField).fieldId + "=" +
                                        (fieldsArray[j] as MultilineTextField).value
                            }
                        }
                        is SingleSelectField -> {
                            if ((fieldsArray[j] as SingleSelectField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as SingleSelectField).fieldId + "=" +
                                        (fieldsArray[j] as SingleSelectField).selectedID
                            }
                        }
                        is DateTimeField -> {
                            if ((fieldsArray[j] as DateTimeField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as DateTimeField).fieldId + "=" +
                                        (fieldsArray[j] as DateTimeField).selectedDate
                            }
                        }
                        is SingleUserPickerField -> {
                            if ((fieldsArray[j] as SingleUserPickerField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as SingleUserPickerField).fieldId + "=" +
                                        (fieldsArray[j] as SingleUserPickerField).selectedID
                            }
                        }
                        is MultiUserPickerField -> {
                            if ((fieldsArray[j] as MultiUserPickerField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as MultiUserPickerField).fieldId + "=" +
                                        (fieldsArray[j] as MultiUserPickerField).selectedID
                            }
                        }
                        is LabelField -> {
                            if ((fieldsArray[j] as LabelField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as LabelField).fieldId + "=" +
                                        (fieldsArray[j] as LabelField).selectedID
                            }
                        }
                        is MultiSelectField -> {
                            if ((fieldsArray[j] as MultiSelectField).fieldId == parent.getString(i)) {
                                // Multi-select parents send the list's toString form, such as "[a,
                                // b]".
                                fieldId += "&" + (fieldsArray[j] as MultiSelectField).fieldId + "=" +
                                        (fieldsArray[j] as MultiSelectField).selectedIDs
                            }
                        }
                        is CheckBoxesField -> {
                            if ((fieldsArray[j] as CheckBoxesField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as CheckBoxesField).fieldId + "=" +
                                        (fieldsArray[j] as CheckBoxesField).selectedID
                            }
                        }
                        is RadioSelectField -> {
                            if ((fieldsArray[j] as RadioSelectField).fieldId == parent.getString(i)) {
                                fieldId += "&" + (fieldsArray[j] as RadioSelectField).fieldId + "=" +
                                        (fieldsArray[j] as RadioSelectField).selectedID
                            }
                        }
                    }
                }
            }
        }
        return fieldId
    }

    /**
     * Method gets the select options in the select field from the json data
     * @param fieldObject json data that contains the select options values
     * @param fieldTypeEnum         type of the field the options belong to
     * @param textValues         an array of selected options titles
     * @param selectedIds        an array of selected options ids
     * @param calledView Field View
     */
    internal fun onNFeedSuccess(
        fieldObject: JSONObject,
        fieldTypeEnum: NFeedFieldTypeEnum,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        calledView: Any
    ) {
        // create temporary arrays to store each item temporary values
        val optionsIds = ArrayList<String>()
        // Collects option ids and texts in matching positions and adds any preselected entries to
        // the caller's textValues and selectedIds, so these lists grow with every call that gets
        // them.
        val optionsValues = ArrayList<String>()
        // A response without "options" only hides the progress bar (the else branch at the end).
        val options = fieldObject.optJSONArray("options")
        if (options != null) {
            // loop through all options and store new values in temporary arrays
            for (i in 0 until options.length()) {
                val option = options.getJSONObject(i)
                optionsIds.add(option.optString("id", ""))
                // Texts are collected for single and multi selects, and for server auto-complete;
                // other types record only preselected ids, so their text list stays empty.
                if (fieldTypeEnum == NFeedFieldTypeEnum.SingleSelect || fieldTypeEnum == NFeedFieldTypeEnum.MultiSelect ||
                    (userInfoModel?.isCloud != null &&
                            !userInfoModel.isCloud!! && fieldTypeEnum == NFeedFieldTypeEnum.AutoComplete)
                ) {
                    // Cloud options take their text from "label" and are never preselected here.
                    if (userInfoModel?.isCloud != null && userInfoModel.isCloud!!) {
                        optionsValues.add(option.optString("label"))
                    } else {
                        // Server options take the first entry of "values"; an option without it
                        // makes the `!!` throw.
                        val values = option.optJSONArray("values")?.getString(0)
                        optionsValues.add(values!!)

                        if (option.optBoolean("isSelected", false)) {
                            textValues.add(option.optJSONArray("values")?.getString(0)!!)
                            selectedIds.add(option.optString("id", ""))
                        }
                    }
                } else {
                    // check if this option is default selected option
                    if (option.optBoolean("isSelected", false)) {
                        // For types without texts, a preselected option without an "id" is
                        // recorded as "0".
                        selectedIds.add(option.optString("id", "0"))
                    }
                }
            }
            // render this select field in the view
            activity?.runOnUiThread {
                // The options are applied on the UI thread, and a selection is set only when both
                // a text and an id were collected.
                when (calledView) {
                    is SingleSelectField -> {
                        calledView.setItems(optionsValues, optionsIds)

                        if (selectedIds.isNotEmpty()) {
                            if (textValues.isNotEmpty())
                                calledView.setValue(textValues.toTypedArray()[0], selectedIds[0])
                        }
                        calledView.hideProgressBar()
                    }
                    is MultiSelectField -> {
                        calledView.setItems(optionsValues, optionsIds)

                        if (selectedIds.isNotEmpty())
                        {
                            if (textValues.isNotEmpty())
                                // A multi select gets every collected text and id; a single select
                                // gets only the first pair.
                                calledView.setValues(textValues.toTypedArray(), selectedIds)
                        }

                        calledView.hideProgressBar()
                    }
                }
            }
        } else {
            // With no options the progress bar is still hidden, so the field does not keep loading
            // forever.
            activity?.runOnUiThread {
                when (calledView) {
                    is SingleSelectField -> calledView.hideProgressBar()
                    is MultiSelectField -> calledView.hideProgressBar()
                }
            }
        }
    }

    /**
     * Creates the field for a single select item according to its widget type.
     */
    internal fun getNFeedSingleSelectFieldType(
        nFeedFields: JSONObject?,
        data: JSONObject,
        projectId: Int?,
        directParent: JSONArray,
        nFeedFieldId: String,
        fieldPosition: Int
    ) {
        if (nFeedFields != null) {
            val widgetConfiguration = nFeedFields.optJSONObject("widgetConfiguration")
            if(widgetConfiguration != null) {
                val widgetType = widgetConfiguration.optString("widgetType", "")
                // TABLE is the only type here that is appended instead of inserted at
                // fieldPosition. RADIO keeps the default AutoComplete type but behaves as a plain
                // select.
                when (widgetType) {
                    "READONLY" -> // create a read-only select field
                        getNFeedReadOnlySelectField(data, directParent, projectId, nFeedFieldId, fieldPosition = fieldPosition)
                    "RADIO" ->  // create single select field
                        getNFeedSingleSelectField(data, directParent, projectId, fieldPosition = fieldPosition)
                    "TABLE" ->  // create table single select
                        getNFeedSingleSelectField(
                            data, directParent, projectId, true,
                            NFeedFieldTypeEnum.TableSingleSelect
                        )
                    "AUTOCOMPLETE" ->  // create single select field
                        getNFeedSingleSelectField(data, directParent, projectId, true,
                            NFeedFieldTypeEnum.SingleSelect, fieldPosition = fieldPosition)
                    "SELECT" ->  // create multi level select field
                        MultiLevelSelectFields(
                            activity as AppCompatActivity,
                            rootView,
                            getLabelText(data),
                            data.optString("fieldId",""),
                            required = data.optBoolean("required",false),
                            description = data.optString("description", ""),
                            userInfoModel = userInfoModel!!,
                            nbColumns = nFeedFields.optJSONObject("widgetConfiguration")?.optInt("nbColumns",0)!!,
                            mainView = mainView,
                            fieldsArray = fieldsArray,
                            dataBodyString = JSONObject()
                                .put("customFieldId", data.optString("fieldId", ""))
                                .put("view", "EDIT")
                                .put(
                                    "fieldContext",
                                    JSONObject().put("isJsd", true).put("projectKey", projectId)
                                        .put("requestTypeId", requestTypesID)
                                )
                                .put(
                                    "formData",
                                    UtilsClass().getNFeedFormData(directParent, fieldsArray)
                                ).toString(), fieldTypeEnum = NFeedFieldTypeEnum.MultiLevelSingleSelect,
                            fieldPosition = fieldPosition, reporterFieldsCount = reporterFieldsCount,
                            nFeedTableCount = nFeedTableCount, onClick = NFeedSingleSelectFieldTypeClickHandler(this)
                        )
                }
            }
        }
    }

    // Creates a read-only nFeed field, inserts it at the offset position or appends it on the UI
    // thread, and starts loading its content. The field id is the cloud itemId or the server
    // fieldId.
    private fun getNFeedReadOnlySelectField(
        data: JSONObject, directParent: JSONArray?,
        projectId: Int?, nFeedFieldId: String, fieldMirror: String = "", fieldPosition: Int? = null
    ) {
        // create a read-only field instance
        val readOnlySelectFieldView = ReadOnlyTextField(
            activity!!, rootView,
            data.optBoolean("required", false),
            if (userInfoModel!!.isCloud!!)
                data.optString("itemId", "")
            else
                data.optString("fieldId", ""),
            data.optString("description", ""),
            otherData = getNFeedFieldsOtherData(directParent), parentData = directParent,
            fieldMirror = fieldMirror, userInfoModel = userInfoModel
        )

        // append the created field to the view
        activity.runOnUiThread {
            // Insertion uses the same reporter and table offsets as the select builders.
            if (fieldPosition != null) {
                fieldsArray.add(fieldPosition + reporterFieldsCount - nFeedTableCount, readOnlySelectFieldView)
                mainView.addView(readOnlySelectFieldView.field, fieldPosition + reporterFieldsCount - nFeedTableCount)
            } else {
                fieldsArray.add(readOnlySelectFieldView)
                mainView.addView(readOnlySelectFieldView.field)
            }
        }

        // load the field's data
        getReadOnlyData(
            data,
            readOnlySelectFieldView,
            projectId,
            nFeedFieldId = nFeedFieldId
        )
    }

    /**
    * Loads the option data of read-only nFeed fields from the cloud API or a server instance, and
    * tracks which fields share a dependency key.
    */
    // Loads the options of a read-only nFeed field (cloud or server API) and shows them in the field.
    private fun getReadOnlyData(
        data: JSONObject,
        readOnlySelectFieldView: ReadOnlyTextField?,
        projectId: Int?,
        nFeedFieldId: String,
        isParentCall: Boolean = false
    ) {
        // Loads a read-only nFeed field's content. The cloud request puts the parent ids and
        // values in the query; the server request POSTs the field id and the parents' form data.
        // Success is handled by getReadOnlyDataSuccess, and failure logs and hides the loader.
        activity?.runOnUiThread {
            readOnlySelectFieldView?.showLoader()
        }
        if (userInfoModel!!.isCloud!!) {
            // The parent ids and parent values are built from the field's parentData, which is the
            // same dependency array used when the field was created.
            val parentsIDs = getParentIds(readOnlySelectFieldView?.parentData)
            val parameters = getParentValues(readOnlySelectFieldView?.parentData)

            var ff =
                "$parentsIDs$parameters"
            // When no parent has a value, the parent ids are dropped as well and the URL carries
            // only project and request type.
            if (parameters.isEmpty()) {
                ff = ""
            }
            UtilsClass().getNFeedFieldsDataCloud(
                activity = activity!! as AppCompatActivity,
                baseUrl = "https://ecc.elements-apps.com/api/items-options/v2/portal/${readOnlySelectFieldView?.fieldId}?projectId=${projectId}&ticketTypeId=${requestTypesID}${ff}",
                headers = mapOf(
                    userInfoModel.authentication,
                    Pair("Content-Type", "application/json"),
                    Pair("Authorization", jwtString),
                ),
                onSuccess = {
                    getReadOnlyDataSuccess(
                        it,
                        data,
                        readOnlySelectFieldView,
                        readOnlySelectFieldView?.parentData,
                        isParentCall,
                        projectId,
                        nFeedFieldId
                    )
                },
                onFail = {
                    Log.e(">>>>>>>", "error: from GetReadOnlyData $it")
                    activity?.runOnUiThread {
                        readOnlySelectFieldView?.hideLoader()
                    }
                }
            )
        } else {
            // Server requests use nFeedFieldId when it is given, else the view's own field id,
            // through getCustomFieldId.
            UtilsClass().getNFeedFieldsData(
                activity = activity!! as AppCompatActivity,
                baseUrl = userInfoModel.url + "/rest/nfeed/3.0/nFeed/field/input/options",
                headers = mapOf(
                    userInfoModel.authentication,
                    Pair("Content-Type", "application/json")
                ),
                dataBodyString = JSONObject()
                    .put("customFieldId", getCustomFieldId(nFeedFieldId, readOnlySelectFieldView))
                    .put("view", "EDIT")
                    .put(
                        "fieldContext",
                        JSONObject()
                            .put("isJsd", true)
                            .put("projectKey", projectId)
                            .put("requestTypeId", requestTypesID)
                    )
                    .put("formData", UtilsClass().getNFeedFormData(readOnlySelectFieldView?.parentData, fieldsArray))
                    .toString(),
                onSuccess = {
                    getReadOnlyDataSuccess(
                        it,
                        data,
                        readOnlySelectFieldView,
                        readOnlySelectFieldView?.parentData,
                        isParentCall,
                        projectId,
                        nFeedFieldId
                    )
                },
                onFail = {
                    Log.e(">>>>>>>", "error3: from GetReadOnlyData $it")
                    activity?.runOnUiThread {
                        readOnlySelectFieldView?.hideLoader()
                    }
                })
        }
    }

    // nFeedFieldId wins when it is not empty; otherwise the view's id is used, or "" when there is
    // no view.
    private fun getCustomFieldId(nFeedFieldId: String, readOnlySelectFieldView: ReadOnlyTextField?): String =
        nFeedFieldId.ifEmpty { readOnlySelectFieldView?.fieldId ?: "" }

    // Shows a read-only response. A first load that has parents shows an empty web view and hooks
    // the parents; otherwise the display text picks plain or web rendering. Finally the option ids
    // are recorded on the field.
    internal fun getReadOnlyDataSuccess(
        it: JSONObject,
        data: JSONObject,
        readOnlySelectFieldView: ReadOnlyTextField?,
        directParent: JSONArray?,
        isParentCall: Boolean,
        projectId: Int?,
        nFeedFieldId: String
    ) {
        // Cloud takes the first option's label, so "options" must not be empty there; server takes
        // "readonlyDisplay".
        val names: String? = if (userInfoModel!!.isCloud!!) {
            it.optJSONArray("options")?.getJSONObject(0)?.optString("label", "")
        } else {
            it.optString("readonlyDisplay", "")
        }

        // The field's label text is passed as the title of either rendering.
        val err = getLabelText(data)
        // Only cloud responses carry the no-result flag; on server instances it is null.
        val isNoResultTemplate = getIsReadOnly(it)

        // The raw response is stored on the field before rendering starts.
        readOnlySelectFieldView?.setData(it)
        // A first load of a field that has parents hooks those parents instead of rendering the
        // content.
        if (directParent != null
            && directParent.length() != 0
            && !isParentCall
        ) {
            // The web view is initialised with the label only, so the field shows a frame until a
            // parent value arrives.
            activity?.runOnUiThread {
                readOnlySelectFieldView?.hideLoader()
                readOnlySelectFieldView?.initializeWebViewReadOnlyFields(err)
            }
            checkDirectParentFields(
                directParent = directParent,
                fieldId = nFeedFieldId,
                data = it,
                projectId = projectId,
                readOnlySelectFieldView = readOnlySelectFieldView!!
            )
        } else {
            activity?.runOnUiThread {
                readOnlySelectFieldView?.hideLoader()
                // Empty text goes to the web view together with the no-result flag; other text is
                // tested for markup.
                when {
                    !names.isNullOrEmpty() -> {
                        when {
                            // "<br/>" is replaced by a space before the test, so text whose only
                            // markup is line breaks is shown as plain text.
                            Pattern.compile(".*<[^>]+>.*",
                                Pattern.DOTALL)
                                .matcher(names.replace("<br/>", " "))
                                .matches() -> {
                                when {
                                    // Splitting on the anchor opening counts the links: two
                                    // anchors give three parts and use the web view, while a
                                    // single anchor uses the plain read-only view.
                                    names.split("<a href=")
                                        .size > 2 -> {
                                        readOnlySelectFieldView?.initializeWebViewReadOnlyFields(
                                            err,
                                            names,
                                            isNoResultTemplate
                                        )
                                    }
                                    names.split("<a href=")
                                        .size == 2 -> {
                                        readOnlySelectFieldView?.initializeReadOnlyFields(
                                            err,
                                            names
                                        )
                                    }
                                    !Pattern.compile(".*<[^>]+>.*",
                                        Pattern.DOTALL)
                                        .matcher(names.replace("<br/>", " "))
                                        .matches() -> {
                                        readOnlySelectFieldView?.initializeReadOnlyFields(
                                            err,
                                            names
                                        )
                                    }
                                    else -> {
                                        readOnlySelectFieldView?.initializeWebViewReadOnlyFields(
                                            err,
                                            names,
                                            isNoResultTemplate
                                        )
                                    }
                                }
                            }
                            else -> {
                                readOnlySelectFieldView?.initializeReadOnlyFields(
                                    err,
                                    names
                                )
                            }
                        }
                    }
                    else -> {
                        // Also reached for null text, which the web view receives as it is.
                        readOnlySelectFieldView?.initializeWebViewReadOnlyFields(
                            err,
                            names,
                            isNoResultTemplate
                        )
                    }
                }
            }
        }
        // Ids of the response's options are collected for the field's selection.
        val selectedIds = ArrayList<String>()

        it.optJSONArray("options")?.let { it1 ->
            for (i in 0 until it1.length()) {
                val jObject = it1.optJSONObject(i)
                if (userInfoModel.isCloud!!) {
                    // On cloud, only options that carry isNoResultTemplate set to false are
                    // recorded; options without the flag and no-result templates are skipped.
                    if (jObject.has("isNoResultTemplate")) {
                        if (jObject.optBoolean("isNoResultTemplate") == false) {
                            selectedIds.add(jObject.optString("id", ""))
                        }
                    }

                } else {
                    // Server responses record every option id.
                    selectedIds.add(jObject.optString("id", ""))
                }
            }
            // Runs only when "options" exists; otherwise the field's selection is left unchanged.
            readOnlySelectFieldView?.setSelectedIds(selectedIds)
        }
    }

    // Returns the first cloud option's isNoResultTemplate flag, false when that option lacks it,
    // and null on server instances. Cloud responses must have at least one option, otherwise
    // getJSONObject(0) throws.
    private fun getIsReadOnly(it: JSONObject): Boolean? {
        var isNoResultTemplate: Boolean? = null
        if (userInfoModel?.isCloud != null) {
            if (userInfoModel.isCloud!!) {
                isNoResultTemplate =
                    it.optJSONArray("options")?.getJSONObject(0)?.optBoolean("isNoResultTemplate", false)
            }
        }
        return isNoResultTemplate
    }

    // Collects field ids under the otherData[parentSecond] key of the field at parentFirst.
    private fun setDependenciesFieldsData(parentFirst: Int, parentSecond: Int) {
        // Every field of the parent's type whose otherData[parentSecond] equals the parent's is
        // grouped under that shared parent id. Example: cf_3 and cf_4 both with otherData ["cf_1"]
        // end as ("cf_1", [cf_3, cf_4]). The parent itself is among the fields scanned.
        for (i in 0 until fieldsArray!!.size) {
            if (fieldsArray[i] is SingleSelectField) {

                try {
                    // A field whose otherData is shorter than parentSecond throws here, and that
                    // is logged for that field only.
                    if (fieldsArray[parentFirst] is SingleSelectField
                        && (fieldsArray[i] as SingleSelectField).otherData.size > 0
                        && (fieldsArray[i] as SingleSelectField).otherData[parentSecond] == (fieldsArray[parentFirst] as SingleSelectField).otherData[parentSecond]
                    ) {

                        // The first group is started with the parent's own id.
                        if (nFeedFieldsDependenciesArray.size == 0 && fieldsArray[parentFirst] is SingleSelectField) {
                            nFeedFieldsDependenciesArray.add(
                                (fieldsArray[parentFirst] as SingleSelectField).otherData[parentSecond] as String
                                        to arrayListOf<String>((fieldsArray[parentFirst] as SingleSelectField).fieldId!!)
                            )
                        } else {
                            // The loop bound is fixed when the loop starts, so groups appended
                            // during the scan are not revisited in the same pass.
                            for (li in 0 until nFeedFieldsDependenciesArray.size) {
                                if (fieldsArray[parentFirst] is SingleSelectField
                                    && nFeedFieldsDependenciesArray[li].first != (fieldsArray[parentFirst] as SingleSelectField).fieldId
                                ) {
                                    if (fieldsArray[parentFirst] is SingleSelectField
                                        && nFeedFieldsDependenciesArray[li].first
                                        == (fieldsArray[parentFirst] as SingleSelectField).otherData[parentSecond]
                                    ) {
                                        // Single selects add the matching field's id to the group
                                        // whose key is the shared parent id.
                                        nFeedFieldsDependenciesArray[li].second.add((fieldsArray[i] as SingleSelectField).fieldId!!)
                                    } else if (fieldsArray[parentFirst] is SingleSelectField
                                        && nFeedFieldsDependenciesArray[li].first != (fieldsArray[parentFirst] as SingleSelectField).otherData[parentSecond]
                                    ) {
                                        // A group with a different key causes a new group for this
                                        // key to be appended, once for every such group in the
                                        // scan.
                                        nFeedFieldsDependenciesArray.add(
                                            (fieldsArray[parentFirst] as SingleSelectField).otherData[parentSecond] as String
                                                    to arrayListOf<String>((fieldsArray[parentFirst] as SingleSelectField).fieldId!!)
                                        )
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    val logFile = LogFileClass(activity)
                    logFile.error("======> setDependenciesFieldsData SingleSelectField Exception")
                    logFile.exception(e)
                    logFile.error("======> setDependenciesFieldsData SingleSelectField Exception")
                }
            }
            else if (fieldsArray[i] is MultiSelectField) {
                try {
                    // Multi-select grouping follows the same steps, but adds the parent field's id
                    // instead of the matching field's.
                    if (fieldsArray[parentFirst] is MultiSelectField
                        && (fieldsArray[i] as MultiSelectField).getOtherData().size > 0
                        && (fieldsArray[i] as MultiSelectField).getOtherData()[parentSecond] == (fieldsArray[parentFirst] as MultiSelectField).getOtherData()[parentSecond]
                    ) {
                        if (nFeedFieldsDependenciesArray.size == 0 && fieldsArray[parentFirst] is MultiSelectField) {
                            nFeedFieldsDependenciesArray.add(
                                (fieldsArray[parentFirst] as MultiSelectField).getOtherData()[parentSecond] as String
                                        to arrayListOf<String>((fieldsArray[parentFirst] as MultiSelectField).fieldId!!)
                            )
                        } else {
                            for (li in 0 until nFeedFieldsDependenciesArray.size) {

                                if (fieldsArray[parentFirst] is MultiSelectField
                                    && nFeedFieldsDependenciesArray[li].first != (fieldsArray[parentFirst] as MultiSelectField).fieldId
                                ) {
                                    if (fieldsArray[parentFirst] is MultiSelectField
                                        && nFeedFieldsDependenciesArray[li].first
                                        == (fieldsArray[parentFirst] as MultiSelectField).getOtherData()[parentSecond]
                                    ) {
                                        // Because the parent's id is added here, repeated matches
                                        // can list the same id more than once.
                                        nFeedFieldsDependenciesArray[li].second.add((fieldsArray[parentFirst] as MultiSelectField).fieldId!!)
                                    } else if (fieldsArray[parentFirst] is MultiSelectField) {
                                        nFeedFieldsDependenciesArray.add(
                                            (fieldsArray[parentFirst] as MultiSelectField).getOtherData()[parentSecond] as String
                                                    to arrayListOf<String>((fieldsArray[parentFirst] as MultiSelectField).fieldId!!)
                                        )

                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    val logFile = LogFileClass(activity)
                    logFile.error("======> setDependenciesFieldsData MultiSelectField Exception")
                    logFile.exception(e)
                    logFile.error("======> setDependenciesFieldsData MultiSelectField Exception")

                }
            }
            else if (fieldsArray[i] is ReadOnlyTextField) {
                try {
                    // Read-only grouping follows the same steps as the multi-select grouping.
                    if (
                        fieldsArray[parentFirst] is ReadOnlyTextField
                        && (fieldsArray[i] as ReadOnlyTextField).getOtherData().size > 0
                        && (fieldsArray[i] as ReadOnlyTextField).getOtherData()[parentSecond] == (fieldsArray[parentFirst] as ReadOnlyTextField).getOtherData()[parentSecond]
                    ) {
                        if (nFeedFieldsDependenciesArray.size == 0 && fieldsArray[parentFirst] is ReadOnlyTextField) {
                            nFeedFieldsDependenciesArray.add(
                                (fieldsArray[parentFirst] as ReadOnlyTextField).getOtherData()[parentSecond] as String
                                        to arrayListOf<String>((fieldsArray[parentFirst] as ReadOnlyTextField).fieldId)
                            )
                        } else {
                            for (li in 0 until nFeedFieldsDependenciesArray.size) {

                                if (fieldsArray[parentFirst] is ReadOnlyTextField
                                    && nFeedFieldsDependenciesArray[li].first != (fieldsArray[parentFirst] as ReadOnlyTextField).fieldId
                                ) {
                                    if (fieldsArray[parentFirst] is ReadOnlyTextField
                                        && nFeedFieldsDependenciesArray[li].first
                                        == (fieldsArray[parentFirst] as ReadOnlyTextField).getOtherData()[parentSecond]
                                    ) {
                                        nFeedFieldsDependenciesArray[li].second.add((fieldsArray[parentFirst] as ReadOnlyTextField).fieldId)
                                    } else if (fieldsArray[parentFirst] is ReadOnlyTextField) {
                                        nFeedFieldsDependenciesArray.add(
                                            (fieldsArray[parentFirst] as ReadOnlyTextField).getOtherData()[parentSecond] as String
                                                    to arrayListOf<String>((fieldsArray[parentFirst] as ReadOnlyTextField).fieldId)
                                        )

                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    val logFile = LogFileClass(activity)
                    logFile.error("======> setDependenciesFieldsData ReadOnlyTextField Exception")
                    logFile.exception(e)
                    logFile.error("======> setDependenciesFieldsData ReadOnlyTextField Exception")

                }
            }

        }

    }

    // Creates an nFeed single select, inserts it and starts loading its options. The Refs hand the
    // click handler state that only exists after creation or after the first load. Cloud instances
    // use itemId as the field id, server instances fieldId.
    private fun getNFeedSingleSelectField(
        data: JSONObject,
        directParent: JSONArray?,
        projectId: Int?,
        isAutoComplete: Boolean = false,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum = NFeedFieldTypeEnum.AutoComplete,
        fieldMirror: String = "",
        fieldPosition: Int? = null
    ) {
        var field: SingleSelectField? = null
        val icons: ArrayList<Any> = arrayListOf()
        val iconsNames: ArrayList<Any> = arrayListOf()
        val textValues: ArrayList<CharSequence> = arrayListOf()
        val selectedIds: ArrayList<String> = arrayListOf()
        // Becomes false when the first load ends, whether it succeeded or failed.
        var isFirstFetched = true
        // An auto-complete or table field is no plain drop-down: its click handler opens the
        // search or table picker with the loaded options and the last response.
        val fieldRef = Ref.ObjectRef<SingleSelectField?>()
        // Starts true and turns false when the first load ends.
        val isLoadingData = Ref.BooleanRef().apply { element = true }
        val dataObject = Ref.ObjectRef<JSONObject?>()

        var fieldId: String

        // The `!!` requires a session with the cloud flag set.
        if (userInfoModel!!.isCloud!!) {
            fieldId = data.optString("itemId", "")
        } else {
            fieldId = data.optString("fieldId", "")
        }

        field = SingleSelectField(
            context = this.activity,
            rootView = this.rootView,
            labelText = this.getLabelText(data),
            fieldID = fieldId,
            fieldType = "nFeed",
            onClick = {
                if (!isFirstFetched) {
                    // After the first load, every click fetches the options again with fresh
                    // lists, whatever the earlier result was.
                    this.getNFeedSingleSelectData(
                        data,
                        arrayListOf(),
                        arrayListOf(),
                        projectId,
                        field!!,
                        nFeedFieldTypeEnum,
                        onDataSuccess = {}
                    )
                }
                if (isAutoComplete) NFeedSingleSelectFieldClickHandler(this, nFeedFieldTypeEnum, fieldRef, isAutoComplete, isLoadingData, directParent, projectId, data, dataObject)()
            },
            required = data.optBoolean("required", false),
            description = data.optString("description", ""),
            endIcon = getIcon(isAutoComplete, nFeedFieldTypeEnum),
            isShowDialogRequired = !isAutoComplete,
            otherData = this.getNFeedFieldsOtherData(directParent),
            fieldTypeItem = "nFeed",
            parentData = directParent,
            fieldMirror = fieldMirror
        )
        // Set after construction so the click handler, created before the field existed, can reach
        // it.
        fieldRef.element = field

        // activity is never null here, so the field is always placed.
        if (this.activity != null) {
            this.activity.runOnUiThread {
                // Offset insertion keeps nFeed fields in their configured order after any reporter
                // views.
                if (fieldPosition != null) {
                    this.fieldsArray?.add(
                        fieldPosition + this.reporterFieldsCount - this.nFeedTableCount,
                        field
                    )
                    this.mainView.addView(
                        field.field,
                        fieldPosition + this.reporterFieldsCount - this.nFeedTableCount
                    )
                } else {
                    this.fieldsArray?.add(field)
                    this.mainView.addView(field.field)
                }
                field.showProgressBar()
            }
        }

        // On success the last response is kept for the auto-complete and table pickers; on error
        // only the flags are cleared.
        getNFeedSingleSelectData(
            data,
            textValues,
            selectedIds,
            projectId,
            field,
            nFeedFieldTypeEnum,
            onDataSuccess = {
                isFirstFetched = false
                isLoadingData.element = false
                dataObject.element = it
            },
            onError = {
                isFirstFetched = false
                isLoadingData.element = false
            }
        )
    }

    /**
     * Requests options for one nFeed select field. The field's progress bar is hidden on success
     * or failure. The options reach the field (or wait for its parents) through
     * getNFeedSingleSelectDataSuccess, which then calls onDataSuccess on the UI thread.
     */
    private fun getNFeedSingleSelectData(
        data: JSONObject,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        projectId: Int?,
        field: SingleSelectField,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum,
        isParentCall: Boolean = false,
        onDataSuccess: (JSONObject) -> Unit,
        onError: () -> Unit = {}
    ) {
        // Cloud requests go to the cloud options endpoint with the field id, project, request type
        // and the parent ids and values in the query, authenticated with the stored JWT.
        if (userInfoModel!!.isCloud!!) {
            UtilsClass().getNFeedFieldsDataCloud(
                this.activity as AppCompatActivity,
                "ScreenFields",
                "https://ecc.elements-apps.com/api/items-options/v2/portal/${field.fieldId}?projectId=${projectId}&ticketTypeId=${requestTypesID}${getParentIds(field.parentData)}${getParentValues(field.parentData)}",
                mapOf(
                    userInfoModel.authentication,
                    "Content-Type" to "application/json",
                    "Authorization" to jwtString
                ),
                { response ->
                    this.activity.runOnUiThread {
                        field.hideProgressBar()
                    }
                    NFeedSingleSelectDataItemSuccessCallback(this, data, field, isParentCall, projectId, nFeedFieldTypeEnum, textValues, selectedIds, onDataSuccess)(response)
                },
                {
                    hideNFeedSingleSelectProgressOnFail(
                        field.parentData,
                        field,
                        data,
                        textValues,
                        selectedIds,
                        projectId,
                        onError
                    )
                }
            )
        } else {
            // Server requests POST the options body with the parents' current form data, read from
            // fieldsArray when the request is built.
            UtilsClass().getNFeedFieldsData(
                this.activity as AppCompatActivity,
                "ScreenFields",
                userInfoModel.url + "/rest/nfeed/3.0/nFeed/field/input/options",
                mapOf(
                    userInfoModel.authentication,
                    "Content-Type" to "application/json"
                ),
                JSONObject()
                    .put("customFieldId", field.fieldId)
                    .put("view", "EDIT")
                    .put(
                        "fieldContext", JSONObject()
                            .put("isJsd", true)
                            .put("projectKey", projectId)
                            .put("requestTypeId", requestTypesID)
                    ).put("formData", UtilsClass().getNFeedFormData(field.parentData, fieldsArray)).toString(),
                { response ->
                    this.activity.runOnUiThread {
                        field.hideProgressBar()
                    }
                    NFeedSingleSelectDataItemSuccessCallback(this, data, field, isParentCall, projectId, nFeedFieldTypeEnum, textValues, selectedIds, onDataSuccess)(response)
                },
                {
                    hideNFeedSingleSelectProgressOnFail(
                        field.parentData,
                        field,
                        data,
                        textValues,
                        selectedIds,
                        projectId,
                        onError
                    )
                }
            )
        }
    }

    // Adds the field at index t to data when it is one of the dependents of the i-th nFeed parent
    internal fun handleDependenciesFieldData(
        i: Int,
        t: Int,
        data: ArrayList<Any>,
    ) {
        // Dependent ids are compared one by one with the field at t; a field whose id appears
        // twice in the group is added twice.
        try {
            // An index i beyond the dependency list throws, and that is logged instead of
            // propagated.
            for (j in 0 until this.nFeedFieldsDependenciesArray[i].second.size) {
                val item = this.fieldsArray!![t]
                // Only select, multi-select and read-only fields can be dependents.
                when (item) {
                    is SingleSelectField -> {
                        if ((this.fieldsArray[t] as SingleSelectField).fieldId == this.nFeedFieldsDependenciesArray[i].second[j]) {
                            data.add(this.fieldsArray[t] as SingleSelectField)
                        }
                    }

                    is MultiSelectField -> {
                        if ((this.fieldsArray[t] as MultiSelectField).fieldId == this.nFeedFieldsDependenciesArray[i].second[j]) {
                            data.add(this.fieldsArray[t] as MultiSelectField)
                        }
                    }

                    is ReadOnlyTextField -> {
                        if ((this.fieldsArray[t] as ReadOnlyTextField).fieldId == this.nFeedFieldsDependenciesArray[i].second[j]) {
                            data.add(this.fieldsArray[t] as ReadOnlyTextField)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            val logFileClass = LogFileClass(this.activity)
            logFileClass.error("======> handleDependenciesFieldData Exception")
            logFileClass.exception(e)
            logFileClass.error("======> handleDependenciesFieldData Exception")
        }
    }

    // Clears the dependent data of the given field and hooks the parent fields' value changes
    private fun checkDirectParentFields(
        directParent: JSONArray,
        fieldId: String,
        data: JSONObject? = null,
        textValues: ArrayList<CharSequence> = arrayListOf(),
        selectedIds: ArrayList<String> = arrayListOf(),
        projectId: Int? = null,
        readOnlySelectFieldView: ReadOnlyTextField? = null
    ) {
        // First pass: the field with the given id builds its dependency groups, every select,
        // multi select and read-only field gets its loader hidden, and radio and text fields are
        // wired to reload the given read-only field. Second pass: every field whose id is a group
        // key gets a value listener that reloads its dependents.
        val fieldsData = JSONObject()
        // Progress bars are hidden for every select, multi select and read-only field, not only
        // for the one whose id matched.
        for (i in 0 until this.fieldsArray!!.size) {
            when (this.fieldsArray[i]) {
                is SingleSelectField -> {
                    // Groups are built once for each otherData index of the matched field.
                    if ((this.fieldsArray[i] as SingleSelectField).fieldId == fieldId) {
                        for (j in 0 until (this.fieldsArray[i] as SingleSelectField).otherData.size) {
                            this.setDependenciesFieldsData(i, j)
                        }
                    }
                    if (this.activity != null) {
                        this.activity.runOnUiThread {
                            (this.fieldsArray[i] as SingleSelectField).hideProgressBar()
                        }
                    }
                }

                is MultiSelectField -> {
                    if ((this.fieldsArray[i] as MultiSelectField).fieldId == fieldId) {
                        for (j in 0 until (this.fieldsArray[i] as MultiSelectField).otherData.size) {
                            this.setDependenciesFieldsData(i, j)
                        }
                    }
                    if (this.activity != null) {
                        this.activity.runOnUiThread {
                            (this.fieldsArray[i] as MultiSelectField).hideProgressBar()
                        }
                    }
                }

                is RadioSelectField -> {
                    // Each radio field gets a value-change listener that reloads
                    // readOnlySelectFieldView as a parent call; without a read-only view only the
                    // loader call is skipped, and data must be non-null when it fires.
                    for (j in 0 until directParent.length()) {
                        if ((this.fieldsArray[i] as RadioSelectField).fieldId == directParent.getString(
                                j
                            )
                        ) {
                            // fieldsData here is a local object that collects parent values, not
                            // the form JSON of the same name.
                            fieldsData.put(
                                (this.fieldsArray[i] as RadioSelectField).fieldId!!,
                                JSONArray().put((this.fieldsArray[i] as RadioSelectField).selectedID)
                            )
                        }

                        (this.fieldsArray[i] as RadioSelectField).onValueChange {
                            readOnlySelectFieldView?.showLoader()
                            getReadOnlyData(
                                data!!,
                                readOnlySelectFieldView,
                                projectId,
                                fieldId,
                                true
                            )
                        }
                    }
                }

                is ReadOnlyTextField -> {
                    if ((this.fieldsArray[i] as ReadOnlyTextField).fieldId == fieldId) {
                        for (j in 0 until (this.fieldsArray[i] as ReadOnlyTextField).otherData.size) {
                            this.setDependenciesFieldsData(i, j)
                        }
                    }
                    if (this.activity != null) {
                        this.activity.runOnUiThread {
                            (this.fieldsArray[i] as ReadOnlyTextField).hideLoader()
                        }
                    }
                }

                is MultilineTextField -> {
                    // Text parents use a debounce: every keystroke cancels the pending reload and
                    // schedules a new one 1000 ms later, so typing at 0, 300 and 600 ms triggers a
                    // single reload at about 1600 ms.
                    for (j in 0 until directParent.length()) {
                        val handler = Handler(Looper.getMainLooper())
                        // Kept per listener so the runnable can read the time of the last
                        // keystroke.
                        var lastUpdatedTime = 0L
                        val delay = 1000L
                        val runnable = Runnable {
                            val currentTime = System.currentTimeMillis()
                            // With a 1000 ms delay, a runnable that runs on time always passes
                            // this check, since 1000 exceeds 500.
                            if (currentTime > lastUpdatedTime + delay - 500) {
                                readOnlySelectFieldView?.showLoader()
                                getReadOnlyData(
                                    data!!,
                                    readOnlySelectFieldView,
                                    projectId,
                                    fieldId,
                                    true
                                )
                            }
                        }
                        // The current text of a matching text parent is recorded in the local
                        // values object.
                        if ((this.fieldsArray[i] as MultilineTextField).fieldId == directParent.getString(
                                j
                            )
                        ) {
                            fieldsData.put(
                                (this.fieldsArray[i] as MultilineTextField).fieldId,
                                JSONArray()
                                    .put((this.fieldsArray[i] as MultilineTextField).value)
                            )
                        }
                        (this.fieldsArray[i] as MultilineTextField).field
                            .findViewById<TextInputLayout>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.tfb_textFieldBox)
                            .findViewById<CustomEditText>(mobile.infosysta.com.mobileforjiraservicedeskportal.R.id.eet_textFieldEditText)
                            .addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }

                                // Only afterTextChanged acts; the other two callbacks are required
                                // by TextWatcher and do nothing.
                                override fun afterTextChanged(s: Editable?) {
                                    // Removing the pending runnable first keeps at most one reload
                                    // queued per listener.
                                    handler.removeCallbacks(runnable) // Remove pending runnable
                                    lastUpdatedTime =
                                        System.currentTimeMillis() // Update last input time
                                    // The reload runs on the main looper after the delay.
                                    handler.postDelayed(runnable, delay) // Schedule execution
                                }
                            })
                    }
                }
            }
        }
        // Second pass: only fields whose id is a dependency group key get listeners.
        if (this.nFeedFieldsDependenciesArray.isNotEmpty()) {
            // One shared list collects the dependents and is cleared at every change before being
            // filled again.
            val singleSelectFieldData: ArrayList<Any> = arrayListOf()
            for (i in 0 until this.fieldsArray.size) {
                for (j in 0 until this.nFeedFieldsDependenciesArray.size) {
                    when (this.fieldsArray[i]) {
                        is SingleSelectField -> {
                            if (this.fieldsArray[i] is SingleSelectField) {
                                // The empty listener is set first, then the real one; the real one
                                // hands the text, id and position to the direct-parent callback
                                // with this group's index.
                                if ((this.fieldsArray[i] as SingleSelectField).fieldId == this.nFeedFieldsDependenciesArray[j].first) {
                                    (this.fieldsArray[i] as SingleSelectField).onValueChange { _, _, _ -> }

                                    // Every dependent of parent j (select, multi-select or
                                    // read-only) is cleared and reloaded for the new value.
                                    (this.fieldsArray[i] as SingleSelectField).onValueChange { text, id, position ->
                                        ScreenFieldsDirectParentCallback(singleSelectFieldData, this, i, j, data!!, textValues, selectedIds, projectId)(text, id, position)
                                    }
                                }
                            }
                        }

                        is MultiSelectField -> {
                            if (this.fieldsArray[i] is MultiSelectField) {
                                // Multi-select and read-only parents reload only single-select
                                // dependents, as parent calls of type AutoComplete; multi-select
                                // and read-only dependents are not reloaded from here.
                                if ((this.fieldsArray[i] as MultiSelectField).fieldId == this.nFeedFieldsDependenciesArray[j].first) {
                                    (this.fieldsArray[i] as MultiSelectField).onValueChange { }

                                    (this.fieldsArray[i] as MultiSelectField).onValueChange {
                                        // Cleared on every change so dependents of an earlier
                                        // change are not reloaded again.
                                        singleSelectFieldData.clear()
                                        for (t in 0 until this.fieldsArray.size) {
                                            this.handleDependenciesFieldData(j, t, singleSelectFieldData)
                                        }
                                        for (relatedField in singleSelectFieldData) {
                                            if (relatedField is SingleSelectField) {
                                                relatedField.showProgressBar()
                                                // A parent call fills the options directly, so
                                                // dependents do not hook their parents again.
                                                this.getNFeedSingleSelectData(
                                                    data!!,
                                                    textValues,
                                                    selectedIds,
                                                    projectId,
                                                    relatedField,
                                                    NFeedFieldTypeEnum.AutoComplete,
                                                    true,
                                                    {}
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        is ReadOnlyTextField -> {
                            if (this.fieldsArray[i] is ReadOnlyTextField) {
                                if ((this.fieldsArray[i] as ReadOnlyTextField).fieldId == this.nFeedFieldsDependenciesArray[j].first) {
                                    (this.fieldsArray[i] as ReadOnlyTextField).onValueChange { }

                                    (this.fieldsArray[i] as ReadOnlyTextField).onValueChange {
                                        singleSelectFieldData.clear()
                                        for (t in 0 until this.fieldsArray.size) {
                                            this.handleDependenciesFieldData(j, t, singleSelectFieldData)
                                        }
                                        for (relatedField in singleSelectFieldData) {
                                            if (relatedField is SingleSelectField) {
                                                relatedField.showProgressBar()
                                                this.getNFeedSingleSelectData(
                                                    data!!,
                                                    textValues,
                                                    selectedIds,
                                                    projectId,
                                                    relatedField,
                                                    NFeedFieldTypeEnum.AutoComplete,
                                                    true,
                                                    {}
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    // Hides the progress bar and calls onError on the UI thread; unlike
    // getNFeedSingleSelectDataFail, it does not hook the parent fields.
    private fun hideNFeedSingleSelectProgressOnFail(
        directParentData: JSONArray?,
        field: SingleSelectField,
        data: JSONObject,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        projectId: Int?,
        onError: () -> Unit
    ) {
        if (this.activity != null) {
            this.activity.runOnUiThread {
                field.hideProgressBar()
                onError()
            }
        }
    }

    // After a failed single-select load, the parents are still hooked when the dependency array
    // and field id are present; then the progress bar is hidden and onError runs, all on the UI
    // thread.
    internal fun getNFeedSingleSelectDataFail(
        it: JSONArray?,
        singleSelectField: SingleSelectField,
        nFeedSelectedData: JSONObject?,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        projectId: Int?,
        onError: () -> Unit
    ) {
        activity?.runOnUiThread {
            // Without parent ids, or with no field id, only the progress bar and onError are
            // handled.
            if (it != null && singleSelectField.fieldId != null) {
                checkDirectParentFields(
                    it,
                    singleSelectField.fieldId!!,
                    nFeedSelectedData,
                    textValues,
                    selectedIds,
                    projectId
                )
            }
            singleSelectField.hideProgressBar()
            onError()
        }
    }

    // Single-select counterpart of getNFeedMultiSelectDataSuccess: a first load with parents hooks
    // the parents, anything else fills the options, and onDataSuccess runs in both cases on the UI
    // thread.
    fun getNFeedSingleSelectDataSuccess(
        data: JSONObject?,
        directParentData: JSONArray?,
        isParentCall: Boolean,
        field: SingleSelectField,
        projectId: Int?,
        nFeedFieldTypeEnum: NFeedFieldTypeEnum,
        textValues: ArrayList<CharSequence>,
        selectedIds: ArrayList<String>,
        itemObject: JSONObject,
        onDataSuccess: (JSONObject) -> Unit
    ) {
        activity?.runOnUiThread {
            // directParentData must not be null, because the `!!` throws.
            if (directParentData!!.length() != 0 && !isParentCall) {
                checkDirectParentFields(
                    directParentData,
                    field.fieldId!!,
                    data,
                    textValues,
                    selectedIds,
                    projectId
                )
            } else {
                onNFeedSuccess(
                    itemObject,
                    nFeedFieldTypeEnum,
                    textValues,
                    selectedIds,
                    field
                )
            }
            // Runs on every success, so the caller's loaded flags are updated either way.
            onDataSuccess(itemObject)
        }
    }

    // Chooses the end icon: table types in auto-complete mode get the table icon, other
    // auto-complete fields the search icon, and plain dropdowns the arrow.
    private fun getIcon(isAutoComplete: Boolean, nFeedFieldTypeEnum: NFeedFieldTypeEnum): Int {
        return if (isAutoComplete) {
            if (nFeedFieldTypeEnum == NFeedFieldTypeEnum.TableSingleSelect
                || nFeedFieldTypeEnum == NFeedFieldTypeEnum.TableMultiSelect
            ) {
                R.drawable.table_right_icon
            } else {
                R.drawable.search_user_icon
            }
        } else {
            R.drawable.right_arrow
        }
    }

    // Reads "multiple" first and then "multi"; an entry with neither is single. A null entry makes
    // the `!!` throw.
    private fun getIsMulti(insightField: JSONObject?): Boolean {
        return when {
            insightField!!.has("multiple") -> insightField.optBoolean("multiple")
            insightField.has("multi") -> insightField.optBoolean("multi")
            else -> false
        }
    }

    // Creates an Insight single picker whose search, click and reset handlers receive this
    // instance. The field copies the previous build's value, shows its progress bar and fetches
    // its default value. It is registered and added on the calling thread.
    private fun getInsightSingleSelectField(
        url: String,
        data: JSONObject,
        insightField: JSONObject,
        isReference: Boolean = false,
        isGet: Boolean = false
    ) {
        // lateinit lets the reset lambda in the constructor arguments refer to the field before it
        // has been assigned.
        lateinit var singleUserPickerField: SingleUserPickerField
        singleUserPickerField = SingleUserPickerField(
            activity,
            rootView,
            getLabelText(data),
            InsightSingleSelectSearch(insightField, isReference, this@ScreenFields, url, isGet),
            data.optString("fieldId"),
            InsightSingleSelectClick(this@ScreenFields),
            data.optBoolean("required", false),
            userInfoModel,
            data.optString("description"),
            true,
            null,
            false,
            0,
            insightField.optString("parentCustomFieldId", ""),
            // the field is read when the text changes, after it has been built
            { text: String -> InsightSingleSelectReset(this@ScreenFields, singleUserPickerField)(text) },
            true,
            true,
            insightField.optString("customFieldId", "0")
        )
        // The previous build must hold a SingleUserPickerField at fieldIndex; the text "null"
        // marks an empty value.
        if (fieldsDataArray!!.isNotEmpty()) {
            val existingField = fieldsDataArray!![fieldIndex] as SingleUserPickerField
            if (existingField.value != "null") {
                singleUserPickerField.setValue(
                    id = existingField.selectedID,
                    userName = existingField.value,
                    userAvatar = existingField.userAvatar!!
                )
            }
        }
        // The progress bar stays until the default-value request ends in either handler.
        singleUserPickerField.showProgressBar()
        val customFieldId = insightField.optString("customFieldId", "0")
        // The default value is requested per custom field id and request type id.
        getInsightFieldsDefaultValue(customFieldId = customFieldId, fields = singleUserPickerField)
        fieldsArray!!.add(singleUserPickerField)
        mainView.addView(singleUserPickerField.getField())
    }

    // GETs the default value of an Insight custom field for this request type. The success and
    // failure handlers receive the field object, so one path serves both single and multiple
    // pickers.
    private fun getInsightFieldsDefaultValue(customFieldId: String, fields: Any) {
        UtilsClass().doPromise(
            this.activity as AppCompatActivity,
            mapOf(
                userInfoModel!!.authentication,
                "Content-Type" to "application/json"
            ),
            "screenFields single insight",
            userInfoModel.url +
                    "/rest/insight_servicedesk/1.0/servicedesk/" +
                    customFieldId + "/" + requestTypesID + "/defaultValue",
            "GET",
            "array"
        )
            .success { InsightFieldsDefaultValueSuccess(this, fields)(it) }
            .fail(InsightFieldsDefaultValueFailure(this, fields))
    }

    // Accepts either picker type; any other object is ignored.
    fun stopInsightFieldsProgressBar(fields: Any) {
        when (fields) {
            is SingleUserPickerField -> fields.hideProgressBar()
            is MultiUserPickerField -> fields.hideProgressBar()
        }
    }

    // Searches Insight objects. With isGet the query goes into a GET URL: referenced objects when
    // a parent picker is given, else all objects. Without it the search is POSTed with the project
    // id, custom field id, optional parent keys and the current form values.
    fun insightGetDataAPICall(
        url: String, searchText: String = "", parentField: Any?, insightField: JSONObject,
        dialog: MaterialDialog, selectedID: Any, addChip: (String, String, String) -> Unit,
        isGet: Boolean = false,
    ) {
        val recentSearches = ArrayList<PersonModel>()
        // A missing customFieldId is sent as 0.
        val cfId = insightField.optInt("customFieldId", 0)
        // parent keys of a multi picker are sent comma separated
        var urlEndingPart = ""
        // Parent keys of a multi parent are joined with commas: ["K-1", "K-2"] becomes "K-1,K-2".
        if (isGet) {
            val finalUrl = when {
                // The typed text is encoded with Uri.encode, so spaces and symbols survive in the
                // query.
                parentField != null && parentField is SingleUserPickerField -> "$url/referencedobjects?query=${Uri.encode(searchText)}&parentKeys=${parentField.getSelectedID()}&customFieldId=$cfId"
                parentField != null && parentField is MultiUserPickerField -> {
                    val keys = parentField.getSelectedID()
                    for (pos in keys.indices) urlEndingPart = if (urlEndingPart.isEmpty()) keys[pos] else "$urlEndingPart,${keys[pos]}"
                    "$url/referencedobjects?query=${Uri.encode(searchText)}&parentKeys=$urlEndingPart&customFieldId=$cfId"
                }
                else -> "$url/objects?query=${Uri.encode(searchText)}&customFieldId=$cfId"
            }
            // Both paths send the session's authentication header; the response is expected as an
            // array.
            UtilsClass().doPromise(
                activity!! as AppCompatActivity,
                mapOf(userInfoModel!!.authentication),
                "ScreenFields",
                finalUrl,
                "GET",
                "array"
            )
                .success(ScreenFieldsInsightGetDataSuccess(this, selectedID, recentSearches, dialog, addChip))
                .fail(ScreenFieldsInsightGetDataFailure(this, dialog))
        } else {
            // The project id comes from the portal object and goes into both the body and the pid
            // entry of the form values.
            val cfNewId = fieldsData?.optJSONObject("portal")?.optInt("projectId")
            UtilsClass().doPromise(
                activityFragment = activity!! as AppCompatActivity,
                headers = mapOf(
                    userInfoModel!!.authentication,
                    "Content-Type" to "application/json"
                ),
                fileName = "ScreenFields",
                url = url,
                method = "POST",
                dataBodyString = when {
                    // The POST body carries the form values as a JSON array built by
                    // constructInsightAPIData, so the server can filter objects by the other
                    // fields.
                    parentField != null && parentField is SingleUserPickerField -> JSONObject().put("currentProject", cfNewId).put("customFieldId", cfId)
                        .put("parentKeys", parentField.getSelectedID()).put("query", searchText).put("customFieldRequestFields", JSONArray(constructInsightAPIData(cfNewId))).toString()
                    parentField != null && parentField is MultiUserPickerField -> {
                        val keys = parentField.getSelectedID()
                        for (pos in keys.indices) urlEndingPart = if (urlEndingPart.isEmpty()) keys[pos] else "$urlEndingPart,${keys[pos]}"
                        JSONObject().put("currentProject", cfNewId).put("customFieldId", cfId).put("parentKeys", urlEndingPart).put("query", searchText).put("customFieldRequestFields", JSONArray(constructInsightAPIData(cfNewId))).toString()
                    }
                    else -> JSONObject().put("currentProject", cfNewId).put("customFieldId", cfId).put("query", searchText).put("customFieldRequestFields", JSONArray(constructInsightAPIData(cfNewId))).toString()
                }
            )
                .success(ScreenFieldsInsightPostDataSuccess(this, selectedID, recentSearches, dialog, addChip))
                .fail(ScreenFieldsInsightPostDataFailure(this, dialog))
        }
    }

    // Hides the dialog's loader on the UI thread and leaves the list as it is.
    fun onGetInsightFieldDataArrayPromiseFails(dialog: MaterialDialog) {
        activity?.runOnUiThread(Runnable {
            dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator).hide()
        })
    }

    // Turns an Insight search response, either an array or an object with "objects", into
    // PersonModel rows keyed by objectKey and shows them in the dialog. Any exception is logged
    // and leaves the dialog as it is.
    fun onGetInsightFieldDataArrayPromiseSuccess(
        response: Any?,
        selectedId: Any,
        persons: ArrayList<PersonModel>,
        dialog: MaterialDialog,
        addChip: (String, String, String) -> Unit
    ) {
        try {



            // Any other response type adds no rows, but the dialog is still refreshed below.
            if (response is JSONArray) {

                for (i in 0 until response.length()) {
                    val data = response.getJSONObject(i)
                    // ITEMS ALREADY SELECTED ARE SKIPPED, AS ARE ALL ITEMS WHEN SELECTED ID IS NEITHER A STRING NOR AN ARRAY
                    var dataExistInSelectedObjects = true
                    // IF SELECTED ID IS A STRING THEN IT IS SIMPLY COMPARED
                    if (selectedId is String) {
                        if (selectedId != data.optString("id", ""))
                            dataExistInSelectedObjects = false
                    } else if (selectedId is ArrayList<*>) {
                        // IF SELECTED ID IS AN ARRAY THEN EACH ENTRY IS CHECKED
                        if (selectedId.none { (it as String).contains(data.optString("id", "")) })
                            dataExistInSelectedObjects = false
                    }
                    // A selected id list matches by substring: a selected "123" also leaves out
                    // object "12".
                    if (dataExistInSelectedObjects) continue
                    // Rows are keyed by objectKey, while the selection test above uses the
                    // object's "id".
                    val objectKey = data.optString("objectKey", "")
                    val name = data.optString("label", "")
                    val avatar = data.optJSONObject("avatar")?.optString("url288", "")!!
                    persons.add(PersonModel(objectKey, name, "", avatar))
                }
            } else if (response is JSONObject) {
                // An object response must contain "objects", otherwise getJSONArray throws, and
                // that is logged.
                val objectArray = response.getJSONArray("objects")

                for (i in 0 until objectArray.length()) {
                    val data = objectArray.getJSONObject(i)
                    // ITEMS ALREADY SELECTED ARE SKIPPED, AS ARE ALL ITEMS WHEN SELECTED ID IS NEITHER A STRING NOR AN ARRAY
                    var dataExistInSelectedObjects = true
                    // IF SELECTED ID IS A STRING THEN IT IS SIMPLY COMPARED
                    if (selectedId is String) {
                        if (selectedId != data.optString("id", ""))
                            dataExistInSelectedObjects = false
                    } else if (selectedId is ArrayList<*>) {
                        // IF SELECTED ID IS AN ARRAY THEN EACH ENTRY IS CHECKED
                        if (selectedId.none { (it as String).contains(data.optString("id", "")) })
                            dataExistInSelectedObjects = false
                    }
                    if (dataExistInSelectedObjects) continue
                    val objectKey = data.optString("objectKey", "")
                    val name = data.optString("label", "")
                    val avatar = data.optJSONObject("avatar")?.optString("url288", "")!!
                    persons.add(
                        PersonModel(
                            objectKey,
                            name,
                            "",
                            avatar
                        )
                    )

                }
            }

            activity?.runOnUiThread {
                dialog.getCustomView().findViewById<RecyclerView>(R.id.userPickerRecyclerView).apply {
                    scheduleLayoutAnimation()
                    layoutManager = LinearLayoutManager(activity)
                    adapter =
                        PersonAdapter(
                            activity,
                            userInfoModel,
                            persons,
                            picasso,
                            InsightPersonChooser(addChip, persons)
                        )

                }
                dialog.getCustomView().findViewById<AVLoadingIndicatorView>(R.id.aiv_indicator)
                    .hide()
            }

        } catch (e: Exception) {
            UtilsClass.writeLogs(activity, "", "insightGetDataAPICall", null, false, null, e)
            val lfc = LogFileClass(activity!!)
            lfc.error("======> onGetInsightFieldDataArrayPromise Exception")
            lfc.exception(e)
            lfc.error("======> onGetInsightFieldDataArrayPromise Exception")
        }
    }

    // Creates an Insight multiple picker wired to the shared search, click and reset handlers. The
    // field copies the previous build's values, shows its progress bar and fetches its default
    // value.
    private fun getInsightMultipleSelectField(
        url: String,
        data: JSONObject,
        insightField: JSONObject,
        isReference: Boolean = false,
        isGet: Boolean = false
    ) {
        // Held in a Ref so the change listener sees the field created below
        val personMultiSelect = Ref.ObjectRef<MultiUserPickerField>()

        val tag = getLabelText(data)
        val fieldId = data.optString("fieldId", "")
        val required = data.optBoolean("required", false)
        val desc = data.optString("description", "")
        val dependantCustomFieldKey =
            insightField.optString("parentCustomFieldId", "")
        val customFieldId = insightField.optString("customFieldId", "0")

        // The reset handler receives the Ref, so it reaches the picker assigned here.
        personMultiSelect.element = MultiUserPickerField(
            activity,
            rootView,
            tag,
            InsightMultipleSelectSearch(insightField, isReference, this, url, isGet),
            fieldId,
            InsightMultipleSelectClick(this),
            required,
            userInfoModel,
            desc,
            endIcon = 0,
            dependantCustomFieldKey,
            InsightMultipleSelectReset(this, personMultiSelect),
            isInsight = true,
            fieldCustomId = customFieldId
        )
        // Values are copied by position; the previous build must hold a MultiUserPickerField at
        // fieldIndex.
        if (fieldsDataArray!!.isNotEmpty()) {
            personMultiSelect.element.setValues(
                (fieldsDataArray[fieldIndex] as MultiUserPickerField).selectedID,
                (fieldsDataArray[fieldIndex] as MultiUserPickerField).value,
                (fieldsDataArray[fieldIndex] as MultiUserPickerField).avatars
            )
        }
        // The progress bar is hidden by the default-value handlers.
        personMultiSelect.element.showProgressBar()
        val customFieldId1 = insightField.optString("customFieldId", "0")
        getInsightFieldsDefaultValue(customFieldId1, personMultiSelect.element)

        fieldsArray!!.add(personMultiSelect.element)
        mainView.addView(personMultiSelect.element.field)
    }

    // Reads preset option ids from the comma-separated query parameter when a uri exists; a
    // missing parameter gives an empty list and the field's own defaults apply.
    private fun getMultiSelectFields(data: JSONObject, dataArray: JSONArray) {

        uri?.let {
            val values = ArrayList<String>()
            it.getQueryParameter(data.optString("fieldId", "")).also { value ->
                value?.split(",")?.map { item -> values.add(item) }
            }
            getMultiSelectFields(data, values, dataArray, onClick)

        } ?: run {
            // Without a uri the field uses only the options' selected flags and defaultValues.
            getMultiSelectFields(data, dataArray = dataArray, onClick = onClick)
        }
    }


    // Preset checkbox ids come from the query parameter, and each is converted with toInt, so
    // "3,5" gives [3, 5].
    private fun getCheckBoxesField(data: JSONObject, dataArray: JSONArray) {

        uri?.let {
            val values = ArrayList<Int>()
            // Non-numeric preset ids throw; drawFields logs the exception and skips the field.
            it.getQueryParameter(data.optString("fieldId", "")).also { value ->
                value?.split(",")?.map { item -> values.add(item.toInt()) }
            }
            getCheckBoxesFields(data, dataArray, values)

        } ?: run {
            getCheckBoxesFields(data, dataArray)
        }
    }

    // Creates a text field. A preset value wins over defaultObject, and a previously built field's
    // value replaces both.
    private fun getTextFields(data: JSONObject, value: String? = "", fieldType: String = "") {
        val tag = getLabelText(data)
        val required = data.optBoolean("required", false)
        val fieldId = data.optString("fieldId", "")
        val desc = data.optString("description", "")


        // fieldType is "number" for numeric fields and "" otherwise, and it is passed to the
        // widget as its type.
        var multilineField = MultilineTextField(
            activity!!,
            rootView,
            tag,
            required,
            fieldId,
            desc,
            fieldType
        )

        // An empty preset counts as absent, so defaultObject is used instead.
        if (!value.isNullOrEmpty()) multilineField.setValue(value) else if (data.has("defaultObject")) {
            multilineField.setValue(data.optString("defaultObject", ""))
        }
        // The previous build must hold a MultilineTextField at fieldIndex, otherwise the cast
        // throws.
        if (fieldsDataArray!!.isNotEmpty())
            multilineField.setValue((fieldsDataArray[fieldIndex] as MultilineTextField).value)

        fieldsArray!!.add(multilineField)
        mainView.addView(multilineField.field)

    }

    /**
     * get label text for display
     */
    internal fun getLabelText(data: JSONObject?, type: String = ""): String? {
        // The organisation picker always uses the share-with string, whatever the field's label
        // is.
        return if (type.isNotEmpty() && (type == "organisationpicker")) {
            activity?.getString(R.string.shareWith)

        } else if (data != null && data.has("label")) {
            // A present but empty label shows the click-to-preview string.
            data.optString("label", "").ifEmpty {
                activity?.getString(R.string.clickToPreview)
            }
        } else if (data != null) {
            // Without a label the field's "name" is used; null data gives the raise-on-behalf
            // string.
            data.optString("name", "")
        } else activity?.getString(R.string.raiseOnBehalf)

    }

    // Builds a multi select from "values": "value" is the option id and "label" its text. Preset
    // ids select their options; without presets the selected flags and defaultValues are used.
    // Example: presets ["2"] with options (1,A), (2,B) show B selected.
    private fun getMultiSelectFields(
        data: JSONObject,
        idValues: ArrayList<String> = ArrayList(),
        dataArray: JSONArray,
        onClick: () -> Unit
    ) {
        val fieldTexts = ArrayList<String>()
        val fieldIds = ArrayList<String>()
        val selectedValues = ArrayList<CharSequence>()
        val selectedValuesIDs = ArrayList<String>()
        val selectedValuesLabels = ArrayList<CharSequence>()

        // The option lists keep the JSON order.
        for (i in 0 until dataArray.length()) {
            val field = dataArray.getJSONObject(i)
            val label1 = field.optString("value", "")
            val text = field.optString("label", "")
            val selected = field.optBoolean("selected", false)
            fieldTexts.add(text)
            fieldIds.add(label1)
            // CHECK IF IDS WERE SENT WITH URI.
            if (idValues.isNotEmpty() && idValues.contains(label1)) {
                // Preset ids that match no option still reach setValues through idValues.
                selectedValues.add(text)
            } else if (idValues.isEmpty() && selected) {
                selectedValuesLabels.add(text)
                selectedValuesIDs.add(label1)

            }
        }
        // TAKE DEFAULT VALUE ONLY IF URI IDS WERE EMPTY
        if (data.has("defaultValues") && idValues.isEmpty()) {
            // Defaults are added on top of the options flagged as selected.
            for (i in 0 until data.optJSONArray("defaultValues")!!.length()) {
                selectedValuesIDs.add(data.optJSONArray("defaultValues")!!.optJSONObject(i)
                    .optString("value", ""))
                selectedValuesLabels.add(data.optJSONArray("defaultValues")!!.optJSONObject(i)
                    .optString("label", ""))
            }
        }

        val multiSelectField =
            MultiSelectField(
                activity,
                rootView,
                getLabelText(data),
                fieldTexts,
                fieldIds,
                data.optString("fieldId", ""),
                MultiSelectOpener(onClick),
                data.optBoolean("required", false),
                data.optString("description", ""),
                onSetValue = MultiSelectValueHandler,
                userInfoModel = userInfoModel!!
            )
        // Presets are used only when at least one of them matched an option.
        if (selectedValues.isNotEmpty() && idValues.isNotEmpty())
            multiSelectField.setValues(selectedValues.toTypedArray(), idValues)
        else
            multiSelectField.setValues(selectedValuesLabels.toTypedArray(), selectedValuesIDs)
        // Values of the previous build replace any preset or default, including its selected
        // items.
        if (fieldsDataArray!!.isNotEmpty()) {
            multiSelectField.setValues(
                (fieldsDataArray[fieldIndex] as MultiSelectField).fieldValues,
                (fieldsDataArray[fieldIndex] as MultiSelectField).selectedIDs
            )
            multiSelectField.setSelectedItems((fieldsDataArray[fieldIndex] as MultiSelectField).selectedItems!!);
        }
        fieldsArray!!.add(multiSelectField)
        mainView.addView(multiSelectField.field)
    }

    /**
    * Builds form field views from JSON field descriptions and stacks them in mainView; every builder
    * also records the field in fieldsArray in the same order.
    */
    //region Screen Field views
    private fun getCheckBoxesFields(data: JSONObject, dataArray: JSONArray, idValues: ArrayList<Int> = ArrayList()) {
        // Builds a checkbox group from "values" with numeric ids. The initial selection is the
        // selected flags plus defaultValues, a preset list replaces it, and the previous build's
        // selection replaces that.
        var labels: ArrayList<String> = arrayListOf()
        var ids: ArrayList<Int> = arrayListOf()
        var selections: ArrayList<Int> = arrayListOf()
        for (i in 0 until dataArray.length()) {
            val tempID = dataArray.getJSONObject(i).optInt("value", 0)
            labels.add(dataArray.getJSONObject(i).optString("label", ""))
            ids.add(tempID)

            val isSelected = dataArray.getJSONObject(i).optBoolean("selected", false)
            if (isSelected) {
                selections.add(tempID)
            }
        }
        // Default ids are appended to the flagged ones without removing duplicates.
        if (data.has("defaultValues")) {
            for (i in 0 until data.optJSONArray("defaultValues")!!.length()) {
                selections.add(data.optJSONArray("defaultValues")!!.optJSONObject(i).optInt("value", 0))
            }
        }

        // Arguments are positional: required comes before the field id here.
        val itemField = CheckBoxesField(
                activity,
                rootView,
                getLabelText(data),
                labels,
                ids,
                data.optBoolean("required", false),
                data.optString("fieldId", ""),
                data.optString("description", ""))

        // Setting the given values if any, otherwise the selected and default ones
        if (idValues.isNotEmpty()) {
            itemField.setValues(idValues)
        } else {
            itemField.setValues(selections)
        }
        // Values of the previously built field take precedence
        if (fieldsDataArray!!.isNotEmpty()) {
            itemField.setValues((fieldsDataArray[fieldIndex] as CheckBoxesField).selectedID)
        }
        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

    // Builds a single select, either from "values" or from an organisation list. Preset id,
    // defaults and selected flags decide the initial value, and priority never allows clearing.
    // The organisation picker defaults to its first entry when there are several organisations,
    // and to the only organisation when there is one.
    private fun getSelectFields(data: JSONObject, idValue: String? = "", dataArray: JSONArray? = null, fieldType: String = "", organisations: JSONArray? = null, onClick: () -> Unit) {
        var labels: ArrayList<String> = arrayListOf()
        var ids: ArrayList<String> = arrayListOf()
        var images: ArrayList<Int> = arrayListOf()

        var caseLabel = ""
        var caseValue = ""

        var priorityLabel = ""
        var priorityValue = ""

        var avatarName = ""
        var avatarId = ""
        var projectId = 0
                // The option path runs when dataArray is given, and the organisation path when it
                // is null.
                if (dataArray != null) {
                    for (i in 0 until dataArray.length()) {
                        val tempLabel = dataArray.getJSONObject(i).optString("label", "")
                        val tempValue = dataArray.getJSONObject(i).optString("value", "")
                        val isSelected = dataArray.getJSONObject(i).optBoolean("selected", false)
                        labels.add(tempLabel)
                        ids.add(tempValue)
                        // Without a preset, defaultValues wins over the selected flags and is read
                        // again for every option with the same result.
                        if (idValue.isNullOrEmpty()) {
                            // Priority keeps its default in separate variables so it can be
                            // applied with the clear button disabled.
                            if (data.has("defaultValues") && data.optString("fieldId", "") == "priority") {
                                priorityLabel = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("label", "")
                                priorityValue = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("value", "")
                            } else if (data.has("defaultValues") && data.optString("fieldId", "") != "priority") {
                                caseLabel = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("label", "")
                                caseValue = data.optJSONArray("defaultValues")!!.getJSONObject(0)
                                        .optString("value", "")
                            } else {
                                // Without defaults the last option flagged as selected wins.
                                if (isSelected && data.optString("fieldId", "") == "priority") {
                                    priorityLabel = dataArray.getJSONObject(i).optString("label", "")
                                    priorityValue = dataArray.getJSONObject(i).optString("value", "")
                                } else {
                                    if (isSelected && data.optString("fieldId", "") != "priority") {
                                        caseLabel = tempLabel
                                        caseValue = tempValue
                                    }
                                }
                            }
                        } else if (idValue == tempValue) {
                            // With a preset id, only the label of the matching option is taken;
                            // the id itself is the preset.
                            caseLabel = tempLabel
                        }
                    }
                } else {
                    // More than two entries, meaning several organisations, list every entry; the
                    // first entry, the no-one option, becomes the default.
                    if (organisations != null && organisations.length() > 2) {
                        avatarName = organisations.getJSONObject(0).optString("name", "")
                        avatarId = organisations.getJSONObject(0).optString("id", "")
                        // projectId here holds the default entry's avatar resource id, which is
                        // later passed as avatarResId.
                        projectId = organisations.getJSONObject(0).optInt("avatarResId", 0)
                        // Appending Organization type options
                        for (i in 0 until organisations.length()) {
                            val tempAvatar = organisations.getJSONObject(i).optString("name", "")
                            labels.add(tempAvatar)
                            val tempId = organisations.getJSONObject(i).optString("id", "")
                            ids.add(tempId)
                            if (i == 0) {
                                images.add(R.drawable.share_with_no_one)
                            } else {
                                images.add(R.drawable.share_with_organisation)
                            }
                        }
                    } else if (organisations != null && organisations.length() == 2) {
                        // Exactly two entries, meaning a single organisation, list both and make
                        // the organisation the default.
                        val selectedOrganisation = organisations.getJSONObject(0)
                        val defaultOrganisation = organisations.getJSONObject(1)
                        avatarName = defaultOrganisation.optString("name", "")
                        avatarId = defaultOrganisation.optString("id", "")
                        projectId = defaultOrganisation.optInt("avatarResId", 0)
                        // Appending Organization type options
                        labels.add(selectedOrganisation.optString("name", ""))
                        ids.add(selectedOrganisation.optString("id", ""))
                        images.add(R.drawable.share_with_no_one)

                        labels.add(avatarName)
                        ids.add(avatarId)
                        images.add(R.drawable.share_with_organisation)
                    }
                }
        // Avatar icons are passed in the same positions as labels and ids.
        val itemField = SingleSelectField(
                activity,
                rootView,
                getLabelText(data, fieldType),
                labels,
                ids,
                data.optString("fieldId", ""),
                fieldType,
                { onClick() },
                data.optBoolean("required", false),
                data.optString("description", ""),
                avatarResIds = images
        )

        // A preset is applied only when its label was found among the options.
        if (!idValue.isNullOrEmpty() && caseLabel.isNotEmpty()) {
            itemField.setValue(caseLabel, idValue)
        } else {
            // Priority always gets its default and cannot be cleared, even when the default is
            // empty.
            if (data.optString("fieldId", "") == "priority") {
                itemField.setClearButtonEnabled(false)
                itemField.setValue(priorityLabel, priorityValue)
            } else {
                itemField.setValue(caseLabel, caseValue)
            }
        }

        // An organisation default overrides the value set above; otherwise the previous build's
        // value, including avatar and project, is copied.
        if (avatarName.isNotEmpty()) {
            itemField.setValue(avatarName, avatarId, avatarResId = projectId)
        } else if (fieldsDataArray!!.isNotEmpty()) {
            val data = fieldsDataArray[fieldIndex] as SingleSelectField
            itemField.setValue(data.value, data.selectedID, data.avatarValue, data.projectId)
        }
        // The organisation picker cannot be cleared, so a sharing choice is always present.
        if (fieldType.isNotEmpty()) {
            if (fieldType == "organisationpicker") {
                itemField.setClearButtonEnabled(false)
            }
        }
        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

    // Builds a radio group with numeric ids. A non-zero preset wins, then a selected flag, then
    // the first default value; the previous build's selection replaces all of them. 0 means
    // nothing is selected.
    private fun getRadioButtonsFields(data: JSONObject, dataArray: JSONArray, idValue: Int? = 0) {
        var labels: ArrayList<String> = arrayListOf()
        var ids: ArrayList<Int> = arrayListOf()
        var selectedValue = 0
        for (i in 0 until dataArray.length()) {
            val tempValue = dataArray.getJSONObject(i).optInt("value", 0)
            labels.add(dataArray.getJSONObject(i).optString("label", ""))
            ids.add(tempValue)
            val isSelected = dataArray.getJSONObject(i).optBoolean("selected", false)
            // When several options are flagged, the last one wins.
            if (isSelected) {
                selectedValue = tempValue
            }
        }

        val itemField = RadioSelectField(
                activity,
                rootView,
                getLabelText(data),
                labels,
                ids,
                data.optBoolean("required", false),
                data.optString("fieldId", ""),
                data.optString("description", ""))

        // Setting the given value if any, otherwise the selected or default one
        if (idValue != null && idValue != 0) {
            itemField.setValues(idValue)
        } else if (selectedValue != 0) {
            itemField.setValues(selectedValue)
        } else if (data.has("defaultValues")) {
            // Only the first default entry is used.
            itemField.setValues(data.optJSONArray("defaultValues")!!.optJSONObject(0).optInt("value", 0));
        }
        // Values of the previously built field take precedence
        if (fieldsDataArray!!.isNotEmpty()) {
            // The previous build must hold a RadioSelectField at fieldIndex.
            itemField.setValues((fieldsDataArray[fieldIndex] as RadioSelectField).selectedID)
        }
        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }

    // Creates a label picker. The suggestion URL depends on the instance and field type, and the
    // encoded typed text is appended to it.
    private fun getLabelField(data: JSONObject, idTextValues: List<String>? = listOf(), onClick: () -> Unit, 
            onSearch: (url: String, 
            user: MaterialDialog, 
            mUserData: java.util.ArrayList<String>, 
            completion: (text: String, response: JSONArray) -> Unit) -> Unit) {
        // Cloud always uses the request type's label suggestion path, whatever the field's schema.
        val url = when {
            userInfoModel?.isCloud!! -> "${userInfoModel?.url}/rest/servicedesk/1/customer/portal/1/requestType/$requestTypesID/labels/suggest?query="
            data.has("jiraSchema") && data.optJSONObject("jiraSchema")!!.optString("custom", "") == "com.atlassian.servicedesk.assets-plugin:assetfield" -> "${userInfoModel?.url}/rest/assetapi/asset/search?query="
            data.optString("fieldType", "") == "assetspicker" -> "${userInfoModel?.url}/rest/assetapi/asset/search?query="
            // Custom fields pass their numeric id: "customfield_10010" becomes
            // customFieldId=10010.
            data.optString("fieldId", "").indexOf("customfield_") != -1 -> "${userInfoModel?.url}/servicedesk/customershim/rest/api/1.0/labels/suggest?customFieldId=${data.optString("fieldId", "").replace("customfield_", "")}&query="
            else -> "${userInfoModel?.url}/servicedesk/customershim/rest/api/1.0/labels/suggest?query="
        }

        // Search calls onSearch with the full URL and the encoded text.
        val itemField = LabelField(
                activity,
                rootView,
                getLabelText(data),
                { text, dialog, items, completion -> onSearch(url + Uri.encode(text), dialog, items, completion) },
                data.optString("fieldId", ""),
                { onClick() },
                data.optBoolean("required", false),
                data.optString("description", "")
        )

        // Preset labels win over defaultList.
        when {
            !idTextValues.isNullOrEmpty() -> itemField.setValue(idTextValues.toTypedArray())
            data.has("defaultList") -> {
                val defaultList: ArrayList<String> = arrayListOf()
                for (i in 0 until data.optJSONArray("defaultList")!!.length()) {
                    defaultList.add(data.optJSONArray("defaultList")!!.get(i).toString());
                }
                itemField.setValue(defaultList.toTypedArray())
            }
        }
        // Values of the previously built field take precedence
        if (fieldsDataArray!!.isNotEmpty()) {
            // The previous build's selected labels replace both presets and defaults.
            itemField.setValue((fieldsDataArray[fieldIndex] as LabelField).selectedID.toTypedArray())
        }

        fieldsArray!!.add(itemField)
        mainView.addView(itemField.field)
    }
    //endregion

    private fun getMultiUserPickerField(dataObject: JSONObject, projectId: Int?, idValues: List<String>?, onClick: () -> Unit, onSearch: (url: String, dialog: MaterialDialog, selectedID: ArrayList<String>, addChip: (id: String, displayName: String, avatar: String) -> Unit) -> Unit) {
        // Cloud uses the portal's user search. Server instances below version 3.5.3, as reported
        // by the version check, use the customer shim path, and newer ones the customer path.
        val userSearchURL: String = if(userInfoModel?.isCloud!!) {
            "/rest/servicedesk/1/customer/portal/$portalId/user-search"
        }else {
            if (UtilsClass.checkVersionIfLessThen("3.5.3", activity as AppCompatActivity)) {
                "/servicedesk/customershim/rest/servicedesk/1/user-search"
            }else {
                "/rest/servicedesk/1/customer/user-search"
            }
        }

        // The search and click wrappers carry this instance and the chosen search URL.
        val userSearch = ScreenFieldsMultiUserPickerFieldSearch(dataObject, onSearch, this, userSearchURL, projectId)
        val userClick = MultiUserClick(onClick)
        val listField = MultiUserPickerField(activity, rootView, getLabelText(dataObject), userSearch, dataObject.optString("fieldId", ""), userClick, dataObject.optBoolean("required", false), userInfoModel, dataObject.optString("description", ""))
        // Preset ids are set without names or avatars.
        if(idValues != null && idValues.isNotEmpty()){
            listField.setValues(idValues)
        }else if(dataObject.has("defaultList")){
            val displayNames = ArrayList<String>()
            val ids = ArrayList<String>()
            val avatars = ArrayList<String>()
            for (i in 0 until dataObject.optJSONArray("defaultList")!!.length()) {
                val defaultJSONObject = dataObject.optJSONArray("defaultList")!!.getJSONObject(i)
                ids.add(defaultJSONObject.optString("id",""))
                displayNames.add(defaultJSONObject.optString("displayName",""))
                avatars.add(defaultJSONObject.optString("avatar",""))
            }
            // Defaults supply ids, display names and avatars in matching positions.
            listField.setValues(ids, displayNames, avatars)
        }
        // The previous build must hold a MultiUserPickerField at fieldIndex.
        if (fieldsDataArray!!.isNotEmpty()) {
            val listFieldOld = fieldsDataArray[fieldIndex] as MultiUserPickerField
            listField.setValues(listFieldOld.selectedID, listFieldOld.value, listFieldOld.avatars)
        }
        fieldsArray.add(listField)
        mainView.addView(listField.field)
    }

    // Creates a single user picker, also used for the reporter. The reporter is prefilled with the
    // signed-in user or its default; a preset id or the field's defaultObject then overrides that,
    // and the previous build's value overrides everything. A null dataObject means field id
    // "reporter" and a required field.
    private fun getUserPickerField(dataObject: JSONObject?, projectId: Int?, isReporter: Boolean = false, type: String? = "", idValue: String?, onClick: () -> Unit, onSearch: (url: String, dialog: MaterialDialog, selectedID: String, addChip: (id: String, displayName: String, avatar: String) -> Unit) -> Unit){
        // Same URL choice as the multi picker: cloud portal search, or a server path chosen by
        // version.
        val userSearchURL: String = if(userInfoModel?.isCloud!!) {
            "/rest/servicedesk/1/customer/portal/$portalId/user-search"
        }else {
            if (UtilsClass.checkVersionIfLessThen("3.5.3", activity as AppCompatActivity)) {
                "/servicedesk/customershim/rest/servicedesk/1/user-search"
            }else {
                "/rest/servicedesk/1/customer/user-search"
            }
        }
        // The search handler receives the chosen URL and the project id.
        val userSearch = UserPickerFieldSearchHandler(dataObject, onSearch, this, userSearchURL, projectId)
        val userClick = SingleUserClick(onClick)
        val listField = SingleUserPickerField(activity, rootView, getLabelText(dataObject, type ?: ""), userSearch, dataObject?.optString("fieldId", "") ?: "reporter", userClick, dataObject?.optBoolean("required", false) ?: true, userInfoModel, dataObject?.optString("description", "") ?: "", !isReporter, type, isReporter)
        if(isReporter) {
            // The signed-in user's key, display name and avatar must all be set, because each is
            // read with `!!`.
            if (userInfoModel!!.userKey != null) {
                listField.setValue(userInfoModel!!.userKey!!, userInfoModel!!.userDisplayName!!, userInfoModel!!.userAvatar!!)
            } else {
                // Reporter falls back to defaultObject only when the session has no user key.
                val data = dataObject?.optJSONObject("defaultObject")
                if (data != null) {
                    listField.setValue(data.optString("id",""), data.optString("displayName",""), data.optString("avatar",""))
                }
            }
        }
        // A preset id is set without a name or avatar.
        if(!idValue.isNullOrEmpty()){
            listField.setValue(idValue, "", "")
        }else if(dataObject != null && dataObject.has("defaultObject")){
            val defaultJSONObject = dataObject.optJSONObject("defaultObject")!!
            val id = defaultJSONObject.optString("id","")
            val name = defaultJSONObject.optString("displayName","")
            listField.setValue(id, name, defaultJSONObject.optString("avatar",""))
        }
        // The text "null" marks an empty previous value, which is not copied.
        if (fieldsDataArray!!.isNotEmpty()) {
            val listFieldOld = fieldsDataArray[fieldIndex] as SingleUserPickerField
            if(listFieldOld.value != "null"){
                listField.setValue(listFieldOld.selectedID, listFieldOld.value, listFieldOld.userAvatar!!)
            }
        }
        fieldsArray.add(listField)
        // The reporter view goes to the top of mainView, which is why reporterFieldsCount shifts
        // nFeed insertions.
        if(isReporter){
            mainView.addView(listField.field, 0)
        }else {
            mainView.addView(listField.field)
        }
    }

    // Creates a date or date-time field. A preset text is used as it is. Otherwise defaultObject,
    // a millisecond timestamp, is formatted with the portal's strftime pattern. The previous
    // build's date replaces either.
    private fun getDateFields(dataObject: JSONObject, type: String? = "", value: String? = "", dateFormat: String? = "", dateTimeFormat: String? = "", userLanguage: String? = "", onClick: () -> Unit) {
        // The click callback is wrapped in DateClick, and the strftime patterns come from the
        // portal's calendar parameters.
        val dateField = DateTimeField(activity, rootView, getLabelText(dataObject), type, dataObject.optString("fieldId", ""), dateFormat, dateTimeFormat, userLanguage, DateClick(onClick),dataObject.optBoolean("required",false), dataObject.optString("description", ""))
        // Both branches set the raw text, so date and date-time presets are handled the same way.
        if(value != null && value.isNotEmpty()){
            if (type == "datetime") {
                dateField.setValue(value)
            }else {
                dateField.setValue(value)
            }
        } else {
            // The default is formatted with the date-time pattern for datetime fields and with the
            // date pattern otherwise; userLanguage and the chosen pattern must not be null,
            // because the `!!` throws.
            if (dataObject.has("defaultObject")) {
                // userLanguage is "lang_COUNTRY", e.g. "en_US" becomes Locale("en", "US").
                // Without an underscore, the region is empty.
                val timeFormat = STRFTime(if (type == "datetime") dateTimeFormat!! else dateFormat!!, Locale(userLanguage?.split('_')!![0], userLanguage.split('_').getOrElse(1) { "" }))
                // The default time zone is used so the shown text matches the Date set next to it.
                timeFormat.timeZone = TimeZone.getDefault()

                // The same timestamp is passed both as formatted text and as a Date.
                dateField.setValue(timeFormat.format(Date(dataObject.optLong("defaultObject", 0L))), Date(dataObject.optLong("defaultObject", 0L)))
            }
        }
        // A previous date is copied only when that field actually has a date selected.
        if (fieldsDataArray!!.isNotEmpty()) {
            val dateFieldOld = fieldsDataArray[fieldIndex] as DateTimeField
            if(dateFieldOld.selectedDate != null){
                dateField.setValue(dateFieldOld.value, dateFieldOld.selectedDate)
            }
        }
        fieldsArray.add(dateField)
        mainView.addView(dateField.field)
    }

    // Builds a cascading select from "values": each parent's "value" is its id and "children" its
    // child options. A preset "parentId,childId" picks the labels; otherwise selected flags and
    // defaultValues fill selectedValues. Example: preset "10,20" selects the parent with value 10
    // and its child with value 20.
    private fun getCascadeFields(dataObject: JSONObject, dataArray: JSONArray, idValues: List<String>? = emptyList(), onClick: () -> Unit) {
        var label: String
        var value: Int
        val mainLabels = ArrayList<String>()
        val mainValues = ArrayList<Int>()
        val mainChildLabels = ArrayList<Pair<Int, ArrayList<String>>>()
        val mainChildValues = ArrayList<Pair<Int, ArrayList<Int>>>()
        val selectedValues = ArrayList<Int>()
        var selectedMainValue = ""
        var selectedChildValue = ""
        // The parent loop records labels and ids in matching positions.
        for (i in 0 until dataArray.length()) {
            val tempArray = ArrayList<String>()
            val valuesArray = ArrayList<Int>()
            val dataArrayObject = dataArray.getJSONObject(i)

            label = dataArrayObject.optString("label", "")
            value = dataArrayObject.optInt("value", 0)
            mainLabels.add(label)
            mainValues.add(value)
            // With a preset, the part before the comma picks the parent label; an empty part is
            // ignored.
            if(idValues != null && idValues.isNotEmpty() && idValues[0].isNotEmpty() && idValues[0].toInt() == value){
                selectedMainValue = label
            }else {
                // Without a preset match, a flagged option or the default is added to
                // selectedValues, once for each option visited.
                if (dataArrayObject.optBoolean("selected", false)) {
                    selectedMainValue = label
                    selectedValues.add(value)
                } else if (dataObject.has("defaultValues")) {
                    selectedMainValue =
                        dataObject.optJSONArray("defaultValues")!!.optJSONObject(0)
                            .optString("label", "")
                    selectedValues.add(
                        dataObject.optJSONArray("defaultValues")!!.optJSONObject(0)
                            .optInt("value", 0)
                    )
                }
            }
            // Child options are grouped under their parent's value, which is how the widget finds
            // the children of the chosen parent.
            if (dataArrayObject.has("children")) {
                if (dataArrayObject.optJSONArray("children")!!.length() > 0) {
                    for (j in 0 until dataArrayObject.optJSONArray("children")!!.length()) {
                        val childrenJSONObject =
                            dataArrayObject.optJSONArray("children")!!.optJSONObject(j)
                        if (childrenJSONObject != null) {
                            label = childrenJSONObject.optString("label", "")
                            value = childrenJSONObject.optInt("value", 0)
                            tempArray.add(label)
                            valuesArray.add(value)
                            // A preset must have two parts, because idValues[1] is read; a single
                            // id throws, and drawFields logs it.
                            if(idValues != null && idValues.isNotEmpty() && idValues[1].isNotEmpty() && idValues[1].toInt() == value){
                                selectedChildValue = label
                            }else {
                                if (childrenJSONObject.optBoolean("selected", false)) {
                                    selectedChildValue = label
                                    selectedValues.add(value)
                                } else if (dataObject.has("defaultValues")) {
                                    val defaultValueLabel =
                                        dataObject.optJSONArray("defaultValues")?.optJSONObject(0)
                                            ?.optJSONArray("children")?.optJSONObject(0)
                                            ?.optString("label", "")
                                    val defaultValueValue =
                                        dataObject.optJSONArray("defaultValues")?.optJSONObject(0)
                                            ?.optJSONArray("children")?.optJSONObject(0)
                                            ?.optInt("value", 0)
                                    selectedChildValue = defaultValueLabel!!
                                    selectedValues.add(defaultValueValue!!)
                                }
                            }
                        }
                    }

                    // Parents with an empty children array get no child group.
                    mainChildLabels.add(Pair(dataArrayObject.optInt("value", 0), tempArray))
                    mainChildValues.add(Pair(dataArrayObject.optInt("value", 0), valuesArray))

                }
            }
        }

        // The click callback is wrapped in CascadeClick, and labels and ids of both levels are
        // passed in matching order.
        val cascadeField = CascadingSelectField(activity, rootView, getLabelText(dataObject), mainLabels, mainValues, mainChildLabels, mainChildValues, dataObject.optString("fieldId", ""), CascadeClick(onClick), dataObject.optBoolean("required", false), dataObject.optString("description", ""))
        // The preset path needs both ids and both labels to be found; otherwise the first two
        // entries of selectedValues are used.
        if(idValues != null && idValues.isNotEmpty() && idValues[0].isNotEmpty() && idValues[1].isNotEmpty() && selectedMainValue.isNotEmpty() && selectedChildValue.isNotEmpty()){
            cascadeField.setValue(selectedMainValue, idValues[0].toInt(), selectedChildValue, idValues[1].toInt())
        }else if(selectedValues.isNotEmpty()) {
            cascadeField.setValue(selectedMainValue, selectedValues[0], selectedChildValue, selectedValues[1])
        }
        // The previous build's parent and child values are copied separately, and each only when
        // it is not empty.
        if (fieldsDataArray!!.isNotEmpty()) {
            val cascadeFieldOld = fieldsDataArray[fieldIndex] as CascadingSelectField
            if(cascadeFieldOld.mainValue.isNotEmpty()) {
                cascadeField.mainValue = cascadeFieldOld.mainValue
                cascadeField.mainSelectedValue = cascadeFieldOld.mainSelectedID
            }
            if (cascadeFieldOld.childValue.isNotEmpty()) {
                cascadeField.childValue = cascadeFieldOld.childValue
                cascadeField.childSelectedValue = cascadeFieldOld.childSelectedID
            }
        }
        fieldsArray.add(cascadeField)
        mainView.addView(cascadeField.field)
    }

    // GETs label suggestions with the session's authentication; the handlers receive the already
    // selected ids, the dialog and the chip callback.
    internal fun searchLabels(url: String, dialog: MaterialDialog, selectedID: ArrayList<String>, addChip: (url: String, Chips: JSONArray) -> Unit){
        val utilsClass = UtilsClass()
        // Only the authentication header is sent.
        val authHeaders = mapOf(userInfoModel!!.authentication)
        val tempArray = ArrayList<LabelModel>()
        utilsClass.doPromise(activity as AppCompatActivity, authHeaders, "ScreenFields", url, "GET")
                .success(ScreenFieldsSearchLabelsSuccess(selectedID, tempArray, this, dialog, addChip))
                .fail(ScreenFieldsSearchLabelsFailure(this, dialog))
    }

    // GETs user search results. By default only the authentication header is sent and the response
    // is read as an array; callers can override both.
    fun searchUsers(
        url: String,
        dialog: MaterialDialog,
        selectedID: Any?,
        addChip: (objectReporter: String, displayName: String, emailAddress: String) -> Unit,
        headers: Map<String, String> = mapOf(userInfoModel!!.authentication),
        responseType: String = "array"
    ) {
        // The list is filled by the success handler and then shown in the dialog.
        var users = ArrayList<PersonModel>()
        UtilsClass().doPromise(activity as AppCompatActivity, headers, "ScreenFields", url, "GET", responseType)
            .success(ScreenFieldsSearchUsersSuccess(selectedID, users, this, dialog, addChip))
            .fail(ScreenFieldsSearchUsersFailure(this, dialog))
    }

    // Builds the customFieldRequestFields array for Insight POST searches: one {"fieldId","value"}
    // object per value, with multi-valued fields expanded to one object each, followed by a final
    // pid entry. Example: text cf_1 with value a"b and project 10 give
    // [{"fieldId":"cf_1","value":"a\"b"},{"fieldId":"pid","value":10}].
    private fun constructInsightAPIData(projectId: Int?): String {
        var fieldIDs = ""
        // fieldsArray is never null, so this check always passes.
        if (fieldsArray != null) {
            fieldsArray.forEach {
                when (it) // do another check to make sure we do not add field  that has empty value or empty string inside
                {
                    is MultilineTextField      ->
                    {
                        if (it.value.isNotEmpty())
                        {
                            // Numeric text is sent unquoted as a double: "5" becomes 5.0;
                            // non-numeric text throws a NumberFormatException.
                            if (it.type == "number") {
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":" + it.value.toDouble() + "}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":" + it.value.toDouble() + "}"
                            } else {
                                // Backslashes are doubled first and quotes escaped after, so the
                                // escaping of quotes is not doubled again.
                                var valueItem = it.value.replace("\\", "\\\\").replace("\"", "\\\"")
                                if (valueItem.contains("\r")) valueItem = valueItem.replace("\r", "")
                                // Carriage returns are removed, and line feeds are sent as the
                                // escape \n.
                                if (valueItem.contains("\n")) valueItem = valueItem.replace("\n", "\\n")
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + valueItem + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + valueItem + "\"}"
                            }
                        }
                    }
                    is SingleSelectField       ->
                    {
                        // Presence is tested on selectedID, but the field's value is what gets
                        // sent; priority and other selects produce the same form.
                        if (it.selectedID.isNotEmpty())
                            fieldIDs +=
                                if (it.fieldId == "priority")
                                {
                                    // Priority is sent in the same format as the other single selects
                                    if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                }
                                else
                                {
                                    if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.value + "\"}"
                                }
                    }
                    is DateTimeField           ->
                    {
                        // Dates use the same formats as getCloudInsightDataBodyString: yyyy-MM-dd,
                        // or a full timestamp with a zone offset.
                        if (it.selectedDate != null) {
                            if (it.dateTime != "datetime") {
                                @SuppressLint("SimpleDateFormat") val sdf =
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) else SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                sdf.timeZone = TimeZone.getDefault()
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                            } else {
                                @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault())
                                sdf.timeZone = TimeZone.getDefault()
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + sdf.format(it.selectedDate!!) + "\"}"
                            }
                        }
                    }
                    is SingleUserPickerField   ->
                    {
                        if (it.selectedID.isNotEmpty()) {
                            // The reporter is always sent under the id "reporter".
                            if (it.isReporter) {
                                fieldIDs += if (fieldIDs.isNotEmpty()) ",{\"fieldId\":\"reporter\",\"value\":\"" + it.selectedID + "\"}"
                                else "{\"fieldId\":\"reporter\",\"value\":\"" + it.selectedID + "\"}"
                            } else {
                                fieldIDs +=
                                    if (!it.isInsight)
                                        if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\", \"value\":\"" + it.selectedID + "\"}"
                                        else ",{\"fieldId\":\"" + it.fieldId + "\", \"value\":\"" + it.selectedID + "\"}"
                                    else
                                    {
                                        if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                                        else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                                    }
                            }
                        }
                    }
                    is MultiUserPickerField    ->
                    {
                        // Insight and plain multi pickers both send one entry per selected id.
                        if (it.isInsight)
                        {
                            if (it.selectedID.isNotEmpty())
                            {
                                it.selectedID.forEach { selectedId ->
                                    fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                }
                            }
                        }
                        else
                        {
                            if (it.selectedID.isNotEmpty())
                            {
                                it.selectedID.forEach { selectedId ->
                                    fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                    else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                }
                            }
                        }
                    }
                    is LabelField              ->
                    {
                        if (it.selectedID.isNotEmpty())
                        {
                            it.selectedID.forEach { selectedId ->
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                            }
                        }
                    }
                    is MultiSelectField        ->
                    {
                        if (it.selectedIDs.isNotEmpty())
                        {
                            it.selectedIDs.forEach { selectedId ->
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + selectedId + "\"}"
                            }
                        }
                    }
                    is CascadingSelectField    ->
                    {
                        // A cascading child is sent under "<field id>:1", as in the cloud body
                        // string.
                        if (it.mainValue.isNotEmpty()) {
                            fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId!! + "\",\"value\":\"" + it.mainSelectedID + "\"}"
                            else ",{\"fieldId\":\"" + it.fieldId!! + "\",\"value\":\"" + it.mainSelectedID + "\"}"
                        }

                        if (it.childValue.isNotEmpty()) {
                            fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId!! + ":1\",\"value\":\"" + it.childSelectedID + "\"}"
                            else ",{\"fieldId\":\"" + it.fieldId!! + ":1\",\"value\":\"" + it.childSelectedID + "\"}"
                        }
                    }
                    is CheckBoxesField         ->
                    {
                        // Checkbox ids are sent as whole numbers in quotes.
                        if (it.selectedID.isNotEmpty())
                        {
                            it.selectedID.forEach { number ->
                                fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + number.toInt() + "\"}"
                                else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + number.toInt() + "\"}"
                            }
                        }
                    }
                    is RadioSelectField        ->
                    {
                        if (it.selectedID != 0) {
                            fieldIDs += if (fieldIDs.isEmpty()) "{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                            else ",{\"fieldId\":\"" + it.fieldId + "\",\"value\":\"" + it.selectedID + "\"}"
                        }
                    }
                }
            }
        }

        // The pid entry is always added; a null project id is written as null.
        fieldIDs += if (fieldIDs?.isEmpty()!!) "{\"fieldId\":\"pid\",\"value\":$projectId}" else ",{\"fieldId\":\"pid\",\"value\":$projectId}"
        // Wrapping in brackets turns the comma-joined objects into a JSON array text.
        fieldIDs = "[$fieldIDs]"
        return fieldIDs
    }

    /**
     * The entry of a fields view list (ViewGroups whose tag, or whose first child's tag, is a
     * FieldHolder) whose label is the given name, compared without case; null when none matches.
     */
    private fun getFieldViewByName(name: String, fieldsDataArray: ArrayList<Any>): Any? {
        return fieldsDataArray.find { item ->
            val holder = (item as? ViewGroup)?.let { it.tag as? FieldHolder ?: it.getChildAt(0)?.tag as? FieldHolder }
            // Labels are trimmed before comparing, so " Summary " matches "summary".
            holder != null && holder.fieldName.text.toString().trim().equals(name, ignoreCase = true)
        }
    }

    /**
     * Cloud forms without a preloaded nFeed configuration: the nFeed fields collected while drawing
     * are requested in one configuration call and drawn, with their parents, by
     * ScreenFieldsNFeedFieldsLoaded.
     */
    private fun findCloudNFeedDependencies(reqCreate: JSONObject?, fieldsData: JSONObject) {
        // showFields calls this only when the session is not cloud; the request goes to the
        // instance's own base URL with every queued fieldId parameter.
        if (nFeedFieldsArray.isEmpty()) return
        // The reqCreate argument wins; otherwise the project id is read from fieldsData.
        val projectId = (reqCreate ?: fieldsData.optJSONObject("reqCreate"))?.optInt("projectId", 0)
        // Success and failure both receive onSuccess, so completion is reported even when the
        // configuration request fails.
        UtilsClass(activity as AppCompatActivity).doPromise(activity as AppCompatActivity, mapOf(userInfoModel!!.authentication), "ScreenFields",
            userInfoModel.url + nFeedFieldsStringAPI, "GET", "array")
            .success(ScreenFieldsNFeedFieldsLoaded(this, projectId, onSuccess))
            .fail(ScreenFieldsNFeedFieldsFailed(this, onSuccess))
    }

    /**
     * Redraws the drawn fields after a value change: every field view goes back into mainView in
     * fieldsArray order, then the show/hide conditions are evaluated again.
     */
    fun drawFieldsHandler(rootView: RelativeLayout, conditionsArrayList: ArrayList<Pair<String, ArrayList<DynamicFieldsConditionsModel>>> = this.conditionsArrayList) {
        // The rebuild runs on the UI thread, even when a value change fires elsewhere.
        activity.runOnUiThread {
            // Every child is removed. Only the widget types listed below are added back, so
            // read-only fields, attachment views and marker entries are no longer in mainView
            // after a redraw.
            mainView.removeAllViews()
            // Views come back in fieldsArray order, which is the order fields were registered.
            for (item in fieldsArray) {
                val view: View? = when (item) {
                    is MultilineTextField -> item.getField()
                    is SingleSelectField -> item.getField()
                    is DateTimeField -> item.getField()
                    is SingleUserPickerField -> item.getField()
                    is MultiUserPickerField -> item.getField()
                    is LabelField -> item.field
                    is MultiSelectField -> item.getField()
                    is CascadingSelectField -> item.getField()
                    is CheckBoxesField -> item.getField()
                    is RadioSelectField -> item.getField()
                    is BundleGroupFields -> item.getField()
                    else -> null
                }
                // A view still placed elsewhere (not in mainView) is left where it is.
                if (view != null && view.parent == null) {
                    mainView.addView(view)
                }
            }
            // The conditions are evaluated only when some exist, and they then set each field's
            // visibility after the views are back.
            if (conditionsArrayList.isNotEmpty()) {
                checkCloudDynamicFieldsConditionsToShowFields()
            }
        }
    }

    /**
     * The label a cloud dynamic-forms rule gives its field: the rule's displayName, else the label
     * of the request-type field with the rule's fieldId in reqCreate (same project only); "" when
     * neither is known, so the builder falls back to the createmeta name.
     */
    private fun getSingleFieldName(dynamicRules: JSONObject, projectId: Int?, reqCreate: JSONObject): String {
        val displayName = dynamicRules.optString("displayName", "")
        if (displayName.isNotEmpty()) return displayName
        // The project check uses the argument as the default, so a reqCreate without "projectId"
        // counts as the same project.
        if (projectId != null && reqCreate.optInt("projectId", projectId) != projectId) return ""
        val fieldId = dynamicRules.optString("fieldId", "")
        // Example: no displayName, and a reqCreate field with fieldId "customfield_5" and label
        // "Budget", give "Budget".
        val fields = reqCreate.optJSONArray("fields") ?: return ""
        for (i in 0 until fields.length()) {
            val field = fields.optJSONObject(i) ?: continue
            if (fieldId.isNotEmpty() && field.optString("fieldId", "") == fieldId) {
                return field.optString("label", "")
            }
        }
        return ""
    }

    /**
     * Label suggestions of a cloud dynamic-forms label field: the field's autoCompleteUrl is queried
     * with the typed text, and the "suggestions" found are offered as chips (see searchLabels).
     */
    private fun getAutoCompleteSuggestions(url: String, query: String, dialog: MaterialDialog, selectedID: ArrayList<String>, addChip: (String, JSONArray) -> Unit) {
        // Appends the query with "&" when the URL already has parameters and with "?" otherwise,
        // so "...suggest?limit=5" becomes "...suggest?limit=5&query=...".
        val separator = if (url.contains("?")) "&" else "?"
        // The typed text is encoded before being appended, and the rest is handled by
        // searchLabels.
        searchLabels(url + separator + "query=" + Uri.encode(query), dialog, selectedID, addChip)
    }

}
