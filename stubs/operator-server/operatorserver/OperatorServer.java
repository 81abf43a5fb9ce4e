// Stand-in for the bus operator's server, which can't be had here: it serves the CIC list, the
// versions and the network, contacts and information of an operator or CIC from its own data file
// (operator-data.json beside this folder), chosen by the ids asked for. Started by the tests on the
// port of the app's url_base_production (8089), or alone through main().
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * GET /cics?operatorId=1        the CICs of an operator (404 for an unknown operator)
 * GET /versions?operatorId=1    the data versions of an operator
 * GET /network?id=7             zones, distritos, concelhos, freguesias, stops and lines (with
 *                               their stop-lines) of an operator or CIC
 * GET /contacts?id=7            its contacts with their items
 * GET /information?id=7         its information categories with their contents
 * Unknown ids answer 404.
 */
public class OperatorServer
{
    public static final int DEFAULT_PORT = 8089;
    public static final String DATA_FILE = "stubs/operator-server/operator-data.json";

    private final HttpServer server;
    private final JsonObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Serves the data file, found from the project folder, on localhost at port.
     */
    public static OperatorServer start (int port) throws IOException
    {
        return new OperatorServer(port, Paths.get(DATA_FILE));
    }

    private OperatorServer (int port, Path dataFile) throws IOException
    {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8))
        {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/cics", query -> cics(query.apply("operatorId")));
        handle("/versions", query -> member(operator(query.apply("operatorId")), "versions"));
        handle("/network", query -> member(source(query.apply("id")), "network"));
        handle("/contacts", query -> member(source(query.apply("id")), "contacts"));
        handle("/information", query -> member(source(query.apply("id")), "information"));
        server.start();
    }

    public void stop ()
    {
        server.stop(0);
    }

    /**
     * The paths and queries asked for so far, in order, like "/network?id=7".
     */
    public List<String> requests ()
    {
        return requests;
    }

    private void handle (String path, Function<Function<String, String>, JsonElement> answer)
    {
        server.createContext(path, exchange ->
        {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
            JsonElement body = null;
            if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().equals(path))
            {
                body = answer.apply(name -> parameter(query, name));
            }
            reply(exchange, body);
        });
    }

    private static void reply (HttpExchange exchange, JsonElement body) throws IOException
    {
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static String parameter (String query, String name)
    {
        if (query == null) return null;
        for (String pair : query.split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8).equals(name))
            {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private JsonObject operator (String id)
    {
        for (JsonElement operator : data.getAsJsonArray("operators"))
        {
            if (operator.getAsJsonObject().get("id").getAsString().equals(id)) return operator.getAsJsonObject();
        }
        return null;
    }

    private JsonArray cics (String operatorId)
    {
        if (operator(operatorId) == null) return null;
        JsonArray cics = new JsonArray();
        for (JsonElement cic : data.getAsJsonArray("cics"))
        {
            if (cic.getAsJsonObject().get("operatorId").getAsString().equals(operatorId)) cics.add(cic);
        }
        return cics;
    }

    private JsonObject source (String id)
    {
        JsonObject sources = data.getAsJsonObject("sources");
        return id != null && sources.has(id) ? sources.getAsJsonObject(id) : null;
    }

    private static JsonElement member (JsonObject object, String name)
    {
        return object == null ? null : object.get(name);
    }

    /**
     * Starts the server on the port given (8089 by default) until the process is stopped. Run it
     * from the project folder, where it finds its data file.
     */
    public static void main (String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Operator server stand-in on http://localhost:" + port + "/");
    }
}
