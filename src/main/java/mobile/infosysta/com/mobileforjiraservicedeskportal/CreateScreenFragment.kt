/*
 * Builds and submits the form for creating a new service-desk request, and handles the camera,
 * file and permission results that feed its attachment field. Loading starts in onViewCreated.
 * getCreateScreenFields may first ask for a portal web panel and take the getNFeedAPICall route.
 * It then reaches getFields, whose response handlers feed setScreenData, which has ScreenFields
 * draw the field views into fieldsArray. Submitting runs doCreate, then checkLicense, then
 * uponWebCreate, which validates. prepareAttachments then uploads the files one by one before
 * createWebRequest posts the form. If that post fails, uponCreateRequestAPI and createApiRequest
 * send a JSON version instead. The disableCreate, index and isError fields carry state across
 * these asynchronous steps, and onDetach releases all of it.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Fields.AttachmentsField
import Fields.BundleGroupFields
import Fields.CascadingSelectField
import Fields.CheckBoxesField
import Fields.DateTimeField
import Fields.LabelField
import Fields.MultiSelectField
import Fields.MultiUserPickerField
import Fields.MultilineTextField
import Fields.RadioSelectField
import Fields.SingleSelectField
import Fields.SingleUserPickerField
import Fields.selectedID
import Fields.selectedIDs

import Models.AttachmentsModel
import Models.DynamicFieldsValidationsModel
import Models.RequestListModel
import Models.UserInfoModel

import Utils.AppDatabase
import Utils.LogFileClass
import Utils.ScreenFields
import Utils.UserInfoInterface
import Utils.UtilsClass

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.balysv.materialripple.MaterialRippleLayout
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.responseJson

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.all
import nl.komponents.kovenant.deferred

import org.jetbrains.anko.doAsync
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Fragment with no arguments bundle: newInstance sets title, requestTypeID, portalID and
 * serviceDeskId directly on the instance before it is shown.
 */
class CreateScreenFragment : Fragment() {

    /**
     * Filled by setProjectIdValue from the models response's "xsrfToken" (empty if absent). Both
     * web-form building and createRequestPromise require it to be non-null.
     */
    private var atlToken: String? = ""
    /**
     * Read from the local Room database on a background thread in onViewCreated, so it stays null
     * until that read completes.
     */
    private var userInfoModel: UserInfoModel? = null
    /**
     * Pairs whose first element is searched for each field's id and whose second is the name shown
     * in the "is required" message. This class only reads the list and hands it to ScreenFields;
     * the create button checks these rules only while the list is non-empty.
     */
    private val dynamicFormsRequiredFields = ArrayList<Pair<String, String>>()
    private var serviceDeskId: Int? = 0
    internal var requestTypeID: Int? = 0
    private var projectId: Int? = 0
    private var cookieString: String? = ""
    private var portalID: Int? = 0
    private var title: String? = ""
    internal var globalUser: GlobalVariableClass? = null
    internal var isError: Boolean? = false
    /**
     * Field objects of the form currently on screen, in display order. Validation, payload
     * building and onDetach cleanup all walk this list.
     */
    private var fieldsArray: ArrayList<Any>? = ArrayList()
    /**
     * On pull-to-refresh, receives the previous fieldsArray so both the old and the new list can
     * be passed to ScreenFields.
     */
    private var fieldsDataArray: ArrayList<Any>? = ArrayList()
    /**
     * JSON body for the fallback API submission, rebuilt by uponCreateRequestAPI on each attempt.
     */
    private var createDataString: String? = ""
    /**
     * Guards against a second submission: doCreate sets it to true, and every path that ends a
     * submission, whether by success, failure or validation error, sets it back to false.
     */
    internal var disableCreate: Boolean? = false
    /**
     * Key/value pairs for the web-form submission. uponWebCreate builds them, and createWebRequest
     * appends one "filetoconvert" entry per uploaded attachment.
     */
    private var createWebDataString: ArrayList<Pair<String, Any>>? = ArrayList()
    private lateinit var db: UserInfoInterface
    /**
     * Position of the attachment that prepareAttachments is currently handling. uponWebCreate and
     * onFinalizeCreateRequest reset it to 0.
     */
    internal var index: Int = 0
    /**
     * Temporary attachment ids returned by the upload calls, in upload order. Both submission
     * paths send them.
     */
    private var attachmentDataTempIds: ArrayList<String>? = ArrayList()
    /**
     * Created by the ScreenFields callbacks when the form has an attachment field. Permission and
     * activity results are forwarded to it, so those handlers assume it exists.
     */
    internal var attachmentsField: AttachmentsField? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_screen_fragment, container, false)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Application-wide state holding the base URL, the authentication header pair and the
        // cloud flag used by every request below.
        globalUser = activity?.application as GlobalVariableClass

        // The back icon and its ripple wrapper do the same thing: hide the keyboard, then pop this
        // fragment off the back stack.
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            try {
                val imm = requireActivity().applicationContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
                requireActivity().supportFragmentManager.popBackStack()

            } catch (e: Exception) {
                val lfc = LogFileClass(requireActivity())
                lfc.error("======> popBackStack Exception")
                lfc.exception(e)
                lfc.error("======> popBackStack Exception")
            }
        }

        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            try {
                val imm = requireActivity().applicationContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
                requireActivity().supportFragmentManager.popBackStack()

            } catch (e: Exception) {
                e.printStackTrace()
                val lfc = LogFileClass(requireActivity())
                lfc.error("======> popBackStack Exception")
                lfc.exception(e)
                lfc.error("======> popBackStack Exception")
            }
        }

        // Tapping create does nothing while a submission is in progress. Otherwise it submits at
        // once, or first checks the dynamic-form required fields when any rules were loaded.
        requireView().findViewById<View>(R.id.header).findViewById<Button>(R.id.b_action).setOnClickListener {
            if (!disableCreate!!)
                if (dynamicFormsRequiredFields.isEmpty())
                    doCreate()
                else checkForDynamicRequiredFields()
        }

        // Context.getColor(int) needs API 23, so older devices get a fixed colour literal instead
        // of the theme resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
                    ?.setColorSchemeColors(requireActivity().getColor(R.color.colorPrimary))
        else
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)
                    ?.setColorSchemeColors(Color.parseColor("#5C77C5"))

        // A refresh removes the drawn fields and keeps the old field list as fieldsDataArray. It
        // then starts a fresh fieldsArray before loading the form again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.setOnRefreshListener {
            requireView().findViewById<LinearLayout?>(R.id.cl_createScreenMainView)?.removeAllViews()
            fieldsDataArray = fieldsArray
            fieldsArray = ArrayList()
            getCreateScreenFields()
        }

        requireView().findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
        requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_rightText).visibility = View.VISIBLE

        // Room rejects queries on the main thread by default, which is why getUser runs inside
        // doAsync.
        db = Room.databaseBuilder(activity as AppCompatActivity, AppDatabase::class.java, "user_info").build()
                .userDao()
        doAsync {
            userInfoModel = db.getUser()
        }

        // Starts the first load of the form. The progress bar and refresh spinner are stopped by
        // the callback that setScreenData gives to ScreenFields.
        getCreateScreenFields()
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes 1, 2 and 3 match the capture actions of the attachment field. The action runs
        // again once the permission dialog closes, whatever grantResults contain.
        if (requestCode == 1)
            attachmentsField!!.takePhoto()
        else if (requestCode == 2)
            attachmentsField!!.takeVideo()
        else if (requestCode == 3)
            attachmentsField!!.recordVoice()
    }

    /**
     * Locks the create button, hides the keyboard and shows progress, then hands off to the
     * licence check. Everything after this point is asynchronous.
     */
    private fun doCreate() {
        disableCreate = true
        val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(requireActivity().currentFocus?.windowToken, 0)
        requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = true
        checkLicense()
    }

    /**
     * Posts to the customer models endpoint. The request is wrapped in a Kovenant promise that
     * only GetFieldsModelsResponseHandler can settle, since it alone receives the deferred.
     */
    private fun getFieldsModelsAPIPromise(
            body: String = ""
    ): Promise<JSONObject, Exception> {
        val deferred = deferred<JSONObject, Exception>()
        val url = "${globalUser?.baseUrl}/rest/servicedesk/1/customer/models"

        // With an empty body, asks for the "reqCreate", "portal" and "portalWebFragments" models
        // of the current portal and request type on the CREATE_REQUEST page. A non-empty body is
        // sent as given.
        val data =
                if (body.isEmpty()) JSONObject()
                        .put("models", JSONArray(arrayListOf("reqCreate", "portal", "portalWebFragments")))
                        .put(
                                "options",
                                JSONObject().put("portalId", portalID)
                                        .put("portal", JSONObject().put("id", portalID))
                                        .put("reqCreate", JSONObject().put("id", requestTypeID))
                                        .put("portalWebFragments", JSONObject().put("portalPage", "CREATE_REQUEST"))
                        )
                        .toString()
                else body
        // userAuthentication is a ready-made header pair, merged here with the JSON content type.
        url.httpPost()
                .body(data)
                .header(
                        mapOf(
                                globalUser!!.userAuthentication,
                                "Content-Type" to "application/json"
                        )
                )
                .responseJson(GetFieldsModelsResponseHandler(deferred, this, url, data))

        return deferred.promise
    }

    private fun getCreateScreenFields() {
        requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = true
        // Only cloud instances look for the request-creation panel; all other instances go
        // straight to getFields.
        if (globalUser!!.isCloud) {
            val nFeedLinkRequestBody =
                    JSONObject().put("models", JSONArray(arrayListOf("portalWebFragments")))
                            .put(
                                    "options",
                                    JSONObject().put("portalId", portalID).put(
                                            "reqCreate",
                                            JSONObject().put("id", requestTypeID).put("portalId", portalID)
                                    )
                                            .put(
                                                    "portalWebFragments",
                                                    JSONObject().put("portalId", portalID).put("requestTypeId", requestTypeID)
                                                            .put("portalPage", "CREATE_REQUEST")
                                            )
                            )
                            .toString()

            // The first call returns the usual models. The second asks only for the portal web
            // fragments of this request type, which is where the creation panel would appear.
            val listOfPromise =
                    arrayOf(
                            getFieldsModelsAPIPromise(),
                            getFieldsModelsAPIPromise(nFeedLinkRequestBody)
                    )

            // Kovenant's all keeps the results in array order, so it[0] is the default models
            // response and it[1] is the web-fragments response.
            all(*listOfPromise).success {
                // Takes the first property panel of the create page. Any missing level yields
                // null, and a null key makes isNFeed null, which falls through to getFields.
                val webPanelObject =
                        it[1].optJSONObject("portalWebFragments")
                                ?.optJSONObject("pagePanels")
                                ?.optJSONArray("propertyPanels")
                                ?.optJSONObject(0)

                val panelKey = webPanelObject?.optString("key")

                // An nFeed request-creation panel means the fields are loaded through the nFeed service
                val isNFeed =
                        panelKey?.contains(
                                "com.atlassian.plugins.atlassian-connect-plugin:com.valiantys.jira.plugins.SQLFeed__connect-request-creation-panel"
                        )
                if (isNFeed == true) {
                    val panelContent = webPanelObject!!.optString("html")
                    val removePanelContentURL = panelContent.split("\"url\":\"")[1].split("\",")[0]
                    val projectID = it[0].optJSONObject("reqCreate")?.optInt("projectId", 0)

                    // projectID comes from the default models response and is 0 when "projectId"
                    // is missing.
                    getNFeedAPICall(removePanelContentURL, projectID!!)
                } else
                    getFields()
            }.fail {
                // If either model call fails, the panel check is skipped and the form loads the
                // usual way.
                getFields()
            }
        } else
            getFields()
    }

    /**
     * Two chained GETs. The first fetches the panel content, from which UtilsClass.extractJwtToken
     * takes a token. The second uses that token to fetch item configurations for this project and
     * request type. Its outcome goes to NFeedDetailsSuccess or NFeedDetailsFail; a failure of the
     * first fetch falls back to getFields.
     */
    private fun getNFeedAPICall(
            nfeedLink: String,
            projectID: Int
    ) {
        val uc = UtilsClass()
        // The login header goes only to this server; another host taken from the panel gets none.
        uc.doPromise(
                requireActivity(), if (nfeedLink.startsWith("${globalUser!!.baseUrl}/")) mapOf(
                globalUser!!.userAuthentication,
                "Content-Type" to "application/json"
        ) else mapOf("Content-Type" to "application/json"), "CreateScreenFragment", nfeedLink, "GET", "content"
        ).success {
            val jwt = UtilsClass.extractJwtToken(it as String)
            val uc = UtilsClass()
            // mapOf keeps the last value for a repeated key, so if userAuthentication's key is
            // also "Authorization", the JWT entry replaces it in this call.
            uc.doPromise(
                    requireActivity(), mapOf(
                    globalUser!!.userAuthentication,
                    "Content-Type" to "application/json",
                    "Authorization" to "JWT $jwt"
                    ), "CreateScreenFragment",
                    "https://ecc.elements-apps.com/api/items-configurations/portal/project/$projectID/ticket-type/$requestTypeID",
                    "GET"
            ).success(NFeedDetailsSuccess(this, jwt)).fail(NFeedDetailsFail(this))
        }.fail {
            getFields()
        }
    }

    /**
     * Both parameters keep their defaults unless the caller already has field data and a token
     * from the getNFeedAPICall route. They are passed unchanged to every response handler so
     * setScreenData can receive them.
     */
    internal fun getFields(
            cloudNFeedFieldsData: JSONObject? = null,
            jwtString: String = ""
    ) {
        val uc = UtilsClass()
        val listOfPromise = arrayOf(
                getFieldsModelsAPIPromise(),
                uc.getApiFieldsPromise(
                        globalUser, requestTypeID!!, serviceDeskId!!, activity,
                        "createScreenFragment"
                )
        )

        // With cancelOthersOnError set to false, a failure of one request does not cancel the
        // other. On success the pair of results is handed to the insight-details step, whose
        // handlers both receive the same results.
        all(*listOfPromise, cancelOthersOnError = false).success {
            val uc = UtilsClass()
            uc.getInsightFieldsDetails(globalUser, requestTypeID!!, activity, "createScreenFragment",
                    GetFieldsInsightSuccess(it, this, cloudNFeedFieldsData, jwtString),
                    GetFieldsInsightFail(it, this, cloudNFeedFieldsData, jwtString))
        }.fail {
            // After a failure, both requests are sent once more, this time with default
            // cancellation. On this retry the insight step is skipped and the results go straight
            // to GetFieldsAllSuccess or GetFieldsAllFail.
            val listOfPromise = arrayOf(
                    getFieldsModelsAPIPromise(),
                    UtilsClass().getApiFieldsPromise(
                            globalUser, requestTypeID!!, serviceDeskId!!, activity,
                            "createScreenFragment"
                    )
            )

            all(*listOfPromise).success(
                    GetFieldsAllSuccess(this, cloudNFeedFieldsData, jwtString)
            ).fail(GetFieldsAllFail(this, cloudNFeedFieldsData, jwtString))
        }
    }

    /**
     * Internal rather than private, so code elsewhere in the module, such as the response handler
     * classes, can call it. It writes the exception both to the app logs and to the log file.
     */
    internal fun onGetFieldException(
            e: Exception
    ) {
        UtilsClass.writeLogs(activity, "", "getFields", null, false, null, e)
        val lfc = LogFileClass(requireActivity())
        lfc.error("======> getFields Exception")
        lfc.exception(e)
        lfc.error("======> getFields Exception")
    }

    /**
     * Reads the project id and XSRF token that uponWebCreate later needs. A null response leaves
     * both null.
     */
    internal fun setProjectIdValue(
            fieldsData: JSONObject?
    ) {
        projectId = fieldsData?.optJSONObject("reqCreate")?.optInt("projectId", 0)
        atlToken = fieldsData?.optString("xsrfToken", "")
    }

    /**
     * Called from promise callbacks, so every view change is posted to the UI thread. Instructions
     * are shown only when "reqCreate.form.instructions" is non-empty, and the field views are
     * built even when fieldsData is null.
     */
    internal fun setScreenData(
            fieldsData: JSONObject?,
            fieldsAPI: JSONObject?,
            insightFields: JSONObject?,
            cloudNFeedFieldsData: JSONObject?,
            jwtString: String?
    ) {
        if (fieldsData != null) {
            val htmlData = fieldsData.optJSONObject("reqCreate")?.optJSONObject("form")?.optString("instructions")
            requireActivity().runOnUiThread {
                if (htmlData != null && htmlData.isNotEmpty()) {

                    requireView().findViewById<TextView>(R.id.tv_createScreenHelpAndInstructions).visibility = View.VISIBLE

                    // Html.fromHtml(String) without flags is deprecated from API 24, so the legacy
                    // mode flag is used there. The parsed text goes into a read-more label.
                    UtilsClass().getReadMoreLabel(requireActivity(), requireView().findViewById(R.id.tv_createScreenHelpAndInstructions), if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(htmlData, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(htmlData))
                } else
                    requireView().findViewById<TextView>(R.id.tv_createScreenHelpAndInstructions).visibility = View.GONE

            }
        }

        // The fields are views: they are drawn on the UI thread (this runs on a promise callback thread).
        requireActivity().runOnUiThread {
        // ScreenFields receives the field lists, the required-fields list and four callbacks. The
        // first callback stops the progress bar and the refresh spinner. The second clears focus
        // from the fields. The last two create the attachment field, either plain with a
        // description or with cloud dynamic-form rules and validators.
        ScreenFields(
                activity,
                fieldsData,
                requireView().findViewById(R.id.cl_createView),
                requireView().findViewById(R.id.cl_createScreenMainView),
                fieldsArray,
                fieldsDataArray,
                userInfoModel,
                serviceDeskId,
                fieldsAPI,
                null,
                requestTypeID!!,
                portalID!!,
                insightFields,
                cloudNFeedFieldsData,
                jwtString ?: "",
                {
                    requireActivity().runOnUiThread {
                        requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
                    }
                },
                { UtilsClass.loseFocus(fieldsArray) },
                { description: String -> getAttachmentField(description) },
                { dynamicFieldsRules: JSONObject, validators: ArrayList<DynamicFieldsValidationsModel> ->
                    getCloudDynamicAttachmentField(dynamicFieldsRules, validators)
                },
                dynamicFormsRequiredFields
        ).showFields()
        }
    }

    /**
     * Routes each picker or capture result to the attachment field by request code. Codes 2, 100,
     * 6, 4 and 5 need a returned Intent, and only code 100 also checks RESULT_OK. Codes 1 and 3
     * need RESULT_OK but no Intent, since the capture result is already known to the attachment
     * field. Any exception shows the select-file error toast.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        try {
            if (data != null) {
                if (requestCode == 2)
                    attachmentsField!!.addItem(data.data, "video", disableCreate!!)
                else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                    // The image picker returns its selection as a Parcelable list under
                    // "ImagePickerImages". Code 2 instead passes the Intent's data Uri, while
                    // codes 6, 4 and 5 pass the whole Intent.
                    val images = data.getParcelableArrayListExtra<Parcelable>("ImagePickerImages")!!
                    attachmentsField!!.addItem(images, "selectPhotos", disableCreate!!)
                } else if (requestCode == 6)
                    attachmentsField!!.addItem(data, "selectPhotos", disableCreate!!)
                else if (requestCode == 4)
                    attachmentsField!!.addItem(data, "selectVideos", disableCreate!!)
                else if (requestCode == 5)
                    attachmentsField!!.addItem(data, "selectFiles", disableCreate!!)
            }

            if (requestCode == 1 && resultCode == Activity.RESULT_OK)
                attachmentsField!!.addItem(null, "photo", disableCreate!!)

            if (requestCode == 3 && resultCode == Activity.RESULT_OK)
                attachmentsField!!.addItem(null, "audio", disableCreate!!)

        } catch (e: Exception) {
            Toast.makeText(requireActivity(), getString(R.string.selectFileError), Toast.LENGTH_SHORT).show()
            val lfc = LogFileClass(activity)
            lfc.error("======> Create Screen onActivityResult Exception")
            lfc.exception(e)
            lfc.error("======> Create Screen onActivityResult Exception")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Releases everything the fragment holds: each known field type clears its own values before
     * the list is emptied. After this the nullable fields are null, and later callbacks that
     * dereference them with !! would throw.
     */
    override fun onDetach() {
        title = null
        portalID = null
        requestTypeID = null
        globalUser = null
        serviceDeskId = null
        userInfoModel?.clearValues()
        userInfoModel = null
        fieldsArray!!.forEachIndexed { _, fieldObject ->
            when (fieldObject) {
                is MultilineTextField -> fieldObject.clearValues()
                is SingleSelectField -> fieldObject.clearValues()
                is DateTimeField -> fieldObject.clearValues()
                is AttachmentsField -> fieldObject.clearValues()
                is CascadingSelectField -> fieldObject.clearValues()
                is CheckBoxesField -> fieldObject.clearValues()
                is LabelField -> fieldObject.clearValues()
                is MultiSelectField -> fieldObject.clearValues()
                is MultiUserPickerField -> fieldObject.clearValues()
                is RadioSelectField -> fieldObject.clearValues()
                is SingleUserPickerField -> fieldObject.clearValues()
            }
        }
        fieldsArray!!.clear()
        fieldsArray = null
        atlToken = null
        projectId = null
        createWebDataString!!.clear()
        createWebDataString = null
        createDataString = ""
        createDataString = null
        cookieString = null
        attachmentsField = null
        attachmentDataTempIds!!.clear()
        attachmentDataTempIds = null
        isError = null
        disableCreate = null
        super.onDetach()
    }

    /**
     * Creates a plain attachment field with the server's description and appends it to the end of
     * the form container. Failures are only logged.
     */
    private fun getAttachmentField(description: String) {
        try {
            attachmentsField =
                    AttachmentsField(
                            this,
                            requireContext(),
                            requireView().findViewById(R.id.cl_createView),
                            activity as AppCompatActivity,
                            description,
                            requireView().findViewById(R.id.cl_createView)
                    )
            requireView().findViewById<LinearLayout>(R.id.cl_createScreenMainView).addView(
                    attachmentsField!!.field
            )
        } catch (e: Exception) {
            val lfc = LogFileClass(activity)
            lfc.error("======> getAttachmentField Exception")
            lfc.exception(e)
            lfc.error("======> getAttachmentField Exception")
        }
    }

    /**
     * Same as getAttachmentField, but takes the help text and validators from the cloud
     * dynamic-form rules. The view work is posted to the UI thread.
     */
    private fun getCloudDynamicAttachmentField(
            dynamicFieldsRules: JSONObject,
            validators: ArrayList<DynamicFieldsValidationsModel>
    ) {
        try {
            activity?.runOnUiThread {
                attachmentsField =
                        AttachmentsField(
                                this,
                                requireContext(),
                                requireView().findViewById(R.id.cl_createView),
                                activity as AppCompatActivity,
                                dynamicFieldsRules.optString("fieldHelp", ""),
                                requireView().findViewById(R.id.cl_createView),
                                validators
                        )
                requireView().findViewById<LinearLayout>(R.id.cl_createScreenMainView).addView(
                        attachmentsField!!.field
                )
            }
        } catch (e: Exception) {
            val lfc = LogFileClass(activity)
            lfc.error("======> getAttachmentField Exception")
            lfc.exception(e)
            lfc.error("======> getAttachmentField Exception")
        }
    }

    /**
     * Runs after a successful licence check. It stops when there are no fields. It shows every
     * dynamic-form error and unlocks the button if any exist. Otherwise it builds the web-form
     * data and starts the attachment upload chain from index 0 with the error flag cleared.
     */
    private fun uponWebCreate() {
        createWebDataString?.clear()
        if (fieldsArray!!.size != 0) {
            val createStringError = getStringError()
            if (createStringError.isNotEmpty()) {
                requireActivity().runOnUiThread {
                    requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
                }
                val dialog = MaterialDialog(requireActivity())
                dialog.cornerRadius(10F)
                dialog.title(R.string.alert)
                dialog.message(text = getBeautifiedErrorMessage(createStringError))
                dialog.positiveButton(R.string.ok)
                dialog.show()
                disableCreate = false
            } else {
                createWebDataString = UtilsClass.constructWebData(
                        fieldsArray!!, atlToken!!, projectId!!, globalUser,
                        requestTypeID!!
                )
                isError = false
                index = 0
                prepareAttachments()
            }
        } else {
            disableCreate = false
            requireActivity().runOnUiThread {
                requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
            }
        }
    }

    /**
     * Formats one block per field: the name on its own line, then each message numbered from 1.
     * Only the text between the first and second hyphen of each message is shown, so messages are
     * expected in "prefix-text" form. For example, ("Summary", ["r-Too short"]) gives "Summary: ",
     * then "1- Too short: ", then a blank line.
     */
    private fun getBeautifiedErrorMessage(createStringError: ArrayList<Pair<String, ArrayList<String>>>): String {
        var message = ""
        createStringError.forEachIndexed { _, pair ->
            message += "${pair.first}: \n"
            pair.second.forEachIndexed { index, value ->
                message += "\t\t${index + 1}- ${value.split("-")[1]}: \n"
            }
            message += "\n"
        }
        return message
    }

    /**
     * Collects, in form order, the name and messages of each field whose dynamic-form errors are
     * non-empty. A BundleGroupFields contributes its whole stringError list, and field types not
     * listed here are ignored.
     */
    private fun getStringError(): ArrayList<Pair<String, ArrayList<String>>> {
        val createStringError: ArrayList<Pair<String, ArrayList<String>>> = arrayListOf()

        fieldsArray?.forEachIndexed { _, fieldObject ->
            when (fieldObject) {
                is MultilineTextField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is SingleSelectField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is DateTimeField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is SingleUserPickerField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is MultiUserPickerField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is LabelField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is MultiSelectField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is CascadingSelectField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is CheckBoxesField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is RadioSelectField -> {
                    if (fieldObject.dynamicFormsErrors.isNotEmpty()) {
                        createStringError.add(
                                Pair(
                                        fieldObject.fieldName!!,
                                        fieldObject.dynamicFormsErrorsMessages
                                )
                        )
                    }
                }
                is BundleGroupFields ->{
                    createStringError.addAll(fieldObject.stringError)
                }
            }
        }

        return createStringError
    }

    // Uploads the attachments one at a time, then creates the request once all are done
    internal fun prepareAttachments() {
        // Without an attachment field, or with no attachments, this goes straight to
        // createWebRequest. Otherwise each call handles the item at index and recurses on the UI
        // thread. Items already marked as attached are skipped, so a retry uploads only the rest.
        // Once an upload has failed, the chain ends without creating the request; the button is
        // unlocked for another try.
        attachmentsField?.let {
            if (it.isAttachmentExist()) {
                // Uploads only the item at index when it is in range and not yet attached. The
                // return at the end of this branch leaves the rest of the chain to the promise
                // callbacks.
                if (
                        (index < it.images.size) &&
                        !(it.getAttachmentByPosition(index).attachedSuccessfully)
                ) {
                    UtilsClass().getImagesTemporaryIdsPromise(
                            (it.images[index] as AttachmentsModel).filePath!!,
                            index, userInfoModel, portalID!!, activity as AppCompatActivity,
                            attachmentsField, requireView().findViewById(R.id.pb_indicator), "CreateScreenFragment"
                    ).success {
                        try {
                            // The upload response's
                            // "temporaryAttachments[0].temporaryAttachmentId" is recorded for both
                            // submission paths.
                            attachmentDataTempIds!!.add(
                                    it.optJSONArray("temporaryAttachments")!!.getJSONObject(
                                            0
                                    ).optString("temporaryAttachmentId", "")
                            )
                            requireActivity().runOnUiThread {
                                attachmentsField!!.getAttachmentByPosition(index).attachedSuccessfully = true
                                attachmentsField!!.attached(index)
                                index++
                                prepareAttachments()
                            }
                        } catch (e: Exception) {
                            disableCreate = false
                            UtilsClass.writeLogs(activity, "", "prepareAttachments", null, false, null, e)
                        }

                    }.fail {
                        disableCreate = false
                        requireActivity().runOnUiThread {
                            requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
                            doAsync {
                                // A status code of -1 is treated as "no HTTP response" and only
                                // shows a toast. Any other failure is written to the fail logs.
                                if (it.statusCode != -1)
                                    UtilsClass.writeFailLogs(activity, "CreateScreenFragment", "prepareAttachments", it)
                                else
                                    activity?.runOnUiThread {
                                        Toast.makeText(
                                                activity, getString(R.string.errorFailFileUploadMessage),
                                                Toast.LENGTH_SHORT
                                        ).show()
                                    }
                            }
                            // Marks the run as failed but still moves on, so the remaining items
                            // are attempted. The request itself is never created after this.
                            isError = true
                            index++
                            prepareAttachments()
                        }
                    }
                    return
                }
                // The chain has passed the last item with no failure, so the form can be posted.
                if ((index >= it.images.size) && !isError!!) {
                    createWebRequest()
                    return
                }
                // The current item was already attached, so move on. With isError set, the chain
                // stops here.
                if (!isError!!) {
                    index++
                    prepareAttachments()
                }
                return
            }
        }
        createWebRequest()
    }

    /**
     * Shared success path of both submission routes. It clears the attachments, opens the new
     * request's details with its key and portal id, resets the form, and rewinds the attachment
     * index for the next request.
     */
    private fun onFinalizeCreateRequest(
            requestID: String
    ) {
        try {
            disableCreate = false

            requireActivity().runOnUiThread {
                attachmentsField?.removeAllAttachments()
                UtilsClass.fragmentTransactions(
                        requireActivity(),
                        RequestDetailsFragment.newInstance(requestID, "$portalID")
                )
                requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
                UtilsClass.resetField(
                        activity as AppCompatActivity,
                        fieldsArray,
                        fieldsDataArray,
                        attachmentDataTempIds,
                        attachmentsField
                )
                index = 0
            }
        } catch (e: Exception) {
            disableCreate = false
            UtilsClass.writeLogs(activity, "", "addRequest", null, false, null, e)
            val lfc = LogFileClass(requireActivity())
            lfc.error("======> onFinalizeCreateRequest Exception")
            lfc.exception(e)
            lfc.error("======> onFinalizeCreateRequest Exception")
        }
    }

    /**
     * Adds one ("filetoconvert", id) pair per uploaded attachment; for example, two temporary ids
     * add two pairs. It then posts the web form and takes the new key from "issue.key". A failure
     * switches to the JSON API route.
     */
    private fun createWebRequest() {
        for (index in 0 until attachmentDataTempIds!!.size)
            createWebDataString?.add(Pair("filetoconvert", attachmentDataTempIds!![index]))

        val uc = UtilsClass()
        uc.createRequestPromise(
                userInfoModel!!, portalID!!, requestTypeID!!, createWebDataString, cookieString!!, requireActivity(),
                atlToken!!, "CreateScreenFragment",
                {
                    onFinalizeCreateRequest((it as JSONObject).optJSONObject("issue")!!.optString("key"))
                }, {
            uponCreateRequestAPI()
        })
    }

    /**
     * Posts createDataString and takes the new key from "issueKey". On failure it unlocks the
     * button, shows an alert and logs the error; a status code of -1 gets a toast instead of fail
     * logs.
     */
    private fun createApiRequest() {
        val uc = UtilsClass()
        uc.createAPIRequestPromise(
                userInfoModel!!, createDataString!!, requireActivity(), "CreateScreenFragment",
                {
                    onFinalizeCreateRequest((it as JSONObject).optString("issueKey"))
                }, {
            disableCreate = false

            requireActivity().runOnUiThread {
                requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
                val dialog = MaterialDialog(requireActivity())
                dialog.cornerRadius(10F)
                dialog.title(R.string.alert)

                dialog.doAsync {
                    if (it.statusCode != -1)
                        UtilsClass.writeFailLogs(activity, "CreateScreenFragment", "createApiRequest", it)
                    else
                        activity?.runOnUiThread {
                            Toast.makeText(
                                    activity, getString(R.string.errorFailFileUploadMessage),
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                }


                dialog.positiveButton(R.string.ok)
                dialog.show()
            }
        })
    }

    /**
     * Fallback submission. It rebuilds the JSON body from the current fields and the same
     * temporary attachment ids, then posts it. With no fields it only unlocks the button and stops
     * the progress bar.
     */
    private fun uponCreateRequestAPI() {
        createDataString = ""
        if (fieldsArray!!.size != 0) {
            createDataString =
                    UtilsClass.constructAPIData(
                            fieldsArray, serviceDeskId, requestTypeID, attachmentDataTempIds
                    )
            createApiRequest()
        } else {
            disableCreate = false
            requireActivity().runOnUiThread {
                requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
            }
        }
    }

    /**
     * Submission continues only after the licence check succeeds. On failure the button is
     * unlocked, and the error text is passed to checkLicenceErrorChecker on the UI thread.
     */
    private fun checkLicense() {
        val uc = UtilsClass(activity)
        uc.checkLicence({
            uponWebCreate()
        }, { error: String, _: Response? ->
            disableCreate = false
            requireActivity().runOnUiThread {
                requireView().findViewById<ProgressBar>(R.id.pb_indicator).isIndeterminate = false
                UtilsClass.checkLicenceErrorChecker(error, activity as AppCompatActivity)
            }
        }, userInfoModel!!, db)
    }

    /**
     * For every required-field rule, scans all fields whose id occurs as a substring of the rule's
     * first element and adds a "name is required" line when the field is empty. Text and date
     * fields are empty when their value is "", and selection fields when their id or ids are
     * empty. A radio field is empty when selectedID is 0, and a cascading select when either level
     * is 0. With no lines it submits; otherwise it only shows the alert, leaving the button
     * unlocked.
     */
    private fun checkForDynamicRequiredFields() {
        var requiredFieldsError = ""
        for (requiredFieldsCount in 0 until dynamicFormsRequiredFields.size) {
            for (fieldsCount in 0 until fieldsArray!!.size) {
                when (fieldsArray!![fieldsCount]) {
                    is MultilineTextField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as MultilineTextField).fieldId
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as MultilineTextField).value.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is SingleSelectField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as SingleSelectField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as SingleSelectField).selectedID.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is DateTimeField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as DateTimeField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as DateTimeField).value.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is SingleUserPickerField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as SingleUserPickerField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as SingleUserPickerField).selectedID.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is MultiUserPickerField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as MultiUserPickerField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as MultiUserPickerField).selectedID.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is LabelField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as LabelField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as LabelField).selectedID.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is MultiSelectField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as MultiSelectField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as MultiSelectField).selectedIDs.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is CascadingSelectField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as CascadingSelectField).fieldId!!
                                ) != -1
                        ) {
                            if (
                                    ((fieldsArray!![fieldsCount] as CascadingSelectField).mainSelectedID) == 0 ||
                                    ((fieldsArray!![fieldsCount] as CascadingSelectField).childSelectedID) == 0
                            )
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is CheckBoxesField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as CheckBoxesField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as CheckBoxesField).selectedID.isEmpty())
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                    is RadioSelectField -> {
                        if (dynamicFormsRequiredFields[requiredFieldsCount].first.indexOf(
                                        (fieldsArray!![fieldsCount] as RadioSelectField).fieldId!!
                                ) != -1
                        ) {
                            if ((fieldsArray!![fieldsCount] as RadioSelectField).selectedID == 0)
                                requiredFieldsError += "${dynamicFormsRequiredFields[requiredFieldsCount].second} ${getString(
                                        R.string.isRequired
                                )} \n"
                        }
                    }
                }

            }
        }
        if (requiredFieldsError.isEmpty())
            doCreate()
        else {
            val dialog = MaterialDialog(requireActivity())
            dialog.cornerRadius(10F)
            dialog.title(R.string.alert)
            dialog.message(text = requiredFieldsError)
            dialog.positiveButton(R.string.ok)
            dialog.show()
        }
    }

    /**
     * Copies the chosen request type into a new fragment. The id is read from the item's JSON "id"
     * key and defaults to 0 when missing.
     */
    companion object {
        fun newInstance(
                data: RequestListModel
        ): CreateScreenFragment {
            val args = CreateScreenFragment()
            args.title = data.title
            args.requestTypeID = data.data.optInt("id", 0)
            args.portalID = data.portalId
            args.serviceDeskId = data.serviceDeskId
            return args
        }
    }
}
