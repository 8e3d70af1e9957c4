/*
 * Lets a CoordinatorLayout drive the header from any AppBarLayout sibling. On each change the
 * behaviour fills the header's missing margins, computes how far the bar has collapsed, and passes
 * that fraction and the bar's bottom edge to updateScroll.
 */
package words2.gui.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ProminentAppBarHeaderViewBehavior extends CoordinatorLayout.Behavior<ProminentAppBarCenteredHeaderView>
{
    public ProminentAppBarHeaderViewBehavior(Context context, AttributeSet attrs)
    {
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ProminentAppBarCenteredHeaderView child, View dependency)
    {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ProminentAppBarCenteredHeaderView child, View dependency)
    {
        child.updateMargins(false);
        int maxScroll = ((AppBarLayout) dependency).getTotalScrollRange();
        // getY() goes from 0 down to −maxScroll as the bar collapses, giving 0 to 1. For example,
        // y −150 over a 300 px range gives 0.5, and a range of 0 gives NaN or infinity.
        float percentage = Math.abs(dependency.getY()) / maxScroll;
        child.updateScroll(percentage, dependency.getHeight() + dependency.getY());
        // Returning true reports that the child's position changed.
        return true;
    }

    private Context context;
}
