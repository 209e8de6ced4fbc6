package com.lorveren.browser_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lorveren.browser_sdk.R;

/**
 * Binding for the deal_activating layout. Only one child, activating_deal, is required.
 */
public final class DealActivatingBinding implements ViewBinding {
    public final TextView activatingDeal;
    private final RelativeLayout rootView;

    private DealActivatingBinding(RelativeLayout relativeLayout, TextView textView) {
        this.rootView = relativeLayout;
        this.activatingDeal = textView;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static DealActivatingBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static DealActivatingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.deal_activating, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * A missing activating_deal throws NullPointerException with its resource name; bind never
     * returns null.
     */
    public static DealActivatingBinding bind(View view) {
        int viewId = R.id.activating_deal;
        TextView textView = view.findViewById(viewId);
        if (textView != null) {
            // The root is cast without a check, so a root of another type fails with
            // ClassCastException.
            return new DealActivatingBinding((RelativeLayout)view, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
