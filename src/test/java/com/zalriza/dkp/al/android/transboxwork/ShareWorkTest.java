package com.zalriza.dkp.al.android.transboxwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalriza.dkp.al.android.TransBoxWorkActivity;
import com.zalriza.dkp.al.android.work.BoxDataKeyOwnerListItem;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.work.result.Work0ADResult;
import com.zalriza.dkp.al.android.work.result.Work0ANResult;
import com.zalriza.dkp.al.android.work.result.Work0AOResult;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Key owners of a box, sharing it with a contact (10053-10055, 10058-10060), and the contact's alarms and status badge. */
public class ShareWorkTest extends WorkerTestBase {

    @Test
    public void ownerSharesALockedBoxWithAContactWhoCanThenOpenIt() throws Exception {
        User friend = newUser("01033334444", "Lee");
        User owner = newUser("01011112222", "Kim");
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "plan";
        box.summary = "plan";
        box.body = "meet at nine";
        String code = new Work00HResult(ok(new Work00HWorker(app, handler, box))).getA();

        Work0ANWorkerParam owners = new Work0ANWorkerParam();
        owners.transBoxCode = code;
        List<BoxDataKeyOwnerListItem> before = new Work0ANResult(ok(new Work0ANWorker(app, handler, owners))).getKeyOwnerList();
        assertEquals(Arrays.asList(owner.config.getKeyC()), Arrays.asList(before.get(0).getOwnerId()));

        al.updateContacts(Arrays.asList(new PhoneContact("010-3333-4444", "Lee")));
        Work0AOWorkerParam contacts = new Work0AOWorkerParam();
        contacts.transBoxCode = code;
        Work0AOResult shareable = new Work0AOResult(ok(new Work0AOWorker(app, handler, contacts, true, false)));
        assertEquals(1, shareable.parseKeyOwnerList().size());
        assertEquals(friend.config.getKeyC(), al.getTransBoxContactManager().getByName("01033334444").getProfile().getUserId());

        Work0ASWorkerParam edit = new Work0ASWorkerParam();
        edit.transBoxCode = code;
        Work00JResult current = new Work00JResult(ok(new Work0ASWorker(app, handler, edit)));
        TransBoxOpen open = current.openBox(al.getPki());

        Work0ATWorkerParam share = new Work0ATWorkerParam();
        share.transBoxCode = code;
        share.periodCode = "SAME";
        share.alarmFlag = "SAME";
        share.aesKey = current.data.getString("key");
        share.memoOne = org.spongycastle.util.encoders.Base64.toBase64String("plan".getBytes("UTF-8"));
        share.text = open.getTextData().encodeBase64("UTF-8");
        for (TransBoxDataImage item : open.getImageList()) share.images.add(item.getBase64String());
        for (TransBoxDataVideo item : open.getVideoList()) share.videos.add(item.getBase64String());
        for (TransBoxDataDocName item : open.getDocNameList()) share.docNames.add(item.encodeBase64("UTF-8"));
        for (TransBoxDataDoc item : open.getDocList()) share.docs.add(item.getBase64String());
        for (TransBoxDataAudioName item : open.getAudioNameList()) share.audioNames.add(item.encodeBase64("UTF-8"));
        for (TransBoxDataAudio item : open.getAudioList()) share.audios.add(item.getBase64String());
        share.uncheckedKeys.add(friend.config.getKeyC());
        share.unregisteredKeys.add(friend.config.getKeyC());
        share.keyCreated = true;
        TransBoxWorkActivity.retainedAtWorkParam = share;
        ok(new Work0ATWorker(app, handler, TransBoxWorkActivity.retainedAtWorkParam));
        assertEquals(2, new Work0ANResult(ok(new Work0ANWorker(app, handler, owners))).getKeyOwnerList().size());

        Work0ALifeWorkerParam life = new Work0ALifeWorkerParam();
        life.transBoxCode = code;
        life.periodCode = "DAY";
        life.alarmFlag = "Y";
        ok(new Work0ALifeWorker(app, handler, life));

        Work0APWorkerParam sendAgain = new Work0APWorkerParam();
        sendAgain.key = code;
        sendAgain.keys = Arrays.asList(friend.config.getKeyC());
        ok(new Work0APWorker(app, handler, sendAgain));

        switchTo(friend);
        Work0ADWorkerParam alarms = new Work0ADWorkerParam();
        alarms.fromId = -1;
        alarms.toId = -1;
        Work0ADWorker timeline = new Work0ADWorker(app, handler, alarms);
        assertTrue(new Work0ADResult(ok(timeline)).toTimeLineEvents().size() >= 2);
        Work0AMWorker status = new Work0AMWorker(app, null, new Work0AMWorkerParam());
        status.run();
        assertEquals("YES", status.getResult().getSecondValue());
        TransBoxOpen received = new Work00JResult(ok(new Work00JWorker(app, handler, openParam(code)))).openBox(al.getPki());
        assertEquals("meet at nine", received.getTextData().getText());
        assertTrue(error(new Work0ALifeWorker(app, handler, life)).length() > 0);
    }

    private Work00JWorkerParam openParam(String code) {
        Work00JWorkerParam open = new Work00JWorkerParam();
        open.transBoxCode = code;
        return open;
    }
}
