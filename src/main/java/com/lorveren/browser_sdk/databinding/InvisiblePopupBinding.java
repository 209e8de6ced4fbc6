package com.lorveren.browser_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorveren.browser_sdk.R;

/**
 * The layout has no required children, so the binding holds only its root ConstraintLayout.
 */
public final class InvisiblePopupBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private InvisiblePopupBinding(ConstraintLayout constraintLayout) {
        this.rootView = constraintLayout;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static InvisiblePopupBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static InvisiblePopupBinding inflate(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            boolean attachToParent
    ) {
        View root = layoutInflater.inflate(R.layout.invisible_popup, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * No child lookup is done here; only a null view is rejected, with the message "rootView". A
     * non-null view of another type throws ClassCastException.
     */
    public static InvisiblePopupBinding bind(View view) {
        if (view != null) {
            return new InvisiblePopupBinding((ConstraintLayout)view);
        }
        throw new NullPointerException("rootView");
    }
}
