/*
 * A single shared instance that ignores the text, id and position it receives.
 */
package Utils

internal object ScreenFieldsNoOpTextCallback : (CharSequence, String, Int) -> Unit {
    override fun invoke(
        _p1: CharSequence,
        _p2: String,
        _p3: Int,
    ) = Unit
}
