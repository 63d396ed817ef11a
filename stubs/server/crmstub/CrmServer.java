/*
 * Stand-in for the CRM web service the app talks to (the real one can't be had here): a small
 * SOAP 1.1 server on 127.0.0.1 that keeps its data in memory, seeded from stubs/server/seed.txt.
 * It serves both endpoints of SoapUtil, img.aspx for the uploaded images, and does the real work
 * on its data. Each area of the app adds its methods from its own class (Companies, Contacts, ...).
 *
 * Run it by itself: mvn -B -ntp -q test-compile exec:java -Dexec.args=8080
 */
package crmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CrmServer {

    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    static final String SEED = "stubs/server/seed.txt";

    /** A SOAP method: the request's parameters by name, and a String or a list of rows back. */
    public interface Method {
        Object call(Map<String, String> p) throws Fault;
    }

    /** Answered as a SOAP Fault. */
    public static class Fault extends Exception {
        public Fault(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final Map<String, Method> methods = new HashMap<>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Method> suggestions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** The names of the SOAP methods asked for, in the order they came. */
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        CrmServer server = new CrmServer(Integer.parseInt(args[0]));
        System.out.println("CRM stand-in listening on " + server.url());
    }

    public CrmServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t");
            if (f[0].equals("employee"))
                table("employees").add(row("su_id", f[1], "email", f[2], "password", f[3],
                        "su_firstname", f[4], "su_lastname", f[5], "su_photo", ""));
            else
                table(f[0]).add(row("id", f[1], "value", f[2]));
        }
        method("CheckUserLogin", p -> {
            for (Map<String, String> e : table("employees"))
                if (e.get("email").equalsIgnoreCase(p.get("email")) && e.get("password").equals(p.get("password")))
                    return e.get("su_id");
            return "0";
        });
        method("GetUserDataById", p -> each(where("employees", "su_id", p.get("id")),
                e -> pick(e, "su_id", "su_firstname", "su_lastname", "su_photo")));
        method("AddNewMessage", p -> {
            if (p.get("sm_text") == null || p.get("sm_text").isEmpty())
                throw new Fault("sm_text is empty");
            table("messages").add(row("sm_id", nextId("messages"), "sm_from", p.get("sm_from"),
                    "from_type", p.get("from_type"), "sm_to", p.get("sm_to"), "to_type", p.get("to_type"),
                    "sm_text", p.get("sm_text")));
            return "Thank you, your message has been sent";
        });
        method("UploadFileWithByte", p -> {
            if (empty(p.get("f")) || empty(p.get("fileName")))
                return "No file sent";
            try {
                files.put(p.get("folderName") + p.get("fileName"), Base64.getMimeDecoder().decode(p.get("f")));
            } catch (IllegalArgumentException e) {
                throw new Fault("f is not Base64");
            }
            return "OK";
        });
        method("AutoSuggest", p -> {
            String type = p.get("type");
            Method source = suggestions.get(type);
            List<Map<String, String>> all = source != null ? rows(source.call(p)) : tables.get(type);
            if (all == null)
                throw new Fault("Unknown type " + type);
            String text = p.get("stringvalue") == null ? "" : p.get("stringvalue").toLowerCase();
            List<Map<String, String>> matches = new ArrayList<>();
            for (Map<String, String> r : all)
                if (r.get("value").toLowerCase().contains(text))
                    matches.add(r);
            return matches;
        });
        method("GetDictable", p -> {
            List<Map<String, String>> all = tables.get(p.get("otype"));
            if (all == null)
                throw new Fault("Unknown type " + p.get("otype"));
            return all;
        });

        Companies.register(this);
        Contacts.register(this);
        Activities.register(this);
        Projects.register(this);
        Expenses.register(this);
        Holidays.register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/webservices/pocketpc/smartphone.asmx", this::soap);
        http.createContext("/webservices/mobile/leteatgo.asmx", this::soap);
        http.createContext("/img.aspx", this::image);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what the areas use ----

    public void method(String name, Method method) {
        methods.put(name, method);
    }

    /** AutoSuggest for a type that is not a seeded dictionary: the source gives rows of id and value. */
    public void suggest(String type, Method source) {
        suggestions.put(type, source);
    }

    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : table(table))
            if (r.get(key).equals(value))
                return r;
        return null;
    }

    /** The rows of the table whose key is value, in the order they were added. */
    public List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : table(table))
            if (r.get(key).equals(value))
                rows.add(r);
        return rows;
    }

    /** Page number (1 first) of the rows, size rows a page; past the last page an empty list. */
    public static List<Map<String, String>> page(List<Map<String, String>> rows, String number, int size) {
        int from = Math.max((Integer.parseInt(number) - 1) * size, 0);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /** Each of the rows as the reply makes it. */
    public static List<Map<String, String>> each(List<Map<String, String>> rows,
            Function<Map<String, String>, Map<String, String>> reply) {
        List<Map<String, String>> replies = new ArrayList<>();
        for (Map<String, String> r : rows)
            replies.add(reply.apply(r));
        return replies;
    }

    /** The field of the table's row whose key is id, or "" when there is none. */
    public String field(String table, String key, String id, String field) {
        Map<String, String> r = find(table, key, id);
        return r == null ? "" : r.get(field);
    }

    /** A seeded dictionary's value by id, or "" when there is none. */
    public String name(String dictionary, String id) {
        return field(dictionary, "id", id, "value");
    }

    /** A new id for the table: one more than the last one given, so ids of deleted rows stay unused. */
    public String nextId(String table) {
        return String.valueOf(lastIds.merge(table, 1, Integer::sum));
    }

    /** The row of the table whose key is id; a Fault when there is none. */
    public Map<String, String> require(String table, String key, String id) throws Fault {
        Map<String, String> r = find(table, key, id);
        if (r == null)
            throw new Fault("No " + key + " " + id);
        return r;
    }

    public void delete(String table, String key, String id) throws Fault {
        table(table).remove(require(table, key, id));
    }

    /** Copies the named request parameters into the row. */
    public static void copy(Map<String, String> p, Map<String, String> into, String... keys) {
        for (String k : keys)
            into.put(k, p.get(k) == null ? "" : p.get(k));
    }

    /** An employee as the app shows people: "Lastname Firstname"; "" for an unknown id. */
    public String employee(String id) {
        Map<String, String> e = find("employees", "su_id", id);
        return e == null ? "" : e.get("su_lastname") + " " + e.get("su_firstname");
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    public static Map<String, String> row(String... keysAndValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            r.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        return r;
    }

    public static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : keys)
            r.put(k, from.get(k));
        return r;
    }

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> rows(Object result) {
        return (List<Map<String, String>>) result;
    }

    // ---- HTTP and SOAP ----

    private void soap(HttpExchange exchange) throws IOException {
        String method = "";
        try {
            Document doc;
            try (InputStream in = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                doc = factory.newDocumentBuilder().parse(in);
            }
            Element body = firstChild(doc.getDocumentElement(), "Body");
            Element call = body == null ? null : firstChild(body, null);
            if (call == null)
                throw new Fault("No method in the SOAP body");
            method = call.getLocalName();
            asked.add(method);
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) {
                    Element e = (Element) n;
                    boolean nil = "true".equals(e.getAttributeNS(XSI_NS, "null")) || "true".equals(e.getAttributeNS(XSI_NS, "nil"));
                    params.put(e.getLocalName(), nil ? null : e.getTextContent());
                }
            Method m = methods.get(method);
            if (m == null)
                throw new Fault("Unknown method " + method);
            Object result;
            synchronized (this) {
                result = m.call(params);
            }
            send(exchange, 200, envelope("<" + method + "Response xmlns=\"http://tempuri.org/\">"
                    + element(method + "Result", result) + "</" + method + "Response>"));
        } catch (Fault | RuntimeException | org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            send(exchange, 500, envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(method + ": " + e.getMessage()) + "</faultstring></soap:Fault>"));
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String element(String name, Object value) {
        StringBuilder s = new StringBuilder("<").append(name).append(">");
        if (value instanceof String) {
            s.append(escape((String) value));
        } else {
            for (Map<String, String> r : rows(value)) {
                s.append("<Table>");
                for (Map.Entry<String, String> f : r.entrySet())
                    s.append(element(f.getKey(), f.getValue()));
                s.append("</Table>");
            }
        }
        return s.append("</").append(name).append(">").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = "";
        for (String param : exchange.getRequestURI().getRawQuery().split("&"))
            if (param.startsWith("phUrl="))
                path = URLDecoder.decode(param.substring(6), "UTF-8").replaceFirst("^~/", "");
        byte[] data = files.get(path);
        if (data == null) {
            send(exchange, 404, "No file " + path);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // As web servers do: without this the client keeps a connection this server then closes, and
        // may send its next request on it ("Connection reset").
        if ("close".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Connection")))
            exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
