// Stand-in for the unserved library Anko (anko-commons / anko-sdk27 view helpers): only the members this app calls.
package org.jetbrains.anko

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** Setter-only: sets the background drawable resource. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)

/** Setter-only: sets the image drawable resource. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

/** The text colour (ARGB). */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Inflates [layoutId] with this group's layout params, runs [init] on the new view, then adds it here. */
inline fun <T : View> ViewGroup.include(layoutId: Int, init: T.() -> Unit): T {
    @Suppress("UNCHECKED_CAST")
    val view = LayoutInflater.from(context).inflate(layoutId, this, false) as T
    view.init()
    addView(view)
    return view
}
