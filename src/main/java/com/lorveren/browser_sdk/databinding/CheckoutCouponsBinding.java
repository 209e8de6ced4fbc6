package com.lorveren.browser_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lorveren.browser_sdk.R;

/**
 * Binding for the checkout_coupons layout. The root must be a RelativeLayout, because bind casts
 * the given view without checking its type.
 */
public final class CheckoutCouponsBinding implements ViewBinding {
    public final RecyclerView couponsHolder;
    public final ImageView logo;
    private final RelativeLayout rootView;
    public final TextView titleText;
    public final ImageButton windowClose;

    private CheckoutCouponsBinding(
            RelativeLayout relativeLayout,
            RecyclerView recyclerView,
            ImageView imageView,
            TextView textView,
            ImageButton imageButton
    ) {
        this.rootView = relativeLayout;
        this.couponsHolder = recyclerView;
        this.logo = imageView;
        this.titleText = textView;
        this.windowClose = imageButton;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * With no parent, the inflater has nothing to build layout params from, so the root's layout_
     * attributes are ignored. Use the three-argument form with a parent when they matter.
     */
    public static CheckoutCouponsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent is only used to create layout params during inflation; the view joins it only
     * through the explicit addView when attachToParent is true.
     */
    public static CheckoutCouponsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.checkout_coupons, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Four children are checked in this order. The first null one decides the ID in the message,
     * so reordering the lookups changes which view is reported when several are missing.
     */
    public static CheckoutCouponsBinding bind(View view) {
        int viewId = R.id.coupons_holder;
        RecyclerView recyclerView = view.findViewById(viewId);
        if (recyclerView != null) {
            viewId = R.id.logo;
            ImageView imageView = view.findViewById(viewId);
            if (imageView != null) {
                viewId = R.id.titleText;
                TextView textView = view.findViewById(viewId);
                if (textView != null) {
                    viewId = R.id.window_close;
                    ImageButton imageButton = view.findViewById(viewId);
                    if (imageButton != null) {
                        return new CheckoutCouponsBinding(
                                (RelativeLayout)view,
                                recyclerView,
                                imageView, textView,
                                imageButton
                        );
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
