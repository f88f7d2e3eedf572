/*
 * Home screen fragment that lists lapses and finished videos from MyDatabase and turns taps into
 * database writes, file deletions, video making or other screens. Each action changes the database
 * and then calls rescan instead of editing the lists directly. rescan also runs on every resume
 * and whenever Maker reports a finished video. The two lists are the objects the adapters were
 * built with, and they are refilled in place. A long click on a lapse opens PropertyLapseDialog,
 * whose chosen item goes through onClickLapse(position, type) to the camera, delete, make-video or
 * rename action.
 */
package com.selvirix.videostories.babyalbummaker.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.activity.CamActivity;
import com.selvirix.videostories.babyalbummaker.activity.LapseActivity;
import com.selvirix.videostories.babyalbummaker.adapter.CompletedAdapter;
import com.selvirix.videostories.babyalbummaker.adapter.LapseAdapter;
import com.selvirix.videostories.babyalbummaker.database.MyDatabase;
import com.selvirix.videostories.babyalbummaker.dialog.PropertyLapseDialog;
import com.selvirix.videostories.babyalbummaker.manager.Maker;
import com.selvirix.videostories.babyalbummaker.model.Completed;
import com.selvirix.videostories.babyalbummaker.model.Lapse;

import java.io.File;
import java.util.ArrayList;

/**
 * Home screen: the lapses (rows of type "active") and the finished videos (rows of type
 * "completed"), newest first, and a button for a new lapse.
 */
public class MainFragment extends Fragment implements LapseAdapter.OnClickLapse, CompletedAdapter.OnClickLapse,
        View.OnClickListener {
    /**
     * Holds the host activity, set in onViewCreated before any of the components that need a
     * context are built.
     */
    private Context context;
    private RecyclerView rvLapse, rvCompleted;
    private FloatingActionButton fabNew;
    /**
     * This list and completeds are handed to the adapters once and only cleared and refilled after
     * that, so they must never be reassigned or the adapters would keep showing the old objects.
     */
    private ArrayList<Lapse> lapses = new ArrayList<>();
    private ArrayList<Completed> completeds = new ArrayList<>();
    private LapseAdapter lapseAdapter;
    private CompletedAdapter completedAdapter;
    /**
     * Used for every read and write in this screen; Maker opens its own MyDatabase on the same
     * context.
     */
    private MyDatabase database;
    /**
     * A single Maker for the fragment; its completion listener reloads the lists once a video is
     * written.
     */
    private Maker maker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frm_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initComponents, because the database, adapters and Maker are all
        // built with this context.
        context = getActivity();

        // The order matters: the views have to be found before the listener and adapters are
        // attached to them.
        initViews(view);
        initListeners();
        initComponents();
    }

    private void initViews(View view) {
        rvLapse = view.findViewById(R.id.rv_lapse);
        rvCompleted = view.findViewById(R.id.rv_completed);
        fabNew = view.findViewById(R.id.fab_new);
    }

    private void initListeners() {
        fabNew.setOnClickListener(this);
    }

    private void initComponents() {
        database = new MyDatabase(context);

        lapseAdapter = new LapseAdapter(context, lapses);
        lapseAdapter.setOnClickLapse(this);
        rvLapse.setAdapter(lapseAdapter);
        rvLapse.setLayoutManager(new LinearLayoutManager(context));

        completedAdapter = new CompletedAdapter(context, completeds);
        completedAdapter.setOnClickLapse(this);
        rvCompleted.setAdapter(completedAdapter);
        rvCompleted.setLayoutManager(new LinearLayoutManager(context));

        maker = new Maker(context);
        // Maker posts onCompleted through a Handler after its worker thread finishes, so rescan
        // runs after the new completed row has been saved.
        maker.setOnMakeVideoListener(new Maker.OnMakeCompleted() {
            @Override
            public void onCompleted() {
                rescan();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means photos taken in CamActivity, and changes made in LapseActivity,
        // show up when the user returns.
        rescan();
    }

    /**
     * Reloads both lists from the database. The columns of "SELECT *" come in the table's order,
     * id to low.
     */
    public void rescan() {
        lapses.clear();
        Cursor cursor = database.getAllData("active");
        while (cursor.moveToNext()) {
            // Constructor arguments 0 to 9 follow Lapse's parameter order: id, name, number, time,
            // path, date, type, config, medium, low.
            lapses.add(new Lapse(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9)));
        }
        // Each cursor is closed before the next query, and each adapter is notified only after its
        // list has been completely refilled.
        cursor.close();
        lapseAdapter.notifyDataSetChanged();

        completeds.clear();
        cursor = database.getAllData("completed");
        while (cursor.moveToNext()) {
            completeds.add(new Completed(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                    cursor.getString(8), cursor.getString(9)));
        }
        cursor.close();
        completedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_new) {
            showNameDialog(null);
        }
    }

    /**
     * Asks for a lapse name: a new lapse when lapse is null, else a new name for it. An empty name
     * or one that another lapse has is refused, because the name is the key the lapse is looked up
     * by.
     */
    private void showNameDialog(final Lapse lapse) {
        // For a rename the field starts with the current name; for a new lapse it starts empty.
        final EditText etName = new EditText(context);
        if (lapse != null) {
            etName.setText(lapse.getName());
        }
        new AlertDialog.Builder(context)
                .setTitle(lapse == null ? "New lapse" : "Rename lapse")
                .setView(etName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String name = etName.getText().toString();
                        // The name is looked up only among active rows, so a completed row with
                        // the same name does not block it.
                        Cursor cursor = database.getData(name, "active");
                        boolean taken = cursor.moveToFirst();
                        cursor.close();
                        // The empty check comes first, so an empty name always gets the "Please
                        // enter a name" message even though the lookup has already run.
                        if (name.length() == 0) {
                            Toast.makeText(context, "Please enter a name", Toast.LENGTH_SHORT).show();
                        } else if (taken) {
                            Toast.makeText(context, "This name already exists", Toast.LENGTH_SHORT).show();
                        } else if (lapse == null) {
                            // Arguments are name, number, time, path, date, type, config, medium,
                            // low. The number starts at "0" and the photo lists are empty. The
                            // time is the creation moment in milliseconds and later names the
                            // lapse's folder, for example ConST.PATH_FOLDER + "1000". Config
                            // "30:5:High" gives Maker 30 fps for 5 seconds, so 150 frames from the
                            // high photos.
                            database.insertData(name, "0", System.currentTimeMillis() + "", "", "", "active", "30:5:High", "", "");
                        } else {
                            // A rename writes back every column of the row unchanged except the
                            // name, keyed by the row's id.
                            database.updateData(lapse.getId(), name, lapse.getNumber(), lapse.getTime(), lapse.getPath(), lapse.getDate(),
                                    lapse.getType(), lapse.getConfig(), lapse.getMedium(), lapse.getLow());
                        }
                        // Runs in every branch, including the refused ones, where nothing has
                        // changed.
                        rescan();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onClickLapse(int position) {
        Intent activity = new Intent(context, LapseActivity.class);
        // Other screens receive the lapse's name, not its id, as their lookup key.
        activity.putExtra("name", lapses.get(position).getName());
        startActivity(activity);
    }

    @Override
    public void onClickLapse(int position, int type) {
        // Captured before any dialog opens, so a confirmed delete acts on this row even if the
        // list is reloaded in the meantime.
        final Lapse lapse = lapses.get(position);
        switch (type) {
            // Type codes: 0 opens the camera, 1 deletes, 2 makes the video, 3 renames; any other
            // value does nothing.
            case 0:
                Intent activity = new Intent(context, CamActivity.class);
                activity.putExtra("name", lapse.getName());
                startActivity(activity);
                break;
            case 1:
                new AlertDialog.Builder(context)
                        .setTitle("Delete lapse")
                        .setMessage("Do you want delete this lapse?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The row is removed first. Then every file in the three
                                // "/#/"-joined photo lists is deleted, and each delete's result is
                                // ignored so one missing file does not stop the rest.
                                database.deleteData(lapse.getId());
                                for (String list : new String[]{lapse.getPath(), lapse.getMedium(), lapse.getLow()}) {
                                    for (String path : list.split("/#/")) {
                                        new File(path).delete();
                                    }
                                }
                                rescan();
                            }
                        })
                        .setNegativeButton("No", null)
                        .create()
                        .show();
                break;
            case 2:
                // Encoding runs off the main thread; the lists refresh through the listener set in
                // initComponents.
                maker.makeVideo(lapse);
                break;
            case 3:
                showNameDialog(lapse);
                break;
        }
    }

    @Override
    public void onLongClickAlbum(final int position) {
        final PropertyLapseDialog dialog = new PropertyLapseDialog(context);
        dialog.setOnClickPropertyLapse(new PropertyLapseDialog.OnClickPropertyLapse() {
            @Override
            public void OnItemPropertyLapse(int i) {
                // The dialog is dismissed before routing, and the chosen item index is passed
                // straight through as the type code.
                dialog.dismiss();
                onClickLapse(position, i);
            }
        });
        dialog.show();
    }

    /**
     * The video that a slot (1 high, 2 medium, 3 low) plays: its own, or where it has none the
     * highest quality present, which is what CompletedAdapter shows there.
     */
    private String slotVideo(Completed completed, int type) {
        // Example: high "", medium "m.mp4", low "l.mp4". Type 1 finds no video of its own and no
        // high, so it returns "m.mp4". Type 3 returns "l.mp4".
        String own = type == 1 ? completed.getHigh() : type == 2 ? completed.getMedium() : completed.getLow();
        if (own.length() > 0) {
            return own;
        }
        if (completed.getHigh().length() > 0) {
            return completed.getHigh();
        }
        return completed.getMedium().length() > 0 ? completed.getMedium() : completed.getLow();
    }

    @Override
    public void onClickCompleted(int position, int type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is wrapped as a file Uri typed video/mp4 so that any installed player can take
        // the ACTION_VIEW intent.
        intent.setDataAndType(Uri.fromFile(new File(slotVideo(completeds.get(position), type))), "video/mp4");
        startActivity(intent);
    }

    @Override
    public void onLongClickCompleted(int position, final int type) {
        final Completed completed = completeds.get(position);
        new AlertDialog.Builder(context)
                .setTitle("Delete video")
                .setMessage("Do you want delete this video?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the video the slot actually shows, which may be a fallback from
                        // another quality, and not necessarily the slot's own column.
                        String video = slotVideo(completed, type);
                        new File(video).delete();
                        // Every column that equals the deleted path is cleared, and the others
                        // keep their values.
                        String high = completed.getHigh().equals(video) ? "" : completed.getHigh();
                        String medium = completed.getMedium().equals(video) ? "" : completed.getMedium();
                        String low = completed.getLow().equals(video) ? "" : completed.getLow();
                        // Example: high "h.mp4", medium "", low "" and type 2. The slot shows
                        // "h.mp4", which is deleted, high is cleared, all three are now empty, and
                        // the row is removed.
                        if ((high + medium + low).length() == 0) {
                            database.deleteData(completed.getId());
                        } else {
                            // Only the three video columns change; every other column is written
                            // back as read.
                            database.updateData(completed.getId(), completed.getName(), completed.getNumber(), completed.getTime(),
                                    high, completed.getDate(), completed.getType(), completed.getConfig(), medium, low);
                        }
                        rescan();
                    }
                })
                .setNegativeButton("No", null)
                .create()
                .show();
    }
}
