package com.zalriza.dkp.al.android.transboxwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxKeyManagementAes128;
import com.zalriza.dkp.al.android.work.result.Work00VResult;
import com.zalriza.dkp.al.android.work.result.Work0121Result;
import com.zalriza.dkp.al.android.work.result.Work0122Result;
import com.zalriza.dkp.al.android.work.result.Work0A4Result;
import com.zalriza.dkp.al.android.work.result.Work0A6Result;
import com.zalriza.dkp.al.android.work.result.Work0A9Result;
import com.zalriza.dkp.al.android.work.result.Work0AHResult;
import com.zalriza.dkp.al.android.work.result.Work0AJResult;
import com.zalriza.dkp.al.android.work.result.Work0AKResult;

import org.junit.Test;

import java.util.Arrays;

/** Backup and restore, FAQ/tips/detail pages, push and alarm settings, chat token, name and contact sync. */
public class SettingsWorkTest extends WorkerTestBase {

    @Test
    public void backupIsRestoredOnAnotherInstallWhichTakesTheAccountOver() throws Exception {
        User first = newUser("01011112222", "Kim");
        String code = "482913";
        Work0AIWorkerParam backup = new Work0AIWorkerParam();
        backup.part1 = "kim@example.org";
        backup.part2 = code;
        backup.part3 = new TransBoxKeyManagementAes128(ShaCrypt.sha256Hex(code)).encrypt(al.getConfigData().toJson());
        ok(new Work0AIWorker(app, handler, backup));
        assertEquals("kim@example.org", new Work0AHResult(ok(new Work0AHWorker(app, handler, new Work0AHWorkerParam()))).getFirstValue());

        newUser("01033334444", "Lee");
        String requestCode = fromServerLog("restore key is (\\S+)/");
        Work0AJWorkerParam restore = new Work0AJWorkerParam();
        restore.firstValue = requestCode;
        restore.secondValue = "wrong";
        restore.thirdValue = code;
        assertTrue(error(new Work0AJWorker(app, handler, restore)).contains("W0AJ2"));
        restore.secondValue = fromServerLog("restore key is \\S+/(\\S+)");
        TransBoxConfigData restored = TransBoxConfigData.fromJson(new Work0AJResult(ok(new Work0AJWorker(app, handler, restore))).getOptionalSecondValue());
        assertEquals(first.config.getKeyB(), restored.getKeyB());

        Work0AKWorkerParam move = new Work0AKWorkerParam();
        move.firstValue = al.getConfigData().getKeyB();
        move.secondValue = restored.getKeyB();
        move.thirdValue = requestCode;
        String newKeyB = new Work0AKResult(ok(new Work0AKWorker(app, handler, move))).getValue();
        assertNotEquals(first.config.getKeyB(), newKeyB);
    }

    @Test
    public void helpPagesAndTheirDetail() throws Exception {
        signUp("01011112222");
        Work0A4WorkerParam faq = new Work0A4WorkerParam();
        faq.fromId = -1;
        faq.toId = -1;
        faq.count = 20;
        java.util.List<Work0A4Result.FaqListItem> questions = new Work0A4Result(ok(new Work0A4Worker(app, handler, faq))).toFaqItems();
        assertEquals(3, questions.size());
        Work0A4Result.FaqListItem first = questions.get(0);
        Work0A6WorkerParam tips = new Work0A6WorkerParam();
        tips.fromId = -1;
        tips.toId = -1;
        tips.count = 20;
        assertEquals(2, new Work0A6Result(ok(new Work0A6Worker(app, handler, tips))).toTipsItems().size());

        Work0A9WorkerParam detail = new Work0A9WorkerParam();
        detail.key = first.id;
        assertTrue(new Work0A9Result(ok(new Work0A9Worker(app, handler, detail))).getValue().length() > 0);
        detail.key = "nothing";
        assertTrue(error(new Work0A9Worker(app, handler, detail)).contains("W0A91"));
    }

    @Test
    public void pushTokensAndAlarmSwitchReachTheSettings() throws Exception {
        signUpWithKey("01011112222", "Kim");
        Work0AAWorkerParam push = new Work0AAWorkerParam();
        push.key = "fcm-token-1";
        ok(new Work0AAWorker(app, handler, push));
        Work0ABWorkerParam chatPush = new Work0ABWorkerParam();
        chatPush.key = "another-token";
        assertTrue(error(new Work0ABWorker(app, handler, chatPush)).contains("W0AB1"));
        chatPush.key = "fcm-token-1";
        ok(new Work0ABWorker(app, handler, chatPush));
        Work0ACWorkerParam device = new Work0ACWorkerParam();
        device.key = "fcm-token-1";
        ok(new Work0ACWorker(app, handler, device));

        Work0125WorkerParam alarm = new Work0125WorkerParam();
        alarm.value = "off";
        ok(new Work0125Worker(app, handler, alarm));
        Work00VResult settings = new Work00VResult(ok(new Work00VWorker(app, handler, new Work00VWorkerParam())));
        assertFalse(settings.getG());
        assertTrue(settings.getE());
    }

    @Test
    public void chatTokenNameAndContactSync() throws Exception {
        User friend = newUser("01033334444", "Lee");
        newUser("01011112222", "Kim");
        al.updateContacts(Arrays.asList(new PhoneContact("010-3333-4444", "Lee"), new PhoneContact("010-9999-0000", "Nobody")));

        Work0122Result synced = new Work0122Result(ok(new Work0122Worker(app, handler, new Work0122WorkerParam(), true, false)));
        assertEquals("Y", synced.getFirstValue());
        assertEquals(friend.config.getKeyC(), al.getTransBoxContactManager().getByName("01033334444").getProfile().getUserId());

        Work0121WorkerParam login = new Work0121WorkerParam();
        login.first = "";
        login.second = "E_EXPIRED";
        assertEquals(3, new Work0121Result(ok(new Work0121Worker(app, handler, login))).getValue().split("\\.").length);
        Work0124WorkerParam name = new Work0124WorkerParam();
        name.first = "Kim in chat";
        name.second = al.getConfigData().getKeyC();
        ok(new Work0124Worker(app, handler, name));
        Work0128WorkerParam received = new Work0128WorkerParam();
        received.sessionKey = "room-1";
        ok(new Work0128Worker(app, handler, received));
    }
}
