/*
 * Shows five buttons, each opening SC00AActivity with a from-SC009 flag and a different
 * EncrytionType extra: MESSAGES, PHOTO, VIDEO, MUSIC or PDF. onAttach ties the fragment to its
 * host, which must be an SC009Activity that is also a FragmentToActivity. It also creates the
 * Utility that setupViews later reads the SIM country code from. onCreateView inflates the layout
 * and wires the buttons only on its first call, then keeps returning the same view. Video and
 * music are hidden when the SIM country code matches TransBoxApplication.extraLabel.
 */
package com.zalriza.dkp.al.android.sc009;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.SC00AActivity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;

public class FragmentBoxing extends Fragment implements ActivityToFragmentBoxing {

    // fields
    private Context context;
    private Activity activity;
    private Utility utility = null;
    private Handler handler = new Handler();
    private View rootView = null;
    private LinearLayout messagesButton = null;
    private LinearLayout photoButton = null;
    private LinearLayout videoButton = null;
    private LinearLayout musicButton = null;
    private LinearLayout pdfButton = null;
    public FragmentToActivity activityListener;

    private FragmentBoxingListener listener = null;
    public interface FragmentBoxingListener {
    }

    private long id = -1;
    private boolean enabled = true;

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = this.getActivity();
        this.utility = new Utility(this.activity);

        // Both casts throw ClassCastException unless the host is an SC009Activity implementing
        // FragmentToActivity. The host also gets a reference to this fragment in boxingBridge.
        activityListener = (FragmentToActivity) this.context;
        ((SC009Activity) this.context).boxingBridge = this;
        listener = (SC009Activity) this.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle info) {
        // The view is built once per fragment instance and cached, so later calls return it
        // without inflating or attaching listeners again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragmentboxing_rootview, vg, false);
            this.setupViews();
        }
        return this.rootView;
    }

    /**
     * Needs rootView to be inflated and utility to be set; onAttach and onCreateView run first and
     * guarantee both.
     */
    private void setupViews() {

        this.messagesButton = (LinearLayout) this.rootView.findViewById(R.id.fragmentboxing_messagesbutton);
        this.messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, if an SC00AActivity is already in the task, the
                // activities above it are closed instead of a new copy being stacked on top. The
                // receiver reads the type string from EncrytionType, and the other four buttons
                // differ only in that value.
                Intent intent = new Intent(activity,SC00AActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009",true);
                intent.putExtra("EncrytionType","MESSAGES");
                startActivity(intent);
            }
        });

        this.photoButton = (LinearLayout) this.rootView.findViewById(R.id.fragmentboxing_photobutton);
        this.photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SC00AActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009",true);
                intent.putExtra("EncrytionType","PHOTO");
                startActivity(intent);
            }
        });

        this.videoButton = (LinearLayout) this.rootView.findViewById(R.id.fragmentboxing_videobutton);
        this.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SC00AActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009",true);
                intent.putExtra("EncrytionType","VIDEO");
                startActivity(intent);
            }
        });

        this.musicButton = (LinearLayout) this.rootView.findViewById(R.id.fragmentboxing_musicbutton);
        this.musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SC00AActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009",true);
                intent.putExtra("EncrytionType","MUSIC");
                startActivity(intent);
            }
        });

        this.pdfButton = (LinearLayout) this.rootView.findViewById(R.id.fragmentboxing_pdfbutton);
        this.pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SC00AActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_FROM_SC009",true);
                intent.putExtra("EncrytionType","PDF");
                startActivity(intent);
            }
        });

        // hide video and music options for a matching SIM country code
        try {
            // Any exception from the lookup is swallowed, which leaves both buttons visible. A
            // null code likewise hides nothing.
            String isoCC = this.utility.getSimCountryCode();
            // Only an exact, case-sensitive match with extraLabel hides the two buttons; the other
            // three are always shown.
            if (isoCC != null && isoCC.equals(TransBoxApplication.extraLabel)) {
                this.videoButton.setVisibility(View.GONE);
                this.musicButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
