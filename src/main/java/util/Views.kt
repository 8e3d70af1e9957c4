package util

import android.view.View
import android.view.ViewGroup

/**
 * The first view, this one or a descendant in depth-first order, that is an instance of clazz.
 */
fun <T : View> View.findView(clazz: Class<T>): T? {
    if (clazz.isInstance(this)) return clazz.cast(this)
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).findView(clazz)?.let { return it }
        }
    }
    return null
}
