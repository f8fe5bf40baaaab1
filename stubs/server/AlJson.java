/*
 * Part of the stand-in server (see StandInServer): a small JSON reader and writer for the /al
 * side, so the server runs on a plain JVM without org.json. Objects are LinkedHashMaps, arrays are
 * Lists, numbers are Long or Double, plus String, Boolean and null.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AlJson {

    private final String text;
    private int pos;

    private AlJson(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        AlJson p = new AlJson(text);
        Object value = p.value();
        p.space();
        if (p.pos != text.length()) throw new IllegalArgumentException("JSON: trailing text at " + p.pos);
        return value;
    }

    /** A form value holding a JSON array of strings; empty or missing gives an empty list. */
    static List<String> strings(String text) {
        List<String> out = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return out;
        for (Object o : (List<?>) parse(text)) out.add(o == null ? "" : String.valueOf(o));
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> objects(String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return out;
        for (Object o : (List<?>) parse(text)) out.add((Map<String, Object>) o);
        return out;
    }

    static Map<String, Object> object() {
        return new LinkedHashMap<>();
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Iterable) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Iterable<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Boolean || v instanceof Number) {
            sb.append(v);
        } else {
            quote(sb, String.valueOf(v));
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    private void space() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private Object value() {
        space();
        if (pos >= text.length()) throw new IllegalArgumentException("JSON: unexpected end");
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            space();
            if (text.charAt(pos) == '}') { pos++; return map; }
            while (true) {
                space();
                String key = string();
                space();
                expect(':');
                map.put(key, value());
                space();
                if (text.charAt(pos) == ',') { pos++; continue; }
                expect('}');
                return map;
            }
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            space();
            if (text.charAt(pos) == ']') { pos++; return list; }
            while (true) {
                list.add(value());
                space();
                if (text.charAt(pos) == ',') { pos++; continue; }
                expect(']');
                return list;
            }
        }
        if (c == '"') return string();
        if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
        if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
        if (text.startsWith("null", pos)) { pos += 4; return null; }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
        String num = text.substring(start, pos);
        if (num.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
        if (num.contains(".") || num.contains("e") || num.contains("E")) return Double.valueOf(num);
        return Long.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = text.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                default: sb.append(e);
            }
        }
    }

    private void expect(char c) {
        if (pos >= text.length() || text.charAt(pos) != c) throw new IllegalArgumentException("JSON: expected '" + c + "' at " + pos);
        pos++;
    }
}
