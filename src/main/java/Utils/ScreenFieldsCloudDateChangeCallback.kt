/*
 * Ignores the new date and rechecks all cloud dynamic field display conditions.
 */
package Utils

import java.util.Date

internal class ScreenFieldsCloudDateChangeCallback(private val screenFields: ScreenFields) :
    (String, Date?) -> Unit {
    override fun invoke(p1: String, p2: Date?) = screenFields.checkCloudDynamicFieldsConditionsToShowFields()
}
