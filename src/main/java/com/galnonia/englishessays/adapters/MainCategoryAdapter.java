/*
 * Lists TextEntry titles in a RecyclerView. Each row shows the title text and a round icon with up
 * to two initial letters in the custom font. The constructor loads that font once and keeps the
 * caller's list. onCreateViewHolder inflates category_main_row and registers the whole row as its
 * only click target, and onBindViewHolder builds the text and the icon for one position. Taps go
 * to the single ItemClickListener set through setOnItemClickListener.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import com.galnonia.englishessays.R;
import com.galnonia.englishessays.model.TextEntry;
import com.galnonia.englishessays.util.AppUtils;

import java.util.ArrayList;

public class MainCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<TextEntry> items;
    /**
     * getRandomColor is called on every bind, so a row can get a different color each time it is
     * rebound.
     */
    ColorGenerator iconSet = ColorGenerator.MATERIAL;
    Typeface typeface = null;
    ItemClickListener listener;

    public MainCategoryAdapter(Context context, ArrayList<TextEntry> data) {
        this.items = data;
        this.context = context;
        // Loaded once here and reused for every icon this adapter draws.
        this.typeface = ResourcesCompat.getFont(context,
                R.font.custom);
        // Calling items.size() here means data must not be null at construction.
        AppUtils.logDebug("RecyclerViewMainAdapter: " + items.size());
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
        // Entries must not be null, because item.title is read without a check.
        TextEntry item = items.get(i);

        String text = "";
        if (item.title != null) {
            text = item.title;
        } else
            text = "";

        // Initials: first letters of the first two words longer than two characters
        String shortTxt = "";
        // Splitting on a single space leaves empty strings where spaces repeat, and their length
        // of 0 keeps them out of the initials. An empty title gives one empty word, so shortTxt
        // stays "" and the icon has no letters.
        String[] words = text.trim().split(" ");
        for (int j = 0; j<=words.length-1; j++) {

            words[j] = words[j].trim();
            // Only words over two characters count; e.g. "Art of War" gives "AW", and "Science and
            // Technology" gives "SaT" cut to "Sa" once two letters are reached.
            if (words[j].length() > 2) {
                shortTxt = shortTxt + words[j].substring(0, 1);
            }

            // Stops once two letters are collected. A title with fewer than two words over two
            // characters ends with one letter or none; for example, "Go to War" gives "W".
            if (shortTxt.length() == 2) {
                break;
            }
        }
        MainCategoryViewHolder holder = (MainCategoryViewHolder) viewHolder;
        holder.authorText.setText(text);

        // Round text icon drawn with the custom font and a generated color
        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        builder.useFont(typeface);
        builder.bold();
        // Draws shortTxt on a round background in a color picked at random from the MATERIAL set.
        TextDrawable d = builder.endConfig().buildRound(shortTxt, iconSet.getRandomColor());
        holder.circleImage.setImageDrawable(d);

        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.anim_recycler_item_show);
        // One Animation object is started on both views, so the icon and the title animate
        // together.
        holder.circleImage.startAnimation(animation);
        holder.authorText.startAnimation(animation);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_main_row, parent, false);
        MainCategoryViewHolder viewHolder = new MainCategoryViewHolder(view);
        return viewHolder;
    }

    public class MainCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView authorText;
        public ImageView circleImage;

        public MainCategoryViewHolder(View v) {
            super(v);
            this.authorText = v.findViewById(R.id.author_text_id);
            this.circleImage = v.findViewById(R.id.circleTextImageViewID);
            // Only the row view is registered, so every tap reports the row rather than the icon
            // or the text.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before layout catches up with a data change.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
