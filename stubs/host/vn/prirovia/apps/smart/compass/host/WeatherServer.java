/*
 * Stand-in for the three web services WeatherFetchTask calls (geocode to a WOEID, elevation, the
 * forecast feed), which can't be reached here. A loopback HTTP server that does their work from
 * stubs/host/places.tsv; the app reaches it through the JVM's standard proxy setting, so its URLs
 * stay as they are. A plain ServerSocket reader: the geocode URL's unescaped quotes are kept.
 */
package vn.prirovia.apps.smart.compass.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the live services, every answer comes from the local table: a geocode or elevation query
 * always gets the nearest listed place, however far off, and a forecast is found only for a WOEID
 * listed there.
 */
public class WeatherServer implements Runnable {

    public static final File PLACES = new File("stubs/host/places.tsv");

    // Columns of places.tsv
    private static final int WOEID = 0, CITY = 1, COUNTRY = 2, LAT = 3, LNG = 4, ELEVATION = 5,
            CHILL = 6, DIRECTION = 7, SPEED = 8, HUMIDITY = 9, PRESSURE = 10, VISIBILITY = 11,
            RISING = 12, SUNRISE = 13, SUNSET = 14, CODE = 15, TEMP = 16, DATE = 17;

    private final List<String[]> places = new ArrayList<>();
    private final ServerSocket serverSocket;

    public WeatherServer(File placesFile) throws IOException {
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                places.add(line.split("\t"));
            }
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "weather-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends every http:// request of this JVM here, whatever host its URL names. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(serverSocket.getLocalPort()));
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed, or the client went away: wait for the next one
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        String header;
        do {
            header = in.readLine();
        } while (header != null && !header.isEmpty());

        String status = "200 OK";
        String body;
        try {
            body = answer(requestLine);
            if (body == null) {
                status = "404 Not Found";
                body = status;
            }
        } catch (RuntimeException e) {
            status = "400 Bad Request";
            body = status;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** The body for a proxy request line, null for an unknown path or WOEID. */
    private String answer(String requestLine) {
        String[] parts = requestLine.split(" ");
        if (parts.length != 3 || !parts[0].equals("GET")) {
            throw new IllegalArgumentException(requestLine);
        }
        String target = parts[1];
        int queryStart = target.indexOf('?');
        String path = target.substring(target.indexOf('/', target.indexOf("://") + 3), queryStart);
        Map<String, String> query = new HashMap<>();
        for (String pair : target.substring(queryStart + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        switch (path) {
            case "/v1/public/yql":
                String q = query.get("q");
                int from = q.indexOf("text=\"") + 6;
                if (from < 6) {
                    throw new IllegalArgumentException(q);
                }
                String[] place = nearest(q.substring(from, q.indexOf('"', from)));
                return "{\"query\":{\"results\":{\"Result\":{\"woeid\":\"" + place[WOEID] + "\"}}}}";
            case "/maps/api/elevation/json":
                // Each result here holds only the elevation, while Google's Elevation API also
                // returns the location and resolution with it.
                return "{\"results\":[{\"elevation\":" + nearest(query.get("locations"))[ELEVATION]
                        + "}],\"status\":\"OK\"}";
            case "/forecastrss":
                for (String[] p : places) {
                    if (p[WOEID].equals(query.get("w"))) {
                        return feed(p);
                    }
                }
                return null;
            default:
                return null;
        }
    }

    /** The place nearest to "lat,lng". */
    private String[] nearest(String latLng) {
        String[] coordinates = latLng.split(",");
        double lat = Double.parseDouble(coordinates[0]);
        double lng = Double.parseDouble(coordinates[1]);
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : places) {
            double dLat = Double.parseDouble(p[LAT]) - lat;
            double dLng = (Double.parseDouble(p[LNG]) - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    /** The feed for one place, in Fahrenheit units. */
    private static String feed(String[] p) {
        // Only the location, units, wind, atmosphere, astronomy and current condition are given,
        // and the live feed's daily forecast items are left out.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n"
                + "<yweather:location city=\"" + p[CITY] + "\" country=\"" + p[COUNTRY] + "\"/>\n"
                + "<yweather:units temperature=\"F\" distance=\"mi\" pressure=\"in\" speed=\"mph\"/>\n"
                + "<yweather:wind chill=\"" + p[CHILL] + "\" direction=\"" + p[DIRECTION]
                + "\" speed=\"" + p[SPEED] + "\"/>\n"
                + "<yweather:atmosphere humidity=\"" + p[HUMIDITY] + "\" visibility=\"" + p[VISIBILITY]
                + "\" pressure=\"" + p[PRESSURE] + "\" rising=\"" + p[RISING] + "\"/>\n"
                + "<yweather:astronomy sunrise=\"" + p[SUNRISE] + "\" sunset=\"" + p[SUNSET] + "\"/>\n"
                + "<item>\n<yweather:condition code=\"" + p[CODE] + "\" temp=\"" + p[TEMP]
                + "\" date=\"" + p[DATE] + "\"/>\n</item>\n</channel>\n</rss>\n";
    }
}
