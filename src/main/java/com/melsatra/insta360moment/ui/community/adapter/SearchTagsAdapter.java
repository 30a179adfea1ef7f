/*
 * Turns tag lists into Row entries, each holding a Tag and its section, and serves them as list
 * rows and, through the sticky-headers library, as section headers. setSuggestions builds history
 * rows followed by recommended rows, and setResults builds result rows only; both replace the
 * whole list. Taps report the tag name and its section to the listener given at construction, so
 * the caller can tell a history tap from a recommended or result tap. Header ids come from the
 * section, so consecutive rows of one section share one header.
 */
package com.melsatra.insta360moment.ui.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.community.bean.struct.Tag;
import com.melsatra.insta360moment.ui.community.viewholder.StickyHeaderViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag rows of the tags search page. Suggestions come in two sections with sticky headers
 * ("History", "Recommended"); results have no header.
 */
public class SearchTagsAdapter extends RecyclerView.Adapter<SearchTagsAdapter.TagViewHolder>
        implements StickyRecyclerHeadersAdapter<StickyHeaderViewHolder> {

    /**
     * Section values also serve as header ids; SECTION_RESULT maps to no header.
     */
    public static final int SECTION_RESULT = 0;
    public static final int SECTION_HISTORY = 1;
    public static final int SECTION_RECOMMEND = 2;

    public interface OnTagClickListener {
        void onTagClick(String tag, int section);
    }

    /**
     * Pairs a tag with the section it was listed under.
     */
    private static class Row {
        final Tag mTag;
        final int mSection;

        Row(Tag tag, int section) {
            mTag = tag;
            mSection = section;
        }
    }

    private final List<Row> mRows = new ArrayList<>();
    private final OnTagClickListener mListener;

    public SearchTagsAdapter(OnTagClickListener listener) {
        mListener = listener;
    }

    public void setSuggestions(List<String> history, List<Tag> recommended) {
        mRows.clear();
        for (String tag : history) {
            // History entries are plain names, so they are wrapped in a Tag with a post count of
            // 0, which hides their count text.
            mRows.add(new Row(new Tag(tag, 0), SECTION_HISTORY));
        }
        for (Tag tag : recommended) {
            mRows.add(new Row(tag, SECTION_RECOMMEND));
        }
        notifyDataSetChanged();
    }

    public void setResults(List<Tag> tags) {
        mRows.clear();
        for (Tag tag : tags) {
            mRows.add(new Row(tag, SECTION_RESULT));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the tag name at the position; a position outside the rows throws
     * IndexOutOfBoundsException from the list.
     */
    public String getTag(int position) {
        return mRows.get(position).mTag.mName;
    }

    public int getSection(int position) {
        return mRows.get(position).mSection;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        final Row row = mRows.get(position);
        // Names get a leading '#', so a tag named travel shows as #travel.
        holder.mTvName.setText("#" + row.mTag.mName);
        // The count shows only for positive post counts; hiding it in the else branch also clears
        // a count left on a recycled holder.
        if (row.mTag.mPostCount > 0) {
            holder.mTvCount.setVisibility(View.VISIBLE);
            holder.mTvCount.setText(holder.itemView.getContext().getString(R.string.community_tag_posts_count, row.mTag.mPostCount));
        } else {
            holder.mTvCount.setVisibility(View.GONE);
        }
        // The listener is set on every bind and captures this row, so a recycled holder reports
        // its current tag.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTagClick(row.mTag.mName, row.mSection);
            }
        });
    }

    /**
     * Negative ids mean "no header" for the sticky-headers decoration.
     */
    @Override
    public long getHeaderId(int position) {
        // History rows get id 1 and recommended rows id 2, so the decoration starts a new header
        // where the id changes; result rows get -1.
        int section = mRows.get(position).mSection;
        return section == SECTION_RESULT ? -1 : section;
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new StickyHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_sticky_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder holder, int position) {
        // Only history and recommended rows have headers, so any section other than history is
        // titled as recommended.
        holder.mHeaderTitle.setText(mRows.get(position).mSection == SECTION_HISTORY ? R.string.community_search_history : R.string.community_search_recommend);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvName;
        public TextView mTvCount;

        public TagViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.community_item_tag_name);
            mTvCount = itemView.findViewById(R.id.community_item_tag_count);
        }
    }
}
