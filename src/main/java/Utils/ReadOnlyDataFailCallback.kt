/*
 * Serves as a failure callback for a read-only field's request. It ignores the Response and hides
 * the field's loader on the UI thread, since Android views may only change there; a null view does
 * nothing.
 */
package Utils

import Fields.ReadOnlyTextField

import com.github.kittinunf.fuel.core.Response

internal class ReadOnlyDataFailCallback(
    private val screenFields: ScreenFields,
    private val readOnlySelectFieldView: ReadOnlyTextField?
) : (Response) -> Unit {
    override fun invoke(it: Response) {
        screenFields.activity!!.runOnUiThread { readOnlySelectFieldView?.hideLoader() }
    }
}
