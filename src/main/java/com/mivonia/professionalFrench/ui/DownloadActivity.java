/*
 * Runs one download-and-install pass per start or Retry. onCreate reads the stored flags and asks
 * for consent on a first install; startDownload then launches a DownloadTask whose URL carries the
 * images choice. The task fetches the zip into the cache, wipes the old folder, unzips, and
 * reports progress in two halves. onPostExecute then writes the installed-pack flags through
 * onInstalled and restarts HomeActivity, or shows Retry on failure. onDestroy and the task share
 * mUnzipping under the task's lock.
 */
package com.mivonia.professionalFrench.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.home.HomeActivity;
import com.mivonia.professionalFrench.utils.FileUtils;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Downloads the content pack and unzips it into the files folder's MSDProfessionalFR, showing
 * the progress, then returns to HomeActivity. Started by a new install, the sync's full update
 * ("syncfullupdate"), the home card's upgrade ("UpdateNow") and the switch to images on the
 * device ("ContentSettings"). The images are left out while "ImageDefault" is "ImagesOnline".
 */
public class DownloadActivity extends AppCompatActivity {

    /** The content pack; the msd.server setting points it at this machine. */
    public static final String PACK_URL = "https://content.manuals.example/medical-manuals/v1/contentpack?edition=professional&language=fr";

    private StorageUtil mStore;
    private ProgressBar mProgressBar;
    private TextView mTxtStatus;
    private Button mBtnRetry, mBtnLater;
    private DownloadTask mDownloadTask;
    /**
     * These are read once in onCreate, so a Retry reuses the same image choice and onInstalled
     * still sees the flags from before this install.
     */
    private boolean mFirstInstall, mWithImages, mContentSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mStore = StorageUtil.getInstance(getApplicationContext());
        mProgressBar = findViewById(R.id.progressDownload);
        mTxtStatus = findViewById(R.id.txtDownloadStatus);
        mBtnRetry = findViewById(R.id.btnDownloadRetry);
        mBtnLater = findViewById(R.id.btnDownloadLater);

        // "InitialNoAlert" once a pack has been installed (or the sync asks for a full update).
        mFirstInstall = !mStore.getString("InitialAlert").equalsIgnoreCase("InitialNoAlert");
        // Any stored value other than "ImagesOnline" (case ignored) fetches the pack with images;
        // onInstalled stores the choice back afterwards.
        mWithImages = !mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline");
        mContentSettings = mStore.getBoolean("ContentSettings");

        // A finished AsyncTask cannot be executed again, so Retry goes through startDownload,
        // which builds a new task and resets the bar to 0.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        // A sync update can wait: the home card then offers it ("UpdateLater") until UpdateNow.
        mBtnLater.setVisibility(mStore.getBoolean("syncfullupdate") && !mStore.getBoolean("UpdateNow") ? View.VISIBLE : View.GONE);
        mBtnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStore.setBoolean("UpdateLater", true);
                mStore.setBoolean("syncfullupdate", false);
                goHome();
            }
        });

        // A first install waits for consent before any network use; Cancel finishes the activity
        // with nothing downloaded and no flag written.
        if (mFirstInstall) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.download_initial_alert)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.download_start, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startDownload();
                        }
                    }).show();
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        mBtnRetry.setVisibility(View.GONE);
        mTxtStatus.setText(R.string.download_downloading);
        mProgressBar.setProgress(0);
        mDownloadTask = new DownloadTask();
        // The images flag is appended before serverUrl runs, so when msd.server is set only the
        // scheme, host and port change and the query keeps the flag.
        mDownloadTask.execute(RetrofitRestClient.serverUrl(PACK_URL + "&images=" + mWithImages));
    }

    @Override
    protected void onDestroy() {
        // Locking the task pairs with the synchronized block in doInBackground: either the task
        // sees the cancel before unzipping and stops, or mUnzipping is already true and
        // cancel(false) only flags it, so onCancelled later writes the flags.
        if (mDownloadTask != null) {
            synchronized (mDownloadTask) {
                // Once unzipping, the task runs on so that the pack and its stored flags end up in.
                mDownloadTask.cancel(!mDownloadTask.mUnzipping);
            }
        }
        super.onDestroy();
    }

    /** The stored flags of an installed pack. */
    private void onInstalled(long lastModified) {
        // UTC makes the stored day independent of the device's time zone; a lastModified of 0 or
        // less is replaced by the current time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mStore.setString("LastUpdatedDate", format.format(lastModified > 0 ? new Date(lastModified) : new Date()));
        // Clearing these flags ends every pending update request, whichever route started the
        // download.
        mStore.setBoolean("UpdateNow", false);
        mStore.setBoolean("UpdateLater", false);
        mStore.setString("contentUpdateStr", "false");
        mStore.setBoolean("syncfullupdate", false);
        mStore.setBoolean("ContentSettings", false);
        mStore.setString("InitialAlert", "InitialNoAlert");
        mStore.setString("ImageDefault", mWithImages ? "ImagesOnDevice" : "ImagesOnline");
        mStore.setString("appDetailText", mWithImages ? "\"Full\"" : "\"Min\"");
        // HomeActivity tells once that the images are now on the device.
        if (mWithImages && (mFirstInstall || mContentSettings)) {
            mStore.setBoolean("store_images_offline_diloag", true);
        }
        // darktheme.js is written by the HomeActivity that starts next.
        FileUtils.appDetailjsFileCreation(this);
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK drops this activity and everything else in the task,
        // so Back from HomeActivity cannot return to the download screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Downloads (0-50 %) and unzips (50-100 %); the result is the pack's Last-Modified, or null on failure. */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<String, Integer, Long> {

        private boolean mUnzipping;

        @Override
        protected Long doInBackground(String... urls) {
            // There is one fixed cache file, and the finally block deletes it on success, failure
            // or cancellation.
            File zip = new File(getCacheDir(), "contentpack.zip");
            try {
                long lastModified = FileUtils.download(urls[0], zip, new FileUtils.Progress() {
                    @Override
                    public void onProgress(long done, long total) {
                        // The download fills 0-50 %: 30,000,000 of 60,000,000 bytes gives
                        // 50*30,000,000/60,000,000 = 25. The product is computed in long before
                        // the int cast, and a total of 0 or less shows 0.
                        publishProgress(total > 0 ? (int) (50 * done / total) : 0, 0);
                    }
                });
                // The cancel check and the setting of mUnzipping share one lock, so nothing is
                // deleted once a cancel has been seen.
                synchronized (this) {
                    if (isCancelled()) {
                        return null;
                    }
                    mUnzipping = true;
                }
                File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                // The whole pack replaces the old content; "unzipcompleted" stays false until it is in.
                mStore.setBoolean("unzipcompleted", false);
                // Deleting the folder first keeps files dropped from the new pack from remaining;
                // deleteQuietly does not throw when the folder is absent.
                org.apache.commons.io.FileUtils.deleteQuietly(root);
                FileUtils.unzip(zip, ProfessionalApplication.getFilesDirectory(), new FileUtils.Progress() {
                    @Override
                    public void onProgress(long done, long total) {
                        // Unzipping fills 50-100 %, so halfway gives 50 + 25 = 75 and an unknown
                        // total stays at 50; the phase value 1 changes the status text.
                        publishProgress(total > 0 ? 50 + (int) (50 * done / total) : 50, 1);
                    }
                });
                mStore.setBoolean("unzipcompleted", true);
                return lastModified;
            } catch (Exception e) {
                Log.w("EXCEPTION", e);
                return null;
            } finally {
                zip.delete();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
            mTxtStatus.setText(values[1] == 0 ? R.string.download_downloading : R.string.download_unzipping);
            // Later is hidden once unzipping starts, because the old content is already gone and
            // the update can no longer be put off.
            if (values[1] == 1) {
                mBtnLater.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled(Long lastModified) {
            // Only a cancel after mUnzipping was set gets here with a value, so the flags are
            // still written; goHome is skipped because the activity is being destroyed.
            if (lastModified != null) {
                onInstalled(lastModified);
            }
        }

        @Override
        protected void onPostExecute(Long lastModified) {
            // On success the flags are written before HomeActivity is restarted; any failure
            // returns null and leaves the failed status and Retry on screen.
            if (lastModified != null) {
                onInstalled(lastModified);
                goHome();
            } else {
                mTxtStatus.setText(R.string.download_failed);
                mBtnRetry.setVisibility(View.VISIBLE);
            }
        }
    }
}
