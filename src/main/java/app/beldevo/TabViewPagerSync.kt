package app.beldevo

import androidx.viewpager.widget.ViewPager
import app.common.LanguageSelectListener
import app.util.VisibilityAwareFragment
import util.ViewUtils
import com.google.android.material.tabs.TabLayout
import words2.gui.android.view.DisableableViewPager

/**
 * Keeps the pager, the tabs and the adapter's fragment visibility on the same position. Each
 * selection hides the old fragment, shows the new one and tells the listener.
 */
open class TabViewPagerSync(
        private val viewPager: DisableableViewPager,
        private val tabLayout: TabLayout,
        private val fragmentAdapter: androidx.fragment.app.p_2,
        initialSelectedFragmentPosition: Int,
        private val selectedIndexChangeListener: LanguageSelectListener<Int>
) : TabLayout.d_2, ViewPager.j_2 {

    /** The selected fragment position, -1 before the first selection.  */
    var selectedPosition = -1
        private set


    init {

        // Runs only after the pager is laid out, so selectedPosition stays -1 until then.
        ViewUtils.runWhenLaidOut(viewPager) {

            // Select the initial page and tab, then start listening to both
            viewPager.N(initialSelectedFragmentPosition, false)
            tabLayout.H(
                    tabLayout.x(initialSelectedFragmentPosition),
                    true
            )
            applySelection(initialSelectedFragmentPosition)

            tabLayout.d(this)
            viewPager.c(this)
        }
    }

    /**
     * Hides the previous fragment before showing the new one. With -1 there is nothing to hide.
     * Every adapter item must be a VisibilityAwareFragment, or the cast throws.
     */
    private fun applySelection(position: Int) {
        val oldMessengerIndex = selectedPosition
        if (oldMessengerIndex != -1) {
            (fragmentAdapter.p(oldMessengerIndex) as VisibilityAwareFragment<*>).setUserVisible(false)
        }
        selectedPosition = position
        (fragmentAdapter.p(selectedPosition) as VisibilityAwareFragment<*>).setUserVisible(true)
        selectedIndexChangeListener.onSuccess(selectedPosition)
    }

    // A tab was selected: move the pager to its page
    override fun c(tab: TabLayout.g_2) {

        // Reads the position from the tab layout rather than from the tab argument.
        val selectedTab = tabLayout.selectedTabPosition

        // Skip the update if the fragment has not been added yet
        if (!fragmentAdapter.p(selectedTab).isAdded) {
            // An early return leaves selectedPosition and the pager untouched.
            return
        }

        viewPager.J(this)

        applySelection(selectedTab)

        viewPager.setCurrentItem(selectedTab)

        viewPager.c(this)
    }

    // A page was selected: select its tab
    override fun e(position: Int) {

        tabLayout.E(this)

        tabLayout.G(
                tabLayout.x(position)
        )
        applySelection(position)

        tabLayout.d(this)
    }

    /**
     * Turns tab taps and swiping on or off together, so neither can change the page alone.
     */
    fun setEnabledState(enable: Boolean) {
        tabLayout.isEnabled = enable
        viewPager.setSwipeEnabled(enable)
    }

    override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun b(tab: TabLayout.g_2) {}

    override fun d(state: Int) {}

    override fun f(tab: TabLayout.g_2) {}
}
