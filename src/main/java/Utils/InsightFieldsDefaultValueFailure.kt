/*
 * Failure callback for loading a field's default value. It ignores the response, switches to the
 * UI thread and stops that field's progress bar through screenFields.
 */
package Utils

import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.core.Response

class InsightFieldsDefaultValueFailure(  private val screenFields: ScreenFields,
                                         private val field: Any
): (Response) -> Unit  {
    override fun invoke(response: Response) {
        (screenFields.activity as AppCompatActivity).runOnUiThread {
            screenFields.stopInsightFieldsProgressBar(field)
        }
    }
}
