package com.zalriza.dkp.al.android.chat.ui.conversations.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.messages.handlers.ConversationMessagesHandler;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.contacts.activites.ChkIsNeedContactSyncActivity;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.chat.ui.users.activities.DisplayNameEditActivity;
import com.zalriza.dkp.al.android.transboxwork.Work0122Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0122WorkerParam;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The chat tab's conversation list (and the chat name edited from it). */
public class ConversationListFragmentTest extends ChatTestBase {

    private String me;
    private FragmentActivity tab;

    @Before
    public void chatTabOfASignedInUser() throws Exception {
        signUpWithKey("01011112222", "Alice");
        loginToChat();
        me = ChatManager.getInstance().getLoggedUser().getId();
        tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void openTab() {
        ChatUI.getInstance().openConversationsListFragment(tab.getSupportFragmentManager(), android.R.id.content);
        settle();
    }

    private RecyclerView rows() {
        RecyclerView list = tab.findViewById(R.id.conversations_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void showsTheConversationsNewestFirstAndOpensOne() throws Exception {
        new ConversationMessagesHandler(new ChatUser("bob", "Bob"), me, "Alice", "direct").sendMessage("text", "hi from Bob");
        Thread.sleep(5);
        new ConversationMessagesHandler(new ChatUser("carol", "Carol"), me, "Alice", "direct").sendMessage("text", "hi from Carol");
        openTab();

        RecyclerView list = rows();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Carol", ((TextView) first.findViewById(R.id.conversation_name)).getText().toString());
        assertEquals("hi from Carol", ((TextView) first.findViewById(R.id.conversation_last_message)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.conversation_unread).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.conversations_empty).getVisibility());

        first.performClick();
        Intent open = started(MessageListActivity.class.getName());
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("carol", ((IChatUser) open.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId());
    }

    @Test
    public void theMainScreensChatTabPreparesTheChatAndThenShowsTheList() throws Exception {
        new ConversationMessagesHandler(new ChatUser("bob", "Bob"), me, "Alice", "direct").sendMessage("text", "hi from Bob");
        app.saveIsVeri("Y");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SC009Activity main = Robolectric.buildActivity(SC009Activity.class).setup().get(); // as SC005 opens it
        ((TabLayout) main.findViewById(R.id.navigation)).getTabAt(0).select();
        settle();

        main.findViewById(2131362127).performClick(); // the chat tab's "prepare the chat"
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        answer(shadow, work, new Work0122Worker(app, handler, (Work0122WorkerParam) workParam(work, 10071), false, true));
        Robolectric.buildActivity(SC000Activity.class, started(SC000Activity.class.getName())).setup().get();
        settle();
        main = Robolectric.buildActivity(SC009Activity.class, started(SC009Activity.class.getName())).setup().get();
        ((TabLayout) main.findViewById(R.id.navigation)).getTabAt(0).select();
        settle();

        tab = main;
        assertEquals("Bob", ((TextView) rows().getChildAt(0).findViewById(R.id.conversation_name)).getText().toString());
    }

    @Test
    public void newChatGoesToTheContactSyncGate() {
        openTab();

        tab.findViewById(R.id.conversations_new).performClick();

        Intent next = started(ChkIsNeedContactSyncActivity.class.getName());
        assertEquals(ChkIsNeedContactSyncActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anEditedChatNameIsShownAndKeptInTheChat() {
        openTab();
        tab.findViewById(R.id.conversations_my_name).performClick();
        ShadowActivity shadow = shadowOf(tab);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(DisplayNameEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(me, edit.intent.getStringExtra("uid"));

        shadow.receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("newName", "Alice K."));
        settle();

        assertEquals("Alice K.", ((TextView) tab.findViewById(R.id.conversations_my_name)).getText().toString());
        assertEquals("Alice K.", ChatManager.getInstance().getLoggedUser().getFullName());
    }
}
