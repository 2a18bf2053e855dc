/*
 * Builds the settings screen, which has three preferences: the image download mode, dark mode and
 * the daily pearl toggle. onCreateView binds the views, initialCheck paints each row from flags
 * kept in StorageUtil, and clickListener then wires the row and switch handlers that write those
 * flags back. The image row opens a confirmation dialog. Proceeding either launches
 * DownloadActivity, or reports the choice to a server and deletes the local images folder, and
 * both paths update the "ImageDefault" key. The toolbar title, which lives in the host activity,
 * is switched to the settings title on attach and resume and restored on detach from the stored
 * "Home" key.
 */
package com.mivonia.professionalFrench.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.analytics.AnalyticsUtils;
import com.mivonia.professionalFrench.services.ConnectionDetector;
import com.mivonia.professionalFrench.services.RetrofitRestClient;
import com.mivonia.professionalFrench.ui.DownloadActivity;
import com.mivonia.professionalFrench.ui.about.AboutHomeFragment;
import com.mivonia.professionalFrench.utils.FileUtils;
import com.mivonia.professionalFrench.utils.StorageUtil;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout set_image_download;
    private StorageUtil mStore;
    private ImageView setting_downlaoad_image, setting_darkbutton, setting_pearl;
    private TextView setting_downlaoad_text, setting_dm_Text,textView, setting_pearl_text;
    private ActionMode mActionMode;
    /**
     * Toolbar text read in onAttach before it is overwritten. onDetach falls back to it only when
     * it is not empty and not the About title.
     */
    private String parentTitle = "";
    private SwitchCompat switch_darkmode_setting, switch_pearl_setting;
    /**
     * Storage key for the pearl toggle, shared by initialCheck, the switch listener and
     * showPearlSettingsDialog.
     */
    private static final String SHOW_PEARL_OF_THE_DAY = "show_pearl_of_the_day";
    /**
     * Cached copies of stored flags. Each dialog and callback rereads them from storage before
     * use, so they never act as the source of truth.
     */
    private boolean isDownloaded;
    boolean isDark;
    /**
     * Empty until the About icon is tapped. After that, onClick's last branch also opens About for
     * any other view routed to this listener.
     */
    private String nextFragment = "";
    private Bundle bundle = null;
    /**
     * Error panel that is only hidden here, by the button2 branch of onClick.
     */
    private LinearLayout mErrorPage;
    private ProfessionalApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        setting_downlaoad_image = view.findViewById(R.id.setting_downlaoad_image);
        setting_downlaoad_text = view.findViewById(R.id.setting_downlaoad_text);
        set_image_download = view.findViewById(R.id.set_image_download);
        setting_darkbutton = view.findViewById(R.id.setting_darkbutton);
        setting_dm_Text = view.findViewById(R.id.setting_dm_T);
        switch_darkmode_setting = view.findViewById(R.id.switch_darkmode_setting);
        setting_pearl = view.findViewById(R.id.setting_pearl);
        setting_pearl_text = view.findViewById(R.id.setting_pearl_t);
        switch_pearl_setting = view.findViewById(R.id.switch_pearl_setting);
        // Held for the "ImageDefault", "Home" and "ContentSettings" keys. Other code calls
        // StorageUtil.getInstance(getActivity()) directly for the dark mode, pearl and download
        // flags.
        mStore = StorageUtil.getInstance(getActivity());
        mErrorPage = view.findViewById(R.id.mErrorPage);
        // The title view belongs to the activity layout, not this fragment's view, so it is looked
        // up on getActivity(). It was already found once in onAttach.
        textView = getActivity().findViewById(R.id.toolbartext);
        textView.setText(R.string.setting);

        application = (ProfessionalApplication) getActivity().getApplication();
        ImageView mIvBmbPrevious = view.findViewById(R.id.mIvBmbPrevious);
        mIvBmbPrevious.setOnClickListener(this);

        ImageView mAboutList = view.findViewById(R.id.mIvLcAbout);
        mAboutList.setOnClickListener(this);

        // Base colours follow dark mode only. initialCheck then repaints the download and pearl
        // rows from their own flags, so these values survive only where those flags are false.
        if (StorageUtil.getInstance(getActivity()).getBoolean("dark_mode")) {

            setting_pearl_text.setTextColor(getResources().getColor(R.color.darkmode_color));
            setting_downlaoad_text.setTextColor(getResources().getColor(R.color.darkmode_color));
            setting_dm_Text.setTextColor(getResources().getColor(R.color.darkmode_color));
            setting_pearl.setImageResource(R.drawable.pearl_setting_darkmode);

        } else {

            setting_pearl_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
            setting_downlaoad_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
            setting_dm_Text.setTextColor(getResources().getColor(R.color.bottomBarColor));
            setting_pearl.setImageResource(R.drawable.setting_pearl);

        }

        // initialCheck calls setChecked before clickListener registers the switch listeners, so
        // painting the stored state fires no listener. Otherwise a stored pearl value of false
        // would pop the pearl dialog on every open.
        initialCheck();
        clickListener();

        return view;
    }


    /**
     * Captures the title shown before this fragment so onDetach can restore it, then shows the
     * settings title. Any exception, such as the toolbar view being absent, is printed and
     * ignored.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                textView = activity.findViewById(R.id.toolbartext);
                parentTitle = textView.getText().toString();
                textView.setText(R.string.setting);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Restores the toolbar title by matching the stored "Home" key case-insensitively. Both
     * branches map the same keys, and they differ only in the fallback for an unknown key. For
     * example, with "Home" = "News" the news title is shown either way. With an unknown key, the
     * captured parentTitle is shown if one exists, and the settings string otherwise.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // An empty parentTitle means onAttach captured nothing. The About title is excluded
            // because About is opened on top of this screen, so restoring it would leave the wrong
            // title behind.
            if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    textView.setText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    textView.setText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    textView.setText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    textView.setText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    textView.setText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    textView.setText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    textView.setText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    textView.setText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    textView.setText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    textView.setText(R.string.sync_now);
                } else if (mStore.getString("Home").equalsIgnoreCase("Setting")) {
                    textView.setText(R.string.settings);
                } else {
                    textView.setText(parentTitle);
                }
            } else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    textView.setText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    textView.setText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    textView.setText(R.string.setting);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    textView.setText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    textView.setText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    textView.setText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    textView.setText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("AppsList")) {
                    textView.setText(R.string.other_languages);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    textView.setText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    textView.setText(R.string.sync_now);
                } else if (mStore.getString("Home").equalsIgnoreCase("Setting")) {
                    textView.setText(R.string.settings);
                } else {
                    textView.setText(getString(R.string.settings));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the title each time the screen returns to the foreground, since a fragment added on
     * top, such as About, can change it.
     */
    @Override
    public void onResume() {
        super.onResume();
        textView.setText(R.string.setting);
    }
    /**
     * Shared click handler. In this file only the back arrow (mIvBmbPrevious) and the About icon
     * (mIvLcAbout) are registered with it. The button1 and button2 branches handle ids of the
     * error page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button1) {
            ProfessionalApplication.openWifiSettings(getActivity());
        } else if (id == R.id.button2) {
            mErrorPage.setVisibility(View.GONE);
        } else if (id == R.id.mIvLcAbout) {
            // The bundle receives the value nextFragment had before this tap. That is empty on the
            // first tap and "AboutHomeFragment" on later taps, because the field is assigned after
            // the put.
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", nextFragment);
            nextFragment = "AboutHomeFragment";
            this.bundle = null;
            AboutHomeFragment mAboutHomeFragment = new AboutHomeFragment();
            mAboutHomeFragment.setArguments(bundle);
            // Uses add rather than replace, so this fragment stays underneath. A back press pops
            // the transaction and returns here, where onResume resets the title.
            getActivity().getFragmentManager().beginTransaction().addToBackStack("SettingFragment")
                    .add(R.id.container_fragment, mAboutHomeFragment).commit();
        } else if (id == R.id.mIvBmbPrevious) {
            // Any action mode is ended before the back press is handed to the activity, so it does
            // not outlive the screen.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            getActivity().onBackPressed();
        } else if (nextFragment.equals("AboutHomeFragment")) {
            Bundle bundle = new Bundle();
            bundle.putString("nextFragment", nextFragment);
            AboutHomeFragment mAboutHomeFragment = new AboutHomeFragment();
            mAboutHomeFragment.setArguments(bundle);
            getActivity().getFragmentManager().beginTransaction().addToBackStack("SettingFragment")
                    .add(R.id.container_fragment, mAboutHomeFragment).commit();
        }
    }

    /**
     * Paints all three rows from storage. It must run after the views are bound and before the
     * listeners are attached, because it calls setChecked on both switches.
     */
    public void initialCheck() {

        isDark = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode", false);
        isDownloaded = StorageUtil.getInstance(getActivity()).getBoolean("images_downloaded_setting");


        // When the downloaded flag is set, it wins over dark mode for the download row. That row
        // only takes a dark-mode colour when nothing is downloaded.
        if (isDownloaded) {
            setting_downlaoad_image.setImageResource(R.drawable.setting_download_click);
            setting_downlaoad_text.setTextColor(getResources().getColor(R.color.settings_color));
        } else {
            setting_downlaoad_image.setImageResource(R.drawable.setting_downima);
            if (isDark) {
                setting_downlaoad_text.setTextColor(getResources().getColor(R.color.darkmode_color));
            } else {
                setting_downlaoad_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
            }

        }

        if (isDark) {
            setting_darkbutton.setImageResource(R.drawable.sun_orange_darkmode);
            setting_dm_Text.setTextColor(getResources().getColor(R.color.settings_color));
            switch_darkmode_setting.setChecked(true);
        } else {
            setting_darkbutton.setImageResource(R.drawable.moon_new);
            setting_dm_Text.setTextColor(getResources().getColor(R.color.bottomBarColor));
            switch_darkmode_setting.setChecked(false);
        }



        // Missing pearl setting defaults to false, which shows the row unhighlighted in the colour
        // matching the theme.
        boolean isPearlSettingsEnabled = StorageUtil.getInstance(getActivity()).getBoolean(SHOW_PEARL_OF_THE_DAY, false);
        if (isPearlSettingsEnabled) {
            setting_pearl.setImageResource(R.drawable.setting_pearl_click);
            setting_pearl_text.setTextColor(getResources().getColor(R.color.settings_color));
            switch_pearl_setting.setChecked(true);
        } else {
            switch_pearl_setting.setChecked(false);
            if (isDark) {
                setting_pearl_text.setTextColor(getResources().getColor(R.color.darkmode_color));
                setting_pearl.setImageResource(R.drawable.pearl_setting_darkmode);
            } else {
                setting_pearl_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
                setting_pearl.setImageResource(R.drawable.setting_pearl);
            }
        }

    }

    public void clickListener() {

        ///////////// changing image settings ///////////////
        set_image_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is highlighted as soon as it is tapped. Cancel in
                // openContentSettingsDialog repaints it from the stored downloaded flag.
                setting_downlaoad_image.setImageResource(R.drawable.setting_download_click);
                setting_downlaoad_text.setTextColor(getResources().getColor(R.color.settings_color));

                // The message follows the current mode. "ImagesOnline" gets an offer to store
                // images on the device. "ImagesOnDevice", "ImagesFigureOnly" or an empty value
                // gets an offer to switch to online images. Any other value opens no dialog and
                // leaves the row highlighted.
                if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
                    openContentSettingsDialog(getString(R.string.image_on_device_info_txt));
                } else {
                    if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice") || mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                        openContentSettingsDialog(getString(R.string.image_online_Info_txt));
                    } else {
                        if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("")) {
                            openContentSettingsDialog(getString(R.string.image_online_Info_txt));
                        }
                    }
                }
            }
        });

        ////////////// Dark mode settings ////////////
        switch_darkmode_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // setDefaultNightMode applies app-wide through AppCompat and can recreate running
            // activities. The flag is persisted so that onCreateView and initialCheck pick the
            // matching colours next time.
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    setting_darkbutton.setImageResource(R.drawable.sun_orange_darkmode);
                    setting_dm_Text.setTextColor(getResources().getColor(R.color.settings_color));
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    StorageUtil.getInstance(getActivity()).setBoolean("dark_mode",true);
                } else {
                    setting_darkbutton.setImageResource(R.drawable.moon_new);
                    setting_dm_Text.setTextColor(getResources().getColor(R.color.bottomBarColor));
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    StorageUtil.getInstance(getActivity()).setBoolean("dark_mode",false);

                }
            }
        });

        // Turning the pearl switch on saves true immediately. Turning it off saves nothing here,
        // and the stored value is decided by the buttons of showPearlSettingsDialog.
        switch_pearl_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setting_pearl.setImageResource(R.drawable.setting_pearl_click);
                    setting_pearl_text.setTextColor(getResources().getColor(R.color.settings_color));
                    StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, true);
                } else {
                    // The dialog is shown first and the row is then painted as off. If the user
                    // answers Yes, the dialog re-checks the switch, which re-enters this listener
                    // with isChecked true and repaints the row as on.
                    showPearlSettingsDialog();
                    setting_pearl.setImageResource(R.drawable.setting_pearl);
                    // Dark mode is reread because it may have changed since initialCheck, and the
                    // off colours depend on it.
                    isDark = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode", false);

                    if (isDark) {
                        setting_pearl_text.setTextColor(getResources().getColor(R.color.darkmode_color));
                        setting_pearl.setImageResource(R.drawable.pearl_setting_darkmode);
                    } else {
                        setting_pearl_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
                        setting_pearl.setImageResource(R.drawable.setting_pearl);
                    }
                }
            }
        });
    }

    /**
     * The dialog is not cancelable, so the user must pick Yes or No. Yes stores true and re-checks
     * the switch. No stores false, and its setChecked(false) fires no listener because the switch
     * is already off.
     */
    private void showPearlSettingsDialog() {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setCancelable(false)
                .setMessage(R.string.pearl_of_the_day_settings).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, true);
                setting_pearl.setImageResource(R.drawable.setting_pearl_click);
                setting_pearl_text.setTextColor(getResources().getColor(R.color.settings_color));
                switch_pearl_setting.setChecked(true);
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.no_never, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, false);
                switch_pearl_setting.setChecked(false);
                dialog.dismiss();
            }
        }).show();

    }


    /**
     * Confirms an image-mode change with the given message. isDark is read once here and used by
     * both button handlers when they repaint the download row.
     */
    private void openContentSettingsDialog(String txtMessage) {
        isDark = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode", false);

        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setCancelable(false)
                .setMessage(txtMessage).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                isDownloaded = StorageUtil.getInstance(getActivity()).getBoolean("images_downloaded_setting", false);

                if (isDownloaded) {
                    setting_downlaoad_text.setTextColor(getResources().getColor(R.color.settings_color));
                    setting_downlaoad_image.setImageResource(R.drawable.setting_download_click);
                } else {
                    setting_downlaoad_image.setImageResource(R.drawable.setting_downima);
                    if (isDark) {
                        setting_downlaoad_text.setTextColor(getResources().getColor(R.color.darkmode_color));
                    } else {
                        setting_downlaoad_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
                    }
                }

                dialog.dismiss();
            }
        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Going from online images to on-device images needs a connection. Without one,
                // only a toast is shown and no key changes.
                if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
                    if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
                        mStore.setBoolean("ContentSettings", true);
                        // "ContentSettings" and "ImageDefault" are stored before DownloadActivity
                        // starts. The host activity is then finished, which takes effect after
                        // this handler returns, so getActivity() is still usable for the lines
                        // below.
                        mStore.setString("ImageDefault", "ImagesFigureOnly");
                        Intent getImagesOnDeviceIntent = new Intent(getActivity(), DownloadActivity.class);
                        startActivity(getImagesOnDeviceIntent);
                        getActivity().finish();
                        AnalyticsUtils.getInstance().postEvents(getActivity(),"Full_Content","","","");

                        // The row is repainted in the not-downloaded colours, while the downloaded
                        // flag is set to true just after.
                        setting_downlaoad_image.setImageResource(R.drawable.setting_downima);
                        if (isDark) {
                            setting_downlaoad_text.setTextColor(getResources().getColor(R.color.darkmode_color));
                        } else {
                            setting_downlaoad_text.setTextColor(getResources().getColor(R.color.bottomBarColor));
                        }

                        StorageUtil.getInstance(getActivity()).setBoolean("images_downloaded_setting", true);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // On-device modes and the empty value all switch to online images through
                    // getUserOperationMethod.
                    if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice") || mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
                        AnalyticsUtils.getInstance().postEvents(getActivity(),"Minimum_Content","","","");
                        getUserOperationMethod();

                    } else {
                        if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("")) {
                            getUserOperationMethod();

                        }
                    }
                }
                // Runs for every Proceed path, including the no-connection toast.
                dialog.dismiss();
            }
        }).show();

    }


    /**
     * Switches to online images. With a network, it first reports the choice to the server and
     * does the local cleanup only in onResponse, which Retrofit calls for any HTTP reply whatever
     * its body or status. Without a network, the same cleanup runs at once, without the server
     * call and without repainting the row.
     */
    @SuppressLint("HardwareIds")
    void getUserOperationMethod() {

        if (application.isNetworkAvailable()) {
            // ANDROID_ID is sent as the device identifier in the request, which is why the
            // HardwareIds lint check is suppressed.
            final String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Call<Boolean> rssCall = new RetrofitRestClient().urlInfoRetrofit("https://api.provider.example/").getUserOperationResponse("manuals/v1/setuseroption", "professional", "fr", "MSD", android_id, "Min", "Android");
            // enqueue delivers the callbacks later, possibly after the fragment is detached, so they
            // use the application rather than the activity.
            rssCall.enqueue(new Callback<Boolean>() {
                @Override
                public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                    try {
                        // The images folder is the nested path app folder, "~", "media", "manual",
                        // "professional", "images" under the files directory. It is rebuilt
                        // identically in the offline branch below.
                        File MSDFR_professional_App = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                        if (!MSDFR_professional_App.exists()) {
                            // If the app folder is missing, the back stack is popped but the
                            // method carries on. Deleting a path that does not exist returns false
                            // and has no other effect.
                            getFragmentManager().popBackStack();

                        }
                        File tildeFile = new File(MSDFR_professional_App.getAbsolutePath(), "~");
                        File mediaFile = new File(tildeFile.getAbsolutePath(), "media");
                        File manualFile = new File(mediaFile.getAbsolutePath(), "manual");
                        File professionalFile = new File(manualFile.getAbsolutePath(), "professional");
                        File imagesFile = new File(professionalFile.getAbsolutePath(), "images");
                        // The deleted images are what the stored "ImageDefault" value switches
                        // away from, so the files are removed before the key changes to
                        // "ImagesOnline".
                        deleteRecursive(imagesFile);
                        mStore.setString("ImageDefault", "ImagesOnline");
                        // The stored value keeps the literal double quotes around Min.
                        // FileUtils.appDetailjsFileCreation is called right after it is stored.
                        mStore.setString("appDetailText", "\"Min\"");
                        FileUtils.appDetailjsFileCreation(application);

                        mStore.setBoolean("ContentSettings", false);
                        Toast.makeText(application, application.getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();

                        setting_downlaoad_image.setImageResource(R.drawable.setting_downima);

                        isDark = StorageUtil.getInstance(application).getBoolean("dark_mode", false);

                        if (isDark) {
                            setting_downlaoad_text.setTextColor(application.getResources().getColor(R.color.darkmode_color));
                        } else {
                            setting_downlaoad_text.setTextColor(application.getResources().getColor(R.color.bottomBarColor));
                        }

                        StorageUtil.getInstance(application).setBoolean("images_downloaded_setting", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<Boolean> call, Throwable t) {
                    // On a failed call nothing is stored or deleted, so the previous image mode
                    // stays in effect.
                    Toast.makeText(application, "We could not process your request now.\n Please try again later", Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            // Offline path. It performs the same deletion and key updates as onResponse, but the
            // download row keeps whatever colours the tap left.
            try {
                File MSDFR_professional_App = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
                if (!MSDFR_professional_App.exists()) {
                    getFragmentManager().popBackStack();

                }
                File tildeFile = new File(MSDFR_professional_App.getAbsolutePath(), "~");
                File mediaFile = new File(tildeFile.getAbsolutePath(), "media");
                File manualFile = new File(mediaFile.getAbsolutePath(), "manual");
                File professionalFile = new File(manualFile.getAbsolutePath(), "professional");
                File imagesFile = new File(professionalFile.getAbsolutePath(), "images");
                deleteRecursive(imagesFile);
                mStore.setString("ImageDefault", "ImagesOnline");
                mStore.setString("appDetailText", "\"Min\"");
                FileUtils.appDetailjsFileCreation(getActivity());

                mStore.setBoolean("ContentSettings", false);
                Toast.makeText(getActivity(), getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();

                StorageUtil.getInstance(getActivity()).setBoolean("images_downloaded_setting", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Depth-first delete. Children are removed before their parent because File.delete only
     * removes empty directories. For example, images/a/b.png is deleted in the order b.png, a,
     * images. listFiles returns null on an I/O error, in which case only the delete of the entry
     * itself is tried. The boolean results are ignored, so a failed delete is silent.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);
            }

            fileOrDirectory.delete();
        }
    }
}
