/*
 * Function object that, when invoked, hides the soft keyboard for whichever view currently has
 * focus in the fragment's activity.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import android.view.inputmethod.InputMethodManager

internal class HideKeyboardAction(
    private val inputMethodManager: InputMethodManager,
    private val fragment: RequestFragment
) : () -> Unit {

    /**
     * Hides keyboard
     */
    private fun hideKeyboard() {
        // When the activity has no focused view, the token passed here is null; the flags value 0
        // asks for no extra hiding behaviour.
        inputMethodManager.hideSoftInputFromWindow(
            fragment.requireActivity().currentFocus
                ?.windowToken, 0
        )
    }

    override fun invoke() {
        hideKeyboard()
    }
}
