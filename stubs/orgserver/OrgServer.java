// Stand-in for the organisations' backend, which can't be had: a small HTTP server answering the app's
// device registration, camera URL list and update check from the data file orgs.json.
// Start: mvn -q compile exec:java -Dexec.mainClass=orgserver.OrgServer -Dexec.args="8808 stubs/orgserver/orgs.json"
package orgserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class OrgServer {
    private final HttpServer server;
    private final File dataFile;

    /** Serves on 127.0.0.1; port 0 takes a free one. */
    public OrgServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/jh/get/device/info", exchange -> handle(exchange, this::deviceInfo));
        server.createContext("/api/url/urls", exchange -> handle(exchange, this::urls));
        server.createContext("/app/update.screencaster/android", exchange -> handle(exchange, this::update));
        server.createContext("/app/download/", this::download);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server's address, e.g. http://127.0.0.1:8808 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        JsonObject answer(JsonObject data, List<String[]> params, HttpExchange exchange) throws IOException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        JsonObject answer = handler.answer(data, parse(query), exchange);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String[]> parse(String query) {
        List<String[]> params = new ArrayList<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[]{URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return params;
    }

    private static String param(List<String[]> params, String name) {
        for (String[] param : params) {
            if (param[0].equals(name)) {
                return param[1];
            }
        }
        return "";
    }

    private static List<String> values(List<String[]> params, String name) {
        List<String> values = new ArrayList<>();
        for (String[] param : params) {
            if (param[0].equals(name)) {
                values.add(param[1]);
            }
        }
        return values;
    }

    private static JsonObject findOrg(JsonObject data, String field, String value) {
        for (JsonElement org : data.getAsJsonArray("orgs")) {
            if (org.getAsJsonObject().get(field).getAsString().equals(value)) {
                return org.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject deviceInfo(JsonObject data, List<String[]> params, HttpExchange exchange) {
        String deviceName = param(params, "deviceName");
        JsonObject answer = new JsonObject();
        if (!md5(deviceName + data.get("secret").getAsString()).equals(param(params, "sign"))) {
            answer.addProperty("error", "签名错误");
            return answer;
        }
        JsonObject org = findOrg(data, "name", param(params, "remark"));
        if (org == null) {
            answer.addProperty("error", "机构不存在");
            return answer;
        }
        answer.addProperty("deviceName", deviceName);
        answer.addProperty("deviceId", "dev-" + md5(org.get("code").getAsString() + "/" + deviceName).substring(0, 12));
        answer.addProperty("dataKey", org.get("dataKey").getAsString());
        return answer;
    }

    private JsonObject urls(JsonObject data, List<String[]> params, HttpExchange exchange) {
        JsonObject org = findOrg(data, "code", param(params, "code"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", org != null);
        answer.addProperty("message", org == null ? "机构码不存在" : "");
        JsonArray list = new JsonArray();
        if (org != null) {
            List<String> types = values(params, "type[]");
            List<String> modes = values(params, "mode[]");
            for (JsonElement url : org.getAsJsonArray("urls")) {
                JsonObject entry = url.getAsJsonObject();
                if (types.contains(entry.get("type").getAsString()) && modes.contains(entry.get("mode").getAsString())) {
                    list.add(entry);
                }
            }
        }
        answer.add("data", list);
        return answer;
    }

    private JsonObject update(JsonObject data, List<String[]> params, HttpExchange exchange) {
        JsonObject update = data.getAsJsonObject("update").deepCopy();
        String downloadUrl = update.get("DownloadUrl").getAsString();
        if (downloadUrl.startsWith("/")) {
            update.addProperty("DownloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + downloadUrl);
        }
        update.remove("apk");
        return update;
    }

    private void download(HttpExchange exchange) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        File apk = new File(dataFile.getParentFile(), data.getAsJsonObject("update").get("apk").getAsString());
        if (!apk.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(apk.toPath(), out);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8808;
        File data = new File(args.length > 1 ? args[1] : "stubs/orgserver/orgs.json");
        OrgServer server = new OrgServer(port, data);
        System.out.println("Org server on " + server.url() + " serving " + data);
    }
}
