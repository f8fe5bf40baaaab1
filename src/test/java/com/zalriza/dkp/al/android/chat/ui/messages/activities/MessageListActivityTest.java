package com.zalriza.dkp.al.android.chat.ui.messages.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.messages.handlers.ConversationMessagesHandler;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.messages.fragments.BottomSheetBoxChange;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 4 and 5: text messages and box previews in a conversation, a box made from the chat coming back as its code, a box code opened. */
public class MessageListActivityTest extends ChatTestBase {

    private String me;
    private MessageListActivity chat;

    @Before
    public void openAConversationWithBob() throws Exception {
        signUpWithKey("01011112222", "Alice");
        loginToChat();
        me = ChatManager.getInstance().getLoggedUser().getId();
        Intent open = new Intent(app, MessageListActivity.class)
                .putExtra(ChatUI.BUNDLE_RECIPIENT, new ChatUser("bob", "Bob"))
                .putExtra(ChatUI.BUNDLE_CHANNEL_TYPE, "direct");
        chat = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        settle();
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
        ChatManager.appReference().child("users/bob/messages/" + me).addListenerForSingleValueEvent(new ValueEventListener() {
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
        new ConversationMessagesHandler(new ChatUser("bob", "Bob"), me, "Alice", "direct").sendMessage("text", "hi Alice");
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
        box.body = "see you at noon";
        String code = new Work00IResult(ok(new Work00IWorker(app, handler, box))).getA();
        new ConversationMessagesHandler(new ChatUser("bob", "Bob"), me, "Alice", "direct").sendMessage("text", "A box for you\n" + code);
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
    }

    @Test
    public void aBoxMadeInTheChatComesBackAsAMessageWithItsCode() {
        chat.findViewById(R.id.message_list_attach).performClick();
        AlertDialog kinds = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(kinds).clickOnItem(3);

        ShadowActivity shadow = shadowOf(chat);
        ShadowActivity.IntentForResult photoBox = shadow.getNextStartedActivityForResult();
        assertEquals("com.zalriza.dkp.al.android.SC026CHATActivity", photoBox.intent.getComponent().getClassName());
        ArrayList<String> uids = photoBox.intent.getStringArrayListExtra("UIDLIST");
        assertEquals(me, uids.get(0));
        assertEquals("bob", uids.get(1));

        shadow.receiveResult(photoBox.intent, Activity.RESULT_OK, new Intent().putExtra("tbcode", "A box for you\nP1234"));
        settle();

        assertEquals("A box for you\nP1234", bobsCopy().get(0).getText());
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
