/*
 * A three-callback function value whose invoke ignores its arguments and runs none of them.
 */
package Models

object SettingsNoOpCallbacks : (() -> Unit, () -> Unit, () -> Unit) -> Unit {
    override fun invoke(p1: () -> Unit, p2: () -> Unit, p3: () -> Unit) {
    }
}
