package mobile.infosysta.com.mobileforjiraservicedeskportal

import com.github.kittinunf.fuel.core.Response

/**
 * The nFeed configuration could not be loaded: the form still loads, without the nFeed data.
 */
class NFeedDetailsFail(private val fragment: CreateScreenFragment) : (Response) -> Unit {
    override fun invoke(response: Response) {
        // The failed response is ignored; getFields runs without nFeed data or a JWT.
        fragment.getFields()
    }
}
