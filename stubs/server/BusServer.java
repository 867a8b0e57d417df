/*
 * Stand-in for the app's servers, which cannot be had here: busroute.example, search-server.example
 * and busdata.example over http on 127.0.0.1:80, and the place search of map.yahooapis.jp over https
 * on 127.0.0.1:443. It answers the paths the app calls from the made-up data in data.tsv. The JVM
 * hosts file beside it points the four names at this machine.
 *
 * Run (JDK only): java stubs/server/BusServer.java stubs/server/data.tsv <PKCS12 key store for https>
 */

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BusServer {
    record Stop(String sid, String name, String address, double lat, double lng, String aki) {
    }

    record Piece(String lid, List<Stop> stops) {
    }

    record Route(String company, String name, List<Piece> pieces) {
    }

    record Place(String sid, String name, String address, double lat, double lng) {
    }

    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final List<Place> companies = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    private final Map<String, Function<Map<String, String>, Object>> paths = new HashMap<>();

    public static void main(String[] args) throws Exception {
        BusServer server = new BusServer(Path.of(args[0]));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        // A plain socket server: the JDK's HttpServer refuses the raw UTF-8 bytes that some of the
        // app's URLs carry in the request line.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ExecutorService workers = Executors.newCachedThreadPool();
        for (ServerSocket socket : List.of(new ServerSocket(80, 50, loopback),
                tls.getServerSocketFactory().createServerSocket(443, 50, loopback))) {
            workers.execute(() -> {
                while (true) {
                    try {
                        Socket client = socket.accept();
                        workers.execute(() -> server.answer(client));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        System.out.println("BusServer: answering on 127.0.0.1:80 and 127.0.0.1:443");
    }

    BusServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "stop" -> stops.put(f[1], new Stop(f[1], f[2], f[3], Double.parseDouble(f[4]),
                        Double.parseDouble(f[5]), f.length > 6 ? f[6] : null));
                case "company" -> companies.add(new Place(f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
                case "place" -> places.add(new Place("", f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
                case "route" -> {
                    List<Piece> pieces = new ArrayList<>();
                    for (int i = 3; i < f.length; i++) {
                        String[] piece = f[i].split(":");
                        List<Stop> onPiece = new ArrayList<>();
                        for (String sid : piece[1].split(",")) {
                            onPiece.add(stops.get(sid));
                        }
                        pieces.add(new Piece(piece[0], onPiece));
                    }
                    routes.add(new Route(f[1], f[2], pieces));
                }
                default -> {
                }
            }
        }
        paths.put("/Search/mapBusRoute.php", this::nearRoutes);
        paths.put("/Search/busRoute.php", q -> route(q).pieces().stream().map(p -> piece(route(q), p)).toList());
        paths.put("/Search/busTeiRoute.php", q -> routeStops(route(q)).stream().map(BusServer::stop).toList());
        paths.put("/Search/meisyoBusRosen.php", q -> page(q, companies.stream()
                .filter(c -> c.name().contains(q.get("meisyo")))
                .sorted(Comparator.comparing(Place::name)).map(BusServer::company).toList()));
        paths.put("/Search/meisyoBusLine.php", q -> routes.stream().filter(r -> r.company().equals(q.get("meisyo")))
                .map(r -> object("name", r.name())).toList());
        paths.put("/Search/shitotyoBustei.php", q -> page(q, stops.values().stream()
                .filter(s -> s.address().startsWith(q.get("ken") + q.get("shi"))).map(BusServer::stop).toList()));
        // Both place searches answer JSON and never look at an appid or output value, while the
        // Yahoo place search needs a valid application id and gives XML unless JSON is asked for.
        paths.put("/geocode/V1/geoCoder", q -> features(places.stream()
                .filter(p -> p.name().contains(q.get("query")) || p.address().contains(q.get("query"))).toList()));
        paths.put("/search/local/V1/localSearch", q -> features(places.stream()
                .filter(p -> p.name().contains(q.get("query")) && metres(p.lat(), p.lng(),
                        number(q, "lat"), number(q, "lon")) <= number(q, "dist") * 1000).toList()));
    }

    private void answer(Socket client) {
        try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            String request = readLine(in);
            if (request.isEmpty()) {
                return; // a client that only checked the port
            }
            String target = request.split(" ")[1];
            while (!readLine(in).isEmpty()) {
                // the headers are not needed
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> query = query(mark < 0 ? null : target.substring(mark + 1));
            String status = "200 OK";
            String type = "application/json; charset=UTF-8";
            String body;
            try {
                if (path.equals("/Search/busteiSyousai.php")) {
                    type = "text/html; charset=UTF-8";
                    body = stopPage(query.get("id"));
                } else if (paths.containsKey(path)) {
                    body = json(paths.get(path).apply(query));
                } else {
                    throw new IllegalArgumentException(path);
                }
            } catch (RuntimeException notFound) {
                status = "404 Not Found";
                type = "text/plain; charset=UTF-8";
                body = "not found: " + notFound.getMessage();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
        } catch (IOException | RuntimeException e) {
            System.err.println("BusServer: " + e);
        }
    }

    /** A line of the request, its bytes as ISO-8859-1 characters. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b >= 0; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Values come %-encoded or as raw UTF-8 bytes, read here as ISO-8859-1 characters. */
    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            byte[] bytes = URLDecoder.decode(value, StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1);
            values.put(key, new String(bytes, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** Routes with a stop within hani metres of lat,lng, nearest first: one element a line piece. */
    private Object nearRoutes(Map<String, String> q) {
        double lat = number(q, "lat");
        double lng = number(q, "lng");
        double hani = number(q, "hani");
        Map<Route, Double> nearest = new LinkedHashMap<>();
        for (Route route : routes) {
            double min = routeStops(route).stream().mapToDouble(s -> metres(lat, lng, s.lat(), s.lng())).min().orElse(Double.MAX_VALUE);
            if (min <= hani) {
                nearest.put(route, min);
            }
        }
        List<Object> elements = new ArrayList<>();
        nearest.keySet().stream().sorted(Comparator.comparing(nearest::get))
                .forEach(route -> route.pieces().forEach(p -> elements.add(piece(route, p))));
        return page(q, elements);
    }

    private Route route(Map<String, String> q) {
        return routes.stream().filter(r -> r.company().equals(q.get("company")) && r.name().equals(q.get("route")))
                .findFirst().orElseThrow(() -> new IllegalArgumentException(q.get("company") + " " + q.get("route")));
    }

    /** A route's stops in order, each once. */
    private static List<Stop> routeStops(Route route) {
        Map<String, Stop> inOrder = new LinkedHashMap<>();
        route.pieces().forEach(p -> p.stops().forEach(s -> inOrder.putIfAbsent(s.sid(), s)));
        return new ArrayList<>(inOrder.values());
    }

    private static Map<String, Object> piece(Route route, Piece piece) {
        List<Object> lines = new ArrayList<>();
        piece.stops().forEach(s -> lines.add(object("lat", s.lat(), "lng", s.lng())));
        return object("lid", piece.lid(), "name", route.company(), "route", route.name(), "lines", lines,
                "south", piece.stops().stream().mapToDouble(Stop::lat).min().orElse(0),
                "north", piece.stops().stream().mapToDouble(Stop::lat).max().orElse(0),
                "west", piece.stops().stream().mapToDouble(Stop::lng).min().orElse(0),
                "east", piece.stops().stream().mapToDouble(Stop::lng).max().orElse(0));
    }

    private static Map<String, Object> stop(Stop stop) {
        Map<String, Object> element = object("sid", stop.sid(), "name", stop.name(), "lat", degrees(stop.lat()),
                "lng", degrees(stop.lng()), "address", stop.address());
        if (stop.aki() != null) {
            element.put("aki", stop.aki());
        }
        return element;
    }

    private static Map<String, Object> company(Place company) {
        return object("sid", company.sid(), "name", company.name(), "lat", degrees(company.lat()),
                "lng", degrees(company.lng()), "address", company.address());
    }

    private static Map<String, Object> features(List<Place> found) {
        List<Object> feature = new ArrayList<>();
        found.forEach(p -> feature.add(object("Name", p.name(),
                "Geometry", object("Coordinates", degrees(p.lng()) + "," + degrees(p.lat())))));
        return object("Feature", feature);
    }

    private String stopPage(String sid) {
        Stop stop = stops.get(sid);
        if (stop == null) {
            throw new IllegalArgumentException("stop " + sid);
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
                .append(stop.name()).append("</title></head><body><h1>").append(stop.name())
                .append("</h1><p>").append(stop.address()).append("</p><ul>");
        routes.stream().filter(r -> routeStops(r).contains(stop))
                .forEach(r -> page.append("<li>").append(r.company()).append(" ").append(r.name()).append("</li>"));
        return page.append("</ul></body></html>").toString();
    }

    private static List<Object> page(Map<String, String> q, List<?> all) {
        int start = (int) Math.min(all.size(), q.containsKey("start") ? number(q, "start") : 0);
        int len = q.containsKey("len") ? (int) number(q, "len") : all.size();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + len)));
    }

    private static double number(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    private static String degrees(double value) {
        return String.format(Locale.ROOT, "%.5f", value);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            List<String> members = new ArrayList<>();
            map.forEach((k, v) -> members.add(json(k) + ":" + json(v)));
            return "{" + String.join(",", members) + "}";
        }
        if (value instanceof List<?> list) {
            return "[" + String.join(",", list.stream().map(BusServer::json).toList()) + "]";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
