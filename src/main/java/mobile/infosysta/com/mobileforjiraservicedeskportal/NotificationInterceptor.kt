package mobile.infosysta.com.mobileforjiraservicedeskportal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the user's authentication header to every avatar request of the notifications list, read
 * from the application at call time.
 */
class NotificationInterceptor(private val globalUser: GlobalVariableClass) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // The header is read on each request, so a later login's header applies without rebuilding
        // the client.
        val newRequest = chain.request().newBuilder()
            .header(globalUser.userAuthentication.first, globalUser.userAuthentication.second)
            .build()
        return chain.proceed(newRequest)
    }
}
