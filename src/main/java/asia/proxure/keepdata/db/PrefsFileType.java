package asia.proxure.keepdata.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.Map;

/**
 * SharedPreferencesに対するアクセスクラス
 */
public class PrefsFileType {

    /**
     * In "pref_setting" each key, lowercased, holds "package::appName".
     */
    private SharedPreferences sharePrefs = null;

    public PrefsFileType(Context context){
        sharePrefs = context.getSharedPreferences("pref_setting", Context.MODE_PRIVATE);
    }

    /**
     * getAllData
     * @return SharedPreferences SPデータ
     */
    public Map<String, ?> getAllData(){
        return sharePrefs.getAll();
    }

    /**
     * ダウンロード/アップロードファイル情報が存在するかを判断する。
     * @return
     */
    public boolean hasData(){
        return getAllData().size() > 0;
    }

    /**
     * containsKey
     * @param key   キー
     * @return boolean  true:データ有り  false:データ無し
     */
    public boolean contains(String key) {
        return sharePrefs.contains(key.toLowerCase(Locale.ENGLISH));
    }

    /**
     * アプリ名とパッケージを取得する。
     * @param key    パッケージID
     * @return  SPデータ(pakage、アプリ名)
     */
    private String getAppInfo(String key) {
        // A fixed English locale keeps lowercasing independent of the device locale, for example
        // Turkish dotted and dotless i.
        String pkg = key.toLowerCase(Locale.ENGLISH);
        return sharePrefs.getString(pkg, "");
    }

    /**
     * アプリ名とパッケージを保存する。
     * @param key        キー
     * @param pakage     パッケージID
     * @param appName    アプリ名
     */
    public void setAppInfo(String key, String pakage, String appName){
        //SharedPreference取得
        String pkg = key.toLowerCase(Locale.ENGLISH);
        SharedPreferences.Editor prefsEditor = sharePrefs.edit();
        // "com.a.b" with name "Viewer" is stored as "com.a.b::Viewer" under the lowercased key.
        prefsEditor.putString(pkg, pakage + "::" + appName);
        prefsEditor.commit();
    }

    /**
     * パッケージ取得
     * @param key    パッケージID
     * @return  SPデータ(プロパティNM:pakage)
     */
    public String getPakageName(String key){
        String[] infos = getAppInfo(key).split("::");
        // A missing key yields "", which splits into one empty element, so both getters return ""
        // rather than throwing.
        return infos.length> 0 ? infos[0]:"";
    }

    /**
     * アプリ名取得
     * @param key    パッケージID
     * @return  SPデータ(プロパティNM：アプリ名)
     */
    public String getAppName(String key){
        String[] infos = getAppInfo(key).split("::");
        return infos.length> 1 ? infos[1]:"";
    }

    /**
     *
     * @param key        パッケージID null:すべてのデータを削除
     */
    public void remove(String key){
        //SharedPreference取得
        SharedPreferences.Editor prefsEditor = sharePrefs.edit();

        // null clears every stored entry.
        if(key == null){
            prefsEditor.clear();
        }else{
            prefsEditor.remove(key.toLowerCase(Locale.ENGLISH));
        }

        prefsEditor.commit();
    }

}
