/*
 * Shows a screen where the user writes a comment and applies one workflow transition to a service
 * desk request. newInstance packs the transition and issue id into arguments, onCreate rebuilds
 * the TransitionModel from them, and onViewCreated loads the stored user in the background before
 * wiring the views. Pressing submit sets disableComment and sends a POST to the request's
 * transition endpoint. On success the caller's callback runs and the screen pops itself off the
 * back stack; on failure an alert is shown. Both outcomes set disableComment back to false.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Models.TransitionModel
import Models.UserInfoModel

import Utils.AppDatabase
import Utils.LogFileClass
import Utils.UserInfoInterface
import Utils.UtilsClass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.room.Room

import com.afollestad.materialdialogs.MaterialDialog
import com.balysv.materialripple.MaterialRippleLayout
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONObject

class TransitionCommentFragment : Fragment() {
    private var transitionData: TransitionModel? = null
    private lateinit var db: UserInfoInterface
    private var userInfoModel: UserInfoModel? = null
    /**
     * Runs after a successful transition. It defaults to a no-op and only newInstance sets it.
     */
    private var onSuccessCallBack: () -> Unit = {}
    private var issueId: String? = ""
    // Prevents submitting the transition again while a request is in progress
    private var disableComment:Boolean ? = false


    companion object {
        fun newInstance(
            data: TransitionModel,
            issueID: String,
            onSuccess: () -> Unit
        ) = TransitionCommentFragment().apply {
            // The transition and issue are kept in a Bundle, so a fragment recreated by the system
            // reads them back in onCreate; the callback is a plain field and is not restored.
            arguments = Bundle().apply {
                putInt("transitionId", data.id)
                putString("transitionName", data.transitionName)
                putInt("maxTextLength", data.maxTextLength)
                putString("issueId", issueID)
            }
            onSuccessCallBack = onSuccess
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys read back as 0 for the ints and an empty string for the name, so a fragment
        // created without newInstance gets a transition with id 0.
        transitionData = TransitionModel(requireArguments().getInt("transitionId"),
            requireArguments().getString("transitionName", ""), requireArguments().getInt("maxTextLength"))
        issueId = requireArguments().getString("issueId")
    }


    /**
     * Drops the references the fragment holds and clears the loaded user's values when it leaves
     * its activity.
     */
    override fun onDetach() {
        this.transitionData = null
        this.userInfoModel?.clearValues()
        this.userInfoModel = null
        this.issueId = null
        this.disableComment = null
        super.onDetach()

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.comment_layout, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The database is opened each time the view is created, under the name user_info, and only
        // its DAO is kept.
        this.db = Room.databaseBuilder(
            activity as AppCompatActivity,
            AppDatabase::class.java,
            "user_info"
        ).build().userDao()

        // Room refuses queries on the main thread by default, so the user is read on a background
        // thread. userInfoModel stays null until that read finishes.
        doAsync {
            userInfoModel = this@TransitionCommentFragment.db.getUser()
        }
        initViews()


    }


    private fun initViews() {


        // The comment box gets focus and the soft keyboard so typing can start at once.
        this.requireView().findViewById<EditText>(R.id.et_textArea).requestFocus()

        UtilsClass.showKeyboards(
            requireActivity(),
            this.requireView().findViewById<EditText>(R.id.et_textArea)
        )
        this.requireView().findViewById<View>(R.id.header)
            .findViewById<TextView>(R.id.tv_title).text = transitionData!!.transitionName


        this.requireView().findViewById<View>(R.id.header)
            .findViewById<Button>(R.id.b_action).visibility = View.GONE


        this.requireView().findViewById<View>(R.id.header)
            .findViewById<MaterialRippleLayout>(R.id.mp_rightText).visibility = View.GONE


        // Both the back icon and its surrounding ripple close the screen the same way.
        this.requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener {
                closeDialog()
            }


        this.requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_imageRipple)
            .setOnClickListener {
                closeDialog()
            }

        this.requireView().findViewById<View>(R.id.header).findViewById<MaterialRippleLayout>(R.id.mp_rightText).visibility = View.VISIBLE
        this.requireView().findViewById<View>(R.id.header).findViewById<ImageView>(R.id.iv_action).visibility = View.GONE

        // Taps are ignored while a request is running, because the flag is set back to false only
        // in applyTransition's success and failure handlers.
        this.requireView().findViewById<Button>(R.id.b_submitComment).onClick {
            if(!disableComment!!) {
                disableComment = true
                doTransition()
            }
        }


    }

    /**
     * Hides the keyboard and pops this fragment. An exception here is written to the log file
     * instead of crashing.
     */
    private fun closeDialog(){
        try {
            UtilsClass.closeKeyBoard(requireActivity())
            requireActivity().supportFragmentManager.popBackStack()
        }catch (e:Exception){
            val lfc = LogFileClass(
                requireActivity()
            )
            lfc.error("======> popBackStack Exception")
            lfc.exception(e)
            lfc.error("======> popBackStack Exception")

        }
    }

    private fun doTransition() {
        applyTransition()
    }


    private fun applyTransition() {

        // The keyboard is closed and the loading indicator is shown before the request goes out.
        UtilsClass.closeKeyBoard(requireActivity())
        this.requireView()
            .findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility = View.VISIBLE

        val loadCase: String? = null


        val uc = UtilsClass()
        // The header map merges the user's authentication pair with the experimental API opt-in
        // and the JSON content type. In the body, JSONObject.quote wraps and escapes the typed
        // text, so He said "hi" becomes "He said \"hi\"" and the JSON stays valid. A transition id
        // of 31 is sent as the string "31".
        val result = uc.doPromise(

            requireActivity(), mapOf(
                userInfoModel!!.authentication,
                "X-ExperimentalApi" to "opt-in", "Content-Type" to "application/json"
            ), "TransitionCommentFragment",
            "${this@TransitionCommentFragment.userInfoModel?.url}/rest/servicedeskapi/request/$issueId/transition",
            "POST", "string",
            loadCase,
            loadCase,
            null,
            """{ "id" : "${transitionData!!.id}" , "additionalComment" : {"body" : ${JSONObject.quote(this.requireView()
                .findViewById<EditText>(
                R.id.et_textArea
            ).text.toString())
            }}}""", null, null, loadCase, false,
            null
        ).success {

            // The flag is cleared before anything else runs, so a failure in the steps below still
            // leaves the submit button usable.
            disableComment = false

            try {
                // The callback runs on the UI thread before the indicator is hidden and the screen
                // is popped.
                requireActivity().runOnUiThread {
                    onSuccessCallBack()
                }

                try {
                    requireActivity().runOnUiThread {
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility =
                            View.GONE
                    }
                    requireActivity().supportFragmentManager.popBackStack()
                }catch (e:Exception){
                    disableComment = false
                    val lfc = LogFileClass(this@TransitionCommentFragment.activity)
                    lfc.error("======> applyTransition Exception")
                    lfc.exception(e)
                    lfc.error("======> applyTransition Exception")

                }
            }catch (e:Exception){
                // This outer catch handles failures in reaching the activity at all, such as
                // requireActivity throwing once the fragment is detached. It logs through both
                // writeLogs and the log file.
                disableComment = false
                UtilsClass.writeLogs(this@TransitionCommentFragment.activity, "", "applyTransition", null, false, null, e)
                val lfc = LogFileClass(this@TransitionCommentFragment.requireActivity())
                lfc.error("======> applyTransition Exception")
                lfc.exception(e)
                lfc.error("======> applyTransition Exception")

            }
        }.fail {

            disableComment = false

            // On failure the indicator is hidden and an alert with the transition error message is
            // shown on the UI thread. The fragment is not popped, so the typed comment stays in
            // the box for another try.
            requireActivity().runOnUiThread {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_indicator).visibility =
                    View.GONE
                MaterialDialog(requireActivity()).show {
                    cornerRadius(10F)
                    title(R.string.alert)
                    message(R.string.errorInTransition)
                    positiveButton(R.string.ok)
                }
            }

        }

    }

}
