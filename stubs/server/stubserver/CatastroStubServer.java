// Stand-in for the web services the app calls (Catastro OVC and INSPIRE WFS, Sede Catastro, SIGPAC lists and
// recinto tiles, IGN orthophoto tiles, the Sentinel and canvas NDVI services): one HTTPS server on this machine
// that answers from a small data set of parcels. Run it alone from the project folder with
//   java stubs/server/stubserver/CatastroStubServer.java
// and point clients at it with -Djdk.net.hosts.file=stubs/server/hosts and the key store as trust store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatastroStubServer {

    static final String PASSWORD = "stubserver";
    static final int PROVINCE = 28, MUNICIPALITY = 25, MUNICIPALITY_INE = 22, STREET = 1045;
    static final String PROVINCE_NAME = "MADRID", MUNICIPALITY_NAME = "BOADILLA DEL MONTE", POSTAL_CODE = "28660";
    static final String STREET_TYPE = "CL", STREET_NAME = "MAYOR", STREET_FULL_NAME = "CALLE MAYOR";
    static final String SENTINEL_TILE = "30TVK";
    static final List<String> WEEKS = List.of("2024_9", "2024_11", "2024_14", "2024_18", "2024_22");

    record Unit(String car, String control, String use, int year, String stair, String floor, String door,
                String[][] rows) {
        int area() {
            int area = 0;
            for (String[] row : rows) {
                area += Integer.parseInt(row[4]);
            }
            return area;
        }
    }

    record Recinto(int number, String use, String cropCode, String crop, double[][] ring) {
    }

    record Parcel(String reference, String kind, int number, String place, int polygon, int parcel,
                  double[][] ring, List<Unit> units, List<Recinto> recintos) {
    }

    static final List<Parcel> PARCELS = List.of(
            new Parcel("3542907VK2573N", "UR", 12, null, 0, 0,
                    new double[][]{{40.40500, -3.87740}, {40.40541, -3.87735}, {40.40538, -3.87665}, {40.40497, -3.87668}},
                    List.of(new Unit("0001", "LY", "Comercial", 1998, "", "00", "01",
                                    new String[][]{{"COMERCIO", "", "00", "01", "85", "", ""}}),
                            new Unit("0002", "BU", "Residencial", 1998, "1", "01", "A",
                                    new String[][]{{"VIVIENDA", "1", "01", "A", "84", "", ""}, {"ALMACEN", "1", "-1", "05", "12", "", ""}}),
                            new Unit("0003", "ZI", "Residencial", 1998, "1", "02", "A",
                                    new String[][]{{"VIVIENDA", "1", "02", "A", "96", "Reforma media", "2015"}})),
                    List.of()),
            new Parcel("3743102VK2573N", "UR", 41, null, 0, 0,
                    new double[][]{{40.40690, -3.87515}, {40.40736, -3.87512}, {40.40734, -3.87463}, {40.40688, -3.87466}},
                    List.of(new Unit("0001", "MY", "Residencial", 2004, "", "", "",
                            new String[][]{{"VIVIENDA", "", "00", "01", "150", "", ""}, {"APARCAMIENTO", "", "-1", "01", "30", "", ""}})),
                    List.of()),
            new Parcel("28025A00700123", "RU", 0, "LOS LLANOS", 7, 123,
                    new double[][]{{40.40205, -3.88215}, {40.40290, -3.88210}, {40.40300, -3.88130}, {40.40255, -3.88090}, {40.40200, -3.88100}},
                    List.of(new Unit("0000", "OO", "Agrario", 0, "", "", "", new String[0][])),
                    List.of(new Recinto(1, "TA", "C-", "Labor o labradío secano",
                                    new double[][]{{40.40205, -3.88215}, {40.40290, -3.88210}, {40.40295, -3.88170}, {40.402025, -3.881575}}),
                            new Recinto(2, "PS", "PR", "Prados o praderas",
                                    new double[][]{{40.40295, -3.88170}, {40.40300, -3.88130}, {40.40255, -3.88090}, {40.40200, -3.88100}, {40.402025, -3.881575}}))));

    record Reply(int status, String type, byte[] body) {
    }

    interface Projection {
        Point2D.Double apply(double latitude, double longitude);
    }

    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            Path keyStorePath = Path.of(System.getProperty("stubserver.keystore", "target/stub-server.p12"));
            if (!Files.exists(keyStorePath)) {
                makeKeyStore(keyStorePath);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStorePath)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create();
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            server.createContext("/", CatastroStubServer::handle);
            int port = Integer.getInteger("stubserver.port", 443);
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                started = true;
                return;
            }
            server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            started = true;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:" + Integer.getInteger("stubserver.port", 443));
    }

    private static void makeKeyStore(Path keyStorePath) throws IOException, InterruptedException {
        Set<String> hosts = new LinkedHashSet<>();
        for (String line : Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts")))) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                hosts.add("dns:" + words[i]);
            }
        }
        String names = String.join(",", hosts) + ",ip:127.0.0.1";
        Path parent = keyStorePath.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        Path temporary = parent.resolve("stub-server-" + ProcessHandle.current().pid() + "-" + System.nanoTime() + ".p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub-server", "-ext", "SAN=" + names, "-storetype", "PKCS12",
                "-keystore", temporary.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool ended with " + keytool.exitValue());
        }
        try {
            Files.move(temporary, keyStorePath);
        } catch (FileAlreadyExistsException e) {
            Files.delete(temporary);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            try {
                reply = route(exchange.getRequestURI().getPath(), parameters(exchange.getRequestURI().getRawQuery()), body);
            } catch (RuntimeException e) {
                reply = new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            exchange.getResponseBody().write(reply.body());
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(decode(pair.substring(0, equals)).toLowerCase(Locale.ROOT), decode(pair.substring(equals + 1)));
                }
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Requests are matched on their path alone, whatever host they name, so one server answers for
     * services that really live on separate hosts.
     */
    static Reply route(String path, Map<String, String> query, String body) throws IOException {
        if (path.equals("/INSPIRE/wfsCP.aspx")) {
            return text("text/xml", wfs(query));
        } else if (path.endsWith("/OVCCallejero.asmx/Consulta_DNPRC")) {
            return text("text/xml", consultaDnprc(query.getOrDefault("rc", "")));
        } else if (path.endsWith("/OVCCallejeroCodigos.asmx/Consulta_DNPLOC_Codigos")) {
            return text("text/xml", consultaDnploc(query));
        } else if (path.equals("/CYCBienInmueble/OVCBusqueda.aspx/ObtenerMunicipios")) {
            return text("application/json", municipalities(body));
        } else if (path.equals("/CYCBienInmueble/OVCBusqueda.aspx/ObtenerVias")) {
            return text("application/json", streets(body));
        } else if (path.equals("/CYCBienInmueble/OVCConCiud.aspx")) {
            return text("text/html", unitPage(query));
        } else if (path.equals("/Cartografia/GeneraGraficoParcela.aspx")) {
            return parcelImage(query);
        } else if (path.equals("/Cartografia/GeneraMapa.aspx")) {
            return cadastreMap(query);
        } else if (path.startsWith("/fega/ServiciosVisorSigpac/query/") && path.endsWith(".json")) {
            return sigpacList(path.substring(33, path.length() - 5).split("/"));
        } else if (path.startsWith("/vectorsdg/vector/recinto@3857/") && path.endsWith(".geojson")) {
            return recintoTile(path.substring(31, path.length() - 8).split("/"));
        } else if (path.equals("/wmts/pnoa-ma")) {
            return orthophoto(Integer.parseInt(query.get("tilematrix")), Integer.parseInt(query.get("tilecol")),
                    Integer.parseInt(query.get("tilerow")));
        } else if (path.startsWith("/production/sentinel/disponibilidad/")) {
            String tile = path.substring(36);
            return text("application/json", "{\"semanas\":[" + (tile.equals(SENTINEL_TILE)
                    ? WEEKS.stream().map(CatastroStubServer::quote).collect(Collectors.joining(",")) : "") + "]}");
        } else if (path.startsWith("/production/sentinel/checkscene/")) {
            String[] parts = path.substring(32).split("/");
            boolean available = parts.length == 3 && available(parts[0], parts[1], parts[2]);
            return text("application/json", "{\"result\":\"" + (available ? "OK" : "KO") + "\"}");
        } else if (path.equals("/production/teledeteccionappvid")) {
            return ndvi(body);
        }
        return notFound();
    }

    private static Reply text(String type, String text) {
        return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply image(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return new Reply(200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String jsonValue(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)").matcher(json);
        return !matcher.find() ? "" : matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    // Lookups

    static Parcel parcel(String reference) {
        String code = reference.trim().toUpperCase(Locale.ROOT);
        if (code.length() != 14 && code.length() != 20) {
            return null;
        }
        for (Parcel parcel : PARCELS) {
            if (parcel.reference().equals(code.substring(0, 14))) {
                return parcel;
            }
        }
        return null;
    }

    static Unit unit(Parcel parcel, String reference) {
        String code = reference.trim().toUpperCase(Locale.ROOT);
        if (parcel == null || code.length() == 14 && parcel.units().size() != 1) {
            return null;
        } else if (code.length() == 14) {
            return parcel.units().get(0);
        }
        for (Unit unit : parcel.units()) {
            if (code.endsWith(unit.car() + unit.control())) {
                return unit;
            }
        }
        return null;
    }

    static boolean available(String tile, String year, String week) {
        return tile.equals(SENTINEL_TILE) && WEEKS.contains(number(year) + "_" + number(week));
    }

    // Geometry: rings are open lists of {latitude, longitude}

    static boolean inside(double[][] ring, double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            if ((ring[i][0] > latitude) != (ring[j][0] > latitude) && longitude < (ring[j][1] - ring[i][1])
                    * (latitude - ring[i][0]) / (ring[j][0] - ring[i][0]) + ring[i][1]) {
                inside = !inside;
            }
        }
        return inside;
    }

    static boolean crosses(double[][] ring, double south, double west, double north, double east) {
        double[][] box = {{south, west}, {north, west}, {north, east}, {south, east}};
        for (double[] corner : box) {
            if (inside(ring, corner[0], corner[1])) {
                return true;
            }
        }
        for (int i = 0; i < ring.length; i++) {
            double[] from = ring[i], to = ring[(i + 1) % ring.length];
            if (from[0] >= south && from[0] <= north && from[1] >= west && from[1] <= east) {
                return true;
            }
            for (int k = 0; k < 4; k++) {
                if (segmentsCross(from, to, box[k], box[(k + 1) % 4])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean segmentsCross(double[] a, double[] b, double[] c, double[] d) {
        return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
    }

    private static double side(double[] a, double[] b, double[] c) {
        return Math.signum((b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]));
    }

    static double[] bounds(double[][]... rings) {
        double[] bounds = {90, 180, -90, -180};
        for (double[][] ring : rings) {
            for (double[] vertex : ring) {
                bounds[0] = Math.min(bounds[0], vertex[0]);
                bounds[1] = Math.min(bounds[1], vertex[1]);
                bounds[2] = Math.max(bounds[2], vertex[0]);
                bounds[3] = Math.max(bounds[3], vertex[1]);
            }
        }
        return bounds;
    }

    static double area(double[][] ring) {
        double radius = 6371008.8, scale = Math.cos(Math.toRadians(ring[0][0])), sum = 0;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            sum += Math.toRadians(ring[j][1]) * scale * Math.toRadians(ring[i][0]) - Math.toRadians(ring[i][1]) * scale * Math.toRadians(ring[j][0]);
        }
        return Math.abs(sum) / 2 * radius * radius;
    }

    static double tileLongitude(int x, int zoom) {
        return x / Math.pow(2, zoom) * 360 - 180;
    }

    static double tileLatitude(int y, int zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / Math.pow(2, zoom))));
    }

    // Catastro OVC and INSPIRE WFS

    static String wfs(Map<String, String> query) {
        List<Parcel> found = new ArrayList<>();
        if (query.containsKey("refcat")) {
            Parcel parcel = parcel(query.get("refcat"));
            if (parcel != null) {
                found.add(parcel);
            }
        } else if (query.containsKey("bbox")) {
            String[] box = query.get("bbox").split(",");
            double latitude1 = Double.parseDouble(box[0]), longitude1 = Double.parseDouble(box[1]);
            double latitude2 = Double.parseDouble(box[2]), longitude2 = Double.parseDouble(box[3]);
            for (Parcel parcel : PARCELS) {
                if (crosses(parcel.ring(), Math.min(latitude1, latitude2), Math.min(longitude1, longitude2),
                        Math.max(latitude1, latitude2), Math.max(longitude1, longitude2))) {
                    found.add(parcel);
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<gml:FeatureCollection"
                + " xmlns:gml=\"http://www.opengis.net/gml/3.2\" xmlns:cp=\"urn:x-inspire:specification:gmlas:CadastralParcels:3.0\""
                + " numberMatched=\"" + found.size() + "\" numberReturned=\"" + found.size() + "\">\n");
        for (Parcel parcel : found) {
            String id = "ES.SDGC.CP." + parcel.reference();
            StringBuilder positions = new StringBuilder();
            for (int i = 0; i <= parcel.ring().length; i++) {
                double[] vertex = parcel.ring()[i % parcel.ring().length];
                positions.append(i == 0 ? "" : " ").append(vertex[0]).append(' ').append(vertex[1]);
            }
            double[] bounds = bounds(parcel.ring());
            xml.append("<gml:featureMember>\n<cp:CadastralParcel gml:id=\"").append(id).append("\">\n")
                    .append("<cp:areaValue uom=\"m2\">").append(Math.round(area(parcel.ring()))).append("</cp:areaValue>\n")
                    .append("<cp:geometry><gml:MultiSurface gml:id=\"MultiSurface_").append(id)
                    .append("\" srsName=\"http://www.opengis.net/def/crs/EPSG/0/4326\"><gml:surfaceMember><gml:Surface><gml:patches>")
                    .append("<gml:PolygonPatch><gml:exterior><gml:LinearRing><gml:posList srsDimension=\"2\" count=\"")
                    .append(parcel.ring().length + 1).append("\">").append(positions)
                    .append("</gml:posList></gml:LinearRing></gml:exterior></gml:PolygonPatch></gml:patches></gml:Surface>")
                    .append("</gml:surfaceMember></gml:MultiSurface></cp:geometry>\n")
                    .append("<cp:inspireId><Identifier xmlns=\"urn:x-inspire:specification:gmlas:BaseTypes:3.2\"><localId>")
                    .append(parcel.reference()).append("</localId><namespace>ES.SDGC.CP</namespace></Identifier></cp:inspireId>\n")
                    .append("<cp:nationalCadastralReference>").append(parcel.reference()).append("</cp:nationalCadastralReference>\n")
                    .append("<cp:referencePoint><gml:Point><gml:pos>").append((bounds[0] + bounds[2]) / 2).append(' ')
                    .append((bounds[1] + bounds[3]) / 2).append("</gml:pos></gml:Point></cp:referencePoint>\n")
                    .append("</cp:CadastralParcel>\n</gml:featureMember>\n");
        }
        return xml.append("</gml:FeatureCollection>\n").toString();
    }

    static String consultaDnprc(String reference) {
        Parcel parcel = parcel(reference);
        String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<consulta_dnp xmlns=\"http://www.catastro.meh.es/\">\n";
        if (parcel != null && reference.trim().length() == 14 && parcel.units().size() > 1) {
            StringBuilder xml = new StringBuilder(header).append("<control><cudnp>").append(parcel.units().size())
                    .append("</cudnp><cucul>0</cucul></control>\n<lrcdnp>\n");
            for (Unit unit : parcel.units()) {
                xml.append("<rcdnp>").append(referenceXml(parcel, unit)).append(locationXml(parcel, unit)).append("</rcdnp>\n");
            }
            return xml.append("</lrcdnp>\n</consulta_dnp>\n").toString();
        }
        Unit unit = unit(parcel, reference);
        if (unit == null) {
            return error("ESTA REFERENCIA CATASTRAL NO EXISTE");
        }
        StringBuilder xml = new StringBuilder(header).append("<control><cudnp>1</cudnp><cucons>").append(unit.rows().length)
                .append("</cucons><cucul>0</cucul></control>\n<bico>\n<bi><idbi><cn>").append(parcel.kind()).append("</cn>")
                .append(referenceXml(parcel, unit)).append("</idbi>").append(locationXml(parcel, unit)).append("<ldt>").append(address(parcel, unit))
                .append("</ldt><debi><luso>").append(unit.use()).append("</luso><sfc>").append(unit.area()).append("</sfc>")
                .append(unit.year() > 0 ? "<ant>" + unit.year() + "</ant>" : "").append("</debi></bi>\n");
        if (!parcel.recintos().isEmpty()) {
            xml.append("<lspr>");
            for (Recinto recinto : parcel.recintos()) {
                xml.append("<spr><cspr>").append((char) ('a' + recinto.number() - 1)).append("</cspr><dspr><ccc>")
                        .append(recinto.cropCode()).append("</ccc><dcc>").append(recinto.crop()).append("</dcc><ip>00</ip><ssp>")
                        .append(Math.round(area(recinto.ring()))).append("</ssp></dspr></spr>");
            }
            xml.append("</lspr>\n");
        }
        return xml.append("</bico>\n</consulta_dnp>\n").toString();
    }

    private static String referenceXml(Parcel parcel, Unit unit) {
        return "<rc><pc1>" + parcel.reference().substring(0, 7) + "</pc1><pc2>" + parcel.reference().substring(7)
                + "</pc2><car>" + unit.car() + "</car><cc1>" + unit.control().charAt(0) + "</cc1><cc2>"
                + unit.control().charAt(1) + "</cc2></rc>";
    }

    private static String locationXml(Parcel parcel, Unit unit) {
        String location;
        if (parcel.kind().equals("RU")) {
            location = "<lors><lorus><cpp><cpo>" + parcel.polygon() + "</cpo><cpa>" + parcel.parcel() + "</cpa></cpp><npa>"
                    + parcel.place() + "</npa></lorus></lors>";
        } else {
            location = "<lous><lourb><dir><cv>" + STREET + "</cv><tv>" + STREET_TYPE + "</tv><nv>" + STREET_NAME + "</nv><pnp>"
                    + parcel.number() + "</pnp></dir><loint>" + (unit.stair().isEmpty() ? "" : "<es>" + unit.stair() + "</es>")
                    + (unit.floor().isEmpty() ? "" : "<pt>" + unit.floor() + "</pt>")
                    + (unit.door().isEmpty() ? "" : "<pu>" + unit.door() + "</pu>") + "</loint><dp>" + POSTAL_CODE
                    + "</dp></lourb></lous>";
        }
        return "<dt><loine><cp>" + PROVINCE + "</cp><cm>" + MUNICIPALITY_INE + "</cm></loine><cmc>" + MUNICIPALITY
                + "</cmc><np>" + PROVINCE_NAME + "</np><nm>" + MUNICIPALITY_NAME + "</nm><locs>" + location + "</locs></dt>";
    }

    static String address(Parcel parcel, Unit unit) {
        String town = MUNICIPALITY_NAME + " (" + PROVINCE_NAME + ")";
        if (parcel.kind().equals("RU")) {
            return "Polígono " + parcel.polygon() + " Parcela " + parcel.parcel() + " " + parcel.place() + ". " + town;
        }
        return STREET_TYPE + " " + STREET_NAME + " " + parcel.number() + (unit.stair().isEmpty() ? "" : " Es:" + unit.stair())
                + (unit.floor().isEmpty() ? "" : " Pl:" + unit.floor()) + (unit.door().isEmpty() ? "" : " Pt:" + unit.door())
                + " " + POSTAL_CODE + " " + town;
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<consulta_dnp xmlns=\"http://www.catastro.meh.es/\">\n"
                + "<control><cuerr>1</cuerr></control>\n<lerr><err><cod>43</cod><des>" + message + "</des></err></lerr>\n</consulta_dnp>\n";
    }

    static String consultaDnploc(Map<String, String> query) {
        if (number(query.getOrDefault("codigoprovincia", "")) == PROVINCE
                && number(query.getOrDefault("codigomunicipio", "")) == MUNICIPALITY
                && number(query.getOrDefault("codigovia", "")) == STREET) {
            for (Parcel parcel : PARCELS) {
                if (parcel.kind().equals("UR") && parcel.number() == number(query.getOrDefault("numero", ""))) {
                    return consultaDnprc(parcel.reference());
                }
            }
        }
        return error("NO EXISTE NINGÚN INMUEBLE CON LOS PARÁMETROS INDICADOS");
    }

    // Sede Catastro

    static String municipalities(String body) {
        boolean listed = number(jsonValue(body, "provincia")) == PROVINCE
                && MUNICIPALITY_NAME.contains(jsonValue(body, "filtro").toUpperCase(Locale.ROOT));
        return "{\"d\":[" + (listed ? "{\"__type\":\"Municipio\",\"Denominacion\":" + quote(MUNICIPALITY_NAME) + ",\"Codigo\":\""
                + MUNICIPALITY + "\",\"CodigoINE\":\"" + MUNICIPALITY_INE + "\",\"Provincia\":" + PROVINCE + "}" : "") + "]}";
    }

    static String streets(String body) {
        boolean listed = number(jsonValue(body, "provincia")) == PROVINCE && number(jsonValue(body, "municipio")) == MUNICIPALITY
                && STREET_FULL_NAME.contains(jsonValue(body, "filtro").toUpperCase(Locale.ROOT));
        return "{\"d\":[" + (listed ? "{\"__type\":\"Via\",\"DenominacionCompleta\":" + quote(STREET_FULL_NAME) + ",\"Denominacion\":"
                + quote(STREET_NAME) + ",\"TipoVia\":" + quote(STREET_TYPE) + ",\"Codigo\":" + STREET + "}" : "") + "]}";
    }

    static String unitPage(Map<String, String> query) {
        String reference = query.getOrDefault("refc", "");
        Parcel parcel = parcel(reference);
        Unit unit = unit(parcel, reference);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Consulta descriptiva"
                + "</title></head><body>\n");
        if (unit == null || number(query.getOrDefault("del", "")) != PROVINCE
                || number(query.getOrDefault("mun", "")) != MUNICIPALITY) {
            return html.append("<p>No existe ningún inmueble con la referencia indicada</p>\n</body></html>\n").toString();
        }
        html.append("<h1>").append(parcel.reference()).append(unit.car()).append(unit.control()).append("</h1>\n<p>")
                .append(address(parcel, unit)).append("</p>\n<table id=\"ctl00_Contenido_tblLocales\">\n<tr><th>Uso principal</th>"
                        + "<th>Escalera</th><th>Planta</th><th>Puerta</th><th>Superficie m²</th><th>Tipo Reforma</th><th>Fecha Reforma</th></tr>\n");
        for (String[] row : unit.rows()) {
            html.append("<tr>");
            for (String cell : row) {
                html.append("<td>").append(cell).append("</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</table>\n</body></html>\n").toString();
    }

    static Projection linear(double south, double west, double north, double east, int width, int height) {
        return (latitude, longitude) -> new Point2D.Double((longitude - west) / (east - west) * width,
                (north - latitude) / (north - south) * height);
    }

    static Path2D.Double path(double[][] ring, Projection projection) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < ring.length; i++) {
            Point2D.Double point = projection.apply(ring[i][0], ring[i][1]);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        path.closePath();
        return path;
    }

    static Graphics2D graphics(BufferedImage image) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return graphics;
    }

    static Reply parcelImage(Map<String, String> query) throws IOException {
        Parcel parcel = parcel(query.getOrDefault("refcat", ""));
        int width = number(query.getOrDefault("anchopixels", "")), height = number(query.getOrDefault("altopixels", ""));
        if (parcel == null || width <= 0 || height <= 0 || width > 4096 || height > 4096) {
            return notFound();
        }
        double[] bounds = bounds(parcel.ring());
        double scale = Math.cos(Math.toRadians(bounds[0]));
        double metresPerPixel = 1.25 * Math.max((bounds[3] - bounds[1]) * scale / width, (bounds[2] - bounds[0]) / height);
        double latitude = (bounds[0] + bounds[2]) / 2, longitude = (bounds[1] + bounds[3]) / 2;
        double halfHeight = metresPerPixel * height / 2, halfWidth = metresPerPixel * width / 2 / scale;
        Projection projection = linear(latitude - halfHeight, longitude - halfWidth, latitude + halfHeight, longitude + halfWidth, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = graphics(image);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setStroke(new BasicStroke(1));
        for (Parcel other : PARCELS) {
            graphics.setColor(Color.GRAY);
            graphics.draw(path(other.ring(), projection));
        }
        Path2D.Double outline = path(parcel.ring(), projection);
        graphics.setColor(new Color(255, 220, 200));
        graphics.fill(outline);
        graphics.setColor(new Color(200, 0, 0));
        graphics.setStroke(new BasicStroke(2));
        graphics.draw(outline);
        graphics.dispose();
        return image(image, "png");
    }

    static Reply cadastreMap(Map<String, String> query) throws IOException {
        String[] box = query.getOrDefault("bbox", "").split(",");
        int width = number(query.getOrDefault("width", "")), height = number(query.getOrDefault("height", ""));
        if (box.length < 4 || width <= 0 || height <= 0 || width > 4096 || height > 4096) {
            return new Reply(400, "text/plain", "BBOX, WIDTH and HEIGHT needed".getBytes(StandardCharsets.UTF_8));
        }
        // WMS 1.3.0 in EPSG:4326 orders the box by the CRS's axes: latitude first.
        double south = Double.parseDouble(box[0]), west = Double.parseDouble(box[1]);
        double north = Double.parseDouble(box[2]), east = Double.parseDouble(box[3]);
        Projection projection = linear(south, west, north, east, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = graphics(image);
        graphics.setStroke(new BasicStroke(2));
        for (Parcel parcel : PARCELS) {
            if (crosses(parcel.ring(), south, west, north, east)) {
                Path2D.Double outline = path(parcel.ring(), projection);
                graphics.setColor(new Color(255, 200, 120, 90));
                graphics.fill(outline);
                graphics.setColor(new Color(180, 0, 0));
                graphics.draw(outline);
            }
        }
        graphics.dispose();
        return image(image, "png");
    }

    static Reply orthophoto(int zoom, int column, int row) throws IOException {
        double tiles = Math.pow(2, zoom);
        Projection projection = (latitude, longitude) -> {
            double phi = Math.toRadians(latitude);
            return new Point2D.Double(((longitude + 180) / 360 * tiles - column) * 256,
                    ((1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * tiles - row) * 256);
        };
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // The IGN service serves aerial imagery; each tile here is instead a flat earth
                // colour shaded by a sine and cosine of the pixel position, with the stored
                // parcels and recintos painted over it.
                double shade = 12 * Math.sin((column * 256.0 + x) / 23) * Math.cos((row * 256.0 + y) / 31);
                image.setRGB(x, y, new Color((int) (158 + shade), (int) (146 + shade), (int) (108 + shade)).getRGB());
            }
        }
        Graphics2D graphics = graphics(image);
        double west = tileLongitude(column, zoom), east = tileLongitude(column + 1, zoom);
        double north = tileLatitude(row, zoom), south = tileLatitude(row + 1, zoom);
        for (Parcel parcel : PARCELS) {
            if (!crosses(parcel.ring(), south, west, north, east)) {
                continue;
            } else if (parcel.recintos().isEmpty()) {
                graphics.setColor(new Color(176, 92, 70));
                graphics.fill(path(parcel.ring(), projection));
            }
            for (Recinto recinto : parcel.recintos()) {
                graphics.setColor(recinto.use().equals("TA") ? new Color(196, 176, 116) : new Color(104, 136, 72));
                graphics.fill(path(recinto.ring(), projection));
            }
        }
        graphics.dispose();
        return image(image, "jpg");
    }

    // SIGPAC

    static Reply sigpacList(String[] path) {
        List<String> entries = new ArrayList<>();
        int province = path.length > 1 ? number(path[1]) : -1;
        int municipality = path.length > 2 ? number(path[2]) : -1, polygon = path.length > 3 ? number(path[3]) : -1;
        if (province != PROVINCE) {
            return notFound();
        } else if (path[0].equals("municipios") && path.length == 2) {
            entries.add(entity(MUNICIPALITY_NAME, MUNICIPALITY, null, bounds(PARCELS.stream().map(Parcel::ring).toArray(double[][][]::new))));
        } else if (path[0].equals("poligonos") && path.length == 3 && municipality == MUNICIPALITY) {
            Map<Integer, List<double[][]>> polygons = new TreeMap<>();
            for (Parcel parcel : PARCELS) {
                if (parcel.polygon() > 0) {
                    polygons.computeIfAbsent(parcel.polygon(), key -> new ArrayList<>()).add(parcel.ring());
                }
            }
            polygons.forEach((number, rings) -> entries.add(entity(String.valueOf(number), number, null, bounds(rings.toArray(new double[0][][])))));
        } else if (path[0].equals("parcelas") && path.length == 4 && municipality == MUNICIPALITY) {
            for (Parcel parcel : PARCELS) {
                if (parcel.polygon() > 0 && parcel.polygon() == polygon) {
                    String key = String.format("%02d%03d%03d%05d", PROVINCE, MUNICIPALITY, parcel.polygon(), parcel.parcel());
                    entries.add(entity(String.valueOf(parcel.parcel()), parcel.parcel(), key, bounds(parcel.ring())));
                }
            }
        }
        return entries.isEmpty() ? notFound() : text("application/json", "[" + String.join(",", entries) + "]");
    }

    private static String entity(String name, int code, String key, double[] bounds) {
        return "{\"nombre\":" + quote(name) + ",\"codigo\":" + code + (key == null ? "" : ",\"dn_pk\":" + key) + ",\"x1\":"
                + bounds[1] + ",\"y1\":" + bounds[0] + ",\"x2\":" + bounds[3] + ",\"y2\":" + bounds[2] + "}";
    }

    static Reply recintoTile(String[] path) {
        if (path.length != 3) {
            return notFound();
        }
        int zoom = number(path[0]), x = number(path[1]), y = number(path[2]);
        double west = tileLongitude(x, zoom), east = tileLongitude(x + 1, zoom);
        double north = tileLatitude(y, zoom), south = tileLatitude(y + 1, zoom);
        List<String> features = new ArrayList<>();
        for (Parcel parcel : PARCELS) {
            for (Recinto recinto : parcel.recintos()) {
                if (!crosses(recinto.ring(), south, west, north, east)) {
                    continue;
                }
                StringBuilder coordinates = new StringBuilder();
                for (int i = 0; i <= recinto.ring().length; i++) {
                    double[] vertex = recinto.ring()[i % recinto.ring().length];
                    coordinates.append(i == 0 ? "" : ",").append("[").append(vertex[1]).append(",").append(vertex[0]).append("]");
                }
                features.add("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[" + coordinates + "]]},\"properties\":{"
                        + "\"provincia\":" + PROVINCE + ",\"municipio\":" + MUNICIPALITY + ",\"agregado\":0,\"zona\":0,"
                        + "\"poligono\":" + parcel.polygon() + ",\"parcela\":" + parcel.parcel() + ",\"recinto\":" + recinto.number()
                        + ",\"uso_sigpac\":" + quote(recinto.use()) + ",\"superficie\":"
                        + String.format(Locale.ROOT, "%.4f", area(recinto.ring()) / 10000) + "}}");
            }
        }
        return text("application/json", "{\"type\":\"FeatureCollection\",\"features\":[" + String.join(",", features) + "]}");
    }

    // Sentinel and canvas NDVI

    static double ndvi(double latitude, double longitude, int week) {
        // The real NDVI service derives values from Sentinel-2 imagery; here they come from this
        // formula of week and position, clamped to the range -1 to 1.
        double season = Math.cos(2 * Math.PI * (week - 15) / 52.0);
        double place = Math.sin(latitude * 3000) * Math.cos(longitude * 2500);
        return Math.max(-1, Math.min(1, 0.42 + 0.22 * season + 0.08 * place));
    }

    static Reply ndvi(String json) throws IOException {
        String body = json.replace("\\/", "/");
        Matcher scene = Pattern.compile("processing_gc/([^/\"]+)/(\\d+)/(\\d+)").matcher(body);
        if (!scene.find() || !available(scene.group(1), scene.group(2), scene.group(3))) {
            return notFound();
        }
        int year = Integer.parseInt(scene.group(2)), week = Integer.parseInt(scene.group(3));
        List<double[]> vertices = new ArrayList<>();
        int key = body.indexOf("\"coords\""), start = body.indexOf('[', key), end = body.indexOf("]]", start);
        Matcher pair = Pattern.compile("\\[\\s*(-?[0-9.Ee+-]+)\\s*,\\s*(-?[0-9.Ee+-]+)\\s*]")
                .matcher(key < 0 || start < 0 || end < 0 ? "" : body.substring(start + 1, end + 1));
        while (pair.find()) {
            vertices.add(new double[]{Double.parseDouble(pair.group(2)), Double.parseDouble(pair.group(1))});
        }
        if (vertices.size() < 3) {
            return new Reply(400, "text/plain", "coords needs a polygon".getBytes(StandardCharsets.UTF_8));
        }
        double[][] ring = vertices.toArray(new double[0][]);
        double[] bounds = bounds(ring);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            for (int k = 0; k < 10; k++) {
                double latitude = bounds[0] + (i + 0.5) / 10 * (bounds[2] - bounds[0]);
                double longitude = bounds[1] + (k + 0.5) / 10 * (bounds[3] - bounds[1]);
                if (inside(ring, latitude, longitude)) {
                    values.add(String.format(Locale.ROOT, "%.4f", ndvi(latitude, longitude, week)));
                }
            }
        }
        for (double[] vertex : values.isEmpty() ? ring : new double[0][]) {
            values.add(String.format(Locale.ROOT, "%.4f", ndvi(vertex[0], vertex[1], week)));
        }
        int size = Math.max(16, Math.min(256, number(jsonValue(body, "tilesize")) > 0 ? number(jsonValue(body, "tilesize")) : 256));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double latitude = bounds[2] - (y + 0.5) / size * (bounds[2] - bounds[0]);
                double longitude = bounds[1] + (x + 0.5) / size * (bounds[3] - bounds[1]);
                if (inside(ring, latitude, longitude)) {
                    double value = ndvi(latitude, longitude, week) + 0.1;
                    image.setRGB(x, y, Color.HSBtoRGB((float) Math.max(0, Math.min(1, value)) / 3, 0.85f, 0.85f));
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        LocalDate date = LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
        return text("application/json", "{\"indicesNDVI\":[" + String.join(",", values) + "],\"imagedata\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\",\"satellite\":{\"name\":\"Sentinel-2\",\"tile\":"
                + quote(scene.group(1)) + ",\"year\":" + year + ",\"week\":" + week + ",\"date\":\"" + date + "\"}}");
    }
}
