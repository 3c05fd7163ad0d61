/*
 * Lists proverbs from EssayDetails in a RecyclerView, showing each entry's subtitle as the proverb
 * and its title as the meaning in category_proverb_row. The holder registers the whole row as its
 * click target and passes taps, with the row view and its adapter position, to the listener set
 * through setOnItemClickListener. Binding fills the two texts for one position and replays the
 * appear animation on both.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.model.EssayDetails;

import java.util.ArrayList;

public class ProverbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Replaced by the caller's list itself; getItemCount calls size on it, so that list must not
     * be null.
     */
    ArrayList<EssayDetails> items = null;
    ItemClickListener listener;
    public ProverbAdapter(Context context, ArrayList<EssayDetails> data) {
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

        EssayDetails details = items.get(i);
        // A null entry is skipped, and the holder keeps the texts it showed before.
        if (details != null) {

            // No empty-string fallback here, unlike the other essay adapters; a null subtitle or
            // title goes straight to setText.
            String name = details.getSubtitle();
            String meaning = details.title;

            ProverbViewHolder holder = (ProverbViewHolder) viewHolder;
            holder.proName.setText(name);
            holder.meaningText.setText(meaning);

            // One Animation object is started on both texts, so they animate together.
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.anim_recycler_item_show);
            holder.proName.startAnimation(animation);
            holder.meaningText.startAnimation(animation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_proverb_row, parent, false);
        ProverbViewHolder viewHolder = new ProverbViewHolder(view);
        return viewHolder;
    }

    public class ProverbViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView proName;
        public TextView meaningText;

        public ProverbViewHolder(View v) {
            super(v);
            this.proName = v.findViewById(R.id.pro_name_text_id);
            this.meaningText = v.findViewById(R.id.pro_meaning_text_id);
            // Only the row view is registered, so every tap reports the row.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
