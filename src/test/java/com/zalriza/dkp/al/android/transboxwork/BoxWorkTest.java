package com.zalriza.dkp.al.android.transboxwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;

import com.zalriza.dkp.al.android.TransBoxWorkActivity;
import com.zalriza.dkp.al.android.work.KeyRequestListItem;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.TransBoxListItem;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyAes128;
import com.zalriza.dkp.al.android.work.box.TransBoxDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.work.result.Work00PResult;
import com.zalriza.dkp.al.android.work.result.Work00TResult;
import com.zalriza.dkp.al.android.work.result.Work00UResult;
import com.zalriza.dkp.al.android.work.result.Work0A0Result;
import com.zalriza.dkp.al.android.work.result.Work0A1Result;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Making, looking up, opening, listing, reporting and deleting boxes; key requests and hand-out; preview. */
public class BoxWorkTest extends WorkerTestBase {

    private static final String BODY = "the whole message of the box";
    private static final byte[] PDF = "%PDF-1.4 test document".getBytes();
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
    private static final byte[] AUDIO = {'I', 'D', '3', 3, 0};

    private String file(String name, byte[] content) throws Exception {
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content);
        out.close();
        return f.getPath();
    }

    private String png(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /** A box as SC00AActivity fills it: text, one image, one video (not recompressed), one PDF, one audio. */
    private Work00HWorkerParam everyKind() throws Exception {
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "title";
        box.summary = "summary";
        box.body = BODY;
        box.imagePaths.add(png("photo.png"));
        box.videoPaths.add(file("clip.mp4", VIDEO));
        box.videoThumbnailPaths.add(png("clip.png"));
        box.videoCompressedPaths.add(new File(app.getCacheDir(), "clip-small.mp4").getPath());
        box.videoSelectFlags.add("Y");
        box.videoTransCodeFlag = "N";
        box.docPaths.add(file("a.pdf", PDF));
        box.docNames.add("a.pdf");
        box.docTitle = "a.pdf";
        box.audioPaths.add(file("voice.mp3", AUDIO));
        box.audioNames.add("voice.mp3");
        box.audioTitle = "voice.mp3";
        return box;
    }

    private Work00JWorkerParam openParam(String code) {
        Work00JWorkerParam open = new Work00JWorkerParam();
        open.transBoxCode = code;
        return open;
    }

    private void assertEveryKind(TransBoxOpen opened) throws Exception {
        assertEquals(BODY, opened.getTextData().getText());
        assertEquals(1, opened.getImageList().size());
        assertTrue(opened.getImageList().get(0).getData().length > 0);
        assertArrayEquals(VIDEO, opened.getVideoList().get(0).getData());
        assertEquals("a.pdf", opened.getDocNameList().get(0).getName());
        assertArrayEquals(PDF, opened.getDocList().get(0).getData());
        assertEquals("voice.mp3", opened.getAudioNameList().get(0).getName());
        assertArrayEquals(AUDIO, opened.getAudioList().get(0).getData());
    }

    @Test
    public void lockedBoxOpensWithTheOwnersKeyOnlyAndShowsInTheLists() throws Exception {
        User owner = newUser("01011112222", "Kim");
        String code = new Work00HResult(ok(new Work00HWorker(app, handler, everyKind()))).getA();

        Work00PWorkerParam info = new Work00PWorkerParam();
        info.transBoxCode = code;
        assertEquals(code, new Work00PResult(ok(new Work00PWorker(app, handler, info))).getA());

        TransBoxOpen opened = new Work00JResult(ok(new Work00JWorker(app, handler, openParam(code)))).openBox(al.getPki());
        assertTrue(opened.isLocked());
        assertEveryKind(opened);

        Work00QWorkerParam mine = new Work00QWorkerParam();
        mine.kind = 2;
        mine.startId = -1;
        mine.endId = -1;
        Work00QWorker list = new Work00QWorker(app, null, mine);
        list.run();
        List<TransBoxListItem> rows = list.getResult().getItems();
        assertEquals(code, rows.get(0).getValue15());

        Work00TWorkerParam history = new Work00TWorkerParam();
        history.transboxCode = code;
        history.lastSeq = -1;
        history.lastId = -1;
        assertEquals(1, new Work00TResult(ok(new Work00TWorker(app, handler, history))).getItems().size());

        Work0Q1WorkerParam publish = new Work0Q1WorkerParam();
        publish.transBoxCode = code;
        publish.questionFlag = "Y";
        ok(new Work0Q1Worker(app, handler, publish));
        Work0Q0WorkerParam open = new Work0Q0WorkerParam();
        open.startTime = -1;
        open.endTime = -1;
        Work0Q0Worker publicList = new Work0Q0Worker(app, null, open);
        publicList.run();
        assertEquals(code, new org.json.JSONObject(publicList.getResult().getPublicShareEvents().get(0).shareTime).getString("a"));

        newUser("01033334444", "Lee");
        assertTrue(error(new Work00JWorker(app, handler, openParam(code))).contains("W00E3"));
        switchTo(owner);
    }

    @Test
    public void keyRequestIsHandedOutAndThenTheRequesterOpens() throws Exception {
        User owner = newUser("01011112222", "Kim");
        String code = new Work00HResult(ok(new Work00HWorker(app, handler, everyKind()))).getA();
        User requester = newUser("01033334444", "Lee");
        Work00SWorkerParam ask = new Work00SWorkerParam();
        ask.transBoxCode = code;
        ok(new Work00SWorker(app, handler, ask));

        switchTo(owner);
        Work00UWorkerParam requests = new Work00UWorkerParam();
        requests.transBoxCode = code;
        requests.maxSeq = -1;
        requests.lastSeq = -1;
        List<KeyRequestListItem> pending = new Work00UResult(ok(new Work00UWorker(app, handler, requests))).getItems();
        assertEquals("Lee", pending.get(0).getName());

        Work0A1WorkerParam who = new Work0A1WorkerParam();
        who.transBoxCode = code;
        Work0A1Result.DataKeyRequesterPublicKeyInfo requesterKey = new Work0A1Result(ok(new Work0A1Worker(app, handler, who))).toKeyRequesters().get(0);
        Work0A0WorkerParam mineKey = new Work0A0WorkerParam();
        mineKey.transBoxCode = code;
        Work0A2WorkerParam grant = new Work0A2WorkerParam();
        grant.encryptDataKey = code;
        grant.publicKeyInfo = new Work0A0Result(ok(new Work0A0Worker(app, handler, mineKey))).getValue();
        grant.requesterPublicKeyInfo = requesterKey.publicKey;
        grant.encryptDataKeySeq = requesterKey.identifier;
        grant.aesDataKeyEncryptKeySeq = requesterKey.keyType;
        ok(new Work0A2Worker(app, handler, grant));

        switchTo(requester);
        assertEveryKind(new Work00JResult(ok(new Work00JWorker(app, handler, openParam(code)))).openBox(al.getPki()));
    }

    @Test
    public void unlockedBoxPreviewChangeReportAndDelete() throws Exception {
        newUser("01011112222", "Kim");
        String code = new Work00IResult(ok(new Work00IWorker(app, handler, everyKind()))).getA();
        TransBoxOpen opened = new Work00JResult(ok(new Work00JWorker(app, handler, openParam(code)))).openBox(al.getPki());
        assertFalse(opened.isLocked());
        assertEveryKind(opened);

        Work0129WorkerParam bubble = new Work0129WorkerParam();
        bubble.code = code;
        Message preview = run(new Work0129Worker(app, handler, bubble));
        assertEquals(5, preview.what);
        assertEquals("OK", bubble.status);
        assertEquals("summary", new String(bubble.dataPart1, "UTF-8"));

        Work0ARWorkerParam resend = new Work0ARWorkerParam();
        resend.transBoxCode = code;
        resend.periodCode = "SAME";
        resend.alarmFlag = "SAME";
        resend.aesKey = new TransBoxDataKeyAes128().wrapWithPublicKey(al.getPki().getPublicKey());
        resend.text = new TransBoxDataText("changed").encodeBase64("UTF-8");
        TransBoxWorkActivity.retainedArWorkParam = resend;
        ok(new Work0ARWorker(app, handler, TransBoxWorkActivity.retainedArWorkParam));
        assertEquals("changed", new Work00JResult(ok(new Work00JWorker(app, handler, openParam(code)))).openBox(al.getPki()).getTextData().getText());

        Work00ZWorkerParam report = new Work00ZWorkerParam();
        report.value = code;
        ok(new Work00ZWorker(app, handler, report));
        Work00MWorkerParam delete = new Work00MWorkerParam();
        delete.transBoxCode = code;
        ok(new Work00MWorker(app, handler, delete));
        assertTrue(error(new Work00JWorker(app, handler, openParam(code))).contains("W00E1"));
    }

    @Test
    public void boxOptionsReachTheServerAndTakeEffectOnOpen() throws Exception {
        User friend = newUser("01033334444", "Lee");
        newUser("01011112222", "Kim");
        al.updateContacts(Arrays.asList(new PhoneContact("010-3333-4444", "Lee")));
        ok(new Work00GWorker(app, handler, new Work00GWorkerParam(), false, false));
        app.saveSelectedApps(new HashSet<String>(Arrays.asList(friend.config.getKeyC())));
        // as the creation screens fill the options, parcelled on the way to TransBoxWorkActivity
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "plan";
        box.summary = "plan";
        box.body = BODY;
        box.selectedApps.addAll(app.loadSelectedApps());
        box.lifeEnd = "1HOUR";
        box.antiCamera = "Y";
        box.hc03Seq = "0";
        box.hcUserInstallSeq = friend.config.getKeyC();
        box.hcUserName = "Lee";
        box.hcCustomText = "for Lee";
        Parcel parcel = Parcel.obtain();
        box.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Work00HResult made = new Work00HResult(ok(new Work00HWorker(app, handler, Work00HWorkerParam.CREATOR.createFromParcel(parcel))));
        assertEquals(friend.config.getKeyC(), made.getD());
        assertEquals("Lee", made.getE());

        switchTo(friend);
        Work00PWorkerParam info = new Work00PWorkerParam();
        info.transBoxCode = made.getA();
        Work00PResult found = new Work00PResult(ok(new Work00PWorker(app, handler, info)));
        assertEquals("1HOUR", found.getR());
        assertEquals("1", found.getY0());
        TransBoxOpen opened = new Work00JResult(ok(new Work00JWorker(app, handler, openParam(made.getA())))).openBox(al.getPki());
        assertEquals(BODY, opened.getTextData().getText());
        assertEquals("Y", opened.getOwnerId()); // the anti-camera flag SC00W and SC00E read
        long expires = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(opened.getExpireTime()).getTime(); // shown as it comes
        assertTrue(expires > System.currentTimeMillis() + 50 * 60_000L && expires <= System.currentTimeMillis() + 60 * 60_000L);

        newUser("01055556666", "Park");
        assertTrue(error(new Work00JWorker(app, handler, openParam(made.getA()))).contains("W00E3"));
    }
}
