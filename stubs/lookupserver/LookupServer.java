// Stand-in for the public IP-lookup service, on this machine: /json answers the caller's address with
// the row of its longest prefix in a table file (prefix, country, state, city, lat, lon, flag, colour:
// tab-separated); /flags/FLAG.png is a solid image in that colour. Run: java LookupServer.java TABLE PORT
package lookupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class LookupServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/json");
    }

    /** Serves the table on 127.0.0.1 at the port, or at a free one for 0. */
    public static HttpServer start(Path table, int port) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(table)) {
            rows.add(line.split("\t"));
        }
        // Bound to the loopback address only, so unlike the public service, which answers callers
        // over the internet, every caller seen here has a loopback address, and only a table
        // prefix of that form can match; any other row is never returned.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] row = null;
            for (String[] candidate : rows) {
                if (ip.startsWith(candidate[0]) && (row == null || candidate[0].length() > row[0].length())) {
                    row = candidate;
                }
            }
            if (row == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String flags = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/flags/" + row[6];
            String json = "{\"ip\":" + quote(ip) + ",\"country\":" + quote(row[1]) + ",\"state\":" + quote(row[2])
                    + ",\"city\":" + quote(row[3]) + ",\"location\":{\"lat\":" + row[4] + ",\"lon\":" + row[5]
                    + "},\"flags\":{\"png\":" + quote(flags + ".png") + ",\"svg\":" + quote(flags + ".svg") + "}}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/flags/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/flags/".length());
            for (String[] row : rows) {
                if (name.equals(row[6] + ".png")) {
                    BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
                    Graphics graphics = image.getGraphics();
                    graphics.setColor(Color.decode(row[7]));
                    graphics.fillRect(0, 0, 48, 32);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    send(exchange, 200, "image/png", png.toByteArray());
                    return;
                }
            }
            send(exchange, 404, "text/plain", new byte[0]);
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
