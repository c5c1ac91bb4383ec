/*
 * Base class for one screen. A subclass builds its view in onCreateView and wires it in
 * onInitView, and the manager calls show to obtain that view. The view is built once per instance
 * and reused on later shows, while the bundle is replaced each time. The navigation helpers
 * forward to the owning manager.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One screen shown by a ViewControllerManager inside its activity.
 */
public abstract class ViewController {

    private ViewControllerManager viewControllerManager;
    private View contentView;
    private Bundle bundle;

    public ViewController(ViewControllerManager viewControllerManager) {
        this.viewControllerManager = viewControllerManager;
    }

    protected abstract View onCreateView(Activity context);

    protected abstract void onInitView(Activity context, View contentView);

    /**
     * Both hooks run only on the first show. Returning to a controller keeps its views and their
     * state, and only the bundle is updated.
     */
    View show(Activity activity, Bundle bundle) {
        this.bundle = bundle;
        if (contentView == null) {
            contentView = onCreateView(activity);
            onInitView(activity, contentView);
        }
        return contentView;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        // The manager's activity serves as this screen's context.
        return viewControllerManager.getActivity();
    }

    public ViewControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

    public boolean showPrevious(Bundle bundle) {
        return viewControllerManager.showPrevious(bundle);
    }

    public void finishActivityFromController() {
        viewControllerManager.getActivity().finish();
    }

    /**
     * The current screen is replaced without being pushed, so showPrevious will skip it.
     */
    public void showNextWithoutStackFromController(ViewController viewController, Bundle bundle) {
        viewControllerManager.showNextWithoutStack(viewController, bundle);
    }
}
