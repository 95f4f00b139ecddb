/*
 * Shows a phonebook as a list whose rows give a name, the first non-empty of three numbers and an
 * ownership icon. Taps turn into calls, edits, deletes or a selection handed back to the calling
 * screen, depending on the mode set through setPbMode. Data enters through setPbList: a null list
 * or a single error-coded entry makes getPhonebookList either copy the extension list held by the
 * phone SDK or start getPhonebookThread. That thread fetches, filters and sorts on a worker
 * thread, then posts run_procGetPhonebookThreadFinished to m_notify_handler, which calls setPbList
 * again with the result; the worker and the posted runnables share mPbList, mIpPbList, result and
 * m_dlgProg. Calls go through the static callByTelNumber, callByAppTtem and callByMode chain,
 * which picks a calling app, rewrites the number to that app's URI format and writes a call log
 * entry.
 */
package asia.proxure.keepdata.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.DialogAdapter;
import asia.proxure.keepdata.DialogItemBean;
import asia.proxure.keepdata.FilesCopyThread;
import asia.proxure.keepdata.HandleService;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.MyPanelSwitcher;
import asia.proxure.keepdata.db.DataBaseConfig;
import asia.proxure.keepdata.report.DailyReportEditView;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.PhonebookInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.fendelia.R;

/**
 * 電話帳リストView.
 */
public class PbListView extends ListView {
    /**
     * Preferences wrapper queried for disabled functions, trial state and whether the IP-PBX
     * extension phonebook is enabled.
     */
    private CommPreferences mSharePrefs = null;
    /**
     * Main phonebook list, replaced by getPhonebookThread on the worker thread and read by the
     * posted finish runnable and by the report-selection click branch, which indexes it by the
     * clicked position.
     */
    private List<PhonebookInfo> mPbList  = null;
    /**
     * Extension list; fetched only when IP-PBX is enabled, otherwise set to an empty list, and in
     * mode 2 taken from the phone SDK instead of the server.
     */
    private List<PhonebookInfo> mIpPbList = null;
    /**
     * Created by the first setPbList call that reaches the last branch; later lists are swapped
     * into it rather than building a new adapter.
     */
    private PhoneBookAdapter pbAdapter = null;
    /**
     * Non-null only while a progress dialog is showing; the null checks before showing one keep a
     * second fetch or delete from stacking another dialog, and the finish runnables dismiss and
     * clear it.
     */
    private ProgressDialog m_dlgProg = null;
    /**
     * Created on the thread that builds the view, so runnables the worker threads post here run on
     * that thread, where the list and dialogs may be touched.
     */
    final Handler m_notify_handler = new Handler();
    /**
     * Status written by the fetch and delete threads (0 for success, otherwise the server error
     * code) and read by the matching finish runnable after the post.
     */
    private int result = 0;
    private OnPbSearchListener pbSearchListener = null;
    /**
     * Selects click and menu behaviour: 0 calls from the phonebook, 1 opens the in-app call screen
     * for a customer phonebook, 2 returns an extension to the calling activity, any other value
     * adds a name to the daily report list; modes 1 and 2 also hide the row icon and drop-down
     * menu.
     */
    private int pbMode = 0;
    /**
     * Phone SDK instance from HandleService, read once in the constructor; it supplies the phone
     * state checked before in-app calls and keeps the extension list between fetches.
     */
    private PrimusPhoneSdk mPPhoneSdk =null;
    private Activity mActivity = null;
    /**
     * In mode 2 a tapped extension equal to this number or to mMyNumber is ignored instead of
     * being returned.
     */
    private String mCurrentNumber = "";
    private String mMyNumber = "";
    private Context mContext;

    /**
     * Notified after getPhonebookList has started a fetch or set an empty list, so the owner can
     * reset its search input; it is not called in mode 2 or when offline.
     */
    public interface OnPbSearchListener {
        void OnSearchKeyInitListener();
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs XML Attributes
     */
    public PbListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext    = context;
        mSharePrefs = new CommPreferences(mContext);
        // Lets the clickable drop-menu area inside each row take focus alongside the row's own
        // item click.
        setItemsCanFocus(true);
        // An empty footer is added here, before setPbList ever calls setAdapter.
        addFooterView(new View(context));
        mPPhoneSdk = HandleService.getPPSdk();
    }

    public List<PhonebookInfo> getPbList(){
        return mPbList;
    }

    public List<PhonebookInfo> getIpPbList(){
        return mIpPbList;
    }

    public void setOnPbSearchListener(OnPbSearchListener listener) {
        pbSearchListener = listener;
    }

    public void setPbMode(int mode) {
        pbMode = mode;
    }

    public void setActivity(Activity Activity) {
        mActivity = Activity;
    }

    public void setCurrentNumber(String CurrentNumber) {
        mCurrentNumber = CurrentNumber;
    }

    public void setMyNumber(String MyNumber) {
        mMyNumber = MyNumber;
    }
    /**
     * 電話帳取得.
     */
    private void getPhonebookList() {

        // In extension mode the list is the one the last phonebook fetch gave the phone SDK, and
        // the Core server is not asked.
        if (pbMode == 2) {
            //内線用はCoreサーバーから取得しない
            mIpPbList = mPPhoneSdk.getIpPbList();
            setPbList(mIpPbList);
        } else if (!CommShowDialog.isNetworkConnected(mContext)) {
            // Offline: only the network dialog is shown; the list and the search listener are left
            // untouched.
            CommShowDialog.netWorkDialog(mContext);
        } else {
            // When the phonebook-and-group function is disabled no request is made and the list is
            // shown empty.
            if (!mSharePrefs.isFuncDisable(mSharePrefs.getFuncPBookAndGroup())) {

                if (m_dlgProg == null) {
                    m_dlgProg = CommShowDialog.showProgDialog(mContext);
                }

                // Returns at once; the fetched list reaches the screen later through
                // run_procGetPhonebookThreadFinished.
                new getPhonebookThread().start();
            } else {
                mPbList = new ArrayList<PhonebookInfo>();
                setPbList(mPbList);
            }

            if (pbSearchListener != null) {
                pbSearchListener.OnSearchKeyInitListener();
            }
        }
    }

    /**
     * 電話帳リスト設定.
     * @param dispPbList 電話帳リスト
     */
    public void setPbList(List<PhonebookInfo> dispPbList) {
        // A null list and a single entry carrying a non-zero error code both mean no usable data,
        // so a fresh load is started instead of showing them.
        if (dispPbList == null) {
            getPhonebookList();
        } else if (dispPbList.size() == 1
                   && dispPbList.get(0).getErrorCode() != 0) {
            getPhonebookList();
        } else if (getAdapter() != null && pbAdapter != null) {
            // Once an adapter is installed, later lists replace its contents in place, so the
            // click and menu listeners set in the branch below are attached only once.
            pbAdapter.setPbList(dispPbList);
            pbAdapter.notifyDataSetChanged();
        } else {
            // First list: build the adapter, wire item and menu clicks, then install it with
            // setAdapter at the end of this branch.
            pbAdapter = new PhoneBookAdapter(mContext, dispPbList);
            this.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                        int position, long id) {

                    // Taps that MyPanelSwitcher recorded as part of a flick are ignored; getView
                    // clears that flag each time a row is drawn.
                    if (!MyPanelSwitcher.isPhoneBookFlick()) {
                        if (pbMode == 0) {
                            // 電話帳画面からの発信
                            startCall(pbAdapter.getItem(position));
                        } else if (pbMode == 1) {
                            // 顧客先電話帳からの発信
                            if (mPPhoneSdk.getPhoneState() == PrimusPhoneSdk.PhoneState.NOCALL || mPPhoneSdk.getPhoneState() == PrimusPhoneSdk.PhoneState.ONHOLD ) {
                                // Only reached when the SDK reports no call or a call on hold; the
                                // call screen receives a new PhonebookInfo holding only the tapped
                                // entry's first number.
                                Intent intent = new Intent(mContext, PbIncomingActivity.class);
                                PhonebookInfo currPbInfo = new PhonebookInfo();
                                currPbInfo.setPhoneNumber1(pbAdapter.getItem(position).getPhoneNumber1());
                                intent.putExtra("PB_DATA", currPbInfo);
                                mContext.startActivity(intent);

                                //call Log
                                CommPreferences sharePrefs = new CommPreferences(mContext);
                                // When the call-log function is enabled, the tapped first number
                                // is logged with an empty second value and type "7".
                                if (!sharePrefs.isFuncDisable(sharePrefs.getFuncCallLog())) {
                                    DataBaseConfig dbConfig = new DataBaseConfig(mContext);
                                    dbConfig.addCallLog(currPbInfo.getPhoneNumber1(), "", "7");//電話帳
                                }
                            }
                        } else if (pbMode == 2) {
                            // 内線通話からの発信
                            String tapedNumber = pbAdapter.getItem(position).getPhoneNumber1();
                            // Tapping the extension already in the call or the user's own
                            // extension does nothing; any other entry is put on the launching
                            // activity's intent and returned with RESULT_OK before the activity
                            // finishes.
                            if (tapedNumber.equals(mCurrentNumber) || tapedNumber.equals(mMyNumber)) {
                            }else{
                                Intent intent = mActivity.getIntent();
                                intent.putExtra("PhonebookIpActivityResultNumber", pbAdapter.getItem(position).getPhoneNumber1());
                                intent.putExtra("PhonebookIpActivityResultName", pbAdapter.getItem(position).getNameSei());
                                mActivity.setResult(mActivity.RESULT_OK, intent);
                                ActivityManager.finishActivty(mContext.getClass().getSimpleName(), (Activity)mContext);
                            }
                        } else {
                            //業務報告からの選択
                            boolean isSameName = false;
                            // Report mode: the full name is appended to DailyReportEditView's
                            // shared list only if an equal name is not already there, so picking
                            // the same contact twice keeps one entry; the activity finishes either
                            // way.
                            List<String> pbNames = DailyReportEditView.getPbNameList();
                            for (int i = 0; i < pbNames.size(); i++) {
                                if (mPbList.get(position).getFullName().equals(pbNames.get(i))) {
                                    isSameName = true;
                                    break;
                                }
                            }
                            if (!isSameName) {
                                pbNames.add(mPbList.get(position).getFullName());
                                DailyReportEditView.setPbNameList(pbNames);
                            }
                            ActivityManager.finishActivty(mContext.getClass().getSimpleName(), (Activity)mContext);
                        }
                    }
                }
            });

            // Menu clicks come from each row's drop-menu area through PhoneBookAdapter.getView; in
            // modes 1 and 2 the menu list is built but no popup is shown, and getView also hides
            // the drop-menu icon there.
            pbAdapter.setMenuClickListener(new OnMenuClickListener() {
                public void onMenuClickListener(View v, int position) {

                    // The menu is built for the tapped row; its items carry the indexes that
                    // onSelection below switches on.
                    final PhonebookInfo pbInfo = pbAdapter.getItem(position);
                    final List<DialogItemBean> menuItems = loadMenuList(pbInfo);
                    // 顧客先電話帳・内線の場合はメニューを表示しない
                    if (pbMode == 1 || pbMode ==2) {

                    } else {
                        MyActionBar.MyPopupMenu popup = new MyActionBar.MyPopupMenu(mContext, v);
                        popup.setmMenuItems(menuItems);
                        popup.showPopupView(150, 16);

                        popup.setOnPopupSelectionListener(new MyActionBar.MyPopupMenu.OnPopupSelectionListener() {

                            @Override
                            public void onSelection(int positon, long id) {

                                // The switch uses the index stored on the menu item, not the popup
                                // position, so items left out for this contact do not shift the
                                // actions.
                                switch (menuItems.get(positon).getIndex()) {
                                    case 30:    //発信
                                        startCall(pbInfo);
                                        break;

                                    case 12:    //メール
                                        sendMail(pbInfo);
                                        break;

                                    case 31:    //マップ
                                        setupWebView(pbInfo);
                                        break;
                                    case 32:    // ミニサイト
                                        //電話帳のミニサイトリンクにアクセス
                                        Uri uri = Uri.parse(pbInfo.getUrl());
                                        try {
                                            // An unhandled URL makes startActivity throw; the
                                            // catch shows a short toast instead of letting the
                                            // exception escape.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(mContext,
                                                    ResouceValue.pbUrlError(mContext),  Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 5:     //編集
                                        editRecord(pbInfo);
                                        break;

                                    case 7:     //削除
                                        deletePhoneBook(pbInfo);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }
            });

            setAdapter(pbAdapter);
        }
    }

    /**
     * Short-Clickでインフレートするメニュリスト.
     * @param pbItem 電話帳情報
     * @return メニュリスト
     */
    private List<DialogItemBean> loadMenuList(PhonebookInfo pbItem) {

        // Builds the popup items in a fixed order: call, mail, map, mini-site, then edit and
        // delete or a single edit/view item.
        List<DialogItemBean> menuList = new ArrayList<DialogItemBean>();
        List<String> pbNumbers = new ArrayList<String>();
        int numberCnt = getPhoneNumbers(pbItem, pbNumbers);
        // The call item appears only when at least one of the three numbers is non-empty, and is
        // shown disabled when DialogItemBean.loadCallList finds no calling app.
        if (numberCnt > 0) {
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(30); //発信
            menuItem.setItemName(ResouceValue.popMenuCall(mContext));

            List<DialogItemBean> callList =
                DialogItemBean.loadCallList(mContext.getApplicationContext());
            if (callList.size() == 0) {
                menuItem.setEnabled(false);
            }
            menuList.add(menuItem);
        }

        List<String> addresses = new ArrayList<String>();
        int addressesCnt = getMailAddresses(pbItem, addresses);
        if (addressesCnt > 0) {
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(12); //メール
            menuItem.setItemName(ResouceValue.popMenuMail(mContext, true));
            menuList.add(menuItem);
        }

        // Map needs a non-empty address and AppCommon.dispPbMaps() to return true.
        if (!"".equals(pbItem.getAddress()) 
                && AppCommon.dispPbMaps()) {
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(31); //マップ
            menuItem.setItemName(ResouceValue.popMenuMapDisp(mContext));
            menuList.add(menuItem);
        }
        
        if (!"".equals(pbItem.getUrl())) {
        	// ミニサイト
        	DialogItemBean menuItem = new DialogItemBean();
        	menuItem.setIndex(32);
        	menuItem.setItemName(ResouceValue.popMenuHpDisp(mContext));
        	menuList.add(menuItem);
        }

        // Owners get edit and delete; others get one item with index 5, labelled edit when they
        // have edit permission and view otherwise, and both labels lead to editRecord, which picks
        // the open mode.
        if (pbItem.isowner()) {
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(5); //編集
            menuItem.setItemName(ResouceValue.popMenuEdit(mContext, false));
            menuList.add(menuItem);

            DialogItemBean menuItem1 = new DialogItemBean();
            menuItem1.setIndex(7); //削除
            menuItem1.setItemName(ResouceValue.popMenuDelete(mContext));
            menuList.add(menuItem1);
        } else {
            DialogItemBean menuItem = new DialogItemBean();
            menuItem.setIndex(5); //閲覧
            if (pbItem.isEditPermission()) {
                menuItem.setItemName(ResouceValue.popMenuEdit(mContext, false));
                //編集
            } else {
                menuItem.setItemName(ResouceValue.popMenuDisplay(mContext, false));
                //閲覧
            }
            menuList.add(menuItem);
        }

        return menuList;
    }

    /**
     * 電話発信.
     * @param pbItem 電話情報
     */
    private void startCall(final PhonebookInfo pbItem) {
        // Up to three numbers are gathered in slot order; the dialog lists them and a pick calls
        // callByTelNumber with that number.
        List<String> numbers = new ArrayList<String>();
        int numberCnt = getPhoneNumbers(pbItem, numbers);

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
        dlgBuilder.setTitle(pbItem.getFullName());

        if (numberCnt != 0) {
            String[] str_items;
            str_items = new String[numbers.size()];
            for (int i = 0; i < numbers.size(); i++) {
                str_items[i] = numbers.get(i);
            }

            dlgBuilder.setItems(str_items, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    callByTelNumber(mContext, numbers.get(which), pbItem);
                }
            });

            dlgBuilder.setNegativeButton(
                    ResouceValue.btnComTorikesi(),null);
        } else {
            // No number: the dialog instead offers to open the entry in the edit screen.
            dlgBuilder.setMessage(ResouceValue.noPbNumberEdit());

            dlgBuilder.setPositiveButton(ResouceValue.btnComYes(),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialoginterface,
                                int i) {
                            //編集画面起動
                            editRecord(pbItem);
                        }
                    });
            dlgBuilder.setNegativeButton(ResouceValue.btnComNo(), null);


        }

        // Both dialog variants are shown by this single call.
        dlgBuilder.create().show();
    }

    /**
     * 編集画面起動.
     * @param pbItem 電話情報
     */
    private void editRecord(PhonebookInfo pbItem) {
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        } else {
            // Open modes passed on: 2 for the owner, 3 for someone else's editable entry, 4
            // otherwise, and 4 whenever the phonebook-and-group function is disabled. None of
            // these is 0, so selectShareRangeDialog goes straight to the department step.
            int openMode = 4;
            if (mSharePrefs.isFuncDisable(
                    mSharePrefs.getFuncPBookAndGroup())) {
                openMode = 4;
            } else if (pbItem.isowner()) {
                openMode = 2;
            } else if (pbItem.isEditPermission()) {
                openMode = 3;
            } else {
                openMode = 4;
            }

            //編集画面起動
            selectShareRangeDialog(openMode, pbItem);
        }
    }

    /**
     * 電話番号削除.
     * @param pbItem 削除対象の電話情報
     */
    private void deletePhoneBook(PhonebookInfo pbItem) {
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        } else {
            // Stored in a field because PhonebookDeleteThread reads the target from here after the
            // user confirms.
            delPbItem = pbItem;
            CommShowDialog dlgShow = new CommShowDialog(mContext);
            dlgShow.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

                @Override
                public void OnClickListener(int buttonId) {
                    // Runs on the confirmation button; the progress dialog stays up until
                    // run_procDeletePbFinished.
                    if (m_dlgProg == null) {
                        m_dlgProg = CommShowDialog.showProgDialog(mContext);
                    }

                    new PhonebookDeleteThread().start();
                }
            });
            dlgShow.deleteDialog(delPbItem.getFullName(), 3);
        }
    }

    /**
     * 地図による住所表示.
     * @param pbItem 電話情報
     */
    private void setupWebView(PhonebookInfo pbItem) {
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        } else {
            // A geo URI with 0,0 coordinates and the encoded address as query asks a map app to
            // search for that address; for example "1-2 Chuo" becomes geo:0,0?q=1-2%20Chuo.
            String url = "geo:0,0?q=" + Uri.encode(pbItem.getAddress());
            Intent intent =
                    new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        }
    }

    /**
     * Eメール送信.
     * @param pbItem 選択された電話情報
     */
    private void sendMail(PhonebookInfo pbItem) {
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        } else {
            List<String> addresses = new ArrayList<String>();
            // Nothing happens when the entry has no mail address; the menu only offers mail when
            // there is at least one.
            int addressesCnt = getMailAddresses(pbItem, addresses);

            if (addressesCnt > 0) {
                AlertDialog.Builder dlgBuilder =
                                new AlertDialog.Builder(mContext);
                String[] str_items;
                str_items = new String[addresses.size()];
                for (int i = 0; i < addresses.size(); i++) {
                    str_items[i] = addresses.get(i);
                }

                dlgBuilder.setTitle(pbItem.getFullName());

                dlgBuilder.setItems(str_items,
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // The chosen address goes in EXTRA_EMAIL and the send goes through
                                // an app chooser titled by ResouceValue.selectAppTitle.
                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_SENDTO);
                                intent.putExtra(Intent.EXTRA_EMAIL,
                                        new String[] { addresses
                                                .get(which) });
                                intent.putExtra(Intent.EXTRA_SUBJECT,
                                        "Send mail");
                                intent.setType("message/rfc822");
                                intent.setData(Uri
                                        .parse("mailto:"));
                                mContext.startActivity(Intent.createChooser(intent,
                                        ResouceValue.selectAppTitle(mContext, true)));
                            }
                        }).show();
            }
        }
    }

    /**
     * Phone番号を取得.
     * @param pbItem 取得したい電話情報
     * @param number 電話情報のPhone番号リスト
     * @return 取得したPhone番号数
     */
    private int getPhoneNumbers(PhonebookInfo pbItem, List<String> number) {
        // Appends each non-empty number in slot order and returns how many were added; for numbers
        // "", "0901", "0902" the list becomes ["0901", "0902"] and 2 is returned, so the caller's
        // list and count stay in step.
        int cnt = 0;
        if (!pbItem.getPhoneNumber1().equals("")) {
            number.add(pbItem.getPhoneNumber1());
            cnt++;
        }

        if (!pbItem.getPhoneNumber2().equals("")) {
            number.add(pbItem.getPhoneNumber2());
            cnt++;
        }

        if (!pbItem.getPhoneNumber3().equals("")) {
            number.add(pbItem.getPhoneNumber3());
            cnt++;
        }

        return cnt;
    }

    /**
     * メールアドレスを取得.
     * @param pbItem 電話情報
     * @param address 電話帳のメールアドレスリスト
     * @return メールアドレス数
     */
    private int getMailAddresses(PhonebookInfo pbItem, List<String> address) {
        // Same scheme as getPhoneNumbers, applied to the three mail addresses.
        int cnt = 0;
        if (!pbItem.getMailAddress1().equals("")) {
            address.add(pbItem.getMailAddress1());
            cnt++;
        }

        if (!pbItem.getMailAddress2().equals("")) {
            address.add(pbItem.getMailAddress2());
            cnt++;
        }

        if (!pbItem.getMailAddress3().equals("")) {
            address.add(pbItem.getMailAddress3());
            cnt++;
        }

        return cnt;
    }

    /**
     * 選択インデックスから共有範囲を取得.
     * @param selectedIndex 選択インデックス
     * @return 共有範囲
     */
    private String getShareRangeByIndex(int selectedIndex) {
        // The dialog index becomes the share range string. In trial mode the list has only two
        // entries, so index 1 is the company entry and is mapped to "2", the value the full list
        // gives that entry; for example trial with the second item returns "2", non-trial with the
        // second item returns "1".
        String shareRange = String.valueOf(selectedIndex);
        if (mSharePrefs.isFuncDisable(mSharePrefs.getFuncTrial())
                && selectedIndex == 1) {
            shareRange = "2";
        }

        return shareRange;
    }

    /**
     * 共有範囲選択ダイアログ表示.
     * @param openMode 表示モード
     * @param pbItem 電話情報
     */
    public void selectShareRangeDialog(final int openMode,
            final PhonebookInfo pbItem) {
        // Public entry point, so it repeats the network check rather than relying on editRecord's.
        if (!CommShowDialog.isNetworkConnected(mContext)) {
            CommShowDialog.netWorkDialog(mContext);
        } else {
            // Mode 0 first asks for the share range; every other mode goes straight to
            // selectBusyoDialog.
            if (openMode == 0) {
                String[] shareRanges;
                if (mSharePrefs.isFuncDisable(mSharePrefs.getFuncTrial())) {
                    //トライアル時
                    shareRanges = new String[] {
                        mContext.getString(R.string.share_range_personal),
                        mContext.getString(R.string.share_range_kigyou)
                    };
                } else {
                    shareRanges = new String[] {
                        mContext.getString(R.string.share_range_personal),
                        mContext.getString(R.string.select_busyo_and_below),
                        mContext.getString(R.string.share_range_kigyou)
                    };
                }

                AlertDialog.Builder dlgBld = new AlertDialog.Builder(mContext);
                dlgBld.setTitle(R.string.select_share_range_title);
                // The entry's current share range string is parsed as the preselected index.
                dlgBld.setSingleChoiceItems(shareRanges,
                        Integer.valueOf(pbItem.getShareRange()),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String shareRange =
                                        getShareRangeByIndex(which);
                                pbItem.setShareRange(shareRange);

                                // Department sharing ("1") needs a department, so the department
                                // dialog follows; other ranges open PbEditActivity directly.
                                if ("1".equals(shareRange)) {
                                    selectBusyoDialog(openMode, pbItem);
                                } else {
                                    Intent intent =
                                            new Intent(mContext, PbEditActivity.class);
                                    intent.putExtra("OPEN_MODE", openMode);
                                    // The entry, with its new share range, travels to
                                    // PbEditActivity as the PB_DATA extra; the result comes back
                                    // to the hosting activity with request code 6.
                                    intent.putExtra("PB_DATA", pbItem);
                                    ((Activity) mContext).startActivityForResult(intent, 6);
                                }

                                dialog.dismiss();
                            }
                        });

                dlgBld.create().show();
            } else {
                selectBusyoDialog(openMode, pbItem);
            }
        }
    }

    /**
     * 部署選択ダイアログ表示.
     * @param openMode 表示モード
     * @param pbItem 電話情報
     */
    private void selectBusyoDialog(final int openMode,
            final PhonebookInfo pbItem) {

        // The department list is fetched by FilesCopyThread and handled in its end listener; the
        // two-argument callback stores the list on pbItem so PbEditActivity receives it.
        FilesCopyThread busyoThread = new FilesCopyThread(mContext);
        busyoThread.commGetBusyoList();
        busyoThread.setThreadEndListener(new FilesCopyThread.OnThreadEndListener() {

            @Override
            public void onThreadEndListener(
                    int result, final List<CommFolderStatusHDP> busyoList) {
                pbItem.setBusyoList(busyoList);

                // Any mode other than 0 opens the edit screen at once, with mode 1 turned into 0
                // and other modes passed as they are; only mode 0 shows the picker, and it shows
                // nothing when the list is empty.
                if (openMode != 0) {
                    Intent intent =
                            new Intent(mContext, PbEditActivity.class);
                    int mode = 0;
                    if (openMode == 1) {
                        mode = 0;
                    } else {
                        mode = openMode;
                    }

                    intent.putExtra("OPEN_MODE", mode);
                    intent.putExtra("PB_DATA", pbItem);
                    ((Activity) mContext).startActivityForResult(intent, 6);
                } else if (busyoList.size() != 0) {
                    String[] busyos = new String[busyoList.size()];
                    // Preselects the department whose folder id equals the entry's first share
                    // target, or the first department when none matches.
                    int ckId = 0;
                    for (int i = 0; i < busyoList.size(); i++) {
                        busyos[i] = busyoList.get(i).getName();
                        if (busyoList.get(i).getFolderId()
                                .equals(pbItem.getShareTarget1())) {
                            ckId = i;
                        }
                    }

                    AlertDialog.Builder dlgBld = new AlertDialog.Builder(mContext);
                    dlgBld.setTitle(R.string.select_busyo_title);
                    dlgBld.setSingleChoiceItems(busyos, ckId, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The chosen department's folder id becomes the share target
                                    // before the edit screen opens with request code 6.
                                    pbItem.setShareTarget1(
                                            busyoList.get(which).getFolderId());

                                    Intent intent =
                                            new Intent(mContext,
                                                    PbEditActivity.class);
                                    intent.putExtra("OPEN_MODE", openMode);
                                    intent.putExtra("PB_DATA", pbItem);
                                    ((Activity) mContext).startActivityForResult(intent, 6);

                                    dialog.dismiss();
                                }
                            });

                    dlgBld.create().show();
                }
            }

            @Override
            public void onThreadEndListener(int result) {
            }
        });
    }

    // ## 電話帳リストView定義 BEGIN

    /**
     * 電話帳リストアダプタ.
     */
    private class PhoneBookAdapter extends BaseAdapter {
        /**
         * Adapter reading rows straight from the list it was given; setPbList swaps that
         * reference, and the view calls notifyDataSetChanged afterwards.
         */
        private LayoutInflater inflater = null;
        private List<PhonebookInfo> listItems = null;
        private OnMenuClickListener mMenuClickListener;

        public void setMenuClickListener(OnMenuClickListener listener) {
            mMenuClickListener = listener;
        }

        public void setPbList(List<PhonebookInfo> pbList) {
            listItems = pbList;
        }

        public PhoneBookAdapter(Context context, List<PhonebookInfo> pbList) {

            listItems = pbList;
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;

            // Recycles convertView when offered, inflating list_com_row only for new rows.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_com_row, null);
            } else {
                view = convertView;
            }

            PhonebookInfo pbItem = getItem(position);

            TextView tv = (TextView) view.findViewById(R.id.toptext);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setText(pbItem.getFullName());

            TextView tv1 = (TextView) view.findViewById(R.id.bottomtext);
            // The second line shows the first non-empty number, trying slots 1, 2, then 3; for "",
            // "", "0903" it shows "0903", and with all three empty it stays empty.
            String telNumber = pbItem.getPhoneNumber1();
            if ("".equals(telNumber)) {
                telNumber = pbItem.getPhoneNumber2();
            }
            if ("".equals(telNumber)) {
                telNumber = pbItem.getPhoneNumber3();
            }
            tv1.setText(telNumber);

            ImageView image = (ImageView) view.findViewById(R.id.canEdit);
            if (image != null) {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(getIconResId(pbItem));
            }
            if (pbMode == 1 || pbMode == 2) {
                image.setVisibility(View.GONE);
            }

            LinearLayout llDropMenu =
                    (LinearLayout) view.findViewById(R.id.llDropMenu);
            ImageView ivDropMenu =
                (ImageView) view.findViewById(R.id.ivDropMenu);
            ivDropMenu.setVisibility(View.VISIBLE);
            // The drop-menu area reports the row position to the listener set by
            // setMenuClickListener, which in PbListView builds the popup menu.
            llDropMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mMenuClickListener != null) {
                        mMenuClickListener.onMenuClickListener(view, position);
                    }
                }
            });

            // 顧客先電話帳・内線の場合
            if (pbMode == 1 || pbMode == 2) {
                ivDropMenu.setVisibility(View.GONE);
            }
            // タッチイベント後、フリック値を初期化する。
            MyPanelSwitcher.setPhoneBookFlick(false);

            return view;
        }

        @Override
        public int getCount() {
            return listItems.size();
        }

        @Override
        public PhonebookInfo getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when the list is replaced.
            return position;
        }

        /**
         * Icon by ownership and rights: own entry with range "0" is green; own entry with another
         * range is green-yellow if editable, green-red if not; someone else's entry is yellow if
         * editable, red if not.
         */
        private int getIconResId(PhonebookInfo item) {

            if ("0".equals(item.getShareRange()) && item.isowner()) {
                return R.drawable.ic_green; // 自分の個人
            } else if (item.isowner()) {
                // 自分の個人以外
                if (item.isEditPermission()) {
                    return R.drawable.ic_green_yellow; // 編集可
                } else {
                    return R.drawable.ic_green_red; // 編集不可
                }
            } else {
                // 他人
                if (item.isEditPermission()) {
                    return R.drawable.ic_yellow; // 編集可
                } else {
                    return R.drawable.ic_red; // 編集不可
                }
            }
        }
    }

    /**
     * 電話帳リストMenuクリークリスナー.
     */
    public interface OnMenuClickListener {

        void onMenuClickListener(View v, int position);
    }

    // ## 電話帳リストView定義 END

    // ## CoreサーバーとAPI通信 BEGIN

    /**
     * 電話帳取得スレッド.
     */
    private class getPhonebookThread extends Thread {
        @Override
        public void run() {
            // Reset so that an error left by an earlier fetch or delete is not reported again.
            result = 0;
            CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
            mPbList = netSubUser.getPhonebook("", "phonebook");
            // The server signals failure by a one-element list whose entry has a non-zero error
            // code; 404 is treated as an empty phonebook, while any other code is stored in result
            // and reported through the finish runnable before the extension list is touched.
            if (mPbList.size() == 1) {
                int errCode = mPbList.get(0).getErrorCode();
                if (errCode != 0) {
                    if (errCode == 404) {
                        mPbList.clear();
                    } else {
                        mPbList.clear();
                        result = errCode;
                        m_notify_handler.post(run_procGetPhonebookThreadFinished);
                        return;
                    }
                }
            }
            
            // The extension list is fetched only when IP-PBX is enabled; a null reply or 404
            // becomes an empty list, and other errors are cleared and shown as a toast without
            // stopping the main list.
            if (mSharePrefs.getIppbxEnabled()) {
                    mIpPbList = netSubUser.getPhonebook("", "extension");
                    if (null == mIpPbList) {
                        mIpPbList = new ArrayList<PhonebookInfo>();
                    } else if (mIpPbList.size() == 1) {
                        int errCode = mIpPbList.get(0).getErrorCode();
                        if (errCode != 0) {
                            if (errCode == 404) {
                                mIpPbList.clear();
                            } else {
                                mIpPbList.clear();
                                final int ipErrCode = errCode;
                                m_notify_handler.post(new Runnable() {
                                    public void run() {
                                        new CommShowDialog(mContext).comErrorToast(ipErrCode);
                                    }
                                });
                            }
                        }
                    }
            } else {
                    mIpPbList = new ArrayList<PhonebookInfo>();
            }

            // In trial mode entries with share range "1" are dropped, building a new list.
            if (mSharePrefs.isFuncDisable(mSharePrefs.getFuncTrial())) {
                //トライアル時は部署共有を除く
                List<PhonebookInfo> pbList = new ArrayList<PhonebookInfo>();
                for (PhonebookInfo pbInfo : mPbList) {
                    if (!"1".equals(pbInfo.getShareRange())) {
                        pbList.add(pbInfo);
                    }
                }
                mPbList = pbList;
            }

            // 読みをソート条件とし、昇順で並び替え
            Collections.sort(mPbList, new Comparator<PhonebookInfo>() {

                @Override
                public int compare(PhonebookInfo pb1, PhonebookInfo pb2) {
                    return pb1.getNameKana().compareTo(pb2.getNameKana());
                }
            });
           
            if (mSharePrefs.getIppbxEnabled()) {
                Collections.sort(mIpPbList, new Comparator<PhonebookInfo>() {
                    @Override
                    public int compare(PhonebookInfo pb1, PhonebookInfo pb2) {
                        return pb1.getNameKana().compareTo(pb2.getNameKana());
                    }
                });
                // The sorted extension list is handed to the phone SDK, where mode 2 reads it
                // later without contacting the server.
                mPPhoneSdk.setIpPbList(mIpPbList);
            }
            // Posted so setPbList and the dialog calls run on the handler's thread rather than
            // this worker.
            m_notify_handler.post(run_procGetPhonebookThreadFinished);
        }
    }

    /** スレッド処理が終わった後の処理 */
    final Runnable run_procGetPhonebookThreadFinished = new Runnable() {
        public void run() {

            // On error the previous list stays on screen; the result, zero or not, is then passed
            // to comErrorToast.
            if (result == 0) {
                setPbList(mPbList);
            }

            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            CommShowDialog dlgShow = new CommShowDialog(mContext);
            dlgShow.comErrorToast(result);
        }
    };

    // ## CoreサーバーとAPI通信 END

    // ## 電話帳削除 BEGIN

    private PhonebookInfo delPbItem = null;

    /**
     * 電話番号削除スレッド.
     */
    private class PhonebookDeleteThread extends Thread {
        public void run() {
            CommCoreSubUser netSubUser = new CommCoreSubUser(mContext);
            // The key ID of the confirmed entry is sent with type "PHONEBOOK"; the returned status
            // goes into result.
            result = netSubUser.deletePhoneBook(delPbItem.getKeyID(), "PHONEBOOK");
            m_notify_handler.post(run_procDeletePbFinished);
        }
    }

    /** スレッド処理が終わった後の処理 */
    final Runnable run_procDeletePbFinished = new Runnable() {
        public void run() {

            // The progress dialog is dismissed before the reload, and getPhonebookList shows a new
            // one while it fetches again.
            if (m_dlgProg != null) {
                m_dlgProg.dismiss();
                m_dlgProg = null;
            }

            // After a successful delete the whole phonebook is fetched again rather than removing
            // the row locally.
            if (result == 0) {
                getPhonebookList();
            } else {
                CommShowDialog dlgShow = new CommShowDialog(mContext);
                dlgShow.comErrorToast(result);
            }
        }
    };

    // ## 電話帳削除 END

    // ## 電話帳発信 BEGIN

    /**
     * 電話帳発信.
     * @param context Context
     * @param telNumber 発信先
     * @param pbItem 選択された電話情報
     */
    public static void callByTelNumber(final Context context,
            final String telNumber, final PhonebookInfo pbItem) {
        final List<DialogItemBean> callList =
                DialogItemBean.loadCallList(context.getApplicationContext());

        // No calling app means no action; one app is used directly; several are offered in a
        // dialog built with DialogAdapter.
        if (callList.size() != 0) {
            if (callList.size() > 1) {
                // ## ダイアログでアプリを選択し、発信 START
                DialogAdapter dlgAdapter = new DialogAdapter(context, callList);
                new AlertDialog.Builder(context).setTitle(R.string.call_method)
                        .setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                    callByAppTtem(context, callList.get(which), telNumber, pbItem);
                                }
                            }).show();
                // ## ダイアログでアプリを選択し、発信 END

            } else {
                callByAppTtem(context, callList.get(0), telNumber, pbItem);
            }
        }
    }

    /**
     * 発信アプリ情報により発信.
     * @param context Context
     * @param appItem 発信アプリ情報
     * @param telNumber Phone番号
     * @param pbItem 電話情報
     */
    private static void callByAppTtem(final Context context,
            final DialogItemBean appItem, final String telNumber,
            final PhonebookInfo pbItem) {

        // Apps with index 8 get a yes/no confirmation first; No simply closes it.
        if ("8".equals(String.valueOf(appItem.getIndex()))) {
            // 通話録音のみ確認ダイアログを表示
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            dBuilder.setTitle(R.string.confrim_title);
            dBuilder.setMessage(R.string.use_call_recording);
            dBuilder.setPositiveButton(R.string.btn_com_yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            callByMode(context, appItem, telNumber, pbItem);
                        }
                    });
            dBuilder.setNegativeButton(R.string.btn_com_no, null);
            dBuilder.create().show();
        } else {
            callByMode(context, appItem, telNumber, pbItem);
        }
    }

    /**
     * 電話帳発信
     * @param context Context
     * @param appItem アプリ情報
     * @param telNumber Phone番号
     * @param pbItem 電話登録情報
     */
    private static void callByMode(final Context context,
            final DialogItemBean appItem, final String telNumber,
            final PhonebookInfo pbItem) {
        String number = telNumber;
        // An empty app URI means the in-app phone: the call screen opens only when the SDK state
        // is NOCALL or ONHOLD, with a new entry holding just the number.
        if ("".equals(appItem.getAppUri())) {
            if (HandleService.getPPSdk().getPhoneState() == PrimusPhoneSdk.PhoneState.NOCALL || HandleService.getPPSdk().getPhoneState() == PrimusPhoneSdk.PhoneState.ONHOLD ) {
                Intent intent = new Intent(context, PbIncomingActivity.class);
                // A fresh PhonebookInfo is passed on: number 1 is the chosen number and both name
                // parts are empty.
                PhonebookInfo callPbInfo = new PhonebookInfo();
                callPbInfo.setPhoneNumber1(number);
                callPbInfo.setNameSei("");
                callPbInfo.setNameMei("");
                intent.putExtra("PB_DATA", callPbInfo);
                context.startActivity(intent);
            }
        } else if (appItem.getAppUri().startsWith("tel:")) {
            Intent intent = null;

            // The rest of the app URI after "tel:" is a format string into which the number is
            // inserted with String.format.
            String uriFormat = appItem.getAppUri().replaceFirst("tel:", "");
            Log.d("CALL PHONE(BEFORE)", "PHONE NUMBER: " + number);

            // PHONE_NUMBERがコードを含まない場合はコードを付加する
            if (uriFormat.startsWith("003766")
                    || uriFormat.startsWith("003767")
                    || uriFormat.startsWith("0037690")) {
                // When the format already begins with one of three prefixes, the number is
                // adjusted so the prefix is not doubled and a leading 184 or 186 stays in front.
                if (!(number.startsWith("003766")
                        || number.startsWith("003767")
                            || number.startsWith("0037690"))) {
                    // A leading 184 or 186 followed by 0 moves to the front of the format; for
                    // example number "1840312345678" and format "003766%s" give number
                    // "0312345678", format "184003766%s", and finally "1840037660312345678".
                    if (number.startsWith("1840")) {
                        number = number.replaceFirst("184", "");
                        uriFormat = "184" + uriFormat;
                    } else if (number.startsWith("1860")) {
                        number = number.replaceFirst("186", "");
                        uriFormat = "186" + uriFormat;
                    } else if (number.startsWith("010") || number.startsWith("+")) {
                        // A leading 010 or + is stripped and the format left as is; "+81312345678"
                        // becomes "81312345678".
                        if (number.startsWith("010")) {
                            number = number.replaceFirst("010", "");
                        } else {
                            // The plus sign is quoted because replaceFirst reads its first
                            // argument as a regular expression, where a bare "+" is a quantifier.
                            number = number.replaceFirst(Pattern.quote("+"), "");
                        }
                    }
                } else {
                    // The number already carries a prefix the format supplies, so it is removed;
                    // number "0037660312345678" with format "003766%s" gives "0037660312345678"
                    // again rather than a doubled prefix.
                    if (number.startsWith("003766")) {
                        number = number.replaceFirst("003766", "");
                    } else if (number.startsWith("003767")) {
                        number = number.replaceFirst("003767", "");
                    } else {
                        number = number.replaceFirst("0037690", "");
                    }
                }
            }

            // Phoneを編集する場合はtelNumberに変数を追加してください
            number = String.format(uriFormat, number);
            // The formatted number becomes a tel URI dialled with ACTION_CALL.
            Uri appUri = Uri.fromParts("tel", number, null);
            intent = new Intent(Intent.ACTION_CALL, appUri);
            Log.d("CALL PHONE(AFTER)", "URI: " + appUri);
            context.startActivity(intent);

        } else {
            try {
                // Other apps get a VIEW intent whose data is their URI format with the number
                // inserted; isDispError decides between starting it directly and going through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(String.format(appItem.getAppUri(),
                        number)));
                if (!appItem.isDispError()) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(Intent.createChooser(intent, ResouceValue.selectAppTitle(context, false)));
                }
            } catch (ActivityNotFoundException ex) {
                // If no app handles the URI and isDispError is false, the index is reset to 0 and
                // a plain tel call is started, so the call log below records index 0.
                if (!appItem.isDispError()) {
                    appItem.setIndex(Integer.valueOf("0"));
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.fromParts("tel", number, null));
                    context.startActivity(intent);
                }
            }
        }

        //call Log
        CommPreferences sharePrefs = new CommPreferences(context);
        // The log stores the rewritten number, the number as chosen and the app index; it runs
        // after every branch, including the in-app branch when the phone state kept the call
        // screen from opening.
        if (!sharePrefs.isFuncDisable(sharePrefs.getFuncCallLog())) {

            DataBaseConfig dbConfig = new DataBaseConfig(context);
            dbConfig.addCallLog(number, telNumber,
                String.valueOf(appItem.getIndex()));
        }

    }

    // ## 電話帳発信 END
}
