package Adapters

/**
 * Endpoints of the requests screens. selectprofileimage is the user avatar path; callers append
 * "accountId=…&size=…".
 */
class RequestsTab {
    companion object {
        object ApiEndPoints {
            /**
             * Ends in "?", so callers append only the query parameters.
             */
            const val selectprofileimage = "/secure/useravatar?"
        }
    }
}
