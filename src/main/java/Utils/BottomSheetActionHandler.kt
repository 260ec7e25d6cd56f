/*
 * Dispatches a bottom-sheet action label to the matching callback or utility call, and is itself a
 * (String) -> Unit so it can be passed as a plain string handler. Any label other than the four
 * fixed ones is treated as a notification action. For those, the indicator is started and a
 * subscribe or unsubscribe request is chosen by notifyId. On success the available actions are
 * fetched again, and the result or error response is handed to the caller's callbacks.
 */
package Utils

import androidx.fragment.app.FragmentActivity

import com.github.kittinunf.fuel.core.Response
import com.infosysta.mobile.mfjsdp.autohall.R

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass

internal class BottomSheetActionHandler(private val doTransition: () -> Unit, private val context: FragmentActivity, private val shareWith: () -> Unit, private val globalUser: GlobalVariableClass?, private val portalId: String, private val issueId: String, private val notifyId: String?, private val issueType: String?, private val hideIndicator: () -> Unit, private val startNotifyAction: () -> Unit, private val getAvailableActionsSuccess: (data: Any?) -> Unit, private val getAvailableActionsFail: (mResponse: Response) -> Unit, private val onNotifyFail: (mResponse: Response) -> Unit) : (String) -> Unit {
    override fun invoke(action: String) {
        // Branches are tested top to bottom against localized strings, so a label equal to one of
        // them never reaches the notification path.
        when (action) {
            "doTransition" -> doTransition()
            context.getString(R.string.shareWith) -> shareWith()
            // globalUser must be non-null here; the !! throws otherwise.
            context.getString(R.string.shareTicketLink) -> UtilsClass().shareTicketLink(context, globalUser!!, portalId, issueId)
            context.getString(R.string.copyRequestKeyToClipboard) -> UtilsClass().copyKeyToClipBord(context, issueId)
            else -> {
                // runOnUiThread runs this at once when already on the UI thread and otherwise
                // queues it.
                context.runOnUiThread {
                    startNotifyAction()
                }
                // A null or unrecognized notifyId sends no request and only hides the indicator.
                when (notifyId) {
                    "com.atlassian.servicedesk:cr-unsubscribe-notification" -> UtilsClass().notifyAction(false, context, globalUser!!, issueType!!, {
                        // Only reached after the notification call succeeds; the refreshed list or
                        // its failure response goes to the matching callback.
                        UtilsClass().getAvailableActions(context, globalUser, portalId, issueId, onSuccess = {
                            getAvailableActionsSuccess(it)
                        }, onFailure = {
                            getAvailableActionsFail(it)
                        })
                    }, {
                        onNotifyFail(it)
                    })
                    "com.atlassian.servicedesk:cr-subscribe-notification" -> UtilsClass().notifyAction(true, context, globalUser!!, issueType!!, {
                        UtilsClass().getAvailableActions(context, globalUser, portalId, issueId, onSuccess = {
                            getAvailableActionsSuccess(it)
                        }, onFailure = {
                            getAvailableActionsFail(it)
                        })
                    }, {
                        onNotifyFail(it)
                    })
                    else -> hideIndicator()
                }
            }
        }

    }
}
