/*
 * Shows a form for adding a comment to one service desk request, with optional file attachments,
 * and posts it over REST. After the view is created, the logged-in user is read from a Room
 * database on a background thread. Tapping submit calls addComment, which checks the licence and
 * then takes one of two paths. With attachments, uploadAttachments uploads each file in turn
 * through uploadImagesPromise, collects the returned temporary ids, and finally sends them with
 * the text in postCommentWithAttachment. Without attachments, postCommentWithoutAttachment sends
 * only the text. The index, isError and disableComment fields are shared state across these
 * asynchronous steps, and newInstance must be used so the request id, service desk id and success
 * callback are set.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Fields.AttachmentsField
import Models.UserInfoModel
import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.room.Room
import com.afollestad.materialdialogs.MaterialDialog
import com.balysv.materialripple.MaterialRippleLayout
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.wang.avi.AVLoadingIndicatorView
import java.io.File
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONArray
import org.json.JSONObject

class CommentFragment : Fragment() {
    /**
     * Request id used in both posting URLs and in error records; it is set only by newInstance and
     * cleared in onDetach.
     */
    private var issueId: String? = ""
    /**
     * Created on the first tap of the attachment icon, not in onViewCreated, so the result and
     * permission callbacks below rely on that tap having happened before they run.
     */
    var attachmentsField: AttachmentsField ? = null
    /**
     * Filled asynchronously in onViewCreated; addComment and the request builders dereference it
     * with !!, so the database read must have finished before submit.
     */
    private var userInfoModel : UserInfoModel ? = null
    private lateinit var db: UserInfoInterface
    /**
     * Position of the attachment currently being handled; addComment resets it to 0 and
     * uploadAttachments advances it after each success, failure or skip.
     */
    var index: Int = 0
    /**
     * Run once a comment is posted; the attachment path calls it before leaving the screen, and
     * the plain path calls it after popping the back stack.
     */
    private var onSuccessCallBack: () -> Unit = {}
    /**
     * Service desk id placed in the temporary-attachment upload URL.
     */
    private var serviceDeskID: Int? = 0
    /**
     * Temporary attachment ids in upload order, later sent as the temporaryAttachmentIds array.
     */
    private var attachmentDataTempIds: ArrayList<String> ? = arrayListOf()
    /**
     * Becomes true when any upload fails; from then on the chain never reaches
     * postCommentWithAttachment.
     */
    var isError: Boolean ? = false
    /**
     * Guard against double submission: set to true when a submit starts and set back to false on
     * every completion or failure path. It is also passed to each addItem call.
     */
    var disableComment : Boolean? = false

    /**
     * Drops references to the user, ids and attachment state when the fragment leaves its
     * activity.
     */
    override fun onDetach() {
        userInfoModel?.clearValues()
        userInfoModel = null
        issueId = null
        serviceDeskID = null
        attachmentsField = null
        attachmentDataTempIds?.clear()
        attachmentDataTempIds?.iterator()
        attachmentDataTempIds = null
        isError = null
        disableComment = null
        super.onDetach()
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // Codes 2, 6, 4 and 5 pass the returned data on without checking resultCode; only code
            // 100 requires RESULT_OK, and it reads the "ImagePickerImages" parcelable list.
            if (requestCode == 2) {
                attachmentsField!!.addItem(data.data, "video",disableComment!!)
            }
            else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                val images =
                        data.getParcelableArrayListExtra<Parcelable>("ImagePickerImages")!!
                attachmentsField!!.addItem(images,"selectPhotos",disableComment!!)
            }
            else if (requestCode == 6){
                attachmentsField!!.addItem(data,"selectPhotos",disableComment!!)
            }
            else if (requestCode == 4){
                attachmentsField!!.addItem(data,"selectVideos",disableComment!!)
            }
            else if (requestCode == 5){
                attachmentsField!!.addItem(data,"selectFiles",disableComment!!)
            }

        }
        // Photo (1) and audio (3) results are checked outside the data null check and pass a null
        // item, so they are added even when the capture returns no Intent, but only on RESULT_OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            attachmentsField!!.addItem(null , "photo",disableComment!!)
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            attachmentsField!!.addItem(null , "audio",disableComment!!)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each permission request code starts the matching capture; grantResults is not inspected
        // here.
        when (requestCode) {
            1 -> attachmentsField!!.takePhoto() // CAMERA
            2 -> attachmentsField!!.takeVideo() // VIDEOS
            3 -> attachmentsField!!.recordVoice() // AUDIO
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.comment_layout, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Room instance is built on the calling thread, while the user row is loaded inside
        // doAsync, so userInfoModel may still be null when initViews runs.
        db = Room.databaseBuilder(
                activity as AppCompatActivity,
                AppDatabase::class.java, "user_info"
        ).build().userDao()
        doAsync {
          userInfoModel =  db.getUser()
        }
        initViews()
    }
    private fun initViews() {
        // Reuses the shared header layout, setting its title and hiding every action control
        // except the two back controls.
        view!!.findViewById<View>(R.id.header).findViewById<TextView>(R.id.tv_title).text = getString(R.string.addComment)
        view!!.findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageActionRipple).visibility = View.GONE
        view!!.findViewById<View>(R.id.header).findViewById<Button>(R.id.b_action).visibility = View.GONE
        view!!.findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_rightText).visibility = View.GONE
        view!!.findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.GONE
        view!!.findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            UtilsClass.closeKeyBoard(requireActivity())
            UtilsClass.closeFragment(requireActivity())
        }
        view!!.findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple).setOnClickListener {
            UtilsClass.closeKeyBoard(requireActivity())
            UtilsClass.closeFragment(requireActivity())
        }
        view!!.findViewById<ImageView>(R.id.iv_attachment).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_attachment).setOnClickListener {
            UtilsClass.closeKeyBoard(requireActivity())
            // The field is created and added only while the container is empty, so later taps
            // reuse the same field instead of stacking another one.
            if (view!!.findViewById<LinearLayout>(R.id.ll_attachmentContainer).childCount == 0) {
                attachmentsField = AttachmentsField(this, requireActivity(), view!!.findViewById<RelativeLayout>(R.id.rl_mainView), requireActivity() as AppCompatActivity)
                view!!.findViewById<LinearLayout>(R.id.ll_attachmentContainer).addView(attachmentsField!!.field)
                view!!.findViewById<LinearLayout>(R.id.ll_attachmentContainer).visibility = View.VISIBLE
            }
            // The bottom sheet opens 100 ms later on the main looper, after the keyboard close
            // call above.
            Handler(Looper.getMainLooper()).postDelayed(
                    {
                        attachmentsField!!.showBottomSheet()
                    },
                    100
            )
        }
        view!!.findViewById<EditText>(R.id.et_textArea).requestFocus()
        UtilsClass.showKeyboards(requireActivity(), view!!.findViewById<EditText>(R.id.et_textArea))
        // The submit button and the approve card share the same guarded path, so a second tap
        // while a post is running does nothing.
        view!!.findViewById<Button>(R.id.b_submitComment).onClick {
            if (!disableComment!!){
                disableComment = true
                addComment() }
        }
        view!!.findViewById<CardView>(R.id.cv_approve).setOnClickListener {
            if (!disableComment!!){
                disableComment = true
                addComment() }
        }
    }

    /**
     * Starts a submission: it resets the upload cursor and error flag, then shows the progress
     * indicator.
     */
    private fun addComment(){
        index = 0
        isError = false
        if (view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator) != null) {
            view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility = View.VISIBLE
        }
        // Runs the first lambda when the licence is valid and the second, with a message, when it
        // is not; the failure path re-enables submit and hides the indicator on the UI thread.
        UtilsClass(activity).checkLicence(
                {
                        UtilsClass.closeKeyBoard(requireActivity())
                        if (attachmentsField != null && attachmentsField!!.isAttachmentExist())
                            uploadAttachments(issueId)
                        else
                            postCommentWithoutAttachment()
                },
                { message ,_ ->
                    disableComment = false
                    requireActivity().runOnUiThread {
                        view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility = android.view.View.GONE
                        UtilsClass.checkLicenceErrorChecker(message, activity as AppCompatActivity)
                    }
                },
                userInfoModel!!,
                db
        )
    }

    /**
     * Handles one index per call and recurses to the next. Example with 3 images where image 1 was
     * attached in an earlier attempt: index 0 uploads, index 1 is skipped, index 2 uploads, and
     * index 3 posts the comment.
     */
    fun uploadAttachments(issueId: String?) {
        if (attachmentsField != null && attachmentsField!!.isAttachmentExist()) {
            // Upload the current item when it is in range and not yet attached; this branch does
            // not check isError, so later items still upload after a failure.
            if (index < attachmentsField!!.images.size && !attachmentsField!!.getAttachmentByPosition(
                            index
                    ).attachedSuccessfully
            ) {
                uploadImagesPromise(
                    attachmentsField!!.images[index].filePath!!, index
                ).success { data ->
                    try {
                        // Takes the id from the first element of temporaryAttachments. If the
                        // array is missing, the !! throws into the catch below, which logs the
                        // error and ends the chain without posting.
                        attachmentDataTempIds!!.add(data.optJSONArray("temporaryAttachments")?.getJSONObject(0)?.optString("temporaryAttachmentId", "") !!)
                        // Marking the item and recursing happen on the UI thread inside the
                        // success handler, so the next upload starts only after this one has
                        // finished.
                        requireActivity().runOnUiThread {
                            attachmentsField!!.getAttachmentByPosition(index).attachedSuccessfully =
                                    true
                            attachmentsField!!.attached(index)
                            index++
                            uploadAttachments(issueId)
                        }
                    }catch (e:Exception) {
                        disableComment = false
                        UtilsClass.writeLogs(activity, "", "uploadAttachments $index", null, false, null, e)
                    }

                }.fail { error ->
                    disableComment = false
                    requireActivity().runOnUiThread {
                        view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility = android.view.View.GONE
                        doAsync {
                            try {
                                val errorMessage =
                                    if (error.url.toString().contains("attachTemporaryFile")) {
                                        activity!!.getString(R.string.error_upload_temporary_file_message)
                                    } else {
                                        UtilsClass.getErrorMessage(error)
                                    }
                                UtilsClass.writeIssues(activity, errorMessage, issueId!!, "TextView")
                            }
                            catch (e:Exception) {
                                disableComment = false
                            }
                        }
                        // The failure is recorded and the chain moves on; once index passes the
                        // end, neither posting branch runs while isError is true.
                        isError = true
                        index++
                        uploadAttachments(issueId)
                    }

                }
            }
            else if (index >= attachmentsField!!.images.size && !isError!!){
                // Reached only after every item has been handled without error.
                postCommentWithAttachment()
            }
            else if (!isError!!){
                // Skips an item already attached. If isError is set and the current item is
                // already attached, neither branch runs and the chain stops there.
                index++
                uploadAttachments(issueId)
            }
        }
    }

    /**
     * Posts the text as additionalComment together with all collected temporary ids to the
     * request's attachment endpoint. This call needs the experimental API opt-in header.
     */
    private fun postCommentWithAttachment() {
        val uc = UtilsClass()
        uc.doPromise(requireActivity(),
        mapOf(
                userInfoModel!!.authentication,
                "Content-Type" to "application/json",
                "X-ExperimentalApi" to "opt-in"
        ), "CommentFragment"
        , "${userInfoModel?.url}/rest/servicedeskapi/request/${issueId}/attachment",
        "POST", "none", dataBodyString = JSONObject()
                .put("public", true)
                .put("additionalComment", JSONObject()
                    .put("body", view!!.findViewById<EditText>(R.id.et_textArea).text))
                .put("temporaryAttachmentIds", JSONArray(attachmentDataTempIds))
                .toString()
        ).success {
            disableComment = false
            try {
                // Leaves the screen only when no upload reported an error; the callback runs
                // before popBackStack.
                if (!isError!!) {
                    onSuccessCallBack()
                    try {
                        UtilsClass.closeKeyBoard(requireActivity())
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                    catch (e: Exception) {
                        disableComment = false
                        val lfc = LogFileClass(activity)
                        lfc.error("======> postCommentWithAttachment Exception")
                        lfc.exception(e)
                        lfc.error("======> postCommentWithAttachment Exception")
                    }
                }
            } catch (e: Exception) {
                disableComment = false
                UtilsClass.writeLogs(activity, "", "postCommentWithAttachment", null, false, null, e)
                val lfc = LogFileClass(requireActivity())
                lfc.error("======> postCommentWithAttachment Exception")
                lfc.exception(e)
                lfc.error("======> postCommentWithAttachment Exception")
            }
        }.fail {
            disableComment = false
            requireActivity().runOnUiThread {
                view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility = android.view.View.GONE
                showCommentResultDialog(it)
            }
        }
    }

    /**
     * Shows an alert whose message depends on the status: -1, which this code treats as no
     * connection, gives the unable-to-connect text, and any other status gives the generic comment
     * error.
     */
    private fun showCommentResultDialog(response: Response) {
        MaterialDialog(requireActivity()).show {
            cornerRadius(10f)
            title(R.string.alert)
            message(if (response.statusCode == -1) R.string.unableToConnect else R.string.errorWhileAddingComment)
            positiveButton(R.string.ok)
        }
    }

    /**
     * Wraps a Fuel multipart upload of one file, sent as field "file", in a Kovenant promise. It
     * resolves with the parsed JSON body or rejects with the Response.
     */
    private fun uploadImagesPromise(fileUrl: String, index: Int): Promise<JSONObject, Response> {
        val deferred = deferred<JSONObject, Response>()
        val url = "${userInfoModel?.url}/rest/servicedeskapi/servicedesk/${serviceDeskID}/attachTemporaryFile"

        Fuel.upload(url)
                .add(FileDataPart(File(fileUrl), name = "file"))
                .header(mapOf(userInfoModel!!.authentication,
                        "X-Atlassian-Token" to "nocheck",
                        "X-ExperimentalApi" to "opt-in"))
                .requestProgress { readBytes, totalBytes ->
                    requireActivity().runOnUiThread {
                        if (attachmentsField != null) {
                            // Percentage of bytes sent, for example 512 of 2048 gives 25. Float
                            // division does not throw on a zero total; 0/0 gives NaN, which toInt
                            // turns into 0.
                            attachmentsField!!.setProgress((readBytes.toFloat() / totalBytes * 100).toInt(), index)
                        }
                    }
                }
                .responseJson { _, response, result ->
                    try {
                        when (result) {
                            is Result.Failure -> {
                                // When the status is -1, the underlying exception's stack trace is
                                // printed; the promise is rejected in both cases.
                                if (response.statusCode == -1) {
                                    result.error.exception.printStackTrace()
                                }
                                deferred.reject(response)
                            }
                            is Result.Success -> {
                                deferred.resolve(result.value.obj())
                            }
                        }
                    } catch (e: Exception) {
                        // Catches errors thrown while settling the promise, re-enabling submit and
                        // logging on a background thread.
                        disableComment = false
                        if (url.contains("attachTemporaryFile"))
                            doAsync {
                                val lfc = LogFileClass(activity)
                                lfc.error("======> uploadImagesPromise Exception")
                                lfc.exception(e)
                                lfc.error("======> uploadImagesPromise Exception")
                            }
                    }
                }
        return deferred.promise
    }

    /**
     * Posts only the text as a public comment to the request's comment endpoint. On success it
     * pops the back stack first and runs the callback afterwards.
     */
    private fun postCommentWithoutAttachment() {
        val uc = UtilsClass()
        uc.doPromise(requireActivity(),
        mapOf(
                userInfoModel!!.authentication,
                "Content-Type" to "application/json"
        ), "CommentFragment"
        , "${userInfoModel?.url}/rest/servicedeskapi/request/${this.issueId}/comment",
        "POST", "none", dataBodyString = JSONObject()
        .put("public", true)
        .put("body", view!!.findViewById<EditText>(R.id.et_textArea).text)
        .toString()
        ).success {
            disableComment = false
            try {
                UtilsClass.closeKeyBoard(requireActivity())
                requireActivity().supportFragmentManager.popBackStack()
                onSuccessCallBack()
            } catch (e: Exception) {
                try {
                    disableComment = false
                    val lfc = LogFileClass(activity)
                    lfc.error("======> postCommentWithoutAttachment Exception")
                    lfc.exception(e)
                    lfc.error("======> postCommentWithoutAttachment Exception")
                } catch (e: Exception) {
                    disableComment = false
                    UtilsClass.writeLogs(activity, "", "postCommentWithoutAttachment", null, false, null, e)
                    val lfc = LogFileClass(requireActivity())
                    lfc.error("======> postCommentWithoutAttachment Exception")
                    lfc.exception(e)
                    lfc.error("======> postCommentWithoutAttachment Exception")
                }
            }
        }.fail {
            disableComment = false
            requireActivity().runOnUiThread {
                view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility = android.view.View.GONE
                showCommentResultDialog(it)
            }
        }
    }

    companion object {
        /**
         * Builds the fragment and sets the callback and both ids directly on the instance; the
         * return inside apply returns the fragment from newInstance.
         */
        fun newInstance(
            issueID: String,
            serviceDeskId: Int,
            onSuccess: () -> Unit
        ): CommentFragment {
            return CommentFragment().apply {
                onSuccessCallBack = onSuccess
                issueId = issueID
                serviceDeskID = serviceDeskId
                return this
            }
        }
    }
}
