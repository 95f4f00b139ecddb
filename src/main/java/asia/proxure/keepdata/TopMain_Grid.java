/*
 * Builds the app's top menu: a GridView of function icons (shared folder, chat, album, binder,
 * memo, voice, calendar, phonebook) that launches the matching screen when tapped. The constructor
 * wires the adapter and click listener, then calls onConfigurationChanged, which records the
 * screen size, sets column count and padding, and rebuilds the icon list through loadImageList.
 * loadImageList adds one icon per function whose preference is not disabled, sorts by function
 * index and, in menu type 1, shows a "next" image when there are more icons than rows. Icons are
 * decoded from drawables; the calendar icon is composed with today's weekday and date digits.
 * onResume rebuilds the list so preference changes take effect.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import asia.proxure.keepdata.calendar.CalendarView;
import asia.proxure.keepdata.memo.BinderListActivity;
import asia.proxure.keepdata.memo.ChatRoomListActivity;
import asia.proxure.keepdata.phone.PhonebookActivity;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ConstUtils;
import asia.proxure.keepdata.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.fendelia.R;

public class TopMain_Grid {

	private Activity mActivity;
	private GridView mGridView;
	private ImageView mNextImage;
	private AppsAdapter mAdapter = null;
	/**
	 * Replaced with a fresh list on every loadImageList call; the adapter reads this field on each
	 * call, so the new list is seen after notifyDataSetChanged.
	 */
	private List<AppsIconBean> mImageList = null;
	private float mDensity;

	/**
	 * Function indices: they order the icons, pick the drawable in bitmapFuncTbl, and pick the
	 * launched screen in startActivity, so all three must stay in step.
	 */
	private static final int FUNC_SHARE = 0;
	private static final int FUNC_CHART = 1;
	private static final int FUNC_ALBUM = 2;
	private static final int FUNC_BINDER = 3;
	private static final int FUNC_MEMO = 4;
	private static final int FUNC_AUDIO = 5;
	private static final int FUNC_CALENDAR = 6;
	private static final int FUNC_PBOOK = 7;

    /**
     * Static, so shared by every instance; the constructor overwrites it with the decoded width of
     * the shared-folder drawable, and every icon and calendar bitmap is cut or created at this
     * size.
     */
    private static int iconSize = 256;

	/**
	 * 1 selects the single-column layout (appicon_row_h); any other value uses the 2- or 3-column
	 * grid (appicon_row).
	 */
	private int mTopMenuType = 1;

	/**
	 *
	 *  アイコン画像
	 */
	private class AppsIconBean{
		/**
		 * Holds one of the FUNC_ constants, not a list position.
		 */
		private int index = 0;
		private BitmapDrawable bitmapImage = null;
		/**
		 * A string resource id, later passed to TextView.setText(int).
		 */
		private int imageName = 0;

		public void setIndex(int index){
			this.index = index;
		}
		public int getIndex() {
			return index;
		}

		public void setBitmapImage(BitmapDrawable bitmapImage) {
			this.bitmapImage = bitmapImage;
		}
		public BitmapDrawable getBitmapImage(){
			return bitmapImage;
		}

		public void setImageName(int resId) {
			this.imageName = resId;
		}
		public int getImageName() {
			return imageName;
		}
	}

	private class IconListComparator implements Comparator<AppsIconBean> {
		@Override
		public int compare(final AppsIconBean item1, final AppsIconBean item2) {
			int id1 = item1.getIndex();
			int id2 = item2.getIndex();
			// Each function is added at most once, so two beans never share an index and the equal
			// case is not reached by distinct items.
			return id1 > id2 ? 1 : - 1;
		}
	}

	/**
	 *
	 * アダプタクラス
	 *
	 */
	private class AppsAdapter extends BaseAdapter{

		//インフレータ
		private LayoutInflater inflater =
				(LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//コンストラクタ
		public AppsAdapter(){
		}

		/** ビューの生成 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when GridView supplies one; only newly inflated rows get the
			// layout choice and ENET background, so recycled rows keep the ones set when they were
			// created.
			View view = convertView;

			if (view == null) {
				//レイアウトファイルからViewオブジェクトを生成
				if (mTopMenuType == 1) {
					view = inflater.inflate(R.layout.appicon_row_h,null);

					if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET){
						view.setBackgroundColor(Color.rgb(245,245,245));
					}

				}else {
					view = inflater.inflate(R.layout.appicon_row,null);

				}
			}

			//サムネイル画像を設定する
			ImageView iv = (ImageView)view.findViewById(R.id.iconImage);
			// The composed icon is set as the view background, so it stretches to the ImageView's
			// bounds.
			iv.setBackground(mImageList.get(position).getBitmapImage());

			//フォルダ名を設定する
			TextView tv = (TextView)view.findViewById(R.id.iconName);
			tv.setText(mImageList.get(position).getImageName());

			// Text colour is reapplied on every call because recycled rows may be bound again.
			if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ENET){
				tv.setTextColor(Color.parseColor("#888888"));
			}else if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.NEWSON){
				tv.setTextColor(Color.BLACK);
			}else{
				tv.setTextColor(Color.WHITE);
			}

			tv.setTypeface(Typeface.DEFAULT_BOLD);

			return view;
		}

		// imageList の操作
		public final int getCount() { return mImageList.size(); }
		public final Object getItem(int position) { return mImageList.get(position); }
		/**
		 * Ids are just positions; nothing here relies on stable ids.
		 */
		public final long getItemId(int position) { return position; }
	}

	/**
	 *
	 * コンストラクター
	 *
	 */
	public TopMain_Grid (final Activity activity, float density, int topMenuType){
		//Activityクラス
	    this.mActivity = activity;
	    //density
	    this.mDensity = density;
		//TOPメニュータイプ
	    this.mTopMenuType = topMenuType;

	    //アイコンを表示するグリッドビュー
	    mGridView = (GridView) activity.findViewById(R.id.mainGrid);

	    //画像リスト
	    this.mAdapter = new AppsAdapter();
		// The list exists before setAdapter so getCount has something to size even before the
		// first load.
		this.mImageList = new ArrayList<AppsIconBean>();

	    mGridView.setAdapter(mAdapter);

		// Passes the grid position; startActivity maps it to a function through the bean's index.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//touch
				startActivity(position);
			}
		});

	    mNextImage = (ImageView) activity.findViewById(R.id.nextImage);
		// Hidden by default; loadImageList makes it visible only in menu type 1 when icons
		// overflow the rows.
		mNextImage.setVisibility(View.INVISIBLE);

        // Decoding the shared-folder drawable here fixes iconSize before any icon is cut, since
        // createIconBitmap and createCalBitmap both depend on it.
        Bitmap bitmap = getBitmapFunc(FUNC_SHARE, mActivity.getResources());
        iconSize = bitmap.getWidth();

        /**
         * 初期表示メニューを設定する
         */
		this.onConfigurationChanged(activity.getResources().getConfiguration());
	}

	/**
	 * Set by onConfigurationChanged before each loadImageList it triggers; onResume reuses the
	 * last values without measuring again.
	 */
	private float deviceWidth = 0;
	private float deviceHeight = 0;

	/**
	 * アイコンリストを読み込む
	 * @param orientation 画面の向き
	 */
	private void loadImageList(int orientation){
		//リストクリア
		mImageList = new ArrayList<AppsIconBean>();

		// Rows per screen decide whether the "next" image appears; the height and margin values
		// turn into per-cell sizes below.
		int cols = 0;
		int rows = 0;
		float height = 0;
		float margin = 0;

		if (mTopMenuType == 1) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				cols = 1;
				rows = 3;
				// Margins are dp values scaled by density, e.g. 168 dp at density 2.0 is 336 px
				// subtracted from deviceWidth.
				margin = 168 * mDensity;
				height = deviceWidth - margin;

			} else {
				cols = 1;
				rows = 6;
				// Example: density 2.0 and deviceHeight 1920 give margin 476, height 1444, and
				// later a cell height of 1444 / 6 ≈ 240.7 px.
				margin = 238 * mDensity;
				height = deviceHeight - margin;
			}
		}else{
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				cols = 3;
				rows = 2;
				margin = 228 * mDensity;
				height = deviceWidth - margin;

			} else {
				cols = 2;
				rows = 3;
				margin = 288 * mDensity;
				height = deviceHeight - margin;
			}
		}

		float bitmapHight = 0;
		float bitmapWidth = 0;

		// Landscape divides deviceHeight by the columns because onConfigurationChanged stored the
		// display's x size in deviceHeight for that orientation.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bitmapHight = height / rows;
			bitmapWidth = deviceHeight / cols;

		}else{
			bitmapHight = height / rows;
			bitmapWidth = deviceWidth / cols;
		}

		//マトリックスのオブジェクトを生成
        Matrix matrix = new Matrix();

		//プリファレンス
		CommPreferences prefs = new CommPreferences(mActivity.getApplicationContext());

		//アプリアイコンを読み込む

		//共有フォルダ
		if (!prefs.isFuncDisable(prefs.getFuncShare())){
			// Each block below adds one bean when its preference is enabled; disabled functions
			// leave no gap, so later icons shift to earlier positions.
			AppsIconBean iconBean = new AppsIconBean();

			// The shared matrix is never modified, so createBitmap copies pixels without scaling.
			final Bitmap src = createIconBitmap(FUNC_SHARE, matrix);
			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);

			iconBean.setIndex(FUNC_SHARE);
			iconBean.setBitmapImage(bmpd);
			//共有フォルダ
			iconBean.setImageName(R.string.topapp_sharefolder);

			mImageList.add(iconBean);
		}

		//チャット
		if (!prefs.isFuncDisable(prefs.getFuncChat())){
			AppsIconBean iconBean = new AppsIconBean();

			final Bitmap src = createIconBitmap(FUNC_CHART, matrix);
			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);

			iconBean.setIndex(FUNC_CHART);
			iconBean.setBitmapImage(bmpd);
			//チャット
			iconBean.setImageName(R.string.top_chat);

			mImageList.add(iconBean);
		}

		//アルバム
		if (!prefs.isFuncDisable(prefs.getFuncAlbum())){
			AppsIconBean iconBean = new AppsIconBean();

			final Bitmap src =createIconBitmap(FUNC_ALBUM, matrix);
			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);

			iconBean.setIndex(FUNC_ALBUM);
			iconBean.setBitmapImage(bmpd);
			//アルバム
			iconBean.setImageName(R.string.topapp_album);

			mImageList.add(iconBean);
		}

		//バインダー
		if (!prefs.isFuncDisable(prefs.getFuncBinder())){
			AppsIconBean iconBean = new AppsIconBean();

			final Bitmap src = createIconBitmap(FUNC_BINDER, matrix);

			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);
			iconBean.setIndex(FUNC_BINDER);
			iconBean.setBitmapImage(bmpd);
			//バインダー
			iconBean.setImageName(R.string.top_binder);

			mImageList.add(iconBean);
		}

		//メモ
		if (!prefs.isFuncDisable(prefs.getFuncMemo())){
			AppsIconBean iconBean = new AppsIconBean();

			final Bitmap src = createIconBitmap(FUNC_MEMO, matrix);
			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);
			iconBean.setIndex(FUNC_MEMO);
			iconBean.setBitmapImage(bmpd);
			//メモ
			iconBean.setImageName(R.string.topapp_memo);

			mImageList.add(iconBean);
		}

		//録音
		if (!prefs.isFuncDisable(prefs.getFuncRecord())){
			AppsIconBean iconBean = new AppsIconBean();

			final Bitmap src = createIconBitmap(FUNC_AUDIO, matrix);
			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);

			iconBean.setIndex(FUNC_AUDIO);
			iconBean.setBitmapImage(bmpd);
			//audio
			iconBean.setImageName(R.string.topapp_audio);

			mImageList.add(iconBean);
		}

		//カレンダー
		if (!prefs.isFuncDisable(prefs.getFuncCalendar())){
			// Calendar is the only function with two icon styles: JBAT and ELECOM get the plain
			// drawable, all other providers get the date-stamped one.
			AppsIconBean iconBean = new AppsIconBean();
        	//JBAT・ELECOMの場合は日付なしのアイコン、それ以外は日付付きのアイコン

		    BitmapDrawable bmpd = null;
			if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.JBAT ||
				AppCommon.PROVIDE_CODE == AppCommon.PrivideId.ELECOM){

		      final Bitmap src = createIconBitmap(FUNC_CALENDAR, matrix);
			  //Bitmapをグリッドビューに設置する
			  bmpd = new BitmapDrawable(mActivity.getResources(), src);

        	}else{

			  // Passes true, so createCalBitmap always uses its newIcon positions from here.
			  final Bitmap src = createCalBitmap(matrix,true);
        	  //Bitmapをグリッドビューに設置する
        	  bmpd = new BitmapDrawable(mActivity.getResources(), src);
        	}

			//カレンダー
        	iconBean.setIndex(FUNC_CALENDAR);
			iconBean.setBitmapImage(bmpd);
			iconBean.setImageName(R.string.topapp_calendar);

			mImageList.add(iconBean);
		}

		//電話帳
		if (!prefs.isFuncDisable(prefs.getFuncPBookAndGroup())){
	    	// Phonebook visibility depends on a combined phonebook-and-group preference value.
	    	AppsIconBean iconBean = new AppsIconBean();

			final Bitmap src = createIconBitmap(FUNC_PBOOK, matrix);
			//Bitmapをグリッドビューに設置する
			final BitmapDrawable bmpd = new BitmapDrawable(mActivity.getResources(), src);
			iconBean.setIndex(FUNC_PBOOK);
			iconBean.setBitmapImage(bmpd);
			//電話帳
			iconBean.setImageName(R.string.topapp_phonebook);

			mImageList.add(iconBean);
		}

		//昇順ソート
		Collections.sort(mImageList,new IconListComparator());

		// Only the single-column menu uses the "next" hint. Example: portrait has 6 rows, so 8
		// enabled icons make it visible while 6 keep it hidden.
		if (mTopMenuType == 1) {
			if (mImageList.size() > rows) {
				mNextImage.setVisibility(View.VISIBLE);
			} else {
				mNextImage.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 画面の向きが変わった場合の呼び出し処理
	 * @param newConfig 画面状態変更情報
	 */
	public void onConfigurationChanged(Configuration newConfig){

		// The display size comes from Utility; its x and y are assigned to width and height
		// according to orientation below.
		Point point = Utility.getDisplaySize(mActivity);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			deviceWidth = point.y;
			deviceHeight = point.x;
		}else{
			deviceWidth = point.x;
			deviceHeight = point.y;
		}

		// Each branch sets grid columns and padding before reloading and notifying, so the rebuilt
		// list is drawn with the new layout; the column counts match the cols used in
		// loadImageList.
		if (mTopMenuType == 1) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        mGridView.setNumColumns(1);
		        mGridView.setPadding(10, 0,0, 0);

				//グリッドデータの読み込み
				loadImageList(Configuration.ORIENTATION_LANDSCAPE);
				//更新
				mAdapter.notifyDataSetChanged();

			} else {
		        mGridView.setNumColumns(1);

				// Top padding of 10 dp converted to pixels, e.g. 20 px at density 2.0; the left
				// padding of 10 is raw pixels.
				mGridView.setPadding(10, (int) (10 * mDensity), 0, 0);

				//グリッドデータの読み込み
				loadImageList(Configuration.ORIENTATION_PORTRAIT);
				//更新
				mAdapter.notifyDataSetChanged();
			}
		}else{
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		        mGridView.setNumColumns(3);
		        // Vertical spacing in dp, e.g. 20 dp becomes 40 px at density 2.0.
		        mGridView.setVerticalSpacing((int)(20 * mDensity));
				mGridView.setPadding(0, 0,0, 0);
				//グリッドデータの読み込み
				loadImageList(Configuration.ORIENTATION_LANDSCAPE);
				//更新
				mAdapter.notifyDataSetChanged();

			} else {
		        mGridView.setNumColumns(2);
		        mGridView.setVerticalSpacing((int)(30 * mDensity));

				mGridView.setPadding(0, (int)(10*mDensity), 0, 0);
				//グリッドデータの読み込み
				loadImageList(Configuration.ORIENTATION_PORTRAIT);
				//更新
				mAdapter.notifyDataSetChanged();
			}

		}


	}

	//onResumeの実装
	public void onResume(){
		//グリッドビューの更新
		if (mGridView.getAdapter() != null){
			// The list is rebuilt from the current configuration so functions enabled or disabled
			// while the menu was hidden appear or vanish.
			Resources res = mActivity.getResources();
			Configuration conf = res.getConfiguration();
			//グリッドデータの読み込み
			loadImageList(conf.orientation);
			//更新
			mAdapter.notifyDataSetChanged();
		}
	}


	private void startActivity(final int position){

     	// Switching on the stored index instead of the position keeps taps correct when functions
     	// are disabled: with chat off, position 1 holds the album bean.
     	switch(mImageList.get(position).getIndex()){
    		case FUNC_SHARE:
    			//共有フォルダ1階
    			final Intent intentShare = new Intent(mActivity, ShareFolderView.class);
    			// OPEN_MODE 0 is passed to the shared folder, album, memo, voice and phonebook
    			// screens.
    			intentShare.putExtra("OPEN_MODE", 0);
    			mActivity.startActivity(intentShare);
                break;

    		case FUNC_CHART:
       			//チャット
    			final Intent intentChart = new Intent(mActivity,ChatRoomListActivity.class);
    			mActivity.startActivity(intentChart);
    			break;

    		case  FUNC_ALBUM:
    			//アルバム
    			final Intent intentAlbum = new Intent(mActivity, AlbumPictureFolderView.class);
    			intentAlbum.putExtra("OPEN_MODE", 0);
    			intentAlbum.putExtra("MODE_TYPE",ConstUtils.ALBUM_LIST_ID);
    			mActivity.startActivity(intentAlbum);
    			break;

    		case FUNC_BINDER:
    			//ドキュメントバインダー
    			final Intent intentBinder = new Intent(mActivity,BinderListActivity.class);
    			mActivity.startActivity(intentBinder);
    			break;

    		case FUNC_MEMO:
    			//テキストメモ
    			final Intent intentMemo = new Intent(mActivity,AlbumPictureFolderView.class);
    			intentMemo.putExtra("OPEN_MODE", 0);
    			intentMemo.putExtra("MODE_TYPE",ConstUtils.MEMO_LIST_ID);
    			mActivity.startActivity(intentMemo);
    			break;

    		case FUNC_AUDIO:
    			//ボイスメモ
    			final Intent intentAudio = new Intent(mActivity,AlbumPictureFolderView.class);
    			intentAudio.putExtra("OPEN_MODE", 0);
    			intentAudio.putExtra("MODE_TYPE",ConstUtils.AUDIO_LIST_ID);
    			mActivity.startActivity(intentAudio);
    			break;

    		case FUNC_CALENDAR:
    			//カレンダー
    			if(!CommShowDialog.isNetworkConnected(mActivity)){
    				CommShowDialog.netWorkDialog(mActivity);
    				break;
    			}
    	    	final Intent intentCalendar = new Intent(mActivity,CalendarView.class);
    	    	mActivity.startActivity(intentCalendar);
    			break;

    		case FUNC_PBOOK:
    			//電話帳
    			if(!CommShowDialog.isNetworkConnected(mActivity)){
    				CommShowDialog.netWorkDialog(mActivity);
    				return;
    			}
    	    	final Intent intentPBook = new Intent(mActivity,PhonebookActivity.class);
    	    	intentPBook.putExtra("OPEN_MODE",0);
    	    	// Set before starting the phonebook so MyPanelSwitcher reads index 2 when that
    	    	// screen comes up.
    	    	MyPanelSwitcher.VIEW_INDEX = 2; //電話帳の表示インデックスを設定
    	    	mActivity.startActivity(intentPBook);
    			break;
    	}

	}



	/**
	 * アイコンbitmap生成
	 *
	 */
	private Bitmap createIconBitmap(int num, Matrix matrix){

		// Precondition: every function drawable must be at least iconSize wide and high, or
		// Bitmap.createBitmap throws because the cut region exceeds the source.
		Resources mResource = mActivity.getResources();
		//アイコンを設置
        Bitmap bitmapFunc = getBitmapFunc(num,mResource);
        //Bitmapのトリミング
        Bitmap dst = Bitmap.createBitmap(bitmapFunc, 0,0,iconSize,iconSize,matrix,true);
        
        // The result is the top-left iconSize square of the drawable.
        return dst;
	}

	private Bitmap createCalBitmap(Matrix matrix, boolean newIcon) {

        // Uses the device's current date and default calendar, so the icon reflects the day when
        // the list was last loaded.
        Calendar mCalendar = Calendar.getInstance();
        // 今日の「日」を取得(数値)
        int today = mCalendar.get(Calendar.DAY_OF_MONTH);
        // 今日の「曜日」を取得(数値)
        int weekday = mCalendar.get(Calendar.DAY_OF_WEEK);

        // A blank ARGB_8888 canvas of iconSize square; the calendar base drawable is drawn at the
        // origin first, then the weekday and digits on top.
        Bitmap dst = Bitmap.createBitmap(iconSize, iconSize,Bitmap.Config.ARGB_8888);
        //リソース
        Resources mResource = mActivity.getResources();
        //アイコンを設置
        Bitmap bitmapFunc = getBitmapFunc(FUNC_CALENDAR,mResource);
        //曜日の画像
        Bitmap bitmapDayOfWeek = getBitmapDayOfWeek(weekday,mResource);
        //数字の画像を設定する
        Bitmap bitmapNum10 = getBitmapNumber(today/10,mResource);
        //数字の画像を設定する
        Bitmap bitmapNum1 = getBitmapNumber(today%10,mResource);

        //配置設定に必要な変数
        float dayXPosition = 0;
        // Positions are raw pixel offsets into the iconSize bitmap and are not scaled by density.
        float dayYPosition = 0;
        float number10XPosition = 0;
        float number10YPosition = 0;
        float number1XPosition = 0;
        float number1YPosition = 0;

        //アイコンを配置する
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(bitmapFunc, 0, 0, null);

        //曜日の配置設定

        if (newIcon){
        	//カレンダ新アイコン
            dayXPosition = 53;
            // Default new-icon layout: weekday near the top, tens digit at x 29 and units digit at
            // x 124 on the same row y 78.
            dayYPosition = 19;
            number10XPosition = 29;
            number10YPosition = 78;
            number1XPosition = 124;
            number1YPosition = 78;

            if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.NEWSON){
         	   // NEWSON keeps the weekday's x but moves it and both digits lower, with the digits
         	   // closer together.
         	   dayYPosition = 90.0f;
         	   number10XPosition = 66;
         	   number10YPosition = 118;
         	   number1XPosition = 120;
         	   number1YPosition = 118;
            }

        }else{

            // Older layout, reachable only when newIcon is false.
            dayXPosition = 70.0f;
            dayYPosition = 55.0f;

            // 日にちの配置設定
            number10XPosition = 82.0f;
            number10YPosition = 96.0f;
            number1XPosition = 125.0f;
            number1YPosition = 75;
        }

        canvas.drawBitmap(bitmapDayOfWeek,dayXPosition,dayYPosition,null);

        // Two-digit days draw both digits. Example: day 23 gives today/10 = 2 and today%10 = 3.
        if (today/10 != 0){
            canvas.drawBitmap(bitmapNum10,number10XPosition,number10YPosition,null);
            canvas.drawBitmap(bitmapNum1,number1XPosition,number1YPosition,null);
        }else {
        	// Single-digit days draw only the units digit at a more central position. Example: day
        	// 7 gives today/10 = 0, so digit 7 is drawn at (76, 78), or (93, 118) for NEWSON.
        	if (newIcon){
        		//1桁の日付の配置
        		number1XPosition = 76.0f;
        		number1YPosition = 78.0f;
        		if (AppCommon.PROVIDE_CODE == AppCommon.PrivideId.NEWSON){
        			number1XPosition = 93.0f;
        			number1YPosition = 118.0f;
        		}

        	}else{
            	number1XPosition = 107.0f;
            	number1YPosition = 84.0f;
        	}
            canvas.drawBitmap(bitmapNum1,number1XPosition,number1YPosition,null);
        }

        //Bitmapのトリミング
        Bitmap calsrc = Bitmap.createBitmap(dst, 0,0,dst.getWidth(),dst.getHeight(),matrix,true);

        // A second copy through the untransformed matrix, returned in place of the canvas bitmap.
        return calsrc;
	}

	/**
	 * Digit drawables indexed by value 0 to 9; DAY_OF_MONTH is 1 to 31, so tens are 0 to 3 and
	 * units 0 to 9, all in range.
	 */
	private final int[] bitmapNumberTbl = new int[]{
    		R.drawable.topnum_t_0,
    		R.drawable.topnum_t_1,
    		R.drawable.topnum_t_2,
    		R.drawable.topnum_t_3,
    		R.drawable.topnum_t_4,
    		R.drawable.topnum_t_5,
    		R.drawable.topnum_t_6,
    		R.drawable.topnum_t_7,
    		R.drawable.topnum_t_8,
    		R.drawable.topnum_t_9,
	};

    private Bitmap getBitmapNumber(final int number, Resources mResource){

    	// Example: number 5 selects topnum_t_5.
    	int sundayImage = bitmapNumberTbl[number];
    	Bitmap bitmap = BitmapFactory.decodeResource(mResource,sundayImage);

		return bitmap;
    }

	/**
	 * Index 0 is a placeholder because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday),
	 * so the value indexes the table directly.
	 */
	private final int[] bitmapDayOfWeekTbl = new int[]{
    		0,
    		R.drawable.topdow_t_sun,
    		R.drawable.topdow_t_mon,
    		R.drawable.topdow_t_tue,
    		R.drawable.topdow_t_wed,
    		R.drawable.topdow_t_thu,
    		R.drawable.topdow_t_fri,
    		R.drawable.topdow_t_sat
	};

    private Bitmap getBitmapDayOfWeek(final int dayOfWeek, Resources mResource){

    	// Example: a Wednesday gives DAY_OF_WEEK 4, selecting topdow_t_wed.
    	int sundayImage = bitmapDayOfWeekTbl[dayOfWeek];
    	Bitmap bitmap = BitmapFactory.decodeResource(mResource,sundayImage);

		return bitmap;
    }

	/**
	 * Ordered to match the FUNC_ constants 0 to 7, so a function index selects its own drawable.
	 */
	private final int[] bitmapFuncTbl = new int[]{
    		R.drawable.share,
    		R.drawable.chat,
    		R.drawable.album,
    		R.drawable.binder,
    		R.drawable.textmemo,
    		R.drawable.voice,
    		R.drawable.calendar,
    		R.drawable.phonebook,
	};

    private Bitmap getBitmapFunc(final int menu, Resources mResource){

    	// menu must be one of the FUNC_ constants; anything outside 0 to 7 throws
    	// ArrayIndexOutOfBoundsException.
    	int sundayImage = bitmapFuncTbl[menu];
    	Bitmap bitmap = BitmapFactory.decodeResource(mResource,sundayImage);

		return bitmap;
    }


}
