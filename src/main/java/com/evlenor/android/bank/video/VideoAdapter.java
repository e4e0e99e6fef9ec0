/*
 * Shows VideoItem objects as list rows, holding the caller's list itself rather than a copy. The
 * constructor loads two typefaces from assets. getView inflates a row or recycles one through a
 * ViewHolder tag, styles its text and points the share icon at that row's item. setData and
 * setDataAtBeginning merge new items into the same list, skipping items already present, and then
 * refresh the view.
 */
package com.evlenor.android.bank.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ke.co.nationalbank.android.MyApplication;
import ke.co.nationalbank.android.R;

public class VideoAdapter extends BaseAdapter  {
    /** The events. */
    protected ArrayList<VideoItem> events;
    private MyApplication app;
    private Context context;

    /** The layout id. */
    private int layoutID;

    /** The down sample image width. */
    private int downSampleImageWidth = 300;

    /** The down sample image height. */
    private int downSampleImageHeight = 300;

    /** The size. */
    protected int size;

    /** The tf. */
    private Typeface tf, tf2;
    protected static final long ANIM_DEFAULT_SPEED = 1000L;

    /**
     * Instantiates a new events adapter. This is constructor of the class.
     *
     * @param ctx the ctx
     * @param events the events
     */
    public VideoAdapter(Context ctx, MyApplication app, ArrayList<VideoItem> events) {
        this.events = new ArrayList<>();
        this.context = ctx;
        // The caller's list object is kept, not copied, so items merged later also appear in the
        // caller's list; it must be non-null before the list view calls getCount or getItem.
        this.events = events;
        this.app = app;
        layoutID = R.layout.video_item_layout;
        Resources res = this.context.getResources();
        // These resource values replace the 300 defaults from the field declarations.
        downSampleImageWidth = res.getInteger(R.integer.down_sample_headline_image_width);
        downSampleImageHeight = res.getInteger(R.integer.down_sample_headline_image_width);

        // The typefaces are created once per adapter rather than once per row; createFromAsset
        // throws if the font file is missing from assets.
        tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf");
        tf2 = Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Light.ttf");

        // size is fixed at construction and stays 0 when events is null; getCount reads the list
        // directly instead.
        if (this.events != null) {
            size = this.events.size();
        }
    }

    /**
     * The holder is stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {

        ImageView imgVideo, imgShare;
        TextView txtTitle, txtDate;

    }

    public int getCount() {
        return events.size();
    }

    public Object getItem(int position) {
        return events.get(position);
    }

    /**
     * Positions serve as ids, so an item's id shifts when setDataAtBeginning inserts items ahead
     * of it.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View vi = convertView;
        // attachToRoot is false because the list view adds the row itself.
        if (convertView == null) {
            vi = LayoutInflater.from(context).inflate(layoutID, parent, false);
            holder = new ViewHolder();
            holder.imgVideo = (ImageView) vi.findViewById(R.id.video_image);
            holder.imgShare = (ImageView) vi.findViewById(R.id.share_image);
            holder.txtTitle = (TextView) vi.findViewById(R.id.video_title);
            holder.txtDate = (TextView) vi.findViewById(R.id.date);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.txtTitle.setTypeface(tf2);
        holder.txtDate.setTypeface(tf2);

        // The item is final so that the new listener set on each bind captures this position's
        // item, not the item a recycled row showed before.
        final VideoItem currentVideoItem = events.get(position);
        holder.imgShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareVideo(currentVideoItem);

            }
        });

        return vi;
    }


    /**
     * Sets the data.
     *
     * @param news the news
     */
    public void setData(List<VideoItem> news) {
        if (news != null) {
            for (int i = 0; i < news.size(); i++) {
                VideoItem event = news.get(i);
                // contains calls VideoItem.equals, which matches only the same object unless
                // overridden; each check scans the whole list.
                if (!events.contains(event)) {
                    events.add(event);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Sets the data at the beginning of the list.
     *
     * @param news the news
     */
    public void setDataAtBeginning(List<VideoItem> news) {
        if (news != null) {
            for (int i = 0; i < news.size(); i++) {
                VideoItem event = news.get(i);
                // Each item goes to index 0 in turn, so a batch lands reversed: [A, B, C] merged
                // into [X] gives [C, B, A, X].
                if (!events.contains(event)) {
                    events.add(0, event);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Gets the events.
     *
     * @return the events
     */
    public ArrayList<VideoItem> getEvents() {
        // Returns the live list, so changes made through it reach the view only after
        // notifyDataSetChanged.
        return events;
    }

    /**
     * Shares the video.
     *
     * @param event the video
     */
    private void shareVideo(VideoItem event) {

    }
}
