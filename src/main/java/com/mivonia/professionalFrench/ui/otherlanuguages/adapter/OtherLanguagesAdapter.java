/*
 * Lists sibling app titles with their icons and, when one is tapped, offers to leave this app and
 * open that title's store page. The host activity serves as both the dialog owner and the source
 * of the application object used for the connectivity check. Binding attaches a listener that maps
 * the row's title text to a fixed link. The link passes through appNavigationlink, which either
 * shows an offline toast or calls setAppsAlertDialog, whose confirm button launches a view intent.
 * Titles and icons are paired by index across the two lists.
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

public class OtherLanguagesAdapter extends RecyclerView.Adapter<OtherLanguagesAdapter.ItemViewHolder> {

    public Activity mContext;
    private ArrayList<String> myAppsNameList = new ArrayList<>();
    private ArrayList<Integer> myAppsImagesList = new ArrayList<>();
    private ProfessionalApplication appsApplication;

    /**
     * Keeps the caller's lists by reference without copying them. The cast requires the activity's
     * application to be a ProfessionalApplication; any other application class makes the
     * constructor throw ClassCastException.
     */
    public OtherLanguagesAdapter(Activity mContext,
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
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appsname_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        try {
            holder.header_linear.setTag(position);
            // The name list must have at least as many entries as the image list, because
            // getItemCount counts images. A shorter name list makes get throw here, and the catch
            // only prints the trace.
            holder.myAppsName.setText(myAppsNameList.get(position));
            holder.myAppsImages.setImageResource(myAppsImagesList.get(position));
            // The tap is resolved by the exact title text at this position. A title that matches
            // no case label does nothing, so list entries must equal the labels character for
            // character.
            holder.header_linear.setOnClickListener(view -> {
                switch (myAppsNameList.get(position)) {
                    case "MSD Manual Professional":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professional&hl=en-IN");
                        break;
                    case "Manual MSD versión pro":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professionalSpanish&hl=en&gl=US");
                        break;
                    case "MSDマニュアルプロフェッショナル版":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professionalJapanese&hl=en&gl=US");
                        break;
                    case "默沙东诊疗手册（医学专业人士版）":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professionalChinese&hl=en&gl=US");
                        break;
                    case "Manual MSD para Profissionais":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professionalPortugese&hl=en&gl=US");
                        break;
                    case "Manuale MSD Professionisti":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professionalItalian&hl=en&gl=US");
                        break;
                    case "Справочник MSD профи":
                        appNavigationlink("https://play.google.com/store/apps/details?id=com.mivonia.professionalRussian&hl=en&gl=US");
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
         * Looks up the three child views once per inflated row, so rebinding a recycled holder
         * reuses them instead of searching again.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            myAppsName = (TextView) itemView.findViewById(R.id.myAppsName);
            myAppsImages = (ImageView) itemView.findViewById(R.id.myAppsImages);
            header_linear = (LinearLayout) itemView.findViewById(R.id.header_linear);
        }
    }

    /**
     * Checks connectivity before offering the link, so a tap while offline only shows a short
     * toast and never opens the dialog.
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
        return myAppsImagesList.size();
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it and the user must
     * pick a button. Proceed parses the link into an ACTION_VIEW intent that the system routes to
     * a matching app; the other button only dismisses the dialog.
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
