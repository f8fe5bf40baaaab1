/*
 * Part of the stand-in server (see StandInServer): the older protocol's side, the paths under /al
 * that the app's work.request.Req* classes post to. Every reply is {"result": ..., "data": {...}}
 * ("1" = success, else an error code; a missing parameter gives HTTP 400) and is computed from
 * what this server stores in memory: installs and accounts, phone verifications (codes go to the
 * log instead of an SMS gateway), public keys, boxes and their keys, key requests, backups (the
 * mail goes to the log), timeline events, feedback and push settings. FAQ, tips, notices, the
 * version data and the region table come from the small data file al-data.json beside this file.
 * Each reply carries the fields that the app's Work*Worker classes read from it.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

public class AlApi {

    /** The Firebase Auth stand-in's default secret for custom tokens (see chatTokenFor). */
    public static final String CHAT_TOKEN_SECRET = "transbox-chat-stand-in";
    static final long CHAT_TOKEN_LIFETIME = 24L * 60 * 60 * 1000;
    static final int CODE_VALID_MINUTES = 3;
    static final int MAX_CODE_TRIES = 5;
    static final String CODE_ALPHABET = "ABCDEFGHJKMNPQRSTUVWXZ23456789";

    /** Thrown by a handler: the reply is {"result": code}. */
    static final class Refused extends Exception {
        final String code;
        Refused(String code, String why) {
            super(why);
            this.code = code;
        }
    }

    /** Thrown when a required parameter is missing: the reply is HTTP 400. */
    static final class BadRequest extends Exception {
        BadRequest(String why) {
            super(why);
        }
    }

    interface Handler {
        Map<String, Object> handle(StandInServer.Request req) throws Exception;
    }

    static final class Account {
        String installId;
        String profileId;
        String keyA = "";
        String keyB = "";
        String countryCode = "";
        String phone = "";
        boolean verified;
        String name = "";
        String message = "";
        String photo = "";
        String pkiId = "";
        String publicKey = "";
        String pushToken = "";
        boolean pushOn;
        boolean alarmOn = true;
        String chatName = "";
        String chatUid() { return profileId; }
        boolean hasAccount() { return !keyB.isEmpty(); }
        final List<String> contacts = new ArrayList<>();
        final List<String> receivedBoxes = new ArrayList<>();
        long pollMark;
    }

    static final class Verification {
        String sequence;
        String code;
        long validUntil;
        int tries;
        String countryCode;
        String number;
        Account account;
        boolean used;
    }

    static final class Owner {
        String profileId;
        String pkiId;
        String wrappedKey;
        long since;
    }

    static final class KeyRequest {
        long seq;
        String requesterId;
        String status = "0";
        long time;
        final Map<String, String> info = new LinkedHashMap<>();
    }

    static final class Unboxing {
        long seq;
        String profileId;
        long time;
        String device = "";
        String place = "";
        String country = "";
    }

    static final class Box {
        long seq;
        String code;
        boolean locked;
        String ownerId;
        String name = "";
        String version = "";
        final Map<String, String> preview = new LinkedHashMap<>();
        String text = "";
        final Map<String, List<String>> items = new LinkedHashMap<>();
        final Map<String, Owner> owners = new LinkedHashMap<>();
        final Map<String, String> extra = new LinkedHashMap<>();
        long createdAt;
        long expiresAt;
        String periodCode = "";
        String alarmFlag = "";
        boolean isPublic;
        boolean deleted;
        int reports;
        final List<String> droppedBy = new ArrayList<>();
        final List<Unboxing> unboxings = new ArrayList<>();
        final List<KeyRequest> keyRequests = new ArrayList<>();
        boolean expired(long now) { return expiresAt > 0 && now >= expiresAt; }
    }

    static final class Event {
        long seq;
        String profileId;
        String title;
        String description;
        long time;
        String location = "";
        String status = "0";
        String user = "";
        String senderId = "";
        String category = "7";
        String boxCode = "";
    }

    static final class Backup {
        String profileId;
        String email;
        String secureData;
        String code;
        String requestCode;
        String requestDummy;
        long createdAt;
        int tries;
        boolean restored;
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> data;
    private final Map<String, Account> installs = new LinkedHashMap<>();
    private final Map<String, Account> byKeyB = new LinkedHashMap<>();
    private final Map<String, Account> byProfile = new LinkedHashMap<>();
    private final Map<String, Verification> verifications = new LinkedHashMap<>();
    private final Map<String, Box> boxes = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Backup> backups = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private long nextProfile = 100001;
    private long nextPki = 500001;
    private long nextSeq = 1000;

    private AlApi(StandInServer server) {
        this.server = server;
        this.data = loadData();
    }

    private static final Map<StandInServer, AlApi> BY_SERVER = new ConcurrentHashMap<>();

    /** The /al side of a running server. */
    public static AlApi of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    /** Lets a box's lifetime run out now, as its time would. */
    public synchronized void expire(String boxCode) {
        boxes.get(boxCode).expiresAt = System.currentTimeMillis();
    }

    public static void register(StandInServer s) {
        AlApi api = new AlApi(s);
        BY_SERVER.put(s, api);
        api.on("/app/status", api::appStatus);
        api.on("/install/register", api::installRegister);
        api.on("/region/check", api::regionCheck);
        api.on("/account/phone", api::accountPhone);
        api.on("/verify/request", api::verifyRequest);
        api.on("/verify/change/request", api::verifyChangeRequest);
        api.on("/verify/confirm", api::verifyConfirm);
        api.on("/verify/check", api::verifySkip);
        api.on("/verify/change/confirm", api::verifyChangeConfirm);
        api.on("/profile/register", api::profileRegister);
        api.on("/pki/check", api::pkiCheck);
        api.on("/pki/register", api::pkiRegister);
        api.on("/contacts/sync", api::contactsSync);
        api.on("/contacts/region", api::contactsRegion);
        api.on("/contacts/share", api::contactsShare);
        api.on("/box/locked/create", req -> boxCreate(api, req, true));
        api.on("/box/unlocked/create", req -> boxCreate(api, req, false));
        api.on("/box/open", api::boxOpen);
        api.on("/box/info", api::boxInfo);
        api.on("/box/delete", api::boxDelete);
        api.on("/box/report", api::boxReport);
        api.on("/box/list", api::boxList);
        api.on("/box/unboxing", api::boxUnboxing);
        api.on("/box/preview", api::boxPreview);
        api.on("/box/drop", api::boxDrop);
        api.on("/box/lifetime", api::boxLifetime);
        api.on("/box/owners", api::boxOwners);
        api.on("/box/owners/update", api::boxOwnersUpdate);
        api.on("/box/share/contacts", api::boxShareContacts);
        api.on("/box/share/list", api::boxShareList);
        api.on("/box/share/unlocked", req -> boxShare(api, req, false));
        api.on("/box/share/locked", req -> boxShare(api, req, true));
        api.on("/box/public", api::boxPublic);
        api.on("/box/public/list", api::boxPublicList);
        api.on("/key/request", api::keyRequest);
        api.on("/key/requests", api::keyRequests);
        api.on("/key/get", api::keyGet);
        api.on("/key/requesters", api::keyRequesters);
        api.on("/key/grant", api::keyGrant);
        api.on("/profile/own", api::profileOwn);
        api.on("/profile/other", api::profileOther);
        api.on("/profile/photo", req -> api.profileField(req, "photo"));
        api.on("/profile/name", req -> api.profileField(req, "name"));
        api.on("/profile/message", req -> api.profileField(req, "message"));
        api.on("/settings/info", api::settingsInfo);
        api.on("/feedback", api::feedback);
        api.on("/locale", api::locale);
        api.on("/faq", req -> api.page(req, "faq"));
        api.on("/tips", req -> api.page(req, "tips"));
        api.on("/notices", req -> api.page(req, "notices"));
        api.on("/detail", api::detail);
        api.on("/session", api::session);
        api.on("/lookup", api::lookup);
        api.on("/push/token", req -> api.pushToken(req, "register"));
        api.on("/push/pause", req -> api.pushToken(req, "pause"));
        api.on("/push/resume", req -> api.pushToken(req, "resume"));
        api.on("/push/alarm", api::pushAlarm);
        api.on("/alarm/timeline", api::alarmTimeline);
        api.on("/alarm/read", api::alarmRead);
        api.on("/alarm/poll", api::alarmPoll);
        api.on("/status", api::status);
        api.on("/account/keys", api::accountKeys);
        api.on("/backup/status", api::backupStatus);
        api.on("/backup/create", api::backupCreate);
        api.on("/backup/restore", api::backupRestore);
        api.on("/backup/move", api::backupMove);
        api.on("/chat/token", api::chatToken);
        api.on("/chat/contacts", api::chatContacts);
        api.on("/chat/name", api::chatName);
        api.on("/chat/rooms", api::chatRooms);
        api.on("/chat/received", api::chatReceived);
        s.route("/al/box/web", api::boxWeb);
    }

    private void on(String path, Handler h) {
        server.route("/al" + path, req -> {
            Map<String, Object> reply = AlJson.object();
            try {
                Map<String, Object> body;
                synchronized (this) {
                    body = h.handle(req);
                }
                reply.put("result", "1");
                reply.put("data", body);
            } catch (BadRequest e) {
                StandInServer.log.println("[al] " + path + " 400: " + e.getMessage());
                return StandInServer.Reply.status(400);
            } catch (Refused e) {
                StandInServer.log.println("[al] " + path + " refused " + e.code + ": " + e.getMessage());
                reply.put("result", e.code);
            }
            return StandInServer.Reply.json(AlJson.write(reply));
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String need(StandInServer.Request req, String name) throws BadRequest {
        String v = req.param(name);
        if (v == null || v.isEmpty()) throw new BadRequest("missing " + name);
        return v;
    }

    private static String opt(StandInServer.Request req, String name) {
        String v = req.param(name);
        return v == null ? "" : v;
    }

    private static long num(StandInServer.Request req, String name, long dflt) throws BadRequest {
        String v = req.param(name);
        if (v == null || v.isEmpty()) return dflt;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " is not a number");
        }
    }

    /** The account the request's key B belongs to; an unknown key is refused with WC01. */
    private Account account(StandInServer.Request req) throws Exception {
        Account a = byKeyB.get(need(req, "keyB"));
        if (a == null) throw new Refused("WC01", "unknown key B");
        return a;
    }

    private Account install(StandInServer.Request req) throws Exception {
        Account a = installs.get(need(req, "installId"));
        if (a == null) throw new Refused("WC02", "unknown install");
        return a;
    }

    private Box box(StandInServer.Request req) throws Exception {
        Box b = boxes.get(need(req, "boxCode").replaceAll("\\s+", ""));
        if (b == null || b.deleted) throw new Refused("W00E1", "no such box");
        return b;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String symbols(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
        return sb.toString();
    }

    /**
     * A box code in the 24-symbol form the app parses: one symbol, "YH", the type ("TA" locked,
     * "TD" unlocked), 16 symbols, "LY" and a check symbol. L and Y never occur in the random part.
     */
    private String newBoxCode(boolean locked) {
        while (true) {
            String body = symbols(1) + "YH" + (locked ? "TA" : "TD") + symbols(16) + "LY";
            int sum = 0;
            for (char c : body.toCharArray()) sum += c;
            String code = body + CODE_ALPHABET.charAt(sum % CODE_ALPHABET.length());
            if (!boxes.containsKey(code)) return code;
        }
    }

    private String shareUrl(Box b) {
        return server.baseUrl() + "/al/box/web?c=" + b.code;
    }

    private void event(String profileId, String title, String description, Box box, Account sender) {
        Event e = new Event();
        e.seq = nextSeq++;
        e.profileId = profileId;
        e.title = title;
        e.description = description;
        e.time = System.currentTimeMillis();
        e.user = sender == null ? "" : sender.name;
        e.senderId = sender == null ? "" : sender.profileId;
        e.category = title.equals("keyGranted") ? "6" : "2";
        if (box != null) {
            e.boxCode = box.code;
            e.location = box.extra.getOrDefault("placeName", "");
        }
        events.add(e);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private Account byPhone(String number) {
        String d = digits(number);
        if (d.isEmpty()) return null;
        for (Account a : installs.values()) {
            if (a.verified && !a.phone.isEmpty() && (d.endsWith(digits(a.phone)) || digits(a.phone).endsWith(d))) return a;
        }
        return null;
    }

    private Owner ownerOf(Box b, Account a) {
        return b.owners.get(a.profileId);
    }

    private boolean canOpen(Box b, Account a) {
        return !b.locked || ownerOf(b, a) != null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> loadData() {
        List<File> places = new ArrayList<>();
        String prop = System.getProperty("transbox.server.data");
        if (prop != null) places.add(new File(prop));
        places.add(new File("stubs/server/al-data.json"));
        places.add(new File(System.getProperty("user.dir"), "stubs/server/al-data.json"));
        for (File f : places) {
            try {
                if (f.isFile()) return (Map<String, Object>) AlJson.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace(StandInServer.log);
            }
        }
        StandInServer.log.println("[al] al-data.json not found: FAQ, tips, notices and version data are empty");
        return AlJson.object();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> dataList(String name) {
        Object v = data.get(name);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    private long dataNum(String name, long dflt) {
        Object v = data.get(name);
        return v instanceof Number ? ((Number) v).longValue() : dflt;
    }

    private String dataStr(String name) {
        Object v = data.get(name);
        return v == null ? "" : String.valueOf(v);
    }

    private boolean dataFlag(String name) {
        return Boolean.TRUE.equals(data.get(name));
    }

    /**
     * Id paging as the app's list screens ask for it: rows are newest first (highest id first);
     * to > 0 gives the rows older than to, else the rows newer than from (from -1: the newest page);
     * at most count rows.
     */
    private static <T> List<T> idPage(List<T> rows, java.util.function.ToLongFunction<T> id, long from, long to, long count) {
        List<T> sorted = new ArrayList<>(rows);
        sorted.sort((x, y) -> Long.compare(id.applyAsLong(y), id.applyAsLong(x)));
        List<T> out = new ArrayList<>();
        for (T r : sorted) {
            long v = id.applyAsLong(r);
            if (to > 0 ? v >= to : v <= from) continue;
            if (out.size() >= count) break;
            out.add(r);
        }
        return out;
    }

    /** The reply's "b" for id paging: "-1" for a newest query (to -1, from set), else how many rows remain. */
    private static <T> String pageRest(List<T> rows, java.util.function.ToLongFunction<T> id, long from, long to, int shown) {
        if (to <= 0 && from > 0) return "-1";
        int matching = 0;
        for (T r : rows) if (to <= 0 || id.applyAsLong(r) < to) matching++;
        return String.valueOf(Math.max(0, matching - shown));
    }

    private static long idOf(Map<String, Object> item) {
        try {
            return Long.parseLong(String.valueOf(item.get("id")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- installs and accounts

    /**
     * Req001: the start-up steps this install still needs, in the order the first screens read them:
     * a register the install (id unknown), b force update, c update available, d the region/phone step,
     * e phone verification (no account for this install and key B), f set the PIN (no key registered or
     * another one), g the profile (no name yet), h update link, i the LDAP step (data-file flag).
     */
    private Map<String, Object> appStatus(StandInServer.Request req) throws Exception {
        need(req, "appCode");
        long version = num(req, "appVersion", 0);
        Account a = installs.get(opt(req, "installId"));
        boolean signedIn = a != null && a.hasAccount() && a.keyB.equals(opt(req, "keyB"));
        Map<String, Object> d = AlJson.object();
        d.put("a", a == null);
        d.put("b", version < dataNum("minVersion", 0));
        d.put("c", version < dataNum("latestVersion", 0));
        d.put("d", a == null || (!a.hasAccount() && a.phone.isEmpty()));
        d.put("e", !signedIn);
        d.put("f", !signedIn || a.publicKey.isEmpty() || !a.publicKey.equals(opt(req, "publicKey")));
        d.put("g", !signedIn || a.name.isEmpty());
        d.put("h", dataStr("updateUrl"));
        d.put("i", dataFlag("ldapInstallRequired"));
        return d;
    }

    /** Req002: a new install id and profile id (key C). */
    private Map<String, Object> installRegister(StandInServer.Request req) throws Exception {
        need(req, "appCode");
        need(req, "appSecret");
        Account a = new Account();
        a.installId = token(16);
        a.profileId = String.valueOf(nextProfile++);
        installs.put(a.installId, a);
        byProfile.put(a.profileId, a);
        Map<String, Object> d = AlJson.object();
        d.put("a", a.installId);
        d.put("b", a.profileId);
        return d;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> region(String country) {
        for (Map<String, Object> r : dataList("regions")) {
            if (String.valueOf(r.get("code")).equalsIgnoreCase(country)) return r;
        }
        return null;
    }

    /** Req003: a = the install's region needs the extra step (it is not open), with b the message shown. */
    private Map<String, Object> regionCheck(StandInServer.Request req) throws Exception {
        install(req);
        String country = opt(req, "country");
        Map<String, Object> r = region(country);
        Map<String, Object> d = AlJson.object();
        d.put("a", r == null);
        d.put("b", r == null ? "Sign-up is not open in " + country : String.valueOf(r.get("code")));
        d.put("c", r == null ? "" : String.valueOf(r.get("name")));
        d.put("d", r == null ? "" : String.valueOf(r.get("dial")));
        d.put("e", opt(req, "language"));
        return d;
    }

    /** Req004: the install's phone number. */
    private Map<String, Object> accountPhone(StandInServer.Request req) throws Exception {
        Account a = install(req);
        String number = digits(need(req, "number"));
        if (number.length() < 6) throw new Refused("W0041", "phone number too short");
        a.countryCode = opt(req, "countryIso");
        a.phone = number;
        return AlJson.object();
    }

    private Map<String, Object> sendCode(Account a, StandInServer.Request req) throws Exception {
        String number = digits(need(req, "number"));
        if (number.length() < 6) throw new Refused("W0061", "phone number too short");
        Account holder = byPhone(number);
        if (holder != null && holder != a && a.verified) throw new Refused("W0062", "number belongs to another account");
        Verification v = new Verification();
        v.sequence = String.valueOf(nextSeq++);
        v.code = String.format("%06d", random.nextInt(1000000));
        v.validUntil = System.currentTimeMillis() + CODE_VALID_MINUTES * 60_000L;
        v.countryCode = digits(opt(req, "countryCode"));
        v.number = number;
        v.account = a;
        verifications.put(v.sequence, v);
        StandInServer.log.println("[sms] to +" + v.countryCode + " " + number + ": verification code " + v.code
                + " (valid " + CODE_VALID_MINUTES + " min, sequence " + v.sequence + ")");
        Map<String, Object> d = AlJson.object();
        d.put("a", String.valueOf(CODE_VALID_MINUTES));
        d.put("b", v.sequence);
        return d;
    }

    /** Req006: a verification code for the install's phone (sent to the log). */
    private Map<String, Object> verifyRequest(StandInServer.Request req) throws Exception {
        return sendCode(install(req), req);
    }

    /** Req0061: a verification code for a new phone number of a signed-in account. */
    private Map<String, Object> verifyChangeRequest(StandInServer.Request req) throws Exception {
        return sendCode(account(req), req);
    }

    private Verification checkCode(Account a, StandInServer.Request req) throws Exception {
        Verification v = verifications.get(need(req, "sequence"));
        if (v == null || v.account != a || v.used) throw new Refused("W0071", "no such verification");
        if (System.currentTimeMillis() > v.validUntil) throw new Refused("W0072", "code expired");
        if (v.tries >= MAX_CODE_TRIES) throw new Refused("W0073", "too many tries");
        if (!v.code.equals(need(req, "code").trim())) {
            v.tries++;
            throw new Refused(v.tries >= MAX_CODE_TRIES ? "W0073" : "W0074", "wrong code (" + v.tries + " tries)");
        }
        v.used = true;
        return v;
    }

    private void issueKeys(Account a) {
        if (!a.keyB.isEmpty()) byKeyB.remove(a.keyB);
        a.keyA = token(16);
        a.keyB = token(16);
        byKeyB.put(a.keyB, a);
    }

    private Map<String, Object> keysReply(Account a) {
        Map<String, Object> d = AlJson.object();
        d.put("a", a.keyA);
        d.put("b", a.verified ? "Y" : "N");
        d.put("c", a.profileId);
        d.put("d", a.keyB);
        return d;
    }

    /** Req007: checks the code; the install becomes a verified account and gets keys A and B. */
    private Map<String, Object> verifyConfirm(StandInServer.Request req) throws Exception {
        Account a = install(req);
        Verification v = checkCode(a, req);
        a.phone = v.number;
        a.countryCode = v.countryCode;
        a.verified = true;
        issueKeys(a);
        return keysReply(a);
    }

    /** Req0072: sign-up without phone verification: keys for an unverified account. */
    private Map<String, Object> verifySkip(StandInServer.Request req) throws Exception {
        Account a = install(req);
        if (!a.hasAccount()) issueKeys(a);
        return keysReply(a);
    }

    /** Req0073: checks the code for a number change; the account gets new keys. */
    private Map<String, Object> verifyChangeConfirm(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Verification v = checkCode(a, req);
        a.phone = v.number;
        a.countryCode = v.countryCode;
        a.verified = true;
        issueKeys(a);
        return keysReply(a);
    }

    private Map<String, Object> profileReply(Account a) {
        Map<String, Object> d = AlJson.object();
        d.put("a", a.name);
        d.put("b", a.message);
        d.put("c", a.photo);
        return d;
    }

    /** Req008: the own profile (name, photo, status message). */
    private Map<String, Object> profileRegister(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String name = opt(req, "name").trim();
        if (name.isEmpty()) throw new Refused("W0081", "name is empty");
        a.name = name;
        a.photo = opt(req, "photo");
        a.message = opt(req, "message");
        return profileReply(a);
    }

    /** Req009: whether this public key is the one registered for the account. */
    private Map<String, Object> pkiCheck(StandInServer.Request req) throws Exception {
        Account a = account(req);
        if (a.publicKey.isEmpty()) throw new Refused("W0091", "no key registered");
        if (!a.publicKey.equals(need(req, "publicKey"))) throw new Refused("W0092", "another key is registered");
        Map<String, Object> d = AlJson.object();
        d.put("a", a.pkiId);
        return d;
    }

    /** Req00A: registers the account's public key; a key another account holds gives W090104 (retry with a new pair). */
    private Map<String, Object> pkiRegister(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String pem = need(req, "publicKey");
        if (!pem.contains("PUBLIC KEY")) throw new BadRequest("publicKey is not a PEM public key");
        for (Account other : installs.values()) {
            if (other != a && pem.equals(other.publicKey)) throw new Refused("W090104", "key already registered");
        }
        a.publicKey = pem;
        a.pkiId = String.valueOf(nextPki++);
        Map<String, Object> d = AlJson.object();
        d.put("a", a.pkiId);
        return d;
    }

    /** Req0AF: re-upload of the account's keys; they must match what the server issued. */
    private Map<String, Object> accountKeys(StandInServer.Request req) throws Exception {
        Account a = account(req);
        if (!a.profileId.equals(opt(req, "keyC")) || !a.installId.equals(opt(req, "installId")) || !a.keyA.equals(opt(req, "keyA"))) {
            throw new Refused("W0AF1", "keys do not match the account");
        }
        String pem = opt(req, "publicKey");
        if (!pem.isEmpty() && !pem.equals(a.publicKey)) throw new Refused("W0092", "another key is registered");
        return AlJson.object();
    }

    // ---------------------------------------------------------------- contacts

    /** One contact entry in the form the app's contact parsers read. */
    private Map<String, Object> contactItem(String lookupKey, Account who) {
        Map<String, Object> c = AlJson.object();
        c.put("a", lookupKey);
        c.put("b", false);
        boolean registered = who != null && !who.name.isEmpty();
        boolean hasKey = registered && !who.publicKey.isEmpty();
        c.put("c", !registered);
        c.put("d", !hasKey);
        c.put("hcinfo", false);
        if (registered) {
            c.put("e", who.profileId);
            c.put("f", who.name);
            if (!who.photo.isEmpty()) c.put("g", who.photo);
            c.put("k", who.message);
        }
        if (hasKey) {
            c.put("i", who.pkiId);
            c.put("j", who.publicKey);
            c.put("m", who.chatUid());
        }
        return c;
    }

    private List<Object> syncContacts(Account a, StandInServer.Request req) throws Exception {
        List<Object> out = new ArrayList<>();
        a.contacts.clear();
        for (Map<String, Object> c : AlJson.objects(opt(req, "contacts"))) {
            String number = String.valueOf(c.get("number"));
            String key = digits(number);
            if (key.isEmpty()) continue;
            Account who = byPhone(number);
            if (who == a) who = null;
            if (who != null) a.contacts.add(who.profileId);
            out.add(contactItem(key, who));
        }
        return out;
    }

    /** Req00B: the address book against the accounts this server knows. */
    private Map<String, Object> contactsSync(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Map<String, Object> d = AlJson.object();
        d.put("a", syncContacts(a, req));
        d.put("z", a.verified ? "Y" : "N");
        return d;
    }

    /** Req010: contact sync plus the region's message categories. */
    private Map<String, Object> contactsRegion(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Map<String, Object> d = AlJson.object();
        d.put("a", syncContacts(a, req));
        List<Object> cats = new ArrayList<>();
        Map<String, Object> first = AlJson.object();
        first.put("hc1", "0");
        first.put("hc2", "typeyourowntext");
        cats.add(first);
        for (Map<String, Object> c : dataList("categories")) {
            Map<String, Object> o = AlJson.object();
            o.put("hc1", String.valueOf(c.get("id")));
            o.put("hc2", String.valueOf(c.get("name")));
            cats.add(o);
        }
        d.put("b", cats);
        d.put("z", String.valueOf(System.currentTimeMillis()));
        return d;
    }

    /** Req011: hands the caller's values on to its contacts (stored as timeline events). */
    private Map<String, Object> contactsShare(StandInServer.Request req) throws Exception {
        Account a = account(req);
        int n = 0;
        for (String pid : a.contacts) {
            event(pid, opt(req, "value1"), opt(req, "value2"), null, a);
            n++;
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", String.valueOf(n));
        d.put("b", String.valueOf(System.currentTimeMillis()));
        d.put("c", a.profileId);
        return d;
    }

    // ---------------------------------------------------------------- boxes

    private static final String[] ITEM_KINDS = {"images", "videos", "docNames", "docs", "audioNames", "audios"};
    private static final String[] PREVIEW_KINDS = {"previewText", "previewImage", "previewVideo", "previewDoc", "previewAudio"};

    private void readContent(Box b, StandInServer.Request req) throws Exception {
        for (String k : PREVIEW_KINDS) b.preview.put(k, opt(req, k));
        b.text = opt(req, "text");
        for (String k : ITEM_KINDS) b.items.put(k, AlJson.strings(req.param(k)));
    }

    /** Owners as the app sends them: "profileId;pkiId;wrappedKey". */
    private void readOwners(Box b, List<String> owners) throws Exception {
        Map<String, Owner> fresh = new LinkedHashMap<>();
        for (String o : owners) {
            String[] p = o.split(";", 3);
            if (p.length < 3 || p[2].isEmpty()) throw new BadRequest("owner entry is not profileId;pkiId;wrappedKey");
            Account who = byProfile.get(p[0]);
            if (who == null || !who.pkiId.equals(p[1])) throw new Refused("W00C2", "unknown key owner " + p[0] + ";" + p[1]);
            Owner ow = b.owners.get(p[0]);
            if (ow == null) {
                ow = new Owner();
                ow.since = System.currentTimeMillis();
            }
            ow.profileId = p[0];
            ow.pkiId = p[1];
            ow.wrappedKey = p[2];
            fresh.put(p[0], ow);
        }
        b.owners.clear();
        b.owners.putAll(fresh);
    }

    private static long lifetime(String periodCode) {
        switch (periodCode == null ? "" : periodCode.toUpperCase()) {
            case "SOON": return 60_000L;
            case "10MIN": return 10 * 60_000L;
            case "1HOUR": return 60 * 60_000L;
            case "1DAY": return 24 * 60 * 60_000L;
            case "1WEEK": return 7 * 24 * 60 * 60_000L;
            case "1MONTH": return 30L * 24 * 60 * 60_000L;
            case "1YEAR": return 365L * 24 * 60 * 60_000L;
            default: return 0;
        }
    }

    private void applyLifetime(Box b, String periodCode, String alarmFlag) {
        if (periodCode != null && !periodCode.isEmpty() && !periodCode.equals("SAME")) {
            b.periodCode = periodCode;
            long life = lifetime(periodCode);
            b.expiresAt = life == 0 ? 0 : System.currentTimeMillis() + life;
        }
        if (alarmFlag != null && !alarmFlag.isEmpty() && !alarmFlag.equals("SAME")) b.alarmFlag = alarmFlag;
    }

    /** Req00C / Req00D: stores a new locked or unlocked box. */
    private static Map<String, Object> boxCreate(AlApi api, StandInServer.Request req, boolean locked) throws Exception {
        Account a = api.account(req);
        if (a.pkiId.isEmpty() && locked) throw new Refused("W0091", "no key registered");
        Box b = new Box();
        b.locked = locked;
        b.ownerId = a.profileId;
        b.name = opt(req, "name");
        b.version = opt(req, "version");
        api.readContent(b, req);
        if (locked) {
            api.readOwners(b, AlJson.strings(req.param("owners")));
            if (api.ownerOf(b, a) == null) throw new Refused("W00C1", "the creator must be a key owner");
        }
        api.applyLifetime(b, opt(req, "lifeEnd"), null);
        for (String k : new String[] {"audioTitle", "audioLength", "lat", "lng", "placeName", "placeAddress", "mode", "country", "language",
                "antiCamera", "hc03Seq", "hcUserInstallSeq", "hcUserName", "hcCustomText"}) {
            b.extra.put(k, opt(req, k));
        }
        b.code = api.newBoxCode(locked);
        b.seq = api.nextSeq++;
        b.createdAt = System.currentTimeMillis();
        api.boxes.put(b.code, b);
        Map<String, Object> d = AlJson.object();
        d.put("a", b.code);
        d.put("b", api.shareUrl(b));
        d.put("c", HcSay.mark(opt(req, "hcCustomText"), b, opt(req, "hcUserInstallSeq")));
        d.put("d", opt(req, "hcUserInstallSeq").isEmpty() ? "0" : opt(req, "hcUserInstallSeq"));
        d.put("e", opt(req, "hcUserName"));
        return d;
    }

    /** The box's content as the open reply carries it (the keys work.box.TransBoxOpen reads). */
    private Map<String, Object> content(Box b, Account a) {
        long now = System.currentTimeMillis();
        Map<String, Object> d = AlJson.object();
        d.put("boxCode", b.code);
        d.put("name", b.name);
        d.put("locked", b.locked);
        d.put("lockType", b.locked ? "locked" : "unlocked");
        d.put("status", b.locked ? 2 : 1);
        d.put("ownerId", b.ownerId);
        d.put("createdAt", b.createdAt);
        d.put("expiresAt", b.expiresAt);
        // SC00W and SC00ECHAT put this into their captions as it comes: a date as the user reads it
        d.put("expireTime", b.expiresAt == 0 ? "-" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(b.expiresAt)));
        d.put("openTime", String.valueOf(now));
        d.put("expiryMode", b.periodCode);
        d.put("periodCode", b.periodCode);
        d.put("summary", b.locked ? "" : plainText(b.preview.getOrDefault("previewText", "")));
        int count = 0;
        for (String k : ITEM_KINDS) count += b.items.get(k).size();
        d.put("pageCount", count);
        d.put("level", 0);
        d.put("signature", "");
        d.put("coverUrl", shareUrl(b));
        d.put("antiCamera", "N");
        Owner ow = ownerOf(b, a);
        d.put("pkiId", ow == null ? "" : ow.pkiId);
        d.put("key", ow == null ? "" : ow.wrappedKey);
        d.putAll(b.preview);
        d.put("text", b.text);
        for (String k : ITEM_KINDS) d.put(k, b.items.get(k));
        for (Map.Entry<String, String> e : b.extra.entrySet()) d.put(e.getKey(), e.getValue());
        return d;
    }

    /** An unlocked box's Base64 UTF-8 text as plain text ("" when it isn't Base64). */
    private static String plainText(String base64) {
        try {
            return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private void noteUnboxing(Box b, Account a, StandInServer.Request req) {
        Unboxing u = new Unboxing();
        u.seq = nextSeq++;
        u.profileId = a.profileId;
        u.time = System.currentTimeMillis();
        u.device = opt(req, "deviceId");
        b.unboxings.add(u);
        if (!b.ownerId.equals(a.profileId)) {
            if (!a.receivedBoxes.contains(b.code)) a.receivedBoxes.add(b.code);
            event(b.ownerId, "unboxed", a.name + " opened " + b.name, b, a);
        }
    }

    /** Req00E: opens a box; a locked box only for its key owners. */
    private Map<String, Object> boxOpen(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (b.expired(System.currentTimeMillis())) throw new Refused("W00E2", "box expired");
        if (!canOpen(b, a)) throw new Refused("W00E3", "no key for this box");
        noteUnboxing(b, a, req);
        return content(b, a);
    }

    private int pendingRequests(Box b) {
        int n = 0;
        for (KeyRequest k : b.keyRequests) if ("0".equals(k.status)) n++;
        return n;
    }

    /** Req00K: a box's general information by its code. */
    private Map<String, Object> boxInfo(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String code = opt(req, "boxCode").replaceAll("\\s+", "");
        if (code.isEmpty()) code = HcSay.boxCode(boxes.values(), opt(req, "version"), opt(req, "factory"), opt(req, "serial"));
        Box b = boxes.get(code);
        if (b == null || b.deleted) throw new Refused("W00E1", "no such box");
        Account owner = byProfile.get(b.ownerId);
        Owner ow = ownerOf(b, a);
        boolean requested = false;
        for (KeyRequest k : b.keyRequests) if (k.requesterId.equals(a.profileId) && "0".equals(k.status)) requested = true;
        Map<String, Object> d = AlJson.object();
        d.put("a", b.code);
        d.put("c", b.name);
        d.put("d", b.ownerId);
        d.put("e", owner == null ? "" : owner.name);
        d.put("f", b.locked ? "2" : "1");
        d.put("g", String.valueOf(b.createdAt));
        d.put("h", String.valueOf(b.expiresAt));
        d.put("i", b.locked ? "Y" : "N");
        d.put("j", b.locked ? "TA" : "TD");
        d.put("k", ow != null ? "1" : requested ? "2" : "0");
        d.put("l", b.ownerId.equals(a.profileId));
        d.put("m", b.isPublic ? "Y" : "N");
        d.put("o", String.valueOf(b.unboxings.size()));
        d.put("p", String.valueOf(pendingRequests(b)));
        d.put("q", String.valueOf(b.owners.size()));
        d.put("r", b.periodCode);
        d.put("s", b.alarmFlag);
        d.put("t", b.extra.getOrDefault("placeName", ""));
        d.put("u", b.extra.getOrDefault("placeAddress", ""));
        d.put("v", b.extra.getOrDefault("lat", ""));
        d.put("w", b.extra.getOrDefault("lng", ""));
        d.put("x", b.preview.get("previewText"));
        d.put("x1", b.preview.get("previewImage"));
        d.put("x2", b.preview.get("previewVideo"));
        d.put("x3", b.preview.get("previewDoc"));
        d.put("x4", b.preview.get("previewAudio"));
        d.put("y", shareUrl(b));
        d.put("y0", canOpen(b, a) ? "1" : "0");
        d.put("ac", a.profileId);
        d.put("z", owner == null ? "" : owner.photo);
        d.put("z1", ow == null ? "" : ow.wrappedKey);
        return d;
    }

    /** Req00H: the owner deletes the box; anyone else only drops it from their list. */
    private Map<String, Object> boxDelete(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (b.ownerId.equals(a.profileId)) {
            b.deleted = true;
        } else if (!a.receivedBoxes.remove(b.code)) {
            throw new Refused("W00H1", "not your box");
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", b.code);
        return d;
    }

    /** Req00Z: a report on a box. */
    private Map<String, Object> boxReport(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        b.reports++;
        StandInServer.log.println("[al] box " + b.code + " reported by " + a.profileId + " (" + b.reports + " reports)");
        Map<String, Object> d = AlJson.object();
        d.put("a", String.valueOf(b.reports));
        return d;
    }

    /** A box as one row of the box lists (value01..value33 are the app's list columns). */
    private Map<String, Object> listItem(Box b, Account a) {
        Account owner = byProfile.get(b.ownerId);
        Owner ow = ownerOf(b, a);
        // a locked box's previews are encrypted: the caller's wrapped data key, else another owner's (the list says "not for you")
        Owner keyOf = ow != null ? ow : b.owners.values().stream().findFirst().orElse(null);
        String[] v = new String[34];
        java.util.Arrays.fill(v, "");
        v[1] = String.valueOf(b.seq);
        v[2] = b.ownerId;
        v[3] = String.valueOf(b.locked);
        v[4] = b.locked ? "1" : "2";
        v[5] = b.code;
        v[6] = b.preview.getOrDefault("previewImage", "").isEmpty() ? "" : b.code;
        v[7] = String.valueOf(b.createdAt);
        v[8] = b.expired(System.currentTimeMillis()) ? "2" : "1";
        v[9] = b.locked ? "2" : "1";
        v[10] = b.extra.getOrDefault("placeName", "");
        v[11] = b.preview.getOrDefault("previewText", "");
        v[12] = b.preview.getOrDefault("previewImage", "");
        v[13] = b.ownerId.equals(a.profileId) ? String.valueOf(pendingRequests(b)) : "0";
        v[14] = b.periodCode;
        v[15] = b.code;
        v[16] = b.ownerId.equals(a.profileId) ? String.valueOf(b.unboxings.size()) : b.ownerId;
        v[17] = String.valueOf(b.createdAt);
        v[18] = owner == null ? "" : owner.name;
        v[19] = b.ownerId.equals(a.profileId) ? String.valueOf(pendingRequests(b)) : (ow != null ? "1" : "0");
        v[20] = b.locked && keyOf != null ? keyOf.wrappedKey : "";
        v[21] = b.locked && keyOf != null ? keyOf.pkiId : "";
        v[22] = b.preview.getOrDefault("previewDoc", "");
        v[23] = b.preview.getOrDefault("previewVideo", "");
        v[24] = b.preview.getOrDefault("previewAudio", "");
        v[25] = b.periodCode;
        v[26] = String.valueOf(b.expiresAt);
        v[27] = b.name;
        v[28] = b.alarmFlag;
        long size = b.text.length(); // the stored size: the text, previews and items as this server keeps them
        for (String p : b.preview.values()) size += p.length();
        for (List<String> l : b.items.values()) for (String s : l) size += s.length();
        v[29] = String.valueOf(size);
        v[30] = String.valueOf(b.owners.size());
        v[31] = FileUtils.byteCountToDisplaySize(size); // as the app shows sizes
        v[32] = b.isPublic ? "1" : "0";
        v[33] = b.extra.getOrDefault("antiCamera", "N");
        Map<String, Object> item = AlJson.object();
        item.put("a", v[1]);
        for (int i = 1; i <= 33; i++) item.put(String.format("value%02d", i), v[i]);
        return item;
    }

    private List<Box> visibleBoxes(Account a, boolean mineOnly) {
        List<Box> out = new ArrayList<>();
        for (Box b : boxes.values()) {
            if (b.deleted || (!mineOnly && b.droppedBy.contains(a.profileId) && !a.receivedBoxes.contains(b.code))) continue;
            boolean mine = b.ownerId.equals(a.profileId);
            if (mine || (!mineOnly && (a.receivedBoxes.contains(b.code) || ownerOf(b, a) != null))) out.add(b);
        }
        Collections.reverse(out);
        return out;
    }

    /**
     * Req00L: one page of my boxes (kind 2; mode 1: only those made in chats, sent with mode "Y") or all boxes (else), id paging on the list seq:
     * startId = the highest seq known (from), endId = the lowest seq loaded (to, -1: none).
     */
    private Map<String, Object> boxList(StandInServer.Request req) throws Exception {
        Account a = account(req);
        long kind = num(req, "kind", 2);
        long count = Math.max(1, num(req, "count", 20));
        List<Box> all = visibleBoxes(a, kind == 2);
        if (kind == 2 && num(req, "mode", 2) == 1) all.removeIf(b -> !"Y".equals(b.extra.get("mode")));
        long from = num(req, "startId", -1), to = num(req, "endId", -1);
        List<Box> rows = idPage(all, b -> b.seq, from, to, count);
        List<Object> page = new ArrayList<>();
        for (Box b : rows) page.add(listItem(b, a));
        long version = num(req, "appVersion", 0);
        Map<String, Object> d = AlJson.object();
        d.put("a", page);
        d.put("b", pageRest(all, b -> b.seq, from, to, rows.size()));
        d.put("c", rows.isEmpty() ? opt(req, "endId") : String.valueOf(rows.get(rows.size() - 1).seq));
        d.put("d", "OK");
        d.put("e", rows.size() == count);
        d.put("f", rows.isEmpty() ? "" : rows.get(0).code);
        d.put("g", version < dataNum("minVersion", 0));
        d.put("h", version < dataNum("latestVersion", 0));
        d.put("i", dataStr("updateUrl"));
        return d;
    }

    private Box ownBox(StandInServer.Request req, Account a) throws Exception {
        Box b = box(req);
        if (!b.ownerId.equals(a.profileId)) throw new Refused("W00H1", "not your box");
        return b;
    }

    /** Req00O: one page of a box's unboxing history (owner only; id paging: from, to). */
    private Map<String, Object> boxUnboxing(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = ownBox(req, a);
        long count = Math.max(1, num(req, "count", 20));
        List<Unboxing> rows = idPage(b.unboxings, u -> u.seq, num(req, "from", -1), num(req, "to", -1), count);
        List<Object> page = new ArrayList<>();
        for (Unboxing u : rows) {
            Account who = byProfile.get(u.profileId);
            Map<String, Object> o = AlJson.object();
            o.put("a", String.valueOf(u.seq));
            o.put("b", u.profileId);
            o.put("c", String.valueOf(u.time));
            o.put("d", "1");
            o.put("e", u.place);
            o.put("f", u.country);
            o.put("g", who == null ? "" : who.name);
            page.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", page);
        d.put("b", pageRest(b.unboxings, u -> u.seq, num(req, "from", -1), num(req, "to", -1), rows.size()));
        return d;
    }

    /** Req0129: a box's previews for a chat bubble, with the caller's wrapped key when locked. */
    private Map<String, Object> boxPreview(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        Owner ow = ownerOf(b, a);
        Map<String, Object> d = AlJson.object();
        d.put("a", ow == null ? "" : ow.pkiId);
        d.put("b", b.locked ? "2" : "1");
        d.put("c", String.valueOf(b.locked && ow != null));
        d.put("d", ow == null ? "" : ow.wrappedKey);
        String[] letters = {"e", "f", "g", "h", "i"};
        for (int i = 0; i < 5; i++) d.put(letters[i], b.locked && ow == null ? "" : b.preview.getOrDefault(PREVIEW_KINDS[i], ""));
        return d;
    }

    /** Req0AL (SC009's all-box delete, 10051): drops the box from the caller's all-box list; the reply names it. */
    private Map<String, Object> boxDrop(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        a.receivedBoxes.remove(b.code);
        if (!b.droppedBy.contains(a.profileId)) b.droppedBy.add(a.profileId);
        Map<String, Object> d = AlJson.object();
        d.put("a", b.code);
        return d;
    }

    /** The reply of the sharing settings' changes, as SC01B stores it in its list row: y period code (value25), y0 expiresAt (value26). */
    private Map<String, Object> boxResult(Box b, Account a) {
        Map<String, Object> d = AlJson.object();
        d.put("y", b.periodCode);
        d.put("y0", String.valueOf(b.expiresAt));
        d.put("y1", shareUrl(b));
        d.put("ac", a.profileId);
        return d;
    }

    /** Req0ALife: the box's lifetime and alarm (owner only). */
    private Map<String, Object> boxLifetime(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = ownBox(req, a);
        applyLifetime(b, opt(req, "periodCode"), opt(req, "alarmFlag"));
        return boxResult(b, a);
    }

    private List<Object> ownerItems(Box b) {
        List<Object> out = new ArrayList<>();
        for (Owner ow : b.owners.values()) {
            Account who = byProfile.get(ow.profileId);
            Map<String, Object> o = AlJson.object();
            o.put("a", "1");
            o.put("b", ow.profileId);
            o.put("c", String.valueOf(ow.since));
            o.put("d", "1");
            o.put("e", ow.pkiId);
            o.put("f", who == null ? "" : who.name);
            o.put("g", who == null ? "" : who.message);
            o.put("h", ow.profileId);
            o.put("i", "1");
            out.add(o);
        }
        return out;
    }

    /** Req0AN: a box's key owners. */
    private Map<String, Object> boxOwners(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (!canOpen(b, a)) throw new Refused("W00E3", "no key for this box");
        Map<String, Object> d = AlJson.object();
        d.put("a", new ArrayList<>());
        d.put("b", ownerItems(b));
        return d;
    }

    /** Req0AQ: new key owners of a box (wrapped keys), lifetime and alarm; the caller must hold the key. */
    private Map<String, Object> boxOwnersUpdate(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (ownerOf(b, a) == null) throw new Refused("W00E3", "no key for this box");
        Map<String, Owner> kept = new LinkedHashMap<>(b.owners);
        readOwners(b, AlJson.strings(req.param("owners")));
        // the owners sent are added; the unchecked users (userTargets, by chat uid) lose their key
        List<String> unchecked = AlJson.strings(req.param("userTargets"));
        Map<String, Owner> added = new LinkedHashMap<>(b.owners);
        b.owners.clear();
        for (Owner ow : kept.values()) {
            Account who = byProfile.get(ow.profileId);
            if (who == null || !unchecked.contains(who.chatUid())) b.owners.put(ow.profileId, ow);
        }
        b.owners.putAll(added);
        for (String pid : b.owners.keySet()) {
            if (!kept.containsKey(pid)) event(pid, "key", a.name + " shared " + b.name, b, a);
        }
        applyLifetime(b, opt(req, "periodCode"), opt(req, "alarmFlag"));
        return boxResult(b, a);
    }

    /** Req0AO: contacts for sharing a box, with its current key owners. */
    private Map<String, Object> boxShareContacts(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = boxes.get(opt(req, "boxCode"));
        Map<String, Object> d = AlJson.object();
        List<Object> contacts = syncContacts(a, req);
        for (Object o : contacts) {
            // registered contacts carry their number (l) and user key (l1), which the share list selects by
            @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
            if (Boolean.FALSE.equals(c.get("c"))) {
                c.put("b", true);
                c.put("l", c.get("a"));
                c.put("l1", c.get("e"));
            }
        }
        d.put("a", contacts);
        d.put("b", b == null ? new ArrayList<>() : ownerItems(b));
        d.put("z", "Y");
        Owner ow = b == null ? null : ownerOf(b, a);
        d.put("c", b != null && b.locked ? "2" : "1");
        d.put("d", ow == null ? "" : ow.wrappedKey);
        String[] letters = {"e", "f", "f0", "f1", "f2"};
        for (int i = 0; i < 5; i++) d.put(letters[i], b == null ? "" : b.preview.getOrDefault(PREVIEW_KINDS[i], ""));
        d.put("y", b == null ? "" : b.periodCode);
        d.put("ac", b == null ? "" : b.alarmFlag);
        return d;
    }

    /** Req0AP: sends a box to other accounts (their lists get it). */
    private Map<String, Object> boxShareList(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        int n = 0;
        for (String pid : AlJson.strings(req.param("targets"))) {
            Account who = byProfile.get(pid);
            if (who == null) continue;
            if (!who.receivedBoxes.contains(b.code)) who.receivedBoxes.add(b.code);
            event(pid, "box", a.name + " sent " + b.name, b, a);
            n++;
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", String.valueOf(n));
        return d;
    }

    /** Req0AR / Req0AT: sends a new shared box, or replaces the content of the caller's own box. */
    private static Map<String, Object> boxShare(AlApi api, StandInServer.Request req, boolean locked) throws Exception {
        Account a = api.account(req);
        String code = opt(req, "boxCode");
        Box b = code.isEmpty() ? null : api.boxes.get(code);
        if (b == null || b.deleted) {
            b = new Box();
            b.code = api.newBoxCode(locked);
            b.seq = api.nextSeq++;
            b.ownerId = a.profileId;
            b.createdAt = System.currentTimeMillis();
        } else if (!b.ownerId.equals(a.profileId)) {
            throw new Refused("W00H1", "not your box");
        }
        b.locked = locked;
        api.readContent(b, req);
        if (locked) {
            api.readOwners(b, AlJson.strings(req.param("owners")));
            if (api.ownerOf(b, a) == null) throw new Refused("W00C1", "the sender must be a key owner");
        } else {
            b.owners.clear();
        }
        if (b.name.isEmpty()) b.name = opt(req, "name");
        api.applyLifetime(b, opt(req, "periodCode"), opt(req, "alarmFlag"));
        api.boxes.put(b.code, b);
        for (String key : new String[] {"userTargets", "groupTargets"}) {
            for (String pid : AlJson.strings(req.param(key))) {
                Account who = api.byProfile.get(pid);
                if (who != null && who != a && !who.receivedBoxes.contains(b.code)) {
                    who.receivedBoxes.add(b.code);
                    api.event(pid, "box", a.name + " sent a box", b, a);
                }
            }
        }
        return api.boxResult(b, a);
    }

    /** Req0Q1: the owner turns the box's public flag on ("Y", "1", "true") or off. */
    private Map<String, Object> boxPublic(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = ownBox(req, a);
        String flag = opt(req, "flag");
        b.isPublic = flag.equalsIgnoreCase("Y") || flag.equals("1") || flag.equalsIgnoreCase("true");
        Map<String, Object> d = AlJson.object();
        d.put("a", b.isPublic ? "Y" : "N");
        return d;
    }

    /** Req0Q0: one page of the public boxes (id paging on the box's list seq: start = from, end = to). */
    private Map<String, Object> boxPublicList(StandInServer.Request req) throws Exception {
        account(req);
        long count = num(req, "count", 20);
        if (count <= 0) count = 20;
        long now = System.currentTimeMillis();
        List<Box> open = new ArrayList<>();
        for (Box b : boxes.values()) if (b.isPublic && !b.deleted && !b.expired(now)) open.add(b);
        List<Object> page = new ArrayList<>();
        List<Box> rows = idPage(open, x -> x.seq, num(req, "start", -1), num(req, "end", -1), count);
        for (Box b : rows) {
            Map<String, Object> info = AlJson.object();
            info.put("a", b.code);
            info.put("b", !b.items.get("images").isEmpty() ? "Image" : !b.items.get("docs").isEmpty() ? "Doc"
                    : !b.items.get("videos").isEmpty() ? "Video" : !b.items.get("audios").isEmpty() ? "Audio" : "Text");
            info.put("c", b.name);
            Map<String, Object> o = AlJson.object();
            o.put("a", String.valueOf(b.seq));
            o.put("b", b.locked ? "2" : "1");
            o.put("c", AlJson.write(info));
            page.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", page);
        d.put("b", pageRest(open, x -> x.seq, num(req, "start", -1), num(req, "end", -1), rows.size()));
        return d;
    }

    /** A plain page for a shared box link (?c=code or ?s=list seq): its name and code, never its content. */
    private StandInServer.Reply boxWeb(StandInServer.Request req) {
        Box b = null;
        synchronized (this) {
            for (Box x : boxes.values()) {
                if (x.code.equals(req.param("c")) || String.valueOf(x.seq).equals(req.param("s"))) b = x;
            }
        }
        if (b == null || b.deleted) return StandInServer.Reply.status(404);
        StandInServer.Reply r = StandInServer.Reply.json(b.name + "\n" + b.code + "\n");
        r.contentType = "text/plain; charset=utf-8";
        return r;
    }

    // ---------------------------------------------------------------- keys

    /** Req00N: asks the box's owner for its key, with the requester's device and place. */
    private Map<String, Object> keyRequest(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (!b.locked) throw new Refused("W00N1", "the box is not locked");
        if (ownerOf(b, a) != null) throw new Refused("W00N2", "already a key owner");
        if (a.pkiId.isEmpty()) throw new Refused("W0091", "no key registered");
        KeyRequest k = null;
        for (KeyRequest x : b.keyRequests) if (x.requesterId.equals(a.profileId) && "0".equals(x.status)) k = x;
        if (k == null) {
            k = new KeyRequest();
            k.seq = nextSeq++;
            k.requesterId = a.profileId;
            b.keyRequests.add(k);
        }
        k.time = System.currentTimeMillis();
        for (String f : new String[] {"deviceModel", "deviceMac", "ipCountryCode", "ipCountryName", "ipRegion", "ipCity", "timeZone", "option1", "option2"}) {
            k.info.put(f, opt(req, f));
        }
        if (!a.receivedBoxes.contains(b.code)) a.receivedBoxes.add(b.code);
        event(b.ownerId, "keyRequest", a.name + " asks for the key of " + b.name, b, a);
        Map<String, Object> d = AlJson.object();
        d.put("a", String.valueOf(k.seq));
        return d;
    }

    /** Req00P: one page of the key requests on the caller's box (id paging: from, to). */
    private Map<String, Object> keyRequests(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = ownBox(req, a);
        long count = Math.max(1, num(req, "count", 20));
        long now = System.currentTimeMillis();
        List<KeyRequest> pending = new ArrayList<>();
        for (KeyRequest k : b.keyRequests) if ("0".equals(k.status)) pending.add(k);
        List<KeyRequest> rows = idPage(pending, k -> k.seq, num(req, "from", -1), num(req, "to", -1), count);
        List<Object> page = new ArrayList<>();
        for (KeyRequest k : rows) {
            Account who = byProfile.get(k.requesterId);
            String device = k.info.getOrDefault("deviceModel", "");
            String place = (k.info.getOrDefault("ipCity", "") + " " + k.info.getOrDefault("ipCountryName", "")).trim();
            Map<String, Object> o = AlJson.object();
            o.put("a", String.valueOf(k.seq));
            o.put("b", k.requesterId);
            o.put("c", String.valueOf(k.time));
            o.put("d", "1");
            o.put("e", b.code);
            o.put("f", who == null ? "" : who.name);
            o.put("g", device);
            o.put("h", String.valueOf(b.createdAt));
            o.put("i", String.valueOf(b.expiresAt));
            o.put("j", b.name);
            o.put("k", place);
            o.put("l", k.info.getOrDefault("option1", ""));
            o.put("m", String.valueOf(k.time));
            o.put("n", who == null ? "" : who.name);
            o.put("o", who == null ? "" : who.message);
            page.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", page);
        d.put("b", pageRest(pending, k -> k.seq, num(req, "from", -1), num(req, "to", -1), rows.size()));
        return d;
    }

    /** Req0A0: the box's data key wrapped for the caller (key owners only). */
    private Map<String, Object> keyGet(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        Owner ow = ownerOf(b, a);
        if (ow == null) throw new Refused("W00E3", "no key for this box");
        Map<String, Object> d = AlJson.object();
        d.put("a", ow.wrappedKey);
        return d;
    }

    /** Req0A1: the pending key requests on a box with each requester's public key. */
    private Map<String, Object> keyRequesters(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (ownerOf(b, a) == null) throw new Refused("W00E3", "no key for this box");
        String only = opt(req, "requestId");
        List<Object> out = new ArrayList<>();
        for (KeyRequest k : b.keyRequests) {
            if (!"0".equals(k.status)) continue;
            if (!only.isEmpty() && !only.equals(String.valueOf(k.seq))) continue;
            Account who = byProfile.get(k.requesterId);
            if (who == null || who.publicKey.isEmpty()) continue;
            Map<String, Object> o = AlJson.object();
            o.put("a", who.profileId);
            o.put("b", who.publicKey);
            o.put("c", who.pkiId);
            o.put("d", String.valueOf(k.seq));
            o.put("e", b.code);
            out.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", out);
        return d;
    }

    /** Req0A2: a key owner hands the data key (wrapped with the requester's public key) to a requester. */
    private Map<String, Object> keyGrant(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Box b = box(req);
        if (ownerOf(b, a) == null) throw new Refused("W00E3", "no key for this box");
        String pid = need(req, "profileId");
        Account who = byProfile.get(pid);
        if (who == null || !who.pkiId.equals(need(req, "pkiId"))) throw new Refused("W00C2", "unknown key owner " + pid);
        Owner ow = new Owner();
        ow.profileId = pid;
        ow.pkiId = who.pkiId;
        ow.wrappedKey = need(req, "wrappedKey");
        ow.since = System.currentTimeMillis();
        b.owners.put(pid, ow);
        for (KeyRequest k : b.keyRequests) if (k.requesterId.equals(pid)) k.status = "1";
        if (!who.receivedBoxes.contains(b.code)) who.receivedBoxes.add(b.code);
        event(pid, "keyGranted", a.name + " handed you the key of " + b.name, b, a);
        Map<String, Object> d = AlJson.object();
        d.put("a", b.code);
        return d;
    }

    // ---------------------------------------------------------------- profiles and settings

    /** Req00J: the caller's own profile. */
    private Map<String, Object> profileOwn(StandInServer.Request req) throws Exception {
        return profileReply(account(req));
    }

    /** Req00M: another user's profile by profile id (or key B). */
    private Map<String, Object> profileOther(StandInServer.Request req) throws Exception {
        account(req);
        String target = need(req, "targetKeyB");
        Account who = byProfile.get(target);
        if (who == null) who = byKeyB.get(target);
        if (who == null) throw new Refused("W00M1", "no such user");
        return profileReply(who);
    }

    /** Req00W / Req00X / Req00Y: one profile field. */
    private Map<String, Object> profileField(StandInServer.Request req, String field) throws Exception {
        Account a = account(req);
        String value = opt(req, field);
        if (field.equals("name")) {
            if (value.trim().isEmpty()) throw new Refused("W0081", "name is empty");
            a.name = value.trim();
        } else if (field.equals("message")) {
            a.message = value;
        } else {
            a.photo = value;
        }
        return profileReply(a);
    }

    /** Req00V: the settings screen: name set, version and notice text, alarm on, update available, phone verified. */
    private Map<String, Object> settingsInfo(StandInServer.Request req) throws Exception {
        Account a = account(req);
        long version = num(req, "appVersion", 0);
        Map<String, Object> notice = newestNotice();
        Map<String, Object> d = AlJson.object();
        d.put("e", !a.name.isEmpty());
        d.put("f", dataStr("latestVersionName") + (notice == null ? "" : " " + notice.get("title")));
        d.put("g", a.alarmOn);
        d.put("h", version < dataNum("latestVersion", 0));
        d.put("z", a.verified ? "Y" : "N");
        return d;
    }

    /** Req00F: a 1:1 inquiry, stored. */
    private Map<String, Object> feedback(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String content = opt(req, "content").trim();
        if (content.isEmpty()) throw new Refused("W00F1", "empty inquiry");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("from", a.profileId);
        f.put("type", opt(req, "type"));
        f.put("content", content);
        f.put("time", String.valueOf(System.currentTimeMillis()));
        feedback.add(f);
        StandInServer.log.println("[al] inquiry #" + feedback.size() + " from " + a.profileId + ": " + content);
        Map<String, Object> d = AlJson.object();
        d.put("a", String.valueOf(feedback.size()));
        return d;
    }

    /** Req00G: locale and region data. */
    private Map<String, Object> locale(StandInServer.Request req) throws Exception {
        String country = opt(req, "country");
        Map<String, Object> r = region(country);
        Map<String, Object> d = AlJson.object();
        d.put("a", country);
        d.put("b", opt(req, "language"));
        d.put("c", r == null ? "" : String.valueOf(r.get("name")));
        d.put("d", r == null ? "" : String.valueOf(r.get("dial")));
        return d;
    }

    private static final String[][] PAGE_FIELDS = {
            {"faq", "id", "question", "answer", "category", "order", "updatedAt"},
            {"tips", "id", "title", "content", "category", "author", "updatedAt"},
            {"notices", "id", "title", "content", "date", "writer"},
    };

    /** Req0A4 / Req0A6 / Req0A8: one page of FAQ, tips or notices (id paging: start = from, end = to). */
    private Map<String, Object> page(StandInServer.Request req, String kind) throws Exception {
        String[] fields = null;
        for (String[] f : PAGE_FIELDS) if (f[0].equals(kind)) fields = f;
        long count = num(req, "count", 20);
        if (count <= 0) count = 20;
        String lang = opt(req, "language");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> item : dataList(kind)) {
            Object l = item.get("lang");
            if (l == null || lang.isEmpty() || String.valueOf(l).equals(lang)) all.add(item);
        }
        long from = num(req, "start", -1), to = num(req, "end", -1);
        List<Map<String, Object>> rows = idPage(all, AlApi::idOf, from, to, count);
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> o = AlJson.object();
            for (int k = 1; k < fields.length; k++) {
                Object v = row.get(fields[k]);
                o.put(String.valueOf((char) ('a' + k - 1)), v == null ? "" : String.valueOf(v));
            }
            page.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", page);
        d.put("b", pageRest(all, AlApi::idOf, from, to, rows.size()));
        return d;
    }

    /** Req0A9: one FAQ, tip or notice entry by id: e = JSON text {"a": "1" plain text, "b": body}. */
    private Map<String, Object> detail(StandInServer.Request req) throws Exception {
        account(req);
        String key = need(req, "key");
        for (String kind : new String[] {"notices", "tips", "faq"}) {
            for (Map<String, Object> item : dataList(kind)) {
                if (key.equals(String.valueOf(item.get("id")))) {
                    Object text = item.containsKey("content") ? item.get("content") : item.get("answer");
                    Map<String, Object> body = AlJson.object();
                    body.put("a", "1");
                    body.put("b", String.valueOf(text));
                    Map<String, Object> d = AlJson.object();
                    d.put("e", AlJson.write(body));
                    return d;
                }
            }
        }
        throw new Refused("W0A91", "no such entry");
    }

    /** Req0A5: the profile id of the account holding key A. */
    private Map<String, Object> session(StandInServer.Request req) throws Exception {
        String keyA = need(req, "keyA");
        for (Account a : installs.values()) {
            if (keyA.equals(a.keyA)) {
                Map<String, Object> d = AlJson.object();
                d.put("e", a.profileId);
                return d;
            }
        }
        throw new Refused("WC01", "unknown key A");
    }

    /** Req0A7: one value of the data file's lookup table. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> lookup(StandInServer.Request req) throws Exception {
        String key = need(req, "key");
        Object table = data.get("lookup");
        Object v = table instanceof Map ? ((Map<String, Object>) table).get(key) : null;
        if (v == null) throw new Refused("W0A71", "no such key");
        Map<String, Object> d = AlJson.object();
        d.put("e", String.valueOf(v));
        return d;
    }

    /** Req0AA registers the push token (push on); Req0AB pauses and Req0AC resumes push to it. */
    private Map<String, Object> pushToken(StandInServer.Request req, String kind) throws Exception {
        Account a = account(req);
        String token = opt(req, "token");
        if (kind.equals("register")) {
            if (token.isEmpty()) throw new BadRequest("missing token");
            a.pushToken = token;
            a.pushOn = true;
        } else {
            if (a.pushToken.isEmpty() || !a.pushToken.equals(token)) throw new Refused("W0AB1", "push token not registered");
            a.pushOn = kind.equals("resume");
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", a.pushOn ? "on" : "off");
        return d;
    }

    /** Req0125: alarm on or off. */
    private Map<String, Object> pushAlarm(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String v = need(req, "value");
        a.alarmOn = !v.equalsIgnoreCase("off") && !v.equalsIgnoreCase("N") && !v.equals("0");
        Map<String, Object> d = AlJson.object();
        d.put("a", a.alarmOn ? "on" : "off");
        return d;
    }

    private List<Event> eventsOf(Account a) {
        List<Event> out = new ArrayList<>();
        for (Map<String, Object> al : dataList("alarms")) {
            Event e = new Event();
            e.seq = idOf(al);
            e.profileId = a.profileId;
            e.title = String.valueOf(al.get("title"));
            e.description = String.valueOf(al.get("description"));
            e.category = String.valueOf(al.getOrDefault("category", e.category));
            e.user = String.valueOf(al.getOrDefault("user", ""));
            e.time = al.get("time") instanceof Number ? ((Number) al.get("time")).longValue() : 0;
            e.status = "1";
            out.add(e);
        }
        for (Event e : events) if (e.profileId.equals(a.profileId)) out.add(e);
        Collections.reverse(out);
        return out;
    }

    /**
     * Req0AD: one page of the caller's timeline (id paging: start = from, end = to). A row: a id, b title,
     * c category (SC00C's row type: 2 a message, 6 a key handed over, 7 a friend joined; the data file's alarms carry theirs), d time,
     * e the row's fields as JSON text, f status "0" unread / "1" read.
     */
    private Map<String, Object> alarmTimeline(StandInServer.Request req) throws Exception {
        Account a = account(req);
        long count = num(req, "count", 20);
        if (count <= 0) count = 20;
        long from = num(req, "start", -1), to = num(req, "end", -1);
        List<Event> all = eventsOf(a);
        List<Event> rows = idPage(all, e -> e.seq, from, to, count);
        List<Object> page = new ArrayList<>();
        for (Event e : rows) {
            Map<String, Object> fields = AlJson.object();
            fields.put("b", e.title);
            if (e.category.equals("7")) {
                fields.put("c", e.profileId);
                fields.put("d", e.description);
            } else {
                fields.put("c", e.senderId);
                fields.put("d", e.user);
                fields.put("e", e.description);
                fields.put("f", e.senderId);
                if (e.category.equals("6")) fields.put("g", String.valueOf(e.time));
            }
            Map<String, Object> o = AlJson.object();
            o.put("a", String.valueOf(e.seq));
            o.put("b", e.title);
            o.put("c", e.category);
            o.put("d", String.valueOf(e.time));
            o.put("e", AlJson.write(fields));
            o.put("f", e.status);
            page.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", page);
        d.put("b", pageRest(all, e -> e.seq, from, to, rows.size()));
        return d;
    }

    /** Req0AE: marks a timeline event read. */
    private Map<String, Object> alarmRead(StandInServer.Request req) throws Exception {
        Account a = account(req);
        long id = num(req, "eventId", 0);
        for (Event e : events) {
            if (e.seq == id && e.profileId.equals(a.profileId)) {
                e.status = "1";
                return AlJson.object();
            }
        }
        throw new Refused("W0AE1", "no such event");
    }

    /**
     * Req0AU: the caller's events since the last poll, newest first (PushCheckService walks them oldest first):
     * a id, b title, c notice type ("3" a box came, "5" a key handed over, "6" other), d time, e JSON text
     * {"d" sender name ("6": the description), "e" box code, "f" box code}, f box code.
     */
    private Map<String, Object> alarmPoll(StandInServer.Request req) throws Exception {
        Account a = account(req);
        List<Object> out = new ArrayList<>();
        long mark = a.pollMark;
        for (Event e : events) {
            if (!e.profileId.equals(a.profileId) || e.seq <= a.pollMark) continue;
            Map<String, Object> o = AlJson.object();
            o.put("a", String.valueOf(e.seq));
            String type = e.title.equals("box") ? "3" : e.title.equals("keyGranted") ? "5" : "6";
            Map<String, Object> notice = AlJson.object();
            notice.put("d", type.equals("6") ? e.description : e.user);
            notice.put("e", e.boxCode);
            notice.put("f", e.boxCode);
            o.put("b", e.title);
            o.put("c", type);
            o.put("d", String.valueOf(e.time));
            o.put("e", AlJson.write(notice));
            o.put("f", e.boxCode);
            out.add(0, o);
            mark = Math.max(mark, e.seq);
        }
        a.pollMark = mark;
        Map<String, Object> d = AlJson.object();
        d.put("a", out);
        return d;
    }

    /** The data file's newest notice (highest id), null when it has none. */
    private Map<String, Object> newestNotice() {
        List<Map<String, Object>> notices = dataList("notices");
        return notices.isEmpty() ? null : Collections.max(notices, (x, y) -> Long.compare(idOf(x), idOf(y)));
    }

    /**
     * Req0AM: the main screen's notice banner (JSON text {"a": "1" notice, "b" title, "c" text, "d" id} of
     * the newest notice, "" when none), whether the push key must be sent again, the update link and the
     * unread timeline events.
     */
    private Map<String, Object> status(StandInServer.Request req) throws Exception {
        Account a = account(req);
        int unread = 0;
        for (Event e : events) if (e.profileId.equals(a.profileId) && "0".equals(e.status)) unread++;
        Map<String, Object> n = newestNotice();
        String banner = "";
        if (n != null) {
            Map<String, Object> o = AlJson.object();
            o.put("a", "1");
            o.put("b", String.valueOf(n.get("title")));
            o.put("c", String.valueOf(n.get("content")));
            o.put("d", String.valueOf(n.get("id")));
            banner = AlJson.write(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", banner);
        d.put("b", a.pushToken.isEmpty() ? "YES" : "NO");
        d.put("c", dataStr("updateUrl"));
        d.put("d", String.valueOf(unread));
        return d;
    }

    // ---------------------------------------------------------------- backup and restore

    /** Req0AH: the last backup's e-mail and time. */
    private Map<String, Object> backupStatus(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Backup last = null;
        for (Backup bk : backups) if (bk.profileId.equals(a.profileId)) last = bk;
        Map<String, Object> d = AlJson.object();
        d.put("a", last == null ? "" : last.email);
        d.put("b", last == null ? "" : String.valueOf(last.createdAt));
        return d;
    }

    /** Req0AI: stores the encrypted config; the restore key and the code go out by mail (the log). */
    private Map<String, Object> backupCreate(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String email = need(req, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused("W0AI1", "not an e-mail address");
        String code = need(req, "code");
        if (!code.matches("[0-9]{6}")) throw new BadRequest("code is not six digits");
        Backup bk = new Backup();
        bk.profileId = a.profileId;
        bk.email = email;
        bk.secureData = need(req, "secureData");
        bk.code = code;
        bk.requestCode = symbols(24);
        bk.requestDummy = token(64);
        bk.createdAt = System.currentTimeMillis();
        backups.add(bk);
        StandInServer.log.println("[mail] to " + email + ": your backup restore key is " + bk.requestCode + "/" + bk.requestDummy
                + " and your code is " + code);
        Map<String, Object> d = AlJson.object();
        d.put("a", true);
        d.put("b", email);
        d.put("c", String.valueOf(bk.createdAt));
        return d;
    }

    private Backup backupFor(String requestCode) throws Refused {
        for (Backup bk : backups) if (bk.requestCode.equals(requestCode)) return bk;
        throw new Refused("W0AJ1", "no such backup");
    }

    /** Req0AJ: the stored encrypted config for the mailed restore key (tries counted). */
    private Map<String, Object> backupRestore(StandInServer.Request req) throws Exception {
        account(req);
        Backup bk = backupFor(need(req, "requestCode").trim());
        if (bk.tries >= MAX_CODE_TRIES) throw new Refused("W0AJ3", "too many tries");
        if (!bk.requestDummy.equals(need(req, "requestDummy").trim())) {
            bk.tries++;
            throw new Refused("W0AJ2", "restore key does not match");
        }
        bk.restored = true;
        Map<String, Object> d = AlJson.object();
        d.put("a", bk.secureData);
        return d;
    }

    /** Req0AK: the caller's install takes over the restored account; it gets a new key B. */
    private Map<String, Object> backupMove(StandInServer.Request req) throws Exception {
        Account current = byKeyB.get(need(req, "currentKeyB"));
        if (current == null) throw new Refused("WC01", "unknown key B");
        Account target = byKeyB.get(need(req, "targetKeyB"));
        if (target == null) throw new Refused("W0AK1", "unknown account to restore");
        Backup bk = backupFor(opt(req, "requestCode"));
        if (!bk.restored || !bk.profileId.equals(target.profileId)) throw new Refused("W0AK2", "backup not restored for this account");
        if (current != target) {
            byKeyB.remove(current.keyB);
            current.keyB = "";
            target.keyA = current.keyA;
        }
        byKeyB.remove(target.keyB);
        target.keyB = token(16);
        byKeyB.put(target.keyB, target);
        Map<String, Object> d = AlJson.object();
        d.put("a", target.keyB);
        return d;
    }

    // ---------------------------------------------------------------- chat

    /**
     * A chat sign-in token the Firebase Auth stand-in accepts: b64url(header).b64url(payload).b64url(sig)
     * without padding, header {"alg":"HS256","typ":"JWT"}, payload {"uid":..,"exp":seconds,"firstname":..}, sig =
     * HMAC-SHA256 over "header.payload" with the system property firebase.auth.secret (default
     * CHAT_TOKEN_SECRET).
     */
    public static String chatTokenFor(String uid, String name, long expiresAt) {
        try {
            java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
            Map<String, Object> payload = AlJson.object();
            payload.put("uid", uid);
            payload.put("exp", expiresAt / 1000);
            payload.put("firstname", name);
            String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + b64.encodeToString(AlJson.write(payload).getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            String secret = System.getProperty("firebase.auth.secret", CHAT_TOKEN_SECRET);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean chatReady(Account a) {
        return a.verified && !a.name.isEmpty();
    }

    /** Req0121: a fresh chat token (after a chat login problem, logged); "" while the account can't chat. */
    private Map<String, Object> chatToken(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String error = opt(req, "errorCode");
        if (!error.isEmpty()) StandInServer.log.println("[al] chat login problem for " + a.profileId + ": " + error);
        Map<String, Object> d = AlJson.object();
        d.put("a", chatReady(a) ? chatTokenFor(a.chatUid(), a.name, System.currentTimeMillis() + CHAT_TOKEN_LIFETIME) : "");
        return d;
    }

    /** Req0122: contact sync for chat, with the verification flag, the chat-ready flag and a chat token. */
    private Map<String, Object> chatContacts(StandInServer.Request req) throws Exception {
        Account a = account(req);
        Map<String, Object> d = AlJson.object();
        d.put("a", syncContacts(a, req));
        d.put("z", a.verified ? "Y" : "N");
        d.put("z1", chatReady(a) ? "CHAT_READY" : "NOT_READY");
        d.put("z2", chatReady(a) ? chatTokenFor(a.chatUid(), a.name, System.currentTimeMillis() + CHAT_TOKEN_LIFETIME) : "");
        return d;
    }

    /** Req0124: the chat display name. */
    private Map<String, Object> chatName(StandInServer.Request req) throws Exception {
        Account a = account(req);
        String name = opt(req, "name").trim();
        if (name.isEmpty()) throw new Refused("W0081", "name is empty");
        a.chatName = name;
        Map<String, Object> d = AlJson.object();
        d.put("a", name);
        return d;
    }

    /**
     * Req0126: the chat info of each chat id the caller sends (the members of a conversation, the
     * caller's own id included) that can chat and has a key: i its pki id, j its public key PEM,
     * k the caller's phone (label), l the chat id (the member's chat uid).
     */
    private Map<String, Object> chatRooms(StandInServer.Request req) throws Exception {
        Account a = account(req);
        List<Object> out = new ArrayList<>();
        for (String id : AlJson.strings(req.param("ids"))) {
            Account who = byProfile.get(id);
            if (who == null || !chatReady(who) || who.publicKey.isEmpty()) continue;
            Map<String, Object> o = AlJson.object();
            o.put("i", who.pkiId);
            o.put("j", who.publicKey);
            o.put("k", a.phone);
            o.put("l", who.chatUid());
            out.add(o);
        }
        Map<String, Object> d = AlJson.object();
        d.put("a", out);
        return d;
    }

    /** Req0128: the code and share URL of a box named by its list seq (or code), as SC00DCHATFROMSERVER reads them ("" when none). */
    private Map<String, Object> chatReceived(StandInServer.Request req) throws Exception {
        account(req);
        String key = need(req, "sessionKey");
        Box b = boxes.get(key);
        for (Box x : boxes.values()) if (String.valueOf(x.seq).equals(key)) b = x;
        boolean known = b != null && !b.deleted;
        Map<String, Object> d = AlJson.object();
        d.put("a", known ? b.code : "");
        d.put("b", known ? shareUrl(b) : "");
        return d;
    }
}
