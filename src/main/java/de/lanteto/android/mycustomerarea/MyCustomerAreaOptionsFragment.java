package de.lanteto.android.mycustomerarea;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.app.LantetoApplication;
import de.lanteto.android.utils.DeviceUtils;
import de.lanteto.android.utils.TextUtils;
import de.lanteto.android.widget.CircleBackgroundRelativeLayout;

/**
 * Child fragment that spreads four circular option views across its width. Their sizes are
 * computed once, after the first layout.
 */
public class MyCustomerAreaOptionsFragment extends BaseFragment {


    /**
     * The height is 1/12 of the display height, but at least the minimum height dimension.
     * Example: a 1920 px display gives 160 px unless the dimension is larger.
     */
    public static int getPreferredFragmentHeight() {

        int height = DeviceUtils.getDisplayHeight() / 12;
        int minHeight = LantetoApplication.getComponent().context().getApplicationContext()
                .getResources().getDimensionPixelSize(R.dimen.my_customer_area_options_fragment_min_height);

        return  Math.max(height, minHeight);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout that holds all option views.
        final View v = inflater.inflate(R.layout.my_customer_area_options_fragment, container, false);

        // We need to wait until the parent view is laid out to get the final width.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (v.getWidth() <= 0 || v.getHeight() <= 0) {

                    return;
                }
                init(inflater, v);

                // The listener is removed after the first callback with a non-zero size, so init
                // runs at most once.
                if (Build.VERSION.SDK_INT < 16) {

                    //noinspection deprecation
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return v;
    }

    private void init(LayoutInflater inflater, View contentView) {

        Context context = contentView.getContext();

        // The width of the view container to fit all option views in. This is the container (view) in which to fit views
        // for all options: notices, ratings, my lanteto entry and business.
        int containerWidth = contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight();

        // First, we create only the notices option view. Its label text view is used to measure the labels
        // of both the first and the last option view (business).
        View noticesOptionView = createOptionView(inflater, context.getString(R.string.my_customer_area_options_fragment_notes_button_label),
                ContextCompat.getColor(context, R.color.my_customer_area_options_custom_button_color));

        // Now calculate the width for the first and last option view. This width needs to be large enough to fit the text (if the circle has a smaller diameter).
        // The first and last option views are of equal width.
        TextView labelTextView = (TextView) noticesOptionView.findViewById(R.id.my_customer_area_options_fragment_option_view_text_view);
        // Both outer labels are measured with the notices label view, so both are measured with
        // its text style.
        int firstAndLastOptionsViewMaximumLabelWidth = Math.max(TextUtils.getTextViewWidth(labelTextView, context.getString(R.string.my_customer_area_options_fragment_notes_button_label)),
                TextUtils.getTextViewWidth(labelTextView, context.getString(R.string.my_customer_area_options_fragment_business_button_label)));

        int containerHeight = contentView.getHeight() - contentView.getPaddingTop() - contentView.getPaddingBottom();
        // The circle gets the container height minus the height of one label line.
        int optionsViewCircleDiameter = containerHeight - TextUtils.getTextViewHeight(labelTextView);

        // Get the maximum of label width (to make sure it fits) and circle diameter (to get exact circle views). This value is used as width for the first and last option view.
        int firstAndLastOptionsViewWidth = Math.max(firstAndLastOptionsViewMaximumLabelWidth, optionsViewCircleDiameter);

        // If the width of the first and last circle is > 1/4th of the container width, we take 1/4th as width instead.
        if ((firstAndLastOptionsViewWidth * 4) > containerWidth)
            firstAndLastOptionsViewWidth = containerWidth / 4;

        LinearLayout optionsContainer = (LinearLayout) contentView.findViewById(R.id.my_customer_area_options_fragment_options_container);

        // Desired distance between the centers of two neighbouring option views, so that all four are spread evenly.
        int distanceBetweenCenterOfFirstAndLastOptionsView = containerWidth - firstAndLastOptionsViewWidth;
        // Worked example: a 1000 px container with 200 px outer views gives centers 800 / 3 = 266
        // px apart. The inner views get (1000 - 400) / 2 = 300 px each, and the first-to-inner
        // center distance is 100 + 150 = 250 px.
        int desiredDistanceBetweenCenterOfTwoNeighbouringOptionViews = distanceBetweenCenterOfFirstAndLastOptionsView / 3;

        // The two inner option views share the width left over by the first and last option view equally.
        int innerOptionViewWidth = (containerWidth - (firstAndLastOptionsViewWidth * 2)) / 2;

        //  Next we calculate the distance between the first and the center left option view.
        int actualDistanceBetweenCenterOfFirstOptionsViewAndFirstInnerOptionsView = (firstAndLastOptionsViewWidth / 2) + (innerOptionViewWidth / 2);
        //  Depending on how large this distance turned out we place padding between the outer and inner option views. But if
        // the distance was too large we just don't add any padding.
        int outerPadding = 0;
        if (actualDistanceBetweenCenterOfFirstOptionsViewAndFirstInnerOptionsView < desiredDistanceBetweenCenterOfTwoNeighbouringOptionViews) {

            // A spacer of width p plus an inner view shrunk by p moves the inner center by only p
            // / 2, so the gap is doubled. Example: (266 - 250) * 2 = 32 px.
            outerPadding = (desiredDistanceBetweenCenterOfTwoNeighbouringOptionViews - actualDistanceBetweenCenterOfFirstOptionsViewAndFirstInnerOptionsView) * 2;
        }

        // Add the first option view.
        noticesOptionView.getLayoutParams().width = firstAndLastOptionsViewWidth;
        optionsContainer.addView(noticesOptionView);

        // Add padding between first and center option view (if necessary).
        if(outerPadding > 0) {

            View view = new View(contentView.getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(outerPadding, ViewGroup.LayoutParams.MATCH_PARENT));
            optionsContainer.addView(view);
        }

        // Add the second option view.
        View ratingsOptionView = createOptionView(inflater, context.getString(R.string.my_customer_area_options_fragment_ratings_button_label),
                ContextCompat.getColor(context, R.color.my_customer_area_options_custom_button_color));
        // The inner views shrink by the spacer width, so the row still sums to containerWidth.
        // Example: 200 + 32 + 268 + 268 + 32 + 200 = 1000.
        ratingsOptionView.getLayoutParams().width = innerOptionViewWidth - outerPadding;
        optionsContainer.addView(ratingsOptionView);

        // Add the third option view.
        View myEntryOptionView = createOptionView(inflater, context.getString(R.string.my_customer_area_options_fragment_my_entry_button_label),
                ContextCompat.getColor(context, R.color.my_customer_area_options_custom_button_color));
        myEntryOptionView.getLayoutParams().width = innerOptionViewWidth - outerPadding;
        optionsContainer.addView(myEntryOptionView);

        // Add padding between last and center option view (if necessary).
        if(outerPadding > 0) {

            View view = new View(contentView.getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(outerPadding, ViewGroup.LayoutParams.MATCH_PARENT));
            optionsContainer.addView(view);
        }

        // Add the last option view.
        View businessOptionView = createOptionView(inflater, context.getString(R.string.my_customer_area_options_fragment_business_button_label),
                ContextCompat.getColor(context, R.color.my_customer_area_options_business_button_color));
        businessOptionView.getLayoutParams().width = firstAndLastOptionsViewWidth;
        optionsContainer.addView(businessOptionView);
    }

    private View createOptionView(LayoutInflater inflater, String label, int colorResourceId) {

        // The view is inflated without a parent, so layout params are set explicitly. The width is
        // overwritten by init for each view.
        View optionsView = inflater.inflate(R.layout.my_customer_area_options_fragment_option_view, null, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsView.setLayoutParams(lp);

        // Add label.
        TextView labelTextView = (TextView) optionsView.findViewById(R.id.my_customer_area_options_fragment_option_view_text_view);
        labelTextView.setText(label);

        // Color circle.
        CircleBackgroundRelativeLayout circleBackgroundRelativeLayout = (CircleBackgroundRelativeLayout) optionsView.findViewById(R.id.my_customer_area_options_fragment_option_view_circle_background);
        // This receives a resolved color value, since callers pass ContextCompat.getColor results.
        circleBackgroundRelativeLayout.setCircleColor(colorResourceId);

        return optionsView;
    }
}
