/*
 * Lists Lapse records in a RecyclerView, each row showing a name, a frame count, a formatted date
 * and up to three preview images taken from the end of the record's frame path list. Holder.bind
 * checks that the previewed files exist. When one is gone, it shows the empty layout and rewrites
 * the record through MyDatabase, so binding a row can change stored data. Four action icons report
 * the row position with a type code through OnClickLapse, a tap elsewhere on the row uses the
 * one-argument callback, and a long press calls onLongClickAlbum. getDateDisplay turns the stored
 * millisecond string into the date label.
 */
package com.selvirix.videostories.babyalbummaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;
import com.selvirix.videostories.babyalbummaker.model.Lapse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LapseAdapter extends RecyclerView.Adapter<LapseAdapter.Holder> {

    private Context context;
    private final LayoutInflater mInflater;
    private ArrayList<Lapse> lapses;
    /**
     * Must be set with setOnClickLapse before any tap, since every handler in Holder calls it
     * directly.
     */
    private OnClickLapse onClickLapse;

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private LinearLayout llNull, llItem;
        private ImageView iv1, iv2, iv3;
        private TextView tvName, tvNumber, tvDate;
        private ImageView ivAdd, ivCreate, ivEdit, ivDelete;
        private int mAlbumPosition;

        /**
         * Each holder builds its own MyDatabase from the adapter's context; bind uses it only to
         * reset records whose preview files are missing.
         */
        private MyDatabase database;

        public Holder(View itemView) {
            super(itemView);
            database = new MyDatabase(context);

            // The row itself takes plain and long taps. The action icons get their own click
            // listeners below, so tapping an icon reaches onClick with that icon's id instead of
            // the row's.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            llNull = itemView.findViewById(R.id.ll_null);
            llItem = itemView.findViewById(R.id.ll_item);

            iv1 = itemView.findViewById(R.id.iv_1);
            iv2 = itemView.findViewById(R.id.iv_2);
            iv3 = itemView.findViewById(R.id.iv_3);

            tvName = itemView.findViewById(R.id.tv_name);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvDate = itemView.findViewById(R.id.tv_date);

            ivAdd = itemView.findViewById(R.id.iv_add);
            ivCreate = itemView.findViewById(R.id.iv_create);
            ivEdit = itemView.findViewById(R.id.iv_edit);
            ivDelete = itemView.findViewById(R.id.iv_delete);

            ivAdd.setOnClickListener(this);
            ivCreate.setOnClickListener(this);
            ivEdit.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        public void bind(int position) {
            Lapse lapse = lapses.get(position);
            tvName.setText(lapse.getName());
            // Replaced with "0 frames" further down whenever the path is empty or a previewed file
            // is missing.
            tvNumber.setText(lapse.getNumber() + " frames");

            mAlbumPosition = position;
            tvDate.setText(getDateDisplay(lapse.getTime()));

            // The path field holds frame paths joined by "/#/"; the last three are shown as previews
            String path = lapse.getPath();
            if (path.length() > 0) {
                String sepa = "/#/";
                // split takes a regular expression and drops trailing empty strings, so a path
                // made only of the separator, such as "/#/", gives an empty array and reaches case
                // 0.
                String[] paths = path.split(sepa);
                switch (paths.length) {
                    // Unlike the missing-file branches, this leaves the frame count label and the
                    // stored record unchanged.
                    case 0:
                        llNull.setVisibility(View.VISIBLE);
                        llItem.setVisibility(View.GONE);
                        break;
                    // With a single frame, the same image fills all three previews.
                    case 1:
                        File file = new File(paths[paths.length - 1]);
                        if (file.exists()) {
                            llNull.setVisibility(View.GONE);
                            llItem.setVisibility(View.VISIBLE);

                            Glide.with(context).load(paths[paths.length - 1]).into(iv1);
                            Glide.with(context).load(paths[paths.length - 1]).into(iv2);
                            Glide.with(context).load(paths[paths.length - 1]).into(iv3);
                        } else {
                            llNull.setVisibility(View.VISIBLE);
                            llItem.setVisibility(View.GONE);

                            tvNumber.setText("0 frames");
                            // Rewrites the record with "0", two empty strings and "active" while
                            // keeping its id, name, time, config, medium and low values.
                            database.updateData(lapse.getId(), lapse.getName(), "0", lapse.getTime(), "", "", "active", lapse.getConfig(), lapse.getMedium(), lapse.getLow());
                        }
                        break;
                    // With two frames, the last path fills iv1 and iv2 and the one before it fills
                    // iv3; both files must exist.
                    case 2:
                        File file1 = new File(paths[paths.length - 1]);
                        File file2 = new File(paths[paths.length - 2]);
                        if (file1.exists() && file2.exists()) {
                            llNull.setVisibility(View.GONE);
                            llItem.setVisibility(View.VISIBLE);

                            Glide.with(context).load(paths[paths.length - 1]).into(iv1);
                            Glide.with(context).load(paths[paths.length - 1]).into(iv2);
                            Glide.with(context).load(paths[paths.length - 2]).into(iv3);
                        } else {
                            llNull.setVisibility(View.VISIBLE);
                            llItem.setVisibility(View.GONE);

                            tvNumber.setText("0 frames");
                            database.updateData(lapse.getId(), lapse.getName(), "0", lapse.getTime(), "", "", "active", lapse.getConfig(), lapse.getMedium(), lapse.getLow());
                        }
                        break;
                    // With three or more frames, iv1, iv2 and iv3 show the last, second-to-last
                    // and third-to-last paths. Only these three files are checked, so a missing
                    // earlier frame does not trigger the reset.
                    default:
                        File file3 = new File(paths[paths.length - 1]);
                        File file4 = new File(paths[paths.length - 2]);
                        File file5 = new File(paths[paths.length - 3]);
                        if (file3.exists() && file4.exists() && file5.exists()) {
                            llNull.setVisibility(View.GONE);
                            llItem.setVisibility(View.VISIBLE);

                            Glide.with(context).load(paths[paths.length - 1]).into(iv1);
                            Glide.with(context).load(paths[paths.length - 2]).into(iv2);
                            Glide.with(context).load(paths[paths.length - 3]).into(iv3);
                        } else {
                            llNull.setVisibility(View.VISIBLE);
                            llItem.setVisibility(View.GONE);

                            tvNumber.setText("0 frames");
                            database.updateData(lapse.getId(), lapse.getName(), "0", lapse.getTime(), "", "", "active", lapse.getConfig(), lapse.getMedium(), lapse.getLow());
                        }
                        break;
                }
            } else {
                // An empty path shows the empty layout and "0 frames" without touching the
                // database.
                llNull.setVisibility(View.VISIBLE);
                llItem.setVisibility(View.GONE);

                tvNumber.setText("0 frames");
            }
        }

        @Override
        public void onClick(View v) {
            // Type codes sent with the position: add 0, delete 1, create 2, edit 3. Any other id,
            // which here means the row itself, goes to the one-argument callback.
            switch (v.getId()) {
                case R.id.iv_add:
                    onClickLapse.onClickLapse(mAlbumPosition, 0);
                    break;
                case R.id.iv_create:
                    onClickLapse.onClickLapse(mAlbumPosition, 2);
                    break;
                case R.id.iv_delete:
                    onClickLapse.onClickLapse(mAlbumPosition, 1);
                    break;
                case R.id.iv_edit:
                    onClickLapse.onClickLapse(mAlbumPosition, 3);
                    break;

                default:
                    onClickLapse.onClickLapse(mAlbumPosition);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            onClickLapse.onLongClickAlbum(mAlbumPosition);
            // Returning true consumes the long press, so the row's click does not follow it.
            return true;
        }
    }

    public LapseAdapter(Context context, ArrayList<Lapse> lapses) {
        this.context = context;
        this.lapses = lapses;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_lapse, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return lapses.size();
    }

    /**
     * The two-argument onClickLapse carries the icon type codes from Holder.onClick, and the
     * one-argument form is for taps on the row body.
     */
    public interface OnClickLapse {
        void onClickLapse(int position);

        void onClickLapse(int position, int type);

        void onLongClickAlbum(int position);
    }

    public void setOnClickLapse(final OnClickLapse onClickLapse) {
        this.onClickLapse = onClickLapse;
    }

    // Formats a millisecond timestamp; for past years the time is dropped and the year appended
    private String getDateDisplay(String time) {
        // Time and date are joined with "_" so one format call can be split into the two parts.
        // SimpleDateFormat uses the default locale and time zone, so the month abbreviation
        // follows the device.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm_dd-MMM-yyyy");
        String finalTime = "";
        try {
            // Long.parseLong throws NumberFormatException on a non-numeric time; the catch below
            // turns that into an empty label.
            String[] finals = sdf.format(Long.parseLong(time)).split("_");
            String hour_min = finals[0];
            String day_month_year = finals[1];

            char[] order = DateFormat.getDateFormatOrder(context);
            String d = "";
            String m = "";
            String y = "";
            String[] string = day_month_year.split("-");
            // If the date part does not split into three pieces, d, m and y stay empty.
            if (string.length > 2) {
                d = string[0];
                m = string[1];
                y = string[2];
            }

            // This holds for any year other than the current one, future years included. The
            // result is then " dd MMM, yyyy", starting with a space because hour_min is empty,
            // while the current year gives "HH:mm dd MMM".
            if (!y.equals(DateFormat.format("yyyy", new Date()))) {
                y = ", " + y;
                hour_min = "";
            } else {
                y = "";
            }

            // getDateFormatOrder gives the device's order of d, M and y. Day-first is used only
            // when it starts with d then M, and every other order puts the month first; fewer than
            // two entries throws IndexOutOfBoundsException, which is caught below.
            if (String.valueOf(order[0]).contains("d") && String.valueOf(order[1]).contains("M")) {
                day_month_year = d + " " + m + y;
            } else {
                day_month_year = m + " " + d + y;
            }

            finalTime = hour_min + " " + day_month_year;
        } catch (NumberFormatException exc) {
        } catch (IndexOutOfBoundsException exc1) {
        }
        // Empty when either exception was caught.
        return finalTime;
    }
}
