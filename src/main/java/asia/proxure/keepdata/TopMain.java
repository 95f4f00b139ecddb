/*
 * Builds the app's top screen in one of two forms: a grid menu (TopMain_Grid over R.layout.main)
 * when the menu type is non-zero, or, when it is zero, a frame holding a TopTouchSurfaceView with
 * user-name and storage labels overlaid at the bottom. In both forms the action bar's menu button
 * opens a popup whose entries come from getMenuItem, and a chosen entry's index is dispatched to
 * menuItemSelected, which starts another activity, toggles the upload thread or finishes the app.
 * onCreate also makes sure HandleService is running. Lifecycle callbacks are forwarded to the
 * surface view or grid, and onResume refreshes the storage label through the static
 * displayCapacity.
 */
package asia.proxure.keepdata;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.db.UploadThread;
import asia.proxure.keepdata.memo.BinderListActivity;
import asia.proxure.keepdata.memo.ChatRoomListActivity;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.PrivateUtility;
import asia.proxure.keepdata.util.Utility;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

public class TopMain extends BaseActivity
{
	private TopTouchSurfaceView		mGLSurfaceView;
	private TopMain_Grid			mGridView;
	private TextView				txtUserName = null;
	private FrameLayout				frameLayout = null;
	/**
	 * Static so that the static displayCapacity can update it without an instance; it holds the
	 * label set by whichever TopMain instance ran onCreate most recently.
	 */
	private static TextView			txtStorage = null;
	/**
	 * Fixed id so that onConfigurationChanged can find the logo view added in onCreate and replace
	 * it.
	 */
	private static final int LOGO_IMAGEVIEW_ID = 9998;
	private CommPreferences sharePrefs = null;
	/**
	 * 0 selects the surface-view screen and any other value selects the grid screen. A value of 3
	 * from AppCommon.topStyle() means the type is read from preferences instead.
	 */
	private int						mTopMenuType = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Window w = getWindow();
		// requestFeature must run before any setContentView call, and MyActionBar later draws into
		// this window's custom title.
		w.requestFeature( Window.FEATURE_CUSTOM_TITLE );

		sharePrefs = new CommPreferences( getApplicationContext() );

		mTopMenuType = AppCommon.topStyle();
		if( mTopMenuType == 3 ){
			//可変
			mTopMenuType = sharePrefs.getTopMenuType();
		}

		if( mTopMenuType != 0 ){
			setContentView( R.layout.main );
			// The scaled density from preferences is passed in so the grid can size its items for
			// the screen.
			mGridView = new TopMain_Grid( this, sharePrefs.getScaledDensity(), mTopMenuType );

			//タイトルバー表示
			txtUserName = (TextView)findViewById( R.id.txtUserName );
			if( AppCommon.PROVIDE_CODE == AppCommon.PrivideId.NEWSON ){
				txtUserName.setTextColor( Color.BLACK );
			}else {
				txtUserName.setTextColor( Color.WHITE );
			}
			txtUserName.setText( getString( R.string.user_name ) + AppCommon.getUserName() );

			txtStorage = (TextView)findViewById( R.id.txtStorage );
			txtStorage.setTextColor( Color.RED );

			// For this provider code only, the grid gets a light grey background.
			if( AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET ){
				GridView gv = (GridView)findViewById( R.id.mainGrid );
				gv.setBackgroundColor( Color.rgb( 0xf5, 0xf5, 0xf5 ) );
			}
		}else {
			//CloudImage変更
			frameLayout = new FrameLayout( this );
			setContentView( frameLayout );

			mGLSurfaceView = new TopTouchSurfaceView( this );
			frameLayout.addView( mGLSurfaceView );

			// One LayoutParams object is shared by the sub layout and both labels: 10 px right and
			// bottom margins, with bottom gravity keeping the label block at the foot of the
			// frame.
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT );
			LinearLayout subLayout = new LinearLayout( this );
			subLayout.setOrientation( LinearLayout.VERTICAL );

			layoutParam.rightMargin = 10;
			layoutParam.bottomMargin = 10;
			layoutParam.gravity = Gravity.BOTTOM;

			frameLayout.addView( subLayout, layoutParam );

			txtUserName = new TextView( this );
			txtUserName.setTextColor( Color.WHITE );
			txtUserName.setGravity( Gravity.RIGHT );
			txtUserName.setTextSize( 18 );

			txtUserName.setText( getString( R.string.user_name ) + AppCommon.getUserName() );
			subLayout.addView( txtUserName, layoutParam );

			txtStorage = new TextView( this );
			txtStorage.setTextColor( Color.RED );
			txtStorage.setGravity( Gravity.RIGHT );
			txtStorage.setTextSize( 20 );
			subLayout.addView( txtStorage, layoutParam );

			// For these two provider codes both labels are hidden; the second code shows a centred
			// logo instead.
			if( AppCommon.PROVIDE_CODE == AppCommon.PrivideId.DENSAN ){
				txtUserName.setVisibility( View.GONE );
				txtStorage.setVisibility( View.GONE );
			}
			if( AppCommon.PROVIDE_CODE == AppCommon.PrivideId.INET ){
				txtUserName.setVisibility( View.GONE );
				txtStorage.setVisibility( View.GONE );
				//ロゴ
				FrameLayout.LayoutParams layoutParam1 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
				ImageView logoImageView = new ImageView( this );
				logoImageView.setId( LOGO_IMAGEVIEW_ID );
				// The logo resource and top margin follow the orientation: landscape uses 10 ×
				// scaled density and portrait uses 30 × scaled density, so a density of 2.0 gives
				// 20 px or 60 px.
				if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					//横向き
					logoImageView.setBackgroundResource( R.drawable.c_logo_landscape );
					layoutParam1.topMargin = (int)( 10 * sharePrefs.getScaledDensity() );
				}else {
					logoImageView.setBackgroundResource( R.drawable.c_logo );
					layoutParam1.topMargin = (int)( 30 * sharePrefs.getScaledDensity() );
				}
				layoutParam1.gravity = Gravity.CENTER_HORIZONTAL;
				frameLayout.addView( logoImageView, layoutParam1 );
			}
		}

		MyActionBar actionBar = new MyActionBar( w );
		actionBar.dispActionBar( R.string.app_name, true );
		actionBar.setOnMenuClickListener( new MyActionBar.MenuClickListener()
		{
			@Override
			public void OnClick( View v )
			{
				displayOptionsMenu( v );
			}
		} );

		PrivateUtility pUtility = new PrivateUtility( this );
		// サービス起動
		if( !pUtility.isServiceStarted( "asia.proxure.keepdata.HandleService" ) ){
			Intent intent = new Intent( this, HandleService.class );
			startService( intent );
		}else {
			HandleService.startUploadThread( true );
		}

		// The surface view takes focus so it receives input in touch mode.
		if( mGLSurfaceView != null  ){
			mGLSurfaceView.requestFocus();
			mGLSurfaceView.setFocusableInTouchMode( true );
		}

		//GPS強制チェックの場合
		if( sharePrefs.isConfirmGps() ){
			CommShowDialog.confirmGpsDialog( this );
		}
	}

	/**
	 * Builds the popup menu in display order. Each bean keeps its menu index, so the selection
	 * listener maps a position back to an index. Optional entries shift positions: with chat
	 * disabled on the surface-view screen, position 1 is the binder item (index 9), not chat.
	 */
	private void displayOptionsMenu( View v )
	{
		final List<DialogItemBean> menuItems = new ArrayList<>();
		CommPreferences sharePrefs = new CommPreferences( getApplicationContext() );

		// Home, chat and binder appear only on the surface-view screen; this is what keeps
		// menuItemSelected case 1, which uses mGLSurfaceView, from running on the grid screen.
		if( mTopMenuType == 0 ){
			menuItems.add( getMenuItem( 1 ) );
			if( !sharePrefs.isFuncDisable( sharePrefs.getFuncChat() ) ){
				menuItems.add( getMenuItem( 8 ) );
			}
			if( !sharePrefs.isFuncDisable( sharePrefs.getFuncBinder() ) ){
				menuItems.add( getMenuItem( 9 ) );
			}
		}
		// The offline entry needs both the offline build flag and an offline configuration that
		// does not disable it.
		if( AppCommon.OFFLINE && !Utility.getOfflineConfig().isDisableOffline() ){
			menuItems.add( getMenuItem( 0 ) );
		}
		menuItems.add( getMenuItem( 2 ) );
		menuItems.add( getMenuItem( 3 ) );
		menuItems.add( getMenuItem( 4 ) );
		//ヘルプ
		if( AppCommon.helpStyle() != 2 ){
			menuItems.add( getMenuItem( 5 ) );
		}
		if( !CommShowDialog.isFuncDisable( sharePrefs.getFuncAlbum() ) ){
			menuItems.add( getMenuItem( 6 ) );
		}
		// The upload toggle and the end entry are added on every screen type, so the list is never
		// empty.
		menuItems.add( getMenuItem( 7 ) );
		menuItems.add( getMenuItem( 999 ) );

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu( this, v );
		popup.setmMenuItems( menuItems );
		popup.showPopupView();
		popup.setOnPopupSelectionListener( new MyActionBar.MyPopupMenu.OnPopupSelectionListener()
		{
			@Override
			public void onSelection( int position, long id )
			{
				menuItemSelected( menuItems.get( position ).getIndex() );
			}
		} );
	}

	/**
	 * Creates a bean holding the index and a localized label, disabling some entries depending on
	 * the current configuration. An index with no matching case returns a bean with its index set
	 * but no name.
	 */
	private DialogItemBean getMenuItem( int menuIndex )
	{
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex( menuIndex );

		switch( menuIndex )
		{
			case 0:
				menuItem.setItemName( getString( R.string.top_offline ) );
				// The offline entry is disabled when neither my-folder nor shared-folder offline
				// use is allowed.
				if( !Utility.getOfflineConfig().isOfflineMyFolderAllowed() &&
					!Utility.getOfflineConfig().isOfflineShareFolderAllowed() ){
					menuItem.setEnabled( false );
				}
				break;
			case 1:
				menuItem.setItemName( getString( R.string.top_home ) );
				break;
			case 2:
				menuItem.setItemName( getString( R.string.top_setting ) );
				break;
			case 3:
				menuItem.setItemName( getString( R.string.top_info ) );
				break;
			case 4:
				menuItem.setItemName( getString( R.string.top_cloudmssage ) );
				break;
			case 5:
				menuItem.setItemName( getString( R.string.top_help ) );
				if( AppCommon.helpStyle() == 1 ){
					menuItem.setEnabled( false );
				}
				break;
			case 6:
				menuItem.setItemName( getString( R.string.top_import ) );
				break;
			case 7:
				// The label follows the current upload state, showing "stop" while running and
				// "start" while stopped, so the same entry toggles.
				if( !UploadThread.IS_UPLOAD_STOP ){
					menuItem.setItemName( getString( R.string.top_upload_stop ) );
				}else {
					menuItem.setItemName( getString( R.string.top_upload_start ) );
				}
				break;
			case 8:
				menuItem.setItemName( getString( R.string.top_chat ) );
				break;
			case 9:
				menuItem.setItemName( getString( R.string.top_binder ) );
				break;
			case 999:
				menuItem.setItemName( getString( R.string.top_end ) );
				break;
		}

		return menuItem;
	}

	/**
	 * Acts on a menu index chosen in the popup. Each case either starts an activity, toggles
	 * uploading, or finishes the app; early returns leave the screen unchanged after showing a
	 * message.
	 */
	private void menuItemSelected( int menuIndex )
	{
		Intent intent = null;

		switch( menuIndex )
		{
			case 0:
				intent = new Intent( this, OfflineView.class );
				startActivity( intent );
				break;
			case 1:
				mGLSurfaceView.setHome();
				break;
			case 2:
				intent = new Intent( this, SettingView.class );
				// Passes the current menu type on so the settings screen knows which top layout is
				// active.
				intent.putExtra( "TOP_MENU_TYPE", mTopMenuType );
				startActivity( intent );
				break;
			case 3:
				intent = new Intent( this, InfoView.class );
				startActivity( intent );
				break;
			case 4:
				intent = new Intent( this, CloudMessageActivity.class );
				startActivity( intent );
				break;
			case 5:
				// Help opens either in an external viewer through ACTION_VIEW or in the in-app
				// HelpView, both with the same address.
				if( AppCommon.helpStartByIntent() ){
					try
					{
						intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.helpdesk.example/help/" ) );
						startActivity( intent );
					}catch (Exception e){
					}
				}else {
					intent = new Intent( this, HelpView.class );
					intent.putExtra( "LOAD_URL", "http://www.helpdesk.example/help/" );
					startActivity( intent );
				}
				break;
			case 6:
				// Import is checked in order: SD card present, then album function enabled. Each
				// failed check returns after a toast or the limiter dialog.
				if( !Utility.hasSDCard() ){
					Toast.makeText( this, R.string.no_sdcard_msg, Toast.LENGTH_SHORT).show();
					return;

				}
				CommPreferences sharePrefs = new CommPreferences( getApplicationContext() );
				if( CommShowDialog.isFuncDisable( sharePrefs.getFuncAlbum() ) ){
					CommShowDialog.funcLimiterDialog( this );
					return;
				}
				intent = new Intent( this, SelectFolderView.class );
				intent.putExtra("MODE", 1);
				startActivity( intent );
				break;
			case 7:
				// Resuming uploads requires a network connection. Stopping them passes null to
				// displayCapacity, which takes its else branch and shows the upload-stop message
				// at once.
				if( UploadThread.IS_UPLOAD_STOP ){
					//アップロード再開
					if( !CommShowDialog.isNetworkConnected( this ) ){
						Toast.makeText( this, R.string.network_errmsg, Toast.LENGTH_LONG).show();
						return;
					}

					HandleService.startUploadThread( false );
				}else {
					HandleService.stopUploadThread( false );
					displayCapacity( null );
				}
				break;
			case 8:
				intent = new Intent( this, ChatRoomListActivity.class );
				startActivity( intent );
			    break;
			case 9:
				intent = new Intent( this, BinderListActivity.class );
				startActivity( intent );
			    break;
			case 999:
				// The end entry and the Back key both finish through ActivityManager using this
				// class's simple name.
				ActivityManager.finishActivty( getClass().getSimpleName(), this );
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if( mGLSurfaceView != null ){
			mGLSurfaceView.onResume();
		}

		if( mGridView != null ){
			mGridView.onResume();
		}

		// The capacity string saved in preferences is redisplayed on each resume; a null value
		// shows the upload-stop message.
		CommPreferences sharePrefs = new CommPreferences( this );
		String capacityInfo = sharePrefs.getCapacityInfo();
		displayCapacity( capacityInfo );
	}
	@Override
	protected void onPause()
	{
		super.onPause();

		if( mGLSurfaceView != null ){
			mGLSurfaceView.onPause();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if( mGLSurfaceView != null ){
			mGLSurfaceView.OnStoped();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if( mGLSurfaceView != null ){
			mGLSurfaceView.onDestroy();
		}

		// Clears the shared progress handler and deletes cache files whenever this screen is
		// destroyed.
		CommHandler.setProgressHandler( null );

		PrivateUtility pUtility = new PrivateUtility( this );
		//キャッシュファイル削除
	    pUtility.deleteCacheFiles();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;

		// Back is handled here by finishing through ActivityManager, and the superclass is not
		// called for it; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityManager.finishActivty( getClass().getSimpleName(), this );
			ret = false; //キーイベント終了
		}else{
			ret = super.onKeyDown( keyCode, event );
		}

		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if( mGridView != null ){
			mGridView.onConfigurationChanged( newConfig );
		}

		// The logo is rebuilt for the new orientation. The old view is found by its fixed id and
		// removed, and a replacement is added using the same resources and margins as in onCreate.
		if( AppCommon.PROVIDE_CODE == AppCommon.PrivideId.INET ){
			//ロゴ
			ImageView logoImageView = (ImageView)findViewById( LOGO_IMAGEVIEW_ID );
			frameLayout.removeView( logoImageView );

			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
			logoImageView = new ImageView( this );
			logoImageView.setId(LOGO_IMAGEVIEW_ID);
			if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				//横向き
				logoImageView.setBackgroundResource( R.drawable.c_logo_landscape );
				layoutParam.topMargin = (int)( 10 * sharePrefs.getScaledDensity() );
			}else {
				logoImageView.setBackgroundResource( R.drawable.c_logo );
				layoutParam.topMargin = (int)( 30 * sharePrefs.getScaledDensity() );
			}
			layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
			frameLayout.addView( logoImageView, layoutParam );
		}
	}

	/**
	 * Shows the capacity text only while uploads are running and the text is non-null; otherwise
	 * it shows the upload-stop message. It does nothing until some TopMain has created the label.
	 */
	public static void displayCapacity( String capacityInfo ){

		if( txtStorage != null ){
			if( capacityInfo != null && !UploadThread.IS_UPLOAD_STOP ){
				txtStorage.setText( capacityInfo );
			}else {
				txtStorage.setText( R.string.upload_stop_msg );
			}
		}
	}


}
