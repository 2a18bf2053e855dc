/*
 * Feeds an expandable list with FAQ questions as groups and their HTML answers as children. A
 * group position indexes the question list, and that question's text is then the key into the
 * answer map, so counts and children are both read through this two-step lookup. Rows passed back
 * for reuse are filled again, so the same views serve all groups and answers.
 */
package com.mivonia.professionalFrench.ui.about.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivonia.professionalFrench.R;
import com.mivonia.professionalFrench.ui.about.FAQFragment;
import com.mivonia.professionalFrench.utils.MyTagHandler;
import com.mivonia.professionalFrench.utils.TextViewLinkHandler;

import java.util.HashMap;
import java.util.List;

/**
 * The FAQ's questions (groups) and their answers (children). An answer is HTML; a tap on one of
 * its links goes to FAQFragment.callAlertDialog with the link's address, "mailto:" removed, so the
 * contact link hands over the bare e-mail address.
 */
public class FaqExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final FAQFragment mFaqFragment;
    private final List<String> mListDataHeader;
    /** Answers keyed by the question's text. */
    private final HashMap<String, List<String>> mListDataChild;

    public FaqExpandableListAdapter(Context context, FAQFragment faqFragment, List<String> listDataHeader,
                                    HashMap<String, List<String>> listDataChild) {
        this.mContext = context;
        this.mFaqFragment = faqFragment;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question must have an entry in the map; with none, get returns null and size()
        // throws. An empty list gives a question with zero answers.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change when the lists change, so false keeps the list from
        // relying on them across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused row keeps its old views, so only the text below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group, parent, false);
        }
        TextView header = convertView.findViewById(R.id.lblListHeader);
        header.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.faq_list_item, parent, false);
        }
        TextView answer = convertView.findViewById(R.id.lblListItem);
        // MyTagHandler is given the tags that Html.fromHtml does not handle itself; no image
        // getter is passed.
        answer.setText(Html.fromHtml((String) getChild(groupPosition, childPosition), null, new MyTagHandler()));
        // A new handler is set on every bind, so a reused row reports its link taps for the answer
        // it now shows.
        answer.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                // The replace removes "mailto:" wherever it occurs; a link without it is passed
                // unchanged.
                mFaqFragment.callAlertDialog(url.replace("mailto:", ""));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
