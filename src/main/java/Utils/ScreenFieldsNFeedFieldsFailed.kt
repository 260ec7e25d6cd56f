/*
 * Failure callback for the fields request that still calls onSuccess when no cloud dynamic forms
 * load is running, then shows the main view on the UI thread.
 */
package Utils

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.core.Response

class ScreenFieldsNFeedFieldsFailed (
    private val screenFields: ScreenFields,
    private val onSuccess: () -> Unit,
): (Response) -> Unit{
    override fun invoke(it: Response) {
        if(!screenFields.cloudDynamicFormsIsLoading) { onSuccess() }
        (screenFields.activity as AppCompatActivity).runOnUiThread {
            screenFields.mainView.visibility = View.VISIBLE;
        }
    }
}
