package com.mivonia.professionalFrench.ui.resources.adapter;

import android.content.Context;

import com.mivonia.professionalFrench.model.LabtestModel;

import java.util.HashMap;
import java.util.List;

/**
 * Section names with the lab tests under them. A row shows the test name.
 */
public class LabTestAdapter extends HeaderListAdapter<LabtestModel> {

    public LabTestAdapter(Context context, List<String> listDataHeader,
                          HashMap<Integer, List<LabtestModel>> listChildData, boolean isSection) {
        super(context, listDataHeader, listChildData, isSection);
    }

    @Override
    String getChildTitle(LabtestModel item) {
        return item.getName();
    }
}
