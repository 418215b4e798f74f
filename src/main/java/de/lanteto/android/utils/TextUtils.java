package de.lanteto.android.utils;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import de.lanteto.android.app.LantetoApplication;

/**
 * Text sizes shared by the whole app. All sizes are raw pixels and are meant to be set with
 * TypedValue.COMPLEX_UNIT_PX.
 */
public class TextUtils {

    /**
     * Smallest text size in pixels (12 sp on this display). Set together with the overall text
     * size on the first call of getOverallTextSize.
     */
    public static int sMinTextSize = 0;

    /**
     * Stays 0 until getOverallTextSize first computes it, and is cached after that.
     */
    private static int sOverallTextSize = 0;

    /**
     * Returns the text size in pixels used for labels and input fields all over the app. It grows
     * with the display: 2.2% of the longer display side, truncated, but never below sMinTextSize.
     * For example, 1920 px gives 42 px.
     *
     * @return the overall text size in pixels
     */
    public static int getOverallTextSize() {
        if (sOverallTextSize == 0) {
            DisplayMetrics dm = LantetoApplication.getComponent().context().getApplicationContext().getResources().getDisplayMetrics();
            sMinTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);

            int displayLongerSideInPixelUnit = Math.max(DeviceUtils.getDisplayWidth(), DeviceUtils.getDisplayHeight());
            sOverallTextSize = Math.max((int) ((double) displayLongerSideInPixelUnit * 2.2 / 100.0), sMinTextSize);
        }
        return sOverallTextSize;
    }

    /**
     * Returns the width in pixels that the given text takes up in the text style (size, typeface)
     * of the given TextView, paddings included. The text of the view itself is not changed.
     */
    public static int getTextViewWidth(TextView textView, String text) {
        Paint paint = textView.getPaint();
        // measureText returns the advance width, which is what the text takes up in a line.
        int textWidth = (int) Math.ceil(paint.measureText(text != null ? text : ""));
        return textWidth + textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
    }

    /**
     * Returns the height in pixels of one line of text in the text style of the given TextView,
     * paddings included.
     */
    public static int getTextViewHeight(TextView textView) {
        // getLineHeight follows the view's text size and line spacing, even before it is laid out.
        return textView.getLineHeight() + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }
}
