/*
 * Serves as a failure callback for a read-only field's request. It ignores the Response and posts
 * hiding the view's loader to the UI thread. A null view skips the hide, but a null activity
 * throws.
 */
package Utils

import Fields.ReadOnlyTextField

import com.github.kittinunf.fuel.core.Response

internal class ReadOnlyDataFailCallbackAlt(
    private val screenFields: ScreenFields,
    private val readOnlySelectFieldView: ReadOnlyTextField?
) : (Response) -> Unit {
    override fun invoke(it: Response) {
        screenFields.activity!!.runOnUiThread { readOnlySelectFieldView?.hideLoader() }
    }
}
