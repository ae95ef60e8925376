/*
 * ServiceStub: a small working stand-in of the TV service that SolvirelClient talks to, which can
 * not be had here. JDK only. Start it from the project folder:
 *
 *     java stubs/ServiceStub.java [PORT]        (no PORT, or 0: a free port)
 *
 * It prints "ServiceStub listening on URL", where URL is the value of the app's service.url
 * setting. Its accounts and channels come from stubs/service-data.properties, its logos are
 * stubs/logo-ID.png; sessions and favourites live in memory. Every address it gives is built from
 * its own. Refusals (a wrong account, an unknown or ended session, an unknown channel) are
 * HTTP 403 with no body. The answers, XML:
 *
 * URL?operation=userLogin&loginToken=E-MAIL:PASSWORD&udid=U     <login><sid>SESSION</sid></login>
 * URL?operation=getSubscribedPlanChannels&sid=SESSION           <channels><channel>
 *     <id/><name/><isFavorite>true|false</isFavorite><logoUrlHD/><logoUrlSD/><RtspStreamURL/>
 *     <HlsStreamURL/><XMLURL/><category/><categoryIcon/><country/><countryIcon/></channel>...
 *     </channels>   (no icons: categoryIcon and countryIcon are empty; streams are not served)
 * URL?operation=addChannelToUserFavorites&channelId=ID&sid=SESSION        <result>OK</result>
 * URL?operation=removeChannelFromUserFavorites&channelId=ID&sid=SESSION   <result>OK</result>
 * URL?operation=keepAlive&sid=SESSION                                     <result>OK</result>
 * URL?operation=logoutUser&sid=SESSION    <result>OK</result>, and the session ends
 * /dvr/ID.xml, a channel's XMLURL         <dvrList><dvr><id/><name/><description/><logoUrlHD/>
 *     <logoUrlSD/><HlsStreamURL/></dvr>...</dvrList>   (the first item's id is LIVE)
 * /logos/logo-ID.png                      the channel's logo
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceStub {

    private static final Path DIR = Path.of("stubs");
    private static final Properties data = new Properties();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    private static String base;

    public static void main(String[] args) throws IOException {
        try (FileReader reader = new FileReader(DIR.resolve("service-data.properties").toFile())) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/v2/android/service.php", ServiceStub::service);
        server.createContext("/dvr/", ServiceStub::dvrList);
        server.createContext("/logos/", ServiceStub::logo);
        server.start();
        System.out.println("ServiceStub listening on " + base + "/api/v2/android/service.php");
        System.out.flush();
    }

    private static void service(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String operation = String.valueOf(q.get("operation"));
        if (operation.equals("userLogin")) {
            String token = String.valueOf(q.get("loginToken"));
            int colon = token.indexOf(':');
            String user = colon < 0 ? "" : decode(token.substring(0, colon));
            String password = data.getProperty("account." + user);
            if (password == null || !password.equals(decode(token.substring(colon + 1)))) {
                send(ex, 403, null);
                return;
            }
            String sid = UUID.randomUUID().toString();
            sessions.put(sid, user);
            send(ex, 200, "<login><sid>" + sid + "</sid></login>");
            return;
        }
        String user = sessions.get(decode(String.valueOf(q.get("sid"))));
        String channelId = decode(String.valueOf(q.get("channelId")));
        Set<String> userFavorites = user == null ? null
                : favorites.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet());
        if (user == null) {
            send(ex, 403, null);
        } else if (operation.equals("getSubscribedPlanChannels")) {
            StringBuilder xml = new StringBuilder("<channels>");
            for (String id : channelIds()) {
                String name = "channel." + id + ".";
                xml.append("<channel>").append(element("id", id))
                        .append(element("name", data.getProperty(name + "name")))
                        .append(element("isFavorite", String.valueOf(userFavorites.contains(id))))
                        .append(element("logoUrlHD", logoURL(id)))
                        .append(element("logoUrlSD", logoURL(id)))
                        .append(element("RtspStreamURL", "rtsp" + base.substring(4) + "/streams/" + id))
                        .append(element("HlsStreamURL", streamURL(id, "live")))
                        .append(element("XMLURL", base + "/dvr/" + id + ".xml"))
                        .append(element("category", data.getProperty(name + "category")))
                        .append(element("categoryIcon", ""))
                        .append(element("country", data.getProperty(name + "country")))
                        .append(element("countryIcon", "")).append("</channel>");
            }
            send(ex, 200, xml.append("</channels>").toString());
        } else if (operation.equals("addChannelToUserFavorites") && channelIds().contains(channelId)) {
            userFavorites.add(channelId);
            send(ex, 200, "<result>OK</result>");
        } else if (operation.equals("removeChannelFromUserFavorites") && channelIds().contains(channelId)) {
            userFavorites.remove(channelId);
            send(ex, 200, "<result>OK</result>");
        } else if (operation.equals("logoutUser")) {
            sessions.remove(decode(q.get("sid")));
            send(ex, 200, "<result>OK</result>");
        } else if (operation.equals("keepAlive")) {
            send(ex, 200, "<result>OK</result>");
        } else {
            send(ex, 403, null);
        }
    }

    private static void dvrList(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll("^/dvr/|\\.xml$", "");
        if (!channelIds().contains(id)) {
            send(ex, 404, null);
            return;
        }
        String name = data.getProperty("channel." + id + ".name");
        StringBuilder xml = new StringBuilder("<dvrList>")
                .append(dvrItem("LIVE", name + " live", "The live stream of " + name, id, streamURL(id, "live")));
        String[] recordings = data.getProperty("channel." + id + ".recordings", "").split(",");
        for (int i = 0; i < recordings.length; i++) {
            if (!recordings[i].isBlank()) {
                xml.append(dvrItem(id + "-" + (i + 1), recordings[i].trim(), "A recording of " + name, id,
                        streamURL(id, "recording-" + (i + 1))));
            }
        }
        send(ex, 200, xml.append("</dvrList>").toString());
    }

    private static String dvrItem(String dvrId, String name, String description, String channelId,
            String hlsURL) {
        return "<dvr>" + element("id", dvrId) + element("name", name) + element("description", description)
                + element("logoUrlHD", logoURL(channelId)) + element("logoUrlSD", logoURL(channelId))
                + element("HlsStreamURL", hlsURL) + "</dvr>";
    }

    private static void logo(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().replaceAll("^/logos/logo-|\\.png$", "");
        Path file = DIR.resolve("logo-" + id + ".png");
        if (!channelIds().contains(id) || !Files.isRegularFile(file)) {
            send(ex, 404, null);
            return;
        }
        byte[] png = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    private static List<String> channelIds() {
        return Arrays.asList(data.getProperty("channels", "").split(","));
    }

    private static String logoURL(String channelId) {
        return base + "/logos/logo-" + channelId + ".png";
    }

    private static String streamURL(String channelId, String stream) {
        return base + "/streams/" + channelId + "/" + stream + ".m3u8";
    }

    private static String element(String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String xml) throws IOException {
        if (xml == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
