package com.zalriza.dkp.al.android.chat.ui.messages.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.ValueEventListener;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.TransBoxWorkActivity;
import com.zalriza.dkp.al.android.chat.PreViewChatSave;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.messages.handlers.ConversationMessagesHandler;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.messages.adapters.MessageListAdapter;
import com.zalriza.dkp.al.android.chat.ui.messages.fragments.BottomSheetBoxChange;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnMessageClickListener;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.transboxwork.Work0126WorkerParam;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One conversation: its messages, a text box to send, and boxes made in the chat (PDF, audio,
 * video, photo through SC023CHAT..SC026CHAT, whose code comes back as "tbcode" and is sent as a
 * text message); a tapped message with a box code opens the box (SC00ECHAT). While it is on
 * screen it is the open conversation, so its pushes show no notification.
 */
public class MessageListActivity extends AppCompatActivity {
    public static final int REQUEST_BOX_PDF = 7023;
    public static final int REQUEST_BOX_AUDIO = 7024;
    public static final int REQUEST_BOX_VIDEO = 7025;
    public static final int REQUEST_BOX_PHOTO = 7026;
    /**
     * The box screens of the chat (PDF, audio, video, photo), named here so that the chat builds
     * whether or not each of them does.
     */
    private static final String[] BOX_SCREENS = {"com.zalriza.dkp.al.android.SC023CHATActivity",
            "com.zalriza.dkp.al.android.SC024CHATActivity", "com.zalriza.dkp.al.android.SC025CHATActivity",
            "com.zalriza.dkp.al.android.SC026CHATActivity"};
    /** The screen that opens a box code that came in the chat. */
    private static final String BOX_OPEN_SCREEN = "com.zalriza.dkp.al.android.SC00ECHATActivity";
    /** The image picker the box options sheet opens. */
    public static final int REQUEST_SHEET_IMAGE = 853;
    /** The chat infos (each one's public key) of the uids a box screen gets, synced before it opens. */
    public static final int REQUEST_SYNC_CHAT_INFOS = 10075;

    /** Decrypted box previews by message id, shared by every conversation screen. */
    public static Map<String, PreViewChatSave> mIsAlreadyDonePreView = new HashMap<>();

    public boolean mIsDoAutoPreView = true;
    public String mProfileName = "";

    private IChatUser mRecipient;
    private String mChannelType;
    private ConversationMessagesHandler mMessagesHandler;
    private ValueEventListener mMessagesRegistration;
    private MessageListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mInput;
    private String mBoxScreen;
    private int mBoxRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bubbles' EmojiTextView needs an emoji set installed first.
        EmojiManager.install(new GoogleEmojiProvider());
        setContentView(R.layout.activity_message_list);

        mRecipient = (IChatUser) getIntent().getSerializableExtra(ChatUI.BUNDLE_RECIPIENT);
        mChannelType = getIntent().getStringExtra(ChatUI.BUNDLE_CHANNEL_TYPE);
        if (!StringUtils.isValid(mChannelType)) mChannelType = Message.DIRECT_CHANNEL_TYPE;
        ChatManager chatManager = ChatManager.getInstance();
        if (mRecipient == null || chatManager == null) {
            finish();
            return;
        }
        IChatUser me = chatManager.getLoggedUser();
        mIsDoAutoPreView = ((TransBoxApplication) getApplication()).getAutoPreviewChk();
        mProfileName = StringUtils.isValid(me.getFullName()) ? me.getFullName() : me.getId();

        ((TextView) findViewById(R.id.message_list_title)).setText(
                StringUtils.isValid(mRecipient.getFullName()) ? mRecipient.getFullName() : mRecipient.getId());
        findViewById(R.id.message_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.message_list_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        final OnMessageClickListener appListener = ChatUI.getInstance().getOnMessageClickListener();
        OnMessageClickListener onMessageClickListener = new OnMessageClickListener() {
            @Override
            public void onMessageLinkClick(TextView message, ClickableSpan clickableSpan) {
                if (appListener != null) appListener.onMessageLinkClick(message, clickableSpan);
            }

            @Override
            public void onMessageNotLinkClick(TextView message) {
                if (appListener != null) appListener.onMessageNotLinkClick(message);
                openBox(message.getText().toString());
            }
        };
        mAdapter = new MessageListAdapter(me.getId(), onMessageClickListener);
        mRecyclerView.setAdapter(mAdapter);

        mInput = (EditText) findViewById(R.id.message_list_input);
        findViewById(R.id.message_list_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString();
                if (StringUtils.isValid(text)) {
                    mMessagesHandler.sendMessage(Message.TYPE_TEXT, text.trim());
                    mInput.setText("");
                }
            }
        });
        findViewById(R.id.message_list_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBoxKinds();
            }
        });
        findViewById(R.id.message_list_box_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheetBoxChange sheet = BottomSheetBoxChange.newInstance(mRecipient, mChannelType);
                sheet.setOnCloseListenerBoxChange(new BottomSheetBoxChange.OnCloseListenerBoxChange() {
                    @Override
                    public void onCloseBoxChange() {
                    }
                });
                sheet.show(getSupportFragmentManager(), BottomSheetBoxChange.class.getName());
            }
        });

        mMessagesHandler = chatManager.getConversationMessagesHandler(mRecipient.getId(), mRecipient.getFullName(), mChannelType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatManager.getInstance().getConversationsHandler().setCurrentOpenConversationId(mRecipient.getId());
        ChatManager.getInstance().getConversationsHandler().setConversationRead(mRecipient.getId());
        mMessagesRegistration = mMessagesHandler.connect(new ConversationMessagesHandler.MessagesListener() {
            @Override
            public void onMessagesChanged(List<Message> messages) {
                mAdapter.setMessages(messages);
                if (!messages.isEmpty()) mRecyclerView.scrollToPosition(messages.size() - 1);
            }
        });
    }

    @Override
    protected void onPause() {
        mMessagesHandler.disconnect(mMessagesRegistration);
        ChatManager.getInstance().getConversationsHandler().setCurrentOpenConversationId(null);
        super.onPause();
    }

    /** A tapped message that holds a box code opens that box. */
    private void openBox(String text) {
        BoxGeneralInfo info = ((TransBoxApplication) getApplication()).parseBoxGeneralInfo(text);
        if (info != null && info.isValid() && "P".equals(info.getType())) {
            Intent intent = new Intent().setClassName(this, BOX_OPEN_SCREEN);
            intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", info.getCode());
            startActivity(intent);
        }
    }

    private void showBoxKinds() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.chat_box_kind_title)
                .setItems(R.array.chat_box_kinds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] requests = {REQUEST_BOX_PDF, REQUEST_BOX_AUDIO, REQUEST_BOX_VIDEO, REQUEST_BOX_PHOTO};
                        openBoxScreen(BOX_SCREENS[which], requests[which]);
                    }
                })
                .show();
    }

    private ArrayList<String> uids() {
        ArrayList<String> uids = new ArrayList<>();
        uids.add(ChatManager.getInstance().getLoggedUser().getId());
        uids.add(mRecipient.getId());
        return uids;
    }

    /** A locked box (10011, mode "Y") finds each uid's key in the chat infos: they are synced first. */
    private void openBoxScreen(String screen, int requestCode) {
        mBoxScreen = screen;
        mBoxRequest = requestCode;
        Work0126WorkerParam param = new Work0126WorkerParam();
        param.ids = uids();
        Bundle b = new Bundle();
        b.putParcelable("KEY_PARCELABLE_PARAM", param);
        Intent intent = new Intent(this, TransBoxWorkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("KEY_REQ_ID", REQUEST_SYNC_CHAT_INFOS);
        intent.putExtra("KEY_BUNDLE_PARAM", b);
        startActivityForResult(intent, REQUEST_SYNC_CHAT_INFOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SYNC_CHAT_INFOS) {
            Intent intent = new Intent().setClassName(this, mBoxScreen);
            intent.putStringArrayListExtra("UIDLIST", uids());
            startActivityForResult(intent, mBoxRequest);
            return;
        }
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_BOX_PDF:
            case REQUEST_BOX_AUDIO:
            case REQUEST_BOX_VIDEO:
            case REQUEST_BOX_PHOTO:
                String tbcode = data == null ? null : data.getStringExtra("tbcode");
                if (StringUtils.isValid(tbcode)) {
                    mMessagesHandler.sendMessage(Message.TYPE_TEXT, tbcode);
                }
                break;
            case REQUEST_SHEET_IMAGE:
                openBoxScreen(BOX_SCREENS[3], REQUEST_BOX_PHOTO);
                break;
        }
    }
}
