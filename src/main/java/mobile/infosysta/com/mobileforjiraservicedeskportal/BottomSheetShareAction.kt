/*
 * Builds a dialog through UtilsClass.shareWith, after storing a new MaterialDialog on the fragment
 * and clearing the fragment's participant list. Each text change in that dialog runs
 * UtilsClass.onTextChanged with the fragment's dialog, issue id, user, participant list and
 * Picasso. It also passes a callback that makes pb_indicator visible, and
 * BottomSheetTextChangedDone. The dialog's result goes to BottomSheetShareResult.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import Utils.UtilsClass
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.wang.avi.AVLoadingIndicatorView

class BottomSheetShareAction(private val requestFragment: RequestDetailsFragment): () -> Unit {
    override fun invoke() {
        // The dialog is assigned first because the call below reads this field with !!, so a null
        // value would throw.
        requestFragment.dialog = MaterialDialog(requestFragment.requireActivity())
        requestFragment.shareWithParticipantsArray?.clear()
        UtilsClass().shareWith(
            requestFragment.requireActivity(),
            requestFragment.dialog!!,
            requestFragment.globalUser,
            { s ->
                UtilsClass().onTextChanged(
                    s!!,
                    requestFragment.requireActivity(),
                    requestFragment.dialog,
                    requestFragment.issueId,
                    requestFragment.globalUser,
                    requestFragment.shareWithParticipantsArray,
                    requestFragment.picasso,
                    { requestFragment.requireView().findViewById<View>(R.id.pb_indicator)?.let { it.visibility = View.VISIBLE } },
                    BottomSheetTextChangedDone(requestFragment)
                )
            },
            BottomSheetShareResult(requestFragment)
        )
    }
}
