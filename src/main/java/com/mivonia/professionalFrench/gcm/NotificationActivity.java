/*
 * Runs the partial sync in an AsyncTask behind a status screen. onCreate starts PartialSyncTask
 * only when FromSyncNow is set. doInBackground downloads and unzips into the files folder.
 * onPostExecute then stores the date, clears the content-update flag and posts the notification
 * before finishing. On failure the activity stays open and shows the failure text. The task is an
 * inner class because it uses the activity's store, status view and cache folder.
 */
package com.mivonia.professionalFrench.gcm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.model.MissingTopics;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.SyncNowFragment;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.FileUtils;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The partial sync that the sync screen starts (extras FromSyncNow, isMissingTopicAvailable):
 * a content update brings the pack's Json lists, then the topic pages they list but the device
 * lacks are fetched (only those when isMissingTopicAvailable). It ends with a notification that
 * opens HomeActivity on the sync screen (From=notifyFrag).
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * notify is always called with the same id, so a new sync notification replaces the previous
     * one instead of adding another.
     */
    private static final String CHANNEL_ID = "content_sync";
    private static final int NOTIFICATION_ID = 1;

    private StorageUtil mStore;
    private TextView mTxtStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mTxtStatus = findViewById(R.id.txtSyncStatus);
        mStore = StorageUtil.getInstance(getApplicationContext());
        if (getIntent().getBooleanExtra("FromSyncNow", false)) {
            new PartialSyncTask(getIntent().getBooleanExtra("isMissingTopicAvailable", false)).execute();
        } else {
            // Without FromSyncNow there is nothing to do, and the screen closes at once.
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class PartialSyncTask extends AsyncTask<Void, Void, Integer> {

        private final boolean mOnlyMissing;
        /**
         * Set by the first download that runs, then read in onPostExecute to store
         * LastUpdatedDate; zero means no date is known.
         */
        private long mLastModified;

        PartialSyncTask(boolean onlyMissing) {
            mOnlyMissing = onlyMissing;
        }

        /** The number of topic pages fetched, or null on failure. */
        @Override
        protected Integer doInBackground(Void... voids) {
            // Both downloads reuse this cache file; the Json pack is unzipped before the topic
            // download overwrites it. The finally block deletes the file whether the sync succeeds
            // or fails.
            File zip = new File(getCacheDir(), "topics.zip");
            try {
                if (!mOnlyMissing) {
                    mLastModified = FileUtils.download(RetrofitRestClient.serverUrl(DownloadActivity.PACK_URL + "&folder=Json"), zip, null);
                    FileUtils.unzip(zip, ProfessionalApplication.getFilesDirectory(), null);
                }
                // Runs after the Json lists are unzipped, so the missing topics are checked
                // against the fresh lists.
                List<MissingTopics> missing = new SyncNowFragment().checkMissingTopic();
                if (missing.isEmpty()) {
                    return 0;
                }
                StringBuilder ids = new StringBuilder();
                for (MissingTopics topic : missing) {
                    // The ids are joined with commas, with no leading comma, for example three
                    // topics give "a,b,c".
                    ids.append(ids.length() == 0 ? "" : ",").append(topic.getTopicId());
                }
                long lastModified = FileUtils.download(RetrofitRestClient.serverUrl(DownloadActivity.PACK_URL + "&topicIds=" + ids), zip, null);
                // When only missing topics are fetched, the Json download was skipped, so the
                // topic download's time is used instead.
                if (mLastModified == 0) {
                    mLastModified = lastModified;
                }
                // The count returned by unzip is the number shown in the notification text.
                return FileUtils.unzip(zip, ProfessionalApplication.getFilesDirectory(), null);
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
                return null;
            } finally {
                zip.delete();
            }
        }

        @Override
        protected void onPostExecute(Integer count) {
            // Null means the sync failed. The date and the update flag are left as they were, so
            // the sync can be run again.
            if (count == null) {
                mTxtStatus.setText(R.string.sync_failed);
                return;
            }
            // Formatted as yyyyMMdd in UTC, so the stored day does not depend on the device time
            // zone. When nothing was downloaded, mLastModified stays 0 and the old date is kept.
            if (mLastModified > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                mStore.setString("LastUpdatedDate", format.format(new Date(mLastModified)));
            }
            mStore.setString("contentUpdateStr", "false");
            notifySynced(count);
            finish();
        }
    }

    /** The notification that brings the user back to the sync screen. */
    private void notifySynced(int count) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on; creating a channel that already exists
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.sync_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("From", "notifyFrag");
        // NEW_TASK together with CLEAR_TASK starts HomeActivity in a fresh task, so the sync
        // screen opens without the screens that were open before.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT puts this intent's extras into any matching pending intent that
        // already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.sync_notification_title))
                .setContentText(getResources().getQuantityString(R.plurals.sync_notification_text, count, count))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        mStore.setBoolean("notificationSyncNow", true);
    }
}
