/*
 * Read-only information screen that shows the stored connection, account and app settings.
 * onCreate requests the custom title feature, sets the layout and builds the action bar, then
 * diaplaySettingInfo fills each field once from CommPreferences with editing turned off. Sections
 * are hidden according to AppCommon display switches and preference flags. Two buttons lead
 * elsewhere: one opens NetPrintListView and the other hands a fixed web address to the system
 * viewer. The Back key sets RESULT_OK and closes the screen through ActivityManager, keyed by
 * mClassName.
 */
package asia.proxure.keepdata;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.PrivateUtility;

import jp.co.fendelia.R;

/**
 * 保存先情報画面アクティビティクラス
 */
public class InfoView extends BaseActivity {
    /**
     * These widgets are looked up and filled only in diaplaySettingInfo; no other method in the
     * class reads them afterwards.
     */
    private EditText etCorp;
    private EditText etUserId;
    private EditText etStorageCapcity;
    private TableRow trDeviceId;
    private EditText etDeviceId;
    private EditText etLoginServerIp;
    private EditText etLoginServerPort;
    private EditText etServerIp;
    private EditText etServerPort;
    private CheckBox useProxy;
    private EditText etProxyServerIp;
    private EditText etProxyServerPort;
    private EditText etProxyId;
    private EditText etProxyPassword;

    // クラス名
    private String mClassName = "InfoView";

    /**
     * アクティビティ初期化処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A window feature must be requested before setContentView, because Android rejects
        // feature requests made after the content is set.
        window.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.infoview);
        // The action bar is built on the same window that requested the custom title, after the
        // layout is in place.
        MyActionBar actionBar = new MyActionBar(window);
        actionBar.dispActionBar(R.string.top_info, false);

        // クラス名
        mClassName = getClass().getSimpleName();

        // Setting情報を画面へ反映
        diaplaySettingInfo();

        // Only the net print section is hidden here; its buttons below still get their listeners
        // even when the section is gone.
        if (!AppCommon.dispNetPrint()) {
            LinearLayout llNetPrint = (LinearLayout)findViewById(R.id.llNetPrint);
            llNetPrint.setVisibility(View.GONE);
        }

        // 今すぐ印刷ボタン
        Button btnPrint = (Button) findViewById(R.id.btnSetNetPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 今すぐ印刷一覧画面を呼び出し
                Intent intent = new Intent(InfoView.this, NetPrintListView.class);
                startActivity(intent);
            }
        });

        // 今すぐ印刷サイトボタン
        Button btnPrintMessage = (Button) findViewById(R.id.btnNetPrintMessage);
        btnPrintMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 書面送信サービスサイトへ接続
                String url = "http://www.printing.ne.jp/cgi-bin/webs/msg.cgi";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Setting情報を画面反映処理
     */
    private void diaplaySettingInfo() {

        // 接続情報表示制御
        if (AppCommon.dispServerInfo() == 1) {
            TableLayout llConnectInfo = (TableLayout) findViewById(R.id.llConnectInfo);
            llConnectInfo.setVisibility(View.GONE);
        }

        // 企業ID表示制御
        if (!AppCommon.dispCorpId()) {
            TableRow llCorp = (TableRow) findViewById(R.id.llCorp);
            llCorp.setVisibility(View.GONE);
        }

        // 共有設定値
        CommPreferences sharePrefs = new CommPreferences(this);

        // コーポレートID
        etCorp = (EditText)findViewById(R.id.EditTextCorp);
        // setEnabled(false) together with setFocusableInTouchMode(false) stops the field from
        // being edited or focused by touch; every text field below is set up the same way.
        etCorp.setEnabled(false);
        etCorp.setFocusableInTouchMode(false);
        etCorp.setText(sharePrefs.getCorpId());

        // ユーザID
        etUserId = (EditText)findViewById(R.id.EditTextID);
        etUserId.setEnabled(false);
        etUserId.setFocusableInTouchMode(false);
        etUserId.setText(sharePrefs.getUserId());

        // 共有容量
        etStorageCapcity = (EditText)findViewById(R.id.etStorageCapcity);
        etStorageCapcity.setEnabled(false);
        etStorageCapcity.setFocusableInTouchMode(false);
        etStorageCapcity.setText(sharePrefs.getCapacityInfo());

        // DeviceId
        trDeviceId = (TableRow) findViewById(R.id.trDeviceId);
        // The device ID row is hidden unless autoDeviceId() is true, but the field inside it is
        // filled in either case.
        trDeviceId.setVisibility(
                sharePrefs.autoDeviceId() ? View.VISIBLE : View.GONE);
        etDeviceId = (EditText)findViewById(R.id.etDeviceId);
        etDeviceId.setEnabled(false);
        etDeviceId.setFocusableInTouchMode(false);
        etDeviceId.setText(sharePrefs.getDeviceId());

        // IP電話
        TableRow trIpNumber =(TableRow)findViewById(R.id.trIpNumber);
        // The IP phone row needs both the app-wide switch and the stored enabled flag; its number
        // field is filled either way.
        if (AppCommon.dispIpPhone() && sharePrefs.getIppbxEnabled()) {
            trIpNumber.setVisibility(View.VISIBLE);
        } else {
            trIpNumber.setVisibility(View.GONE);
        }

        // IP電話番号
        EditText etIpNumber = (EditText)findViewById(R.id.etIpNumber);
        etIpNumber.setEnabled(false);
        etIpNumber.setFocusableInTouchMode(false);
        etIpNumber.setText(sharePrefs.getIppbxNumber());

        // ログインサーバIP
        etLoginServerIp =(EditText)findViewById(R.id.editLoginServerIp);
        etLoginServerIp.setEnabled(false);
        etLoginServerIp.setFocusableInTouchMode(false);
        etLoginServerIp.setText(sharePrefs.getLoginServerIp());

        // ログインサーバポート
        etLoginServerPort =(EditText)findViewById(R.id.editLoginServerPort);
        etLoginServerPort.setEnabled(false);
        etLoginServerPort.setFocusableInTouchMode(false);
        // A port of 0 is treated as unset and shown as an empty field, so 8080 shows "8080" while
        // 0 shows "". The storage and proxy ports below follow the same rule.
        if (sharePrefs.getLoginServerPort() != 0) {
            etLoginServerPort.setText(String.valueOf(sharePrefs.getLoginServerPort()));
        } else {
            etLoginServerPort.setText("");
        }

        // ストレージサーバIP
        etServerIp =(EditText)findViewById(R.id.editServerIp);
        etServerIp.setEnabled(false);
        etServerIp.setFocusableInTouchMode(false);
        etServerIp.setText(sharePrefs.getStorageServerIp());

        // ストレージサーバポート
        etServerPort =(EditText)findViewById(R.id.editServerPort);
        etServerPort.setEnabled(false);
        etServerPort.setFocusableInTouchMode(false);
        if(sharePrefs.getStorageServerPort() != 0) {
            etServerPort.setText(String.valueOf(sharePrefs.getStorageServerPort()));
        } else {
            etServerPort.setText("");
        }

        // Proxyサーバ使用チェックボックス
        useProxy = (CheckBox)findViewById(R.id.useProxy);
        // The proxy checkbox is disabled outright, while the cache and auto sign-out boxes below
        // use setClickable(false), which ignores taps but keeps the enabled look.
        useProxy.setEnabled(false);
        useProxy.setChecked(sharePrefs.useProxy());

        // Proxyサーバホスト:(IP)
        etProxyServerIp =(EditText)findViewById(R.id.editProxyServerIp);
        etProxyServerIp.setEnabled(false);
        etProxyServerIp.setFocusableInTouchMode(false);
        etProxyServerIp.setText(sharePrefs.getProxyServerIp());

        // Proxyサーバポート
        etProxyServerPort =(EditText)findViewById(R.id.editProxyServerPort);
        etProxyServerPort.setEnabled(false);
        etProxyServerPort.setFocusableInTouchMode(false);
        if (sharePrefs.getProxyServerPort() != 0) {
            etProxyServerPort.setText(String.valueOf(sharePrefs.getProxyServerPort()));
        } else {
            etProxyServerPort.setText("");
        }

        // Proxyサーバユーザ:
        etProxyId =(EditText)findViewById(R.id.editProxyId);
        etProxyId.setEnabled(false);
        etProxyId.setFocusableInTouchMode(false);
        etProxyId.setText(sharePrefs.getProxyServerID());

        // Proxyサーバパスワード:
        etProxyPassword =(EditText)findViewById(R.id.editProxyPass);
        etProxyPassword.setEnabled(false);
        etProxyPassword.setFocusableInTouchMode(false);
        etProxyPassword.setText(sharePrefs.getProxyServerPass());

        // キャッシュ
        CheckBox  checkCache = (CheckBox)findViewById(R.id.checkCache);
        checkCache.setClickable(false);
        checkCache.setChecked(sharePrefs.useCache());

        // 自動サインアウト
        CheckBox  checkAutoSignout = (CheckBox)findViewById(R.id.checkAutoSignout);
        checkAutoSignout.setClickable(false);
        checkAutoSignout.setChecked(sharePrefs.autoSignout());

        // アプリバージョン
        TextView version = (TextView)findViewById(R.id.appVersion);
        PrivateUtility pUtility = new PrivateUtility(this);
        // The label joins the set_ver string, a space and the version string returned by
        // PrivateUtility.
        version.setText(getString(R.string.set_ver) + " " + pUtility.getAppVersion());

        // Copyright
        TextView copyright = (TextView)findViewById(R.id.copyright);
        copyright.setText(R.string.copyright);
    }

    /**
     * 破棄処理(Overrid)
     */
    @Override
    public void onDestroy() {
        // Nothing is released here; the method only delegates to the base class.
        super.onDestroy();
    }

    /**
     * ボタン押下処理(Override)
     *
     * @param keyCode ボタンコード
     * @param event   イベント
     * @return 処理済みフラグ
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnFlag = false;
        // For Back, returnFlag keeps its initial false value even though the screen sets RESULT_OK
        // and finishes; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            ActivityManager.finishActivty(mClassName, this);
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }
        return returnFlag;
    }
}
