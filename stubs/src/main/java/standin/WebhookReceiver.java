/* Stand-in for the chat service's webhook endpoint: prints each body posted to it and answers 204. */
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class WebhookReceiver {

    /** Listens on 127.0.0.1 at the port (0: any free one), hands on each body and answers the status. */
    public static HttpServer start(int port, int status, Consumer<String> bodies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            bodies.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), 204, System.out::println);
        System.out.println("Webhook receiver at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
