// Stand-in for the app's backend: a small test/dev replacement HTTP server, not the real service.
// This file is a minimal multipart/form-data parser for the share and avatar uploads.
package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Multipart {
    private Multipart() {}

    /** One part: its field name, file name (null for a text field), content type and bytes. */
    static final class Part {
        final String name, filename, type;
        final byte[] data;

        Part(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** Splits the body: text parts go to r.params, file parts to r.files. */
    static void parse(byte[] body, String contentType, BackendServer.Req r) throws BackendServer.Fail {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null || boundary.isEmpty()) throw BackendServer.fail("multipart 缺少 boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start = skipLine(body, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int end = indexOf(body, next, dataStart);
            if (end < 0) end = body.length;
            addPart(head, Arrays.copyOfRange(body, dataStart, end), r);
            pos = end < body.length ? end + 2 : -1;
        }
    }

    private static void addPart(String head, byte[] data, BackendServer.Req r) {
        String name = null, filename = null, type = null;
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase();
            String val = line.substring(colon + 1).trim();
            if (key.equals("content-type")) type = val;
            if (key.equals("content-disposition")) {
                name = attr(val, "name");
                filename = attr(val, "filename");
            }
        }
        if (name == null) return;
        if (filename != null || (type != null && !type.toLowerCase().startsWith("text/"))) {
            r.files.add(new Part(name, filename == null ? "" : filename, type, data));
        } else {
            r.params.put(name, new String(data, BackendServer.charset(type)));
        }
    }

    /** The value of {@code key="..."} in a header, or null. */
    private static String attr(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLine(byte[] b, int i) {
        while (i < b.length && b[i] != '\n') i++;
        return i + 1;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
