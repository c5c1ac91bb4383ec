/*
 * Swaps the activity's content view between controllers and keeps a stack of earlier ones.
 * showNext pushes the current controller before switching, showNextWithoutStack switches without
 * pushing, and showPrevious pops the top one. Example: showNext A, then showNext B, then
 * showNextWithoutStack C leaves only A on the stack, so showPrevious returns to A.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Shows ViewControllers one at a time as the content of its activity, with a back stack.
 */
public class ViewControllerManager {

    private Activity activity;
    private LinkedList<ViewController> backStack = new LinkedList<ViewController>();
    private ViewController current;

    public ViewControllerManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showNext(ViewController viewController, Bundle bundle) {
        // The first controller shown has nothing to push.
        if (current != null) {
            backStack.push(current);
        }
        show(viewController, bundle);
    }

    public void showNextWithoutStack(ViewController viewController, Bundle bundle) {
        show(viewController, bundle);
    }

    /**
     * Returns false and leaves the screen unchanged when the stack is empty.
     */
    public boolean showPrevious(Bundle bundle) {
        if (backStack.isEmpty()) {
            return false;
        }
        show(backStack.pop(), bundle);
        return true;
    }

    /**
     * Sets the result code and a "message" extra, then finishes the activity.
     */
    public void setFinishActivityCallbackResult(int code, String message, Object data) {
        Intent result = new Intent();
        result.putExtra("message", message);
        activity.setResult(code, result);
        activity.finish();
    }

    private void show(ViewController viewController, Bundle bundle) {
        current = viewController;
        activity.setContentView(viewController.show(activity, bundle));
    }
}
