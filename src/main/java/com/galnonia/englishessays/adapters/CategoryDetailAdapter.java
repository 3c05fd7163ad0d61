/*
 * Shows EssayDetails entries in a RecyclerView. Each row has a subtitle text, a read icon, a
 * favourite icon and a copy icon, and taps go to one ItemClickListener. onCreateViewHolder
 * inflates category_detail_row, and the new holder looks up its views and registers itself as the
 * click handler for the row and its three icons. onBindViewHolder then fills one holder from the
 * entry at the requested position. The constructor keeps a reference to the caller's list rather
 * than a copy, so changes to it show after the caller notifies the adapter.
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

import java.util.ArrayList;

public class CategoryDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Replaced by the constructor's list. getItemCount calls size on it, so that list must not be
     * null.
     */
    ArrayList<EssayDetails> items = null;
    /**
     * Stays null until setOnItemClickListener is called; taps before then are dropped in onClick.
     */
    ItemClickListener listener;
    public CategoryDetailAdapter(Context context, ArrayList<EssayDetails> data) {
        this.items = data;
        this.context = context;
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
        // i is the position RecyclerView asks to bind, from 0 to getItemCount() - 1.
        EssayDetails item = items.get(i);
        // A null entry is skipped, and the holder's views keep whatever they showed before.
        if (item != null) {

            // A readStatus equal to "1" marks the row as read; any other value, including null,
            // shows the unread icon.
            if (item.getReadStatus() != null && item.getReadStatus().equals("1"))
                readStatusResourceId = R.drawable.read;
            else
                readStatusResourceId = R.drawable.unread;

            // A favouriteStatus equal to "1" selects the favourite icon; anything else selects the
            // other one.
            if (item.getFavouriteStatus() != null && item.getFavouriteStatus().equals("1"))
                favouriteResourceId = R.drawable.favourite;
            else
                favouriteResourceId = R.drawable.not_favourite;

            String author;

            // A null subtitle becomes an empty string, so the row shows no text.
            if (item.getSubtitle() != null)
                author = item.getSubtitle().toString();
            else
                author = "";

            // The cast holds because onCreateViewHolder only creates CategoryDetailViewHolder.
            CategoryDetailViewHolder holder = (CategoryDetailViewHolder) viewHolder;
            holder.text.setText(author);
            holder.readStatusIcon.setImageResource(readStatusResourceId);
            holder.favouriteIcon.setImageResource(favouriteResourceId);

            // The animation is loaded again on every bind and played on the subtitle only, so it
            // replays each time a row is rebound while scrolling.
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.anim_recycler_item_show);
            holder.text.startAnimation(animation);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_detail_row, parent, false);
        CategoryDetailViewHolder viewHolder = new CategoryDetailViewHolder(view);
        return viewHolder;
    }

    public class CategoryDetailViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView readStatusIcon;
        public ImageView favouriteIcon;
        public TextView text;
        /**
         * Gets a click handler below, but binding never changes its image.
         */
        public ImageView copyIcon;

        public CategoryDetailViewHolder(View v) {
            super(v);
            this.text = v.findViewById(R.id.shortcut_text_id);
            this.readStatusIcon = v.findViewById(R.id.detill_row_read_status);
            this.favouriteIcon = v.findViewById(R.id.detill_row_favourite);
            this.copyIcon = (ImageView) v
                    .findViewById(R.id.detill_row_copy_clipbaord);
            // The row and all three icons share one handler, so the listener gets the tapped View
            // and must tell the icons apart by it.
            this.copyIcon.setOnClickListener(this);
            this.favouriteIcon.setOnClickListener(this);
            this.readStatusIcon.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row is being
                // removed or the data changed before the next layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
