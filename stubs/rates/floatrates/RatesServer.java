/*
 * Stand-in for the exchange-rate server (www.floatrates.com) that network/xmlReader downloads its
 * rates from; that server can't be reached here. It answers GET /daily/<CODE>.xml on loopback with
 * the rates for that base currency, worked out from the table in rates.properties beside it (how
 * many units of each currency one euro buys): rate = table[target] / table[base]. A code the table
 * lacks gets 404.
 *
 * The app reaches it through the JVM's proxy settings, so xmlReader stays as it is:
 *   java -cp target/test-classes floatrates.RatesServer 8099
 *   ... then run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099
 */
package floatrates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatesServer implements Closeable {

    private static final Pattern DAILY = Pattern.compile("/daily/([A-Z]{3})\\.xml");

    private final Properties table = new Properties();
    private final HttpServer server;

    /** Serves on the given loopback port; 0 takes a free one. */
    public RatesServer(int port) throws IOException {
        try (InputStream in = RatesServer.class.getResourceAsStream("rates.properties")) {
            table.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher daily = DAILY.matcher(exchange.getRequestURI().getPath());
        boolean known = daily.matches() && table.containsKey(daily.group(1));
        byte[] body = (known ? rates(daily.group(1)) : "not found\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", known ? "text/xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(known ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The daily rates document for one base currency: an item per other currency. */
    String rates(String base) {
        double perEuro = Double.parseDouble(table.getProperty(base));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<channel>\n<title>Daily rates for ")
                .append(base).append("</title>\n");
        for (String target : new TreeSet<>(table.stringPropertyNames())) {
            if (!target.equals(base)) {
                double rate = Double.parseDouble(table.getProperty(target)) / perEuro;
                xml.append("<item>\n<baseCurrency>").append(base).append("</baseCurrency>\n<targetCurrency>").append(target)
                        .append("</targetCurrency>\n<exchangeRate>").append(String.format(Locale.US, "%.6f", rate))
                        .append("</exchangeRate>\n</item>\n");
            }
        }
        return xml.append("</channel>\n").toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RatesServer server = new RatesServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("rates server on 127.0.0.1:" + server.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
