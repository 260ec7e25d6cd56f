/*
 * Discards the Fuel Response and passes only the captured dialog to
 * fields.onGetInsightFieldDataArrayPromiseFails, the same handler the get-failure callback calls.
 */
package Utils

import com.afollestad.materialdialogs.MaterialDialog
import com.github.kittinunf.fuel.core.Response

internal class ScreenFieldsInsightPostDataFailure(
    private val fields: ScreenFields,
    private val dialog: MaterialDialog
) : (Response) -> Unit {
    override fun invoke(it: Response) {
        fields.onGetInsightFieldDataArrayPromiseFails(dialog)
    }
}
