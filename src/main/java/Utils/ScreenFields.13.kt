package Utils

import Fields.MultiSelectField
import Fields.ReadOnlyTextField
import Fields.SingleSelectField
import Models.UserInfoModel
import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads the option data of read-only nFeed fields from the cloud API or a server instance, and
 * tracks which fields share a dependency key.
 */
class ScreenFields(
    private val activity: Activity?,
    private val fieldsArray: ArrayList<Any>?,
    private val userInfoModel: UserInfoModel?,
    private val requestTypesID: Int,
    private val jwtString: String
) {

    /**
     * Each pair is an otherData value used as a key, mapped to the field ids collected under it by
     * setDependenciesFieldsData.
     */
    private var nFeedFieldsDependenciesArray = ArrayList<Pair<String, ArrayList<String>>>()

    // Loads the options of a read-only nFeed field (cloud or server API) and shows them in the field.
    private fun getReadOnlyData(
        data: JSONObject,
        readOnlySelectFieldView: ReadOnlyTextField?,
        projectId: Int?,
        nFeedFieldId: String,
        isParentCall: Boolean
    ) {
        // The request may start off the main thread, so the loader is shown through runOnUiThread.
        activity?.runOnUiThread {
            readOnlySelectFieldView?.showLoader()
        }
        // Both null assertions throw if userInfoModel or its isCloud flag is null, before any
        // request is made.
        if (userInfoModel!!.isCloud!!) {
            val parentsIDs = getParentIds(readOnlySelectFieldView?.parentData)
            val parameters = getParentValues(readOnlySelectFieldView?.parentData)

            // The parent ids and parent values go into one query suffix appended after
            // requestTypeId.
            var ff =
                "$parentsIDs$parameters"
            // If there are no parent values, the suffix is dropped, so parent ids are never sent
            // without values.
            if (parameters.isEmpty()) {
                ff = ""
            }
            UtilsClass().getNFeedFieldsDataCloud(
                context = activity!! as AppCompatActivity,
                url = "https://ecc.elements-apps.com/api/items-options/v2/portal/${readOnlySelectFieldView?.fieldId}?projectId=${projectId}&ticketTypeId=${requestTypesID}${ff}",
                headers = mapOf(
                    userInfoModel.authentication,
                    Pair("Content-Type", "application/json"),
                    Pair("Authorization", jwtString),
                ),
                success = {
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
                error = {
                    Log.e(">>>>>>>", "error: from GetReadOnlyData $it")
                    activity?.runOnUiThread {
                        // On failure only the loader is hidden; the field keeps whatever data it
                        // had before.
                        readOnlySelectFieldView?.hideLoader()
                    }
                }
            )
        } else {
            // Server instances get a JSON POST body with the field id, an EDIT view, the project
            // and request type, and the current form values of the parent fields.
            UtilsClass().getNFeedFieldsData(
                context = activity!! as AppCompatActivity,
                url = userInfoModel.url + "/rest/nfeed/3.0/nFeed/field/input/options",
                headers = mapOf(
                    userInfoModel.authentication,
                    Pair("Content-Type", "application/json")
                ),
                body = JSONObject()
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
                success = {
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
                error = {
                    Log.e(">>>>>>>", "error3: from GetReadOnlyData $it")
                    activity?.runOnUiThread {
                        readOnlySelectFieldView?.hideLoader()
                    }
                })
        }
    }

    /**
     * An empty nFeedFieldId falls back to the view's fieldId, and to an empty string when there is
     * no view.
     */
    private fun getCustomFieldId(nFeedFieldId: String, readOnlySelectFieldView: ReadOnlyTextField?): String =
        nFeedFieldId.ifEmpty { readOnlySelectFieldView?.fieldId ?: "" }

    private fun getReadOnlyDataSuccess(
        it: JSONObject,
        data: JSONObject,
        readOnlySelectFieldView: ReadOnlyTextField?,
        directParent: JSONArray?,
        isParentCall: Boolean,
        projectId: Int?,
        nFeedFieldId: String
    ) {
        // Cloud takes the label of the first option; getJSONObject(0) throws if "options" is
        // present but empty. A missing "options" array gives null. Server responses give
        // "readonlyDisplay".
        val names: String? = if (userInfoModel!!.isCloud!!) {
            it.optJSONArray("options")?.getJSONObject(0)?.optString("label", "")
        } else {
            it.optString("readonlyDisplay", "")
        }

        val err = getLabelText(data)
        val isNoResultTemplate = getIsReadOnly(it)

        // The raw response is stored on the field before any rendering, in both branches.
        readOnlySelectFieldView?.setData(it)
        // A field with parents that is not being loaded for a parent gets only its label rendered
        // here; the value is resolved through checkDirectParentFields.
        if (directParent != null
            && directParent.length() != 0
            && !isParentCall
        ) {
            activity?.runOnUiThread {
                readOnlySelectFieldView?.hideLoader()
                readOnlySelectFieldView?.initializeWebViewReadOnlyFields(err)
            }
            // The non-null assertion throws if the view is null on this path.
            checkDirectParentFields(
                directParent = directParent,
                nFeedFieldId = nFeedFieldId,
                it = it,
                integer = projectId,
                field1 = readOnlySelectFieldView!!
            )
        } else {
            activity?.runOnUiThread {
                readOnlySelectFieldView?.hideLoader()
                // Picks the renderer from the display text: null or empty, plain text, one link,
                // or other HTML.
                when {
                    !names.isNullOrEmpty() -> {
                        when {
                            // "<br/>" is replaced first, so text whose only tag is a line break
                            // counts as plain; "a<br/>b" matches no tag.
                            Pattern.compile(".*<[^>]+>.*",
                                Pattern.DOTALL)
                                .matcher(names.replace("<br/>", " "))
                                .matches() -> {
                                when {
                                    // Splitting on "<a href=" yields one more part than there are
                                    // links. "<a href=x>1</a>, <a href=y>2</a>" gives 3 parts, so
                                    // two or more links use the web view.
                                    names.split("<a href=")
                                        .size > 2 -> {
                                        readOnlySelectFieldView?.initializeWebViewReadOnlyFields(
                                            err,
                                            names,
                                            isNoResultTemplate
                                        )
                                    }
                                    // Exactly one link, 2 parts, goes to initializeReadOnlyFields
                                    // and not the web view.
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
                                        // HTML with tags but no "<a href=" links is rendered in
                                        // the web view.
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
                        // With no display text, the web view still gets the label and the
                        // no-result flag.
                        readOnlySelectFieldView?.initializeWebViewReadOnlyFields(
                            err,
                            names,
                            isNoResultTemplate
                        )
                    }
                }
            }
        }
        // Cloud keeps only options that carry "isNoResultTemplate" set to false; options without
        // the key are skipped. Server keeps every option, and a missing id becomes "".
        val selectedIds = ArrayList<String>()

        it.optJSONArray("options")?.let { it1 ->
            for (i in 0 until it1.length()) {
                val jObject = it1.optJSONObject(i)
                if (userInfoModel.isCloud!!) {
                    if (jObject.has("isNoResultTemplate")) {
                        if (jObject.optBoolean("isNoResultTemplate") == false) {
                            selectedIds.add(jObject.optString("id", ""))
                        }
                    }

                } else {
                    selectedIds.add(jObject.optString("id", ""))
                }
            }
            // Selected ids are set only when the response has an "options" array, even if the list
            // is empty.
            readOnlySelectFieldView?.setSelectedIds(selectedIds)
        }
    }

    /**
     * Returns null for server instances or an unknown isCloud. On cloud it returns the first
     * option's flag, defaulting to false, and throws if "options" is empty.
     */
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
        // The null assertion is outside the try blocks, so a null fieldsArray throws out of this
        // method.
        for (i in 0 until fieldsArray!!.size) {
            if (fieldsArray[i] is SingleSelectField) {

                // Bad indexes, failed casts or null field ids are logged per field, and the loop
                // continues with the next field.
                try {
                    if (fieldsArray[parentFirst] is SingleSelectField
                        && (fieldsArray[i] as SingleSelectField).getOtherData().size > 0
                        && (fieldsArray[i] as SingleSelectField).getOtherData()[parentSecond] == (fieldsArray[parentFirst] as SingleSelectField).getOtherData()[parentSecond]
                    ) {

                        // The first match on an empty list starts a pair keyed by the parent's
                        // otherData value, holding the parent's fieldId.
                        if (nFeedFieldsDependenciesArray.size == 0 && fieldsArray[parentFirst] is SingleSelectField) {
                            nFeedFieldsDependenciesArray.add(
                                (fieldsArray[parentFirst] as SingleSelectField).getOtherData()[parentSecond] as String
                                        to arrayListOf<String>((fieldsArray[parentFirst] as SingleSelectField).fieldId!!)
                            )
                        } else {
                            // The range is fixed when the loop starts, so pairs appended during
                            // this pass are not visited until the next match. Each existing entry
                            // with a different key appends another pair, so one match can add
                            // several pairs with the same key.
                            for (li in 0 until nFeedFieldsDependenciesArray.size) {
                                if (fieldsArray[parentFirst] is SingleSelectField
                                    && nFeedFieldsDependenciesArray[li].first != (fieldsArray[parentFirst] as SingleSelectField).fieldId
                                ) {
                                    if (fieldsArray[parentFirst] is SingleSelectField
                                        && nFeedFieldsDependenciesArray[li].first
                                        == (fieldsArray[parentFirst] as SingleSelectField).getOtherData()[parentSecond]
                                    ) {
                                        // This branch adds the matching field's id; the
                                        // MultiSelect and ReadOnly branches add the parent's id.
                                        nFeedFieldsDependenciesArray[li].second.add((fieldsArray[i] as SingleSelectField).fieldId!!)
                                    } else if (fieldsArray[parentFirst] is SingleSelectField
                                        && nFeedFieldsDependenciesArray[li].first != (fieldsArray[parentFirst] as SingleSelectField).getOtherData()[parentSecond]
                                    ) {
                                        nFeedFieldsDependenciesArray.add(
                                            (fieldsArray[parentFirst] as SingleSelectField).getOtherData()[parentSecond] as String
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
                    if (
                        fieldsArray[parentFirst] is ReadOnlyTextField
                        && (fieldsArray[i] as ReadOnlyTextField).getOtherData().size > 0
                        && (fieldsArray[i] as ReadOnlyTextField).getOtherData()[parentSecond] == (fieldsArray[parentFirst] as ReadOnlyTextField).getOtherData()[parentSecond]
                    ) {
                        // ReadOnlyTextField ids are used without an assertion, unlike the select
                        // fields.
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

}
