/*
 * Stand-in for the SMS-center server that the app reports to. It is not that server, which
 * commands the phone and is not rebuilt here: it answers the app's three POSTs (pass,
 * smslist_new, sms_noatus_list under <domain> = http://127.0.0.1:<port>/phone.php/) from its own
 * small data file and from each request, and prints what it received. JDK only.
 *
 *   java stubs/SmsCenter.java <port> <data file>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SmsCenter {

    private final Properties data = new Properties();
    /** Outgoing messages by id: number and text. */
    private final TreeMap<Integer, String[]> outgoing = new TreeMap<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("SMS-center stand-in on http://127.0.0.1:" + args[0] + "/phone.php/");
    }

    public static SmsCenter start(int port, String dataFile) throws IOException {
        SmsCenter center = new SmsCenter();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            center.data.load(in);
        }
        for (String key : center.data.stringPropertyNames()) {
            if (key.startsWith("out.")) {
                center.outgoing.put(Integer.valueOf(key.substring(4)), center.data.getProperty(key).split("\\|", 2));
            }
        }
        center.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        center.server.createContext("/phone.php/", center::handle);
        center.server.start();
        return center;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String imei = exchange.getRequestHeaders().getFirst("Imei");
        String time = exchange.getRequestHeaders().getFirst("Time");
        System.out.println(call + " from " + imei + ": " + form);

        String answer;
        if (!secretCode(imei, time).equals(exchange.getRequestHeaders().getFirst("nuuts"))) {
            answer = "401";
        } else if (call.equals("pass")) {
            boolean known = Arrays.asList(data.getProperty("registered", "").split(",")).contains(imei);
            answer = "[" + object("success", known ? 1 : 0) + "]";
        } else if (call.equals("smslist_new")) {
            answer = messages(form.get("sendedlist"), Integer.parseInt(form.get("getcount")));
        } else if (call.equals("sms_noatus_list")) {
            answer = answers(form.get("smsList"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Drops the messages that the phone has sent, then hands out at most count of the rest. */
    private String messages(String sentIds, int count) {
        for (String id : sentIds.split(",")) {
            outgoing.remove(Integer.valueOf(id.trim()));
        }
        List<String> items = new ArrayList<>();
        Iterator<Map.Entry<Integer, String[]>> it = outgoing.entrySet().iterator();
        while (it.hasNext() && items.size() < count) {
            Map.Entry<Integer, String[]> message = it.next();
            items.add(object("id", message.getKey(), "to", message.getValue()[0], "text", message.getValue()[1]));
        }
        return "[" + String.join(",", items) + "]";
    }

    /**
     * One item for each received SMS, from the data's answer to its text (answer.<text in lower
     * case>): a reply to the sender, a receipt for the sender, or a message to queue.
     */
    private String answers(String smsList) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> sms : readList(smsList)) {
            Integer id = Integer.valueOf(sms.get("id"));
            String from = sms.get("from");
            String[] a = data.getProperty("answer." + sms.get("sms").trim().toLowerCase(), "other").split("\\|");
            switch (a[0]) {
                case "replay":
                    items.add(object("id", id, "type", "replay", "to", from, "replay", a[1]));
                    break;
                case "noat":
                    items.add(object("id", id, "type", "noat", "phone", from, "rd", a[1], "own_rd", a[1],
                            "ddtd", a[2], "loto", a[3], "total", Double.valueOf(a[4]), "noat", Double.valueOf(a[5]),
                            "nhat", Double.valueOf(a[6]), "qty", 1, "code", "", "value", "", "title", "",
                            "qrdata", a[2], "phead", "", "prows", "", "pfoot", ""));
                    break;
                case "queue":
                    items.add(object("id", id, "type", "other", "to", a[1], "text", a[2]));
                    break;
                default:
                    items.add(object("id", id, "type", "other"));
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** A JSON object of the given names and values; numbers stay bare. */
    private static String object(Object... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.append(i > 0 ? "," : "").append(quote(namesAndValues[i].toString())).append(':');
            Object value = namesAndValues[i + 1];
            out.append(value instanceof Number ? value.toString() : quote(value.toString()));
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** Reads a JSON array of flat objects whose values are strings or numbers, as the app sends it. */
    private static List<Map<String, String>> readList(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> current = null;
        String name = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{') {
                current = new HashMap<>();
                list.add(current);
            } else if (c == '"' || c == '-' || Character.isDigit(c)) {
                StringBuilder s = new StringBuilder();
                if (c == '"') {
                    for (i++; json.charAt(i) != '"'; i++) {
                        char d = json.charAt(i);
                        if (d == '\\') {
                            d = json.charAt(++i);
                            if (d == 'u') {
                                d = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                                i += 4;
                            } else if ("bfnrt".indexOf(d) >= 0) {
                                d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
                            }
                        }
                        s.append(d);
                    }
                } else {
                    for (; "-+.eE0123456789".indexOf(json.charAt(i)) >= 0; i++) {
                        s.append(json.charAt(i));
                    }
                    i--;
                }
                if (name == null) {
                    name = s.toString();
                } else {
                    current.put(name, s.toString());
                    name = null;
                }
            }
        }
        return list;
    }

    /** The check code that the app sends as nuuts: MD5 of imei-BTGT-time in 32 hex digits. */
    private static String secretCode(String imei, String time) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((imei + "-BTGT-" + time).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
