/*
 * Part of the stand-in server (see StandInServer): the HC say, the text a box made with HC comes
 * back with (Req00C / Req00D reply "c"). The server writes after the user's text three ids, each
 * framed by U+200D: the box's seq, its creator and the person it is meant for (the profile ids the
 * app knows as keyC). Each decimal digit is four marks, high bit first, U+180E for 1 and U+200B
 * for 0: the form the app's Utility.parseTextMessage / parseNodeInfo read. Box info (Req00K) gets
 * the three ids back as version / factory / serial and finds the box they name.
 */
package server;

final class HcSay {

    private HcSay() {
    }

    /** The say: the text with the three ids; no text, no say. */
    static String mark(String text, AlApi.Box b, String receiverId) {
        if (text.isEmpty()) return text;
        return text + '\u200d' + digits(String.valueOf(b.seq)) + '\u200d' + digits(b.ownerId) + '\u200d' + digits(receiverId) + '\u200d';
    }

    private static String digits(String id) {
        StringBuilder s = new StringBuilder();
        for (char c : id.toCharArray()) {
            for (int bit = 3; bit >= 0; bit--) s.append(((c - '0') >> bit & 1) == 1 ? '\u180e' : '\u200b');
        }
        return s.toString();
    }

    /** The code of the box a say's ids name ("" when none). */
    static String boxCode(Iterable<AlApi.Box> boxes, String seq, String creatorId, String receiverId) {
        for (AlApi.Box b : boxes) {
            if (String.valueOf(b.seq).equals(seq) && b.ownerId.equals(creatorId) && receiverId.equals(b.extra.get("hcUserInstallSeq"))) return b.code;
        }
        return "";
    }
}
