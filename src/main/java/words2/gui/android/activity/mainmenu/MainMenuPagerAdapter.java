/*
 * Serves the five main menu pages to a FragmentPagerAdapter in a fixed order and forwards pause
 * and refresh calls to them. The constructor obtains all five fragments once through
 * VisibilityAwareFragment.findOrCreateFragment on the given FragmentManager. getItem then returns
 * those same instances on every call.
 */
package words2.gui.android.activity.mainmenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.VisibilityAwareFragment;

import fragments.FifthPageFragment;
import fragments.FirstPageFragment;
import fragments.FourthPageFragment;
import fragments.SecondPageFragment;
import fragments.ThirdPageFragment;

public class MainMenuPagerAdapter extends FragmentPagerAdapter {
    private final FirstPageFragment firstPage;
    private final SecondPageFragment secondPage;
    private final FifthPageFragment fifthPage;
    private final ThirdPageFragment thirdPage;
    private final FourthPageFragment fourthPage;

    MainMenuPagerAdapter(FragmentManager fm) {
        super(fm);
        firstPage = VisibilityAwareFragment.findOrCreateFragment(fm, FirstPageFragment.class);
        secondPage = VisibilityAwareFragment.findOrCreateFragment(fm, SecondPageFragment.class);
        fifthPage = VisibilityAwareFragment.findOrCreateFragment(fm, FifthPageFragment.class);
        thirdPage = VisibilityAwareFragment.findOrCreateFragment(fm, ThirdPageFragment.class);
        fourthPage = VisibilityAwareFragment.findOrCreateFragment(fm, FourthPageFragment.class);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 map to the first through fifth page. Any other index throws, in line
        // with getCount returning 5.
        if (position == 0) {
            return firstPage;
        } else if (position == 1) {
            return secondPage;
        } else if (position == 2) {
            return thirdPage;
        } else if (position == 3) {
            return fourthPage;
        } else if (position == 4) {
            return fifthPage;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    /**
     * Lets a caller pause the first page separately from the other four.
     */
    void pauseFirstPage() {
        firstPage.pause();
    }

    void pauseOtherPages() {
        secondPage.pause();
        fifthPage.pause();
        thirdPage.pause();
        fourthPage.pause();
    }

    public void refreshAll() {
        // The first page is refreshed through refreshTop; the other four use refresh.
        firstPage.refreshTop();
        secondPage.refresh();
        fifthPage.refresh();
        thirdPage.refresh();
        fourthPage.refresh();
    }
}
