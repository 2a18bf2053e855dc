package com.mivonia.professionalFrench.ui.resources.adapter;

import android.content.Context;

import com.mivonia.professionalFrench.model.ThreeDModel;

import java.util.HashMap;
import java.util.List;

/**
 * Tags with the 3D models under them. A row shows the model title.
 */
public class ThreeDModelAdapter extends HeaderListAdapter<ThreeDModel> {

    public ThreeDModelAdapter(Context context, List<String> listDataHeader,
                              HashMap<Integer, List<ThreeDModel>> listChildData, boolean isSection) {
        super(context, listDataHeader, listChildData, isSection);
    }

    @Override
    String getChildTitle(ThreeDModel item) {
        return item.getTitle();
    }
}
