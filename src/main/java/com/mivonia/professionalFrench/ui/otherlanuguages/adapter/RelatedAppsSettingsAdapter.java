/*
 * Shows related app titles with icons and, on a tap, confirms with the user before opening the
 * matching store page outside this app. The constructor ties the adapter to an activity, which
 * hosts the dialog and provides the application used to test connectivity. Each bound row carries
 * a listener that turns its title into a fixed link. That link goes to appNavigationlink, which
 * either warns about being offline or shows the confirmation built in setAppsAlertDialog. The name
 * and image lists are read in parallel by position.
 */
package com.mivonia.professionalFrench.ui.otherlanuguages.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalFrench.ProfessionalApplication;
import com.mivonia.professionalFrench.R;

import java.util.ArrayList;

public class RelatedAppsSettingsAdapter extends RecyclerView.Adapter<RelatedAppsSettingsAdapter.ItemViewHolder> {

    public Activity mContext;
    private ArrayList<String> myAppsNameList = new ArrayList<>();
    private ArrayList<Integer> myAppsImagesList = new ArrayList<>();
    private ProfessionalApplication appsApplication;

    /**
     * Both lists are stored as given, so later changes by the caller show through. The cast fails
     * with ClassCastException unless the activity's application is a ProfessionalApplication.
     */
    public RelatedAppsSettingsAdapter(Activity mContext,
                                      ArrayList<String> myAppsNameList,
                                      ArrayList<Integer> myAppsImagesList) {
        this.mContext = mContext;
        this.myAppsImagesList = myAppsImagesList;
        this.myAppsNameList = myAppsNameList;
        this.appsApplication = (ProfessionalApplication) (mContext).getApplication();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but attachToRoot stays false because RecyclerView
        // adds the row to itself when it needs it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appsname_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        try {
            holder.header_linear.setTag(position);
            // Names are indexed by the same position as images, and the item count comes from the
            // image list. A name list shorter than the image list throws here, and the exception
            // is only printed.
            holder.myAppsName.setText(myAppsNameList.get(position));
            holder.myAppsImages.setImageResource(myAppsImagesList.get(position));
            // The switch compares the whole title string. Any title without a case, including one
            // that differs only in spacing or punctuation, leaves the tap without effect.
            holder.header_linear.setOnClickListener(view -> {
                switch (myAppsNameList.get(position)) {
                    case "MSD Manual Consumer":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.consumer&hl=en&gl=US");
                        break;
                    case "Manual MSD público general":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.consumerSpanish&hl=en&gl=US");
                        break;
                    case "Le Manuel MSD grand public":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.consumerFrench&hl=en&gl=US");
                        break;
                    case "MSDマニュアル家庭版":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.consumerJapanese&hl=en&gl=US");
                        break;
                    case "默沙东诊疗手册（大众版）":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.consumerChinese&hl=en&gl=US");
                        break;
                    case "أدلة MSD للمستخدم":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.consumerArabic&hl=en&gl=US");
                        break;
                    case "MSD Manual Guide to Obstetrics":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.obstetrics&hl=en&gl=US");
                        break;
                    case "MSD Vet Manual":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.veterinary&hl=en&gl=US");
                        break;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView myAppsName;
        public final ImageView myAppsImages;
        public final LinearLayout header_linear;

        /**
         * Each inflated row resolves its title, icon and clickable container once here, and
         * binding then only sets their contents.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            myAppsName = (TextView) itemView.findViewById(R.id.myAppsName);
            myAppsImages = (ImageView) itemView.findViewById(R.id.myAppsImages);
            header_linear = (LinearLayout) itemView.findViewById(R.id.header_linear);
        }
    }

    /**
     * An offline tap shows only a toast; the confirmation dialog and the external launch happen
     * only when the application reports a network.
     */
    private void appNavigationlink(String appNavlink) {
        if (appsApplication.isNetworkAvailable()) {
            setAppsAlertDialog(appNavlink);
        } else {
            Toast.makeText(this.mContext, R.string.not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the image list, so that list decides how many positions are
        // bound.
        return myAppsImagesList.size();
    }

    /**
     * Because the dialog cannot be cancelled, back and outside taps are ignored until a button is
     * pressed. Proceed wraps the parsed link in an ACTION_VIEW intent started from the host
     * activity; no thanks just dismisses.
     */
    public void setAppsAlertDialog(final String applink) {
        new AlertDialog.Builder(this.mContext).setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(applink));
                        mContext.startActivity(intent);
                    }
                }).show();
    }
}
