/*
 * Stand-in for the web.example server that LicenseChecker and ReportUploader call, listening on
 * 127.0.0.1 port 80. /license.php always refuses (an ERROR line); /error.php takes the crash
 * report's form post and prints its fields. Run as: java stubs/WebExampleServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class WebExampleServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/license.php", exchange -> {
			System.out.println("license.php " + exchange.getRequestURI().getRawQuery());
			reply(exchange, "ERROR 1\n");
		});
		server.createContext("/error.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : body.split("&"))
				System.out.println("error.php " + URLDecoder.decode(field, StandardCharsets.UTF_8));
			reply(exchange, "OK\n");
		});
		server.start();
		System.out.println("web.example stand-in listening on 127.0.0.1:" + port);
	}

	static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
