package com.mivonia.professionalFrench;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;

/**
 * The application: applies the stored dark mode, holds the folders the content pack and the
 * downloaded videos live in, tells whether a network is up, and opens the Wi-Fi settings or hides
 * the keyboard for the screens.
 */
public class ProfessionalApplication extends Application {

    private static ProfessionalApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The dark mode chosen in the settings holds from the start.
        if (StorageUtil.getInstance(this).getBoolean("dark_mode")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /** The app's private files folder; the content pack is unzipped into its MSDProfessionalFR. */
    public static File getFilesDirectory() {
        return mInstance.getFilesDir();
    }

    /** The app's folder on external storage (the downloaded videos). */
    public static File getExternalFileDirectory() {
        return mInstance.getExternalFilesDir(null);
    }

    public boolean isNetworkAvailable() {
        return new ConnectionDetector(this).isConnectingToInternet();
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w("EXCEPTION", e);
        }
    }

    public static void hideInputWindow(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }
}
