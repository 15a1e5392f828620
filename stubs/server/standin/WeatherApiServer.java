// Stand-in for the three outside web APIs the app calls: ipfind.co (place of the caller's IP), the
// Google geocoding API (place search) and api.forecast.io (forecast). It is not those services: a
// small local server on 127.0.0.1 that computes each answer from the request, the present time and
// the tzdata tables /usr/share/zoneinfo/zone1970.tab and iso3166.tab.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;

public final class WeatherApiServer {
    private static final Path ZONES = Path.of("/usr/share/zoneinfo/zone1970.tab");
    private static final Path COUNTRIES = Path.of("/usr/share/zoneinfo/iso3166.tab");
    /** Caller address prefix -> time zone of the place reported for it; unknown callers get the first. */
    private static final String[][] IP_PLACES = {
        {"127.", "Europe/Paris"}, {"0:0:0:0:0:0:0:1", "Europe/Paris"}, {"::1", "Europe/Paris"},
        {"10.", "America/New_York"}, {"192.168.", "Europe/London"}, {"172.16.", "Asia/Tokyo"}};
    private static final long J2000_UNIX = 946728000L; // 2000-01-01T12:00Z
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    record Place(String city, String country, String code, double lat, double lng, String tz) {
        String formatted() {
            return city + ", " + country;
        }
    }

    /** A kind of weather; icon gets -day/-night for clear and partly-cloudy; precip in inches/hour. */
    record Kind(String summary, String icon, double clouds, double precip, double humidity, double wind,
            double visibility) {
    }

    private static final Kind[] KINDS = {
        new Kind("Clear", "clear", 0.05, 0, 0.55, 6, 10),
        new Kind("Partly Cloudy", "partly-cloudy", 0.35, 0, 0.62, 7, 10),
        new Kind("Mostly Cloudy", "partly-cloudy", 0.7, 0, 0.7, 8, 9),
        new Kind("Overcast", "cloudy", 1, 0, 0.78, 9, 8),
        new Kind("Drizzle", "rain", 0.9, 0.01, 0.88, 8, 6),
        new Kind("Light Rain", "rain", 0.95, 0.04, 0.9, 10, 5),
        new Kind("Rain", "rain", 1, 0.15, 0.94, 13, 3),
        new Kind("Foggy", "fog", 0.9, 0, 0.97, 3, 0.6),
        new Kind("Breezy", "wind", 0.3, 0, 0.5, 21, 10)};

    private final List<Place> places;
    private final HttpServer server;
    private final ExecutorService executor;

    private WeatherApiServer(int port) throws IOException {
        places = loadPlaces();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving on 127.0.0.1:port (0 = a free port). */
    public static WeatherApiServer start(int port) {
        try {
            return new WeatherApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBase() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        WeatherApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.getBase()); // the server's own threads keep the JVM running
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (path.equals("/me")) {
                // The place comes only from a fixed table of address prefixes, and any caller that
                // matches none of them gets the first entry, whereas ipfind.co looks the caller's
                // address up.
                body = me(ex.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.equals("/maps/api/geocode/json")) {
                // Any key parameter is ignored here. Google's geocoding API answers REQUEST_DENIED
                // without a valid key.
                body = geocode(param(ex.getRequestURI().getRawQuery(), "address"));
            } else if (parts.length == 4 && parts[1].equals("forecast")) {
                // The key segment parts[2] is never checked, and query parameters such as units or
                // exclude are ignored. The real forecast API refuses an invalid key.
                body = forecast(parts[3]);
            } else {
                status = 404;
                body = Map.of("code", 404, "error", "Unknown path " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = Map.of("code", 400, "error", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            body = Map.of("code", 500, "error", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A query parameter's decoded value, "" when missing. */
    private static String param(String rawQuery, String name) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static List<Place> loadPlaces() throws IOException {
        Map<String, String> names = Files.readAllLines(COUNTRIES).stream()
                .filter(l -> !l.startsWith("#") && !l.isBlank()).map(l -> l.split("\t"))
                .collect(Collectors.toMap(f -> f[0], f -> f[1]));
        List<Place> list = new ArrayList<>();
        for (String line : Files.readAllLines(ZONES)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] f = line.split("\t");
            String code = f[0].split(",")[0];
            int cut = Math.max(f[1].lastIndexOf('+'), f[1].lastIndexOf('-'));
            String city = f[2].substring(f[2].lastIndexOf('/') + 1).replace('_', ' ');
            list.add(new Place(city, names.getOrDefault(code, code), code, iso6709(f[1].substring(0, cut), 2),
                    iso6709(f[1].substring(cut), 3), f[2]));
        }
        return list;
    }

    /** ±DDMM or ±DDMMSS (degrees of the given width) to decimal degrees. */
    private static double iso6709(String s, int width) {
        String rest = s.substring(1 + width);
        double deg = Integer.parseInt(s.substring(1, 1 + width)) + Integer.parseInt(rest.substring(0, 2)) / 60.0;
        if (rest.length() >= 4) {
            deg += Integer.parseInt(rest.substring(2, 4)) / 3600.0;
        }
        return s.charAt(0) == '-' ? -deg : deg;
    }

    private static ZoneId zone(String tz, double lng) {
        try {
            return ZoneId.of(tz);
        } catch (DateTimeException e) { // a zone newer than this JDK: the offset of the longitude
            return ZoneOffset.ofHours((int) Math.round(lng / 15));
        }
    }

    private Map<String, Object> me(String ip) {
        String tz = Arrays.stream(IP_PLACES).filter(e -> ip.startsWith(e[0])).findFirst().orElse(IP_PLACES[0])[1];
        Place p = places.stream().filter(pl -> pl.tz().equals(tz)).findFirst().orElse(places.get(0));
        return Map.of("ip_address", ip, "city", p.city(), "country", p.country(), "country_code", p.code(),
                "latitude", round(p.lat(), 2), "longitude", round(p.lng(), 2), "timezone", p.tz());
    }

    private Map<String, Object> geocode(String address) {
        String q = address.trim().toLowerCase(Locale.ROOT);
        List<?> results = places.stream().filter(p -> !q.isEmpty() && score(p, q) < 4)
                .sorted(Comparator.<Place>comparingInt(p -> score(p, q)).thenComparing(Place::city)).limit(10)
                .map(p -> Map.of("formatted_address", p.formatted(),
                        "geometry", Map.of("location", Map.of("lat", round(p.lat(), 4), "lng", round(p.lng(), 4)))))
                .toList();
        // An empty or missing address gives ZERO_RESULTS here, unlike Google, which answers
        // INVALID_REQUEST when the address is missing.
        return Map.of("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    /** 0 "City, Country" starts with q, 1 country starts with q, 2/3 city/country contains q, 4 no match. */
    private static int score(Place p, String q) {
        String city = p.city().toLowerCase(Locale.ROOT);
        String country = p.country().toLowerCase(Locale.ROOT);
        return p.formatted().toLowerCase(Locale.ROOT).startsWith(q) ? 0 : country.startsWith(q) ? 1
                : city.contains(q) ? 2 : country.contains(q) ? 3 : 4;
    }

    private Map<String, Object> forecast(String coords) {
        String[] ll = coords.split(",");
        // A third, time component, which the real forecast API accepts as a request for that
        // moment, leaves ll.length at 3 here. The coordinates then become NaN and the request gets
        // a 400 instead of a forecast.
        double lat = ll.length == 2 ? parse(ll[0]) : Double.NaN;
        double lng = ll.length == 2 ? parse(ll[1]) : Double.NaN;
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            throw new IllegalArgumentException("Bad coordinates '" + coords + "', expected LAT,LNG in degrees");
        }
        Place near = places.stream().min(Comparator.comparingDouble(p -> distance(lat, lng, p.lat(), p.lng())))
                .orElseThrow();
        ZoneId zone = zone(near.tz(), lng);
        ZonedDateTime now = ZonedDateTime.now(zone);
        ZonedDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        // Every value is computed from a hash of the rounded coordinates and the date, not from
        // observed weather. Repeated requests for the same place and day therefore give the same
        // conditions.
        List<Map<String, Object>> hours = IntStream.range(0, 48)
                .mapToObj(i -> point(lat, lng, hour.plusHours(i))).toList();
        List<Map<String, Object>> days = IntStream.range(0, 8)
                .mapToObj(i -> day(lat, lng, now.toLocalDate().plusDays(i), zone)).toList();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("latitude", lat);
        m.put("longitude", lng);
        m.put("timezone", near.tz());
        m.put("currently", point(lat, lng, now));
        m.put("hourly", block(hours, " for the next two days."));
        m.put("daily", block(days, " this week."));
        return m;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle angle between two places (radians). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    /** A block's summary and icon: the most frequent summary of its points. */
    private static Map<String, Object> block(List<Map<String, Object>> data, String suffix) {
        Map<Object, Long> counts = data.stream()
                .collect(Collectors.groupingBy(p -> p.get("summary"), LinkedHashMap::new, Collectors.counting()));
        Object top = counts.entrySet().stream().max(Map.Entry.comparingByValue()).orElseThrow().getKey();
        Object icon = data.stream().filter(p -> top.equals(p.get("summary"))).findFirst().orElseThrow().get("icon");
        return Map.of("summary", top + suffix, "icon", icon, "data", data);
    }

    /** Deterministic non-negative hash of three numbers. */
    private static int mix(long a, long b, long c) {
        long h = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL + c * 0x165667B19E3779F9L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (int) (h >>> 33);
    }

    private static Kind kind(double lat, double lng, LocalDate date) {
        return KINDS[mix(Math.round(lat * 10), Math.round(lng * 10), date.toEpochDay()) % KINDS.length];
    }

    /** The day's mean temperature and half its range (°C), from latitude, season and weather. */
    private static double[] temps(double lat, double lng, LocalDate date, Kind k) {
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25); // 1 mid-January
        double noise = mix(Math.round(lat * 10), Math.round(lng * 10), date.toEpochDay() * 31 + 7) % 600 / 100.0 - 3;
        double mean = 28 - 0.0075 * lat * lat - 0.16 * lat * season + noise - (k.precip() > 0 ? 2 : 0);
        return new double[] {mean, 5.5 - 3.5 * k.clouds()};
    }

    /** Sunrise and sunset of a local day (unix seconds) by the sunrise equation; polar days clamp. */
    private static long[] sun(double lat, double lng, LocalDate date) {
        double jStar = date.toEpochDay() - 10957 + 0.0008 - lng / 360; // days from J2000 to mean solar noon
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.44)));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.83)) - Math.sin(phi) * Math.sin(decl))
                / (Math.cos(phi) * Math.cos(decl));
        double w = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosW)))) / 360;
        return new long[] {Math.round(J2000_UNIX + (transit - w) * 86400),
            Math.round(J2000_UNIX + (transit + w) * 86400)};
    }

    /** Summary and icon of a kind at a temperature: rain below freezing turns to snow. */
    private static String[] look(Kind k, double tempC, boolean day) {
        if (k.precip() > 0 && tempC < 0.5) {
            String snow = k.summary().equals("Drizzle") ? "Flurries" : k.summary().replace("Rain", "Snow");
            return new String[] {snow, "snow"};
        }
        boolean varies = k.icon().equals("clear") || k.icon().equals("partly-cloudy");
        return new String[] {k.summary(), varies ? k.icon() + (day ? "-day" : "-night") : k.icon()};
    }

    /** A current or hourly data point. */
    private static Map<String, Object> point(double lat, double lng, ZonedDateTime at) {
        LocalDate date = at.toLocalDate();
        Kind k = kind(lat, lng, date);
        double[] t = temps(lat, lng, date, k);
        double hour = at.getHour() + at.getMinute() / 60.0;
        double tempC = t[0] + t[1] * Math.cos(2 * Math.PI * (hour - 15) / 24);
        long time = at.toEpochSecond();
        long[] sun = sun(lat, lng, date);
        double humidity = Math.max(0.05, Math.min(1, k.humidity() + 0.08 * Math.cos(2 * Math.PI * (hour - 4) / 24)));
        double wind = k.wind() * (0.8 + 0.4 * Math.sin(2 * Math.PI * (hour - 8) / 24));
        double rain = k.precip() * (0.6 + mix(Math.round(lat * 10), Math.round(lng * 10), time / 3600) % 80 / 100.0);
        Map<String, Object> m = common(lat, lng, date, k, look(k, tempC, time >= sun[0] && time < sun[1]), time,
                tempC, humidity, wind, rain, (int) (hour * 3));
        double f = fahrenheit(tempC);
        m.put("temperature", round(f, 2));
        m.put("apparentTemperature", round(apparent(f, wind, humidity), 2));
        return m;
    }

    /** A daily data point, starting at local midnight. */
    private static Map<String, Object> day(double lat, double lng, LocalDate date, ZoneId zone) {
        Kind k = kind(lat, lng, date);
        double[] t = temps(lat, lng, date, k);
        long[] sun = sun(lat, lng, date);
        Map<String, Object> m = common(lat, lng, date, k, look(k, t[0], true), date.atStartOfDay(zone).toEpochSecond(),
                t[0], k.humidity(), k.wind(), k.precip(), 0);
        double max = fahrenheit(t[0] + t[1]);
        m.put("temperatureMin", round(fahrenheit(t[0] - t[1]), 2));
        m.put("temperatureMax", round(max, 2));
        m.put("apparentTemperatureMax", round(apparent(max, k.wind(), k.humidity()), 2));
        m.put("sunriseTime", sun[0]);
        m.put("sunsetTime", sun[1]);
        return m;
    }

    private static Map<String, Object> common(double lat, double lng, LocalDate date, Kind k, String[] look, long time,
            double tempC, double humidity, double wind, double rain, int bearingDrift) {
        int seed = mix(Math.round(lat * 10), Math.round(lng * 10), date.toEpochDay() * 17 + 3);
        double g = Math.log(humidity) + 17.62 * tempC / (243.12 + tempC); // Magnus dew point
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", time);
        m.put("summary", look[0]);
        m.put("icon", look[1]);
        m.put("precipIntensity", round(rain, 4));
        m.put("dewPoint", round(fahrenheit(243.12 * g / (17.62 - g)), 2));
        m.put("humidity", round(humidity, 2));
        m.put("pressure", round(1020 - 12 * k.clouds() - 40 * k.precip() + seed % 70 / 10.0 - 3.5, 2));
        m.put("windSpeed", round(wind, 2));
        m.put("windBearing", (seed % 360 + bearingDrift) % 360);
        m.put("visibility", k.visibility());
        return m;
    }

    private static double fahrenheit(double c) {
        return c * 9 / 5 + 32;
    }

    /** Wind chill when cold and windy, a humidity-raised value when hot (°F, mph). */
    private static double apparent(double f, double mph, double humidity) {
        if (f <= 50 && mph > 3) {
            double v = Math.pow(mph, 0.16);
            return 35.74 + 0.6215 * f - 35.75 * v + 0.4275 * f * v;
        }
        return f >= 80 ? f + (humidity - 0.4) * 20 : f;
    }

    private static double round(double x, int places) {
        double s = Math.pow(10, places);
        return Math.round(x * s) / s;
    }
}
