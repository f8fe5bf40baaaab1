/*
 * Stand-in for the TB01 side of the app's own server (paths under /tb/1), which can't be had here.
 * It keeps accounts, key pairs (the server is the key escrow), boxes with their encrypted contents
 * and wrapped box keys, access logs, contact groups, key requests, notifications and trust in
 * memory, and computes every reply from that state and the request. Request and reply bodies are
 * JSON with one-letter keys; a reply carries "code": "" on success or an error code (W01...).
 * Codes the real server would mail or text go to StandInServer.log.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Tb01Api {

    static final String BASE = "/tb/1";

    // error codes (W + service + category + function + error)
    static final String BAD_PARAM = "W01CM0000";
    static final String NO_SESSION = "W01CM0003";
    static final String EMAIL_TAKEN = "W01030101";
    static final String EMAIL_UNKNOWN = "W01030102";
    static final String WRONG_CODE = "W01030201";
    static final String CODE_EXPIRED = "W01030202";
    static final String SIGNUP_NOT_VERIFIED = "W01040201";
    static final String LOGIN_FAILED = "W01040301";
    static final String RESTORE_REFUSED = "W01040g01";
    static final String TRUST_STALE = "W01040j01";
    static final String BAD_SIGNATURE = "W01040l01";
    static final String PHOTO_MISMATCH = "W01040m01";
    static final String KEY_UNKNOWN = "W01040o01";
    static final String BOXING_UNKNOWN = "W01060301";
    static final String CHECKSUM_MISMATCH = "W01060305";
    static final String BOX_TOO_BIG = "W01060302";
    static final String DATA_TOO_BIG = "W01060303";
    static final String STORAGE_FULL = "W01060403";
    static final String LIFETIME_TOO_LONG = "W01060404";
    static final String NOT_OWNER = "W01060701";
    static final String OLD_KEY = "W01060901";
    static final String BOX_UNKNOWN = "W01070201";
    static final String BOX_GONE = "W01070202";
    static final String CONTENT_OLD_KEY = "W01070601";
    static final String CONTENT_UNKNOWN = "W01070602";
    static final String ITEM_UNKNOWN = "W01080301";
    static final String GROUP_UNKNOWN = "W01090401";
    static final String REQUEST_UNKNOWN = "W010d0201";

    // value codes, as the app's x.tb01.value enums number them
    static final int AUTH_EMAIL = 1, AUTH_SMS = 2, AUTH_SIGNIN = 3;
    static final int USE_SIGNUP = 1, USE_KEY_RESTORE = 2;
    static final int OWNER_B2C_MEMBER = 2;
    static final int OWNER_B2B_MEMBER = 3;
    static final int FORM_MODULUS_N_EXPONENT = 1;
    static final int ENC_RSA2048 = 1;
    static final int REQ_ING = 1, REQ_ACCEPT = 2;
    static final int N_SIGNUP = 1, N_KEY_REQUEST_SEND = 3, N_KEY_REQUEST_RECEIVE = 4,
            N_KEY_REQUEST_ACCEPT_SEND = 5, N_KEY_REQUEST_ACCEPT_RECEIVE = 6;
    static final int BOX_LIVE = 1, BOX_DESTROYED = 2, BOX_EXPIRED = 4;
    static final int TASK_CREATE = 1, TASK_OPEN = 2, TASK_DOWNLOAD = 3;   // X016 names no code for key requests, accepts, destroys or viewers

    static class Fail extends Exception {
        final String code;
        Fail(String code) { super(code); this.code = code; }
    }

    static class AccountKey {
        long seq;
        String keyId;
        KeyPair pair;
    }

    static class Account {
        long seq;
        String email;
        byte[] passwordHash;
        String firstName, lastName;
        String organization = "", department = "", position = "", phone = "";
        int type = OWNER_B2C_MEMBER;
        long state = 1;
        String hashInfo;
        byte[] photo;
        long created;
        final List<AccountKey> keys = new ArrayList<>();
        final List<String> trustedInstalls = new ArrayList<>();
        final List<ListItem> boxList = new ArrayList<>();
        final List<Notice> notices = new ArrayList<>();
        final List<Group> groups = new ArrayList<>();
        final Map<Long, String> trust = new HashMap<>();  // owner account seq -> owner hash info trusted
        String pushToken;
        // plan (0 = no limit)
        long boxSizeMax = 50L * 1024 * 1024, boxDataSizeMax = 20L * 1024 * 1024,
                storageSizeMax = 200L * 1024 * 1024, boxLifeTimeMinuteMax = 0;

        AccountKey currentKey() { return keys.get(keys.size() - 1); }
        String name() { return (firstName + " " + lastName).trim(); }
    }

    static class Session {
        String key;
        Account account;
        String installId;
    }

    static class AuthCode {
        String token, email, code, installId;
        int use;
        long expires;
        boolean verified;
        boolean used;
    }

    static class Content {
        long seq;
        int type;
        int encryptType;
        byte[] data;
        String description, fileName;
        long created;
    }

    static class Boxing {
        String token;
        Account owner;
        final List<Content> contents = new ArrayList<>();
        long size;
    }

    static class Viewer {
        long seq;
        Account account;
        AccountKey key;
        int encryptType;
        String wrappedKey;
        int ownerType;
        long created;
    }

    static class Track {
        long seq, time;
        int task;
        Account actor;
        String content;
    }

    static class Box {
        String code;
        long seq;
        Account owner;
        final List<Content> contents = new ArrayList<>();
        final List<Viewer> viewers = new ArrayList<>();
        final List<Track> tracks = new ArrayList<>();
        long size, created, expire, updated;
        boolean destroyOnOpen;
        int status = BOX_LIVE;
    }

    static class ListItem {
        long seq;
        Box box;
    }

    static class KeyRequest {
        long seq, created;
        Box box;
        Account requester;
        int status = REQ_ING;
        String fileName;
    }

    static class Notice {
        long seq, time;
        int type;
        String payload;
        boolean read;
    }

    static class Group {
        long seq;
        String name;
        final List<Account> members = new ArrayList<>();
    }

    private static final Map<StandInServer, Tb01Api> BY_SERVER = new ConcurrentHashMap<>();

    /** Called by StandInServer when it starts. */
    public static void register(StandInServer s) throws Exception {
        Tb01Api api = new Tb01Api(s);
        BY_SERVER.put(s, api);
        api.routes();
    }

    /** The TB01 side of a running server. */
    public static Tb01Api of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair serviceKey;
    private final BouncyCastleProvider bc = new BouncyCastleProvider();
    private long nextSeq = 1;
    private final Map<String, String> installs = new LinkedHashMap<>();     // install id -> push token
    private final Map<String, Account> accounts = new LinkedHashMap<>();    // e-mail -> account
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, AuthCode> authCodes = new HashMap<>();
    private final Map<String, Boxing> boxings = new HashMap<>();
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    private final List<KeyRequest> keyRequests = new ArrayList<>();
    private final Map<String, Long> orgGroups = new HashMap<>();   // organization, or organization + "\n" + department -> group seq
    // the published app version
    private int latestVersionCode = 1;
    private int minimumVersionCode = 1;
    private String updateMessage = "";

    private Tb01Api(StandInServer server) throws Exception {
        this.server = server;
        serviceKey = newKeyPair();
    }

    /** Sets an account's plan (bytes, minutes; 0 = no limit), as the operator would. */
    public synchronized void setPlan(String email, long boxSizeMax, long boxDataSizeMax, long storageSizeMax, long boxLifeTimeMinuteMax) {
        Account a = accounts.get(email);
        a.boxSizeMax = boxSizeMax;
        a.boxDataSizeMax = boxDataSizeMax;
        a.storageSizeMax = storageSizeMax;
        a.boxLifeTimeMinuteMax = boxLifeTimeMinuteMax;
    }

    /** Makes an account a company member of that organization and department, as the operator would. */
    public synchronized void setOrganization(String email, String organization, String department) {
        Account a = accounts.get(email);
        a.type = OWNER_B2B_MEMBER;
        a.organization = organization;
        a.department = department;
    }

    /** Publishes an app version, as the operator would. */
    public synchronized void publishVersion(int latest, int minimum, String message) {
        // a version above the one out so far is announced to every account: PROGRAM_UPDATE (2), {a: os, b: version, c: url}
        for (Account a : latest > latestVersionCode ? accounts.values() : Collections.<Account>emptyList()) {
            try {
                notify(a, 2, new JSONObject().put("a", "1").put("b", String.valueOf(latest)).put("c", server.baseUrl() + BASE + "/download/" + latest));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        latestVersionCode = latest;
        minimumVersionCode = minimum;
        updateMessage = message;
    }

    // ------------------------------------------------------------------ routing

    interface Handler {
        JSONObject handle(JSONObject in, Map<String, byte[]> files) throws Exception;
    }

    private void json(String path, Handler h) {
        server.route(BASE + path, req -> {
            JSONObject in;
            String data = req.param("data");
            in = new JSONObject(data != null ? data : new String(req.body, StandardCharsets.UTF_8));
            JSONObject out;
            synchronized (this) {
                try {
                    out = h.handle(in, req.files);
                    out.put("code", "");
                } catch (Fail f) {
                    out = new JSONObject().put("code", f.code);
                }
            }
            return StandInServer.Reply.json(out.toString());
        });
    }

    private void routes() {
        json("/01/01/01/0", this::installId);
        json("/01/01/02/0", this::deviceInfo);
        json("/01/01/03/1", this::versionCheck);
        json("/01/02/04/0", this::publicKey);
        json("/01/03/01/0", this::sendMailCode);
        json("/01/03/02/0", this::verifyCode);
        json("/01/03/08/0", this::sendSmsCode);
        json("/01/03/04/0", this::verifyCode);
        json("/01/04/00/0", this::servicePublicKey);
        json("/01/04/02/1", this::signUp);
        json("/01/04/03/1", this::login);
        json("/01/04/0g/0", this::restoreKey);
        json("/01/04/0i/0", this::searchAccounts);
        json("/01/04/0j/0", in -> trust(in, true));
        json("/01/04/0k/0", in -> trust(in, false));
        json("/01/04/0l/0", this::changeName);
        json("/01/04/0m/0", this::changePhoto);
        json("/01/04/0o/0", this::restoreOldKey);
        json("/01/04/05/0", this::changePassword);
        json("/01/04/07/0", this::withdraw);
        json("/01/06/02/0", this::startBoxing);
        json("/01/06/03/0", this::uploadContent);
        json("/01/06/04/0", this::commitBox);
        json("/01/06/07/0", this::destroyBox);
        json("/01/06/09/0", this::myBoxKey);
        json("/01/06/0a/0", this::modifyViewers);
        json("/01/07/02/0", this::openBox);
        server.route(BASE + "/01/07/06/0", this::download);
        json("/01/08/02/1", this::myBoxes);
        json("/01/08/03/0", this::removeFromList);
        json("/01/08/04/1", this::accessLog);
        json("/01/09/00/0", this::addMember);
        json("/01/09/01/0", this::removeMember);
        json("/01/09/02/2", this::groupMembers);
        json("/01/09/03/0", this::createGroup);
        json("/01/09/04/0", this::deleteGroup);
        json("/01/09/05/0", this::listGroups);
        json("/01/09/06/1", this::moveMember);
        json("/01/0c/00/1", this::notifications);
        json("/01/0c/01/0", this::pushBeforeLogin);
        json("/01/0c/02/0", this::pushAfterLogin);
        json("/01/0d/00/0", this::requestKey);
        json("/01/0d/01/1", this::keyRequestList);
        json("/01/0d/02/0", this::acceptKeyRequest);
    }

    private void json(String path, SimpleHandler h) {
        json(path, (Handler) (in, files) -> h.handle(in));
    }

    interface SimpleHandler {
        JSONObject handle(JSONObject in) throws Exception;
    }

    // ------------------------------------------------------------------ 01/01 install, device, version

    private JSONObject installId(JSONObject in) throws Exception {
        String id = "I" + hex(8);
        installs.put(id, null);
        return new JSONObject().put("a", id);
    }

    private JSONObject deviceInfo(JSONObject in) throws Exception {
        String id = knownInstall(in.optString("a"));
        StandInServer.log.println("[tb01] device of " + id + ": " + in.optString("d") + " / " + in.optString("e"));
        boolean known = false;
        for (Account a : accounts.values()) known |= a.trustedInstalls.contains(id);
        return new JSONObject().put("a", String.valueOf(known ? AUTH_SIGNIN : AUTH_EMAIL)).put("b", id);
    }

    private JSONObject versionCheck(JSONObject in) throws Exception {
        int client = parseInt(in.optString("b"));
        return new JSONObject().put("a", String.valueOf(latestVersionCode)).put("b", client < minimumVersionCode)
                .put("c", updateMessage).put("d", server.baseUrl() + BASE + "/download/" + latestVersionCode);
    }

    // ------------------------------------------------------------------ 01/02, 01/03 keys and codes

    private JSONObject publicKey(JSONObject in) throws Exception {
        session(in.optString("a"));
        Account target = accounts.get(in.optString("b"));
        JSONObject out = new JSONObject();
        if (target != null && !target.keys.isEmpty()) {
            AccountKey k = target.currentKey();
            RSAPublicKey pub = (RSAPublicKey) k.pair.getPublic();
            out.put("a", new JSONObject().put("a", String.valueOf(k.seq)).put("b", String.valueOf(FORM_MODULUS_N_EXPONENT))
                    .put("c", target.email).put("d", String.valueOf(target.type))
                    .put("e", b64(pub.getModulus().toByteArray())).put("f", b64(pub.getPublicExponent().toByteArray())));
        }
        return out;
    }

    private JSONObject sendMailCode(JSONObject in) throws Exception {
        String email = in.optString("c");
        int use = parseInt(in.optString("e"));
        if (email.isEmpty() || email.indexOf('@') < 1) throw new Fail(BAD_PARAM);
        if (use == USE_SIGNUP) {
            knownInstall(in.optString("a"));
            if (accounts.containsKey(email)) throw new Fail(EMAIL_TAKEN);
        } else if (use == USE_KEY_RESTORE) {
            if (!accounts.containsKey(email)) throw new Fail(EMAIL_UNKNOWN);
        } else {
            throw new Fail(BAD_PARAM);
        }
        AuthCode c = newCode(email, use, in.optString("a"));
        StandInServer.log.println("[tb01] mail to " + email + ": your code is " + c.code);
        return new JSONObject().put("a", c.token).put("b", "10");
    }

    private JSONObject sendSmsCode(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        AuthCode c = newCode(s.account.email, parseInt(in.optString("c")), s.installId);
        String phone = s.account.phone;
        StandInServer.log.println("[tb01] SMS to " + (phone.isEmpty() ? s.account.email : phone) + ": your code is " + c.code);
        String masked = phone.length() > 4 ? "***" + phone.substring(phone.length() - 4) : "***";
        return new JSONObject().put("a", c.token).put("b", "10").put("c", masked);
    }

    private AuthCode newCode(String email, int use, String installId) {
        AuthCode c = new AuthCode();
        c.token = "T" + hex(12);
        c.email = email;
        c.use = use;
        c.installId = installId;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = now() + 600;
        authCodes.put(c.token, c);
        return c;
    }

    private JSONObject verifyCode(JSONObject in) throws Exception {
        AuthCode c = authCodes.get(in.optString("a"));
        if (c == null || c.used || c.expires < now()) throw new Fail(CODE_EXPIRED);
        if (!c.code.equals(in.optString("b").trim())) throw new Fail(WRONG_CODE);
        c.verified = true;
        return new JSONObject();
    }

    // ------------------------------------------------------------------ 01/04 accounts

    private JSONObject servicePublicKey(JSONObject in) throws Exception {
        knownInstall(in.optString("a"));
        RSAPublicKey pub = (RSAPublicKey) serviceKey.getPublic();
        return new JSONObject().put("a", new JSONObject().put("a", String.valueOf(FORM_MODULUS_N_EXPONENT))
                .put("b", b64(pub.getModulus().toByteArray())).put("c", b64(pub.getPublicExponent().toByteArray())));
    }

    private JSONObject signUp(JSONObject in, Map<String, byte[]> files) throws Exception {
        String installId = knownInstall(in.optString("a"));
        String email = in.optString("d");
        AuthCode c = authCodes.get(in.optString("b"));
        if (c == null || !c.verified || c.used || c.use != USE_SIGNUP || !c.email.equals(email)) throw new Fail(SIGNUP_NOT_VERIFIED);
        if (accounts.containsKey(email)) throw new Fail(EMAIL_TAKEN);
        byte[] proof = passwordProof(in.optString("h"));
        c.used = true;
        Account a = new Account();
        a.seq = nextSeq++;
        a.email = email;
        a.firstName = in.optString("e");
        a.lastName = in.optString("f");
        a.passwordHash = proof;
        a.photo = files.get("file1");
        a.created = now();
        a.trustedInstalls.add(installId);
        newAccountKey(a);
        rehash(a);
        accounts.put(email, a);
        final Account owner = a;
        server.route(BASE + "/0a/02/05/0/" + a.seq, req -> {
            synchronized (this) {
                return owner.photo == null ? StandInServer.Reply.status(404) : image(owner.photo);
            }
        });
        notify(a, N_SIGNUP, new JSONObject().put("a", email));
        StandInServer.log.println("[tb01] signed up " + email + " (account " + a.seq + ")");
        return new JSONObject().put("a", new JSONObject().put("a", String.valueOf(a.seq)).put("b", email));
    }

    private static StandInServer.Reply image(byte[] photo) {
        StandInServer.Reply r = StandInServer.Reply.bytes(photo);
        r.contentType = "image/jpeg";
        return r;
    }

    private JSONObject login(JSONObject in) throws Exception {
        String installId = knownInstall(in.optString("a"));
        Account a = accounts.get(in.optString("b"));
        byte[] proof;
        try {
            proof = passwordProof(in.optString("c"));
        } catch (Fail f) {
            throw new Fail(LOGIN_FAILED);
        }
        if (a == null || !MessageDigest.isEqual(a.passwordHash, proof)) throw new Fail(LOGIN_FAILED);
        Session s = new Session();
        s.key = "S" + hex(16);
        s.account = a;
        s.installId = installId;
        sessions.put(s.key, s);
        if (!in.optString("i").isEmpty()) a.pushToken = in.optString("i");
        boolean trusted = a.trustedInstalls.contains(installId);
        return new JSONObject().put("a", s.key).put("b", String.valueOf(a.type)).put("c", String.valueOf(a.seq))
                .put("d", a.firstName).put("e", a.lastName).put("f", a.organization).put("g", a.department)
                .put("h", a.position).put("i", trusted)
                .put("j", String.valueOf(a.boxSizeMax)).put("k", String.valueOf(a.boxDataSizeMax))
                .put("l", String.valueOf(a.storageSizeMax)).put("m", String.valueOf(storageUse(a)))
                .put("n", String.valueOf(a.boxLifeTimeMinuteMax)).put("o", a.currentKey().keyId)
                .put("p", String.valueOf(trusted ? AUTH_SIGNIN : AUTH_EMAIL)).put("q", "");
    }

    /** Hands the current key pair back, AES-wrapped with TwoStringHash(e-mail, c). */
    private JSONObject restoreKey(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        int authType = parseInt(in.optString("b"));
        String seed = in.optString("c");
        Account a = s.account;
        if (authType == AUTH_SIGNIN) {
            if (!seed.equals(s.key) || !a.trustedInstalls.contains(s.installId)) throw new Fail(RESTORE_REFUSED);
        } else if (authType == AUTH_EMAIL || authType == AUTH_SMS) {
            AuthCode c = authCodes.get(seed);
            if (c == null || !c.verified || c.used || c.use != USE_KEY_RESTORE || !c.email.equals(a.email)) throw new Fail(RESTORE_REFUSED);
            c.used = true;
            if (!a.trustedInstalls.contains(s.installId)) a.trustedInstalls.add(s.installId);
        } else {
            throw new Fail(BAD_PARAM);
        }
        return new JSONObject().put("a", escrow(a.currentKey(), twoStringHash(a.email, seed)));
    }

    /** Hands an older key pair back, for a request signed with the current key. */
    private JSONObject restoreOldKey(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        AccountKey k = keyById(s.account, in.optString("b"));
        if (k == null) throw new Fail(KEY_UNKNOWN);
        String signed = in.optString("a") + ";" + in.optString("b") + ";" + in.optString("c") + ";" + in.optString("d");
        verify(s.account.currentKey(), in.optString("e"), sha256(utf8(signed)));
        return new JSONObject().put("a", escrow(k, twoStringHash(s.account.email, s.key)));
    }

    private JSONObject escrow(AccountKey k, byte[] seed) throws Exception {
        RSAPublicKey pub = (RSAPublicKey) k.pair.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) k.pair.getPrivate();
        return new JSONObject().put("a", k.keyId).put("b", "1")
                .put("c", b64(aes(seed, Cipher.ENCRYPT_MODE, pub.getModulus().toByteArray())))
                .put("d", b64(aes(seed, Cipher.ENCRYPT_MODE, pub.getPublicExponent().toByteArray())))
                .put("e", b64(aes(seed, Cipher.ENCRYPT_MODE, priv.getPrivateExponent().toByteArray())));
    }

    private JSONObject searchAccounts(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        String keyword = in.optString("b").trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (Account a : accounts.values()) {
            if (a == s.account || keyword.isEmpty()) continue;
            if (a.email.toLowerCase().contains(keyword) || a.name().toLowerCase().contains(keyword)) out.put(accountSearch(a));
        }
        return new JSONObject().put("a", out);
    }

    private JSONObject accountSearch(Account a) throws Exception {
        return new JSONObject().put("a", String.valueOf(a.seq)).put("b", String.valueOf(a.state)).put("c", "0")
                .put("d", a.email).put("e", a.name()).put("f", String.valueOf(a.created)).put("g", a.phone)
                .put("h", "0").put("i", "0").put("j", a.organization).put("k", "0").put("l", a.organization)
                .put("m", String.valueOf(a.created)).put("n", a.department);
    }

    private JSONObject trust(JSONObject in, boolean trust) throws Exception {
        Session s = session(in.optString("a"));
        Account owner = accountBySeq(parseLong(in.optString("b")));
        if (owner == null) throw new Fail(BAD_PARAM);
        String hashInfo = in.optString("c");
        long state = parseLong(in.optString("d"));
        if (!owner.hashInfo.equals(hashInfo) || owner.state != state) throw new Fail(TRUST_STALE);
        byte[] content = open(s.account.currentKey(), in.optString("e"));
        String expected = b64(sha256(utf8(owner.seq + ";" + hashInfo + ";" + state))) + ";";
        if (!new String(content, StandardCharsets.UTF_8).startsWith(expected)) throw new Fail(BAD_SIGNATURE);
        if (trust) s.account.trust.put(owner.seq, hashInfo);
        else s.account.trust.remove(owner.seq);
        return new JSONObject();
    }

    /** 0405: a session, b proof of the current password, c proof of the new one (both as at login). */
    private JSONObject changePassword(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        if (!MessageDigest.isEqual(s.account.passwordHash, passwordProof(in.optString("b")))) throw new Fail(LOGIN_FAILED);
        s.account.passwordHash = passwordProof(in.optString("c"));
        return new JSONObject();
    }

    private JSONObject changeName(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        String first = in.optString("b"), last = in.optString("c");
        verify(s.account.currentKey(), in.optString("e"), sha256(utf8(first + ";" + last + ";" + in.optString("d"))));
        s.account.firstName = first;
        s.account.lastName = last;
        rehash(s.account);
        return new JSONObject();
    }

    private JSONObject changePhoto(JSONObject in, Map<String, byte[]> files) throws Exception {
        Session s = session(in.optString("a"));
        byte[] photo = files.get("file1");
        if (photo == null || !b64(sha256(photo)).equals(in.optString("b"))) throw new Fail(PHOTO_MISMATCH);
        verify(s.account.currentKey(), in.optString("d"), sha256(utf8(in.optString("b") + ";" + in.optString("c"))));
        s.account.photo = photo;
        rehash(s.account);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ 01/06 boxing

    private JSONObject startBoxing(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Boxing b = new Boxing();
        b.token = "B" + hex(12);
        b.owner = s.account;
        boxings.put(b.token, b);
        Account a = s.account;
        return new JSONObject().put("a", b.token).put("b", String.valueOf(a.boxSizeMax))
                .put("c", String.valueOf(a.boxDataSizeMax)).put("d", String.valueOf(a.storageSizeMax))
                .put("e", String.valueOf(storageUse(a))).put("f", String.valueOf(a.boxLifeTimeMinuteMax))
                .put("g", new JSONArray()).put("h", "");
    }

    private JSONObject uploadContent(JSONObject in, Map<String, byte[]> files) throws Exception {
        Boxing b = boxings.get(in.optString("a"));
        if (b == null) throw new Fail(BOXING_UNKNOWN);
        byte[] data = files.get("file1");
        if (data == null) throw new Fail(BAD_PARAM);
        if (!b64(sha256(data)).equals(in.optString("c"))) throw new Fail(CHECKSUM_MISMATCH);
        if (b.owner.boxDataSizeMax > 0 && data.length > b.owner.boxDataSizeMax) throw new Fail(DATA_TOO_BIG);
        if (b.owner.boxSizeMax > 0 && b.size + data.length > b.owner.boxSizeMax) throw new Fail(BOX_TOO_BIG);
        Content c = new Content();
        c.seq = nextSeq++;
        c.type = parseInt(in.optString("b"));
        c.encryptType = parseInt(in.optString("d"));
        c.data = data;
        c.description = files.containsKey("file2") ? new String(files.get("file2"), StandardCharsets.UTF_8) : "";
        c.fileName = files.containsKey("file3") ? new String(files.get("file3"), StandardCharsets.UTF_8) : "";
        c.created = now();
        b.contents.add(c);
        b.size += data.length;
        return new JSONObject().put("a", String.valueOf(c.seq)).put("b", String.valueOf(b.size));
    }

    private JSONObject commitBox(JSONObject in) throws Exception {
        Boxing b = boxings.get(in.optString("a"));
        if (b == null || b.contents.isEmpty()) throw new Fail(BOXING_UNKNOWN);
        Account a = b.owner;
        int minutes = parseInt(in.optString("b"));
        long destroyAt = parseLong(in.optString("h"));
        if (a.boxLifeTimeMinuteMax > 0) {
            long life = destroyAt > 0 ? (destroyAt - now() + 59) / 60 : minutes;
            if (life <= 0 && !in.optBoolean("f") || life > a.boxLifeTimeMinuteMax) throw new Fail(LIFETIME_TOO_LONG);
        }
        if (a.storageSizeMax > 0 && storageUse(a) + b.size > a.storageSizeMax) throw new Fail(STORAGE_FULL);
        Box box = new Box();
        box.owner = a;
        box.seq = nextSeq++;
        do {
            // the app's 24-character form (TransBoxApplication.parseBoxGeneralInfo): ?YH + type + 16 + LY?
            box.code = String.format("TYHEB%08d%08dLYT", random.nextInt(100000000), random.nextInt(100000000));
        } while (boxes.containsKey(box.code));
        box.contents.addAll(b.contents);
        box.size = b.size;
        box.created = box.updated = now();
        box.expire = destroyAt > 0 ? destroyAt : minutes > 0 ? now() + minutes * 60L : 0;
        box.destroyOnOpen = in.optBoolean("f");
        JSONArray viewers = in.optJSONArray("e");
        for (int i = 0; viewers != null && i < viewers.length(); i++) addViewer(box, a, viewers.getJSONObject(i));
        boolean ownerHasKey = false;
        for (Viewer v : box.viewers) ownerHasKey |= v.account == a;
        if (!ownerHasKey) throw new Fail(BAD_PARAM);
        boxings.remove(b.token);
        boxes.put(box.code, box);
        ListItem item = new ListItem();
        item.seq = nextSeq++;
        item.box = box;
        a.boxList.add(item);
        track(box, TASK_CREATE, a, box.contents.get(0).fileName);
        return new JSONObject().put("a", box.code).put("b", boxUrl(box))
                .put("d", String.valueOf(a.storageSizeMax)).put("e", String.valueOf(storageUse(a)));
    }

    /** A viewer entry of 0604/060a/0d02: "a" key seq (0 = the sender's own key), "b" owner type, "d" encrypt type, "e" wrapped key. */
    private Viewer addViewer(Box box, Account sender, JSONObject v) throws Exception {
        long keySeq = parseLong(v.optString("a"));
        Viewer viewer = new Viewer();
        if (keySeq == 0) {
            // by the account named in "f" (its e-mail or one of its key ids), else the sender's own key
            String name = v.isNull("f") ? "" : v.optString("f");
            viewer.account = sender;
            viewer.key = sender.currentKey();
            for (Account a : accounts.values()) {
                AccountKey byId = keyById(a, name);
                if (a.email.equals(name) || byId != null) {
                    viewer.account = a;
                    viewer.key = byId != null ? byId : a.currentKey();
                }
            }
        } else {
            for (Account a : accounts.values()) {
                for (AccountKey k : a.keys) {
                    if (k.seq == keySeq) {
                        viewer.account = a;
                        viewer.key = k;
                    }
                }
            }
        }
        if (viewer.key == null || v.isNull("e")) throw new Fail(BAD_PARAM);
        for (int i = box.viewers.size() - 1; i >= 0; i--) {
            if (box.viewers.get(i).account == viewer.account) box.viewers.remove(i);
        }
        viewer.seq = nextSeq++;
        viewer.ownerType = v.isNull("b") ? viewer.account.type : parseInt(v.optString("b"));
        viewer.encryptType = v.isNull("d") ? ENC_RSA2048 : parseInt(v.optString("d"));
        viewer.wrappedKey = v.getString("e");
        viewer.created = now();
        box.viewers.add(viewer);
        return viewer;
    }

    private JSONObject destroyBox(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = liveBox(in.optString("c"));
        if (box.owner != s.account) throw new Fail(NOT_OWNER);
        AccountKey k = keyById(s.account, in.optString("b"));
        if (k == null) throw new Fail(KEY_UNKNOWN);
        verify(k, in.optString("d"), sha256(utf8(box.code)));
        box.status = BOX_DESTROYED;
        box.contents.clear();
        box.updated = now();
        return new JSONObject().put("a", String.valueOf(s.account.storageSizeMax)).put("b", String.valueOf(storageUse(s.account)));
    }

    private JSONObject myBoxKey(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = liveBox(in.optString("c"));
        Viewer mine = viewerOf(box, s.account);
        if (mine == null) throw new Fail(NOT_OWNER);
        if (!mine.key.keyId.equals(in.optString("b"))) throw new Fail(OLD_KEY);
        JSONArray list = new JSONArray();
        for (Viewer v : box.viewers) {
            if (v.account == box.owner || box.owner != s.account && v != mine) continue;
            list.put(new JSONObject().put("a", String.valueOf(v.seq)).put("b", String.valueOf(v.account.seq))
                    .put("c", String.valueOf(v.created)).put("d", String.valueOf(v.created))
                    .put("e", v.account.email).put("f", v.account.email).put("g", v.account.name())
                    .put("h", "0").put("i", "0").put("j", box.owner.email).put("k", String.valueOf(v.ownerType))
                    .put("l", "1").put("m", "").put("n", v.account.name()).put("o", v.account.email).put("p", "0"));
        }
        return new JSONObject().put("a", mine.key.keyId).put("b", String.valueOf(mine.encryptType))
                .put("c", mine.wrappedKey).put("d", list);
    }

    private JSONObject modifyViewers(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = liveBox(in.optString("b"));
        if (box.owner != s.account) throw new Fail(NOT_OWNER);
        JSONArray removed = in.optJSONArray("c");
        for (int i = 0; removed != null && i < removed.length(); i++) {
            long seq = parseLong(removed.getString(i));
            for (int j = box.viewers.size() - 1; j >= 0; j--) {
                Viewer v = box.viewers.get(j);
                if (v.seq == seq && v.account != box.owner) box.viewers.remove(j);
            }
        }
        JSONArray added = in.optJSONArray("d");
        for (int i = 0; added != null && i < added.length(); i++) {
            addViewer(box, s.account, added.getJSONObject(i));
        }
        box.updated = now();
        return new JSONObject();
    }

    // ------------------------------------------------------------------ 01/07 open

    private JSONObject openBox(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = liveBox(in.optString("b"));
        Account me = s.account, owner = box.owner;
        Viewer mine = viewerOf(box, me);
        JSONObject out = new JSONObject();
        out.put("a", mine != null);
        out.put("b", mine == null);
        Content title = box.contents.get(0);
        out.put("c", new JSONObject().put("a", String.valueOf(box.created)).put("b", "0")
                .put("c", String.valueOf(box.contents.size())).put("d", title.fileName).put("e", title.description)
                .put("f", String.valueOf(box.expire)).put("g", String.valueOf(now())).put("h", String.valueOf(box.created))
                .put("i", String.valueOf(box.updated)).put("j", box.status != BOX_LIVE));
        out.put("d", new JSONObject().put("a", owner.email).put("b", owner.name()).put("c", String.valueOf(owner.seq)));
        String trusted = me.trust.get(owner.seq);
        out.put("e", new JSONObject().put("a", trusted == null ? "" : String.valueOf(owner.seq))
                .put("b", String.valueOf(trusted != null)).put("c", String.valueOf(owner.hashInfo.equals(trusted)))
                .put("d", String.valueOf(owner.state)).put("e", owner.hashInfo));
        JSONArray contents = new JSONArray();
        for (Content c : box.contents) {
            contents.put(new JSONObject().put("a", String.valueOf(c.seq)).put("b", String.valueOf(c.type)).put("c", "")
                    .put("d", String.valueOf(c.encryptType)).put("e", c.description).put("f", String.valueOf(c.seq))
                    .put("g", String.valueOf(c.data.length)).put("h", String.valueOf(c.created)).put("i", "0")
                    .put("j", String.valueOf(box.expire)).put("k", String.valueOf(c.data.length)).put("l", true)
                    .put("m", c.fileName));
        }
        out.put("f", contents);
        if (mine != null) {
            out.put("g", mine.key.keyId).put("h", String.valueOf(mine.encryptType)).put("i", mine.wrappedKey);
            track(box, TASK_OPEN, me, null);
            if (box.destroyOnOpen && me != owner) box.expire = now();
        }
        KeyRequest shown = null;
        String acceptFrom = in.isNull("c") ? "" : in.optString("c");
        for (KeyRequest r : keyRequests) {
            if (r.box != box) continue;
            if (acceptFrom.isEmpty() ? r.requester == me : me == owner && r.requester.email.equals(acceptFrom)) shown = r;
        }
        if (shown != null) out.put("j", keyRequestItem(shown));
        out.put("k", shown != null && shown.requester == me && shown.status == REQ_ING);
        return out;
    }

    private StandInServer.Reply download(StandInServer.Request req) throws Exception {
        JSONObject in = new JSONObject(new String(req.body, StandardCharsets.UTF_8));
        synchronized (this) {
            try {
                Session s = session(in.optString("a"));
                Box box = liveBox(in.optString("c"));
                Viewer mine = viewerOf(box, s.account);
                if (mine == null) throw new Fail(NOT_OWNER);
                if (!mine.key.keyId.equals(in.optString("b"))) throw new Fail(CONTENT_OLD_KEY);
                long id = parseLong(in.optString("d"));
                for (Content c : box.contents) {
                    if (c.seq != id) continue;
                    track(box, TASK_DOWNLOAD, s.account, c.fileName);
                    StandInServer.Reply r = StandInServer.Reply.bytes(c.data);
                    r.headers.put("time", s.account.email + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    return r;
                }
                throw new Fail(CONTENT_UNKNOWN);
            } catch (Fail f) {
                return StandInServer.Reply.json(new JSONObject().put("code", f.code).toString());
            }
        }
    }

    // ------------------------------------------------------------------ 01/08 lists

    private JSONObject myBoxes(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        String keyword = in.isNull("f") ? null : in.optString("f").toLowerCase();
        boolean searchOnly = in.optBoolean("e");
        List<ListItem> items = new ArrayList<>();
        for (ListItem item : s.account.boxList) {
            refresh(item.box);
            String name = item.box.tracks.isEmpty() ? "" : String.valueOf(item.box.tracks.get(0).content);
            if (keyword != null && !keyword.isEmpty() && !(item.box.code.contains(keyword) || name.toLowerCase().contains(keyword))) continue;
            if (searchOnly && (keyword == null || keyword.isEmpty())) continue;
            items.add(item);
        }
        return page1(items, i -> i.seq, in.optJSONObject("b"), parseInt(in.optString("c")), item -> {
            Box b = item.box;
            Content title = b.contents.isEmpty() ? null : b.contents.get(0);
            return new JSONObject().put("a", String.valueOf(item.seq)).put("b", b.code).put("c", String.valueOf(b.status))
                    .put("d", String.valueOf(title == null ? 0 : title.type))
                    .put("e", title == null ? String.valueOf(b.tracks.get(0).content) : title.fileName)
                    .put("f", String.valueOf(b.size)).put("g", String.valueOf(b.created)).put("h", String.valueOf(b.expire))
                    .put("i", boxUrl(b));
        });
    }

    private JSONObject removeFromList(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        long seq = parseLong(in.optString("b"));
        for (ListItem item : s.account.boxList) {
            if (item.seq == seq) {
                s.account.boxList.remove(item);
                return new JSONObject();
            }
        }
        throw new Fail(ITEM_UNKNOWN);
    }

    private JSONObject accessLog(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = boxes.get(in.optString("b").replace(" ", ""));
        if (box == null) throw new Fail(BOX_UNKNOWN);
        if (box.owner != s.account) throw new Fail(NOT_OWNER);
        return page1(box.tracks, t -> t.seq, in.optJSONObject("c"), parseInt(in.optString("d")), t -> new JSONObject()
                .put("a", String.valueOf(t.seq)).put("b", String.valueOf(t.time)).put("c", box.code)
                .put("d", String.valueOf(t.actor.seq)).put("e", String.valueOf(t.task)).put("f", t.content == null ? "" : t.content)
                .put("g", String.valueOf(box.owner.seq)).put("h", box.owner.name())
                .put("i", String.valueOf(t.actor.seq)).put("j", t.actor.name()));   // no logged task has a receiver: k, l absent
    }

    // ------------------------------------------------------------------ 01/09 contacts

    private JSONObject groupMembers(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        long groupSeq = parseLong(in.optString("e"));
        List<Account> org = orgMembers(s.account, groupSeq);
        if (groupSeq != 0 && org == null && group(s.account, groupSeq) == null) throw new Fail(GROUP_UNKNOWN);
        String keyword = in.isNull("d") ? "" : in.optString("d").toLowerCase();
        List<Account> members = new ArrayList<>();
        for (Account a : groupSeq == 0 ? accounts.values() : org != null ? org : group(s.account, groupSeq).members) {
            if (a == s.account) continue;
            if (keyword.isEmpty() || a.email.toLowerCase().contains(keyword) || a.name().toLowerCase().contains(keyword)) members.add(a);
        }
        return page1(members, a -> a.seq, in.optJSONObject("b"), parseInt(in.optString("c")), this::accountSearch);
    }

    private JSONObject createGroup(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        String name = in.optString("b").trim();
        if (name.isEmpty()) throw new Fail(BAD_PARAM);
        Group g = new Group();
        g.seq = nextSeq++;
        g.name = name;
        s.account.groups.add(g);
        return new JSONObject().put("a", String.valueOf(g.seq));
    }

    private JSONObject deleteGroup(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Group g = group(s.account, parseLong(in.optString("b")));
        if (g == null) throw new Fail(GROUP_UNKNOWN);
        s.account.groups.remove(g);
        return new JSONObject();
    }

    private JSONObject listGroups(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        JSONArray mine = new JSONArray();
        for (Group g : s.account.groups) mine.put(new JSONObject().put("a", String.valueOf(g.seq)).put("b", g.name).put("c", "0"));
        return new JSONObject().put("a", orgGroup(s.account, false)).put("b", orgGroup(s.account, true)).put("c", mine);
    }

    /** The account's company group (or its department's), named after its organization (department); none while that is blank. */
    private JSONArray orgGroup(Account a, boolean department) throws Exception {
        String name = department ? a.department : a.organization;
        if (a.organization.isEmpty() || name.isEmpty()) return new JSONArray();
        String key = department ? a.organization + "\n" + a.department : a.organization;
        if (!orgGroups.containsKey(key)) orgGroups.put(key, nextSeq++);
        return new JSONArray().put(new JSONObject().put("a", String.valueOf(orgGroups.get(key))).put("b", name).put("c", department ? "2" : "1"));
    }

    /** The accounts of my organization (and department) when seq is my company (department) group, else null. */
    private List<Account> orgMembers(Account me, long seq) {
        boolean department = Long.valueOf(seq).equals(orgGroups.get(me.organization + "\n" + me.department));
        if (!department && !Long.valueOf(seq).equals(orgGroups.get(me.organization))) return null;
        List<Account> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.organization.equals(me.organization) && (!department || a.department.equals(me.department))) out.add(a);
        }
        return out;
    }

    /** 0900: a session, b group seq, c account id (e-mail) → a the account's seq. */
    private JSONObject addMember(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Group g = group(s.account, parseLong(in.optString("b")));
        if (g == null) throw new Fail(GROUP_UNKNOWN);
        Account a = accounts.get(in.optString("c"));
        if (a == null || a == s.account) throw new Fail(BAD_PARAM);
        if (!g.members.contains(a)) g.members.add(a);
        return new JSONObject().put("a", String.valueOf(a.seq));
    }

    /** 0901: a session, b group seq, c account seq. */
    private JSONObject removeMember(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Group g = group(s.account, parseLong(in.optString("b")));
        Account a = accountBySeq(parseLong(in.optString("c")));
        if (g == null || a == null || !g.members.remove(a)) throw new Fail(GROUP_UNKNOWN);
        return new JSONObject();
    }

    /** 0906: a session, b account seq, c group it leaves (0: none, a copy), d group it joins. */
    private JSONObject moveMember(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Account a = accountBySeq(parseLong(in.optString("b")));
        long from = parseLong(in.optString("c"));
        Group to = group(s.account, parseLong(in.optString("d")));
        if (a == null || to == null || from != 0 && group(s.account, from) == null) throw new Fail(GROUP_UNKNOWN);
        if (from != 0) group(s.account, from).members.remove(a);
        if (!to.members.contains(a)) to.members.add(a);
        return new JSONObject();
    }

    private static Group group(Account a, long seq) {
        for (Group g : a.groups) if (g.seq == seq) return g;
        return null;
    }

    // ------------------------------------------------------------------ 01/0c notifications, push

    private JSONObject notifications(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        int unread = 0;
        for (Notice n : s.account.notices) if (!n.read) unread++;
        JSONObject out = page2(s.account.notices, n -> n.seq, in.optJSONObject("b"), parseInt(in.optString("c")), n -> new JSONObject()
                .put("a", String.valueOf(n.seq)).put("b", String.valueOf(n.time)).put("c", String.valueOf(n.type))
                .put("d", n.payload).put("e", n.read), unread);
        for (Notice n : s.account.notices) n.read = true;
        return out;
    }

    private JSONObject pushBeforeLogin(JSONObject in) throws Exception {
        String id = knownInstall(in.optString("a"));
        installs.put(id, in.optString("c"));
        return new JSONObject();
    }

    private JSONObject pushAfterLogin(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        s.account.pushToken = in.optString("c");
        return new JSONObject();
    }

    private void notify(Account to, int type, JSONObject payload) {
        Notice n = new Notice();
        n.seq = nextSeq++;
        n.time = now();
        n.type = type;
        n.payload = payload.toString();
        to.notices.add(n);
        if (to.pushToken != null) StandInServer.log.println("[tb01] push to " + to.pushToken + ": type " + type + " " + n.payload);
    }

    // ------------------------------------------------------------------ 01/0d key requests

    private JSONObject requestKey(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = liveBox(in.optString("b"));
        if (viewerOf(box, s.account) != null) throw new Fail(BAD_PARAM);
        KeyRequest r = null;
        for (KeyRequest k : keyRequests) if (k.box == box && k.requester == s.account && k.status == REQ_ING) r = k;
        if (r == null) {
            r = new KeyRequest();
            r.seq = nextSeq++;
            r.created = now();
            r.box = box;
            r.requester = s.account;
            keyRequests.add(r);
        }
        r.fileName = in.isNull("c") ? "" : in.optString("c");
        notify(box.owner, N_KEY_REQUEST_RECEIVE, new JSONObject().put("a", String.valueOf(r.seq))
                .put("b", profile(s.account).toString()).put("c", box.code).put("d", String.valueOf(r.seq)).put("e", s.account.email));
        notify(s.account, N_KEY_REQUEST_SEND, new JSONObject().put("a", String.valueOf(r.seq))
                .put("b", String.valueOf(box.owner.seq)).put("c", box.code).put("d", String.valueOf(box.expire)).put("e", r.fileName));
        return new JSONObject();
    }

    private JSONObject keyRequestList(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        Box box = liveBox(in.optString("d"));
        if (box.owner != s.account) throw new Fail(NOT_OWNER);
        List<KeyRequest> list = new ArrayList<>();
        int pending = 0;
        for (KeyRequest r : keyRequests) {
            if (r.box != box) continue;
            list.add(r);
            if (r.status == REQ_ING) pending++;
        }
        return page2(list, r -> r.seq, in.optJSONObject("b"), parseInt(in.optString("c")), this::keyRequestItem, pending);
    }

    private JSONObject keyRequestItem(KeyRequest r) throws Exception {
        return new JSONObject().put("a", String.valueOf(r.seq)).put("b", String.valueOf(r.created))
                .put("c", String.valueOf(r.status)).put("d", profile(r.requester).toString());
    }

    private JSONObject acceptKeyRequest(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        long seq = parseLong(in.optString("b"));
        KeyRequest r = null;
        for (KeyRequest k : keyRequests) if (k.seq == seq) r = k;
        if (r == null || r.status != REQ_ING) throw new Fail(REQUEST_UNKNOWN);
        if (r.box.owner != s.account) throw new Fail(NOT_OWNER);
        refresh(r.box);
        if (r.box.status != BOX_LIVE) throw new Fail(BOX_GONE);
        JSONObject entry = in.optJSONObject("c");
        if (entry == null) throw new Fail(BAD_PARAM);
        boolean forRequester = false;
        for (AccountKey k : r.requester.keys) forRequester |= k.seq == parseLong(entry.optString("a"));
        if (!forRequester) throw new Fail(BAD_PARAM);
        addViewer(r.box, s.account, entry);
        r.status = REQ_ACCEPT;
        notify(r.requester, N_KEY_REQUEST_ACCEPT_RECEIVE, new JSONObject().put("a", String.valueOf(r.seq))
                .put("b", profile(s.account).toString()).put("c", r.box.code).put("d", String.valueOf(r.seq)).put("e", s.account.email));
        notify(s.account, N_KEY_REQUEST_ACCEPT_SEND, new JSONObject().put("a", String.valueOf(r.seq))
                .put("b", profile(r.requester).toString()).put("c", r.box.code).put("d", String.valueOf(r.seq)).put("e", r.requester.email));
        return new JSONObject();
    }

    private static JSONObject profile(Account a) throws Exception {
        return new JSONObject().put("a", String.valueOf(a.seq)).put("b", a.email).put("c", a.name())
                .put("d", a.organization).put("e", a.department).put("f", a.position).put("g", a.phone).put("h", "");
    }

    // ------------------------------------------------------------------ helpers

    interface SeqOf<T> { long seq(T t); }

    interface ToJson<T> { JSONObject json(T t) throws Exception; }

    /** The items inside the paging object's (min, max) seq range (-1 = open), newest first, at most pageSize. */
    private static <T> List<T> page(List<T> all, SeqOf<T> seqOf, JSONObject po, int pageSize) {
        long min = po == null ? -1 : parseLongOr(po.optString("b"), -1), max = po == null ? -1 : parseLongOr(po.optString("c"), -1);
        List<T> sorted = new ArrayList<>(all);
        Collections.sort(sorted, (x, y) -> Long.compare(seqOf.seq(y), seqOf.seq(x)));
        List<T> out = new ArrayList<>();
        for (T t : sorted) {
            long seq = seqOf.seq(t);
            if (min != -1 && seq <= min || max != -1 && seq >= max) continue;
            out.add(t);
        }
        if (pageSize > 0 && out.size() > pageSize) {
            // an "after min" page holds the items next to min, an "up to max" page those next to max
            out = min != -1 && max == -1 ? out.subList(out.size() - pageSize, out.size()) : out.subList(0, pageSize);
        }
        return out;
    }

    private static <T> JSONArray array(List<T> items, ToJson<T> toJson) throws Exception {
        JSONArray a = new JSONArray();
        try {
            for (T t : items) a.put(toJson.json(t));
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return a;
    }

    private static <T> long maxSeq(List<T> all, SeqOf<T> seqOf) {
        long m = 0;
        for (T t : all) m = Math.max(m, seqOf.seq(t));
        return m;
    }

    /** Paged reply of 0802, 0804, 0902: a items, b total, c page count, d object, e page size, f newest seq. */
    private static <T> JSONObject page1(List<T> all, SeqOf<T> seqOf, JSONObject po, int pageSize, ToJson<T> toJson) throws Exception {
        List<T> items = page(all, seqOf, po, pageSize);
        int size = pageSize > 0 ? pageSize : Math.max(1, all.size());
        return new JSONObject().put("a", array(items, toJson)).put("b", String.valueOf(all.size()))
                .put("c", String.valueOf((all.size() + size - 1) / size)).put("d", new JSONObject())
                .put("e", String.valueOf(size)).put("f", String.valueOf(maxSeq(all, seqOf)));
    }

    /** Paged reply of 0c00, 0d01: a items, b total, c page size, d object, e page count, f unread/pending count. */
    private static <T> JSONObject page2(List<T> all, SeqOf<T> seqOf, JSONObject po, int pageSize, ToJson<T> toJson, int unread) throws Exception {
        List<T> items = page(all, seqOf, po, pageSize);
        int size = pageSize > 0 ? pageSize : Math.max(1, all.size());
        return new JSONObject().put("a", array(items, toJson)).put("b", String.valueOf(all.size()))
                .put("c", String.valueOf(size)).put("d", new JSONObject())
                .put("e", String.valueOf((all.size() + size - 1) / size)).put("f", String.valueOf(unread));
    }

    private Session session(String key) throws Fail {
        Session s = sessions.get(key);
        if (s == null) throw new Fail(NO_SESSION);
        return s;
    }

    private String knownInstall(String id) throws Fail {
        if (id == null || !installs.containsKey(id)) throw new Fail(BAD_PARAM);
        return id;
    }

    private Account accountBySeq(long seq) {
        for (Account a : accounts.values()) if (a.seq == seq) return a;
        return null;
    }

    private static AccountKey keyById(Account a, String keyId) {
        for (AccountKey k : a.keys) if (k.keyId.equals(keyId)) return k;
        return null;
    }

    private static Viewer viewerOf(Box box, Account a) {
        for (Viewer v : box.viewers) if (v.account == a) return v;
        return null;
    }

    /** The box, if it is still there: destroyed and expired boxes answer BOX_GONE. */
    private Box liveBox(String code) throws Fail {
        Box box = boxes.get(code == null ? "" : code.replace(" ", ""));
        if (box == null) throw new Fail(BOX_UNKNOWN);
        refresh(box);
        if (box.status != BOX_LIVE) throw new Fail(BOX_GONE);
        return box;
    }

    private void refresh(Box box) {
        if (box.status == BOX_LIVE && box.expire > 0 && box.expire <= now()) {
            box.status = BOX_EXPIRED;
            box.contents.clear();
        }
    }

    private long storageUse(Account a) {
        long use = 0;
        for (Box b : boxes.values()) {
            refresh(b);
            if (b.owner == a && b.status == BOX_LIVE) use += b.size;
        }
        return use;
    }

    private void track(Box box, int task, Account actor, String content) {
        Track t = new Track();
        t.seq = nextSeq++;
        t.time = now();
        t.task = task;
        t.actor = actor;
        t.content = content;
        box.tracks.add(t);
    }

    private String boxUrl(Box box) {
        return server.baseUrl() + BASE + "/box/" + box.code;
    }

    private void newAccountKey(Account a) throws Exception {
        AccountKey k = new AccountKey();
        k.seq = nextSeq++;
        k.keyId = "K" + hex(8);
        k.pair = newKeyPair();
        a.keys.add(k);
    }

    /** The owner's account hash info and state change with the profile, so an old trust goes stale. */
    private void rehash(Account a) {
        String text = a.email + ";" + a.name() + ";" + (a.photo == null ? "" : b64(sha256(a.photo)));
        String hash = b64(sha256(utf8(text)));
        if (a.hashInfo != null && !a.hashInfo.equals(hash)) a.state++;
        a.hashInfo = hash;
    }

    /** The 32-byte TwoStringHash(e-mail, password) the client sent RSA-OAEP-wrapped for the service key. */
    private byte[] passwordProof(String b64) throws Fail {
        try {
            byte[] hash = rsa(Cipher.DECRYPT_MODE, serviceKey.getPrivate(), Base64.getDecoder().decode(b64));
            if (hash.length != 32) throw new Fail(LOGIN_FAILED);
            return hash;
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(LOGIN_FAILED);
        }
    }

    /** Undoes the client's "signature" (RSA-OAEP with its private key) with the key's public half. */
    private byte[] open(AccountKey k, String b64) throws Fail {
        try {
            return rsa(Cipher.DECRYPT_MODE, k.pair.getPublic(), Base64.getDecoder().decode(b64));
        } catch (Exception e) {
            throw new Fail(BAD_SIGNATURE);
        }
    }

    private void verify(AccountKey k, String b64, byte[] expected) throws Fail {
        if (!Arrays.equals(open(k, b64), expected)) throw new Fail(BAD_SIGNATURE);
    }

    private byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", bc);
        c.init(mode, key);
        return c.doFinal(data);
    }

    /** AES-256-CBC keyed like the client's BytesToAes256Crypt: iv = seed[0..15], key = the seed reversed. */
    private static byte[] aes(byte[] seed, int mode, byte[] data) throws Exception {
        byte[] iv = new byte[16], key = new byte[32];
        for (int i = 0; i < iv.length; i++) iv[i] = seed[i % seed.length];
        for (int i = 0; i < key.length; i++) key[i] = seed[seed.length - (i % seed.length) - 1];
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    static byte[] twoStringHash(String s1, String s2) {
        byte[] one = sha256(utf8(s1)), two = sha256(utf8(s2));
        byte[] both = Arrays.copyOf(one, one.length + two.length);
        System.arraycopy(two, 0, both, one.length, two.length);
        return sha256(both);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int parseInt(String s) throws Fail {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            throw new Fail(BAD_PARAM);
        }
    }

    private static long parseLong(String s) throws Fail {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            throw new Fail(BAD_PARAM);
        }
    }

    private static long parseLongOr(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 0407 (X033, added by xtwo): a session, b account id, c password proof (as at login), d reason → the account and its sessions go. */
    private JSONObject withdraw(JSONObject in) throws Exception {
        Session s = session(in.optString("a"));
        if (!s.account.email.equals(in.optString("b")) || !MessageDigest.isEqual(s.account.passwordHash, passwordProof(in.optString("c")))) throw new Fail(LOGIN_FAILED);
        accounts.remove(s.account.email);
        sessions.values().removeIf(other -> other.account == s.account);
        for (Account a : accounts.values()) for (Group g : a.groups) g.members.remove(s.account);
        StandInServer.log.println("[tb01] withdrawn " + s.account.email + ": " + in.optString("d"));
        return new JSONObject();
    }
}
