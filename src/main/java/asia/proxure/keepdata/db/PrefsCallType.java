/*
 * Keeps call-type settings in the private preferences file "prefs_callType", one boolean per call
 * type or error-screen flag, keyed by the code strings below. setCallItems seeds the keys that
 * AppCommon.PROVIDE_CODE allows and deletes the others. It leaves values already stored untouched,
 * so choices made through setCallItem survive later reseeding. setCallItem only changes keys that
 * already exist, so the provider rules in setCallItems decide which call types can appear at all.
 * isCallStandardOnly counts every stored key, error-screen flags included.
 */
package asia.proxure.keepdata.db;

import android.content.Context;
import android.content.SharedPreferences;

import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.AppCommon.PrivideId;

import java.util.Map;

/**
 * SharedPreferencesに対するアクセスクラス
 */
public class PrefsCallType {
    public static final String CALL_STANDARD = "01";            // 端末標準の発信機能

    public static final String CALL_050PLUS = "02";             // 050plusでかける

    public static final String CALL_MOBILE_CHOICE = "03";       // モバイルチョイス

    public static final String CALL_MOBILE_CHOICE_050 = "04";   // モバイルチョイス(050 plus)

    public static final String CALL_SMARTALK = "05";            // SMARTALK

    public static final String CALL_SIP = "06";                 // SIP電話

    public static final String CALL_IP_PHONE = "07";            // IP電話

    public static final String CALL_RECORDING = "08";           // 通話録音着信

    public static final String CALL_LALACALL = "09";            // LaLaCall

    public static final String ERRDISP_NO_050PLUS = "021";      // 050plusが使えない場合のエラー画面

    public static final String ERRDISP_NO_SMARTALK = "051";     // SMARTALKが使えない場合のエラー画面

    public static final String ERRDISP_NO_SIP = "061";          // SIPが使えない場合のエラー画面

    public static final String ERRDISP_NO_LALACALL = "091";     // LaLaCallが使えない場合のエラー画面


    /**
     * Opened once in the constructor and used by every read, write and remove below.
     */
    private SharedPreferences callTypePrefs = null;

    public PrefsCallType(Context context){
    	callTypePrefs = context.getSharedPreferences("prefs_callType", Context.MODE_PRIVATE);
    }

    /**
     * getAllData
     * @return SharedPreferences SPデータ
     */
    public Map<String, ?> getAllData(){
        return callTypePrefs.getAll();
    }

    /**
     * 標準のみ発信かを判断する。<br>
     * (発信設定が標準の1件のみの場合、またはOCEの場合)
     * @return
     */
    public boolean isCallStandardOnly(){
        // && binds tighter than ||, so this is true for OCE, or when the file holds exactly one
        // key and that key is CALL_STANDARD. Example: CALL_STANDARD plus CALL_IP_PHONE gives size
        // 2, so the result is false.
        return AppCommon.PROVIDE_CODE == AppCommon.PrivideId.OCE || getAllData().size() == 1 && contains(CALL_STANDARD);
    }

    /**
     * containsKey
     * @param key   キー
     * @return boolean  true:データ有り  false:データ無し
     */
    public boolean contains(String key){
        return callTypePrefs.contains(key);
    }

    /**
     * Call種類　チェックデータPutHandler
     */
    public void setCallItems(){
        // Puts are collected in this editor and written by the single commit at the end. Each
        // remove call opens and commits its own editor immediately, so deletions land before the
        // additions.
        SharedPreferences.Editor prefsEditor = callTypePrefs.edit();

        // 01：標準
        if(!callTypePrefs.contains(CALL_STANDARD) && AppCommon.PROVIDE_CODE != PrivideId.OCE){
            prefsEditor.putBoolean(CALL_STANDARD,true);
        }

        // IP電話
        if(AppCommon.dispIpPhone()){
            // Seeded as on only when missing, so a user's off setting is preserved.
            if(!callTypePrefs.contains(CALL_IP_PHONE)){
                prefsEditor.putBoolean(CALL_IP_PHONE, true);
            }
        }else{
            remove(CALL_IP_PHONE);
        }

        // 02：050plus
        if(AppCommon.PROVIDE_CODE == PrivideId.OCE
                || AppCommon.PROVIDE_CODE == PrivideId.NSCO
                || AppCommon.PROVIDE_CODE == PrivideId.FLEXWP
                || AppCommon.PROVIDE_CODE == PrivideId.ENET){
            // The error-screen flag is written only together with the first seeding of
            // CALL_050PLUS. It is false for OCE and true for the other three providers.
            if(!callTypePrefs.contains(CALL_050PLUS)){
                prefsPutByType(prefsEditor, CALL_050PLUS);
                if (AppCommon.PROVIDE_CODE == PrivideId.OCE) {
                    prefsEditor.putBoolean(ERRDISP_NO_050PLUS, false);
                } else {
                    prefsEditor.putBoolean(ERRDISP_NO_050PLUS, true);
                }
            }
        }else{
            remove(CALL_050PLUS);
            remove(ERRDISP_NO_050PLUS);
        }

        // 03：モバイルチョイス
        // 04:モバイルチョイス(050plus)
        // 05：SMARTALK
        if(AppCommon.PROVIDE_CODE == PrivideId.FUSION
                || AppCommon.PROVIDE_CODE == PrivideId.NSCO
                || AppCommon.PROVIDE_CODE == PrivideId.FLEXWP
                || AppCommon.PROVIDE_CODE == PrivideId.ENET){

            // Each of the three call types is seeded on its own, so one can be added while the
            // others keep their stored values. The SMARTALK error flag is set only with the first
            // SMARTALK seeding.
            if (!callTypePrefs.contains(CALL_MOBILE_CHOICE)) {
                prefsPutByType(prefsEditor, CALL_MOBILE_CHOICE);
            }
            if (!callTypePrefs.contains(CALL_MOBILE_CHOICE_050)) {
                prefsPutByType(prefsEditor, CALL_MOBILE_CHOICE_050);
            }
            if (!callTypePrefs.contains(CALL_SMARTALK)) {
                prefsPutByType(prefsEditor, CALL_SMARTALK);
                prefsEditor.putBoolean(ERRDISP_NO_SMARTALK, true);
            }
        }else{
            remove(CALL_MOBILE_CHOICE);
            remove(CALL_MOBILE_CHOICE_050);
            remove(CALL_SMARTALK);
            remove(ERRDISP_NO_SMARTALK);
        }

        //初期値設定
        if(AppCommon.PROVIDE_CODE == PrivideId.FUSION){
            // 08 : 通話録音着信
            if(!callTypePrefs.contains(CALL_RECORDING)){
                // FUSION seeds recording and SIP as off directly, not through prefsPutByType.
                // ERRDISP_NO_SIP is set only with the first SIP seeding.
                prefsEditor.putBoolean(CALL_RECORDING, false);
            }
            //06：SIP
            if(!callTypePrefs.contains(CALL_SIP)){
                prefsEditor.putBoolean(CALL_SIP,false);
                prefsEditor.putBoolean(ERRDISP_NO_SIP, true);
            }
        }else{
            remove(CALL_RECORDING);
            remove(CALL_SIP);
        }

        // LaLaCall
        if(AppCommon.PROVIDE_CODE == PrivideId.K_OPTI
                || AppCommon.PROVIDE_CODE == PrivideId.NSCO
                || AppCommon.PROVIDE_CODE == PrivideId.FLEXWP ){
            // The LaLaCall error flag starts true only when LaLaCall is first seeded.
            if(!callTypePrefs.contains(CALL_LALACALL)){
                prefsPutByType(prefsEditor, CALL_LALACALL);
                prefsEditor.putBoolean(ERRDISP_NO_LALACALL, true);
            }
        }else{
            remove(CALL_LALACALL);
            remove(ERRDISP_NO_LALACALL);
        }

        // commit writes synchronously, so callers reading right after setCallItems see the seeded
        // keys.
        prefsEditor.commit();
    }

    /**
     * FLEXWP seeds every call type added through here as off, and other providers as on. Example:
     * CALL_LALACALL becomes true for NSCO and false for FLEXWP.
     */
    private void prefsPutByType(SharedPreferences.Editor prefsEditor, String callType) {
        if(AppCommon.PROVIDE_CODE == PrivideId.FLEXWP ){
            prefsEditor.putBoolean(callType, false);
        } else {
            prefsEditor.putBoolean(callType, true);
        }
    }

    /**
     * Callデータ取得
     * @param key    キー
     * @return boolean  SPデータ
     */
    public boolean getCallItem(String key){
        // A key that was never seeded or has been removed reads as false.
        return callTypePrefs.getBoolean(key,false);
    }

    /**
     * Call種類のSettingデータセーブ(キーが存在する場合のみ)
     * @param key    キー
     * @param value  設定値
     */
    public void setCallItem(String key,boolean value){
        //SharedPreference取得
        if(callTypePrefs.contains(key)){
            // Nothing happens for an absent key, so a call type the provider does not allow cannot
            // be created here.
            SharedPreferences.Editor prefsEditor = callTypePrefs.edit();
            prefsEditor.putBoolean(key, value);
            prefsEditor.commit();
        }
    }

    /**
     * Call種類のSettingデータ削除
     * @param key        キー null:すべてのデータを削除
     */
    public void remove(String key){
        //SharedPreference取得
        SharedPreferences.Editor prefsEditor = callTypePrefs.edit();

        // null clears every key, error flags included. After that, isCallStandardOnly is false
        // unless the provider is OCE, until setCallItems seeds again.
        if(key == null){
            prefsEditor.clear();
        }else{
            prefsEditor.remove(key);
        }

        prefsEditor.commit();
    }

}
