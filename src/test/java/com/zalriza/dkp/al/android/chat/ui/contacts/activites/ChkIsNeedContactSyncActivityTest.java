package com.zalriza.dkp.al.android.chat.ui.contacts.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.transboxwork.Work0122Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0122WorkerParam;
import com.zalriza.dkp.al.android.work.PhoneContact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** A new conversation goes through the contact sync (10076/10072) to the contact list and the chat. */
public class ChkIsNeedContactSyncActivityTest extends ChatTestBase {

    @Test
    public void syncedContactsLeadToAConversationWithTheChosenOne() throws Exception {
        newUser("01022223333", "Bob");
        String bobId = al.getConfigData().getKeyC();
        newUser("01011112222", "Alice");
        loginToChat();
        al.updateContacts(Collections.singletonList(new PhoneContact("01022223333", "Bob")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        app.saveIsJoinNewChat(true);

        ChkIsNeedContactSyncActivity gate = Robolectric.buildActivity(ChkIsNeedContactSyncActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(gate);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        assertNull(workParam(work, 10076));
        answer(shadow, work, new Work0122Worker(app, handler, (Work0122WorkerParam) null, false, false));

        Intent next = started(ContactListActivity.class.getName());
        assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Y", app.getIsChatReady());
        assertEquals(false, app.getIsJoinNewChat());

        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, next).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contact_list_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView bob = (TextView) list.getChildAt(0);
        assertEquals("Bob", bob.getText().toString());
        bob.performClick();

        Intent chat = started(MessageListActivity.class.getName());
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bobId, ((IChatUser) chat.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId());
    }
}
