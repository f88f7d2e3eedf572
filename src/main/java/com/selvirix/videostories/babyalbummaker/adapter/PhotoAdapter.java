/*
 * Shows Photo entries as rows of an image with time and date text, loading each image path with
 * Glide and copying the two strings as the Photo holds them. The adapter reads the caller's list
 * at every bind. Plain and long taps anywhere on a row are reported to the OnClickLapse listener
 * as that row's position, so the listener must be set before the first tap.
 */
package com.selvirix.videostories.babyalbummaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.model.Photo;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {

    private Context context;
    private final LayoutInflater mInflater;
    private ArrayList<Photo> photos;
    private OnClickLapse onClickLapse;

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View view;
        private ImageView ivPhoto;
        private TextView tvTime, tvDate;
        private int mAlbumPosition;

        public Holder(View itemView) {
            super(itemView);

            view = itemView;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // This 8-pixel left padding lasts only until the first bind, which always sets the
            // padding again.
            itemView.setPadding(8, 0, 0, 0);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDate = itemView.findViewById(R.id.tv_date);
        }

        public void bind(int position) {
            // Only the first row gets left padding, margin_4 truncated to whole pixels by the
            // cast. Every other row is reset to zero here because holders are reused, and without
            // the reset a recycled first-row holder would keep its offset.
            if (position == 0) {
                int margin = (int) context.getResources().getDimension(R.dimen.margin_4);
                view.setPadding(margin, 0, 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            // Saved for the click handlers, which report the position from the last bind rather
            // than the adapter's current one.
            mAlbumPosition = position;
            Photo photo = photos.get(position);
            Glide.with(context).load(photo.getPath()).into(ivPhoto);
            tvTime.setText(photo.getTime());
            tvDate.setText(photo.getDate());
        }

        @Override
        public void onClick(View v) {
            onClickLapse.onClickLapse(mAlbumPosition);
        }

        @Override
        public boolean onLongClick(View v) {
            onClickLapse.onLongClickLapse(mAlbumPosition);
            // Returning true consumes the long press, so onClick does not also run for it.
            return true;
        }
    }

    public PhotoAdapter(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_photo, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnClickLapse {
        void onClickLapse(int position);

        void onLongClickLapse(int position);
    }

    public void setOnClickLapse(final OnClickLapse onClickLapse) {
        this.onClickLapse = onClickLapse;
    }
}
