/*
 * Lists EssayDetails rows the way CategoryDetailAdapter does, with the same row layout, icons and
 * click wiring, and adds filter to narrow the list by a case-insensitive substring of the
 * subtitle. It keeps two lists. allItems is a copy taken at construction. items is the caller's
 * own list, which filter empties and refills from allItems before calling notifyDataSetChanged.
 * Because items is the caller's list, filter rewrites it in place, and later changes the caller
 * makes to that list never reach allItems.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.model.EssayDetails;
import com.galnonia.englishessays.util.AppUtils;

import java.util.ArrayList;

public class SearchableCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * This empty list is replaced by the constructor's data.
     */
    ArrayList<EssayDetails> items = new ArrayList<EssayDetails>();
    /**
     * Snapshot from construction. filter always refills from it, so entries hidden by one query
     * come back with the next.
     */
    ArrayList<EssayDetails> allItems = new ArrayList<EssayDetails>();
    ItemClickListener listener;
    public SearchableCategoryAdapter(Context context, ArrayList<EssayDetails> data) {
        this.items = data;
        // Copies the element references, so the snapshot keeps every entry even after items is
        // cleared; data must not be null.
        this.allItems.addAll(data);
        this.context = context;
    }

    public void filter(String text) {
        // The query and the subtitles are both lower-cased, so "LIFE" matches "My life story";
        // text must not be null.
        text = text.toLowerCase();
        AppUtils.logDebug("filter: " + text);
        // Because items is the caller's list, the caller also sees it emptied and refilled.
        items.clear();

        AppUtils.logDebug("filter fullCatogoryArrayList: " + allItems.size());
        // A query that is blank or only whitespace restores everything. A non-blank query is
        // matched untrimmed, so " war" matches "Civil war" but not "War and peace".
        if (text.trim().length() == 0) {
            AppUtils.logDebug("filter length 0");
            items.addAll(allItems);
        } else {
            AppUtils.logDebug("filter else size:" + allItems.size());
            for (EssayDetails each : allItems) {
                // A null subtitle matches nothing, as binding shows it empty.
                if (each.getSubtitle() != null && each.getSubtitle().toLowerCase().contains(text)) {
                    AppUtils.logDebug("filter contains: "+ text);
                    items.add(each);
                }
            }
            AppUtils.logDebug("after filter size: "+items.size());
        }
        // Rebinds every row, since the change is not tracked entry by entry.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int readStatusResourceId;
        int favouriteResourceId;
        EssayDetails item = items.get(i);
        // A null entry is skipped, and the holder's views keep what they showed before.
        if (item != null) {

            // "1" in readStatus means read; null or other values show unread.
            if (item.getReadStatus() != null && item.getReadStatus().equals("1"))
                readStatusResourceId = R.drawable.read;
            else
                readStatusResourceId = R.drawable.unread;

            // "1" in favouriteStatus picks the favourite icon; otherwise the other icon.
            if (item.getFavouriteStatus() != null && item.getFavouriteStatus().equals("1"))
                favouriteResourceId = R.drawable.favourite;
            else
                favouriteResourceId = R.drawable.not_favourite;

            String author;

            if (item.getSubtitle() != null)
                author = item.getSubtitle().toString();
            else
                author = "";

            // The cast holds because onCreateViewHolder only creates SearchableCategoryViewHolder.
            SearchableCategoryViewHolder holder = (SearchableCategoryViewHolder) viewHolder;
            holder.text.setText(author);
            holder.readStatusIcon.setImageResource(readStatusResourceId);
            holder.favouriteIcon.setImageResource(favouriteResourceId);

            // Loaded on every bind and played on the subtitle only.
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.anim_recycler_item_show);
            holder.text.startAnimation(animation);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_detail_row, parent, false);
        SearchableCategoryViewHolder viewHolder = new SearchableCategoryViewHolder(view);
        return viewHolder;
    }

    public class SearchableCategoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public ImageView readStatusIcon;
        public ImageView favouriteIcon;
        public TextView text;
        public ImageView copyIcon;

        public SearchableCategoryViewHolder(View v) {
            super(v);
            this.text = v.findViewById(R.id.shortcut_text_id);
            this.readStatusIcon = v.findViewById(R.id.detill_row_read_status);
            this.favouriteIcon = v.findViewById(R.id.detill_row_favourite);
            this.copyIcon = (ImageView) v
                    .findViewById(R.id.detill_row_copy_clipbaord);
            // The row and all three icons share one handler; the listener tells them apart by the
            // View it receives.
            this.copyIcon.setOnClickListener(this);
            this.favouriteIcon.setOnClickListener(this);
            this.readStatusIcon.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener !=null){
                // The position indexes the current filtered items list, not allItems, and can be
                // RecyclerView.NO_POSITION (-1) during removal.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
