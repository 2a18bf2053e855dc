package com.mivonia.professionalFrench.ui.helpGuide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivonia.professionalFrench.R;

/**
 * The app tour, opened from the FAQ: a few pages on the app's features, one after another with
 * Next, ended early with Skip. It closes back onto the FAQ.
 */
public class FeatureGuideActivity extends AppCompatActivity implements View.OnClickListener {

    private String[] mGuideTitles, mGuideTexts;
    private int mGuidePage;
    private TextView mGuideTitle, mGuideText;
    private Button mGuideSkip, mGuideNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_guide);
        mGuideTitles = getResources().getStringArray(R.array.guide_titles);
        mGuideTexts = getResources().getStringArray(R.array.guide_texts);
        mGuideTitle = findViewById(R.id.tvGuideTitle);
        mGuideText = findViewById(R.id.tvGuideText);
        mGuideSkip = findViewById(R.id.btnGuideSkip);
        mGuideNext = findViewById(R.id.btnGuideNext);
        mGuideSkip.setOnClickListener(this);
        mGuideNext.setOnClickListener(this);
        showPage();
    }

    @Override
    public void onClick(View v) {
        if (v == mGuideNext && mGuidePage < mGuideTitles.length - 1) {
            mGuidePage++;
            showPage();
        } else {
            // Skip, or Next on the last page
            finish();
        }
    }

    private void showPage() {
        mGuideTitle.setText(mGuideTitles[mGuidePage]);
        mGuideText.setText(mGuideTexts[mGuidePage]);
        boolean last = mGuidePage == mGuideTitles.length - 1;
        mGuideNext.setText(last ? R.string.guide_done : R.string.guide_next);
        mGuideSkip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }
}
