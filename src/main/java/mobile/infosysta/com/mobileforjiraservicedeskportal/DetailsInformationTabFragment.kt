/*
 * Shows the details tab of one request from the host's request JSON: header, reporter and portal,
 * description, field rows, participant, organisation and insight chips, approvals, and SLA cards.
 * The user can approve or decline, change status, remove participants and organisations, and pull
 * to refresh. buildDetailsViews is the entry point, called by the host or through getDetails on
 * refresh. On cloud sites it also starts chained requests to an extension service, using a JWT
 * from panel html, for dynamic-form fields, bundled fields and SLA data. isDynamicLoading decides
 * whether onFinalizingBuildingDetailsView may stop the swipe spinner, and approvalId links
 * getApprovalsData to approvalDecision.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Fields.NFeedWebViewReadOnlyField
import Models.UserInfoModel
import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass
import Utils.UtilsClass.Companion.extractJwtToken
import Utils.UtilsClass.Companion.fragmentTransactions
import Utils.UtilsClass.Companion.getImage
import Utils.UtilsClass.Companion.getJwtStringFromJSoup
import Utils.UtilsClass.Companion.writeLogs
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response
import com.google.android.flexbox.FlexboxLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import java.util.ArrayList
import java.util.regex.Pattern
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * The lifecycle runs in this order: newInstance fills the fields, onCreateView inflates,
 * onViewCreated opens the database, wires listeners and replays any deferred build,
 * buildDetailsViews renders, and onDetach releases the references. Most rendering helpers touch
 * requireView(), so they must run while the view exists.
 */
class DetailsInformationTabFragment : Fragment() {

    /**
     * isCloud picks between the cloud and server rendering paths, baseUrl prefixes the REST paths,
     * and userAuthentication is a header pair put first into every header map sent from here.
     */
    internal var globalUser: GlobalVariableClass? = null
    /**
     * The same Picasso instance is handed to every image load in this tab and is shut down in
     * onDetach.
     */
    private var picasso :Picasso? =null
    /**
     * Set by dbConfigurations. Both the licence check in applyDecision and the one in
     * openTransitionDialog assert it non-null.
     */
    private var db: UserInfoInterface? = null
    /**
     * Filled by the background read in dbConfigurations. openTransitionDialog and applyDecision
     * assert it non-null, so that read has to finish before either runs.
     */
    private var userInfoModel : UserInfoModel? =null
    /**
     * Used in the approval URL, the participant-removal URL and getDetails. getDetails asserts it
     * non-null, so it must not be reached after onDetach sets it to null.
     */
    internal var issueId: String? = ""
    private var portalId: String? = ""
    /**
     * Stays 0 until getApprovalsData finds an approval. It then holds the id of the last approval
     * in the list, which approvalDecision posts to.
     */
    private var approvalId: Int? = 0
    /**
     * Despite its name, this holds the issue's "id" string from the details JSON. The cloud SLA
     * request sends it as requestId, and the element-values request puts it in its path.
     */
    private var issueType: String? = ""
    /**
     * True while the cloud dynamic-forms chain is running. Only its handlers clear it, and
     * onFinalizingBuildingDetailsView leaves the spinner turning while it is true.
     */
    private var isDynamicLoading =false

    /**
     * Matches an opening tag with optional attributes whose values are double-quoted,
     * single-quoted or bare, for example <a href="x" target=_blank>.
     */
    private val tagStart = "\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>"
    private val tagEnd = "\\</\\w+\\>"
    /**
     * Same attribute grammar as tagStart, but ending in "/>", for example <br class="x"/>.
     */
    private val tagSelfClosing = "\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>"
    /**
     * Used with matches(), so the whole string must be either an opening tag, any text and a
     * closing tag, or one self-closing tag. DOTALL lets the text span newlines. For example
     * "<p>a</p>" matches, but "see <b>x</b>" does not because it starts with plain text.
     */
    private val htmlPattern = Pattern.compile("($tagStart.*$tagEnd)|($tagSelfClosing)", Pattern.DOTALL)

    /**
     * Given by the host to hide its own loading indicator. It is called after each successful
     * getDetails and in getDetailsFailure.
     */
    private var hideIndicator:()-> Unit = {}
    /**
     * Given by the host. approvalDecision calls it after a decision is accepted so that the
     * comments tab reloads.
     */
    internal var refreshCommentFragment: ()-> Unit = {}

    /**
     * Capability flags passed by the host. This class only checks it for "canRemoveParticipants",
     * which decides whether remove buttons appear on participant and organisation chips.
     */
    private var supportedItemsArrayList = ArrayList<String>()
    // The first details answer can come before this tab has its view; it is built in onViewCreated.
    private var pendingDetails: (() -> Unit)? = null

    companion object {
        /**
         * Sets the state directly on the new instance's fields, including the two host callbacks
         * and the capability list.
         */
        fun newInstance(
            issueId: String?, portalId: String?,
            picasso: Picasso,
            globalUser: GlobalVariableClass,
            supportedItemsArrayList: ArrayList<String>, hideIndicator: () -> Unit,
            refreshCommentFragment: () -> Unit
        ): DetailsInformationTabFragment {
            val fragment = DetailsInformationTabFragment()
            fragment.issueId = issueId
            fragment.portalId = portalId
            fragment.picasso = picasso
            fragment.globalUser = globalUser
            fragment.hideIndicator = hideIndicator
            fragment.refreshCommentFragment = refreshCommentFragment
            fragment.supportedItemsArrayList = supportedItemsArrayList
            return fragment
        }

    }

    /**
     * Inflates without attaching to the container; the fragment machinery attaches the returned
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.details_information_tab_fragment, container, false)

    }


    /**
     * The database and listeners are set up before the deferred build replays, so a build that
     * arrived early finds the view and its click handlers ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dbConfigurations()
        initViews()
        // Clearing after the call makes a deferred build run once. A later call to
        // buildDetailsViews now sees a view and renders directly.
        pendingDetails?.invoke()
        pendingDetails = null
    }


    /**
     * Drops the references to the request, user and image loader. Any callback arriving after this
     * sees nulls, and the assertions on globalUser, issueId and portalId would throw.
     */
    override fun onDetach() {
        super.onDetach()
        userInfoModel?.clearValues()
        picasso?.shutdown()
        issueId=null
        picasso=null
        userInfoModel=null
        globalUser=null
        portalId=null
        issueType=null
    }

    /**
     * Failure path for getDetails. It stops both progress indicators and shows an alert whose
     * content depends on the HTTP status of the response.
     */
    fun getDetailsFailure(it: Response) {
        activity?.runOnUiThread {
            hideIndicator()
            view?.findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
                MaterialDialog(requireActivity()).show {
                    cornerRadius(10f)
                    title(R.string.alert)
                    // The status check runs in an Anko background block. For 401 it switches back
                    // with uiThread to set the permission message; for 403 it passes the response
                    // body text to the licence error checker. Any other status leaves only the
                    // title and the OK button.
                    doAsync {
                        if (it.statusCode == 401) {
                            val issueKey = this@DetailsInformationTabFragment.getString(R.string.oops)
                            uiThread {
                                message(text = this@DetailsInformationTabFragment.getString(R.string.youDoNotHavePermission) + "$issueKey " + this@DetailsInformationTabFragment.getString(R.string.requestNotFound))
                                positiveButton(R.string.ok) {
                                    dismiss()
                                }
                            }
                        } else if (it.statusCode == 403) {
                            checkLicenseError(it.data.toString())
                        }
                    }
                    // Set at once so the dialog can be closed whatever the status. The 401 branch
                    // sets the positive button again with an explicit dismiss.
                    positiveButton(R.string.ok)
                }
            }
    }

    /**
     * Renders the whole tab from the details JSON, with optional insight field definitions and
     * their value object. All work is posted to the UI thread. Any exception inside stops the
     * swipe spinner and is logged instead of reaching the caller.
     */
    fun buildDetailsViews(
        it: JSONObject?,
        insightFieldsArray: JSONArray? = null,
        insightFieldsDataObject: JSONObject? = null
    ) {
        // The closure keeps the three arguments, so onViewCreated later renders exactly this
        // response. If a second call also comes before the view, it overwrites the first, and only
        // the newest response is kept.
        if (view == null) { pendingDetails = { buildDetailsViews(it, insightFieldsArray, insightFieldsDataObject) }; return }
        activity?.runOnUiThread {
            try {
                val details = it?.optJSONObject("reqDetails")
                val issue = details?.optJSONObject("issue")
                val reporter = details?.optJSONObject("reporter")

                // Stores the issue's id here for later use by getElementConnectData and
                // getExtensionsSlaCloudData. Because of that, it is set before either of them
                // runs.
                issueType = issue?.optString("id", "")

                // The cloud-only dynamic-forms chain starts before the synchronous rendering
                // below. It sets isDynamicLoading to keep the spinner turning while its network
                // calls are pending.
                if (globalUser?.isCloud!!) {
                    // The panels sit under portalWebFragments.pagePanels.detailsPanels. A missing
                    // pagePanels object gives null, which makes getCloudDynamicFormsDetailsData
                    // only reset the spinner.
                    val cloudDynamicFormsData: JSONArray? = if (it?.optJSONObject("portalWebFragments")?.optJSONObject("pagePanels") != null) {
                            it.optJSONObject("portalWebFragments")?.optJSONObject("pagePanels")?.optJSONArray(
                                "detailsPanels"
                            )
                        } else
                            null

                    // A missing requestTypeId becomes 0 and ends up in the config URL as 0, like
                    // the other ids taken with defaults here.
                    val requestTypeId = issue?.optInt("requestTypeId", 0)

                    val serviceDeskId =if (it?.optJSONObject("portal") != null)
                    it.optJSONObject("portal")?.optInt("serviceDeskId", 0)
                    else
                        null

                    val issueIdValue = issue?.optInt("id", 0)

                    val projectId =if (it?.optJSONObject("portal") != null)
                    it.optJSONObject("portal")?.optInt("projectId")
                    else
                        null

                    getCloudDynamicFormsDetailsData(cloudDynamicFormsData, requestTypeId, serviceDeskId, issueIdValue, projectId, details?.optInt("issueType", 0))
                }

                // The header, description and fields, insight chips and approvals render in this
                // order. Participant and organisation blocks are added first, so later field rows
                // append after them.
                setDetailsMainScreenData(reporter, issue, details, it)

                setDetailsFields(details)

                getInsightItems(insightFieldsArray, insightFieldsDataObject)

                getApprovalsData()

                if (globalUser?.isCloud!!) {

                    // On cloud, the element-connect and SLA paths each call
                    // onFinalizingBuildingDetailsView when they finish. The main container becomes
                    // visible after the first of those calls.
                    getElementConnectData(it)

                    getExtensionsSlaCloudData(details, it?.optJSONObject("portal")?.optInt("projectId"))

                } else {
                    // The server SLA data is parsed from the details JSON alone, so the tab can be
                    // finalized right after it with no network wait.
                    getExtensionsSlaServerData(details)
                    onFinalizingBuildingDetailsView()
                }

            } catch (e: Exception) {

            // Runs on the UI thread inside the outer runnable. It stops the spinner so a failed
            // build does not leave the refresh animation running.
            activity?.runOnUiThread {
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
            }

            writeLogs(activity, "", "getDetails", null, false, null, e)

            val lfc = LogFileClass(requireActivity())
            lfc.error("======> build details view Exception")
            lfc.exception(e)
            lfc.error("======> build details view Exception")
            }
        }
    }

    /**
     * Looks for the cloud detail panel that carries a form-configuration JWT. For each match, it
     * starts the chain: form config, then issue field values, then bundled-field definitions. When
     * no chain starts, it resets isDynamicLoading and the spinner.
     */
    private fun getCloudDynamicFormsDetailsData(
        cloudDynamicFormsData: JSONArray?,
        requestTypeId: Int?,
        serviceDeskId: Int?,
        issueIdValue: Int?,
        projectId: Int?,
        issueTypeId: Int?
    ){
        cloudDynamicFormsData?.let {

            if(cloudDynamicFormsData.length() != 0){

                val length = cloudDynamicFormsData.length()

                for (index in 0 until length) {
                    val formsData = cloudDynamicFormsData.getJSONObject(index)

                    // Only this one connect-panel key triggers the chain. Any other panel key
                    // takes the else branch and posts a reset of the flag and spinner.
                    if(formsData.optString("key","") == "com.atlassian.plugins.atlassian-connect-plugin:com.intenso.jira.plugins.jsd-extender__customer-portal-request-view-detail-panel"){

                        // The JWT is taken from the panel's html and sent as the "JWT"
                        // Authorization header on every request in this chain.
                        val jwtString = getJwtStringFromJSoup(formsData.optString("html", ""))

                        // Raised before the first request, so the finalize calls from the other
                        // cloud paths do not stop the spinner while this chain is still loading.
                        isDynamicLoading = true
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = true

                        UtilsClass().doPromise(
                            requireActivity() as AppCompatActivity, mapOf(
                                globalUser!!.userAuthentication, "Content-Type" to "application/json",
                                "Authorization" to "JWT $jwtString"
                            ), "RequestDetailsScreen",
                            "https://extension-cloud.herokuapp.com/request-details/dynamic-forms-config/$serviceDeskId/${requestTypeId}",
                            "GET"
                        )
                            .success {
                                // The config response is read as a JSON object. When it has no
                                // "configuration.fields", the chain ends here and the spinner is
                                // reset.
                                val configObject = (it as JSONObject).optJSONObject("configuration")

                                if(configObject != null && configObject.has("fields")){

                                    // Two comma-separated lists are built from the configured
                                    // field ids. Ids containing "bundledfield" in any case go to
                                    // the bundle list, lowercased and with a fixed property
                                    // prefix. All other ids go to the dynamic list unchanged.
                                    var dynamicDetailsExpandsString = ""
                                    var bundleDetailsExpandsString = ""

                                    val detailsFields = configObject.getJSONArray("fields")

                                    val detailsFieldsLength = detailsFields.length()

                                    for(ind in 0 until detailsFieldsLength){

                                        val fieldId = detailsFields.getJSONObject(ind).optString("fieldId")

                                        // For example, fields customfield_100, BundledField_7 and
                                        // customfield_200 give the dynamic list
                                        // "customfield_100,customfield_200" and one bundle entry
                                        // ending in "bundledfield_7".
                                        if(fieldId.lowercase().indexOf("bundledfield", 0)  != -1){

                                            val fieldSeparator = if(bundleDetailsExpandsString.isNotEmpty()) ","  else ""

                                            bundleDetailsExpandsString += "${fieldSeparator}com.deviniti.extension.${fieldId.lowercase()}"

                                        } else{
                                            
                                            val fieldSeparator = if(dynamicDetailsExpandsString.isNotEmpty()) ","  else ""

                                            dynamicDetailsExpandsString += "${fieldSeparator}${fieldId}"
                                        }
                                    }

                                    // Both lists go on together, even when empty, and the next
                                    // call decides whether a bundled-fields request is needed.
                                    getExtensionForJiraFields(dynamicDetailsExpandsString, bundleDetailsExpandsString,
                                        issueIdValue, jwtString, projectId, issueTypeId)

                                } else{

                                    activity?.runOnUiThread {
                                        isDynamicLoading = false
                                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                                    }
                                }
                            }
                            .fail {
                                activity?.runOnUiThread {
                                    isDynamicLoading = false
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                                }
                            }

                    } else{
                        activity?.runOnUiThread {
                            isDynamicLoading = false
                            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                        }
                    }
                }
                // Returning after the loop means the fallback reset below runs only when the panel
                // array is null or empty.
                return
            }
        }
        activity?.runOnUiThread {
            isDynamicLoading = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
        }
    }

    /**
     * Passes its arguments straight through, in the order the called method takes them.
     */
    private fun getExtensionForJiraFields(dynamicDetailsExpandsString: String, bundleDetailsExpandsString: String,
                                                            issueIdValue: Int?, jwtString: String, projectId: Int?, issueTypeId: Int?) {

        setExtensionForJiraDetailsData(dynamicDetailsExpandsString, jwtString,  issueIdValue,
            bundleDetailsExpandsString, projectId, issueTypeId)

    }

    /**
     * Fetches the issue's field values and properties for the configured fields, renders the
     * dynamic-form rows, and starts the bundled-field lookup only when bundles were configured.
     */
    private fun setExtensionForJiraDetailsData(
        dynamicDetailsExpandsString: String,
        jwtString: String,
        issueIdValue: Int?,
        bundleDetailsExpandsString: String,
        projectId: Int?,
        issueTypeId: Int?
    ) {

        // Asks for rendered fields, the configured field ids, three fixed request-type properties,
        // and the bundled-field properties. setDynamicFormsFields and setBundleFields later read
        // these properties by the same keys.
        val expandsParams = "expand=renderedFields&fields=$dynamicDetailsExpandsString&properties=com.intenso.jira.plugins.jsd-extender__requestTypeDynamicFields,com.intenso.jira.plugins.jsd-extender__wereDynamicFieldsSavedInIssue,com.intenso.jira.plugins.jsd-extender__attachmentsUploadStatus,$bundleDetailsExpandsString"

        UtilsClass().doPromise(
            requireActivity() as AppCompatActivity, mapOf(
                globalUser!!.userAuthentication, "Content-Type" to "application/json",
                "Authorization" to "JWT $jwtString"
            ), "RequestDetailsScreen",
            "https://extension-cloud.herokuapp.com/request-details/issue/$issueIdValue?$expandsParams",
            "GET"
        )
            .success {

                val extensionData = it as JSONObject

                // Dynamic rows are posted to the UI thread before the bundled-fields request
                // starts, so on screen they come before any bundle section.
                setDynamicFormsFields(extensionData)

                if(bundleDetailsExpandsString.isNotEmpty()){
                    setExtensionForJiraBundleFieldsDetailsData(jwtString, projectId, issueTypeId, extensionData)
                }

                // The flag and spinner are cleared here, without waiting for the bundled-fields
                // request started just above.
                activity?.runOnUiThread {
                    isDynamicLoading = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                }

            }
            .fail {
                activity?.runOnUiThread {
                    isDynamicLoading = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                }
            }

    }

    /**
     * Loads the bundled-field definitions for the project and issue type. The response is read as
     * a JSON array and paired with the property values already fetched.
     */
    private fun setExtensionForJiraBundleFieldsDetailsData(jwtString: String, projectId: Int?, issueTypeId: Int?,
        extensionForJiraAPIData: JSONObject) {

        UtilsClass().doPromise(
            requireActivity() as AppCompatActivity, mapOf(
                globalUser!!.userAuthentication, "Content-Type" to "application/json",
                "Authorization" to "JWT $jwtString"
            ), "RequestDetailsScreen",
            "https://extension-cloud.herokuapp.com/request-details/bundled-fields/$projectId/${issueTypeId}",
            "GET","array"
        )
            .success {

                setBundleFields(it as JSONArray, extensionForJiraAPIData)

            }
            .fail {
                activity?.runOnUiThread {
                    isDynamicLoading = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                }
            }
    }

    /**
     * Builds one titled section per bundled-field definition. Rows come from the property named
     * after the definition's id. A section is added only when its first layout column has a value
     * array.
     */
    private fun setBundleFields(bundleFieldData: JSONArray, extensionForJiraAPIData: JSONObject) {

        val propertiesObject = extensionForJiraAPIData.optJSONObject("properties")

        val length = bundleFieldData.length()

        for(ind in 0 until length){

            val bundleFieldDataElement = bundleFieldData.getJSONObject(ind)
            var addBundleSectionToDetailsScreen = false

            // Inflated with a null parent, so the section has no layout parameters until addView
            // attaches it on the UI thread.
            val bundleContainer = LayoutInflater.from(activity as Context).inflate(R.layout.bundle_container_layout, null)
            checkNotNull(bundleContainer)

            bundleContainer.findViewById<TextView>(R.id.tv_bundleTitle).setTextColor(Color.parseColor("#5079BB"))
            bundleContainer.findViewById<TextView>(R.id.tv_bundleTitle).text = bundleFieldDataElement.optString("name", "")

            // The property key is the fixed prefix plus "bundledfield_" and the definition's
            // numeric id. A missing id becomes 0.
            val fieldItems = propertiesObject?.optJSONObject("com.deviniti.extension.bundledfield_${bundleFieldDataElement.optInt("id", 0)}")

            val layout = bundleFieldDataElement.optJSONArray("layout")

            val subFieldsObject = bundleFieldDataElement.optJSONObject("subfields")

            // The number of rows comes from the value array of the first layout column (its "i"
            // key). Other columns are read at the same row indexes.
            val bundleFieldIArray =if(fieldItems != null && layout != null && layout.getJSONObject(0) != null)
                fieldItems.optJSONArray(layout.getJSONObject(0).optString("i", "")) else null

            val bundleFieldIArrayLength = bundleFieldIArray?.length()

            if(bundleFieldIArrayLength != null && layout != null)
            {
                addBundleSectionToDetailsScreen = true

                // The rows are laid out in row-major order. For example, layout [a, b] with values
                // a=["1","2"] and b=["x","y"] adds a:1, b:x, a:2, b:y.
                for(index in 0 until bundleFieldIArrayLength){

                    val layoutLenth = layout.length()
                    for(itemIndex in 0 until layoutLenth){
                        val subFieldObject = subFieldsObject?.optJSONObject(layout.getJSONObject(itemIndex).optString("i", ""))

                        val bundleFieldIArrayObject = fieldItems!!.optJSONArray(layout.getJSONObject(itemIndex).optString("i", ""))

                        // opt(index) gives null past the end of a shorter column array. The type
                        // handlers then show the "none" text.
                        constructBundleFieldDetailsViews(subFieldObject, bundleContainer, bundleFieldIArrayObject?.opt(index),
                            subFieldObject?.optJSONArray("options"))
                    }
                }

            }
            // Posted after the row posts from the loop above, so each section is attached together
            // with its rows.
            activity?.runOnUiThread {
                if(addBundleSectionToDetailsScreen){
                    view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(bundleContainer)
                }
            }

        }
    }

    /**
     * Chooses a renderer from the subfield "type". Text-like types expect a String value, SELECT
     * and RADIO an Int key, and CHECKBOX and MULTISELECT a JSONArray of keys. A null value becomes
     * "" or 0. A value of another JSON type makes the cast throw, and an unknown or missing type
     * adds no row.
     */
    private fun constructBundleFieldDetailsViews(bundleField: JSONObject?, bundleContainer: View,
        fieldValue: Any?, fieldOptions: JSONArray?) {

        when(bundleField?.optString("type")){
            "NUMBER" -> getBundleFieldInputFields(bundleField, bundleContainer, (fieldValue ?: "") as String)
            "CHECKBOX" -> getBundleMultiSelectFields(bundleField, bundleContainer, fieldValue as JSONArray?, fieldOptions)
            "SELECT" -> getBundleSelectFields(bundleField, bundleContainer, (fieldValue ?: 0) as Int, fieldOptions)
            "MULTISELECT" -> getBundleMultiSelectFields(bundleField, bundleContainer, fieldValue as JSONArray?, fieldOptions)
            "DATETIMEPICKER" -> getBundleFieldInputFields(bundleField, bundleContainer, (fieldValue ?: "") as String)
            "TEXTAREA" -> getBundleFieldInputFields(bundleField, bundleContainer, (fieldValue ?: "") as String)
            "INPUT" -> getBundleFieldInputFields(bundleField, bundleContainer, (fieldValue ?: "") as String)
            "RADIO" -> getBundleSelectFields(bundleField, bundleContainer, (fieldValue ?: 0) as Int, fieldOptions)
            "DATEPICKER" -> getBundleFieldInputFields(bundleField, bundleContainer, (fieldValue ?: "") as String)
            else -> {}
        }

    }

    /**
     * Turns a stored option key into its display value. Key 0 or missing options leave the value
     * empty, so the row shows the "none" text.
     */
    private fun getBundleSelectFields(bundleField: JSONObject, bundleContainer: View, fieldValue: Int, fieldOptions: JSONArray?) {

        var fieldData =  ""
        if(fieldOptions != null && fieldValue != 0) {
            val length = fieldOptions.length()
            for ( optionIndex in 0 until length ) {
                val optionElement = fieldOptions.getJSONObject(optionIndex)
                // No break, so when options repeat a key, the last match wins. For example,
                // options {1:"Low"} and {2:"High"} with value 2 give "High".
                if( optionElement.optInt("key") == fieldValue )
                    fieldData = optionElement.optString("value", "")
            }
        }

        addBundleFieldToContainer(bundleField.optString("name", ""), fieldData, bundleContainer)
    }

    /**
     * Joins the display values of the selected keys with ", ", in the order the keys were stored.
     * For example, values [2, 1] with the options above give "High, Low". Keys with no matching
     * option are skipped.
     */
    private fun getBundleMultiSelectFields(bundleField: JSONObject, bundleContainer: View, fieldValues: JSONArray?,
                                           fieldOptions: JSONArray?) {

        var fieldData =  ""

        if(fieldOptions != null && fieldValues != null && fieldValues.length() != 0){

            val valuesLength = fieldValues.length()

            for(valueIndex in 0 until valuesLength){
                // getInt throws if a stored value is not numeric.
                val currentValue = fieldValues.getInt(valueIndex)

                val length = fieldOptions.length()
                for ( optionIndex in 0 until length ) {
                    val optionElement = fieldOptions.getJSONObject(optionIndex)
                    if( optionElement.optInt("key") == currentValue){
                        val separator = if(fieldData.isNotEmpty()) ", "  else ""
                        fieldData += "$separator${optionElement.optString("value", "")}"
                    }
                }
            }
        }

        addBundleFieldToContainer(bundleField.optString("name", ""), fieldData, bundleContainer)

    }

    private fun getBundleFieldInputFields(bundleField: JSONObject, bundleContainer: View, fieldValue: String) {

        addBundleFieldToContainer(bundleField.optString("name", ""), fieldValue, bundleContainer)

    }

    /**
     * Adds one title and value row to a bundle section on the UI thread. A null or empty value
     * shows the "none" string resource instead.
     */
    private fun addBundleFieldToContainer(fieldTitle: String, fieldValue: String?, bundleContainer: View) {
        activity?.runOnUiThread {
            val layoutFieldsView = LayoutInflater.from(context).inflate(R.layout.details_string_layout, null)
            layoutFieldsView?.findViewById<TextView>(R.id.tv_stringTitle)?.text = fieldTitle
            layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text = if (fieldValue != null && fieldValue.isNotEmpty()) {
                fieldValue
            } else {
                getString(R.string.none)
            }
            bundleContainer.findViewById<LinearLayout>(R.id.ll_bundleFiledContainer).addView(layoutFieldsView)
        }
    }

    /**
     * Renders one row per dynamic-form field configured for the request type. The value comes from
     * the issue "fields" object under the field's key and is formatted by its fieldKind. Fields
     * with no value are mostly skipped.
     */
    private fun setDynamicFormsFields(extensionData: JSONObject) {

        val propertiesObject = extensionData.optJSONObject("properties")

        val dynamicFormsFields = propertiesObject?.optJSONObject("com.intenso.jira.plugins.jsd-extender__requestTypeDynamicFields")
            ?.optJSONArray("fields")

        val fieldsObject = extensionData.optJSONObject("fields")

        if(dynamicFormsFields != null && dynamicFormsFields.length() != 0) {
            val length = dynamicFormsFields.length()
            for ( index in 0 until length ) {
                val fieldItem = dynamicFormsFields.getJSONObject(index)

                var fieldText = ""
                // The labels kind joins the string array with ", ". An absent or empty array adds
                // no row.
                when(fieldItem.optString("fieldKind", "")){
                    "labels" -> {
                        val jiraFieldObject = fieldsObject?.optJSONArray(fieldItem.optString("key", ""))

                        if(jiraFieldObject != null && jiraFieldObject.length() != 0){
                            val labelLength = jiraFieldObject.length()
                            for ( labelIndex in 0 until labelLength ) {
                                val separator = if(fieldText.isNotEmpty()) ", "  else ""
                                fieldText += "$separator${jiraFieldObject.optString(labelIndex)}"
                            }

                            val label = fieldItem.optString("label", "")

                            addFieldToScreen(label, fieldText)
                        }

                    }
                    "components", "multiselect",
                    "multicheckboxes", "multiuserpicker" -> {

                        // Multi-value kinds hold an array of objects. An absent array skips the
                        // field with continue. An empty array also adds nothing.
                        val jiraFieldObject = fieldsObject?.optJSONArray(fieldItem.optString("key", "")) ?: continue

                        if(jiraFieldObject.length() != 0){
                            val labelLength = jiraFieldObject.length()

                            for ( labelIndex in 0 until labelLength ) {

                                // Each element shows "value" if present, else "displayName", else
                                // "name". For example, a component {name:"API"} contributes "API".
                                val fieldData = jiraFieldObject.getJSONObject(labelIndex)
                                    .optString("value", jiraFieldObject.getJSONObject(labelIndex)
                                        .optString("displayName", jiraFieldObject.getJSONObject(labelIndex).optString("name", "")))

                                val separator = if (fieldText.isNotEmpty()) ", " else ""

                                fieldText += "${separator}${fieldData}"
                            }

                            val label = fieldItem.optString("label", "")

                            addFieldToScreen(label, fieldText)
                        }

                    }
                    "priority", "select",
                    "radiobuttons", "userpicker" -> {

                        // Single-value kinds hold one object with the same value, displayName,
                        // name fallback. A missing object skips the field, but a present one
                        // always adds a row, even if all three keys are absent.
                        val jiraFieldObject = fieldsObject?.optJSONObject(fieldItem.optString("key", "")) ?: continue

                        val fieldData = jiraFieldObject.optString("value", jiraFieldObject
                            .optString("displayName", jiraFieldObject.optString("name", "")))

                        val label = fieldItem.optString("label", "")

                        addFieldToScreen(label, fieldData)

                    }
                    "cascadingselect" ->{

                        // Shows the parent option value, followed by " , " and the child's value
                        // when a "child" object exists. For example, parent "Europe" with child
                        // "Paris" shows "Europe , Paris".
                        val jiraFieldObject = fieldsObject?.optJSONObject(fieldItem.optString("key", ""))

                        if(jiraFieldObject != null){

                            val fieldData = jiraFieldObject.optString("value", "")

                            val jiraFieldChildObject = jiraFieldObject.optJSONObject("child")

                            activity?.runOnUiThread {
                                val layoutFieldsView = LayoutInflater.from(context).inflate(R.layout.details_string_layout, null)
                                layoutFieldsView?.findViewById<TextView>(R.id.tv_stringTitle)?.text = fieldItem.optString("label", "")

                                if(jiraFieldChildObject != null){
                                    layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text = "$fieldData , ${jiraFieldChildObject.optString("value")}"
                                }
                                else {
                                    layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text = fieldData
                                }
                                view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(layoutFieldsView)
                            }

                        }
                    }
                    else ->{

                        // Any other kind is read as a plain string. optString gives "" for a
                        // missing key, and then no row is added.
                        val fieldData = fieldsObject?.optString(fieldItem.optString("key", ""))

                        if(fieldData != null && fieldData.isNotEmpty()){

                            val label = fieldItem.optString("label", "")

                            addFieldToScreen(label, fieldData)
                        }

                    }
                }
            }
        }

    }

    /**
     * Appends a plain title and value row to the fields list on the UI thread. If the view has
     * gone, the row is silently dropped.
     */
    private fun addFieldToScreen(fieldTitle: String, fieldValue: String) {
        activity?.runOnUiThread {
            val layoutFieldsView = LayoutInflater.from(context).inflate(R.layout.details_string_layout, null)
            layoutFieldsView?.findViewById<TextView>(R.id.tv_stringTitle)?.text = fieldTitle
            layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text = fieldValue
            view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(layoutFieldsView)
        }
    }

    /**
     * Server-side SLA. The SLA panel's html holds a JSON array of SLA entries as text. It is
     * parsed with Jsoup and drawn without any further request.
     */
    private fun getExtensionsSlaServerData(details: JSONObject?) {
        val detailsPanelsOptions = details?.optJSONArray("optionPanels")

        if (detailsPanelsOptions != null && detailsPanelsOptions.length() > 0) {
            val length = detailsPanelsOptions.length()
            for (index in 0 until length) {
                val detailsPanelsOption = detailsPanelsOptions.optJSONObject(index)

                // The key comparison ignores case. Each matching panel shows the SLA container and
                // its progress bar before parsing.
                if (detailsPanelsOption != null && detailsPanelsOption.optString("key", "").lowercase() == "com.intenso.jira.plugins.jsd-extender:sla-on-request-panel".lowercase()) {
                    activity?.runOnUiThread {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_slaContainer).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.VISIBLE
                    }

                    // Jsoup's text() removes the markup. The JSONArray constructor throws if the
                    // remaining text is not a JSON array, and buildDetailsViews catches and logs
                    // that.
                    val slaDataArray = JSONArray(Jsoup.parse(detailsPanelsOption.optString("html", "")).text())

                    if (slaDataArray.length() > 0) {
                        setSlaServerViews(slaDataArray)
                    } else {
                        // These direct view calls run on the UI thread, because this method is
                        // only reached from inside buildDetailsViews' UI runnable.
                        requireView().findViewById<ConstraintLayout>(R.id.cl_slaContainer).visibility = View.GONE
                        requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Builds one card per server SLA entry. An ongoing cycle wins over completed ones. An entry
     * with neither creates a card that is never added, because only the cycle helpers attach
     * cards.
     */
    private fun setSlaServerViews(slaDataArray: JSONArray) {
        val length = slaDataArray.length()
        for (slaIndex in 0 until length) {
            val slaIndexData = slaDataArray.getJSONObject(slaIndex)

            val slaItemView = LayoutInflater.from(context).inflate(R.layout.sla_layout, null)

            activity?.runOnUiThread {
                slaItemView?.findViewById<TextView>(R.id.tv_slaTitle)?.text = slaIndexData.optString("name")
            }

            val ongoingCycle = slaIndexData.optJSONObject("ongoingSLAData")
            val completedCycles = slaIndexData.optJSONArray("completeSLAData")


            if (ongoingCycle != null) {

                setOnGoingSlaCycle(slaItemView, ongoingCycle)

            } else {
                if (completedCycles != null && completedCycles.length() > 0) {
                    setCompletedSlaCycle(slaItemView, completedCycles)
                }
            }
        }

        // Hidden after the loop, once every card has been posted for attachment.
        requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.GONE
    }

    /**
     * Cloud SLA: finds the SLA content panel, takes its JWT and fetches the panel data from the
     * extension service. The main view is finalized before that request returns.
     */
    private fun getExtensionsSlaCloudData(details: JSONObject?, projectId: Int?) {
        val detailsPanelsOptions = details?.optJSONArray("optionPanels")

        if (detailsPanelsOptions != null && detailsPanelsOptions.length() > 0) {
            val length = detailsPanelsOptions.length()
            for (index in 0 until length) {
                val detailsPanelsOption = detailsPanelsOptions.optJSONObject(index)

                if (detailsPanelsOption != null && detailsPanelsOption.optString("key", "").lowercase() == "com.atlassian.plugins.atlassian-connect-plugin:com.intenso.jira.plugins.jsd-extender__customer-portal-request-view-content".lowercase()) {

                    val slaData = detailsPanelsOption.optString("html", "")

                    val cloudExtensionsJWTData = getJwtStringFromJSoup(slaData)

                    activity?.runOnUiThread {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_slaContainer).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.VISIBLE
                    }

                    // The rest of the tab is shown now, while the SLA container keeps its own
                    // progress bar until the request returns.
                    onFinalizingBuildingDetailsView()

                    val issue = details!!.optJSONObject("issue")

                    // requestId is issueType, the issue id captured in buildDetailsViews.
                    // requestTypeId falls back to 0, and projectId may be null and then appears as
                    // "null" in the query.
                    UtilsClass().doPromise(
                        requireActivity() as AppCompatActivity, mapOf(
                            globalUser!!.userAuthentication, "Content-Type" to "application/json",
                            "Authorization" to "JWT $cloudExtensionsJWTData"
                        ), "RequestDetailsScreen",
                        "https://extension-cloud.herokuapp.com/customer-portal/request-details-right-panel-data?requestId=$issueType&requestTypeId=${issue?.optInt("requestTypeId", 0)}&projectId=$projectId",
                        "GET", "array"
                    )
                        .success {
                            setSlaCloudViews(it as JSONArray)
                        }
                        .fail {
                            // On failure, the SLA section is hidden and the finalize step runs
                            // again. Repeated finalize calls only reapply the same visibility and
                            // spinner settings.
                            activity?.runOnUiThread {
                                requireView().findViewById<ConstraintLayout>(R.id.cl_slaContainer).visibility = View.GONE
                                requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.GONE
                            }
                            onFinalizingBuildingDetailsView()
                        }
                }
            }
            // Returning here means the fallback finalize below only runs when there are no option
            // panels at all.
            return
        }
        onFinalizingBuildingDetailsView()
    }

    /**
     * Reads the cloud panel data, an array of key and value entries. Only entries keyed "sla" are
     * used, and each holds an array of SLA objects with "ongoingCycle" and "completedCycles". A
     * null or empty response hides the whole SLA section.
     */
    private fun setSlaCloudViews(slaDataArray: JSONArray?) {

        if (slaDataArray != null && slaDataArray.length() > 0) {
            val length = slaDataArray.length()

            for (index in 0 until length) {
                val extensionCloudSlaData = slaDataArray.getJSONObject(index)

                if (extensionCloudSlaData.optString("key", "") == "sla") {

                    val slaIndexData = extensionCloudSlaData.optJSONArray("value")

                    if (slaIndexData != null && slaIndexData.length() > 0) {

                        val slaDataLength = slaIndexData.length()
                        for (slaIndex in 0 until slaDataLength) {

                            val slaIndexDataObject = slaIndexData.getJSONObject(slaIndex)

                            val slaItemView = LayoutInflater.from(context).inflate(R.layout.sla_layout, null)

                            activity?.runOnUiThread {
                                slaItemView?.findViewById<TextView>(R.id.tv_slaTitle)?.text = slaIndexDataObject.optString("name")
                            }

                            val ongoingCycle = slaIndexDataObject.optJSONObject("ongoingCycle")
                            val completedCycles = slaIndexDataObject.optJSONArray("completedCycles")


                            // As on the server path, an ongoing cycle takes precedence. An SLA
                            // with neither kind of cycle gets no card.
                            if (ongoingCycle != null) {

                                setOnGoingSlaCycle(slaItemView, ongoingCycle)

                            } else {
                                if (completedCycles != null && completedCycles.length() > 0) {
                                    setCompletedSlaCycle(slaItemView, completedCycles)
                                }
                            }
                        }

                    }
                }
            }
            activity?.runOnUiThread {
                requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.GONE
            }

        } else {
            activity?.runOnUiThread {
                requireView().findViewById<ConstraintLayout>(R.id.cl_slaContainer).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pb_slaIndicator).visibility = View.GONE
            }
        }
    }

    /**
     * Styles and attaches a card for a finished SLA using only the first completed cycle. Breached
     * cycles get the #F61515 time color and the breached icon; others get the on-time icon.
     */
    private fun setCompletedSlaCycle(slaItemView: View?, completedCycles: JSONArray) {
        val completedCycleObject = completedCycles.getJSONObject(0)

        if (completedCycleObject.optBoolean("breached", false)) {
            slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.setTextColor(Color.parseColor("#F61515"))
            slaItemView?.findViewById<ImageView>(R.id.iv_slaType)?.setImageResource(R.drawable.breached_completed)
        } else {
            slaItemView?.findViewById<ImageView>(R.id.iv_slaType)?.setImageResource(R.drawable.completed_on_time)
        }

        // Both values are optional. A missing remainingTime leaves the layout's default time text,
        // and a missing goalDuration shows "null" after the "within" prefix.
        val remainingTime = completedCycleObject.optJSONObject("remainingTime")
        val goalDuration = completedCycleObject.optJSONObject("goalDuration")

        activity?.runOnUiThread {
            if (remainingTime != null) {
                slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.text = remainingTime.optString("friendly", "")
            }

            slaItemView?.findViewById<TextView>(R.id.tv_slaSubTitle)?.text = "${getString(R.string.within)} ${goalDuration?.optString("friendly", "")}"

            requireView().findViewById<LinearLayout>(R.id.ll_slaContainer).addView(slaItemView)
        }
    }

    /**
     * Styles and attaches a card for a running SLA: time text, goal, a status icon, and a color
     * taken from breach state or from the hours computed below.
     */
    private fun setOnGoingSlaCycle(slaItemView: View?, onGoingCycle: JSONObject) {
        val elapsedTime = onGoingCycle.optJSONObject("elapsedTime")
        val remainingTime = onGoingCycle.optJSONObject("remainingTime")
        val goalDuration = onGoingCycle.optJSONObject("goalDuration")

        activity?.runOnUiThread {
            if (remainingTime != null) {
                slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.text = remainingTime.optString("friendly", "")
            }

            slaItemView?.findViewById<TextView>(R.id.tv_slaSubTitle)?.text = "${getString(R.string.within)} ${goalDuration?.optString("friendly", "")}"

            // The icon checks run in order, and later ones overwrite earlier ones. Outside
            // calendar hours and not paused gives pause, within hours gives on-going, and paused
            // always ends as pause. For example, withinCalendarHours and paused both true show the
            // pause icon.
            if (!onGoingCycle.optBoolean("withinCalendarHours", false) && !onGoingCycle.optBoolean("paused", false))
                slaItemView?.findViewById<ImageView>(R.id.iv_slaType)?.setImageResource(R.drawable.pause)
            if (onGoingCycle.optBoolean("withinCalendarHours", false))
                slaItemView?.findViewById<ImageView>(R.id.iv_slaType)?.setImageResource(R.drawable.on_going)
            if (onGoingCycle.optBoolean("paused", false))
                slaItemView?.findViewById<ImageView>(R.id.iv_slaType)?.setImageResource(R.drawable.pause)
            // A breach colors both the card and the time with #F61515, and the hour-based colors
            // below are skipped.
            if (onGoingCycle.optBoolean("breached", false)) {
                slaItemView?.findViewById<CardView>(R.id.cv_slaTypeContainer)?.setCardBackgroundColor(Color.parseColor("#F61515"))
                slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.setTextColor(Color.parseColor("#F61515"))
            } else {

                // Only runs when both time objects exist. Otherwise the card keeps its layout
                // colors.
                if (elapsedTime != null && remainingTime != null) {
                    val totalElapsedMillis = elapsedTime.optLong("millis", 0)

                    // whole hours between remaining and elapsed time
                    val totalRemainingHours = (remainingTime.optLong("millis", 0) - totalElapsedMillis) / 1000 / 60 / 60

                    // Integer division makes the hours whole. For example, a remaining 7,200,000
                    // ms with 0 elapsed gives 2 and the #5079BB color, while a remaining 1,800,000
                    // ms with 0 elapsed gives 0 and the #F29D41 color.
                    if (totalRemainingHours > 1) {
                        slaItemView?.findViewById<CardView>(R.id.cv_slaTypeContainer)?.setCardBackgroundColor(Color.parseColor("#5079BB"))
                        slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.setTextColor(Color.parseColor("#5079BB"))
                    } else if (totalRemainingHours > 0.5 && totalRemainingHours < 1) {
                        slaItemView?.findViewById<CardView>(R.id.cv_slaTypeContainer)?.setCardBackgroundColor(Color.parseColor("#4C6166"))
                        slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.setTextColor(Color.parseColor("#4C6166"))
                    } else if (totalRemainingHours < 0.5) {
                        slaItemView?.findViewById<CardView>(R.id.cv_slaTypeContainer)?.setCardBackgroundColor(Color.parseColor("#F29D41"))
                        slaItemView?.findViewById<TextView>(R.id.tv_slaTime)?.setTextColor(Color.parseColor("#F29D41"))
                    }
                }
            }
        }

        // Posted after the styling runnable, so the card is attached only after its texts and
        // colors are set.
        activity?.runOnUiThread {
            requireView().findViewById<LinearLayout>(R.id.ll_slaContainer).addView(slaItemView)
        }
    }

    /**
     * Walks the issue's field list and renders the description, the priority, or a generic string
     * row. Fields with an empty label are skipped. It runs on the UI thread from
     * buildDetailsViews, and a missing "fields" array throws there and is logged.
     */
    private fun setDetailsFields(details: JSONObject?) {
        val issue = details?.optJSONObject("issue")
        val detailsFields = issue?.optJSONArray("fields")!!
        val length = detailsFields.length()
        for (index in 0 until length) {
            val item = detailsFields.optJSONObject(index)
            val itemLabel = item.optString("label", "")
            if (itemLabel.isNotEmpty()) {
                // Description chooses in order: non-empty html, then the first text node of the
                // ADF document, otherwise the description view is hidden.
                if (item.optString("id", "") == "description") {
                    if (item.has("value")) {
                        if (item.optJSONObject("value")?.optString("html", "")
                                ?.isNotEmpty()!!
                        ) {
                            // From API 24 the CSS color option keeps inline colors from the html.
                            // Older versions use the single-argument fromHtml.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                view?.findViewById<TextView>(R.id.tv_description)?.let {
                                    it.text = Html.fromHtml(
                                        item.optJSONObject("value")?.optString(
                                            "html",
                                            ""
                                        ), Html.FROM_HTML_OPTION_USE_CSS_COLORS
                                    )
                                }
                            } else {
                                view?.findViewById<TextView>(R.id.tv_description)?.let {
                                    it.text = Html.fromHtml(
                                        item.optJSONObject("value")?.optString(
                                            "html",
                                            ""
                                        )
                                    )
                                }
                            }
                        } else if (item.optJSONObject("value")?.has("adf")!!) {
                            // Only the first text node of the first block is shown. For example,
                            // content [{content:[{text:"Hi"},{text:" there"}]}] shows "Hi".
                            val contentArray = JSONObject(item.optJSONObject("value")?.optString("adf", "")!!)
                                    .optJSONArray("content")
                            if (contentArray == null || contentArray.length() == 0) {
                                view?.findViewById<TextView>(R.id.tv_description)?.visibility =
                                    View.GONE
                            } else {
                                view?.findViewById<TextView>(R.id.tv_description)?.let {
                                    val adfDescription =
                                        contentArray.optJSONObject(0)
                                            ?.optJSONArray("content")
                                            ?.optJSONObject(0)
                                            ?.optString("text")

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        it.text =
                                            Html.fromHtml(adfDescription, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
                                    } else {
                                        it.text = Html.fromHtml(adfDescription)
                                    }
                                }
                            }
                        } else {
                            view?.findViewById<TextView>(R.id.tv_description)?.visibility =
                                View.GONE
                        }
                    } else {
                        view?.findViewById<TextView>(R.id.tv_description)?.visibility =
                            View.GONE
                    }
                } else if (item.optString("id", "") == "priority") {
                    // Priority shows "text" if present, otherwise the "html" string as is, without
                    // HTML parsing. A value without either key adds a row with an empty value.
                    if (item.has("value")) {
                        val layoutFieldsView =
                            LayoutInflater.from(context)
                                .inflate(R.layout.details_string_layout, null)
                        layoutFieldsView?.findViewById<TextView>(R.id.tv_stringTitle)?.text =
                            item.optString("label", "")
                        if (item.optJSONObject("value")!!.has("text")) {
                            layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text =
                                item.optJSONObject("value")!!.optString("text", "")
                        } else if (item.optJSONObject("value")!!.has("html")) {
                            layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text =
                                item.optJSONObject("value")!!.optString("html", "")
                        }
                        view?.findViewById<LinearLayout>(R.id.cl_fieldsView)
                            ?.addView(layoutFieldsView)
                    }
                } else {

                    // All other labelled fields go to setStringFields, which chooses between a
                    // plain row and a web-view row.
                    setStringFields(item)
                }
            }
        }
    }

    /**
     * Fills the header: reporter avatar and name, request icon, created date, status, key and
     * summary, portal name and request type. It also adds the participant and organisation chip
     * blocks. Details that have no participants or organisations array make the non-null
     * assertions below throw.
     */
    private fun setDetailsMainScreenData(
        reporter: JSONObject?,
        issue: JSONObject?,
        details: JSONObject?,
        it: JSONObject?
    ) {
        try {
            // Cloud avatar URLs are resized by changing "/48" to "/128". Server URLs get
            // "&format=png" appended. Both then change size=small to size=xxxlarge, so
            // "…?size=small" on server becomes "…?size=xxxlarge&format=png".
            val reporterAvatar = if (globalUser?.isCloud!!) {
                reporter?.optString("avatarUrl", "")?.replace("/48", "/128")
            } else {
                "${reporter?.optString("avatarUrl", "")}&format=png"
            }

            UtilsClass().loadPicassoImage(
                activity,
                reporterAvatar!!.replace("size=small", "size=xxxlarge"),
                R.drawable.user_default_icon,
                "======> get Reporter Image Exception",
                view?.findViewById<RoundedImageView>(R.id.iv_userAvatar),
                picasso,
                globalUser
            )
        } catch (e: Exception) {
            // Only avatar problems are caught here, so a bad reporter URL is logged and the rest
            // of the header still renders.
            val lfc = LogFileClass(requireActivity())
            lfc.error("======> buildDetailsViews Exception")
            lfc.exception(e)
            lfc.error("======> buildDetailsViews Exception")
        }

        // The request icon path comes from getImage and is joined to the site base URL.
        UtilsClass().loadPicassoImage(
            activity,
            "${globalUser!!.baseUrl}${getImage(issue?.optString("requestIcon", ""), requireActivity())}",
            R.drawable.portal_default_icon,
            "======> get request Image Exception",
            view?.findViewById<ImageView>(R.id.iv_requestImage),
            picasso,
            globalUser
        )
        view?.findViewById<TextView>(R.id.tv_userName)?.text =
            reporter?.optString("displayName", "")
        view?.findViewById<TextView>(R.id.tv_createdDate)?.text =
            issue?.optString("friendlyDate", "")
        view?.findViewById<TextView>(R.id.tv_status)?.text = issue?.optString("status", "")
        // Shown as "KEY - summary". A missing value appears as an empty string on its side of the
        // dash.
        view?.findViewById<TextView>(R.id.tv_summary)?.text =
            "${details?.optString("key", "")} - ${issue?.optString("summary", "")}"
        // The status line is hidden when empty. Tapping it opens the transition dialog wired in
        // initViews.
        view?.findViewById<TextView>(R.id.tv_status)
            ?.apply {
                if (text.isNotEmpty())
                    visibility = View.VISIBLE
                else
                    view?.findViewById<TextView>(R.id.tv_status)?.visibility = View.GONE
            }
        view?.findViewById<TextView>(R.id.tv_portalName)?.text =
            it?.optJSONObject("portal")?.optString("name")
        // requestTypeName is shown in the portal-key view and hides it when empty.
        val portalKey = details?.optString("requestTypeName", "")
        view?.findViewById<TextView>(R.id.tv_portalKey)?.apply {
            if (portalKey != null && portalKey.isNotEmpty()) {
                text = portalKey
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // The participant block is only built for a non-empty array. Its count is passed on so
        // organisations can be placed relative to it.
        val participants = details?.optJSONArray("participants")
        if (participants!!.length() > 0)
            setParticipantsChipView(participants)

        val organisations = details!!.optJSONArray("organisations")!!
        if (organisations.length() > 0) {
            setOrganisationChipView(organisations, participants.length())
        }
    }

    /**
     * Renders an insight chip block for each insight field definition whose customFieldId equals
     * the fieldId of some entry in requestFieldValues. A definition matched by two entries renders
     * twice. Nothing happens without both inputs or with an empty definition array.
     */
    private fun getInsightItems(
        insightFieldsArray: JSONArray?,
        insightFieldsDataObject: JSONObject?
    ) {
        if (insightFieldsArray != null && insightFieldsArray.length() > 0 && insightFieldsDataObject != null) {
            val requestFieldValues = insightFieldsDataObject.optJSONArray("requestFieldValues")
            val length = insightFieldsArray.length()
            for (index in 0 until length) {
                val insightField =
                    insightFieldsArray.getJSONObject(index)
                requestFieldValues.let {
                    it?.length().let {
                        val requestFieldValuesLength = it!!
                        for (insightApiIndex in 0 until requestFieldValuesLength) {
                            val insightAPIObject =
                                requestFieldValues!!.getJSONObject(insightApiIndex)
                            if (insightField.optString("customFieldId") == insightAPIObject.optString(
                                    "fieldId"
                                )
                            ) {
                                setInsightFields(insightField)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Cloud-only: finds the SQL-feed connect panel, loads its page to obtain a JWT, then requests
     * the item values for this issue. The response body is not read. Every outcome ends in
     * onFinalizingBuildingDetailsView.
     */
    private fun getElementConnectData(it: JSONObject?) {
        val reqDetails = it?.optJSONObject("reqDetails")

        val detailsPanels = reqDetails?.optJSONArray("detailsPanels")

        if(detailsPanels != null && detailsPanels.length() != 0) {
            val length = detailsPanels.length()
            for ( index in 0 until length ) {

                val panelItem = detailsPanels.getJSONObject(index)

                if( panelItem.optString("key", "") == "com.atlassian.plugins.atlassian-connect-plugin:com.valiantys.jira.plugins.SQLFeed__connect-request-view-panel"){
                    // The URL is cut out of the panel html between the text "url":" and the next
                    // ",. For example, html containing {"url":"X","w":1} yields X.
                    val connectUrl = panelItem.optString("html")
                        .split("\"url\":\"")[1].split("\",")[0]
                    // The user's authentication header is only attached when the URL is on the
                    // site's own base URL. Requests to other hosts carry only the content type.
                    UtilsClass().doPromise(
                        requireActivity(), if (connectUrl.startsWith("${globalUser!!.baseUrl}/")) mapOf(
                            globalUser!!.userAuthentication, "Content-Type" to "application/json"
                        ) else mapOf("Content-Type" to "application/json"), "CreateScreenFragment", connectUrl,
                        "GET", "content"
                    )
                        .success {
                            // The page is requested as raw content, and the token is extracted
                            // from that text.
                            val elementsConnectJwt = extractJwtToken(it as String)

                            UtilsClass().doPromise(
                                requireActivity() as AppCompatActivity, mapOf(
                                    globalUser!!.userAuthentication, "Content-Type" to "application/json",
                                    "Authorization" to "JWT $elementsConnectJwt"
                                ), "RequestDetailsScreen",
                                "https://ecc.elements-apps.com/api/items-values/portal/issue/$issueType",
                                "GET"
                            )
                                .success {
                                    // Both results just finalize, so this request only delays when
                                    // the tab is revealed, if it is the last path to finish.
                                    onFinalizingBuildingDetailsView()
                                }
                                .fail {
                                    onFinalizingBuildingDetailsView()
                                }

                        }
                        .fail {
                            onFinalizingBuildingDetailsView()
                        }


                }
            }
            return
        }

        // With no panels at all, finalization happens at once.
        onFinalizingBuildingDetailsView()

    }

    /**
     * Reloads the details through UtilsClass. Success re-runs buildDetailsViews and hides the host
     * indicator, and failure goes to getDetailsFailure. globalUser, portalId and issueId must be
     * non-null.
     */
    private fun getDetails() {

            UtilsClass().getDetailsData(
                requireActivity(), globalUser!!, portalId!!, issueId!!,
                { data: JSONObject, array: JSONArray?, obj: JSONObject? ->
                    buildDetailsViews(data, array, obj)
                    activity?.runOnUiThread {
                        hideIndicator()
                    }
                },
                { response: Response ->
                    getDetailsFailure(response)
                })

    }

    /**
     * Renders one generic field row from its "value" object, which must exist. HTML made only of
     * tags that contains a link becomes a tappable read-only row opening a web view. Anything else
     * becomes a text row.
     */
    private fun setStringFields(item: JSONObject) {
        item.optJSONObject("value")!!.run {
            has("html").let {
                    // The link must appear after the first character. For example, "<div><a
                    // href='u'>x</a></div>" qualifies (index 5), while "<a href='u'>x</a>" (index
                    // 0) falls to the plain text row.
                    if (it && htmlPattern.matcher(optString("html")).matches() && optString("html", "").indexOf("<a href", 0) > 0) {
                    val stringNReadOnlyLayoutFieldsView =
                        LayoutInflater.from(context)
                            .inflate(R.layout.details_string_nfeed_read_only_layout, null)

                    val textView = stringNReadOnlyLayoutFieldsView?.findViewById<TextView>(R.id.tv_nFeedStringTitle)
                    textView?.text = item.optString("label", "")

                    val readOnlyView = stringNReadOnlyLayoutFieldsView?.findViewById<TextView>(R.id.tv_readOnlyView)
                    readOnlyView?.setOnClickListener {
                        // The label text is read when the row is tapped, and the raw html is
                        // handed to the web view fragment.
                        openWebView(optString("html"), textView?.text?.toString()!!)
                    }

                    // If the view is gone, the method returns without adding the row.
                    view?.findViewById<LinearLayout>(R.id.cl_fieldsView)
                        ?.addView(stringNReadOnlyLayoutFieldsView) ?: return
                } else {
                    val layoutFieldsView =
                        LayoutInflater.from(context)
                            .inflate(R.layout.details_string_layout, null)
                    layoutFieldsView?.findViewById<TextView>(R.id.tv_stringTitle)?.text =
                        item.optString("label", "")
                    val descriptionTextView =
                        layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)
                    // Value keys are tried in order: html, rawValue, text, then adf. All are
                    // parsed as HTML, so markup in rawValue or text also renders. A value with
                    // none of them leaves the row's default text.
                    if (has("html")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            descriptionTextView?.text =
                                Html.fromHtml(optString("html"), 0)
                        } else {
                            descriptionTextView?.text =
                                Html.fromHtml(optString("html"))
                        }
                    } else if (has("rawValue")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            descriptionTextView?.text =
                                Html.fromHtml(optString("rawValue"), 0)
                        } else {
                            descriptionTextView?.text =
                                Html.fromHtml(optString("rawValue"))
                        }
                    } else if (has("text")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            descriptionTextView?.text = Html.fromHtml(
                                optString("text"),
                                0
                            )
                        } else {
                            descriptionTextView?.text = Html.fromHtml(optString("text"))
                        }
                    } else if (has("adf")) {
                        // As in the description, only the first text node of the ADF document is
                        // shown. An "adf" string that is not valid JSON throws.
                        val contentArray =
                            JSONObject(optString("adf", ""))
                                .optJSONArray("content")
                        val adfText = contentArray?.optJSONObject(0)
                            ?.optJSONArray("content")
                            ?.optJSONObject(0)
                            ?.optString("text")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            descriptionTextView?.text = Html.fromHtml(adfText, 0)
                        } else {
                            descriptionTextView?.text = Html.fromHtml(adfText)
                        }
                    }

                    // Lets links inside the rendered HTML be tapped.
                    descriptionTextView?.movementMethod = LinkMovementMethod.getInstance()
                    view?.findViewById<LinearLayout>(R.id.cl_fieldsView)
                        ?.addView(layoutFieldsView)
                }
            }
        }
    }

    /**
     * Builds one chip block titled with the insight field name, with one chip per object entry,
     * using its label and its 288-pixel avatar URL. Each entry must carry an "avatar" object,
     * because the assertion throws otherwise.
     */
    private fun setInsightFields(insightObjectEntries: JSONObject) {
        val layoutInsightFieldsView =
            LayoutInflater.from(context)
                .inflate(R.layout.details_chip_container_layout, null)
        layoutInsightFieldsView?.findViewById<TextView>(R.id.tv_chipViewTitle)?.text =
            insightObjectEntries.optString("customFieldName", "")
        val objectEntries = insightObjectEntries.optJSONArray("objectEntries")
        objectEntries?.length().let {
            val length = it!!
            for (index in 0 until length) {
                val objectItem = objectEntries!!.getJSONObject(index)
                val chipView =
                    LayoutInflater.from(context).inflate(R.layout.custum_chip_view, null)
                chipView?.findViewById<TextView>(R.id.tv_label)?.text = objectItem.optString("label")
                UtilsClass().loadPicassoImage(
                    activity,
                    objectItem.optJSONObject("avatar")!!.optString("url288"),
                    R.drawable.user_default_chip_icon,
                    "",
                    chipView.findViewById<RoundedImageView>(R.id.riv_avatar),
                    picasso,
                    globalUser
                )

                layoutInsightFieldsView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                    ?.addView(chipView)
            }
        }
        view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(layoutInsightFieldsView)
    }

    /**
     * Builds the "share with" chip block from the participants array: one chip per participant,
     * with display name and PNG avatar. A remove button is added when the host allows it.
     */
    private fun setParticipantsChipView(item: JSONArray?) {
        val layoutParticipantsFieldsView =
            LayoutInflater.from(context)
                .inflate(R.layout.details_chip_container_layout, null)
        layoutParticipantsFieldsView?.findViewById<TextView>(R.id.tv_chipViewTitle)?.text = getString(R.string.shareWith)
        item!!.length().let {
            val chipsCount = it
            for (index in 0 until chipsCount) {
                val chipView =
                    LayoutInflater.from(context).inflate(R.layout.custum_chip_view, null)

                val objectItem = item.optJSONObject(index)

                chipView?.findViewById<TextView>(R.id.tv_label)?.text =
                    objectItem?.optString("displayName", "")
                UtilsClass().loadPicassoImage(
                    activity,
                    "${objectItem?.optString("avatarUrl")}&format=png",
                    R.drawable.user_default_chip_icon,
                    "======> get participants Image Exception",
                    chipView?.findViewById<RoundedImageView>(R.id.riv_avatar),
                    picasso,
                    globalUser
                )

                // Remove buttons appear only when the host passed "canRemoveParticipants".
                // The chip goes once the server has removed the participant.
                if (supportedItemsArrayList.contains("canRemoveParticipants")) {
                    chipView?.findViewById<ImageView>(R.id.iv_chipClear)?.visibility = View.VISIBLE
                    chipView.findViewById<ImageView>(R.id.iv_chipClear).setOnClickListener {
                        MaterialDialog(requireActivity()).show {
                            cornerRadius(10f)
                            title(R.string.alert)
                            message(R.string.removeParticipantsConfirmationMessage)
                            positiveButton(R.string.delete) {
                                // The removal is a PUT with a body naming the participant, for
                                // example {"usernames":["jdoe"]}. The chip and its container are
                                // passed to the success handler.
                                UtilsClass().doPromise(requireActivity(), mapOf(globalUser!!.userAuthentication, "Content-Type" to "application/json"), "RequestFragment", "${globalUser?.baseUrl}/rest/servicedesk/1/customer/participants/${issueId}/remove", "PUT", "none", dataBodyString = JSONObject().put("usernames", JSONArray().put(objectItem.optString("name"))).toString())
                                    .success(RemoveParticipantChipSuccess(this@DetailsInformationTabFragment, layoutParticipantsFieldsView, chipView)).fail(ParticipantChipFailure(this@DetailsInformationTabFragment))
                            }
                        }
                    }
                }
                layoutParticipantsFieldsView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                    ?.addView(chipView)
            }
        }
        view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(layoutParticipantsFieldsView)
    }

    /**
     * Builds the organisation chip block with a default icon per organisation and optional remove
     * buttons. It is placed right after the participant block or at the top of the fields list.
     */
    private fun setOrganisationChipView(item: JSONArray?, participants: Int) {
        val layoutParticipantsFieldsView =
            LayoutInflater.from(context)
                .inflate(R.layout.details_chip_container_layout, null)

        layoutParticipantsFieldsView?.findViewById<TextView>(R.id.tv_chipViewTitle)?.text = getString(R.string.organization)

        item!!.length().let {
            val chipsCount = it
            for (index in 0 until chipsCount) {
                val chipView =
                    LayoutInflater.from(context).inflate(R.layout.custum_chip_view, null)

                val objectItem = item.optJSONObject(index)

                chipView?.findViewById<TextView>(R.id.tv_label)?.text =
                    objectItem.optString("name", "")
                chipView?.findViewById<RoundedImageView>(R.id.riv_avatar)
                    ?.setImageResource(R.drawable.organization_default)


                if (supportedItemsArrayList.contains("canRemoveParticipants")) {
                    chipView?.findViewById<ImageView>(R.id.iv_chipClear)?.visibility = View.VISIBLE

                    chipView.findViewById<ImageView>(R.id.iv_chipClear).setOnClickListener {
                        MaterialDialog(requireActivity()).show {
                            cornerRadius(10f)
                            title(R.string.alert)
                            message(R.string.removeOrganizationsConfirmationMessage)
                            positiveButton(R.string.delete, click = RemoveOrganisationAction(this@DetailsInformationTabFragment, objectItem, layoutParticipantsFieldsView, chipView))
                        }
                    }
                }

                layoutParticipantsFieldsView?.findViewById<FlexboxLayout>(R.id.fbl_chipContainer)
                    ?.addView(chipView)

            }
        }
        // The participant block was appended just before this. When there are participants, index
        // 1 puts organisations after it, assuming it is the first child. Otherwise index 0 puts
        // them first, and an empty block is hidden rather than added.
        if (participants > 0 && layoutParticipantsFieldsView.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount > 0)
            view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(layoutParticipantsFieldsView, 1)
        else
            if (layoutParticipantsFieldsView.findViewById<FlexboxLayout>(R.id.fbl_chipContainer).childCount > 0)
                view?.findViewById<LinearLayout>(R.id.cl_fieldsView)?.addView(
                    layoutParticipantsFieldsView, 0
                )
            else
                layoutParticipantsFieldsView.visibility = View.GONE

    }

    private fun removeChip(layoutParticipantsFieldsView: View?, chipView: View?) {
        layoutParticipantsFieldsView?.findViewById<FlexboxLayout>(
            R.id.fbl_chipContainer
        )?.removeView(chipView)
    }

    /**
     * Wires the approve and decline buttons, the pull-to-refresh colors and listener, and the
     * status tap. Called from onViewCreated before any deferred build.
     */
    private fun initViews() {
        requireView().findViewById<Button>(R.id.b_approve).setOnClickListener { applyDecision("approve") }

        requireView().findViewById<Button>(R.id.b_decline).setOnClickListener { applyDecision("decline") }

        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)

        // Context.getColor exists only from API 23, so older devices get a literal color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            swipeRefreshLayout?.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        } else {
            swipeRefreshLayout?.setColorSchemeColors(Color.parseColor("#5C77C5"))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).setOnRefreshListener {
            refreshDetailsScreen()
        }

        requireView().findViewById<TextView>(R.id.tv_status).setOnClickListener {
            openTransitionDialog()
        }
    }

    /**
     * Opens the shared status transition dialog. After a transition, the licence is checked, and
     * the tab then refreshes or shows the licence error. userInfoModel and db must already be
     * loaded.
     */
    private fun openTransitionDialog() {
        UtilsClass().transitionDialog(requireActivity(), userInfoModel!!, issueId!!
        ) { _, _ ->
            UtilsClass(activity).checkLicence(
                {
                    refreshDetailsScreen()
                }, { string, _ ->
                    requireActivity().runOnUiThread {
                        checkLicenseError(string)
                    }
                }, userInfoModel!!, db!!
            )
        }
    }

    /**
     * Starts the spinner, then checks the licence before sending the decision. A licence failure
     * stops the spinner and shows the licence error, both on the UI thread.
     */
    private fun applyDecision(decision: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = true

        UtilsClass(activity).checkLicence(
            {
                requireActivity().runOnUiThread {
                    approvalDecision(decision)
                }
            }, { string, _ ->
                requireActivity().runOnUiThread {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                    checkLicenseError(string)
                }
            }, userInfoModel!!, db!!
        )
    }

    /**
     * Opens the Room database named "user_info" and loads the stored user on an Anko background
     * thread. userInfoModel stays null until that read completes.
     */
    private fun dbConfigurations() {
        val dbRoom =
            Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info")
                .build()
        db = dbRoom.userDao()

        doAsync {
            userInfoModel = db?.getUser()
        }
    }

    /**
     * Passes the error text to the shared checker, which needs the hosting activity.
     */
    internal fun checkLicenseError(string: String) {
        UtilsClass.checkLicenceErrorChecker(
            string,
            activity as AppCompatActivity
        )
    }

    /**
     * Clears the field, approval and SLA containers on the UI thread, then fetches the details
     * again. Without the clearing, a rebuild would append duplicate rows.
     */
    fun refreshDetailsScreen(){
        activity?.runOnUiThread {
            requireView().findViewById<LinearLayout>(R.id.cl_fieldsView).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.ll_approvalsContainer).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.ll_slaContainer).removeAllViews()
        }

        getDetails()
    }

    /**
     * Posts "approve" or "decline" for the approval id found by the last getApprovalsData. The
     * body is built by string interpolation, for example { "decision" : "approve"}. The
     * experimental-API header is sent with it.
     */
    private fun approvalDecision(action: String) {
        UtilsClass().doPromise(
            requireActivity(), mapOf(
                globalUser!!.userAuthentication,
                "X-ExperimentalApi" to "opt-in", "Content-Type" to "application/json"
            ),
            "RequestDetailsFragment",
            "${globalUser?.baseUrl}/rest/servicedeskapi/request/${issueId}/approval/${approvalId}",
            "POST", null, null, null, null,
            "{ \"decision\" : \"$action\"}"
        )
            .success {

                // A successful decision reloads both the comments tab and this tab. Exceptions
                // from either are logged instead of reaching the promise.
                try {

                    refreshCommentFragment()

                    refreshDetailsScreen()

                } catch (e: Exception) {
                    writeLogs(activity, "", "approvalDecision", null, false, null, e)

                    val lfc = LogFileClass(requireActivity())
                    lfc.error("======> approvalDecision Exception")
                    lfc.exception(e)
                    lfc.error("======> approvalDecision Exception")
                }
            }.fail {
                // Failure shows the same status-based dialog as getDetailsFailure: a permission
                // message for 401, the licence checker for 403, and a plain alert otherwise.
                requireActivity().runOnUiThread {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                    MaterialDialog(requireActivity()).show {
                        cornerRadius(10f)
                        title(R.string.alert)
                        doAsync {
                            if (it.statusCode == 401) {
                                val issueKey = this@DetailsInformationTabFragment.getString(R.string.oops)
                                uiThread {
                                    message(text = this@DetailsInformationTabFragment.getString(R.string.youDoNotHavePermission) + "$issueKey " + this@DetailsInformationTabFragment.getString(R.string.requestNotFound))
                                    positiveButton(R.string.ok) {
                                        dismiss()
                                    }
                                }
                            } else if (it.statusCode == 403) {
                                checkLicenseError(it.data.toString())
                            }
                        }
                        positiveButton(R.string.ok)
                    }
                }
            }
    }

    /**
     * Loads the request's approvals and uses only the last one. It sets approvalId, shows the
     * decision buttons when the user can answer, and lists the approvers while the decision is
     * pending. An empty or absent list changes nothing.
     */
    private fun getApprovalsData() {
        UtilsClass().doPromise(
            requireActivity(), mapOf(
                globalUser!!.userAuthentication,
                "X-ExperimentalApi" to "opt-in"
            ),
            "RequestDetailsFragment",
            "${globalUser?.baseUrl}/rest/servicedeskapi/request/${issueId}/approval",
            "GET"
        )
            .success { response ->

                try {
                    val approvals = (response as JSONObject).optJSONArray("values")
                    if (approvals != null && approvals.length() != 0) {
                        // The last element is taken as current. For example, approvals with ids 3
                        // and 7 give approvalId 7.
                        val approvalArray = approvals.getJSONObject(approvals.length() - 1)
                        approvalId = approvalArray.optInt("id", 0)

                        // The decision card follows canAnswerApproval on every load, so it hides
                        // again after the user has answered.
                        if (approvalArray.optBoolean("canAnswerApproval", false)) {
                            requireActivity().runOnUiThread {
                                requireView().findViewById<ConstraintLayout>(R.id.cv_approvalDecision).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            requireActivity().runOnUiThread {
                                requireView().findViewById<ConstraintLayout>(R.id.cv_approvalDecision).visibility =
                                    View.GONE
                            }
                        }
                        // Only pending approvals get an approver list. Any other final decision
                        // hides the approvals container.
                        if (approvalArray.optString("finalDecision") == "pending") {
                            val approvers = approvalArray.optJSONArray("approvers")
                            val approval = LayoutInflater.from(context)
                                .inflate(R.layout.approvals_layout, null)

                            requireActivity().runOnUiThread {
                                approval.findViewById<TextView>(R.id.tv_approvalType).text =
                                    approvalArray.optString("name", "")
                            }

                            val length = approvers!!.length()
                            for (index in 0 until length) {
                                val approverData = approvers.getJSONObject(index)

                                val approvalUserDetails = LayoutInflater.from(context)
                                    .inflate(R.layout.approval_user_details_layout, null)

                                requireActivity().runOnUiThread {
                                    // Each approver must have an "approver" object with
                                    // _links.avatarUrls. The 48x48 avatar gets "&format=png"
                                    // appended.
                                    val approver = approverData.optJSONObject("approver")!!
                                    UtilsClass().loadPicassoImage(
                                        activity,
                                        "${approver.optJSONObject(
                                            "_links"
                                        )!!.optJSONObject("avatarUrls")!!.optString("48x48", "")}&format=png",
                                        R.drawable.user_default_icon,
                                        "",
                                        approvalUserDetails.findViewById<RoundedImageView>(R.id.iv_approvalAvatar),
                                        picasso,
                                        globalUser
                                    )
                                    approvalUserDetails.findViewById<TextView>(R.id.tv_approvalUserName).text =
                                        approver.optString("displayName", "")
                                    approval.findViewById<LinearLayout>(R.id.ll_approvalsContainer)
                                        .addView(approvalUserDetails)
                                }
                            }

                            // Posted after the approver rows, so the approval block is attached
                            // with its approvers. It becomes visible once the container has a
                            // child.
                            requireActivity().runOnUiThread {
                                requireView().findViewById<LinearLayout>(R.id.ll_approvalsContainer)
                                    .addView(approval)

                                if (requireView().findViewById<LinearLayout>(R.id.ll_approvalsContainer).childCount > 0)
                                    requireView().findViewById<LinearLayout>(R.id.ll_approvalsContainer).visibility =
                                        View.VISIBLE
                            }
                        } else {
                            requireActivity().runOnUiThread {
                                requireView().findViewById<LinearLayout>(R.id.ll_approvalsContainer).visibility =
                                    View.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    writeLogs(activity, "", "getApprovalsData", null, false, null, e)

                    val lfc = LogFileClass(requireActivity())
                    lfc.error("======> getApprovalsData Exception")
                    lfc.exception(e)
                    lfc.error("======> getApprovalsData Exception")

                    activity?.runOnUiThread {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = false
                    }
                }
            }.fail {
                // On failure, both the decision buttons and the approvals list are hidden, and the
                // spinner stops.
                requireActivity().runOnUiThread {
                    requireView().findViewById<ConstraintLayout>(R.id.cv_approvalDecision).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_approvalsContainer).visibility =
                        View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing =
                        false
                }
            }

    }

    private fun setCloudStringFields(item: JSONObject) {

        var layoutFieldsView : View? = null

        val itemsValuesArray = item.optJSONArray("itemsValues")

        activity?.runOnUiThread {

            if (itemsValuesArray != null) {

                val itemsValuesLength = itemsValuesArray.length()

                for (itemsValuesIndex in 0 until itemsValuesLength) {

                    val itemsValuesArrayElement = itemsValuesArray.getJSONObject(itemsValuesIndex)

                    val itemsValuesArrayElementValues = itemsValuesArrayElement.optJSONArray("values")

                    if (itemsValuesArrayElementValues != null) {

                        val itemsValuesArrayElementValuesLength = itemsValuesArrayElementValues.length()

                        for (itemsValuesArrayElementValuesIndex in 0 until itemsValuesArrayElementValuesLength) {
                            val filedStringValue = itemsValuesArrayElementValues.getString(itemsValuesArrayElementValuesIndex)

                            if (htmlPattern.matcher(filedStringValue).matches()) {

                                layoutFieldsView = LayoutInflater.from(context)
                                    .inflate(R.layout.details_string_nfeed_read_only_layout, null)

                                val textView = layoutFieldsView?.findViewById<TextView>(R.id.tv_nFeedStringTitle)
                                textView?.text = itemsValuesArrayElement.optString("name", "")

                                val readOnlyView = layoutFieldsView?.findViewById<TextView>(R.id.tv_readOnlyView)
                                readOnlyView?.setOnClickListener {
                                    openWebView(filedStringValue, textView?.text?.toString()!!)
                                }
                                view?.findViewById<LinearLayout>(R.id.cl_fieldsView)
                                    ?.addView(layoutFieldsView)
                            } else {
                                layoutFieldsView = LayoutInflater.from(context)
                                    .inflate(R.layout.details_string_layout, null)
                                layoutFieldsView?.findViewById<TextView>(R.id.tv_stringTitle)?.text = itemsValuesArrayElement.optString("name", "")
                                layoutFieldsView?.findViewById<TextView>(R.id.tv_stringValue)?.text = filedStringValue

                                view?.findViewById<LinearLayout>(R.id.cl_fieldsView)
                                    ?.addView(layoutFieldsView)

                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Opens the read-only web view fragment with the field's html and label through the shared
     * fragment transaction helper.
     */
    private fun openWebView(readonlyDisplay: String, labelText: String) {
        fragmentTransactions(activity as AppCompatActivity,
            NFeedWebViewReadOnlyField.newInstance(readonlyDisplay, labelText, globalUser!!))
    }

    /**
     * Reveals the main details view. It stops the spinner only when no dynamic-forms chain is
     * running, and shows the description card only when the description text is non-empty. Several
     * async paths may call it; each call reapplies the same settings.
     */
    private fun onFinalizingBuildingDetailsView() {
        activity?.runOnUiThread {
            if(!isDynamicLoading){
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing =
                    false
            }
            // The description text is set earlier by setDetailsFields, so this check runs after
            // that method has filled or left empty the description.
            if (requireView().findViewById<TextView>(R.id.tv_description).text.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_detailsContainer).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_detailsContainer).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<ConstraintLayout>(R.id.cl_mainDetailsView).visibility = View.VISIBLE
        }
    }

    /**
     * Public hook for the host to drive the spinner. It must be called on the UI thread while the
     * view exists, since requireView throws otherwise.
     */
    fun handleRefreshProgress(isRefresh: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout).isRefreshing = isRefresh
    }
}
