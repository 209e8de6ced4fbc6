package com.lorveren.browser_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorveren.browser_sdk.R;

/**
 * container and rootView always refer to the same ConstraintLayout. bind takes container from the
 * root itself, not from a lookup of R.id.container.
 */
public final class CouponItemViewBinding implements ViewBinding {
    public final TextView code;
    public final ConstraintLayout container;
    public final Button couponButton;
    private final ConstraintLayout rootView;
    public final TextView summary;

    private CouponItemViewBinding(ConstraintLayout constraintLayout, TextView textView, ConstraintLayout constraintLayout2, Button button, TextView textView2) {
        this.rootView = constraintLayout;
        this.code = textView;
        this.container = constraintLayout2;
        this.couponButton = button;
        this.summary = textView2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static CouponItemViewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static CouponItemViewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.coupon_item_view, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Only code, coupon_button and summary are searched. viewId holds the last ID searched, and
     * that is the one the exception names.
     */
    public static CouponItemViewBinding bind(View view) {
        int viewId = R.id.code;
        TextView textView = view.findViewById(viewId);
        if (textView != null) {
            // The root is reused as container, so it gets no lookup and no null check. It is not
            // treated as a missing view even if the layout has no container ID.
            ConstraintLayout constraintLayout = (ConstraintLayout) view;
            viewId = R.id.coupon_button;
            Button button = view.findViewById(viewId);
            if (button != null) {
                viewId = R.id.summary;
                TextView textView2 = view.findViewById(viewId);
                if (textView2 != null) {
                    return new CouponItemViewBinding(
                            (ConstraintLayout)view, textView, constraintLayout, button,
                            textView2
                    );
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
