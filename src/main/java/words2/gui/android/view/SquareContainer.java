/*
 * A LinearLayout whose width is derived from its height. The view's tag holds a ratio, and
 * onMeasure passes height × ratio as the width, keeping the height's measure mode.
 */
package words2.gui.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareContainer extends LinearLayout
{
    public SquareContainer(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The tag must be set and must parse as a float. A missing tag throws NullPointerException
        // and a non-numeric one throws NumberFormatException. For example, tag 0.75 with height
        // 400 gives width 300.
        float heightRatio = Float.parseFloat(this.getTag().toString());
        int newWidth = (int) (heightSize * heightRatio);

        // The width is derived from the height and the ratio given in the tag

        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, heightMode), heightMeasureSpec);
    }
}
