/*
 * Boxes a text message for the signed-in user on a worker thread. It encrypts the text under a
 * fresh AES-256 key, uploads the ciphertext, and then registers that key wrapped with RSA for the
 * sender, each saved recipient and each mandatory key the server lists. The steps run in a fixed
 * order through three requests: 0602 returns the box sequence number, current limits and mandatory
 * keys; 0603 stores the encrypted body; 0604 stores the wrapped keys and destruction settings.
 * Recipient names come from the saved search list in TinyDB, expanded through group lookups (0902)
 * and resolved to public keys (0204). Any failure is thrown as an Exception whose text becomes the
 * what-1 handler message. Success sends what 0 with the 0604 result after broadcasting a
 * manage-insert intent.
 */
package com.zalriza.dkp.al.android.x.co.wt;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0602_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0603_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0604_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.request.obj.MandatoryKeySet;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsEncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxKeyOwnerType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxLockType;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class XWorkerBoxingText extends XWorker {

    private XWorkBoxingTextParam param; // 作業の入力パラメータ。

    public XWorkerBoxingText(TransBoxApplication application /* インスタンス */,
                             Handler handler /* ハンドラ */, XWorkBoxingTextParam param /* 作業の入力パラメータ */) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message;
        Utility utility = new Utility(application);
        try {
            // Limits start from values cached in the application as strings. Long.parseLong throws
            // NumberFormatException on a non-numeric value, which the outer catch turns into an
            // error message.
            long boxSizeMax = Long.parseLong(this.application.getBoxSizeMax()) ;
            long boxDataSizeMax = Long.parseLong(this.application.getBoxDataSizeMax()) ;
            long storageSizeMax = Long.parseLong(this.application.getStorageSizeMax()) ;
            long storageSizeUse = Long.parseLong(this.application.getStorageSizeUse()) ;
            long boxLifeTimeMinuteMax = Long.parseLong(this.application.getBoxLifeTimeMinuteMax()) ;
            if (boxDataSizeMax != 0) FileUtils.byteCountToDisplaySize(boxDataSizeMax);

            // 1-2.パラメーターを作成
            String text = this.param.message;
            BoxContentsType contentsType = BoxContentsType.MESSAGE;
            BoxContentsEncryptType encryptType = BoxContentsEncryptType.AES256;

            KeyFormType keyFormType = KeyFormType.MODULUS_N_EXPONENT;
            // 1-4.要求送信(x1_01_06_02_0)
            RequestService01_0602_0 boxerInfo =
                    new RequestService01_0602_0(this.application.requireUserName(), keyFormType);
            // A failed 0602 ends the job before anything is encrypted or sent. The thrown text is
            // a key made of "x1_01_06_02_0_" followed by the result code.
            if (!boxerInfo.result.isSuccess()) {
                String errorCodeKey = "x1_01_06_02_0_" + boxerInfo.result.code;
                throw new Exception(errorCodeKey);
            }
            // outputA is the box sequence number that ties the later 0603 and 0604 requests to the
            // same box.
            String boxSequenceNumber = boxerInfo.outputA;
            // Each of outputB to outputF (box size, data size, storage max, storage used, lifetime
            // minutes), when non-null and non-empty, replaces the local limit and is saved back to
            // the application so later jobs start from it. When it is null or empty, the cached
            // value is parsed again.
            if (boxerInfo.outputB != null && !boxerInfo.outputB.equals("")) {
                boxSizeMax = Long.parseLong(boxerInfo.outputB);
                this.application.saveBoxSizeMax(boxerInfo.outputB);
            }
            else {
                boxSizeMax = Long.parseLong(this.application.getBoxSizeMax());
            }
            if (boxerInfo.outputC != null && !boxerInfo.outputC.equals("")) {
                boxDataSizeMax = Long.parseLong(boxerInfo.outputC);
                this.application.saveBoxDataSizeMax(boxerInfo.outputC);
                if (boxDataSizeMax != 0) FileUtils.byteCountToDisplaySize(boxDataSizeMax);
            }
            else {
                boxDataSizeMax = Long.parseLong(this.application.getBoxDataSizeMax());
            }
            if (boxerInfo.outputD != null && !boxerInfo.outputD.equals("")) {
                storageSizeMax = Long.parseLong(boxerInfo.outputD);
                this.application.saveStorageSizeMax(boxerInfo.outputD);
            }
            else {
                storageSizeMax = Long.parseLong(this.application.getStorageSizeMax());
            }
            if (boxerInfo.outputE != null && !boxerInfo.outputE.equals("")) {
                storageSizeUse = Long.parseLong(boxerInfo.outputE);
                this.application.saveStorageSizeUse(boxerInfo.outputE);
            }
            else {
                storageSizeUse = Long.parseLong(this.application.getStorageSizeUse());
            }
            if (boxerInfo.outputF != null && !boxerInfo.outputF.equals("")) {
                boxLifeTimeMinuteMax = Long.parseLong(boxerInfo.outputF);
                this.application.saveBoxLifeTimeMinuteMax(boxerInfo.outputF);
            }
            else {
                boxLifeTimeMinuteMax = Long.parseLong(this.application.getBoxLifeTimeMinuteMax());
            }
            // The storage-full check runs only when both values are non-zero; zero in either skips
            // it. For example, use 10 GB with max 10 GB fails here before any upload, while use 0
            // passes whatever the max. The placeholders get max first, then use, as display sizes.
            if (storageSizeUse != 0 && storageSizeMax != 0 && storageSizeUse >= storageSizeMax) {
                String source = this.application.getResources().getString(R.string.x_boxing_storage_full);
                String[] param =
                        new String[]{
                                String.valueOf(FileUtils.byteCountToDisplaySize(storageSizeMax)),
                                String.valueOf(FileUtils.byteCountToDisplaySize(storageSizeUse))
                        };
                String errorMessage = ResourceStringUtil.replacePlaceholders(source, param);
                throw new Exception(errorMessage);
            }

            // 1-6.暗号化
            byte[] key = new byte[32];                // AES-256
            byte[] iv = new byte[16];                // AES block size
            SecureRandom random = new SecureRandom();
            random.nextBytes(key);
            random.nextBytes(iv);
            AesCbcCrypt aes = new AesCbcCrypt(key, iv);
            JSONArray keyInfos = boxerInfo.outputG;
            byte encrypted[] = aes.encrypt(text.getBytes("utf-8"));

            // hash is the Base64 SHA-256 of the plaintext's UTF-8 bytes, while checkCode is the
            // Base64 SHA-256 of the ciphertext. Both are sent with the body in 0603.
            byte[] hash = (text != null) ? ShaCrypt.sha256Base64(text.getBytes("utf-8")).getBytes("utf-8") : null;
            String checkCode = ShaCrypt.sha256Base64(encrypted);
            RequestService01_0603_0 boxSave =
                    new RequestService01_0603_0(boxSequenceNumber, contentsType, checkCode, encryptType, encrypted, null, hash);
            // On 0603 failure the temporary binary file is deleted first. W01060302 and W01060303
            // produce user-facing texts showing the box size and data size limits from 0602; any
            // other code becomes an "x1_01_06_03_0_" key.
            if (!boxSave.result.isSuccess()) {
                utility.deleteFile(utility.getTmpBinFilePath());
                if (boxSave.result.code != null && boxSave.result.code.equals("W01060302")) {
                    String source = this.application.getResources().getString(R.string.x_boxing_box_size_over);
                    String[] param =
                            new String[]{FileUtils.byteCountToDisplaySize(boxSizeMax)};
                    String errorMessage = ResourceStringUtil.replacePlaceholders(source, param);
                    throw new Exception(errorMessage);
                }
                if (boxSave.result.code != null && boxSave.result.code.equals("W01060303")) {
                    String source = this.application.getResources().getString(R.string.x_boxing_data_size_over);
                    String[] param =
                            new String[]{FileUtils.byteCountToDisplaySize(boxDataSizeMax)};
                    String errorMessage = ResourceStringUtil.replacePlaceholders(source, param);
                    throw new Exception(errorMessage);
                }
                String errorCodeKey = "x1_01_06_03_0_" + boxSave.result.code;
                throw new Exception(errorCodeKey);
            }

            // 2-1.要求送信(x1_01_06_04_0)
            byte[] aesKeyIv = RequestService01_0604_0.concat(aes);

            TB01App tB01App = application.getTB01App();
            // The sender's key is looked up by the session user id. The first viewer entry wraps
            // the blob with that public key so the sender can open the box as well.
            AccountKey accountKey = tB01App.getKeyInfo(tB01App.getSession().userId);
            String accountName = accountKey.getAccountName();
            PublicKey publicKey = accountKey.getPublicKey();
            BoxLockType lockType = BoxLockType.LOCK;
            List<ViewerBoxKeyInfoForBoxing> boxKeyList = new ArrayList<>();
            byte[] encryptedKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(aesKeyIv, publicKey);

            // 自身の公開鍵で暗号化した鍵
            ViewerBoxKeyInfoForBoxing viewer = new ViewerBoxKeyInfoForBoxing();
            viewer.boxKeyId = null;
            viewer.accountSeq = 0;
            viewer.boxSeqNo = 0;
            viewer.keyVersion = 0;
            viewer.keySeq = 0;
            viewer.keyName = null;
            viewer.accountName = accountName;
            viewer.memo = null;
            viewer.encryptType = EncryptType.RSA2048.getCode();
            viewer.encryptedKey = Base64.toBase64String(encryptedKey);
            viewer.ownerName = null;
            // The sender's ownerType comes from parsing the user token as an int; a non-numeric
            // token throws and ends the job.
            viewer.ownerType = BoxKeyOwnerType.fromCode(Integer.parseInt(this.application.requireUserToken()));
            boxKeyList.add(viewer);

            String userId;
            // If the user id lookup fails, userId falls back to "", which here only feeds the
            // self-recipient check below.
            try {
                userId = this.application.requireUserId();
            } catch (Exception e) {
                userId = "";
            }

            final ArrayList<AccountSearch> savedAuthSearchList = new ArrayList<>();
            ArrayList<AccountSearch> searchList = new ArrayList<>();
            TinyDB tinyDb = new TinyDB(application);
            List<String> savedAuthNameList = new ArrayList<>();
            HashSet<String> accountNameList = new HashSet<>();

            // Saved recipients are read from TinyDB as AccountSearch objects, in their stored
            // order.
            ArrayList<Object> savedAuthListTemp = tinyDb.getListObject(Constant.tinySavedAuthListKey, AccountSearch.class);
            for (Object object : savedAuthListTemp) {
                AccountSearch accountSearch = (AccountSearch) object;
                searchList.add(accountSearch);
            }

            boolean failFlag = false;
            String failMessage = "";
            for (int i = 0; i < searchList.size(); i++) {
                AccountSearch accountSearch = (AccountSearch) searchList.get(i);
                // A minSeq of -1 marks a single account whose name is used as is; any other value
                // means a group expanded with 0902. If the limit code equals ALL, group seq 0 and
                // type ALL are sent. Otherwise minSeq is the group seq and the limit code picks
                // the group type. Up to 10000 accounts are requested.
                if (accountSearch.getMinSeq() != -1) {
                    long groupSeq = 0;
                    ContactGroupType targetGroupType = null;

                    if (accountSearch.getLimit() == ContactGroupType.ALL.getCode()) {
                        groupSeq = 0;
                        targetGroupType = ContactGroupType.ALL;
                    } else {
                        groupSeq = accountSearch.getMinSeq();
                        targetGroupType = ContactGroupType.fromCode(accountSearch.getLimit());
                    }

                    //要求送信(x1_01_09_02_2)
                    RequestService01_0902_2 keyInfo =
                            new RequestService01_0902_2(this.application.requireUserName(), -1, -1, 10000, null, groupSeq, targetGroupType);
                    if (!keyInfo.jsonResult.isSuccess()) {
                        String errorCodeKey = "x1_01_09_02_2_" + keyInfo.jsonResult.code;
                        throw new Exception(errorCodeKey);
                    }

                    // Names go into a HashSet, so an account reached through two groups, or
                    // through a group and a direct entry, gets only one key entry. An empty group
                    // does not end the job: its keyword is collected and shown later as a toast.
                    if (keyInfo.accounts.size() > 0) {
                        for (int j = 0; j < keyInfo.accounts.size(); j++) {
                            accountNameList.add(keyInfo.accounts.get(j).getName());
                        }
                    } else {
                        failFlag = true;
                        failMessage += accountSearch.getKeyword() + "\n";
                    }
                } else {
                    accountNameList.add(accountSearch.getName());
                }

                // Every entry is kept whichever branch ran, so the list written back to TinyDB on
                // success matches the one loaded.
                savedAuthSearchList.add(accountSearch);
            }

            // Names are checked for duplicates across saved entries; for names a, b, a, the third
            // entry is reported. The trailing newline is cut before the message is built.
            if (searchList.size() > 0) {
                String duplicateName = "";
                for (int i = 0; i < searchList.size(); i++) {
                    AccountSearch accountSearch = (AccountSearch) searchList.get(i);
                    if (savedAuthNameList.contains(accountSearch.getName()))
                        duplicateName += searchList.get(i) + "\n";
                    savedAuthNameList.add(accountSearch.getName());
                }

                if (!duplicateName.equals("")) {
                    duplicateName = duplicateName.substring(0, duplicateName.length() - 1);
                    String errorMsg = this.application.getResources().getString(R.string.x_boxing_duplicate_recipient) + "\n\n" + duplicateName;
                    throw new Exception(errorMsg);
                }
                // Resolved names that equal the user's own id are refused, and the job ends with
                // that id shown in the message.
                if (accountNameList.contains(userId)) {
                    String errorMsg = this.application.getResources().getString(R.string.x_boxing_self_recipient) + "\n\n" + userId;
                    throw new Exception(errorMsg);
                }
            }

            String alertMsg = "";
            // Each unique name is resolved to a public key with 0204. A missing key does not stop
            // the loop, so all names without keys are gathered and reported together afterwards.
            for (String name : accountNameList) {
                //要求送信(x1_01_02_04_0)
                RequestService01_0204_0 authKeyInfo =
                        new RequestService01_0204_0(application.requireUserName(), name, KeyFormType.MODULUS_N_EXPONENT);
                if (authKeyInfo.accountKeyJson != null) {
                    AccountPublicKey accountKeyInfo = authKeyInfo.getAccountPublicKey();

                    ViewerBoxKeyInfoForBoxing authViewer = new ViewerBoxKeyInfoForBoxing();
                    authViewer.keySeq = accountKeyInfo.getKeySeq();
                    authViewer.ownerType = accountKeyInfo.getOwnerType();
                    authViewer.publicKey = accountKeyInfo.getPublicKey();
                    authViewer.boxKeyId = null;
                    authViewer.accountSeq = 0;
                    authViewer.boxSeqNo = 0;
                    authViewer.keyVersion = 0;
                    authViewer.encryptType = EncryptType.RSA2048.getCode();
                    // B2C and B2B members get a key entry labelled with the account label.
                    // NON_MEMBER, B2B_SA_ADK and B2B_DECRYPT_TREE end the job with "undefined
                    // case". Any other type passes with accountName, keyName, memo and ownerName
                    // left as the new object holds them.
                    switch (authViewer.ownerType) {
                        case NON_MEMBER:
                            throw new Exception("undefined case");
                        case B2C_MEMBER:
                        case B2B_MEMBER:
                            authViewer.accountName = accountKeyInfo.getLabel();
                            authViewer.keyName = null;
                            authViewer.memo = null;
                            authViewer.ownerName = null;
                            break;
                        case B2B_SA_ADK:
                            throw new Exception("undefined case");
                        case B2B_DECRYPT_TREE:
                            throw new Exception("undefined case");
                        default:
                            break;
                    }
                    byte[] authEncryptedKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(aesKeyIv, authViewer.publicKey);
                    authViewer.encryptedKey = Base64.toBase64String(authEncryptedKey);
                    boxKeyList.add(authViewer);

                } else {
                    alertMsg += name + "\n";
                }
            }

            // The empty-group notice is posted to the main looper because a Toast needs a Looper
            // thread. It is posted before the later checks and requests, so it appears even if one
            // of them fails.
            if (failFlag) {
                final String iMessage = failMessage;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String message = XWorkerBoxingText.this.application.getResources().getString(R.string.x_boxing_group_empty);
                            message += "\n" + iMessage;
                            // Duration 1 is Toast.LENGTH_LONG.
                            Toast toast = Toast.makeText(XWorkerBoxingText.this.application, message, 1);
                            toast.setGravity(Gravity.CENTER, 0, 0);                    // 画面中央に表示
                            toast.show();
                        } catch (Exception msge) {
                            msge.printStackTrace();
                        }
                    }
                });
            }

            // This is thrown after the toast is posted, so the user may see both the group notice
            // and this error.
            if (alertMsg.length() > 0) {
                String errorMsg = this.getResources().getString(R.string.x_boxing_no_public_key) + "\n\n" + alertMsg;
                throw new Exception(errorMsg);
            }

            List<ViewerBoxKeyInfoForBoxing> mandatoryKeyList = new ArrayList<>();
            // Mandatory keys come from outputG of 0602. Each is parsed, its public key wraps the
            // same blob, and its per-box fields are cleared before it joins the separate mandatory
            // list.
            for (int i = 0; i < keyInfos.length(); i++) {
                JSONObject keyObject = keyInfos.getJSONObject(i);
                ViewerBoxKeyInfoForBoxing mandatoryKey = MandatoryKeySet.parseBoxKeyInfo(KeyFormType.MODULUS_N_EXPONENT, keyObject);
                byte[] encryptedKeyTmp = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(aesKeyIv, mandatoryKey.publicKey);

                // 配列に格納する共通項目を設定
                mandatoryKey.boxKeyId = null;
                mandatoryKey.accountSeq = 0;
                mandatoryKey.boxSeqNo = 0;
                mandatoryKey.keyVersion = 0;
                mandatoryKey.keyName = null;
                mandatoryKey.memo = null;

                mandatoryKey.encryptType = EncryptType.RSA2048.getCode();
                mandatoryKey.encryptedKey = Base64.toBase64String(encryptedKeyTmp);

                mandatoryKeyList.add(mandatoryKey);
            }

            // The stored destruction setting picks the type and date. One of the six known words
            // is used as is. Any other non-empty string is parsed as a long destruction date with
            // type DATE, and null or "" give MANUAL. For example, "12345" gives DATE with date
            // 12345, while "abc" throws NumberFormatException.
            String tinySavedDestructionTypeWeb = tinyDb.getString(Constant.tinySavedDestructionTypeKey);
            String destructionType = "";
            long destructionDate = 0;
            if (tinySavedDestructionTypeWeb != null) {
                if (tinySavedDestructionTypeWeb.equals("MANUAL") ||
                        tinySavedDestructionTypeWeb.equals("3DAY") ||
                        tinySavedDestructionTypeWeb.equals("1DAY") ||
                        tinySavedDestructionTypeWeb.equals("1HOUR") ||
                        tinySavedDestructionTypeWeb.equals("SOON") ||
                        tinySavedDestructionTypeWeb.equals("DATE")) {
                    destructionType = tinySavedDestructionTypeWeb;
                } else {
                    if (!tinySavedDestructionTypeWeb.equals("")) {
                        destructionDate = Long.parseLong(tinySavedDestructionTypeWeb);
                        destructionType = "DATE";
                    } else {
                        destructionType = "MANUAL";
                    }
                }
            } else {
                destructionType = "MANUAL";
            }

            // 経過時間（分）
            int elapsedTimeMinutes = 0;
            boolean requestConfirm = false;
            if (!destructionType.equals("MANUAL")) {
                if (destructionType.equals("3DAY")) {
                    elapsedTimeMinutes = 4320;
                } else if (destructionType.equals("1DAY")) {
                    elapsedTimeMinutes = 1440;
                } else if (destructionType.equals("1HOUR")) {
                    elapsedTimeMinutes = 60;
                } else if (destructionType.equals("SOON")) {
                    elapsedTimeMinutes = 0;
                    requestConfirm = true;
                } else if (destructionType.equals("DATE")) {
                    elapsedTimeMinutes = 0;
                }
            }

            // 0604 registers the sender, recipient and mandatory key entries against the same box
            // sequence number, with lock type LOCK.
            RequestService01_0604_0 boxKeys = new RequestService01_0604_0(boxSequenceNumber, elapsedTimeMinutes, true, lockType, boxKeyList, requestConfirm, mandatoryKeyList, destructionDate);
            // On failure the temporary file is removed. W01060403 and W01060406 reuse the
            // storage-full text with the figures from 0602, and W01060404 shows the maximum box
            // lifetime through formatDaysHours. Anything else becomes an "x1_01_06_04_0_" key.
            if (!boxKeys.result.isSuccess()) {
                utility.deleteFile(utility.getTmpBinFilePath());
                if (boxKeys.result.code != null && (boxKeys.result.code.equals("W01060403") || boxKeys.result.code.equals("W01060406"))) {
                    String source = this.application.getResources().getString(R.string.x_boxing_storage_full);
                    String[] param =
                            new String[]{
                                    String.valueOf(FileUtils.byteCountToDisplaySize(storageSizeMax)),
                                    String.valueOf(FileUtils.byteCountToDisplaySize(storageSizeUse))
                            };
                    String errorMessage = ResourceStringUtil.replacePlaceholders(source, param);
                    throw new Exception(errorMessage);
                }
                if (boxKeys.result.code != null && boxKeys.result.code.equals("W01060404")) {
                    String source = this.application.getResources().getString(R.string.x_boxing_lifetime_over);
                    String[] param =
                            new String[]{

                                    utility.formatDaysHours(boxLifeTimeMinuteMax)
                            };
                    String errorMessage = ResourceStringUtil.replacePlaceholders(source, param);
                    throw new Exception(errorMessage);
                }
                String errorCodeKey = "x1_01_06_04_0_" + boxKeys.result.code;
                throw new Exception(errorCodeKey);
            }

            // Storage figures returned by 0604 overwrite the cached ones for the next job; unlike
            // those from 0602, they are not copied into locals.
            if (boxKeys.outputD != null && !boxKeys.outputD.equals("")) {
                this.application.saveStorageSizeMax(boxKeys.outputD);
            }
            if (boxKeys.outputE != null && !boxKeys.outputE.equals("")) {
                this.application.saveStorageSizeUse(boxKeys.outputE);
            }

            ArrayList<Object> saveObjectList = new ArrayList<Object>();
            for (AccountSearch savedAuth : savedAuthSearchList) {
                saveObjectList.add(savedAuth);
            }
            tinyDb.putListObject(Constant.tinySavedAuthListKey, saveObjectList);

            // A receiver listening on this action is told that one box was added. The broadcast
            // goes out before the result message is dispatched.
            Intent intent = new Intent();
            intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
            intent.putExtra("TYPE", "MANAGE_INSERT_ONE");
            this.application.sendBroadcast(intent);

            message = obtainResultMessage(boxKeys);
        } catch (Exception exception) {
            message = obtainErrorMessage(exception);
        }
        // dispatch runs on both the success and error paths; with no handler the message is null
        // and nothing is sent.
        dispatch(message);
    }

}
