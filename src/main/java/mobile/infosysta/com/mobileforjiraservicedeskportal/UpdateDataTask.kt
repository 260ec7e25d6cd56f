/*
 * Runs as a doAsync body and stores db.getUser() in the fragment's dataObject, which
 * SignOutDialogCallback requires to be non-null.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import org.jetbrains.anko.AnkoAsyncContext

class UpdateDataTask(private val fragment: SettingsFragment) : (AnkoAsyncContext<SettingsFragment>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<SettingsFragment>) {
        fragment.dataObject = fragment.db.getUser()
    }
}
