/*
 * Shows a full-screen, non-cancelable splash dialog that plays a Lottie animation from the app's
 * assets, once when the plug-in loads and again on each show call. createView posts all view work
 * to the UI thread: it requests the composition, builds and sizes the dialog, then plays. The
 * dialog closes when the animation ends, when loading fails, or on hide, and each new show
 * replaces the shared animationView and splashDialog fields.
 */
package com.evvolix.plugins.lottie;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.model.KeyPath;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin
public class Lottie extends Plugin {
    private Dialog splashDialog = null;
    private LottieAnimationView animationView;

    private KeyPath mKeyPath;
    private boolean animationEnded = false;

    @Override
    public void load() {
        super.load();
        try {
            // Runs on every plug-in load, so the splash appears with no call from the web layer;
            // failures are only logged.
            createView("public/assets/teamo_light_bg.json");
        } catch (Exception ex) {
            Log.e("Lottie", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Leaves an absent or already closed dialog alone, so hide, animation end and load failure can
     * all call it without harm.
     */
    private void dismissDialog() {
        if (this.splashDialog != null && this.splashDialog.isShowing()) {
            this.splashDialog.dismiss();
        }
    }

    private void addAnimationListeners() {
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e("Animation:", "end");
                dismissDialog();
                animationEnded = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    private void calculateAnimationSize() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Must follow configureAnimationView, which creates splashDialog; sizing the window to the
        // full display pixels makes the dialog cover the screen.
        splashDialog.getWindow().setLayout(width, height);
    }

    private void configureAnimationView(Context context) {
        animationView.enableMergePathsForKitKatAndAbove(true);
        animationView.setScaleType(ImageView.ScaleType.CENTER);
        animationView.setBackgroundColor(Color.parseColor("#ffffff"));
        splashDialog = new Dialog(context, android.R.style.ThemeOverlay);
        animationView.setSpeed(0.9f);
        splashDialog.setContentView(animationView);
        // The back key cannot close the dialog, so only dismissDialog does.
        splashDialog.setCancelable(false);
    }

    private void createLottieComposition(String animationLocation, Context context) {
        LottieTask<LottieComposition> task = LottieCompositionFactory.fromAsset(context, animationLocation);
        // Image assets are read from the folder holding the JSON, so
        // public/assets/teamo_light_bg.json uses public/assets. A location without a slash, or none,
        // sets no folder; a missing one then fails to load like any unloadable animation.
        int folderEnd = animationLocation == null ? -1 : animationLocation.lastIndexOf("/");
        if (folderEnd >= 0) animationView.setImageAssetsFolder(animationLocation.substring(0, folderEnd));
        task.addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                // Loading is asynchronous, so this can run after the dialog is shown and
                // playAnimation was called.
                animationView.setComposition(result);
            }
        }).addFailureListener(result -> {
            Log.e("Lottie", "Animation not loadable!" + result.getMessage());
            // Closes the splash instead of leaving an empty white dialog on screen.
            dismissDialog();
        });
    }

    private void createView(final String animationLocation) throws Exception {
        // Runs on the calling thread before the posted block replaces splashDialog, so an open
        // splash is closed first.
        if (splashDialog != null && splashDialog.isShowing()) dismissDialog();
        Context context = this.getContext();
        this.getActivity().runOnUiThread(() -> {
            animationView = new LottieAnimationView(context);

            // The composition and image folder go on the fresh view before configureAnimationView
            // wraps it in the new dialog that calculateAnimationSize needs.
            createLottieComposition(animationLocation, context);
            configureAnimationView(context);
            calculateAnimationSize();
            splashDialog.show();
            addAnimationListeners();

            animationView.playAnimation();
            animationEnded = false;
        });
    }

    @PluginMethod()
    public void hide(PluginCall call) {
        dismissDialog();
        call.success();
    }

    @PluginMethod()
    public void show(PluginCall call) {
        String animationLocation = call.getString("location");
        try {
            // createView only posts work to the UI thread, so the call resolves with the requested
            // location before the animation loads or any load failure is known.
            createView(animationLocation);
        } catch (Exception ex) {
            Log.e("Lottie", ex.getMessage());
            ex.printStackTrace();
        }

        JSObject ret = new JSObject();
        ret.put("location", animationLocation);
        call.success(ret);
    }
}
