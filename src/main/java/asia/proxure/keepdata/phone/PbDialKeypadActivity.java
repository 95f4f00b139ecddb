/*
 * Dial keypad screen for the phone SDK that HandleService supplies. onCreate registers a handler
 * with PrimusPhoneSdk, and onDestroy removes it again. When the SDK posts a PARK or MWI status,
 * the handler calls setUiByPhoneState, which is also run at creation and on every resume. Pressing
 * dial in the NOCALL or ONHOLD state opens PbIncomingActivity with the typed number, closes this
 * screen and may write a call-log entry.
 */
package asia.proxure.keepdata.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.HandleService;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.PhonebookInfo;

import jp.co.fendelia.R;

/**
 * ダイヤルキーパッド画面
 */
public class PbDialKeypadActivity extends BaseActivity {
    private PrimusPhoneSdk mPPhoneSdk = null;
    private TextView txtNumber = null;
    private PbVoiceMailView voiceMailView = null;
    private PbKeypadView keypadView = null;

    @SuppressLint("HandlerLeak")
    private Handler uiCbKeyPadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null || msg.getData() == null) {
                return;
            }
            String statusCode = msg.getData().getString("STATUS_CODE");

            if ("PARK".equals(statusCode) || "MWI".equals(statusCode)) {
                setUiByPhoneState();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // カスタムタイトルバーを使用する
        Window window = getWindow();
        // Android requires window features to be requested before setContentView; requesting them
        // afterwards throws.
        window.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.phone_dial_keypad);
        new MyActionBar(window).dispActionBar(R.string.phone_dial_title, false);

        mPPhoneSdk = HandleService.getPPSdk();
        // The handler was built on the main thread, so its messages are handled there only after
        // onCreate returns and the views below are assigned.
        PrimusPhoneSdk.setUiCbKeyPadHandler(uiCbKeyPadHandler);

        // 画面初期化
        txtNumber = (TextView) findViewById(R.id.txtNumber);

        keypadView = (PbKeypadView) findViewById(R.id.keypadView);
        keypadView.setActivity(this);
        keypadView.setTextNumberView(txtNumber);
        keypadView.setDailClickListener(new PbKeypadView.OnClickListener() {
            @Override
            public void onDialClick(View v) {
                // In any other state the click does nothing. The number is taken as typed and may
                // be an empty string.
                if (mPPhoneSdk.getPhoneState() == PrimusPhoneSdk.PhoneState.NOCALL || mPPhoneSdk.getPhoneState() == PrimusPhoneSdk.PhoneState.ONHOLD) {
                    Intent intent = new Intent(PbDialKeypadActivity.this, PbIncomingActivity.class);
                    PhonebookInfo currPbInfo = new PhonebookInfo();
                    currPbInfo.setPhoneNumber1(txtNumber.getText().toString());
                    intent.putExtra("PB_DATA", currPbInfo);
                    startActivity(intent);
                    // The call screen is started before this screen is finished.
                    ActivityManager.finishActivty(getClass().getSimpleName(), PbDialKeypadActivity.this);

                    // 通話履歴記録
                    CommPreferences sharePrefs = new CommPreferences(PbDialKeypadActivity.this);
                    // A call-log entry is written only when the call-log function is not disabled
                    // in preferences, with an empty second field.
                    if (!sharePrefs.isFuncDisable(sharePrefs.getFuncCallLog())) {
                        DataBaseConfig dbConfig = new DataBaseConfig(PbDialKeypadActivity.this);
                        dbConfig.addCallLog(currPbInfo.getPhoneNumber1(), "", "7");
                    }
                }
            }
        });

        voiceMailView = (PbVoiceMailView) findViewById(R.id.voiceMailView);
        voiceMailView.setVisibility(View.VISIBLE);
        voiceMailView.setNewMsgsText(mPPhoneSdk.getNewMsgs());
        voiceMailView.setOldMsgsText(mPPhoneSdk.getOldMsgs());

        // 初期化後の画面状態設定
        setUiByPhoneState();
    }

    /**
     * PhoneStateごとにUIの設定を行う。<br>
     * 各 enable、表示/非表示は {@link PrimusPhoneSdk#ButtonStates}に従う。
     */
    private void setUiByPhoneState() {
        // UI設定
        PrimusPhoneSdk.PhoneState newState = mPPhoneSdk.getPhoneState();
        // Only the registration states and NOCALL set the text. Other states, such as an active
        // call, leave the typed digits as they are.
        switch (newState) {
        case NOTREGISTERED:
        case NOTINITIALIZED:
            txtNumber.setText(R.string.status_not_registered);
            break;
        case REGISTERING:
            txtNumber.setText(R.string.status_registering);
            break;
        case NOCALL:
            txtNumber.setText("");
            break;
        case REGISTERROR:
            txtNumber.setText(R.string.status_not_registered);
            break;
        default:
            break;
        }

        // Column 0 of the row chosen by the enum ordinal drives voice playback, number buttons and
        // park buttons together. The ButtonStates rows must therefore follow the PhoneState
        // declaration order.
        boolean enabled = PrimusPhoneSdk.ButtonStates[newState.ordinal()][0];
        voiceMailView.setVoicePlayBtnEnable(enabled);
        keypadView.setNumBtnsEnable(enabled);
        keypadView.setParkBtnsEnable(enabled, false);

        // Only the new-message count is refreshed here. The old count is set once, in onCreate.
        voiceMailView.setNewMsgsText(mPPhoneSdk.getNewMsgs());
    }

    /**
     * Forwards the number-button click to the keypad view.
     */
    public void btnNumberOnClick(View view) {
        keypadView.btnNumberOnClickListener(view);
    }

    /**
     * Forwards the park-button click to the keypad view.
     */
    public void btnParkOnClick(View view) {
        keypadView.btnParkOnClickListener(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handler so the SDK stops posting status updates to a destroyed screen.
        PrimusPhoneSdk.setUiCbKeyPadHandler(null);
    }

    // 物理ボタンが押されたときの処理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by ActivityManager first and is then still passed to the default
        // handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String selectedNumber = data.getStringExtra("PhonebookIpActivityResultNumber");
            // The selected number is stored statically in PbKeypadView before the dial starts, so
            // these two calls must keep this order.
            PbKeypadView.setSelectedNumber(selectedNumber);
            keypadView.startDialFromPhoneBook();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the UI in case the phone state changed while the screen was hidden.
        setUiByPhoneState();
    }
}
