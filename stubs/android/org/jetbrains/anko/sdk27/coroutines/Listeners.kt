// Stand-in for the unserved library Anko (anko-sdk27-coroutines listeners): only the members this app calls.
// The app's handlers never suspend, so they are plain functions run on the main thread as the event arrives.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.CompoundButton

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}

fun CompoundButton.onCheckedChange(handler: (buttonView: CompoundButton?, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener { buttonView, isChecked -> handler(buttonView, isChecked) }
}

fun View.onScrollChange(handler: (v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) -> Unit) {
    setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> handler(v, scrollX, scrollY, oldScrollX, oldScrollY) }
}
