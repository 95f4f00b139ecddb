/*
 * Runs the screen that holds call history, incoming history and the contact list as three swipe
 * panels, kept in step with a three-tab strip. The contact panel shows either contacts under
 * initial-letter tabs or a group list, and a search bar filters the cached lists on a worker
 * thread whose result is posted back through m_notify_handler. History panels are fetched from the
 * server once each, on the first switch to them, and later call events from CommHandler are
 * prepended to them. When IP PBX is enabled, the SDK callback handler keeps the voice mail count
 * button current. Much state is shared across callbacks: curViewIndex, curTabIndex, searchString,
 * searchingPbgInfo, pbMode and one progress dialog used by both search and history loading.
 */
package asia.proxure.keepdata.phone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.HandleService;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.calendar.IntegratedListView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommLogStatus;
import asia.proxure.shareserver.PhonebookGroupInfo;
import asia.proxure.shareserver.PhonebookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fendelia.R;

public class PhonebookActivity extends BaseActivity{

	/**
	 * Custom title bar; its menu button opens displayOptionsMenu and its title is set per panel by
	 * setViewTitle.
	 */
	private MyActionBar actionBar;	// カスタムアクションバー
	
	private MyPanelSwitcher switcher;
	/**
	 * Read for the IP PBX flag, the function limits that disable adding or call logs, and the
	 * voice mail number.
	 */
	private CommPreferences sharePrefs=null;
	
	/**
	 * Current swipe panel: 0 call history, 1 incoming history, 2 contacts. It picks the title,
	 * whether history is fetched, and which history list a finished fetch is written to.
	 */
	private int curViewIndex;
	/**
	 * Index into pb_tab_array and into checkCondition's range tables. 0 applies no initial-letter
	 * filter and the last index means "others".
	 */
	private int curTabIndex=0;
	/**
	 * Group chosen from the group list. While it is non-null, checkCondition keeps only contacts
	 * whose key matches its key ID, and a new contact is prefilled with its share settings.
	 */
	private PhonebookGroupInfo searchingPbgInfo=null;
	/**
	 * Text of the last applied search, copied from etSearch by the worker. Empty means no keyword
	 * filter, and several close paths re-run the search only when it is non-empty, to bring back
	 * the unfiltered list.
	 */
	private String searchString="";
	
	// 電話帳固有レイアウト
	private LinearLayout llSearchBar=null;
	private EditText etSearch=null;
	private ImageButton btnSearchCancel=null;
	private ImageButton btnSearchGo=null;
	
	private LinearLayout llButtonsBar=null;
	private ImageButton btnCreate=null;
	private ImageButton btnSearch=null;
	
	private TextView txtGroupName=null;
	private TabHost tabhostsViews;
	private TabHost pbTabHost=null;
	private PbGroupListView pbgListView=null;
	private PbGroupListViewToCtc pbgListViewToCtc=null;
	/**
	 * Handed from the search worker to run_procSearchFinished on the main thread.
	 */
	private List<PhonebookInfo> seachedPbList=null;
	private List<PhonebookGroupInfo> seachedPbgList=null;
	/**
	 * Latest search worker. A worker whose results arrive after a newer search has started sees
	 * that it is no longer this thread and drops them.
	 */
	private Thread mSearchThread=null;
	
	private PbListView pbListView;
	final Handler m_notify_handler = new Handler();
	/**
	 * One dialog shared by search and history loading. Each starter shows it only when it is null,
	 * and each finisher dismisses and nulls it, so overlapping work never stacks dialogs.
	 */
	private ProgressDialog m_dlgProg = null;	// progress control
	
	/**
	 * Error code of the last history fetch, 0 for success. It is written on the worker and read in
	 * run_procGetHistoryFinished.
	 */
	private int result = 0;
	private List<CommLogStatus> callHistoryList;
	private List<CommLogStatus> inHistoryList;
	private IntegratedListView callHistoryView;
	private IntegratedListView inHistoryView;
	/**
	 * Set only after a successful fetch, so a failed or skipped fetch is tried again on the next
	 * switch to that panel.
	 */
	private boolean isInHistoryLoaded = false;;
	private boolean isOutHistoryLoaded = false;
	/**
	 * Chooses which list pbListView shows and how checkCondition matches keywords. Menu items 30
	 * and 33 switch it.
	 */
	private int pbMode=PhonebookActivity.MODE_KEEPDATA_PHONEBOOK;
	public static final int MODE_KEEPDATA_PHONEBOOK = 0;
	public static final int MODE_IPPBX_PHONEBOOK = 1;
	public static final int MODE_IPPBX_PHONEBOOK_DIAL = 2;
	/**
	 * Set only when IP PBX is enabled and stays null otherwise, so controlBottonsBar checks it
	 * before asking for the message count.
	 */
	private PrimusPhoneSdk mPPhoneSdk=null;
	
	/*****************************************************************
    * onCreate
    *****************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestFeature has to come before setContentView, or Android rejects the custom title
		// request.
		super.onCreate(savedInstanceState); 
	    Window w = getWindow(); 
	    w.requestFeature(Window.FEATURE_CUSTOM_TITLE);  
	    setContentView(R.layout.phonebooklist);
   		
		// カスタムアクションバー
	    actionBar = new MyActionBar(w);
		// Shows the phonebook title with the menu button enabled. setViewTitle later replaces the
		// title per panel.
		actionBar.dispActionBar(R.string.topapp_phonebook, true);
		actionBar.setOnMenuClickListener(new MyActionBar.MenuClickListener() {
			public void OnClick(View v) {
				displayOptionsMenu(v);
			}
		});
    
	    sharePrefs = new CommPreferences(getApplicationContext());
	    
	    // Without a user ID, setup stops here, leaving the panels, lists and handlers unbound.
	    if ("".equals(AppCommon.getUserId())) return;
	    
	    // Registering the callback handler lets voice mail count changes reach setVoiceMailBtn.
	    // onDestroy removes it under the same flag.
	    if (sharePrefs.getIppbxEnabled()) {
			mPPhoneSdk = HandleService.getPPSdk();
	    	
			PrimusPhoneSdk.setUiCbPhoneBookHandler(uiCbPhoneBookHandler);
	    }
	    
	    // Both tab hosts are built before the switcher is looked up. The view tab listener only
	    // touches switcher when a tab changes, which first happens after switcher is assigned
	    // below.
	    createTabHostView();
		createTabHost();

	    
	    switcher = (MyPanelSwitcher) findViewById(R.id.panelswitch);
	    curViewIndex = switcher.getCurrentIndex();
	    setViewTitle(curViewIndex);
	    // On the switch end, an index of 1 is remapped while incoming history is hidden, so
	    // swiping skips that panel. Example: at contacts (2) a swipe toward 1 lands on call
	    // history 0, and from 0 it lands on 2.
	    switcher.setOnPanelSwitchListener(new MyPanelSwitcher.PanelSwitchListener() {
			@Override
			public void PanelSwitchEnd(int dir, int index) {
				// 0:コール履歴		1:着信履歴		2:連絡帳
				// 着信履歴を表示しない場合は1を飛ばす
				if(!AppCommon.dispIncommingLog()){
					if(curViewIndex== 2 && index==1){
						index=0;
					}else if(curViewIndex==0 && index==1){
						index=2;
					}
				}
				
				curViewIndex = index;
				setViewTitle(curViewIndex);
				// Keeps the tab strip on the same page. The tab listener then asks the switcher
				// for the page it already shows.
				tabhostsViews.setCurrentTab(index);
				// Fetches history only for an unloaded history panel; the contact panel never
				// triggers a fetch.
				getHistoryList();
			}
	    });
	    
	    pbListView = (PbListView) findViewById(R.id.lvPhoneBook);
	    // The mode is set before anything is displayed, so the list starts in the right mode.
	    pbListView.setPbMode(pbMode);
	    
		// Only one group view is bound and the other stays null. Later code picks between them by
		// a null check on pbgListView.
		if(AppCommon.dispPbGroup()){
			pbgListView = (PbGroupListView) findViewById(R.id.lvPbGroup);
		}else{
			pbgListViewToCtc = (PbGroupListViewToCtc) findViewById(R.id.lvPbGroupCtc);
		}

		llSearchBar = (LinearLayout)findViewById(R.id.llSearchBar);
		llButtonsBar = (LinearLayout)findViewById(R.id.llButtonsBar);
		if(AppCommon.PROVIDE_CODE==AppCommon.PrivideId.ENET){
			llSearchBar.setBackgroundResource(R.drawable.header_phonebook);
			llButtonsBar.setBackgroundResource(R.drawable.header_phonebook);
		}
		
    	// Button setup runs before the search bar setup, but each side uses the other's views only
    	// inside click callbacks, by which time both are bound.
    	controlBottonsBar();
		controlSearchBar();
    	
    	// pbTabHost is already built, so displayDataList can read its visibility to choose
    	// contacts or groups.
    	displayDataList();
    	
    	// Call log events from CommHandler arrive in mPhoneBookFuncHandler. onDestroy clears this
    	// registration.
    	CommHandler.setPhoneBookHandler(mPhoneBookFuncHandler);
    	
    	// Both history lists start empty and are filled by GetHistoryThread or by call events.
    	inHistoryView = (IntegratedListView) this.findViewById(R.id.incomming_list);
		inHistoryList = new ArrayList<CommLogStatus>();
		inHistoryView.setList(inHistoryList, true);
		inHistoryView.setCallListener(new IntegratedListView.OnCallListener() {
			@Override
			public void onCallListener(String number,String telName) {
				// A call from the log carries only the name, placed in the surname field, with the
				// number passed separately.
				PhonebookInfo pbInfo = new PhonebookInfo();
				pbInfo.setNameSei(telName);
				PbListView.callByTelNumber(PhonebookActivity.this, number,pbInfo);
			}
		});
			
		callHistoryView = (IntegratedListView) this.findViewById(R.id.call_list);
		callHistoryList = new ArrayList<CommLogStatus>();
		callHistoryView.setList(callHistoryList, true);
		callHistoryView.setCallListener(new IntegratedListView.OnCallListener() {
			@Override
			public void onCallListener(String number,String telName) {
				// Same call path as the incoming list, using the name and number from an outgoing
				// log row.
				PhonebookInfo pbInfo = new PhonebookInfo();
				pbInfo.setNameSei(telName);
				PbListView.callByTelNumber(PhonebookActivity.this, number,pbInfo);
			}
		});
			

	}
	/***********************************************************************
    * PhonebookActivity            start                           -createTabHostView
    ***********************************************************************/
	private void createTabHostView() {
		// Tab IDs "0", "1" and "2" match the switcher page indices, because the change listener
		// parses the ID as the page number.
		tabhostsViews = (TabHost) findViewById(R.id.tabhostsViews);
		tabhostsViews.setup();
		// コール履歴View
		TabHost.TabSpec tabSpec = tabhostsViews.newTabSpec("0");
		// All three tabs share one content view. The strip only selects pages, and the switcher
		// shows them.
		tabSpec.setContent(R.id.tabListView);
		tabSpec.setIndicator(getString(R.string.call_history), ResouceValue.getDrawable(this,R.drawable.ic_tab_outgoing));
		tabhostsViews.addTab(tabSpec);
		// 着信履歴View
		tabSpec = tabhostsViews.newTabSpec("1");
		tabSpec.setContent(R.id.tabListView);
		tabSpec.setIndicator(getString(R.string.incoming_history), ResouceValue.getDrawable(this,R.drawable.ic_tab_incoming));
		tabhostsViews.addTab(tabSpec);
		// 連絡帳View
		tabSpec = tabhostsViews.newTabSpec("2");
		tabSpec.setContent(R.id.tabListView);
		tabSpec.setIndicator(getString(R.string.topapp_phonebook), ResouceValue.getDrawable(this,R.drawable.ic_tab_phonebook));
		tabhostsViews.addTab(tabSpec);
		
		// Selected before the listener is attached, so this initial selection does not call the
		// switcher, which is still unassigned.
		tabhostsViews.setCurrentTab(2);
		tabhostsViews.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Throws NumberFormatException for a non-numeric tab ID; only "0", "1" and "2" are
				// created above.
				switcher.switchToPage(Integer.parseInt(tabId));
			}
		});
		
		// The incoming tab is hidden rather than removed, so the tab indices stay 0 to 2 and line
		// up with switcher pages.
		if(!AppCommon.dispIncommingLog()){
			tabhostsViews.getTabWidget().getChildAt(1).setVisibility(View.GONE);
		}
		
	}
	/***********************************************************************
    * PhonebookActivity            end                           -createTabHostView
    ***********************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -createTabHost
    *****************************************************************/
	private void createTabHost() {
		pbTabHost = (TabHost) findViewById(R.id.tabhosts);
		pbTabHost.setup();
		// One tab per entry of pb_tab_array. Tab i gets ID i, which becomes curTabIndex; the first
		// entry shows all contacts and the last holds the "others" bucket.
		String[] pbTabs = getResources().getStringArray(R.array.pb_tab_array);
		for (int i = 0; i < pbTabs.length; i++) {
			View vTab = LayoutInflater.from(this).inflate(R.layout.pb_tab_item, null);
			TextView tvTabItem = (TextView) vTab.findViewById(R.id.tab_item_text);
			tvTabItem.setText(pbTabs[i]);
			TabHost.TabSpec spec = pbTabHost.newTabSpec(String.valueOf(i));
			spec.setContent(R.id.lvPhoneBook);
			spec.setIndicator(vTab);
			pbTabHost.addTab(spec);
		}
		
		// Both selections happen before the listener is attached, so neither starts a search, and
		// the host ends on tab 0.
		pbTabHost.setCurrentTab(pbTabs.length-1);
		pbTabHost.setCurrentTab(0);
		pbTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Any tab change re-runs the search, so the list is refiltered by the new
				// initial-letter range together with the current keyword and group.
				curTabIndex = Integer.parseInt(tabId);
				searchDataList();
			}
		});

	}
	/*****************************************************************
    * PhonebookActivity            end                           -createTabHost
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -controlBottonsBar
    *****************************************************************/
	private void controlBottonsBar() {
		txtGroupName = (TextView)findViewById(R.id.txtGroupName);
		
		// The voice mail and keypad buttons exist only in IP PBX mode and are hidden otherwise.
		if(sharePrefs.getIppbxEnabled()){// 拠点電話
			String mailCnt="";
			// An empty count is treated by setVoiceMailBtn like "0": off icon, disabled.
			if(mPPhoneSdk!=null) mailCnt = mPPhoneSdk.getNewMsgs();
			setVoiceMailBtn(mailCnt);
			
			ImageButton btnVoiceMail = (ImageButton) findViewById(R.id.btnVoiceMail);
	    	btnVoiceMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ボイスメールを選択された
					Intent intent = new Intent(PhonebookActivity.this, PbIncomingActivity.class);
					// Voice mail opens as a contact whose surname is the voice mail label and
					// whose first number is the configured voice mail number, passed as "PB_DATA".
					PhonebookInfo currPbInfo = new PhonebookInfo();
					currPbInfo.setNameSei(getString(R.string.voicemail));
					currPbInfo.setPhoneNumber1(sharePrefs.getIppbxVoiceMailNumber());
					intent.putExtra("PB_DATA", currPbInfo);			// 電話帳データ
					startActivity(intent);
				}
			});
	    	
	    	// 「テンキーを表示」ボタン
			ImageButton btnDial = (ImageButton) findViewById(R.id.btnDial);
			if(AppCommon.dispIpPhone()) {
				btnDial.setVisibility(View.VISIBLE);
			}else{
				btnDial.setVisibility(View.GONE);
			}
			btnDial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// テンキーを表示様式
					Intent intent = new Intent(PhonebookActivity.this, PbDialKeypadActivity.class);
					startActivity(intent);
				}
			});
		}else{
			ImageButton btnVoiceMail = (ImageButton) findViewById(R.id.btnVoiceMail);
			btnVoiceMail.setVisibility(View.GONE);
			ImageButton btnDial = (ImageButton) findViewById(R.id.btnDial);
			btnDial.setVisibility(View.GONE);
		}
    	
		// 「追加」ボタン
		btnCreate = (ImageButton)findViewById(R.id.btnCreate);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 追加ボタンを押した
				if(sharePrefs.isFuncDisable(sharePrefs.getFuncPBookAndGroup())){
					 // The function limit check runs before anything else, so a limited user gets
					 // only the dialog.
					 CommShowDialog.funcLimiterDialog(PhonebookActivity.this);
					 return;
				}
				// A visible tab host means contacts are shown and "add" creates a contact;
				// otherwise the group list is shown and "add" creates a group.
				if(pbTabHost.getVisibility()==View.VISIBLE){
					if(searchingPbgInfo==null){
						// Dialog mode 0 applies with no group filter. Mode 1 prefills share range,
						// share target and group index from the filtered group, so the new contact
						// belongs to that group.
						pbListView.selectShareRangeDialog(0, new PhonebookInfo());
					}else{
						PhonebookInfo pbInfo = new PhonebookInfo();
						pbInfo.setShareRange(searchingPbgInfo.getShareRange());
						pbInfo.setShareTarget1(searchingPbgInfo.getShareTarget1());
						pbInfo.setGroupIndex(searchingPbgInfo.getKeyID());
						pbListView.selectShareRangeDialog(1, pbInfo);
					}
				}else{
					// Only group creation checks the network here.
					if(!CommShowDialog.isNetworkConnected(PhonebookActivity.this)){
						CommShowDialog.netWorkDialog(PhonebookActivity.this);
						return;
					}
					// OPEN_MODE 0 opens the editor for a new group, seeded with the department
					// list already held by pbgListView. Request code 7 leads to onActivityResult,
					// which does not look at the request code.
					Intent intent = new Intent(PhonebookActivity.this, PbGroupEditActivity.class);
					intent.putExtra("OPEN_MODE", 0); // 0:新規
					PhonebookGroupInfo pbGroupItem = new PhonebookGroupInfo();
					pbGroupItem.setBusyoList(pbgListView.getBusyoList());
					intent.putExtra("PBG_DATA", pbGroupItem); // 電話帳グループデータ
					startActivityForResult(intent, 7);
				}
			}
		});
		// The IP PBX contact list has no add button.
		if(pbMode==MODE_IPPBX_PHONEBOOK){
			btnCreate.setVisibility(View.GONE);
		}else{
			btnCreate.setVisibility(View.VISIBLE);	
		}
		// 「検索」ボタン
		btnSearch = (ImageButton)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 検索ボタンを押した
				llButtonsBar.setVisibility(View.GONE);
				// The search bar takes the button bar's place. Go stays hidden until there is
				// text, and old text is cleared.
				llSearchBar.setVisibility(View.VISIBLE);
				btnSearchGo.setVisibility(View.GONE);
				etSearch.getText().clear();
				// The hint tells whether names, extensions or group names are matched, following
				// the shown list and mode.
				if(pbTabHost.getVisibility()==View.VISIBLE){
					if(pbMode==MODE_KEEPDATA_PHONEBOOK){
						etSearch.setHint(R.string.search_pb_name);
					}else{
						etSearch.setHint(R.string.search_pb_extension);
					}
				}else{
					etSearch.setHint(R.string.search_pb_group);
				}
				// Focus is switched back on because an applied search turns it off (see
				// btnSearchGo's listener).
				etSearch.setFocusable(true);
				etSearch.setFocusableInTouchMode(true);
				etSearch.requestFocus();
				//　ソフトキーボードを自動表示
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);

			}
		});

	}
	/*****************************************************************
    * PhonebookActivity            end                           -controlBottonsBar
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -controlSearchBar
    *****************************************************************/
	private void controlSearchBar() {
		// Kept final so the listeners below can hide the soft keyboard.
		final InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etSearch = (EditText)findViewById(R.id.etSearch);
		
		// A touch makes the field focusable again after a search locked it. Returning false lets
		// normal touch handling, cursor and keyboard, still happen.
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View etView, MotionEvent event) {
				// Only the press-down event unlocks the field; other touch actions pass through
				// unchanged.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    etView.setFocusable(true);
                    etView.setFocusableInTouchMode(true);
                }
                return false;
            }

        });
		
		
		// Go is shown only while the field has focus and holds text.
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 検索バーのEditTextのフォーカスを変化
				if(!hasFocus){
					btnSearchGo.setVisibility(View.GONE);
				}else{
					String searchBar = etSearch.getText().toString();
					if("".equals(searchBar)){
						btnSearchGo.setVisibility(View.GONE);
					}else{
						btnSearchGo.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// btnSearchGo is assigned after the focus listener is registered, but that listener only
		// reads it when focus changes later.
		btnSearchCancel = (ImageButton) findViewById(R.id.btnSearchCancel);	
		btnSearchGo = (ImageButton) findViewById(R.id.btnSearchGo);
		// 検索バーに入力する
		etSearch.addTextChangedListener(new TextWatcher() {
			// Go's visibility follows whether the field is empty, on each edit.
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
				// 入力した中身があるかないかで検索ボタンが表示非表示
				if("".equals(s.toString())) btnSearchGo.setVisibility(View.GONE);
				else btnSearchGo.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// With empty text, cancel closes the bar and restores the full list if a search was
		// applied. With text, cancel first clears it, and also closes the bar when the field is
		// locked, that is when a search was already applied.
		btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard only in the empty-text case; the clear-text case leaves it as
				// is.
				if("".equals(etSearch.getText().toString())){
					// 何も入力しない場合
					llButtonsBar.setVisibility(View.VISIBLE);
					llSearchBar.setVisibility(View.GONE);
					if(!"".equals(searchString)) searchDataList();
					//ソフトキーボードを非表示
					im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}else{
					// 入力しました場合
					etSearch.getText().clear();
					btnSearchGo.setVisibility(View.GONE);
					
					// isFocusable separates an applied search (locked) from text still being typed
					// (focusable).
					if(!etSearch.isFocusable()){
						llButtonsBar.setVisibility(View.VISIBLE);
						llSearchBar.setVisibility(View.GONE);
						if(!"".equals(searchString)) searchDataList();
					}
					
				}
			}
		});
		
		// The keyboard hidden callback undoes text that was typed but not applied. Example: after
		// searching "a", typing "ab" and hiding the keyboard brings back "a" and locks the field;
		// with no prior search the text is cleared.
		DetectableKeyboardLayout llPhoneBook = (DetectableKeyboardLayout) findViewById(R.id.llPbList);
		llPhoneBook.setKeyboardListener(new DetectableKeyboardLayout.KeyboardListener() {
			@Override
			public void onKeyboardShown() {
				Log.d(getClass().getSimpleName(), "keyboard shown");
			}
			@Override
			public void onKeyboardHidden() {
				Log.d(getClass().getSimpleName(), "keyboard hidden");
				// Acts only while the text is still being edited, that is the field is focusable
				// and not empty.
				if(!"".equals(etSearch.getText().toString()) && etSearch.isFocusable()){
					if(!"".equals(searchString)){
						etSearch.setText(searchString);
						etSearch.setFocusable(false);
					}else{
						etSearch.getText().clear();
						btnSearchGo.setVisibility(View.GONE);
					}
				}
				// An empty field after hiding the keyboard closes the bar and restores the
				// unfiltered list if a search was active.
				if("".equals(etSearch.getText().toString())){
					llButtonsBar.setVisibility(View.VISIBLE);
					llSearchBar.setVisibility(View.GONE);
					if(!"".equals(searchString)) searchDataList();
				}
			}
		});
		
		// Applying a search locks the field, which the cancel and keyboard hidden paths read as
		// "search applied".
		btnSearchGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setFocusable(false);
				searchDataList();
				im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		// 「Enter」が押された場合
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			// Enter pressed with text runs the same steps as Go and consumes the key. Enter with
			// empty text returns false on press, and on release cancels any long press and
			// consumes the key.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter(66)
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if("".equals(etSearch.getText().toString())) return false;
						etSearch.setFocusable(false);
						searchDataList();
						im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						return true;
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if("".equals(etSearch.getText().toString())) {// 何も入力しない
							v.cancelLongPress();	// 長押しを解除
							return true;
						}
					}
				}
				return false;
			}
		});
		
		
		// Called when the list view handles a back action. It resets to the "all" tab with no
		// group and no search text.
		pbListView.setOnPbSearchListener(new PbListView.OnPbSearchListener(){
			@Override
			public void OnSearchKeyInitListener() { 
				// 親画面で（端末戻しボタン、メニュー戻しボタン）を処理しました場合、画面の
				// elementを初期化する
				llButtonsBar.setVisibility(View.VISIBLE);
				llSearchBar.setVisibility(View.GONE);
				// curTabIndex is set before setCurrentTab. If the tab was not 0, the tab listener
				// fires and starts a search with the reset state.
				curTabIndex = 0;
				pbTabHost.setCurrentTab(0);
				searchingPbgInfo = null;
				searchString="";
				etSearch.getText().clear();
			}
		});
		
		// Listeners are attached to whichever group view onCreate bound.
		if(pbgListView != null){
			pbgListView.setOnPbSearchListener(new PbGroupListView.OnPbSearchListener(){
				@Override
				public void OnSearchListener(int shareRangeIndex,PhonebookGroupInfo pbgInfo) {
					// 従業員名からグループ名でフィルタする
					if(pbgInfo != null){
						// Picking a group switches to the contact list filtered to it. A null
						// group keeps the previous header text but clears the filter.
						txtGroupName.setText(pbgInfo.getGroupName());
					}
					searchingPbgInfo = pbgInfo;
					llButtonsBar.setVisibility(View.VISIBLE);
					llSearchBar.setVisibility(View.GONE);
					// 追加ボタンを整理処理する
					btnCreate.setImageResource(R.drawable.ic_card_new_on);
					pbTabHost.setVisibility(View.VISIBLE);
					pbgListView.setVisibility(View.GONE);
					etSearch.getText().clear();
					searchDataList();
				}
				
				@Override
				public void OnSearchKeyInitListener() {
					// 親画面で（端末戻しボタン、メニュー戻しボタン）を処理しました場合、画面の
					// elementを初期化する
					if(pbgListView.getVisibility()==View.VISIBLE){// グループ表示の場合のみ処理
						// Resets only while the group list is shown, leaving contact list state
						// alone.
						llButtonsBar.setVisibility(View.VISIBLE);
						llSearchBar.setVisibility(View.GONE);
						searchString="";
						etSearch.getText().clear();
					}
				}
			});
		}else{
			pbgListViewToCtc.setOnPbSearchListener(new PbGroupListViewToCtc.OnPbSearchListener(){
				@Override
				public void OnSearchListener(PhonebookGroupInfo pbgInfo) {
					// 従業員名からグループ名でフィルタする
					if(pbgInfo != null){
						// Same switch as the other group view. Here add and search are also made
						// visible again, since menu item 13 hides them for this view.
						txtGroupName.setText(pbgInfo.getGroupName());
					}
					searchingPbgInfo = pbgInfo;
					llButtonsBar.setVisibility(View.VISIBLE);
					llSearchBar.setVisibility(View.GONE);
					// 追加ボタンを整理処理する
					btnCreate.setImageResource(R.drawable.ic_card_new_on);
					btnCreate.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
					pbTabHost.setVisibility(View.VISIBLE);
					pbgListViewToCtc.setVisibility(View.GONE);
					etSearch.getText().clear();
					searchDataList();
				}

			});
		}
	}
	/*****************************************************************
    * PhonebookActivity            end                           -controlSearchBar
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -displayDataList
    *****************************************************************/
	private void displayDataList() {
		// Always returns to the button bar with the search bar closed.
		llButtonsBar.setVisibility(View.VISIBLE);
		llSearchBar.setVisibility(View.GONE); 
		if(pbTabHost.getVisibility()==View.VISIBLE){
			txtGroupName.setText(R.string.all_group);
			// The group header shows only for the own phonebook; the IP PBX list has no groups.
			if(pbMode==MODE_KEEPDATA_PHONEBOOK)	txtGroupName.setVisibility(View.VISIBLE);
			else								txtGroupName.setVisibility(View.GONE);
			
			btnCreate.setImageResource(R.drawable.ic_card_new_on);
			searchingPbgInfo=null;
			// Tab 0 needs no letter filter, so the cached list is shown again directly. Other tabs
			// go through a search, started after the group filter is cleared so the search does
			// not filter by group.
			if(curTabIndex == 0 ){
				pbListView.setPbList(pbListView.getPbList());
			}else{
				searchDataList();
			}
			// searchString is cleared after the worker starts. The worker reads etSearch itself
			// and overwrites searchString.
			searchingPbgInfo=null;
			searchString="";
		}else{
			txtGroupName.setText(R.string.group_list_title);
			btnCreate.setImageResource(R.drawable.ic_group_new_on);
			if(pbgListView != null){
				// The group view is given its own cached list again, dropping any earlier group
				// name filter.
				pbgListView.setPbgList(pbgListView.getPbGroupList());
			}else{
				pbgListViewToCtc.setShareRangeList(pbgListViewToCtc.getPbGroupList());
			}
			searchString="";
		}
	}
	/*****************************************************************
    * PhonebookActivity            end                           -displayDataList
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -searchDataList
    *****************************************************************/
	private void searchDataList() {
		// A dialog already open from another search or a history load is reused instead of
		// stacked.
		if (m_dlgProg == null) {
			m_dlgProg = ProgressDialog.show(this, null, getString(R.string.proc_search), true, false);
		}
		// Each call starts a new worker and records it as the latest, so only its results get
		// applied.
		Thread thead = new searchPhonebookThread();
		mSearchThread = thead;
		thead.start();
	}
	/**
	 * Filters the cached lists off the main thread. Through m_notify_handler, the latest search's
	 * result goes into seachedPbList or seachedPbgList and run_procSearchFinished shows it,
	 * because the list views are updated on the main thread.
	 */
	private class searchPhonebookThread extends Thread {
		public searchPhonebookThread() {
		}		
		public void run() {
			// Captured once per run; checkCondition reads it for every contact.
			searchString = etSearch.getText().toString();
			final List<PhonebookInfo> pbResult = new ArrayList<PhonebookInfo> ();
			final List<PhonebookGroupInfo> pbgResult = new ArrayList<PhonebookGroupInfo> ();
			// The visible view decides which cached list is filtered and which result list is
			// filled; the other result stays empty.
			if (pbTabHost.getVisibility() == View.VISIBLE) {// 電話帳
				List<PhonebookInfo> pbInfo;
				// The own phonebook and the IP PBX list are cached separately in pbListView.
				if(pbMode==MODE_KEEPDATA_PHONEBOOK) pbInfo = pbListView.getPbList();
				else								pbInfo = pbListView.getIpPbList();
				// 連絡帳リスト
				for (int i=0; i<pbInfo.size(); i++) {
					// Contacts are kept in their original order when they pass all filters.
					if(checkCondition(pbInfo.get(i))) {
						pbResult.add(pbInfo.get(i));
					}
				}
			}else{
				List<PhonebookGroupInfo> allPbgList;
				if (pbgListView != null) {
					allPbgList = pbgListView.getPbGroupList();
				} else {
					allPbgList = pbgListViewToCtc.getPbGroupList();
				}
				for (int i=0; i<allPbgList.size(); i++) {
					PhonebookGroupInfo pbgInfo = allPbgList.get(i);
					// Groups are matched by substring of their name, case-sensitive. An empty
					// search string matches every group.
					if (pbgInfo.getGroupName().contains(searchString)) {
						pbgResult.add(pbgInfo);
					}
				}
			}
			
			// メインスレッドにて画面表示
			m_notify_handler.post(new Runnable() {
				public void run() {
					// Results from a worker superseded by a newer search are dropped, and that
					// newer search will dismiss the dialog.
					if (mSearchThread == searchPhonebookThread.this) {
						seachedPbList = pbResult;
						seachedPbgList = pbgResult;
						run_procSearchFinished.run();
					}
				}
			});
		}
	}
	// スレッド終了後画面反映
	final Runnable run_procSearchFinished = new Runnable(){
		// Runs on the main thread and applies the result that matches the view visible now, then
		// dismisses the shared dialog.
		public void run(){
			// 電話帳表示
			if(pbTabHost.getVisibility() == View.VISIBLE){
				pbListView.setPbList(seachedPbList);
			}else{
				// 電話帳グループ表示
				if (pbgListView != null) {
					pbgListView.setPbgList(seachedPbgList);
				} else {
					pbgListViewToCtc.setShareRangeList(seachedPbgList);
				}
			}
			
			if(m_dlgProg != null){
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
		}
	};
	/**
	 * Applies three filters in order, group, keyword, then initial-letter tab, and returns false
	 * at the first that fails. Tab 0 skips the last one.
	 */
	private boolean checkCondition(PhonebookInfo pbInfo) {
		boolean result = true;
		// グループ検索
		if(searchingPbgInfo != null){
			String pbKeyId;
			// With group display on, a contact's key is its group index. Otherwise it is its share
			// range, replaced by share target 1 when the range is "1". The key is compared with
			// the chosen group's key ID.
			if(AppCommon.dispPbGroup()) 	pbKeyId = pbInfo.getGroupIndex(); 
			else{
				pbKeyId = pbInfo.getShareRange(); 
				if("1".equals(pbKeyId)) pbKeyId = pbInfo.getShareTarget1();
			}			
			// A null key fails the comparison, so such contacts are excluded while a group is
			// chosen.
			if(!searchingPbgInfo.getKeyID().equals(pbKeyId)) return false;
		}
		// キーワード検索
		if(!"".equals(searchString)){
			// Keywords are case-sensitive substrings of the full name or kana reading. The IP PBX
			// list also matches the first phone number, so extension searches work.
			if(pbMode==MODE_KEEPDATA_PHONEBOOK){
				if(!pbInfo.getFullName().contains(searchString)
						&& !pbInfo.getNameKana().contains(searchString)) return false;
			}else{
				if(!pbInfo.getFullName().contains(searchString)
						&& !pbInfo.getNameKana().contains(searchString)
						&& !pbInfo.getPhoneNumber1().contains(searchString)) return false;
			}
		}
		
		// 五十音検索
		if (curTabIndex == 0) return true;	// 「すべて」の処理
		
		// The first char of the kana reading is the key. Empty kana gives 0, which lies below
		// every range, so such contacts appear only under the last tab.
		int headcode;				// 頭文字のUnicode
		if(pbInfo.getNameKana().length() == 0) headcode = 0;
		else headcode = pbInfo.getNameKana().charAt(0);
		
		// The tab count is read again so that the last index can be treated as "others".
		String[] pbTabs = getResources().getStringArray(R.array.pb_tab_array);
		// The default locale's language decides between the Japanese table set and the Latin
		// single-code tables.
		if(Locale.JAPAN.getLanguage().equals(Locale.getDefault().getLanguage())){
			// 日本語版
			final int[] hirakanaS = {0, 0x3041, 0x304b, 0x3055, 0x305f, 0x306a, 0x306f, 0x307e, 0x3083, 0x3089, 0x308e};
			// With the start tables above, index i gives an inclusive start and end for tab i in
			// each of three scripts. Index 0 is a placeholder, because tab 0 has already returned
			// true.
			final int[] hirakanaE = {0, 0x304a, 0x3054, 0x305e, 0x3069, 0x306e, 0x307d, 0x3082, 0x3088, 0x308d, 0x308f};
			final int[] katakanaS = {0, 0x30a1, 0x30ab, 0x30b5, 0x30bf, 0x30ca, 0x30cf, 0x30de, 0x30e3, 0x30e9, 0x30ee};
			final int[] katakanaE = {0, 0x30aa, 0x30b4, 0x30be, 0x30c9, 0x30ce, 0x30dd, 0x30e2, 0x30e8, 0x30ed, 0x30ef};
			final int[] hankakuS = {0, 0xff71, 0xff76, 0xff7b, 0xff80, 0xff85, 0xff8a, 0xff8f, 0xff94, 0xff97, 0xff9c};
			final int[] hankakuE = {0, 0xff75, 0xff7a, 0xff7f, 0xff84, 0xff89, 0xff8e, 0xff93, 0xff96, 0xff9b, 0xff9c};
			// Single code points, each tied to one tab by the branches below rather than by their
			// index.
			final int[] hankaSmall = {0, 0xff67, 0xff68, 0xff69, 0xff6a, 0xff6b, 0xff6c, 0xff6d, 0xff6e, 0xff6f};
			
			// "Others" holds a key that lies outside each script's whole span, from the start at
			// index 1 to the last end. Example: key 0 is below every start, so it lands here.
			if(curTabIndex==pbTabs.length-1){// その他
				result = ((headcode < hirakanaS[1] || headcode > hirakanaE[hirakanaE.length-1])
					&& (headcode < katakanaS[1] || headcode > katakanaE[katakanaE.length-1])
					&& (headcode < hankakuS[1]  || headcode > hankakuE[hankakuE.length-1])
					&& (headcode < hankaSmall[1]  || headcode > hankaSmall[hankaSmall.length-1])
					);
			}else if(headcode >= hirakanaS[curTabIndex] && headcode <= hirakanaE[curTabIndex]
					  || headcode >= katakanaS[curTabIndex] && headcode <= katakanaE[curTabIndex]
					  || headcode >= hankakuS[curTabIndex]  && headcode <= hankakuE[curTabIndex]
			){// あ ～ わ
				// A key matches tab i when it falls within the script ranges at index i.
				result = true;
			}else if(curTabIndex==1 && headcode >= hankaSmall[1] && headcode <= hankaSmall[5]){// ｧｨｩｪｫ
				result = true;
			}else if(curTabIndex==4 && headcode == hankaSmall[hankaSmall.length-1]) {// ｯ
				result = true;
			}else if(curTabIndex==8  && headcode >= hankaSmall[6] && headcode <= hankaSmall[8]){// ｬｭｮ
				result = true;
			}else{
				result = false;
			}
			
		}else{
			// Outside Japanese, tab i matches only a key equal to entry i of the upper-case or
			// lower-case table, per the A ～ Z comment. Example: tab 3 takes readingU[3] or
			// readingL[3].
			final int readingU[] = {0, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 
					0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50, 0x51, 0x52, 0x53, 0x54, 
					0x55, 0x56, 0x57, 0x58, 0x59, 0x5a};
			final int readingL[] = {0, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 
					0x69, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 
					0x75, 0x76, 0x77, 0x78, 0x79, 0x7a};
			
			// "Others" again means outside both tables' spans.
			if(curTabIndex==pbTabs.length-1){// Others
				result = ((headcode < readingU[1] || headcode > readingU[readingU.length-1])
					&& (headcode < readingL[1] || headcode > readingL[readingL.length-1])
					);
			}else if(headcode == readingU[curTabIndex] || headcode == readingL[curTabIndex]){// A ～ Z
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	/*****************************************************************
    * PhonebookActivity            end                           -searchDataList
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -displayOptionsMenu
    *****************************************************************/
	// オプションメニューの表示
	private void displayOptionsMenu(View v) {
		// Each item carries a numeric index that the selection switch dispatches on. Items vary by
		// state, so a selected position is mapped back to its index through menuItems.
		final List<DialogItemBean> menuItems = new ArrayList<DialogItemBean> ();
		DialogItemBean menuItem;
		
		// Contact items appear only on panel 2; "home" is added on every panel.
		if(curViewIndex == 2){ // 連絡帳タブ
			if(pbMode==MODE_KEEPDATA_PHONEBOOK){
				// "All contacts" is offered only while the contact list is shown.
				if(this.pbTabHost.getVisibility() == View.VISIBLE){
		    		// 「すべての連絡先」
					menuItem = new DialogItemBean();
		    		menuItem.setIndex(5);
		    		menuItem.setItemName(getString(R.string.popMenu_pb_all));
		    		menuItems.add(menuItem);
		    	}
		    	
		    	// 「連絡先グループ一覧」
				menuItem = new DialogItemBean();
		    	menuItem.setIndex(13);
		    	// Item 13 toggles between the group list and contacts, and its label names the
		    	// view it will switch to.
		    	if(pbTabHost.getVisibility()==View.VISIBLE) menuItem.setItemName(getString(R.string.popMenu_sel_pbg));
		    	else										menuItem.setItemName(getString(R.string.popMenu_pb_list));
		    	// Shown but disabled while the phonebook function is limited.
		    	if(sharePrefs.isFuncDisable(sharePrefs.getFuncPBookAndGroup())){
		    		menuItem.setEnabled(false);
		    	}
		    	menuItems.add(menuItem);
		    	
		    	// 「内線連絡帳」
		    	if(this.pbTabHost.getVisibility() == View.VISIBLE &&  sharePrefs.getIppbxEnabled()){
		    		// The extension list is offered only from the contact list with IP PBX
		    		// enabled.
		    		menuItem = new DialogItemBean();
			    	menuItem.setIndex(33);
			    	menuItem.setItemName(getString(R.string.popMenu_pb_list_extension));
			    	menuItems.add(menuItem);
		    	}
		    	
			}else{
		    	// 「連絡先一覧」
				menuItem = new DialogItemBean();
		    	// In IP PBX mode this item returns to the own phonebook.
		    	menuItem.setIndex(30);
		    	menuItem.setItemName(getString(R.string.popMenu_pb_list));
		    	menuItems.add(menuItem);
			}
		}
		
		// 「ホームに戻る」
    	menuItem = new DialogItemBean();
    	menuItem.setIndex(999);
    	menuItem.setItemName(getString(R.string.btn_com_home));
    	menuItems.add(menuItem);
    	
		MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(this, v);
		popup.setmMenuItems(menuItems);
		popup.showPopupView(150, 16.0f);
		// The selection listener is attached after the popup is shown.
		popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {
			@Override
			public void onSelection(int positon, long id) {
				switch (menuItems.get(positon).getIndex()) {
				case 5:	// 「すべての連絡先」が選択された
					// Selecting tab 0 first fires the tab listener if the tab changes;
					// displayDataList then redisplays the full cached list.
					pbTabHost.setCurrentTab(0);
					displayDataList();
					break;
				case 13:	// 「連絡先グループ一覧」を選択された
					// The visibility of pbTabHost tells which way item 13 toggles.
					if(pbTabHost.getVisibility()==View.VISIBLE){
						// グループ一覧画面を表示
						btnCreate.setImageResource(R.drawable.ic_group_new_on);
						// The group view used when groups are not displayed gets no add or search
						// buttons. Picking a group or toggling back restores them.
						if(!AppCommon.dispPbGroup()){
							btnCreate.setVisibility(View.INVISIBLE);
							btnSearch.setVisibility(View.GONE);
						}
						pbTabHost.setVisibility(View.GONE);
						if(pbgListView != null){
							pbgListView.setVisibility(View.VISIBLE);
						}else{
							pbgListViewToCtc.setVisibility(View.VISIBLE);
						}
					}else{
						// 連絡先リスト画面を表示
						btnCreate.setImageResource(R.drawable.ic_card_new_on);
						btnCreate.setVisibility(View.VISIBLE);
						btnSearch.setVisibility(View.VISIBLE);
						pbTabHost.setVisibility(View.VISIBLE);
						if(pbgListView != null){
							pbgListView.setVisibility(View.GONE);
						}else{
							pbgListViewToCtc.setVisibility(View.GONE);
						}
					}
					// Refreshes the header, the add icon and the list for the newly shown view.
					displayDataList();
					break;
				case 30:	// 「連絡先一覧」を選択された
					// Restores the own phonebook and reshows what extension mode hid, then
					// re-searches so any current filters apply to the swapped list.
					pbMode=MODE_KEEPDATA_PHONEBOOK;
					txtGroupName.setVisibility(View.VISIBLE);
					btnCreate.setVisibility(View.VISIBLE);
					btnSearch.setVisibility(View.VISIBLE);
					etSearch.setHint(R.string.search_pb_name);
					pbListView.setPbMode(pbMode);
					pbListView.setPbList(pbListView.getPbList());
					setViewTitle(curViewIndex);
					searchDataList();
					break;
				case 33:	// 「内線連絡帳」を選択された
					// Extension mode hides add and switches the cached source. The search then
					// filters it with the current keyword and tab.
					pbMode=MODE_IPPBX_PHONEBOOK;
					btnCreate.setVisibility(View.GONE);
					etSearch.setHint(R.string.search_pb_extension);
					pbListView.setPbMode(pbMode);
					pbListView.setPbList(pbListView.getIpPbList());
					setViewTitle(curViewIndex);
					searchDataList();
					break;
				case 999:
					ActivityManager.finishActivty(getClass().getSimpleName(), PhonebookActivity.this);
					break;
				}
			}
		});
	}
	/*****************************************************************
    * PhonebookActivity            end                           -displayOptionsMenu
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -setViewTitle
    *****************************************************************/
	private void setViewTitle(int idx) {
		// Titles follow curViewIndex.
		switch (idx) {
		case 0:
			actionBar.setTitle(getString(R.string.call_history));
			break;
		case 1:
			// With incoming history hidden, the title is left as it was; the switcher remap keeps
			// index 1 from being reached.
			if(AppCommon.dispIncommingLog()) actionBar.setTitle(getString(R.string.incoming_history));
			break;
		case 2:
			// The contact panel's title reflects pbMode, so mode changes call this again.
			if(pbMode==MODE_KEEPDATA_PHONEBOOK) 	actionBar.setTitle(getString(R.string.topapp_phonebook));
			else									actionBar.setTitle(getString(R.string.topapp_phonebook_extension));
			break;
		}
	}
	/*****************************************************************
    * PhonebookActivity            end                           -setViewTitle
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -getHistoryList
    *****************************************************************/

	private void getHistoryList() {
		// 未取得の履歴タブのみ取得する（連絡帳タブでは取得しない）
		if ((curViewIndex == 0 && !isOutHistoryLoaded)
				|| (curViewIndex == 1 && !isInHistoryLoaded)
				|| (curViewIndex != 0 && curViewIndex != 1 && curViewIndex != 2)
			) {
				
				// A fetch happens when the current panel is 0 or 1 and not yet loaded, or when the
				// index is outside 0 to 2. With the call log function limited, the panel is just
				// given a fresh empty list, with no network call, and the loaded flag stays false.
				if (sharePrefs.isFuncDisable(sharePrefs.getFuncCallLog())) {
					if(curViewIndex==0){
						callHistoryList = new ArrayList<CommLogStatus>();
						callHistoryView.setList(callHistoryList, true);
					}else{
						inHistoryList = new ArrayList<CommLogStatus>();
						inHistoryView.setList(inHistoryList, true);
					}
				}else{
					// The dialog is reused if a search has already opened it.
					if (m_dlgProg == null) {
						m_dlgProg = CommShowDialog.showProgDialog(this);
					}
					Thread histThead = new GetHistoryThread();
					histThead.start();
				}
		}
	}
	/**
	 * Fetches the log for curViewIndex as read when it runs, and posts run_procGetHistoryFinished
	 * for both success and failure.
	 */
	private class GetHistoryThread extends Thread {
		@Override
		public void run() {
			// Cleared first so a previous error is not reported again.
			result = 0;			
			CommCoreSubUser netSubUser = new CommCoreSubUser(PhonebookActivity.this);
			List<CommLogStatus> historyList; 
			// "CALLOUT" for panel 0 and "CALLIN" otherwise.
			if (curViewIndex==0) historyList =netSubUser.getCallHistoryLog("CALLOUT");
			else                 historyList=netSubUser.getCallHistoryLog("CALLIN");

			// A single entry with a nonzero error code marks a failed fetch. Code 404 counts as an
			// empty history, and any other code is reported without touching the lists.
			if (historyList.size() == 1) {
				int errCode = historyList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode == 404) {
						historyList.clear();
					} else {
						result = errCode;
						m_notify_handler.post(run_procGetHistoryFinished);
						return;
					}
				}
			}
			// The list field is replaced here on the worker, and the view is given the list in the
			// finishing runnable.
			if(curViewIndex==0) callHistoryList = historyList;
			else                inHistoryList= historyList;
			m_notify_handler.post(run_procGetHistoryFinished);
		}
	}
	final Runnable run_procGetHistoryFinished = new Runnable(){
		public void run() {
			// On error the dialog is closed and a toast is shown. The loaded flag stays false, so
			// the next switch tries again.
			if(result != 0) {// エラーの場合はメッセージ表示
				 if (m_dlgProg != null) {
					m_dlgProg.dismiss();
					m_dlgProg = null;
				}
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
				return;
			}else{
				// The view is chosen by curViewIndex at post time, the same field the worker used.
				if(curViewIndex==0){
					callHistoryView.setList(callHistoryList, true);
					isOutHistoryLoaded = true;
				}else{
					inHistoryView.setList(inHistoryList, true);
					isInHistoryLoaded = true;
				}
			}
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
		}
	};
	/**
	 * Receives call log events on the UI thread. what 0 and 1 add an incoming or outgoing entry,
	 * and 2 reacts to a function limit change.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mPhoneBookFuncHandler = new Handler() {
		public void handleMessage(Message msg) {// このメソッドはUI threadで動いているためUI操作可
			switch (msg.what) {
			case 0:
			case 1:
				Bundle data = msg.getData();
				if (data != null) {	// ログが追加された場合
					CommLogStatus historyItem = new CommLogStatus();
					historyItem.setTelDate(data.getString("DATE"));
					historyItem.setTelNumber(data.getString("NUMBER"));
					historyItem.setTelName(data.getString("NAME"));
					
					// New entries are inserted at index 0, so the newest call comes first, and the
					// list is handed to its view again.
					if(msg.what==0){
						historyItem.setType("callin");
						inHistoryList.add(0, historyItem);
						if(inHistoryView==null) inHistoryView=(IntegratedListView)findViewById(R.id.incomming_list);
						inHistoryView.setList(inHistoryList,true);
					}else{
						historyItem.setType("callout");
						callHistoryList.add(0, historyItem);
						if(callHistoryView==null)	callHistoryView=(IntegratedListView)findViewById(R.id.call_list);
						callHistoryView.setList(callHistoryList,true);
					}
				}
				
				break;
			case 2:
				// Returns when the phonebook function is still allowed or useOffFunction holds;
				// otherwise ActivityManager handles leaving for the limit.
				if(!sharePrefs.isFuncDisable(sharePrefs.getFuncPBookAndGroup())||AppCommon.useOffFunction()) return ;
				ActivityManager.backCubeByFunLimit();

				break;
			}
		}
	};
	// 拠点PBXに影響するイベントの処理
	@SuppressLint("HandlerLeak")
	private Handler uiCbPhoneBookHandler = new Handler() {
		// Gets the voice mail count as the "NEW_MSG" string, passed straight to setVoiceMailBtn.
		public void handleMessage(Message message) {
			if (message == null) return;
			Bundle data = message.getData();
			if(data == null) return;
			final String newMsg = data.getString("NEW_MSG");
			setVoiceMailBtn(newMsg);
		}
	};
	/*****************************************************************
    * PhonebookActivity            end                           -getHistoryList
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -onActivityResult
    *****************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a group was added, the cached group list of pbgListView is cleared.
		if(pbTabHost.getVisibility()==View.VISIBLE  && data!=null && data.getExtras() != null ){
			boolean isGroupAdded = data.getExtras().getBoolean("IS_GROUP_ADDED", false);
			if(isGroupAdded){
				if(pbgListView.getPbGroupList()!=null) pbgListView.getPbGroupList().clear();
			}
		}
		// A successful edit resets the search bar and text, and for contacts also the tab, the
		// group filter and the header, before handing the list view null.
		if(resultCode == RESULT_OK){
			llButtonsBar.setVisibility(View.VISIBLE);
			llSearchBar.setVisibility(View.GONE);
			searchString="";
			etSearch.getText().clear();
			if(pbTabHost.getVisibility()==View.VISIBLE){
				curTabIndex = 0;
				pbTabHost.setCurrentTab(0);
				searchingPbgInfo=null;
				txtGroupName.setText(R.string.all_group);
				// The list view is given null here rather than a list; what it does with null is
				// up to PbListView.
				pbListView.setPbList(null);
			}else{
				if(pbgListView != null){
					pbgListView.setPbgList(null);
				}
			}
		}
	}
	/*****************************************************************
    * PhonebookActivity            end                           -onActivityResult
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -onKeyDown
    *****************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through ActivityManager and is still passed to the default handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	// 「端末戻し」ボタンが押された
			ActivityManager.finishActivty(getClass().getSimpleName(), PhonebookActivity.this);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {	// 「検索」キーが押された
			// The search key with empty text gets only the default handling; with text it applies
			// the search like Go.
			if("".equals(etSearch.getText().toString())) return super.onKeyDown(keyCode, event);
			etSearch.setFocusable(false);
			searchDataList();
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onKeyDown(keyCode, event);
	}
	/*****************************************************************
    * PhonebookActivity            end                           -onKeyDown
    *****************************************************************/
	/*****************************************************************
    * PhonebookActivity            start                           -onDestroy
    *****************************************************************/
	@Override
	public void onDestroy() {
		// Unregistering both handlers stops call events and SDK callbacks from reaching a
		// destroyed activity. Pending messages are dropped as well.
		CommHandler.setPhoneBookHandler(null);
		if (sharePrefs.getIppbxEnabled()) {
			PrimusPhoneSdk.setUiCbPhoneBookHandler(null);
		}
		uiCbPhoneBookHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	/*****************************************************************
    * PhonebookActivity            end                           -onDestroy
    *****************************************************************/
	
	private void setVoiceMailBtn(String mailCnt) {
		// States: hidden when the IP phone is not displayed; off, disabled and gray for "0" or "";
		// otherwise on, enabled and red. Example: "3" shows a red 3 and enables the button.
		ImageButton btnVoiceMail = (ImageButton) findViewById(R.id.btnVoiceMail);
		if(!AppCommon.dispIpPhone()){
			btnVoiceMail.setVisibility(View.GONE);
		}else if(!"0".equals(mailCnt) && !"".equals(mailCnt) ){// 有り
			btnVoiceMail.setEnabled(true);
			btnVoiceMail.setImageResource(R.drawable.ic_tab_voice_mail_on);
			TextView txtVoiceMail = (TextView)findViewById(R.id.txtVoiceMail); 
			txtVoiceMail.setText(mailCnt);
			txtVoiceMail.setTextColor(Color.RED);
		}else{// 無し
			// The count text is still set, in gray, so "0" stays visible next to the disabled
			// button.
			btnVoiceMail.setImageResource(R.drawable.ic_tab_voice_mail_off);
			btnVoiceMail.setEnabled(false);
			TextView txtVoiceMail = (TextView)findViewById(R.id.txtVoiceMail); 
			txtVoiceMail.setText(mailCnt);
			txtVoiceMail.setTextColor(Color.GRAY);
		}
	}

}
