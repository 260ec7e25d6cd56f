/*
 * OkHttp interceptor that copies each outgoing request and sets the header named by the user's
 * authentication pair to its paired value. It then sends the copy on down the chain.
 */
package mobile.infosysta.com.mobileforjiraservicedeskportal

import okhttp3.Interceptor
import okhttp3.Response

class RequestDetailsInterceptor(private val requestFragment: RequestDetailsFragment): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return with(chain) {
            val newRequest = request().newBuilder()
                .header(
                    requestFragment.globalUser!!.userAuthentication.first,
                    requestFragment.globalUser!!.userAuthentication.second
                )
                .build()

            proceed(newRequest)
        }
    }
}
