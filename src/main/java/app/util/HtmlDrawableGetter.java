/*
 * Resolves img sources in HTML text to tinted drawable resources, so that string resources can
 * embed icons. setHtmlText parses a string resource in legacy mode, with a getter bound to the
 * TextView's resources and package.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;

public class HtmlDrawableGetter implements Html.ImageGetter {

    private final Resources resources;
    private final String packageName;

    public HtmlDrawableGetter(TextView textView) {
        resources = textView.getResources();
        packageName = textView.getContext().getPackageName();
    }

    @Override
    public Drawable getDrawable(String source) {
        if (source == null) {
            return null;
        }
        int color = 0xff757575;
        if (source.contains("#")) {
            // "name#AARRGGBB" selects the tint colour
            String[] parts = source.split("#");
            source = parts[0];
            // The colour is parsed as a long and then narrowed, because eight hex digits with a
            // high alpha byte exceed the int range. For example, ff0000ff is 4278190335, and the
            // cast keeps the same bit pattern.
            color = (int) Long.parseLong(parts[1], 16);
        }
        int id = resources.getIdentifier(source, "drawable", packageName);
        if (id == 0) {
            // try system drawables (android:drawable/.....)
            id = resources.getIdentifier(source, "drawable", "android");
        }
        if (id == 0) {
            return null;
        } else {
            Drawable d = ResourcesCompat.getDrawable(resources, id, null);
            if (d==null) {
                return null;
            }
            // mutate gives this drawable its own state, so the tint set below stays off other
            // drawables loaded from the same resource.
            d = d.mutate();
            float divider = 1.5f;
            // For a 48x48 icon, 48/1.5 = 32, so the bounds run from 10 to 52, a 42-pixel square
            // offset by 10.
            d.setBounds(10, 10, (int) (d.getIntrinsicWidth() / divider) + 20, (int) (d.getIntrinsicHeight() / divider) + 20);
            d.setTint(color);
            return d;
        }
    }

    /**
     * Set the value of a TextView to a styled html string.
     *
     * @param textView The TextView to set.
     * @param htmlResId Resource ID of the text to display.
     */
    public static void setHtmlText(final TextView textView, final int htmlResId) {
        final Spanned message = HtmlCompat.fromHtml(textView.getResources().getString(htmlResId), Html.FROM_HTML_MODE_LEGACY,
                new HtmlDrawableGetter(textView), null);
        textView.setText(message);
    }
}
