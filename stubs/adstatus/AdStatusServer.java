/*
 * Plain stand-in for the ad-status server (an ad service that can't be had here): see the README.
 * It is reached as the game JVM's HTTP proxy, so the game's own URL stays as it is.
 */
package adstatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Answers every request on 127.0.0.1 with the header VservAppAdsEnabled set to the value it was
 * started with, and prints each request's method, URL, smAppId and RequestCode.
 */
public final class AdStatusServer {

    /** Usage: AdStatusServer PORT VALUE, for example 8642 Yes. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("ad-status stand-in on 127.0.0.1:" + args[0] + " answering " + args[1]);
    }

    public static HttpServer start(int port, final String adsEnabled) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " smAppId=" + exchange.getRequestHeaders().getFirst("smAppId")
                    + " RequestCode=" + exchange.getRequestHeaders().getFirst("RequestCode"));
            InputStream in = exchange.getRequestBody();
            while (in.read() != -1) {
            }
            byte[] body = "OK".getBytes("UTF-8");
            exchange.getResponseHeaders().set("VservAppAdsEnabled", adsEnabled);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }
}
