package Utils

import Models.DynamicFieldsConditionsModel
import Models.DynamicFieldsValidationsModel
import Models.UserInfoModel
import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import java.util.ArrayList
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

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

    // Pairs are removed as "hide" or "show" rules turn them into placeholders in fieldsArray.
    private var dynamicFormsRequiredFields: ArrayList<Pair<String, String>>

    val activity: Activity?
    private val serviceDeskId : Int?
    val userInfoModel : UserInfoModel?
    private val requestTypesID: Int
    private val fieldsData: JSONObject?
    private val fieldsRestAPIData: JSONObject?
    private val uri: Uri?
    private val fieldsArray: ArrayList<Any>?
    private val mainView: LinearLayout
    val rootView: RelativeLayout
    private val fieldsDataArray: ArrayList<Any>?
    private val portalId: Int
    val onClick: () -> Unit
    val onSuccess: () -> Unit
    val addAttachmentsField: (String) -> Unit
    val addCloudDynamicAttachmentsField: (JSONObject, ArrayList<DynamicFieldsValidationsModel>) -> Unit
    private val insightFields: JSONObject?
    private var cloudDynamicFormsIsLoading = false
    private val jwtString: String
    private val cloudNFeedFieldsData: JSONObject?
    private var fieldIndex: Int = 0
    private var picasso: Picasso
    private var nFeedTableCount = 0
    private var nFeedFieldsStringAPI = "/rest/nfeed/3.0/nFeed/field/input/configuration?viewType=EDIT"
    private var nFeedFieldsArray = ArrayList<JSONObject>()
    private var nFeedFieldsDependenciesArray = ArrayList<Pair<String, ArrayList<String>>>()
    // Form field id -> related field id -> option objects that affect the related field; rebuilt
    // on each showFields call.
    private var dynamicFormsRules = ArrayList<Pair<String, ArrayList<Pair<String, ArrayList<JSONObject>>>>>()
    private var reporterFieldsCount : Int = 0
    private val conditionsArrayList = ArrayList<Pair<String, ArrayList<DynamicFieldsConditionsModel>>>()

    init {
        this.activity = activity
        this.fieldsData = fieldsData
        this.rootView = rootView
        this.mainView = mainView
        this.fieldsArray = fieldsArray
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
        this.dynamicFormsRequiredFields = dynamicFormsRequiredFields

        // activity must be non-null here; a null activity throws NullPointerException during
        // construction.
        picasso = Picasso.Builder(activity!!)
                .downloader(OkHttp3Downloader(OkHttpClient.Builder()
                        .addInterceptor { chain ->
                            val original = chain.request()
                            // Cloud requests send the session Cookie (empty when none) along with
                            // Basic auth. Other requests send only Authorization. The no-cache
                            // headers ask servers and proxies not to answer image requests from
                            // stored copies.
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
                                original.newBuilder()
                                        .header("Authorization", UtilsMethods.getBasicAuth(this.userInfoModel))
                                        .header("cache-control", "no-cache, no-store, must-revalidate")
                                        .header("pragma", "no-cache")
                                        .header("expires", "0")
                                        .method(original.method, original.body)
                                        .build()

                            }
                            // The rebuilt request keeps the original method and body; only headers
                            // are replaced.
                            chain.proceed(request)
                        }
                        .build()))
                .build()
    }

    // Clears all per-draw state first, so calling this again does not pile up rules or nFeed
    // entries from an earlier call.
    fun showFields() {
        nFeedFieldsArray.clear()
        nFeedFieldsDependenciesArray.clear()
        // Restores the nFeed path to its starting value because the property is mutable.
        nFeedFieldsStringAPI = "/rest/nfeed/3.0/nFeed/field/input/configuration?viewType=EDIT"
        reporterFieldsCount = 0
        nFeedTableCount = 0
        dynamicFormsRules.clear()
        activity?.runOnUiThread {
            mainView.visibility = View.GONE
        }
        // With null fieldsData nothing is drawn, mainView stays hidden and onSuccess is never
        // called.
        fieldsData?.let { fieldsWebData ->
            // Collect the JSD Extender rules: form field id -> related field id -> options that affect it
            if (fieldsWebData.has("portalWebFragments") && fieldsWebData.getJSONObject("portalWebFragments").has("footerPanels")) {
                val footerPanels = fieldsWebData.getJSONObject("portalWebFragments").getJSONArray("footerPanels")
                for (i in 0 until footerPanels.length()) {
                    val data = footerPanels.getJSONObject(i)
                    val formKey = data.optString("key", "")
                    // Only the JSD Extender footer panel is parsed; other panels are ignored.
                    if (formKey == "com.intenso.jira.plugins.jsd-extender:jsd-extender-panel") {
                        val htmlData: String = data.optString("html", "")
                        val fieldsDataToDraw = extractIntensoExtenderJsonObject(htmlData)
                        val optionsArray = fieldsDataToDraw?.optJSONArray("form")
                        if (optionsArray != null && optionsArray.length() > 0) {
                            for (j in 0 until optionsArray.length()) {
                                val f = optionsArray.getJSONObject(j)
                                val options = f.optJSONArray("options")
                                val fieldId = f.optString("fieldId", "")
                                if (options != null && options.length() > 0) {
                                    for (b in 0 until options.length()) {
                                        val g = options.getJSONObject(b)
                                        val relatedFields = g.optJSONArray("relatedFields")
                                        if (relatedFields != null && relatedFields.length() > 0) {
                                            for (k in 0 until relatedFields.length()) {
                                                val l = relatedFields.getJSONObject(k)
                                                val relatedFieldId = l.optString("fieldId", "")
                                                // Rules are grouped as (form field id, list of
                                                // (related field id, option objects)). Options from
                                                // form "A" that name "B" twice end up as [("A",
                                                // [("B", [g1, g2])])]. A related id already listed
                                                // under any form also collects the option, and then
                                                // no new top-level entry is added.
                                                if (dynamicFormsRules.size > 0) {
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
                                                                if (!gotFieldId) {
                                                                    dynamicFormsRules[p].second.add(Pair(relatedFieldId, arrayListOf(g)))
                                                                }
                                                            } else {
                                                                dynamicFormsRules[p].second.add(Pair(relatedFieldId, arrayListOf(g)))
                                                            }
                                                            // Marks the form id as found so the check below does
                                                            // not add a second top-level entry for it.
                                                            gotFieldId = true
                                                        } else {
                                                            for (q in 0 until dynamicFormsRules[p].second.size) {
                                                                val formsRelatedModel = dynamicFormsRules[p].second[q]
                                                                if (formsRelatedModel.first == relatedFieldId) {
                                                                    gotFieldId = true
                                                                    formsRelatedModel.second.add(g)
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (!gotFieldId) {
                                                        dynamicFormsRules.add(Pair(fieldId, arrayListOf(Pair(relatedFieldId, arrayListOf(g)))))
                                                    }
                                                } else {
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
                // "reqCreate" must contain a "fields" array; without one this throws.
                val arrayLength = jsonArray!!.length()
                for (k in 0 until arrayLength) {
                    val data = reqCreate.optJSONArray("fields")?.getJSONObject(k)
                    // A missing projectId is passed on as 0.
                    val projectId = reqCreate.optInt("projectId", 0)
                    drawFields(data = data!!, projectId = projectId, reqCreate = reqCreate)
                }

                activity?.runOnUiThread {
                    // Reordering and adding views runs on the main thread 100 ms later. mainView
                    // stays GONE until the end of this block.
                    Handler(Looper.getMainLooper()).postDelayed({
                        // If fieldsDataArray is null, no views are added and mainView stays
                        // hidden.
                        val fieldsDataArray = this.fieldsDataArray ?: return@postDelayed
                        // This reordering applies only when portalId is 62.
                        if (portalId == 62) {
                            /* Relocate Reporter and customer organization fields after Summary (IF exists) */
                            var summaryField = getFieldViewByName("summary", fieldsDataArray)
                            val reporterIndex = fieldsDataArray.indexOf(getFieldViewByName("reporter", fieldsDataArray))
                            val customerOrganizationIndex = fieldsDataArray.indexOf(getFieldViewByName("customer organization", fieldsDataArray))
                            summaryField = getFieldViewByName("summary", fieldsDataArray)
                            val sumIndex = fieldsDataArray.indexOf(summaryField)

                            // Both moves insert at sumIndex + 1, so the field moved last sits
                            // directly after summary, ahead of the one moved before it.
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

                        if (activity.requestsFragment) {
                            val customerOrg = UtilsMethods.getCustomerOrganizationsDataArray()
                            if (!customerOrg.isNullOrEmpty()) {
                                for (i in 0 until customerOrg.length()) {
                                    val organization = customerOrg.optJSONObject(i)
                                    val organizationName = organization?.optString("name")
                                    if (organizationName == activity.selectedCustomerOrganization) {
                                        val organizationId = organization?.optString("id")
                                        val organizationSelectField = getFieldViewByName("customer organization", fieldsDataArray)
                                        val organizationSelectIndex = fieldsDataArray.indexOf(organizationSelectField)
                                        if (organizationSelectIndex > -1 && fieldsDataArray.size-1 >= organizationSelectIndex) {
                                            val customerOrganizationSelectFieldView = fieldsDataArray[organizationSelectIndex] as ViewGroup
                                            val holder = customerOrganizationSelectFieldView.tag as FieldHolder
                                            val spinner = holder.requestTypeSpinner
                                            // Organization i maps to spinner position i + 1, so
                                            // the spinner list is offset by one from the
                                            // organizations array.
                                            spinner.setSelection(i + 1)
                                        }
                                    }
                                }
                            }
                        }

                        /* Relocate attachments field after request type field (IF exists) */
                        var requestTypeField = getFieldViewByName("request type", fieldsDataArray)
                        val requestTypeIndex = fieldsDataArray.indexOf(requestTypeField)
                        val attachmentFiled = getFieldViewByName("attachments", fieldsDataArray)
                        val attachmentsIndex = fieldsDataArray.indexOf(attachmentFiled)
                        if (attachmentsIndex > -1) {
                            if (fieldsDataArray.size-1 >= attachmentsIndex) {
                                // The move happens only when mainView's child at the same index
                                // holds a FieldHolder whose label is exactly "Attachment".
                                if (mainView.getChildAt(attachmentsIndex) is LinearLayout
                                        && (mainView.getChildAt(attachmentsIndex) as LinearLayout).getChildAt(0).tag is FieldHolder
                                        && ((mainView.getChildAt(attachmentsIndex) as LinearLayout).getChildAt(0).tag as FieldHolder).fieldName.text == "Attachment") {
                                    fieldsDataArray.removeAt(attachmentsIndex)
                                    // When there is no request type field, requestTypeIndex is -1
                                    // and attachments is inserted at index 0, the top of the form.
                                    fieldsDataArray.add(requestTypeIndex + 1, attachmentFiled)
                                }
                            }

                        }

                        /* Relocate description field after Attachments field (IF exists) */
                        var descriptionField = getFieldViewByName("description", fieldsDataArray)
                        val descriptionIndex = fieldsDataArray.indexOf(descriptionField)
                        if (fieldsDataArray.size-1 >= descriptionIndex) {
                            if (descriptionIndex > -1) {
                                if (mainView.getChildAt(descriptionIndex) is LinearLayout
                                        && (mainView.getChildAt(descriptionIndex) as LinearLayout).getChildAt(0).tag is FieldHolder
                                        && ((mainView.getChildAt(descriptionIndex) as LinearLayout).getChildAt(0).tag as FieldHolder).fieldName.text == "Description") {
                                    fieldsDataArray.removeAt(descriptionIndex)
                                    val attachments = getFieldViewByName("attachments", fieldsDataArray)
                                    val ind = fieldsDataArray.indexOf(attachments)
                                    if (fieldsDataArray.size-1 >= ind) {
                                        // When there is no attachments field, ind is -1 and
                                        // description is inserted at index 0.
                                        fieldsDataArray.add(ind + 1, descriptionField)
                                    }
                                }
                            }
                        }

                        // Views are added in list order. Entries that are not ViewGroups are
                        // skipped, and fieldIndex counts only the views added.
                        fieldsDataArray.forEachIndexed { index, layout ->
                            if (layout is ViewGroup) {
                                mainView.addView(layout, index)
                                fieldIndex++
                            }
                        }
                        mainView.visibility = View.VISIBLE
                    }, 100)
                }

                // When nFeed data is supplied it is drawn directly. Otherwise, for cloud, the
                // dependencies are looked up instead.
                if (cloudNFeedFieldsData != null) {
                    // "items" must be present, and each SELECT or READONLY item must have
                    // "dependenciesResult". Other item types are not drawn.
                    val itemsArray = cloudNFeedFieldsData.optJSONArray("items")!!
                    for (index in 0 until itemsArray.length()) {
                        val item = itemsArray.getJSONObject(index)
                        val isType = item.optString("type")
                        when (isType) {
                            "SELECT" -> {
                                val dependenciesResult = item.optJSONObject("dependenciesResult")
                                val itemDependencies = dependenciesResult!!.optJSONArray("itemDependencies")
                                getNFeedSingleSelectField(jsonObject = item, array = itemDependencies, projectId = fieldsData.optJSONObject("reqCreate")!!.optInt("projectId", 0), isCreateReq = true, nFeedFieldTypeEnumType = NFeedFieldTypeEnum.SingleSelect, mirrorFieldId = item.optString("mirrorFieldId"))
                            }

                            "READONLY" -> {
                                val dependenciesResult = item.optJSONObject("dependenciesResult")
                                val itemDependencies = dependenciesResult!!.optJSONArray("itemDependencies")
                                getNFeedReadOnlySelectField(jsonObject = item, array = itemDependencies, projectId = fieldsData.optJSONObject("reqCreate")!!.optInt("projectId", 0), itemId = item.optString("itemId", ""), mirrorFieldId = item.optString("mirrorFieldId"))
                            }
                        }
                    }
                    // Rules run after the nFeed fields are requested. Field views are matched by
                    // their tag's string value against the field id.
                    activity?.runOnUiThread {
                        val fieldsArray = this.fieldsArray ?: return@runOnUiThread
                        dynamicFormsRules.forEach { item ->
                            val formId = item.first
                            val rules = item.second
                            rules.forEach { rule ->
                                val fieldId = rule.first
                                var fieldView: ViewGroup? = null
                                if (fieldsArray.size > 0) {
                                    // An entry that is not a ViewGroup makes this cast throw.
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
                                            // Hiding also clears fieldRequired, so a hidden field
                                            // is no longer marked as required.
                                            if (fieldView != null) {
                                                fieldView.visibility = View.GONE
                                                if (fieldView.getChildAt(0).tag is FieldHolder) {
                                                    (fieldView.getChildAt(0).tag as FieldHolder).fieldRequired = false
                                                }
                                            } else {
                                                // No view exists for this field, so a
                                                // "non-fetched-dynamic-field" placeholder goes right
                                                // after the form field's view. If the form view is
                                                // not in the list, indexOf gives -1 and the
                                                // placeholder lands at index 0.
                                                val formIndex = fieldsArray.indexOf(formView)
                                                // For "hide" the pair is matched on its first
                                                // element, for "show" on its second. A matched pair
                                                // is removed, so each one adds a placeholder at most
                                                // once.
                                                val d = dynamicFormsRequiredFields.find { v -> v.first == fieldId }
                                                if (d != null) {
                                                    val r = d.second
                                                    dynamicFormsRequiredFields.remove(d)
                                                    fieldsArray.add(formIndex + 1, Pair<Any, Pair<String, Pair<String, String>>>("non-fetched-dynamic-field", Pair(r, Pair(fieldId, fieldId))))
                                                }
                                            }
                                        }

                                        "show" -> {
                                            if (fieldView != null) {
                                                fieldView.visibility = View.VISIBLE
                                            } else {
                                                val formIndex = fieldsArray.indexOf(formView)
                                                val d = dynamicFormsRequiredFields.find { v -> v.second == fieldId }
                                                if (d != null) {
                                                    val r = d.first
                                                    dynamicFormsRequiredFields.remove(d)
                                                    fieldsArray.add(formIndex + 1, Pair<Any, Pair<String, Pair<String, String>>>("non-fetched-dynamic-field", Pair(r, Pair(fieldId, fieldId))))
                                                }
                                            }
                                        }

                                        else -> {
                                            // Actions other than hide or show only clear
                                            // fieldRequired. They never change visibility.
                                            if (fieldView != null && fieldView.getChildAt(0).tag is FieldHolder) {
                                                (fieldView.getChildAt(0).tag as FieldHolder).fieldRequired = false
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (userInfoModel?.isCloud() == true) {
                    // Dependency lookup for cloud nFeed fields runs on the UI thread.
                    activity?.runOnUiThread {
                        findCloudNFeedDependencies(reqCreate = fieldsData.optJSONObject("reqCreate"), fieldsData = fieldsData)
                    }
                }
                // userInfoModel must be non-null here, or this throws.
                if (userInfoModel?.isCloud()!!) {
                    val portalWebFragments = fieldsData.optJSONObject("portalWebFragments")
                    val htmlData = portalWebFragments?.optJSONObject("pagePanels")?.optJSONArray("propertyPanels")?.optJSONObject(0)?.optString("key")
                    // Only the first property panel's key is checked for the JSD Extender panel.
                    if (htmlData?.contains("com.atlassian.plugins.atlassian-connect-plugin:com.intenso.jira.plugins.jsd-extender__customer-portal-property-panel") == true) {
                        // Set before the API calls so the form knows cloud dynamic forms are still
                        // loading.
                        cloudDynamicFormsIsLoading = true
                        val jsdExtenderData = portalWebFragments?.optJSONObject("pagePanels")?.optJSONArray("propertyPanels")?.optJSONObject(0)
                        val htmlData = jsdExtenderData!!.optString("html")
                        val jwtStringFromJSON = UtilsClass.getJwtStringFromJSoup(htmlData)
                        getCloudDynamicFormsAPICalls(jwtStringFromJSON, projectId = fieldsData.optJSONObject("reqCreate")!!.optInt("projectId", 0))
                    } else {
                        // Here onSuccess runs only for cloud sessions without the extender panel.
                        // Non-cloud sessions reach no onSuccess call in this method.
                        onSuccess()
                    }
                }

            }
        }
    }

}
