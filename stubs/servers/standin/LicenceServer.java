// Stand-in for the licence server (the real one can't be had here). It refuses every request: the
// Login call (GET /Storage9/PALPrivateStorage/account/<id>) and everything else get 403 with error
// code PE006, which CommLisence maps to 403 and LoginView shows as its licence error. Nothing is
// ever accepted, whatever is sent.
// Start: java standin.LicenceServer [port=8444] [keystore=target/standin-licence.p12]
package standin;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

	private static final byte[] REFUSAL = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>PE006</Code>"
			+ "<Message>Refused by the licence server stand-in</Message></Error>").getBytes(StandardCharsets.UTF_8);

	private final HttpsServer server;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8444;
		start(port, new File(args.length > 1 ? args[1] : "target/standin-licence.p12"));
		System.out.println("licence stand-in (refuses everything) on https://127.0.0.1:" + port);
	}

	public static LicenceServer start(int port, File keystore) throws Exception {
		return new LicenceServer(StorageServer.https(port, keystore));
	}

	private LicenceServer(HttpsServer server) {
		this.server = server;
		server.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
			ex.sendResponseHeaders(403, REFUSAL.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(REFUSAL);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
