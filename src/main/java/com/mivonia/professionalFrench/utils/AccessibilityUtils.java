package com.mivonia.professionalFrench.utils;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mivonia.professionalFrench.R;

/**
 * Helpers for screen readers on the expandable lists.
 */
public class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /**
     * Moves the screen reader's focus to the view once it is laid out. Does nothing while no
     * screen reader is on.
     */
    public static void performAccessibility(final View view) {
        if (view == null) {
            return;
        }
        AccessibilityManager manager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            }
        });
    }

    /**
     * Reads the header as its title followed by its state, e.g. "Nutrition, développé".
     */
    public static void setAccessibilityExpandOrCollapse(View view, String title, boolean isExpanded) {
        if (view == null) {
            return;
        }
        String text = title != null ? Html.fromHtml(title).toString() : "";
        String state = view.getContext().getString(isExpanded ? R.string.res_a11y_expanded : R.string.res_a11y_collapsed);
        view.setContentDescription(text + ", " + state);
    }
}
