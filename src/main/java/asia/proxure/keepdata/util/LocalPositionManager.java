/*
 * Fetches a coarse device position into the static fields latitude, longitude and locationStatus,
 * which callers read afterwards. getLocation picks the best enabled low-power provider and
 * continues only if it is the network provider. A last known fix younger than five minutes is used
 * directly; otherwise a listener is registered whose first update writes the statics and
 * unregisters itself through stopLocationService.
 */
package asia.proxure.keepdata.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Date;

public class LocalPositionManager {
	public static final int LOCATION_OK = 0; 				// ロケーションの取得に成功した
	public static final int LOCATION_NO_PROVIDER = 1; 		// ネットワーク・プロバイダが取得できなかった
	public static final int LOCATION_IGNORE = 2; 			// ロケーションの取得をスキップ
	public static final int LOCATION_INIT = -1; 			// ロケーション情報初期化
	
	private Context mContext = null;
    private LocationManager mLocationManager;			//位置情報取得用
    private LocationListener mLocationListener;
    
	//Last result
    public static int locationStatus = LOCATION_INIT;	//位置情報取得のステータス
    /**
     * These statics are shared by all instances, so the latest result from any instance wins;
     * locationStatus stays LOCATION_INIT while a listener still waits for its first fix.
     */
    public static double latitude = 0.0;				//緯度
    public static double longitude = 0.0;				//経度

	/**
	 * Resets only the status; latitude and longitude keep their previous values.
	 */
	public LocalPositionManager(Context context) {
		this.mContext = context;
		locationStatus = LOCATION_INIT;
	}

	/**
	 * Starts by cancelling a listener left from an earlier call, so at most one is registered per
	 * instance.
	 */
	public void getLocation() {
		// 前に保留したロケーションを解除する
		this.stopLocationService();

		// LocationManagerの取得
		mLocationManager = (LocationManager)this.mContext.getSystemService(Context.LOCATION_SERVICE);
		
		// With no location service the method ends with LOCATION_IGNORE and makes no request.
		if(mLocationManager == null) { 
			locationStatus = LocalPositionManager.LOCATION_IGNORE;
			return;
		}

		// Criteriaオブジェクトの生成
		Criteria criteria = new Criteria();

		// Accuracyの指定（低い精度）
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		// PowerRequirementの指定（低消費電力）
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// 方位の指定
		criteria.setBearingRequired(false);

		// 速度の指定 
		criteria.setSpeedRequired(false);

		// 高度の指定
		criteria.setAltitudeRequired(false);

		// クエリ条件に見合うベストなLocationProviderを取得 
		String criteriaProvider = mLocationManager.getBestProvider(criteria, true);

		// 取得できたProviderのチェック 
		if(LocationManager.NETWORK_PROVIDER.equals(criteriaProvider)) {
			// LocationProviderの取得 
			Location location = mLocationManager.getLastKnownLocation(criteriaProvider);

			// 前回のロケーションが無い、または5分より古いかチェック
			if(location == null || (new Date().getTime() - location.getTime() > (1000 * 60 * 5))) {
				/// LocationListenerを生成、緯度・経度、ロケーション状態を取得する
				mLocationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						//緯度・経度の取得
						LocalPositionManager.latitude = location.getLatitude();
						LocalPositionManager.longitude = location.getLongitude();
						Log.e("FendeLia", "Latitude2 = " + latitude
										 + "\n" + "Longitude2 = " + longitude);
						locationStatus = LocalPositionManager.LOCATION_OK;
						
						// Removing the listener after the first fix makes this a one-shot request.
						stopLocationService();
					}

					public void onProviderDisabled(String provider) {}
					public void onProviderEnabled(String provider) {}

					public void onStatusChanged(String provider, int status, Bundle extras) {
						switch(status) {
							case LocationProvider.OUT_OF_SERVICE:
								Log.d("FendeLia", "status = OUT_OF_SERVICE");
								break;
							case LocationProvider.TEMPORARILY_UNAVAILABLE:
								Log.d("FendeLia", "status = TEMPORARILY_UNAVAILABLE");
								break;
							case LocationProvider.AVAILABLE:
								Log.d("FendeLia", "status = AVAILABLE");
								break;
						}
					}
				};

				// Reached when there is no last fix or it is older than 1000 * 60 * 5 = 300000 ms;
				// e.g. a fix six minutes old is 360000 ms and triggers this request for updates
				// every 5000 ms with no minimum distance.
				mLocationManager.requestLocationUpdates(	criteriaProvider,
						5000, 
						0, 
						mLocationListener);
			} else {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Log.e("FendeLia", "Latitude1 = " + latitude
								 + "\n" + "Longitude1 = " + longitude);
				locationStatus = LocalPositionManager.LOCATION_OK;
			}
		} else {
			//パフォーマンス（低コスト） プロバイダなし
			locationStatus = LocalPositionManager.LOCATION_NO_PROVIDER;
			
			// 位置情報出力サービスを終了する
			this.stopLocationService();
		}
	}

	/**
	 * Does nothing when no manager is held; otherwise unregisters any listener and drops the
	 * manager, so the next getLocation fetches it again.
	 */
	private void stopLocationService() {
		if (mLocationManager != null) {
			if (mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
				mLocationListener = null;
			}

			mLocationManager = null;
		}
	}
}
