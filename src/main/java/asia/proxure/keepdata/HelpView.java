package asia.proxure.keepdata;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import asia.proxure.keepdata.util.FileTypeAnalyzer;
import asia.proxure.keepdata.util.ResouceValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jp.co.fendelia.R;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class HelpView extends BaseActivity {
	private ProgressDialog m_dlgProg = null;
	final Handler m_notify_handler = new Handler();
	private WebView helpView = null;
	/**
	 * Starts as the intent path. The unzip thread replaces it with the extracted page path, an
	 * empty string when no page matched, or null on failure.
	 */
	private String loadUrl = "";
	private String titleName = "";
	
	final Runnable run_procFinished = new Runnable(){
		@Override
		public void run() {
			// Null and empty both close the activity; only a real path is loaded.
			if (loadUrl == null) {
				ActivityManager.finishActivty(HelpView.this.getClass().getSimpleName(), HelpView.this);
			} else if ("".equals(loadUrl)) {
				ActivityManager.finishActivty(HelpView.this.getClass().getSimpleName(), HelpView.this);
			} else {
				loadUrl = "file://" + loadUrl;
				helpView.loadUrl(loadUrl);
			}
		}
	};

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = this.getWindow();
		// The custom title feature must be requested before setContentView.
		win.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		helpView = new WebView(getApplicationContext());
		setContentView(helpView);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleName = extras.getString("TITLE_NAME");
			loadUrl = extras.getString("LOAD_URL");
		}

		MyActionBar mActionBar = new MyActionBar(win);
		mActionBar.dispActionBar(ResouceValue.topHelp(), true);
		// A null or empty title keeps the default help title.
		if (titleName != null && !"".equals(titleName)) {
			mActionBar.setTitle(titleName);
		}

		mActionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});

		helpView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		helpView.requestFocus();
		helpView.getSettings().setJavaScriptEnabled(true);
		//local js読み込み許可
		helpView.getSettings().setAllowFileAccess(true);
		helpView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		helpView.getSettings().setAllowFileAccessFromFileURLs(false);
		helpView.getSettings().setSupportZoom(true);
		// The minimum initial scale with overview mode and a wide viewport starts the page zoomed
		// out to fit.
		helpView.setInitialScale(1);
		helpView.getSettings().setLoadWithOverviewMode(true);
		helpView.getSettings().setUseWideViewPort(true);
		helpView.getSettings().setBuiltInZoomControls(true);
		helpView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            // Reuses the dialog already shown for unzipping, so one dialog spans extraction
	            // and load and onPageFinished dismisses it.
	            if (m_dlgProg == null) {
	            	m_dlgProg = ProgressDialog.show(HelpView.this, null, getString(R.string.proc_load), true, false);
	            }
			}
			@Override
            public void onPageFinished(WebView view, String url) {
				if (m_dlgProg != null) {
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages reached by following a link start at 65 percent; returning the default
				// result lets the WebView load them itself.
				view.setInitialScale(65);
				return super.shouldOverrideUrlLoading(view, url);
			}
	    });

		if (titleName != null && FileTypeAnalyzer.isEHtml(titleName)) {
			if (m_dlgProg == null) {
				m_dlgProg = ProgressDialog.show(HelpView.this, null, getString(R.string.proc_load), true, false);
			}
			FileUnzipThread autoThread = new FileUnzipThread();
			autoThread.start();
		} else {
			helpView.loadUrl(loadUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bKey = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (helpView.canGoBack() && !helpView.getUrl().startsWith("file://")) {
				helpView.goBack();
			} else {
				ActivityManager.finishActivty(this.getClass().getSimpleName(), HelpView.this);
			}
			bKey = true;
		}
		return bKey;
	}

	@Override
	public void onDestroy() {
		if (m_dlgProg != null) {
			m_dlgProg.dismiss();
			m_dlgProg = null;
		}
		super.onDestroy();
	}

	private void displayOptionsMenu(View targetView) {
		List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();
		DialogItemBean dib = new DialogItemBean();
		// 999 is the only item id and selects Close.
		dib.setIndex(999);
		dib.setItemName(getString(ResouceValue.btnComClose()));
		menuItems.add(dib);

		MyActionBar.MyPopupMenu mPopupMenu = new MyActionBar.MyPopupMenu(HelpView.this, targetView);
		mPopupMenu.setmMenuItems(menuItems);
		mPopupMenu.showPopupView();
		mPopupMenu.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				int itemId = menuItems.get(positon).getIndex();
				switch (itemId) {
				case 999:
					ActivityManager.finishActivty(HelpView.this.getClass().getSimpleName(), HelpView.this);
					break;
				}
			}
		});
	}
	
	private class FileUnzipThread extends Thread {
		@Override
		public void run() {
			String path;
			// Any exception, including one from unZip, sets loadUrl to null so run_procFinished
			// closes the activity.
			try {
				path = unZip(new File(loadUrl));
				loadUrl = path;
				m_notify_handler.post(run_procFinished);
			} catch (Exception e) {
				loadUrl = null;
				m_notify_handler.post(run_procFinished);
			}
		}
	}

	/**
	 * dirName is the title up to its last dot, e.g. "guide.x" gives "guide". A title without a dot
	 * makes substring throw.
	 */
	private String unZip(File file) throws Exception {
		String htmlPath = "";
		String dirName = titleName.substring(0, titleName.lastIndexOf("."));
		// AppBeanよりextract pathを取得する。
		AppBean appBean = (AppBean) getApplication();
		File tempFile = new File(appBean.getPathTemp());
		// Entry names are decoded as MS932.
		ZipFile zipFile = new ZipFile(file, "MS932");
		try {
		Enumeration<? extends ZipEntry> entries = zipFile.getEntries();
        // ZIPファイル内のファイルリストを繰り返します。
		while(entries.hasMoreElements()) {
			ZipEntry ze = null;
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			ze = (ZipEntry) entries.nextElement();
			File outFile = new File(tempFile, ze.getName());
			// Skip entries outside the extract directory
			if (!outFile.getCanonicalPath().startsWith(tempFile.getCanonicalPath() + File.separator)) {
				continue;
			}
			// 一時ディレクトリのフルパス
			if (ze.isDirectory()) {
                // サブディレクトリを作成します
				outFile.mkdirs();
			} else {
				// guide/guide.html or .htm wins whenever it appears. guide/index.html or .htm is
				// taken only if nothing was chosen before it, and the result is empty when neither
				// exists.
				if ((dirName + "/" + dirName + ".html").equals(ze.getName())
					|| (dirName + "/" + dirName + ".htm").equals(ze.getName())) {
					htmlPath = outFile.getPath();
				}
				if (((dirName + "/index.html").equals(ze.getName()) ||
						(dirName + "/index.htm").equals(ze.getName())) &&
						"".equals(htmlPath)) {
					htmlPath = outFile.getPath();
				}
				try {
					in = new BufferedInputStream(zipFile.getInputStream(ze));
					// Parent folders are created here, since a directory entry may be missing or
					// may come after its files.
					if (!outFile.exists()) {
						if (!outFile.getParentFile().exists()) {
							outFile.getParentFile().mkdirs();
						}
					}
					out =  new BufferedOutputStream(new FileOutputStream(outFile));
					int len = 0;
					byte[] buffer 	= new byte[10240];
					while ((len = in.read(buffer))!= -1) {
						out.write(buffer,0,len);
					}
				} catch (FileNotFoundException e) {
					throw e;
				} catch (IOException e) {
					throw e;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {}
					}
				}
			}
		}
		} finally {
		// The archive is closed even when an entry fails.
		if (zipFile != null) { try { zipFile.close(); } catch (IOException e) {} }
		}
		return htmlPath;
	}

}
