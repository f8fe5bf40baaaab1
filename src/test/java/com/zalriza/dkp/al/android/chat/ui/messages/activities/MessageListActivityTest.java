package com.zalriza.dkp.al.android.chat.ui.messages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalriza.dkp.al.android.EasyBoxMakeTest;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC00ECHATActivity;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.messages.handlers.ConversationMessagesHandler;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.messages.fragments.BottomSheetBoxChange;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0126Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0126WorkerParam;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Text messages and box previews in a conversation, locked boxes made from the chat reaching the other user as their code, a box code opened. */
public class MessageListActivityTest extends ChatTestBase {

    private String me;
    private String bob;
    private User bobsPhone;
    private MessageListActivity chat;

    @Before
    public void openAConversationWithBob() throws Exception {
        bobsPhone = newUser("01033334444", "Bob");
        bob = al.getConfigData().getKeyC();
        newUser("01011112222", "Alice");
        chat = openConversation(new ChatUser(bob, "Bob"));
        me = ChatManager.getInstance().getLoggedUser().getId();
    }

    private MessageListActivity openConversation(ChatUser with) {
        loginToChat();
        Intent open = new Intent(app, MessageListActivity.class)
                .putExtra(ChatUI.BUNDLE_RECIPIENT, with)
                .putExtra(ChatUI.BUNDLE_CHANNEL_TYPE, "direct");
        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        settle();
        return screen;
    }

    private RecyclerView rows() {
        RecyclerView list = chat.findViewById(R.id.message_list_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<Message> bobsCopy() {
        final List<Message> out = new ArrayList<>();
        ChatManager.appReference().child("users/" + bob + "/messages/" + me).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot m : snapshot.getChildren()) {
                    out.add(Message.fromMap(m.getKey(), (java.util.Map<String, Object>) m.getValue()));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return out;
    }

    @Test
    public void sentAndReceivedTextsShowInTheirBubblesUnderOneDateHeader() {
        ((EditText) chat.findViewById(R.id.message_list_input)).setText("hello Bob");
        chat.findViewById(R.id.message_list_send).performClick();
        settle();
        new ConversationMessagesHandler(new ChatUser(bob, "Bob"), me, "Alice", "direct").sendMessage("text", "hi Alice");
        settle();

        RecyclerView list = rows();
        assertEquals(2, list.getChildCount());
        View mine = list.getChildAt(0);
        View theirs = list.getChildAt(1);
        assertEquals("hello Bob", text(mine, R.id.message));
        assertTrue(mine.findViewById(R.id.message_status) != null);
        assertEquals(chat.getString(R.string.date_today), text(mine, R.id.date));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.date).getVisibility());
        assertEquals("hi Alice", text(theirs, R.id.message));
        assertTrue(theirs.findViewById(R.id.message_status) == null);
        assertEquals(View.GONE, theirs.findViewById(R.id.date).getVisibility());

        List<Message> atBob = bobsCopy();
        assertEquals("hello Bob", atBob.get(0).getText());
        assertEquals(me, atBob.get(0).getSender());
    }

    @Test
    public void aMessageWithABoxCodeGetsItsPreviewAndOpensTheBox() throws Exception {
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "note";
        box.summary = "see you at noon";
        box.antiCamera = "N";
        box.body = "see you at noon";
        String code = new Work00IResult(ok(new Work00IWorker(app, handler, box))).getA();
        new ConversationMessagesHandler(new ChatUser(bob, "Bob"), me, "Alice", "direct").sendMessage("text", "A box for you\n" + code);
        settle();

        View bubble = rows().getChildAt(0);
        for (int i = 0; i < 50 && bubble.findViewById(R.id.box_ll).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            settle();
            bubble = rows().getChildAt(0);
        }
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.box_ll).getVisibility());
        assertTrue(text(bubble, R.id.preview_tv).length() > 0);

        bubble.findViewById(R.id.message).performClick();
        Intent open = started("com.zalriza.dkp.al.android.SC00ECHATActivity");
        assertEquals(code, open.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));

        // her own box (anti-camera off) opens with no anti-camera cover over it
        SC00ECHATActivity screen = openBox(open);
        assertEquals("see you at noon", text(screen.getWindow().getDecorView(), R.id.bodyText));
        assertFalse("her box is covered", screen.findViewById(R.id.overlayLayout).isShown());
    }

    @Test
    public void lockedBoxesOfEachKindMadeInTheChatReachBobWhoOpensThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File pdf = file("plan.pdf", "%PDF-1.4\n%%EOF\n"), mp3 = file("voice.mp3", "ID3 voice"), mp4 = file("clip.mp4", "ftypmp42 clip");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // per kind of the attach menu (PDF, audio, video, photo): the file picked, its request and the send button
        Intent[] picked = {new Intent().putExtra("FileName", pdf.getPath()), new Intent().putExtra("FileName", mp3.getPath()),
                new Intent().setData(Uri.fromFile(mp4)), new Intent().setData(Uri.fromFile(EasyBoxMakeTest.png(app)))};
        int[] pick = {103, 103, 4, 1};
        int[] send = {R.id.sc023_security_button, R.id.sc022_submit_button, R.id.sc025_send_bt, R.id.buttonSend};
        ShadowActivity shadow = shadowOf(chat);
        for (int kind = 0; kind < 4; kind++) {
            chat.findViewById(R.id.message_list_attach).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(kind);
            ShadowActivity.IntentForResult sync = shadow.getNextStartedActivityForResult();
            answer(shadow, sync, new Work0126Worker(app, handler, (Work0126WorkerParam) workParam(sync, 10075)));
            ShadowActivity.IntentForResult boxing = shadow.getNextStartedActivityForResult();
            assertEquals(Arrays.asList(me, bob), boxing.intent.getStringArrayListExtra("UIDLIST"));
            Activity screen = Robolectric.buildActivity(Class.forName(boxing.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), boxing.intent).setup().get();
            settle();
            if (kind == 1) screen.findViewById(R.id.sc024_audio_file_select_button).performClick();
            if (kind > 1) ShadowDialog.getLatestDialog().findViewById(R.id.option2).performClick(); // from the gallery
            settle();
            ShadowActivity box = shadowOf(screen);
            ShadowActivity.IntentForResult chooser = box.getNextStartedActivityForResult();
            while (chooser.requestCode != pick[kind]) chooser = box.getNextStartedActivityForResult();
            box.receiveResult(chooser.intent, Activity.RESULT_OK, picked[kind]);
            settle();
            screen.findViewById(send[kind]).performClick();
            ShadowActivity.IntentForResult work = box.getNextStartedActivityForResult();
            answer(box, work, new Work00HWorker(app, handler, (Work00HWorkerParam) workParam(work, 10011)));
            shadow.receiveResult(boxing.intent, box.getResultCode(), box.getResultIntent());
            settle();
        }
        assertEquals(4, bobsCopy().size());

        switchTo(bobsPhone);
        app.saveChatToken("");
        chat = openConversation(new ChatUser(me, "Alice"));
        for (int i = 0; i < 4; i++) {
            rows().getChildAt(i).findViewById(R.id.message).performClick();
            SC00ECHATActivity open = openBox(started(SC00ECHATActivity.class.getName()));
            assertEquals(View.VISIBLE, open.findViewById(R.id.contentLayout).getVisibility());
        }
    }

    /** Opens the box SC00ECHAT was started for: its info (10018) and content (10013) answered by the workers. */
    private SC00ECHATActivity openBox(Intent intent) {
        SC00ECHATActivity screen = Robolectric.buildActivity(SC00ECHATActivity.class, intent).setup().get();
        settle();
        ShadowActivity opening = shadowOf(screen);
        ShadowActivity.IntentForResult info = opening.getNextStartedActivityForResult();
        answer(opening, info, new Work00PWorker(app, handler, (Work00PWorkerParam) workParam(info, 10018)));
        ShadowActivity.IntentForResult content = opening.getNextStartedActivityForResult();
        answer(opening, content, new Work00JWorker(app, handler, (Work00JWorkerParam) workParam(content, 10013)));
        return screen;
    }

    private File file(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void theBoxOptionsSheetSetsWhatTheChatBoxScreensMakeTheBoxWith() {
        chat.findViewById(R.id.message_list_box_options).performClick();
        settle();
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(BottomSheetBoxChange.class.getName());
        View view = sheet.getView();
        assertEquals(chat.getString(R.string.boxlifeend_manual), text(view, R.id.boxlifeend_tv2));

        view.findViewById(R.id.chat_input_attachPhotoTake_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option5).performClick();
        settle();
        assertEquals(chat.getString(R.string.boxlifeend_1day), text(view, R.id.boxlifeend_tv2));
        view.findViewById(R.id.anticamara_ib).performClick();
        view.findViewById(R.id.boxlocktype_ib).performClick();
        view.findViewById(R.id.boxset_bt).performClick();
        settle();

        assertTrue(sheet.getDialog() == null || !sheet.getDialog().isShowing());
        assertEquals("1DAY", app.getLastLifeEnd());
        assertEquals("Y", app.getAntiCamera());
        assertEquals(1, app.getLastBoxLockType());
    }
}
