/*
 * A single shared instance that ignores the string it receives.
 */
package Utils

internal object ScreenFieldsNoOpStringCallback : (String) -> Unit {
    override fun invoke(_p1: String) {
    }
}
