package com.mivonia.professionalFrench.analytics;

import android.content.Context;
import android.text.Html;
import android.util.Log;

/** Usage events. No analytics service is attached: each event is written to the log. */
public class AnalyticsUtils {

    private static final String TAG = "Analytics";
    private static AnalyticsUtils mInstance;

    public static synchronized AnalyticsUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsUtils();
        }
        return mInstance;
    }

    public void postEvents(Context context, String event, String title, String type, String flag) {
        Log.i(TAG, event + " title=" + title + " type=" + type + " flag=" + flag);
    }

    /** The plain text of a title that may hold HTML markup or entities. */
    public String getTitle(String title) {
        if (title == null) {
            return "";
        }
        return Html.fromHtml(title).toString().trim();
    }
}
