/*
 * Shows a list of Completed items in a RecyclerView, each row with a title and three thumbnails
 * labelled High, Medium or Low, loaded through Glide from the item's three source strings.
 * onCreateViewHolder inflates item_completed, and onBindViewHolder passes the position to
 * Holder.bind, which reads the entry from the list the adapter was given. Taps and long taps on a
 * thumbnail go to the OnClickLapse listener as the row position plus a slot number: 1 for iv_1, 2
 * for iv_2, 3 for iv_3. setOnClickLapse must be called before the first tap, because both handlers
 * call the listener directly.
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
import com.selvirix.videostories.babyalbummaker.model.Completed;

import java.util.ArrayList;

public class CompletedAdapter extends RecyclerView.Adapter<CompletedAdapter.Holder> {

    private Context context;
    private final LayoutInflater mInflater;
    /**
     * The caller's list, kept by reference: getItemCount and bind read it live, so the view shows
     * changes to it only after the caller notifies the adapter.
     */
    private ArrayList<Completed> completeds;
    private OnClickLapse onClickLapse;

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView iv1, iv2, iv3;
        private TextView tvName, tvH, tvM, tvL;
        /**
         * The row position from the last bind; clicks report this value, not the adapter's current
         * position.
         */
        private int mAlbumPosition;

        public Holder(View itemView) {
            super(itemView);

            iv1 = itemView.findViewById(R.id.iv_1);
            iv2 = itemView.findViewById(R.id.iv_2);
            iv3 = itemView.findViewById(R.id.iv_3);

            tvName = itemView.findViewById(R.id.tv_title);
            tvH = itemView.findViewById(R.id.tv_h);
            tvM = itemView.findViewById(R.id.tv_m);
            tvL = itemView.findViewById(R.id.tv_l);

            // Only the three thumbnails get listeners, so taps on the title, the labels or the row
            // background are not reported.
            iv1.setOnClickListener(this);
            iv1.setOnLongClickListener(this);
            iv2.setOnClickListener(this);
            iv2.setOnLongClickListener(this);
            iv3.setOnClickListener(this);
            iv3.setOnLongClickListener(this);
        }

        public void bind(int position) {
            mAlbumPosition = position;
            Completed completed = completeds.get(position);

            tvName.setText(completed.getName());

            String high = completed.getHigh();
            String medium = completed.getMedium();
            String low = completed.getLow();

            // iv1, iv2 and iv3 belong to high, medium and low, and a slot whose own string is
            // empty borrows another. The blocks run in the order low, medium, high, and later
            // blocks overwrite earlier ones, so an empty slot ends with the best non-empty
            // variant. For example, with high empty, medium "m" and low "l", the low block puts l
            // in iv1, then the medium block replaces it with m and the label Medium.
            if (low.length() > 0) {
                Glide.with(context).load(low).into(iv3);
                tvL.setText("Low");

                if (medium.length() == 0) {
                    Glide.with(context).load(low).into(iv2);
                    tvM.setText("Low");
                }

                if (high.length() == 0) {
                    Glide.with(context).load(low).into(iv1);
                    tvH.setText("Low");
                }
            }

            if (medium.length() > 0) {
                Glide.with(context).load(medium).into(iv2);
                tvM.setText("Medium");

                if (high.length() == 0) {
                    Glide.with(context).load(medium).into(iv1);
                    tvH.setText("Medium");
                }

                if (low.length() == 0) {
                    Glide.with(context).load(medium).into(iv3);
                    tvL.setText("Medium");
                }
            }

            // If all three strings are empty, nothing here is loaded or labelled, so the views
            // keep whatever the holder's previous binding left in them.
            if (high.length() > 0) {
                Glide.with(context).load(high).into(iv1);
                tvH.setText("High");

                if (medium.length() == 0) {
                    Glide.with(context).load(high).into(iv2);
                    tvM.setText("High");
                }

                if (low.length() == 0) {
                    Glide.with(context).load(high).into(iv3);
                    tvL.setText("High");
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Type stays 0 for any other view id; this holder registers itself only on the three
            // thumbnails, so it sets 1, 2 or 3 here.
            int type = 0;
            switch (v.getId()) {
                case R.id.iv_1:
                    type = 1;
                    break;
                case R.id.iv_2:
                    type = 2;
                    break;
                case R.id.iv_3:
                    type = 3;
                    break;
            }
            onClickLapse.onClickCompleted(mAlbumPosition, type);
        }

        @Override
        public boolean onLongClick(View view) {
            int type = 0;
            switch (view.getId()) {
                case R.id.iv_1:
                    type = 1;
                    break;
                case R.id.iv_2:
                    type = 2;
                    break;
                case R.id.iv_3:
                    type = 3;
                    break;
            }
            onClickLapse.onLongClickCompleted(mAlbumPosition, type);
            // Returning true consumes the long press, so onClick does not also fire for it.
            return true;
        }
    }

    public CompletedAdapter(Context context, ArrayList<Completed> completeds) {
        this.context = context;
        this.completeds = completeds;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved against it.
        View view = mInflater.inflate(R.layout.item_completed, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return completeds.size();
    }

    /**
     * Both callbacks receive the row position and the thumbnail slot number that the holder worked
     * out.
     */
    public interface OnClickLapse {
        void onClickCompleted(int position, int type);

        void onLongClickCompleted(int position, int type);
    }

    public void setOnClickLapse(final OnClickLapse onClickLapse) {
        this.onClickLapse = onClickLapse;
    }
}
