package skinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stand-in for the skin server, on the loopback address only. It reads its data file, a JSON array
 * of skins, on every request ("{server}" in it stands for this server's base URL) and answers
 * inside the envelope {"errno":0,"data":...}:
 * getSkinList?page=N gives {"total_page":T,"list":[page N]}, getSkinByPkg?package=P the skins of
 * package P; anything else, or a page out of range, errno 1.
 */
public class SkinServer implements HttpHandler {

    public static final int PAGE_SIZE = 4;

    private final HttpServer mServer;
    private final File mDataFile;

    public SkinServer(File dataFile) throws IOException {
        mDataFile = dataFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject envelope = new JSONObject();
        try {
            String text = new String(Files.readAllBytes(mDataFile.toPath()), "UTF-8");
            Object data = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    new JSONArray(text.replace("{server}", getBaseUrl())));
            envelope.put("errno", data == null ? 1 : 0);
            envelope.putOpt("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] body = envelope.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Object answer(String path, String query, JSONArray skins) throws Exception {
        if ("/skins/androidI18n/getSkinList".equals(path)) {
            int page;
            try {
                page = Integer.parseInt(parameter(query, "page"));
            } catch (NumberFormatException e) {
                return null;
            }
            int totalPage = (skins.length() + PAGE_SIZE - 1) / PAGE_SIZE;
            if (page < 1 || page > totalPage) {
                return null;
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, skins.length()); i++) {
                list.put(skins.get(i));
            }
            return new JSONObject().put("total_page", totalPage).put("list", list);
        }
        if ("/skins/androidI18n/getSkinByPkg".equals(path)) {
            String packageName = parameter(query, "package");
            JSONArray found = new JSONArray();
            for (int i = 0; i < skins.length(); i++) {
                if (skins.getJSONObject(i).optString("package").equals(packageName)) {
                    found.put(skins.get(i));
                }
            }
            return found;
        }
        return null;
    }

    private static String parameter(String query, String name) throws Exception {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
