/*
 * Stand-in tile server for the map (est.map.tileprovider.TileProvider). HTTP on 127.0.0.1; any
 * path ending in /<z>/<x>/<y> or /<z>/<x>/<y>.png answers a 256x256 PNG of one light colour that tells
 * the zoom level apart (colorFor(z)); anything else gets 404. The map uses it when its setting
 * "tileUrl" (prefs "themap") is http://127.0.0.1:<port>/{z}/{x}/{y}.png.
 * Start: java stubs.TileServer [port]  (or -Dtileserver.port=<port>; default 8090)
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {

    static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)(\\.png)?");

    /** Colour of every pixel of the tiles at zoom level z (opaque RGB, pale, so that markers stand out). */
    public static int colorFor(int z) {
        return 0xff000000 | java.awt.Color.HSBtoRGB((z % 12) / 12f, 0.2f, 1f);
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
            if (!m.matches()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            int z = Integer.parseInt(m.group(1));
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            int rgb = colorFor(z);
            for (int y = 0; y < 256; y++)
                for (int x = 0; x < 256; x++)
                    image.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("tileserver.port", 8090);
        start(port);
        System.out.println("tile server on 127.0.0.1:" + port);
    }
}
