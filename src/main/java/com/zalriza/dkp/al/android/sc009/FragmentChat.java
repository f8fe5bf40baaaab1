/*
 * Shows either the chat conversation list or a status screen that prompts for phone verification
 * and contact permission. The choice comes from four Y/N string flags that the host supplies
 * through FragmentToActivity.getValue. onAttach must run first: it stores the host as
 * activityListener and registers this fragment in SC009Activity.chatBridge. onCreateView picks the
 * layout once and tags the root view with 1 for chat or 0 for status. checkChatReady later
 * re-applies the same flag-to-message mapping on a tag-0 view, so the status text and tap action
 * follow flag changes without rebuilding the view.
 */
package com.zalriza.dkp.al.android.sc009;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.zalriza.dkp.al.android.R;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;

public class FragmentChat extends Fragment implements ActivityToFragmentChat {

    // fields
    private Context context;
    private Activity activity;
    private Utility utility = null;
    private Handler handler = new Handler();
    private View rootView = null;
    private LinearLayout layoutOne = null;
    private LinearLayout layoutTwo = null;
    private LinearLayout layoutThree = null;
    private LinearLayout layoutFour = null;
    private LinearLayout layoutFive = null;
    private TextView messageView = null;
    private TextView actionView = null;
    public FragmentToActivity activityListener;

    private FragmentChatListener listener = null;
    public interface FragmentChatListener {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = this.getActivity();
        this.utility = new Utility(this.activity);

        // These casts throw ClassCastException unless the host is an SC009Activity implementing
        // FragmentToActivity.
        activityListener = (FragmentToActivity) this.context;
        ((SC009Activity) this.context).chatBridge = this;
        listener = (SC009Activity) this.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle info) {

        // getValue must return non-null strings for all four keys, because equals is called on
        // each result and a null would throw NullPointerException here.
        String isVeri = this.activityListener.getValue("mIS_VERI");
        String contactPermission = this.activityListener.getValue("misContactPermission");

        String isChatStart = this.activityListener.getValue("mIS_CHAT_START");
        String isChatReady = this.activityListener.getValue("mIS_CHAT_READY");
        // Both mIS_CHAT_READY and mIS_CHAT_START must be exactly "Y" to get the chat layout. Any
        // other pair, such as Y and N, falls to the status layout.
        if (isChatReady.equals("Y") && isChatStart.equals("Y")) {

            // rootView is cached, so the flags matter only on the first call. Later calls return
            // the first layout even if the flags have changed.
            if (this.rootView == null)
            {
                this.rootView = inflater.inflate(R.layout.fragmentchat_rootview, vg, false);

                // Tag 1 marks the chat layout; checkChatReady reads this tag to decide whether
                // there are status views to update.
                this.rootView.setTag(Integer.valueOf(1));

                setHasOptionsMenu(false);

                try
                {
                    // The conversation list is placed in R.id.container through the child fragment
                    // manager, so it lives inside this fragment. If opening it fails, the error is
                    // only logged and the inflated layout is still returned.
                    ChatUI.getInstance().openConversationsListFragment(getChildFragmentManager(), R.id.container);
                } catch (Exception e) {
                    Log.e("FragmentChat", "openConversationsListFragment failed", e);
                }
            }
        }
        else
        {
            if (this.rootView == null)
            {
                this.rootView = inflater.inflate(R.layout.fragmentchat_rootview2, vg, false);
                // Tag 0 marks the status layout, which holds messageView and actionView.
                this.rootView.setTag(Integer.valueOf(0));
                // If either flag is neither Y nor N, no branch below matches. messageView then
                // keeps the layout's own text and actionView gets no listener.
                this.messageView = ((TextView)this.rootView.findViewById(R.id.fragmentchat_messageview));
                this.actionView = ((TextView)this.rootView.findViewById(R.id.fragmentchat_actionview));

                // 判斷目前 狀態
                if ((contactPermission.equals("N")) && (isVeri.equals("N")))
                {
                    // Example: contactPermission N and isVeri N show str760, and a tap sends
                    // chat_needphoneverification_contactpermission. Each branch pairs one message
                    // with one action string.
                    this.messageView.setText(this.activity.getResources().getString(R.string.fragmentchat_messageview_str760));
                    this.actionView.setOnClickListener(null);
                    this.actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentChat.this.activityListener.sendAction("chat_needphoneverification_contactpermission");
                        }
                    });
                }
                else if ((contactPermission.equals("N")) && (isVeri.equals("Y")))
                {
                    // Contact permission N with verification Y shows str758, and a tap sends
                    // chat_needcontactpermission.
                    this.messageView.setText(this.activity.getResources().getString(R.string.fragmentchat_messageview_str758));
                    this.actionView.setOnClickListener(null);
                    this.actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentChat.this.activityListener.sendAction("chat_needcontactpermission");
                        }
                    });
                }
                else if ((contactPermission.equals("Y")) && (isVeri.equals("N")))
                {
                    // Contact permission Y with verification N shows str759, and a tap sends
                    // chat_needphoneverification.
                    this.messageView.setText(this.activity.getResources().getString(R.string.fragmentchat_messageview_str759));
                    this.actionView.setOnClickListener(null);
                    this.actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentChat.this.activityListener.sendAction("chat_needphoneverification");
                        }
                    });
                }
                else if ((contactPermission.equals("Y")) && (isVeri.equals("Y")))
                {
                    // With both granted, the message view is hidden. checkChatReady makes it
                    // visible again when a flag changes.
                    this.messageView.setVisibility(View.GONE);
                    this.actionView.setOnClickListener(null);
                    this.actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentChat.this.activityListener.sendAction("chat_prepare");
                        }
                    });
                }
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////

    public final void checkChatReady(String Key, ObjParcelable parcelable) {
        // Only the CHAT_READY_CHK key is handled; any other key is ignored, and so is the
        // parcelable. The flags are re-read from the host on each call and must be non-null, as in
        // onCreateView.
        if(Key.equals("CHAT_READY_CHK"))
        {
            String isVeri = this.activityListener.getValue("mIS_VERI");
            String contactPermission = this.activityListener.getValue("misContactPermission");
            String isChatStart = this.activityListener.getValue("mIS_CHAT_START");
            String isChatReady = this.activityListener.getValue("mIS_CHAT_READY");

            // Nothing is updated once both chat flags are Y, so this method never switches a
            // status view to the chat layout.
            if ((!isChatReady.equals("Y")) || (!isChatStart.equals("Y"))) {
                // Before onCreateView there is no view to update; the current flags are picked up
                // when the view is first inflated.
                if (this.rootView != null) {

                    // onCreateView sets a tag on both layouts, so this cast never sees null once
                    // rootView exists.
                    int tag = ((Integer)this.rootView.getTag()).intValue();

                    // only the no-chat layout (tag 0) has the status views
                    if (tag == 0) {

                        // The view is made visible first because the Y/Y branch may have hidden it
                        // on an earlier pass. If the flags are still Y/Y, the last branch hides it
                        // again.
                        this.messageView.setVisibility(View.VISIBLE);
                        if ((contactPermission.equals("N")) && (isVeri.equals("N")))
                        {
                            this.messageView.setText(this.activity.getResources().getString(R.string.fragmentchat_messageview_str760));
                            // Each branch repeats the mapping from onCreateView and replaces the
                            // previous listener, so a tap sends the action for the current flags.
                            // If a flag is neither Y nor N, the text and listener from the last
                            // pass stay.
                            this.actionView.setOnClickListener(null);
                            this.actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FragmentChat.this.activityListener.sendAction("chat_needphoneverification_contactpermission");
                                }
                            });
                        }
                        else if ((contactPermission.equals("N")) && (isVeri.equals("Y")))
                        {
                            this.messageView.setText(this.activity.getResources().getString(R.string.fragmentchat_messageview_str758));
                            this.actionView.setOnClickListener(null);
                            this.actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FragmentChat.this.activityListener.sendAction("chat_needcontactpermission");
                                }
                            });
                        }
                        else if ((contactPermission.equals("Y")) && (isVeri.equals("N")))
                        {
                            this.messageView.setText(this.activity.getResources().getString(R.string.fragmentchat_messageview_str759));
                            this.actionView.setOnClickListener(null);
                            this.actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FragmentChat.this.activityListener.sendAction("chat_needphoneverification");
                                }
                            });
                        }
                        else if ((contactPermission.equals("Y")) && (isVeri.equals("Y")))
                        {
                            this.messageView.setVisibility(View.GONE);
                            this.actionView.setOnClickListener(null);
                            this.actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FragmentChat.this.activityListener.sendAction("chat_prepare");
                                }
                            });
                        }
                    }
                }
            }
        }
    }
    
}
