/*
 * Adapts a permission request result to two lambdas; a denial runs onDeniedAction and ignores
 * which permission was denied.
 */
package Utils

import com.anthonycr.grant.PermissionsResultAction

class PermissionCallback internal constructor(private val onSuccess: () -> Unit, private val onDeniedAction: () -> Unit):PermissionsResultAction() {
    override fun onGranted() {
        onSuccess()
    }

    override fun onDenied(permission: String) {
        onDeniedAction()
    }

}
