/*
 * Binds Article items into video rows: a shortened summary, a time-ago label, the heading text and
 * a thumbnail fetched from Firebase Storage through Glide. Each row's options button opens a popup
 * menu whose watch, subscribe and share entries call watchVideo, subscribeChannel and shareVideo
 * on this adapter with fields of that row's Article. Two hint toasts are gated by stored flags,
 * which the constructor reads from PrefsManager and which are written back when a hint is shown.
 * Taps on the thumbnail or title area go to the optional ItemClickListener with the row position,
 * and menu actions are logged to Firebase Analytics.
 */
package com.galnonia.englishessays.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.galnonia.englishessays.R;
import com.galnonia.englishessays.model.Article;
import com.galnonia.englishessays.util.AppUtils;
import com.galnonia.englishessays.util.PrefsManager;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    FirebaseAnalytics analytics;
    ItemClickListener listener;
    private ArrayList<Article> items = new ArrayList<>();
    PrefsManager prefs = null;
    /**
     * Copies of the two stored hint flags, read once in the constructor from the preference keys
     * below.
     */
    boolean channelSubscribedToastShown = false;
    boolean likeShareWatchToastShown = false;
    /**
     * Simple class name, passed to AppUtils.logEvent with each event.
     */
    String tag = VideoAdapter.class.getSimpleName();
    Context context;

    public VideoAdapter(Context context, ArrayList<Article> items) {
        this.items = items;
        this.context = context;

        //prefs & analytics settings
        prefs = PrefsManager.getInstance(context);
        analytics = FirebaseAnalytics.getInstance(context);
        channelSubscribedToastShown = prefs.getBoolean("KEY_VIDEO_CHANNEL_SUBSCRIBED_TOAST", false);
        likeShareWatchToastShown = prefs.getBoolean("KEY_VIDEO_LIKE_SHARE_WATCH_TOAST", false);
    }

    /**
     * A new instance is made on every bind for one row and keeps that row's holder and Article, so
     * the popup anchors on that row's options button and the chosen entry acts on that row's item.
     */
    class VideoOptionsClickListener implements View.OnClickListener {

        final VideoAdapter adapter;
        final VideoViewHolder holder;
        final Article item;

        VideoOptionsClickListener(VideoAdapter adapter, VideoViewHolder holder, Article item) {

            this.adapter = adapter;
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Vibrates for feedback, shows the menu anchored to the options button, then logs that
            // the options menu was opened.
            AppUtils.vibrate(adapter.context);
            PopupMenu popup = new PopupMenu(adapter.context, holder.optionsButton);
            popup.inflate(R.menu.video_menu_options);
            popup.setOnMenuItemClickListener(new VideoOptionsMenuItemClickListener(VideoOptionsClickListener.this));
            popup.show();
            AppUtils.logEvent(adapter.analytics, adapter.tag, "EVENT", "VIDEO_BUTTONS", "OPTIONS");
        }

        class VideoOptionsMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
            final VideoOptionsClickListener clickListener;

            VideoOptionsMenuItemClickListener(VideoOptionsClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AppUtils.vibrate(clickListener.adapter.context);
                // Each entry vibrates first, then calls an adapter method with the Article's
                // fields and logs the chosen action; an id not listed here does nothing beyond the
                // vibration.
                switch (item.getItemId()) {

                    // Watch passes the item's tags string as the address to open and its name for
                    // logging.
                    case R.id.ytube_option_watch:
                        //Open the link with a chooser and display the toast msgs
                        clickListener.adapter.watchVideo(clickListener.item.getTags(), clickListener.item.getName());
                        AppUtils.logEvent(clickListener.adapter.analytics, clickListener.adapter.tag, "EVENT", "VIDEO_BUTTONS", "WATCH");
                        break;
                    // Subscribe opens the item's body string as a link.
                    case R.id.ytube_option_subscribe:
                        //Open the Channel Page
                        clickListener.adapter.subscribeChannel(clickListener.item.getBody());
                        AppUtils.logEvent(clickListener.adapter.analytics, clickListener.adapter.tag, "EVENT", "VIDEO_BUTTONS", "SUBSCRIBE");
                        break;
                    case R.id.ytube_option_share:
                        clickListener.adapter.shareVideo(clickListener.item.getTags(), clickListener.item.getName());
                        AppUtils.logEvent(clickListener.adapter.analytics, clickListener.adapter.tag, "EVENT", "VIDEO_BUTTONS", "SHARE");
                        break;
                }
                return false;
            }
        }
    }

    /**
     * Sends url as plain text through a system chooser titled with the share_via string, then logs
     * the share under videoName; if starting the chooser throws, the user sees the generic error
     * toast and the error is logged instead of the event.
     */
    final void shareVideo(String url, final String videoName) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
            AppUtils.logEvent(analytics, tag, "EVENT", "VIDEO_SHARE", videoName);
        } catch (Exception e) {
            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }
    }

    /*
    Opens the Channel Page, showing a hint toast first unless it was already shown
     */
    final void subscribeChannel(String externalUrl) {
        try {
            // The stored flag keeps the hint from showing again once the adapter is rebuilt.
            if (!channelSubscribedToastShown) {
                String toastMsg = context.getResources().getString(R.string.channel_subscribed_toast_msg);
                AppUtils.showToast(context, toastMsg, Toast.LENGTH_LONG);
                // The flag is stored before the link opens, so a link that fails to open still
                // counts the hint as shown.
                prefs.putBoolean("KEY_VIDEO_CHANNEL_SUBSCRIBED_TOAST", true);
            }

            // Uri.parse does not reject malformed strings, so a bad address fails only at
            // startActivity when nothing can handle it, which lands in the catch below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            context.startActivity(intent);

        } catch (Exception e) {
            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }
    }

    /**
     * Opens youtubeURL through a chooser titled "Open With", then shows the watch hint if the
     * cached flag is false and stores the flag. The chooser starts first, so if it fails, the
     * hint, the flag write and the analytics event are all skipped.
     */
    final void watchVideo(String youtubeURL, final String videoName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeURL));
            Intent chooser = Intent.createChooser(intent, "Open With");
            context.startActivity(chooser);

            // The watch hint toast is gated on the like-share-watch flag stored below.
            if (!likeShareWatchToastShown) {
                String toastMsg;

                toastMsg = context.getString(R.string.video_watch_user_toast_msg);
                AppUtils.showToast(context, toastMsg, Toast.LENGTH_LONG);
            }
            if (!likeShareWatchToastShown) {
                // Records the hint as shown under the key the constructor reads.
                prefs.putBoolean("KEY_VIDEO_LIKE_SHARE_WATCH_TOAST", true);
            }
            AppUtils.logEvent(analytics, tag, "EVENT", "VIDEO_WATCH", videoName);
        } catch (Exception e) {
            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

        Article item = items.get(position);
        // getImageUrl supplies the upload time string, which AppUtils.timeAgo turns into the
        // relative label shown in uploadTime.
        String time = item.getImageUrl();

        time = AppUtils.timeAgo(time);
        String body = (item.getSummary() != null) ? item.getSummary() : "";

        // Summaries over 120 characters are cut to the first 120 plus "...", e.g. a 150-character
        // summary shows as 123 characters; a missing summary becomes empty text.
        if (body != null && body.length() > 120) {
            body = body.substring(0, 120) + "...";
        }

        holder.title.setText(body);
        holder.uploadTime.setText(time);
        // The holder's time view shows the heading.
        holder.time.setText(item.getHeading());

        try {
            // getFooter holds a path inside the default Firebase Storage bucket; Glide loads the
            // StorageReference itself and, with DiskCacheStrategy.ALL, caches both the source and
            // the resized image.
            String thumbnailPath = item.getFooter();
            StorageReference storageReferenceContentUrl = FirebaseStorage.getInstance().getReference().child(thumbnailPath);
            Glide.with(context).load(storageReferenceContentUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbnail);

        } catch (Exception e) {
            // A failure here shows the error toast each time this row is bound, and the options
            // listener below is still attached.
            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            AppUtils.logError(e);
        }

        // Replaces the listener the holder set on the options button in its constructor, so
        // options taps open the popup menu instead of reaching the ItemClickListener.
        holder.optionsButton.setOnClickListener(new VideoOptionsClickListener(VideoAdapter.this, holder, item));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_video_item_row_layout, parent, false);
        VideoViewHolder videoTileVH = new VideoViewHolder(layoutView);
        return videoTileVH;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    //ViewHolder class
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView uploadTime;
        private TextView optionsButton;
        private TextView time;
        private AppCompatImageView thumbnail;
        private LinearLayout titleLayout;


        VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_item_title);
            uploadTime = itemView.findViewById(R.id.video_item_uploadtime);
            optionsButton = itemView.findViewById(R.id.video_item_Options);
            time = itemView.findViewById(R.id.video_item_time);
            thumbnail = itemView.findViewById(R.id.video_item_thumbnail);

            titleLayout = itemView.findViewById(R.id.video_item_title_layout);

            thumbnail.setOnClickListener(this);
            // Taps on the thumbnail or the title area go to onClick below, so either one reports
            // the row to the ItemClickListener.
            titleLayout.setOnClickListener(this);

            optionsButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The view passed lets the listener tell whether the thumbnail or the title area
                // was tapped; the position may be RecyclerView.NO_POSITION while the row is
                // changing.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
