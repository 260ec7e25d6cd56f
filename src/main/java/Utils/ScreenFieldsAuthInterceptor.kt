/*
 * Adds an authentication header to each request passing through this OkHttp interceptor, taking
 * its name and value from screenFields.userInfoModel.
 */
package Utils

import okhttp3.Interceptor
import okhttp3.Response

class ScreenFieldsAuthInterceptor(private val screenFields: ScreenFields) : Interceptor {
    /**
     * userInfoModel must be set before any request runs, or the !! throws.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request()
                .newBuilder()
                .header(
                    screenFields.userInfoModel!!.authenticationKey(),
                    screenFields.userInfoModel!!.authenticationString(),
                )
                .build(),
        )
}
