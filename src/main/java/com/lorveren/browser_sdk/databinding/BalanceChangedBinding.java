package com.lorveren.browser_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.lorveren.browser_sdk.R;

/**
 * Binding for the balance_changed layout. Each public field is a child view found by ID; bind
 * never builds an instance with any of them null.
 */
public final class BalanceChangedBinding implements ViewBinding {
    public final TextView bodyText;
    public final Button goToApp;
    private final RelativeLayout rootView;
    public final ImageButton windowClose;

    private BalanceChangedBinding(RelativeLayout relativeLayout, TextView textView, Button button, ImageButton imageButton) {
        this.rootView = relativeLayout;
        this.bodyText = textView;
        this.goToApp = button;
        this.windowClose = imageButton;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static BalanceChangedBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so its return value is the layout root rather
     * than the parent; the addView below does the attaching. attachToParent true with a null
     * parent fails at addView.
     */
    public static BalanceChangedBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.balance_changed, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * viewId is reassigned before each lookup, so the exception names the first ID that was not
     * found. Lookups run body_text, go_to_app, window_close.
     */
    public static BalanceChangedBinding bind(View view) {
        int viewId = R.id.body_text;
        TextView textView = view.findViewById(viewId);
        if (textView != null) {
            viewId = R.id.go_to_app;
            Button button = view.findViewById(viewId);
            if (button != null) {
                viewId = R.id.window_close;
                ImageButton imageButton = view.findViewById(viewId);
                if (imageButton != null) {
                    return new BalanceChangedBinding(
                            (RelativeLayout)view, textView, button,
                            imageButton
                    );
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
