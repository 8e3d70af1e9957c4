/*
 * Extension functions that adjust the Material TabLayout's tab views: one quarters the bottom
 * margin of each tab's first child, and the other enables or disables a single tab and its icon
 * and label.
 */
@file:JvmName("TabLayoutUtils")

package words2.gui.android.view

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import util.findView

import com.google.android.material.tabs.TabLayout

fun TabLayout.shrinkTabMargins() {
    (0..tabCount).forEach { i ->
        (getTabAt(i)?.view?.getChildAt(0)?.layoutParams as LinearLayout.LayoutParams?)?.let { params ->
            if (params.bottomMargin != 0) {
                // Integer division, so a margin of 16 becomes 4 and 3 becomes 0.
                params.bottomMargin /= 4
            }
        }
    }
}

/**
 * Assumes the first child is a LinearLayout holding TabView children, with index counted in that
 * strip.
 */
fun TabLayout.setTabEnabled(index: Int, enabled: Boolean) {
    // Swallows every touch so a disabled tab cannot be selected.
    fun onTouch(v: View, e: MotionEvent): Boolean = true

    (getChildAt(0) as LinearLayout)
        .getChildAt(index).let { tabView ->
            (tabView as TabLayout.TabView).also {
                it.isEnabled = enabled
                // Null clears the swallowing listener again when re-enabling.
                it.setOnTouchListener(
                    if (enabled) null
                    else View.OnTouchListener(::onTouch)
                )
            }.findView(ImageView::class.java)!!.also { it.isEnabled = enabled }
            // The `!!` throws if no TextView is found.
            tabView.findView(TextView::class.java)!!.also { it.isEnabled = enabled }
        }
}
