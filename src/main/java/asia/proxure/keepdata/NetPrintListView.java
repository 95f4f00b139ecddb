/*
 * Shows the server's net print list page in a WebView, once a network check passes. onCreate
 * installs a custom title bar and the layout, then loadWebHtml builds an HTTPS URL from the stored
 * login server host, port and authorization value, which is sent as the UserKey query parameter.
 * The WebViewClient keeps links to that same host and port inside the WebView and adds UserKey to
 * them again; any other URL gets the default handling. A progress dialog is shown after loadUrl
 * and dismissed by onPageFinished, and both paths use the m_dlgProg field.
 */
package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import asia.proxure.keepdata.util.CommPreferences;

import jp.co.fendelia.R;

/**
 * ネットプリント一覧画面
 *
 */
public class NetPrintListView extends BaseActivity {
	// Web表示
	private WebView netPrintSetView;

	/**
	 * Progress dialog shown while the page loads. Null means no dialog is showing, and both the
	 * show and dismiss paths test it, so at most one dialog exists.
	 */
	private ProgressDialog m_dlgProg = null;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		// The custom title feature has to be requested before setContentView. MyActionBar then
		// fills that title with the screen name.
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.netprintlistview);

		MyActionBar myactionbar = new MyActionBar(w);
		myactionbar.dispActionBar(R.string.set_netprint, false);

		netPrintSetView = (WebView) findViewById(R.id.webview_setnetprint);

		loadWebHtml();
	}

	/**
	 * WEB画面読み込み
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebHtml() {
		// With no connection, only the network dialog is shown and the WebView stays empty.
		if (!CommShowDialog.isNetworkConnected(NetPrintListView.this)) {
			CommShowDialog.netWorkDialog(NetPrintListView.this);
		} else {
			try {
				CommPreferences sharePrefs = new CommPreferences(
						NetPrintListView.this);
				String auth = sharePrefs.getAuthorization();
				// Host and port are trimmed strings, so later they can be compared with a parsed
				// link URL. The first URL is built from the untrimmed values.
				final String serverHost = String.valueOf(sharePrefs.getLoginServerIp()).trim();
				final String serverPort = String.valueOf(sharePrefs.getLoginServerPort()).trim();
				String url = "https://" + sharePrefs.getLoginServerIp() + ":"
						+ sharePrefs.getLoginServerPort()
						+ "/Web/NetPrint/InfoListSmart.jsp?UserKey=" + auth;

				netPrintSetView.getSettings().setJavaScriptEnabled(true);

				netPrintSetView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning false lets the WebView load a foreign URL itself, with no
						// UserKey added.
						if (!isLoginServerUrl(url, serverHost, serverPort)) {
							return false;
						}
						// 遷移先URLにUserKeyを付けてこのWebViewで読み込む
						view.loadUrl(url + (url.indexOf('?') >= 0 ? "&" : "?") + "UserKey=" + auth);
						// Returning true stops the WebView from also loading the original URL. For
						// example, a server link /a becomes /a?UserKey=..., and /a?x=1 becomes
						// /a?x=1&UserKey=...
						return true;
					}

					// ページ読み込み終わった場合
					@Override
					public void onPageFinished(WebView view, String url) {
						// ダイアログを外す
						if (m_dlgProg != null) {
							m_dlgProg.dismiss();
							// Cleared so that a later load can show a new dialog.
							m_dlgProg = null;
						}
					}
				});
				netPrintSetView.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, final JsResult result) {

						return super.onJsAlert(view, url, message, result);
					}
				});

				// Clearing the cache, disk files included, makes each opening fetch the list from
				// the server.
				netPrintSetView.clearCache(true);
				netPrintSetView.loadUrl(url);

				// 進捗ダイアログ
				if (m_dlgProg == null) {
					// Indeterminate and not cancelable, so the dialog stays until onPageFinished
					// dismisses it.
					m_dlgProg = ProgressDialog.show(NetPrintListView.this,
							null, getString(R.string.proc_net), true, false);
				}
			} catch (Exception ex) {
				// A failure during setup is only printed, and the screen stays as it is.
				ex.printStackTrace();
			}
		}
	}

	private static boolean isLoginServerUrl(String url, String host, String port) {
		Uri uri = Uri.parse(url);
		if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
				|| !uri.getHost().equalsIgnoreCase(host)) {
			return false;
		}
		int uriPort = uri.getPort() == -1 ? 443 : uri.getPort();
		return String.valueOf(uriPort).equals(port);
	}
}
