/*
 * Stand-in for the broker client API: a collection of servers, brokers, document (event) types,
 * client groups and clients, and its ADL text form - one collection a file: an optional version line
 * "ADL version 1", then the collection as a JSON object whose keys are the public field names
 * (servers, brokers, event_types, client_groups, clients); absent or null fields are left out.
 */
package COM.activesw.api.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BrokerCompleteCollection {

    static final String VERSION_LINE = "ADL version ";
    static final int FORMAT_VERSION = 1;

    public BrokerCompleteServer[] servers;
    public BrokerCompleteBroker[] brokers;
    public BrokerCompleteEventType[] event_types;
    public BrokerCompleteClientGroup[] client_groups;
    public BrokerCompleteClient[] clients;

    public BrokerCompleteCollection() {
    }

    /** Reads one collection in ADL text form; a text with nothing after the version line is an empty collection. */
    public static BrokerCompleteCollection read(Reader reader) throws BrokerException, IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1;) {
            sb.append(buf, 0, n);
        }
        String text = sb.toString().trim();
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1).trim();
        }
        if (!text.isEmpty() && text.charAt(0) != '{') {
            int eol = text.indexOf('\n');
            String line = (eol < 0 ? text : text.substring(0, eol)).trim();
            if (!line.startsWith(VERSION_LINE)) {
                throw new BrokerException("Not ADL text: it starts with \"" + line + "\"");
            }
            try {
                int version = Integer.parseInt(line.substring(VERSION_LINE.length()).trim());
                if (version < 1 || version > FORMAT_VERSION) {
                    throw new BrokerException("Unsupported ADL version: " + version);
                }
            } catch (NumberFormatException e) {
                throw new BrokerException("Bad ADL version line: " + line);
            }
            text = eol < 0 ? "" : text.substring(eol + 1).trim();
        }
        if (text.isEmpty()) {
            return new BrokerCompleteCollection();
        }
        BrokerCompleteCollection bcc;
        try {
            JsonElement json = JsonParser.parseString(text);
            if (!json.isJsonObject()) {
                throw new BrokerException("ADL text must hold one JSON object");
            }
            bcc = AdlJson.GSON.fromJson(json, BrokerCompleteCollection.class);
        } catch (RuntimeException e) {
            throw new BrokerException("Malformed ADL text: " + e.getMessage());
        }
        bcc.check();
        return bcc;
    }

    /** Reads the ADL file at path (UTF-8). */
    public static BrokerCompleteCollection readFile(String path) throws BrokerException, IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return read(reader);
        }
    }

    /** Writes the version line, indented by `indent` tabs. */
    public static void writeVersionNumber(Writer writer, int indent) throws IOException {
        writer.write(tabs(indent) + VERSION_LINE + FORMAT_VERSION + "\n");
    }

    /** Writes the collection as JSON, each line indented by `indent` tabs. */
    public void write(Writer writer, int indent) throws IOException {
        write(writer, indent, false);
    }

    /** As write(Writer, int); with escapeUnicode every character outside printable ASCII is written as \\uXXXX. */
    public void write(Writer writer, int indent, boolean escapeUnicode) throws IOException {
        String json = AdlJson.GSON.toJson(this);
        if (escapeUnicode) {
            StringBuilder sb = new StringBuilder(json.length());
            for (char c : json.toCharArray()) {
                if (c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            json = sb.toString();
        }
        String prefix = tabs(indent);
        writer.write(prefix + json.replace("\n", "\n" + prefix) + "\n");
    }

    /** The ADL text (without version line) that read takes back. */
    @Override
    public String toString() {
        StringWriter sw = new StringWriter();
        try {
            write(sw, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sw.toString();
    }

    private static String tabs(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
        return sb.toString();
    }

    /** Every asset in the collection, also those in its brokers, must carry its name. */
    private void check() throws BrokerException {
        check(event_types, client_groups, clients);
        for (BrokerCompleteBroker b : brokers == null ? new BrokerCompleteBroker[0] : brokers) {
            if (b != null) {
                check(b.event_types, b.client_groups, b.clients);
            }
        }
        for (BrokerCompleteServer s : servers == null ? new BrokerCompleteServer[0] : servers) {
            for (BrokerCompleteBroker b : s == null || s.brokers == null ? new BrokerCompleteBroker[0] : s.brokers) {
                if (b != null) {
                    check(b.event_types, b.client_groups, b.clients);
                }
            }
        }
    }

    private static void check(BrokerCompleteEventType[] types, BrokerCompleteClientGroup[] groups,
            BrokerCompleteClient[] clients) throws BrokerException {
        for (BrokerCompleteEventType t : types == null ? new BrokerCompleteEventType[0] : types) {
            if (t != null && (t.type_def == null || t.type_def.getTypeName() == null)) {
                throw new BrokerException("ADL event type without type_def.type_name");
            }
        }
        for (BrokerCompleteClientGroup g : groups == null ? new BrokerCompleteClientGroup[0] : groups) {
            if (g != null && (g.client_group_info == null || g.client_group_info.name == null)) {
                throw new BrokerException("ADL client group without client_group_info.name");
            }
        }
        for (BrokerCompleteClient c : clients == null ? new BrokerCompleteClient[0] : clients) {
            if (c != null && (c.client_info == null || c.client_info.client_id == null
                    || c.client_info.client_group == null)) {
                throw new BrokerException("ADL client without client_info.client_id and client_info.client_group");
            }
        }
    }
}
