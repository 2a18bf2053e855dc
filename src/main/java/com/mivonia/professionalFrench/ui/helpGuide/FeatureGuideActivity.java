package com.mivonia.professionalFrench.ui.helpGuide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.ui.home.HomeActivity;

/**
 * The app tour: a few pages on the app's features, one after another with Next, ended early with
 * Skip. The "FromPage" extra names the screen that opened it; opened from the FAQ it closes back
 * onto the FAQ, opened from anywhere else it goes on to the home screen.
 */
public class FeatureGuideActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String PAGE = "page";

    private String[] mGuideTitles, mGuideTexts;
    private int mGuidePage;
    private TextView mGuideTitle, mGuideText, mGuidePageNo;
    private Button mGuideSkip, mGuideNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_guide);
        mGuideTitles = getResources().getStringArray(R.array.guide_titles);
        mGuideTexts = getResources().getStringArray(R.array.guide_texts);
        mGuideTitle = findViewById(R.id.tvGuideTitle);
        mGuideText = findViewById(R.id.tvGuideText);
        mGuidePageNo = findViewById(R.id.tvGuidePageNo);
        mGuideSkip = findViewById(R.id.btnGuideSkip);
        mGuideNext = findViewById(R.id.btnGuideNext);
        mGuideSkip.setOnClickListener(this);
        mGuideNext.setOnClickListener(this);
        mGuidePage = savedInstanceState != null ? savedInstanceState.getInt(PAGE) : 0;
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE, mGuidePage);
    }

    @Override
    public void onClick(View v) {
        if (v == mGuideNext && mGuidePage < mGuideTitles.length - 1) {
            mGuidePage++;
            showPage();
        } else {
            // Skip, or Next on the last page
            close();
        }
    }

    private void showPage() {
        mGuideTitle.setText(mGuideTitles[mGuidePage]);
        mGuideText.setText(mGuideTexts[mGuidePage]);
        mGuidePageNo.setText((mGuidePage + 1) + " / " + mGuideTitles.length);
        boolean last = mGuidePage == mGuideTitles.length - 1;
        mGuideNext.setText(last ? R.string.guide_done : R.string.guide_next);
        mGuideSkip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }

    private void close() {
        if (!"FAQ".equals(getIntent().getStringExtra("FromPage"))) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
