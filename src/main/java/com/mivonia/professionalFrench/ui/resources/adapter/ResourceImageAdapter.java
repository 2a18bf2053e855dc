package com.mivonia.professionalFrench.ui.resources.adapter;

import android.content.Context;

import com.mivonia.professionalFrench.model.MediaResponse;

import java.util.HashMap;
import java.util.List;

/**
 * Headers (tags or section names) with the media under them: images, figures, audio, tables and
 * quizzes. A row shows the media title.
 */
public class ResourceImageAdapter extends HeaderListAdapter<MediaResponse> {

    public ResourceImageAdapter(Context context, List<String> listDataHeader,
                                HashMap<Integer, List<MediaResponse>> listChildData, boolean isSection) {
        super(context, listDataHeader, listChildData, isSection);
    }

    @Override
    String getChildTitle(MediaResponse item) {
        return item.getTitle();
    }
}
