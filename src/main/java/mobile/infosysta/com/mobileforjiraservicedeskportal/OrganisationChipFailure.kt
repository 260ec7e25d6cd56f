/*
 * On a failed organisation removal, stops the refresh spinner on the main thread and shows an
 * alert whose message OrganisationChipErrorAsync fills in later.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response

import org.jetbrains.anko.doAsync

internal class OrganisationChipFailure(private val fragment: DetailsInformationTabFragment) : (Response) -> Unit{
    override fun invoke(it: Response) {
        fragment.requireActivity().runOnUiThread {
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_swipeRefreshLayout)?.isRefreshing = false
            MaterialDialog(fragment.requireActivity()).apply {
                cornerRadius(10f)
                title(R.string.alert)
                // Runs inside apply so this dialog is the task's receiver; its text lands only
                // after show(), once the background lookup ends.
                doAsync(task = OrganisationChipErrorAsync(this, fragment, it))
                positiveButton(R.string.ok)
                show()
            }
        }
    }

}
