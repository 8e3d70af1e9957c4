/*
 * Keeps a tab strip and a swipeable pager on the same page, and tells the adapter's fragments and
 * a listener which page is shown. Once the pager is laid out, the init block selects the initial
 * page and tab and applies that selection, and only then registers this object on both widgets. A
 * tab tap moves the pager, and a swipe selects the tab. Each handler detaches itself from the
 * other widget while updating it, so the change does not come back as a second event.
 * selectedPosition is the shared state that applySelection reads to hide the previous fragment.
 */
package app.beldevo

import androidx.viewpager.widget.ViewPager
import app.common.ValueListener
import app.util.VisibilityAwareFragment
import util.ViewUtils
import com.google.android.material.tabs.TabLayout
import words2.gui.android.view.DisableableViewPager

open class TabViewPagerSync(
        private val viewPager: DisableableViewPager,
        private val tabLayout: TabLayout,
        private val fragmentAdapter: androidx.fragment.app.FragmentPagerAdapter,
        initialSelectedFragmentPosition: Int,
        private val selectedIndexChangeListener: ValueListener<Int>
) : TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /** The selected fragment position, -1 before the first selection.  */
    var selectedPosition = -1
        private set


    init {

        // Both listeners are added after the initial setCurrentItem and selectTab calls, so those
        // calls never reach the handlers.
        ViewUtils.runWhenLaidOut(viewPager) {

            // Select the initial page and tab, then start listening to both
            viewPager.setCurrentItem(initialSelectedFragmentPosition, false)
            tabLayout.selectTab(
                    tabLayout.getTabAt(initialSelectedFragmentPosition),
                    true
            )
            applySelection(initialSelectedFragmentPosition)

            tabLayout.addOnTabSelectedListener(this)
            viewPager.addOnPageChangeListener(this)
        }
    }

    /**
     * Hides the previous fragment, which is skipped while selectedPosition is still -1, then shows
     * the new fragment and reports its position. For example, going from 0 to 2 hides fragment 0,
     * shows fragment 2 and passes 2 to the listener.
     */
    private fun applySelection(position: Int) {
        val previousPosition = selectedPosition
        if (previousPosition != -1) {
            (fragmentAdapter.getItem(previousPosition) as VisibilityAwareFragment<*>).setUserVisible(false)
        }
        selectedPosition = position
        (fragmentAdapter.getItem(selectedPosition) as VisibilityAwareFragment<*>).setUserVisible(true)
        selectedIndexChangeListener.onSuccess(selectedPosition)
    }

    // A tab was selected: move the pager to its page
    override fun onTabSelected(tab: TabLayout.Tab) {

        val selectedTab = tabLayout.selectedTabPosition

        // Skip the update if the fragment has not been added yet
        if (!fragmentAdapter.getItem(selectedTab).isAdded) {
            return
        }

        // If the page listener stayed attached, setCurrentItem would fire onPageSelected and run
        // applySelection a second time.
        viewPager.removeOnPageChangeListener(this)

        applySelection(selectedTab)

        viewPager.setCurrentItem(selectedTab)

        viewPager.addOnPageChangeListener(this)
    }

    // A page was selected: select its tab
    override fun onPageSelected(position: Int) {

        tabLayout.removeOnTabSelectedListener(this)

        tabLayout.selectTab(
                tabLayout.getTabAt(position)
        )
        applySelection(position)

        tabLayout.addOnTabSelectedListener(this)
    }

    fun setEnabledState(enable: Boolean) {
        tabLayout.isEnabled = enable
        viewPager.setSwipeEnabled(enable)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
