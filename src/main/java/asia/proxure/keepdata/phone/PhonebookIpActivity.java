/*
 * Shows the extension phonebook as a tabbed, searchable list and lets the user filter it by text
 * and by the first character of each entry's kana name. Tab changes, the search-go button, the
 * Enter key and the cancel and keyboard-hidden paths all call searchDataList. searchDataList shows
 * a progress dialog and starts a searchPhonebookThread, which copies the field text into
 * searchString and keeps the entries of pbListView.getIpPbList() that pass checkCondition. The
 * result is posted back through m_notify_handler and applied only if it came from the most
 * recently started thread. A handler registered with CommHandler in onCreate, and cleared in
 * onDestroy, closes the screen when the phonebook function becomes disabled.
 */
package asia.proxure.keepdata.phone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import asia.proxure.custom.DetectableKeyboardLayout;
import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommHandler;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.shareserver.PhonebookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;

/**
 * 内線電話帳リストActivityクラス
 *
 */
public class PhonebookIpActivity extends BaseActivity{
	//結果受け渡し用キー
	public static final String PHONEBOOK_IP_RESULT="PhonebookIpActivityResultNumber";
	public static final String PHONEBOOK_IP_NAME="PhonebookIpActivityResultName";
	/* フィールド */
	private MyActionBar actionBar;
	private PbListView pbListView;

	/**
	 * Created in onCreate and read by mPhoneBookFuncHandler to check whether the phonebook and
	 * group function is disabled.
	 */
	private CommPreferences sharePrefs = null;

	/**
	 * Tab id parsed to an int; checkCondition treats 0 as "no tab filter" and the last index as
	 * the catch-all tab.
	 */
	private int curTabIndex = 0;
	/**
	 * Text captured by each search thread; an empty value matches every entry, and the cancel and
	 * keyboard-hidden paths re-search only when it is non-empty, so an earlier filter gets
	 * cleared.
	 */
	private String searchString = "";
	private LinearLayout llSearchBar = null;
	private EditText etSearch = null;
	private ImageButton btnSearchCancel = null;
	private ImageButton	btnSearchGo = null;

	private LinearLayout llButtonsBar = null;
	private ImageButton btnSearch = null;

	private TabHost pbTabHost = null;
	/**
	 * Set on the handler's thread just before run_procSearchFinished hands it to the list view.
	 */
	private List<PhonebookInfo> seachedPbList = null;
	/**
	 * Most recently started search; a thread whose result arrives after a newer one has started is
	 * ignored.
	 */
	private searchPhonebookThread mSearchThread = null;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; search
	 * threads post their results through it.
	 */
	final Handler m_notify_handler = new Handler();
	/**
	 * One dialog shared by overlapping searches: it is created only when null, and dismissed and
	 * nulled when a result is applied.
	 */
	private ProgressDialog	m_dlgProg = null;

	private String mCurrentNumber = "";
	private String mMyNumber = "";
	/**
	 * onCreateメソッド
	 * @param		savedInstanceState 			savedInstanceStateパラメータ
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // タイトルバー関連の設定
    	Window window = getWindow();
    	// A window feature must be requested before setContentView, which is why this comes first.
    	window.requestFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.phonebookiplist);

        // タイトルバーの表示
    	actionBar = new MyActionBar(window);
		actionBar.dispActionBar( R.string.topapp_phonebook, true );
		actionBar.setTitle(getString(R.string.topapp_phonebook_extension));
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			@Override
			public void OnClick(View v) {
				//メニューを表示
				displayOptionsMenu(v);

			}
		});

		Bundle bundle = getIntent().getExtras();
		if(bundle !=null){
			mCurrentNumber = bundle.getString("CURRENT_NUMBER");
			mMyNumber = bundle.getString("MY_NUMBER");
		}

		this.sharePrefs = new CommPreferences(this.getApplicationContext());

		// With no user id the method returns before the tabs, the list, the search controls and
		// the CommHandler handler are set up, so those fields stay null.
		if ("".equals(AppCommon.getUserId())){
			return;
		}

		this.createTabHost();

		this.pbListView = (PbListView)this.findViewById(R.id.lvPhoneBook);

		//内線電話帳表示モードをセット
		this.pbListView.setPbMode(2);
		this.pbListView.setActivity(this);
		this.pbListView.setCurrentNumber(mCurrentNumber);
		this.pbListView.setMyNumber(mMyNumber);

		this.llSearchBar = (LinearLayout)this.findViewById(R.id.llSearchBar);
		this.llButtonsBar = (LinearLayout)this.findViewById(R.id.llButtonsBar);

		// The search button's click handler uses etSearch and btnSearchGo, which controlSearchBar
		// assigns; both run before any click can arrive.
		this.controlBottonsBar();
		this.controlSearchBar();

		// The first display shows the whole extension list directly, with no search thread or
		// dialog.
		this.displayDataList();

		// Cleared again in onDestroy.
		CommHandler.setPhoneBookHandler(mPhoneBookFuncHandler);
	}


	/**
	 * Tabを設定するメソッド
	 */
	private void createTabHost(){
		this.pbTabHost = (TabHost)findViewById(R.id.tabhosts);
		this.pbTabHost.setup();

		// One tab per string in pb_tab_array, and each tab's id is its index as a string, which
		// onTabChanged parses back into curTabIndex.
		String[] pbTabs = this.getResources().getStringArray(R.array.pb_tab_array);
		for (int i = 0; i < pbTabs.length; i++) {
			View vTab = LayoutInflater.from(this).inflate(R.layout.pb_tab_item, null);
			((TextView)vTab.findViewById(R.id.tab_item_text)).setText(pbTabs[i]);
			TabHost.TabSpec spec = this.pbTabHost.newTabSpec(String.valueOf(i));
			// Every tab shows the same list view; only the filter applied to it differs.
			spec.setContent(R.id.lvPhoneBook);
			spec.setIndicator(vTab);
			this.pbTabHost.addTab(spec);
		}
		// Both selections happen before the listener is attached below, so neither starts a
		// search, and tab 0 is left selected to match curTabIndex's initial 0.
		this.pbTabHost.setCurrentTab(pbTabs.length-1);
		this.pbTabHost.setCurrentTab(0);

		this.pbTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				curTabIndex = Integer.parseInt(tabId);
				// Each tab change re-runs the search with the text currently in the field.
				searchDataList();
			}
		});
	}

	/**
	 * 検索ボタンの設定
	 */
	private void controlBottonsBar(){
		this.btnSearch = (ImageButton)this.findViewById(R.id.btnSearch);
		this.btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 検索ボタン押下
				llButtonsBar.setVisibility(View.GONE);
				llSearchBar.setVisibility(View.VISIBLE);
				btnSearchGo.setVisibility(View.GONE);
				etSearch.getText().clear();

				if (pbTabHost.getVisibility() == View.VISIBLE) {
					etSearch.setHint(R.string.search_pb_extension);
				}else{
					etSearch.setHint(R.string.search_pb_group);
				}

				// Re-enabled here because committing a search makes the field non-focusable.
				etSearch.setFocusable(true);	//フォーカスを取得可能に
				etSearch.setFocusableInTouchMode(true);	//タッチ可能に
				etSearch.requestFocus();	//フォーカスする

				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * 検索バーの設定
	 */
	private void controlSearchBar(){
		final InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		this.etSearch = (EditText)this.findViewById(R.id.etSearch);
		this.etSearch.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View etView, MotionEvent event) {
				// Touching the field makes it editable again after a committed search; returning
				// false lets the EditText handle the touch as usual.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					etView.setFocusable(true);	//フォーカスを取得可能に
					etView.setFocusableInTouchMode(true);	//タッチ可能に
				}
				return false;
			}
		});

		this.etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The go button is shown only while the field has focus and holds text.
				if(!hasFocus){
					btnSearchGo.setVisibility(View.GONE);
				}else{
					if ("".equals(etSearch.getText().toString())) {
						btnSearchGo.setVisibility(View.GONE);
					}else{
						btnSearchGo.setVisibility(View.VISIBLE);
					}
				}
			}
		});


		this.btnSearchCancel = (ImageButton)this.findViewById(R.id.btnSearchCancel);
		this.btnSearchGo = (ImageButton)this.findViewById(R.id.btnSearchGo);

		this.etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The same rule is applied while the user types.
				if ("".equals(s.toString())) {
					btnSearchGo.setVisibility(View.GONE);
				}else{
					btnSearchGo.setVisibility(View.VISIBLE);
				}
			}
		});

		this.btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty field, cancel closes the bar and re-searches only if a non-empty
				// search was applied, restoring the unfiltered list for the current tab. With
				// text, it clears the field, and it closes the bar only if the field is
				// non-focusable, meaning a search was already committed.
				if ("".equals(etSearch.getText().toString())) {
					llButtonsBar.setVisibility(View.VISIBLE);
					llSearchBar.setVisibility(View.GONE);
					if (!"".equals(searchString)) {
						searchDataList();
					}

					im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					etSearch.getText().clear();
					btnSearchGo.setVisibility(View.GONE);
					if (!etSearch.isFocusable()) {
						llButtonsBar.setVisibility(View.VISIBLE);
						llSearchBar.setVisibility(View.GONE);
						if (!"".equals(searchString)) {
							searchDataList();
						}

					}
				}
			}
		});

	    //キーボードの表示状態判定用のレイアウトを取得
	    DetectableKeyboardLayout llPhoneBook = (DetectableKeyboardLayout)this.findViewById(R.id.llPbList);
	    llPhoneBook.setKeyboardListener(new DetectableKeyboardLayout.KeyboardListener() {
	      @Override
	      public void onKeyboardShown() {
	        // 表示時

	        Log.d(this.getClass().getSimpleName(), "keyboard shown");
	      }

	      @Override
	      public void onKeyboardHidden() {
	        // 非表示時

	        Log.d(this.getClass().getSimpleName(), "keyboard hidden");
			// When the keyboard hides over uncommitted text, the field reverts to the last
			// committed search and is locked, or is cleared if there was none. For example,
			// searchString "ab" and typed "abc" leaves "ab" shown and the bar open, with no new
			// search.
			if (!"".equals(etSearch.getText().toString()) && etSearch.isFocusable()) {
				if (!"".equals(searchString)){
					etSearch.setText(searchString);
					etSearch.setFocusable(false);
				}else{
					etSearch.getText().clear();
					btnSearchGo.setVisibility(View.GONE);
				}
			}
			// An empty field at this point closes the bar and, if a filter was active, re-runs the
			// search, which now matches everything.
			if ("".equals(etSearch.getText().toString())) {
				llButtonsBar.setVisibility(View.VISIBLE);
				llSearchBar.setVisibility(View.GONE);
				if (!"".equals(searchString)) {
					searchDataList();
				}
			}
	      }
	    });

		this.btnSearchGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locking focus marks the search as committed; the cancel and keyboard-hidden
				// handlers test this through isFocusable.
				etSearch.setFocusable(false);
				searchDataList();
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		this.etSearch.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){

				// Enter pressed down with text behaves like the go button; Enter released on an
				// empty field is consumed after cancelling any long press; every other key event
				// returns false.
				boolean ret = true;

				if((keyCode == KeyEvent.KEYCODE_ENTER)){
			        //キーイベント
					if (event.getAction() == KeyEvent.ACTION_DOWN && !"".equals(etSearch.getText().toString())) {
						etSearch.setFocusable(false);
						searchDataList();
						im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						return ret;
					}else if(event.getAction() == KeyEvent.ACTION_UP && "".equals(etSearch.getText().toString())){
						v.cancelLongPress();
						return ret;
					}
			    }
				return false;
			}
		});

	}

	/**
	 * 電話帳リストを表示するメソッド
	 */
	private void displayDataList(){
		this.pbListView.setPbList(this.pbListView.getIpPbList());
	}

	/**
	 * 電話帳リストを検索するメソッド
	 */
	private void searchDataList(){
		// If an earlier search is still running, its open dialog is reused. The last argument
		// makes the dialog non-cancelable.
		if ( this.m_dlgProg == null ) {
			this.m_dlgProg = ProgressDialog.show( this, null, this.getString(R.string.proc_search), true, false );
		}

		// Replacing mSearchThread makes any earlier thread's result be discarded when it is posted
		// back.
		mSearchThread = new searchPhonebookThread();
		mSearchThread.start();
	}

	/**
	 * 検索条件に合致するかどうか調べるメソッド
	 * @param pbInfo 判定対象の電話帳情報
	 * @return 検索文字列と選択中のTabに合致する場合true
	 */
	private boolean checkCondition(PhonebookInfo pbInfo){
		// An entry passes only if both the text filter (an empty search string, or a substring of
		// the full name, kana name or first phone number) and the tab filter accept it.
		boolean result = false;

		//検索条件に合致するかの判定
		if ("".equals(this.searchString) || pbInfo.getFullName().contains(this.searchString) ||
				pbInfo.getNameKana().contains(this.searchString) || pbInfo.getPhoneNumber1().contains(this.searchString)) {
			//Tab種別に合致するかの判定
			if (this.curTabIndex == 0) {
				result = true;
			}else{
				// First kana character as an int, or 0 for an empty kana name; 0 is below every
				// start value, so such entries match only the last tab.
				int headcode = 0;
				if (pbInfo.getNameKana().length() == 0) {
					headcode = 0;
				}else{
					headcode = pbInfo.getNameKana().charAt(0);
				}

				// Read here only to find the index of the last tab.
				String[] pbTabs = this.getResources().getStringArray(R.array.pb_tab_array);
				// A Japanese default locale uses the kana tables; any other locale uses the two
				// letter tables.
				if (Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
					// Indexed by curTabIndex, with slot 0 as padding because tab 0 never reaches
					// this code. Tab i matches headcode in the inclusive range S[i]..E[i] of any
					// of the three S/E pairs; for example, tab 2 checks
					// hirakanaS[2]..hirakanaE[2], then the katakana pair, then the hankaku pair.
					int[] hirakanaS = new int[]{0,0x3041,0x304B,0x3055,0x305F,0x306A,0x306F,0x307E,0x3083,0x3089,0x308E};
					int[] hirakanaE = new int[]{0,0x304A,0x3054,0x305E,0x3069,0x306E,0x307D,0x3082,0x3088,0x308D,0x308F};
					int[] katakanaS = new int[]{0,0x30A1,0x30AB,0x30B5,0x30BF,0x30CA,0x30CF,0x30DE,0x30E3,0x30E9,0x30EE};
					int[] katakanaE = new int[]{0,0x30AA,0x30B4,0x30BE,0x30C9,0x30CE,0x30DD,0x30E2,0x30E8,0x30ED,0x30EF};
					int[] hankakuS = new int[]{0,0xFF71,0xFF76,0xFF7B,0xFF80,0xFF85,0xFF8A,0xFF8F,0xFF94,0xFF97,0xFF9C};
					int[] hankakuE = new int[]{0,0xFF75,0xFF7A,0xFF7F,0xFF84,0xFF89,0xFF8E,0xFF93,0xFF96,0xFF9B,0xFF9C};
					int[] hankaSmall = new int[]{0,0xFF67,0xFF68,0xFF69,0xFF6A,0xFF6B,0xFF6C,0xFF6D,0xFF6E,0xFF6F};

					// The last tab takes a headcode only when it lies outside the overall span of
					// every table, from element 1 to the last element.
					if (this.curTabIndex == pbTabs.length-1) {
						//その他タブの場合
						if ((headcode < hirakanaS[1] || headcode > hirakanaE[hirakanaE.length-1]) &&
								(headcode < katakanaS[1] || headcode > katakanaE[katakanaE.length-1]) &&
								(headcode < hankakuS[1] || headcode > hankakuE[hankakuE.length-1]) &&
								(headcode < hankaSmall[1] || headcode > hankaSmall[hankaSmall.length-1])) {
							result = true;
						}
					}else{
						if ((headcode >= hirakanaS[this.curTabIndex] && headcode <= hirakanaE[this.curTabIndex]) ||
								(headcode >= katakanaS[this.curTabIndex] && headcode <= katakanaE[this.curTabIndex]) ||
								(headcode >= hankakuS[this.curTabIndex] && headcode <= hankakuE[this.curTabIndex])) {
							result = true;
						}else if (this.curTabIndex == 1 && (headcode >= hankaSmall[1] && headcode <= hankaSmall[5])) {
							result = true;
						}else if (this.curTabIndex == 4 && headcode == hankaSmall[hankaSmall.length-1]) {
							result = true;
						}else if (this.curTabIndex == 8 && (headcode >= hankaSmall[6] && headcode <= hankaSmall[8])) {
							result = true;
						}
					}
				}else{
					// Tab i matches when headcode equals readingU[i] or readingL[i]; for example,
					// tab 3 compares against readingU[3] and readingL[3]. The last tab takes
					// values outside both overall spans.
					int[] readingU = new int[]{0,0x41,0x42,0x43,0x44,0x45,0x46,0x47,0x48,0x49,0x4A,0x4B,0x4C,0x4D,0x4E,0x4F,0x50,0x51,0x52,0x53,0x54,0x55,0x56,0x57,0x58,0x59,0x5A};
					int[] readingL = new int[]{0,0x61,0x62,0x63,0x64,0x65,0x66,0x67,0x68,0x69,0x6A,0x6B,0x6C,0x6D,0x6E,0x6F,0x70,0x71,0x72,0x73,0x74,0x75,0x76,0x77,0x78,0x79,0x7A};
					if (this.curTabIndex == pbTabs.length-1) {
						//その他タブの場合
						if ((headcode < readingU[1] || headcode > readingU[readingU.length-1]) &&
								(headcode < readingL[1] || headcode > readingL[readingL.length-1])) {
							result = true;
						}
					}else{
						if (headcode == readingU[this.curTabIndex] || headcode == readingL[this.curTabIndex]){
							result = true;
						}
					}
				}
			}
		}
		return result;
	}


	/**
	 * 画面上部のメニューボタンが押された時の処理
	 * @param v ListView上部メニュー
	 */
	private void displayOptionsMenu(View v) {
		// The menu holds a single back item; 999 is the id matched in the switch below.
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean>();

		//メニューボタン作成
		DialogItemBean menuItem = new DialogItemBean();
		menuItem.setIndex(999);
		menuItem.setItemName(getString(R.string.btn_com_back));
		menuItems.add(menuItem);

		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(150, 16.0F);

		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			public void onSelection(int positon, long id) {
				switch(menuItems.get(positon).getIndex()) {
					case 999:
					ActivityManager.finishActivty(getClass().getSimpleName(), PhonebookIpActivity.this);
						break;

					default:
						break;
				}
			}
		});
	}


	/**
	 * Hardwareボタンの制御イベント
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, android.view.KeyEvent event) {
		// The back key finishes through ActivityManager and is still passed on to super.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// 一覧に戻る押下時
			ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
		}

		return super.onKeyDown(iKeyCode, event);
	}
	
	/** 
	 * 機能制限状態の変更通知
	 */
	@SuppressLint("HandlerLeak")
	private Handler mPhoneBookFuncHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only messages with what equal to 2 are handled; the screen closes when preferences
			// report the function disabled and useOffFunction is false.
			if (msg.what == 2) {
				if (sharePrefs.isFuncDisable(sharePrefs.getFuncPBookAndGroup())) {
					if (!AppCommon.useOffFunction()) {
						//電話帳機能が無効の場合、画面を閉じる
						asia.proxure.keepdata.ActivityManager.backCubeByFunLimit();
					}
				}
			}
		}
	};

	/**
	 * onDestroyメソッド
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Unregistered before super so CommHandler stops delivering to this activity.
		CommHandler.setPhoneBookHandler(null);

		super.onDestroy();

	}

	/**
	 * 電話帳を検索するスレッドクラス
	 */
	private class searchPhonebookThread extends Thread{

		@Override
		public void run(){
			// Built locally and published only through the posted runnable, after the scan is
			// complete.
			final List<PhonebookInfo> result = new ArrayList<PhonebookInfo>();
			// Locks the activity while searchString is set and the list is scanned; checkCondition
			// reads searchString and curTabIndex.
			synchronized (PhonebookIpActivity.this) {
				searchString = etSearch.getText().toString();

				for (int i = 0; i < pbListView.getIpPbList().size(); i++) {
					if (checkCondition(pbListView.getIpPbList().get(i))) {
						result.add(pbListView.getIpPbList().get(i));
					}
				}
			}

			// Moves the hand-off to the handler's thread, where mSearchThread is compared. For
			// example, if tab changes start threads A and then B, and A finishes after B started,
			// A's result is dropped and B's is applied.
			m_notify_handler.post( new Runnable() {
				public void run() {
					if (mSearchThread == searchPhonebookThread.this) {
						seachedPbList = result;
						run_procSearchFinished.run();
					}
				}
			});
		}
	}

	//--------------- runnables ----------------------------
	final Runnable run_procSearchFinished = new Runnable() {
		public void run() {
			// Runs on m_notify_handler's thread, after seachedPbList has been set.
			pbListView.setPbList(seachedPbList);

			//プログレスダイアログを閉じる
			if ( m_dlgProg != null ) {
				m_dlgProg.dismiss();
				// Nulling lets the next searchDataList open a new dialog.
				m_dlgProg = null;
			}
		}
	};

}
