/*
 * Calls fields.onSuccess only once cloudDynamicFormsIsLoading is false.
 */
package Utils

internal class ScreenFieldsShowFields1(
	private val fields: ScreenFields
) : () -> Unit {
	override operator fun invoke() {
		if (!fields.cloudDynamicFormsIsLoading) {
			fields.onSuccess()
		}
	}
}
