/*
 * Shows a full-width, titleless dialog with four tappable rows and reports the tapped one as a
 * position from 0 to 3 to the listener given to setOnClickPropertyLapse. The listener must be set
 * before any row is tapped.
 */
package com.selvirix.videostories.babyalbummaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.selvirix.videostories.babyalbummaker.R;

public class PropertyLapseDialog extends Dialog implements View.OnClickListener {
    private LinearLayout llAll;
    private LinearLayout llContact;
    private LinearLayout llCreate;
    private LinearLayout llRename;

    public PropertyLapseDialog(Context context) {
        super(context);
        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_property_lapse);
        llAll = findViewById(R.id.ll_all);
        llContact = findViewById(R.id.ll_contact);
        llCreate = findViewById(R.id.ll_create);
        llRename = findViewById(R.id.ll_rename);
        llRename.setOnClickListener(this);
        llCreate.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llContact.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sizing is applied after super.onCreate: full screen width, height fitting the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves 0, the same value as the first row.
        int position = 0;
        switch (v.getId()) {
            case R.id.ll_all:
                position = 0;
                break;
            case R.id.ll_contact:
                position = 1;
                break;
            case R.id.ll_create:
                position = 2;
                break;
            case R.id.ll_rename:
                position = 3;
                break;
        }
        // Rows map as ll_all 0, ll_contact 1, ll_create 2, ll_rename 3; with no listener set this
        // throws.
        onClickPropertyLapse.OnItemPropertyLapse(position);
    }

    public interface OnClickPropertyLapse {
        void OnItemPropertyLapse(int position);
    }

    private OnClickPropertyLapse onClickPropertyLapse;

    public void setOnClickPropertyLapse(OnClickPropertyLapse onClickPropertyLapse) {
        this.onClickPropertyLapse = onClickPropertyLapse;
    }
}
