/*
 * Shows a RecyclerView list of TrendingApp entries, each row with name, description, rating text
 * and an icon loaded by Glide. Clicks on a row or on its install button go to one optional
 * ItemClickListener. The list passed to the constructor is stored as given and read on each bind.
 * Each click reports the view that was hit and the row's adapter position, so the listener can
 * tell the install button from the row by the view.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.model.TrendingApp;
import com.galnonia.englishessays.util.AppUtils;

import java.util.ArrayList;

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.TrendingViewHolder> {
    /**
     * Set through setItemClickListener; while it is null, clicks do nothing.
     */
    ItemClickListener listener;
    private ArrayList<TrendingApp> items = new ArrayList<>();
    private Context context;

    public TrendingAdapter(Context context, ArrayList<TrendingApp> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TrendingViewHolder holder, int position) {
        TrendingApp item = items.get(position);

        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());
        holder.ratingView.setText(item.getRating());
        // Icon requests fit the image centred, decode in full ARGB_8888 colour, keep the source's
        // own pixel size rather than the view's, and let Glide choose what to cache on disk.
        RequestOptions options = new RequestOptions();
        options.fitCenter();
        options.format(DecodeFormat.PREFER_ARGB_8888);
        options.override(Target.SIZE_ORIGINAL);
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The icon address comes from AppUtils.getAppIconUri using the item's icon name, and the
        // request is tied to the adapter's context.
        Glide.with(context)
                .load(AppUtils.getAppIconUri(context, item.getIconName()))
                .apply(options).into(holder.iconView);
    }

    @Override
    public TrendingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_app_row_layout, parent, false);
        TrendingViewHolder viewHolder = new TrendingViewHolder(layoutView);
        return viewHolder;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return (items != null) ? items.size() : 0;
    }

    public class TrendingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private TextView description;
        private AppCompatImageView iconView;
        private TextView ratingView;
        private Button installButton;

        TrendingViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            iconView = itemView.findViewById(R.id.iconName);
            ratingView = itemView.findViewById(R.id.rating);
            installButton = itemView.findViewById(R.id.install_button);
            // The install button and the whole row both route to onClick below, which passes the
            // clicked view so the listener can tell them apart.
            installButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or the data is changing, so the listener may receive -1.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
