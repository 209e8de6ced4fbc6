package com.lorveren.browser_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lorveren.browser_sdk.R;

/**
 * Binding for the deal_activated layout, with five required children under a RelativeLayout root.
 */
public final class DealActivatedBinding implements ViewBinding {
    public final TextView dealActivated;
    public final LinearLayout earthmarkContainer;
    public final RatingBar earthmarkScore;
    public final ImageView logo;
    private final RelativeLayout rootView;
    public final ImageButton windowClose;

    private DealActivatedBinding(RelativeLayout relativeLayout, TextView textView, LinearLayout linearLayout, RatingBar ratingBar, ImageView imageView, ImageButton imageButton) {
        this.rootView = relativeLayout;
        this.dealActivated = textView;
        this.earthmarkContainer = linearLayout;
        this.earthmarkScore = ratingBar;
        this.logo = imageView;
        this.windowClose = imageButton;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static DealActivatedBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflation never attaches; the view is added to viewGroup only afterwards, so the binding
     * always wraps the inflated root.
     */
    public static DealActivatedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.deal_activated, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups nest in field order, and any null aborts with a NullPointerException naming that ID.
     * For example, if logo and window_close are both missing, the message names logo because it is
     * searched first.
     */
    public static DealActivatedBinding bind(View view) {
        int viewId = R.id.deal_activated;
        TextView textView = view.findViewById(viewId);
        if (textView != null) {
            viewId = R.id.earthmark_container;
            LinearLayout linearLayout = view.findViewById(viewId);
            if (linearLayout != null) {
                viewId = R.id.earthmark_score;
                RatingBar ratingBar = view.findViewById(viewId);
                if (ratingBar != null) {
                    viewId = R.id.logo;
                    ImageView imageView = view.findViewById(viewId);
                    if (imageView != null) {
                        viewId = R.id.window_close;
                        ImageButton imageButton = view.findViewById(viewId);
                        if (imageButton != null) {
                            // The cast throws ClassCastException if the layout root is not a
                            // RelativeLayout.
                            return new DealActivatedBinding(
                                    (RelativeLayout)view, textView,
                                    linearLayout, ratingBar, imageView,
                                    imageButton
                            );
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
