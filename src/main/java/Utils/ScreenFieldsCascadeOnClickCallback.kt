/*
 * Relays a cascade field's click to the shared screenFields.onClick handler.
 */
package Utils

internal class ScreenFieldsCascadeOnClickCallback(private val screenFields: ScreenFields) :
    () -> Unit {
    override fun invoke() = screenFields.onClick.invoke()
}
