/*
 * Relays a cloud date field's click to the shared screenFields.onClick handler.
 */
package Utils

internal class ScreenFieldsCloudDateOnClickCallback(private val screenFields: ScreenFields) :
    () -> Unit {
    override fun invoke() = screenFields.onClick.invoke()
}
