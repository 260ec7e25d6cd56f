// Stand-in for the unserved library com.anthonycr.grant (PermissionsResultAction): only the members this app calls.
package com.anthonycr.grant

/**
 * The answer to one permission request: onGranted once when every asked permission is granted,
 * otherwise onDenied once for each permission that was refused.
 */
abstract class PermissionsResultAction {
    abstract fun onGranted()
    abstract fun onDenied(permission: String)
}
