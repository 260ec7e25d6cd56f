package Utils

/**
 * Codes shown in error dialogs. errorCode is the one for a request that could not be sent at all
 * (no HTTP status), as Fuel reports it.
 */
object Framework {
    /**
     * Negative, so it never equals a real HTTP status code.
     */
    const val errorCode = -1
}
