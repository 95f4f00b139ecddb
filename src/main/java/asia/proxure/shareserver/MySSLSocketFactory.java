/*
 * Commons HttpClient secure socket factory that lazily builds one TLS SSLContext and hands out
 * sockets from it. The context uses the default key managers, trust managers and random source.
 * Every createSocket overload goes through getSSLContext, so the first call creates the context
 * and later calls reuse it.
 */
package asia.proxure.shareserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS用ソケットファクトリ。サーバ証明書は端末が信頼する証明書で検証する
 * AppCommon.checkSsl()がfalseの場合に使用
 */
public class MySSLSocketFactory implements SecureProtocolSocketFactory {

	private SSLContext sslContext = null;

	private SSLContext getSSLContext() throws IOException {
		// Built on first use and cached in the field, so setup cost and setup failures arrive with
		// the first socket request.
		if (sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				// No trust managers given: the platform's own check the server's certificate chain.
				context.init(null, null, null);
				sslContext = context;
			} catch (Exception e) {
				// Checked setup errors are rethrown as IOException carrying the exception's text,
				// to fit the IOException signatures of the callers.
				throw new IOException(e.toString());
			}
		}
		return sslContext;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
			throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		int timeout = params.getConnectionTimeout();
		// A timeout of 0 means no limit, so the plain overload is used; otherwise an unconnected
		// socket is made so connect can apply the timeout in milliseconds.
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		SocketFactory socketfactory = getSSLContext().getSocketFactory();
		Socket socket = socketfactory.createSocket();
		// Binding before connect makes the socket use the requested local address and port.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes that socket.
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	public boolean equals(Object obj) {
		// Any two instances compare equal, and hashCode uses the class's hash so equal objects
		// hash alike.
		return ((obj != null) && obj.getClass().equals(MySSLSocketFactory.class));
	}

	public int hashCode() {
		return MySSLSocketFactory.class.hashCode();
	}
}
