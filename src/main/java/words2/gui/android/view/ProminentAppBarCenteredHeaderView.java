/*
 * Positions and scales a title/subtitle header as a collapsing app bar scrolls.
 * ProminentAppBarHeaderViewBehavior passes updateScroll a collapse fraction and the app bar's
 * bottom edge. updateLayout then scales the title, moves this view vertically, and interpolates
 * both texts' left margins from a display-centred start to a fixed end margin. onFinishInflate
 * must run first, since it finds the two TextViews and loads the dimensions the layout math uses.
 * setTitles measures the start margins again whenever the text changes.
 */
package words2.gui.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.TextColors;

import words2.gui.android.R;

public class ProminentAppBarCenteredHeaderView extends RelativeLayout
{
    public ProminentAppBarCenteredHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Measures the bounding-box width with the TextView's paint. It therefore follows the text
     * size set before the call, but not the view's scaleX.
     */
    private int measureTextWidth(TextView textView)
    {
        Rect bounds = new Rect();
        String text = textView.getText().toString();

        textView.getPaint().getTextBounds(text, 0, textView.getText().toString().length(), bounds);
        return bounds.width();
    }

    /**
     * Null hides the view as GONE, so it takes no space. Any non-null text, even an empty one,
     * makes it visible.
     */
    private void setTextOrHide(TextView textView, CharSequence text)
    {
        if (text == null)
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void applyTextColors()
    {
        // Does its work only on the first call. Later calls do nothing, including ones made after
        // the subtitle's visibility has changed.
        if (!this.colorsApplied)
        {
            int textColor = Color.BLACK;

            TextColors.apply(this.title, false, textColor);
            if (this.subTitle.getVisibility() != View.GONE)
                TextColors.apply(this.subTitle, false, textColor);
            this.colorsApplied = true;
        }
    }

    private void updateLayout()
    {
        // Both parts follow the collapse fraction unchanged: 0 is fully expanded and 1 fully
        // collapsed.
        float percentageToolbarPart = this.percentage * 1f;
        float percentageTextPart = this.percentage * 1f;

        // scale the header text
        float percentageImageScale = 1f + (1.0f - this.percentage) * this.titleScaleFactor;
        // The scale falls linearly from 1 + titleScaleFactor at 0 to 1 at full collapse. With a
        // factor of 0.5, percentage 0.4 gives 1 + 0.6 × 0.5 = 1.3.
        this.setScaleXTitle(percentageImageScale);
        this.setScaleYTitle(percentageImageScale);

        // ALONG Y

        // compute the vertical offset
        float availableScrollHeight = this.appBarBottom - this.getHeight();
        // At 0 the offset is availableScrollHeight − startMarginBottom. At 1 it becomes
        // appBarBottom − (toolbarHeight + height) / 2, which centres this view in a toolbar-high
        // band ending at the bar's bottom.
        float offset = availableScrollHeight -
            (this.getToolbarHeight() - this.getHeight()) * percentageToolbarPart / 2.0f -
            (this.startMarginBottom * (1.0f - percentageTextPart));

        // set the location on screen
        this.setY(offset);

        // ALONG X
        LayoutParams layoutParams = (LayoutParams) this.getTitle().getLayoutParams();

        // Interpolates from the centred start margin to endMarginLeft. For example, start 300, end
        // 72 and percentage 0.5 give 300 − 228 × 0.5 = 186.
        layoutParams.leftMargin = (int) (this.titleStartMarginLeft -
            ((this.titleStartMarginLeft - this.endMarginLeft) * percentageTextPart));

        // do not get closer to the left edge than the left margin
        if (layoutParams.leftMargin < this.leftMargin)
            layoutParams.leftMargin = this.leftMargin;
        layoutParams.rightMargin = this.endMarginRight;

        // move the title to the bottom
        layoutParams.bottomMargin = (int) (this.titleBottomMargin * (1.0f - percentageTextPart));

        // The bottom margin set above shrinks from titleBottomMargin at 0 to nothing at full
        // collapse.
        this.getTitle().setLayoutParams(layoutParams);

        // the subtitle moves from the center to its end position
        LayoutParams layoutParamsSubTitle = (LayoutParams) this.getSubTitle().getLayoutParams();

        // Same interpolation as the title, but the subtitle is never scaled.
        layoutParamsSubTitle.leftMargin = (int) (this.subTitleStartMarginLeft - (percentageTextPart *
                (this.subTitleStartMarginLeft - this.endMarginLeft)));
        // do not get closer to the left edge than the left margin
        if (layoutParamsSubTitle.leftMargin < this.leftMargin)
            layoutParamsSubTitle.leftMargin = this.leftMargin;
        layoutParamsSubTitle.rightMargin = this.endMarginRight;
        this.getSubTitle().setLayoutParams(layoutParamsSubTitle);
        this.applyTextColors();
    }

    private int getStartMarginLeftSubTitle()
    {
        TextView textView = this.getSubTitle();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int textWidth = this.measureTextWidth(textView);

        // Centres the subtitle on the full display width, not on this view's width: half the
        // display minus half the text width.
        return width / 2 - textWidth / 2;
    }

    private int getStartMarginLeftTitle()
    {
        TextView textView = this.getTitle();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int textWidth = this.measureTextWidth(textView);

        // The expanded title is scaled by 1 + titleScaleFactor around a left pivot, so centring
        // uses the scaled width. For example, display 1080, text 400 and factor 0.5 give 540 − 600
        // / 2 = 240.
        return (int) ((width / 2) - (textWidth + this.titleScaleFactor * textWidth) / 2);
    }

    private int getToolbarHeight()
    {
        int result = 0;
        TypedValue tv = new TypedValue();

        // Returns 0 when the theme does not resolve actionBarSize.
        if (this.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            result = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
        return result;
    }

    private void setScaleXTitle(float scale)
    {
        this.title.setScaleX(scale);
        // A left pivot keeps the title's left edge fixed while it scales, so only the margin moves
        // it horizontally.
        this.title.setPivotX(0f);
    }

    private void setScaleYTitle(float scale)
    {
        this.title.setScaleY(scale);
        // The pivot depends on the subtitle's visibility, so this must run after setTextOrHide has
        // updated it.
        if (this.subTitle.getVisibility() == View.GONE)
            this.title.setPivotY(this.titlePivotY);
        else
            this.title.setPivotY(this.subTitlePivotY);
    }

    public void setTitles(CharSequence title, CharSequence subTitle)
    {
        this.setTextOrHide(this.title, title);
        this.setTextOrHide(this.subTitle, subTitle);
        // Each case uses its own title text size dimension and its own expanded scale factor (0.5
        // alone, 0.6666 with a subtitle).
        if (subTitle == null)
        {
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                    getDimensionPixelSize(R.dimen.header_title_single_text_size));
            this.titleScaleFactor = 0.5f;
        }
        else
        {
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().
                    getDimensionPixelSize(R.dimen.header_title_text_size));
            this.titleScaleFactor = 0.6666f;
        }
        this.applyTextColors();
        // Order matters here. Text and size must be set before updateMargins measures widths, and
        // forced margins must be current before updateLayout positions the views.
        this.updateMargins(true);
        this.updateLayout();
        this.requestLayout();
        this.invalidate();
    }

    /**
     * With force false, each margin loads only while it is still 0. The scroll callback can then
     * fill them lazily instead of measuring on every frame, but a margin whose real value is 0 is
     * reloaded on every call.
     */
    void updateMargins(boolean force)
    {
        if (this.titleStartMarginLeft == 0 || force)
            this.titleStartMarginLeft = this.getStartMarginLeftTitle();
        if (this.subTitleStartMarginLeft == 0 || force)
            this.subTitleStartMarginLeft = this.getStartMarginLeftSubTitle();
        if (this.endMarginLeft == 0 || force)
            this.endMarginLeft = this.getResources().
                    getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        if (this.startMarginBottom == 0 || force)
            this.startMarginBottom = this.getResources().
                    getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        if (this.endMarginRight == 0 || force)
            this.endMarginRight = this.getResources().
                    getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
    }

    void updateScroll(float percentage, float appBarBottom)
    {
        this.percentage = percentage;
        this.appBarBottom = appBarBottom;
        this.updateLayout();
        // Runs after the layout update, so the handler already sees the new percentage.
        if (this.percentageChangedHandler != null)
            this.percentageChangedHandler.run();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // updateLayout, setTitles and the scale setters dereference title and subTitle without
        // null checks, so both ids must exist among the inflated children.
        this.title = this.findViewById(R.id.header_view_title);
        this.subTitle = this.findViewById(R.id.header_view_sub_title);
        this.leftMargin = this.getResources().getDimensionPixelSize(R.dimen.header_left_margin);
        this.titleBottomMargin =
                this.getResources().getDimensionPixelSize(R.dimen.header_title_bottom_margin);
        this.titlePivotY =
                this.getResources().getDimensionPixelSize(R.dimen.header_pivoty_title);
        this.subTitlePivotY =
                this.getResources().getDimensionPixelSize(R.dimen.header_pivoty_subtitle);
    }

    private TextView getSubTitle()
    {
        return this.subTitle;
    }

    private TextView getTitle()
    {
        return this.title;
    }

    public void setTitle(String title)
    {
        this.setTitles(title, null);
    }

    // GET
    public float getPercentage()
    {
        return this.percentage;
    }

    public void setOnPercentageChangedHandler(Runnable runnable)
    {
        this.percentageChangedHandler = runnable;
    }

    private boolean colorsApplied = false;
    private TextView title, subTitle;
    // start margin to get perfect center
    private int titleStartMarginLeft, endMarginLeft, startMarginBottom, endMarginRight, titleBottomMargin;
    private int subTitleStartMarginLeft, titlePivotY, subTitlePivotY;
    /**
     * Until the first updateScroll, percentage and appBarBottom are 0. Until setTitles,
     * titleScaleFactor is 0, so the title stays unscaled.
     */
    private float percentage, titleScaleFactor, appBarBottom;
    private int leftMargin;
    private Runnable percentageChangedHandler;
}
