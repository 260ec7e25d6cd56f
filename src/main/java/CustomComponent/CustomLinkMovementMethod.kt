/*
 * A LinkMovementMethod that, when a finger lifts, finds the URLSpan under the touch and opens its
 * URL in a WebViewFragment through UtilsClass.fragmentTransactions. If no link is under the touch,
 * the imageUrls value given at construction is opened instead, when it is non-null. onTouchEvent
 * never calls the superclass and always returns false. getInstance builds a new instance on every
 * call.
 */
package CustomComponent

import Utils.UtilsClass

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import java.net.URL

import mobile.infosysta.com.mobileforjiraservicedeskportal.GlobalVariableClass
import mobile.infosysta.com.mobileforjiraservicedeskportal.WebViewFragment

class CustomLinkMovementMethod(private val context: FragmentActivity?, private val globalUser: GlobalVariableClass?,
                               private val imageUrls: URL?) : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP) {
            // The touch point is moved from widget coordinates into layout coordinates by removing
            // the padding and adding the scroll offset. Only then do getLineForVertical and
            // getOffsetForHorizontal give the character under the finger.
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // Only the first span covering that character offset is used.
            val link = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.isNotEmpty()) {
                // Attachment links may be relative, so the scheme, host and port of baseUrl are prefixed
                // unless the URL already has baseUrl in it.
                if(link[0].url.indexOf("/servicedesk/customershim/secure/attachment")!=-1)
                {
                    // Reaching this branch requires a non-null globalUser and context, or the !!
                    // throws.
                    val protocolPart:URL= URL(globalUser!!.baseUrl)
                    // Only the protocol and the authority (host plus any port) of baseUrl are
                    // prefixed, so any path in baseUrl is not part of the resulting URL.
                    var downloadUrl = if(link[0].url.indexOf(globalUser.baseUrl)==-1) "${protocolPart.protocol}://${protocolPart.authority}${link[0].url}" else link[0].url
                    UtilsClass.fragmentTransactions(context!!, WebViewFragment.newInstance(downloadUrl))
                }
                else
                {
                    UtilsClass.fragmentTransactions(context!!, WebViewFragment.newInstance(link[0].url))
                }

            }
            else
            {
                if(imageUrls!==null)
                {
                    UtilsClass.fragmentTransactions(context!!, WebViewFragment.newInstance(imageUrls.toString()))
                }
            }
        }
        // Returning false on every action means the superclass's selection and scrolling handling
        // never runs.
        return false
    }

    companion object {
        private var movementContext : Context? = null
        /**
         * movementContext is overwritten with the latest context on each call, and the context is
         * also handed to the new instance.
         */
        fun getInstance(context: FragmentActivity?, globalUser: GlobalVariableClass?, imageUrls: URL?): MovementMethod {
            movementContext = context
            return CustomLinkMovementMethod(context, globalUser, imageUrls)
        }
    }
}
