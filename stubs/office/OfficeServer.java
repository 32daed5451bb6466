/*
 * Stand-in for the office server, which can't be had here: a small HTTP server on the JDK's
 * built-in one, on this machine's loopback. GET .../<name> answers the file <name> of the data
 * folder (the tables as <entity>.xml, version_autoventa.txt and the program's apk), or 404; POST
 * .../<name> keeps the body as <name> in the uploads folder. The tables (*.xml) need the user and
 * password as HTTP Basic authentication, or the answer is 401; the update files are fetched
 * without, as the program does.
 * java -cp target/classes office.OfficeServer <port> <data folder> <uploads folder> <user> <password>
 */
package office;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class OfficeServer {

	private final HttpServer server;

	public OfficeServer(int port, final File datos, final File recibidos, String usuario, String password)
			throws IOException {
		final String autorizacion = "Basic " + Base64.getEncoder()
				.encodeToString((usuario + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String nombre = path.substring(path.lastIndexOf('/') + 1);
			if (nombre.endsWith(".xml") && !autorizacion.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				responder(exchange, 401, new byte[0]);
			} else if (exchange.getRequestMethod().equals("POST")) {
				recibidos.mkdirs();
				Files.write(new File(recibidos, nombre).toPath(), exchange.getRequestBody().readAllBytes());
				responder(exchange, 200, new byte[0]);
			} else if (new File(datos, nombre).isFile()) {
				responder(exchange, 200, Files.readAllBytes(new File(datos, nombre).toPath()));
			} else {
				responder(exchange, 404, new byte[0]);
			}
		});
		server.start();
	}

	private static void responder(HttpExchange exchange, int codigo, byte[] cuerpo) throws IOException {
		exchange.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		OfficeServer server = new OfficeServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]),
				args[3], args[4]);
		System.out.println("Office server on 127.0.0.1:" + server.getPort());
	}
}
