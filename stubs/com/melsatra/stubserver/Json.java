// Stand-in for the app's own server (not available): a small JSON reader and writer for the
// replacement server, so that it runs on a plain JDK with no other library.
package com.melsatra.stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double, plus String, Boolean and
 * null. write() accepts the same kinds (any Number, Map, Iterable, array of Object).
 */
final class Json {

    private final String mText;
    private int mPos;

    private Json(String text) {
        mText = text;
    }

    static Object parse(String text) {
        Json json = new Json(text);
        json.skipSpace();
        Object value = json.readValue();
        json.skipSpace();
        if (json.mPos != text.length()) {
            throw json.error("trailing text");
        }
        return value;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("bad JSON at " + mPos + ": " + what);
    }

    private void skipSpace() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
            mPos++;
        }
    }

    private Object readValue() {
        if (mPos >= mText.length()) {
            throw error("unexpected end");
        }
        char c = mText.charAt(mPos);
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
                return readString();
            case 't':
                expect("true");
                return Boolean.TRUE;
            case 'f':
                expect("false");
                return Boolean.FALSE;
            case 'n':
                expect("null");
                return null;
            default:
                return readNumber();
        }
    }

    private void expect(String word) {
        if (!mText.startsWith(word, mPos)) {
            throw error("expected " + word);
        }
        mPos += word.length();
    }

    private Map<String, Object> readObject() {
        Map<String, Object> map = new LinkedHashMap<>();
        mPos++;
        skipSpace();
        if (mPos < mText.length() && mText.charAt(mPos) == '}') {
            mPos++;
            return map;
        }
        while (true) {
            skipSpace();
            if (mPos >= mText.length() || mText.charAt(mPos) != '"') {
                throw error("expected key");
            }
            String key = readString();
            skipSpace();
            if (mPos >= mText.length() || mText.charAt(mPos) != ':') {
                throw error("expected :");
            }
            mPos++;
            skipSpace();
            map.put(key, readValue());
            skipSpace();
            if (mPos >= mText.length()) {
                throw error("unclosed object");
            }
            char c = mText.charAt(mPos++);
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw error("expected , or }");
            }
        }
    }

    private List<Object> readArray() {
        List<Object> list = new ArrayList<>();
        mPos++;
        skipSpace();
        if (mPos < mText.length() && mText.charAt(mPos) == ']') {
            mPos++;
            return list;
        }
        while (true) {
            skipSpace();
            list.add(readValue());
            skipSpace();
            if (mPos >= mText.length()) {
                throw error("unclosed array");
            }
            char c = mText.charAt(mPos++);
            if (c == ']') {
                return list;
            }
            if (c != ',') {
                throw error("expected , or ]");
            }
        }
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        mPos++;
        while (true) {
            if (mPos >= mText.length()) {
                throw error("unclosed string");
            }
            char c = mText.charAt(mPos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                // Raw control characters inside a string are kept as they are. Standard JSON
                // requires them to be escaped and rejects them unescaped.
                sb.append(c);
                continue;
            }
            if (mPos >= mText.length()) {
                throw error("bad escape");
            }
            char e = mText.charAt(mPos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (mPos + 4 > mText.length()) {
                        throw error("bad unicode escape");
                    }
                    sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                    mPos += 4;
                    break;
                // An unknown escape such as \q yields the bare character here. Standard JSON
                // rejects any escape other than its fixed set.
                default: sb.append(e); break;
            }
        }
    }

    private Object readNumber() {
        int start = mPos;
        boolean decimal = false;
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos);
            if (c == '.' || c == 'e' || c == 'E') {
                decimal = true;
            } else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
                break;
            }
            mPos++;
        }
        String number = mText.substring(start, mPos);
        if (number.isEmpty()) {
            throw error("unexpected character");
        }
        try {
            return decimal ? (Object) Double.valueOf(number) : (Object) Long.valueOf(number);
        } catch (NumberFormatException e) {
            throw error("bad number " + number);
        }
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String) {
            writeString(sb, (String) value);
        } else if (value instanceof Number || value instanceof Boolean) {
            // A Double that is NaN or infinite is written as NaN or Infinity, which standard JSON
            // has no form for.
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, entry.getKey());
                sb.append(':');
                write(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof Iterable || value instanceof Object[]) {
            Iterator<Object> it = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value).iterator() : ((Iterable<Object>) value).iterator();
            sb.append('[');
            boolean first = true;
            while (it.hasNext()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, it.next());
            }
            sb.append(']');
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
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
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
