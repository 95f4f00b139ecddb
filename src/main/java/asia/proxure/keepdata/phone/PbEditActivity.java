/*
 * Screen for viewing, creating or editing one phonebook entry, which arrives as the PB_DATA extra
 * with an OPEN_MODE extra that decides which controls stay enabled. onCreate binds the text fields
 * and then starts worker threads that fetch the entry's image and the group list. Each thread
 * posts a Runnable through m_notify_handler, so the spinners and image are filled on the UI
 * thread. The share-range spinner drives the busyo spinner, and both filter the group spinner,
 * whose last item opens group creation and reloads the list on return. Save and delete also run on
 * worker threads that share the result field and one progress dialog, and they finish the activity
 * with IS_GROUP_ADDED in the result intent.
 */
package asia.proxure.keepdata.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import asia.proxure.custom.MyEditText;
import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.Base64Coder;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookGroupInfo;
import asia.proxure.shareserver.PhonebookInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;

public class PbEditActivity extends BaseActivity {
	/**
	 * Open mode from the OPEN_MODE extra. 0 hides delete and locks share range and busyo; 3 and 4
	 * lock group, share range, busyo, permission and delete; 4 also locks save and cancels without
	 * asking. Only mode 2 writes share range and busyo on save.
	 */
	private int mOpenMode = 0;
	/**
	 * Entry being edited. It is the baseline for isDisplayValueChanged, and saveRecord overwrites
	 * its fields before sending it.
	 */
	private PhonebookInfo mPbInfo;
	private CommPreferences sharePrefs = null;

	/**
	 * Bitmap shown in mImageView, or the default card drawable when there is none. saveRecord
	 * encodes it into the entry, and onDestroy recycles it.
	 */
	private Bitmap mPbImage = null;
	/**
	 * Set once a group has been created from this screen. It is returned to the caller and makes
	 * the group-list handler select the new group instead of rebuilding every spinner.
	 */
	private boolean isGroupAdded = false;
	/**
	 * Full group list from the server, with share range "1" groups removed in trial mode. A worker
	 * thread writes it, and the posted Runnable reads it on the UI thread.
	 */
	private List<PhonebookGroupInfo> mPbGroupList;
	private ImageView mImageView = null;
	/**
	 * Single progress dialog shared by every background task. It is only created when null, so
	 * tasks running at the same time share one dialog, and the first one to finish dismisses it.
	 */
	private ProgressDialog m_dlgProg = null;
	final Handler m_notify_handler = new Handler();
	private CommCoreSubUser netSubUser = null;
	/**
	 * Shared status slot. Each worker thread except the image load sets it before posting its
	 * finish runnable, and that runnable reads it on the UI thread, so the value must be set
	 * before the post.
	 */
	private int result = 0;
	/** Status slot of the image load, read by run_GetPbImageFinished. */
	private int imageResult = 0;

	private Button btnSave;
	private Button btnDelete;
	private Button btnCancel;
	private MyEditText myLastName;
	private MyEditText myFirstName;
	private MyEditText myReading;
	private MyEditText myNumber1;
	private MyEditText myNumber2;
	private MyEditText myNumber3;
	private MyEditText myMail1;
	private MyEditText myMail2;
	private MyEditText myMail3;
	private MyEditText myZip;
	private MyEditText myAddress;
	private MyEditText myCompany;
	private MyEditText myPosition;
	private MyEditText myOrganize;
	private MyEditText myUrl;
	private MyEditText myMemo;
	private Spinner spGroup;
	private Spinner spShareRange;
	private Spinner spBusyo1;
	private CheckBox cbPermission;
	private boolean isImageChanged = false;
	/**
	 * Group spinner position captured on the first share-range selection; -1 until then. It is the
	 * baseline for change detection and the position restored when group creation is cancelled.
	 */
	private int initGroupIndex = -1;
	private int initBusyo1Index = 0;
	/**
	 * Edit permission as loaded, compared with the checkbox when detecting changes.
	 */
	private boolean initCheckEdit = true;
	/**
	 * Groups currently listed in spGroup. Spinner positions map onto this list, and the extra last
	 * item has no element in it.
	 */
	private List<PhonebookGroupInfo> mCurrentPbgList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.phonebookinput);
		MyActionBar actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.phonebookinput_title, false);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			mOpenMode = extras.getInt("OPEN_MODE");
			mPbInfo = (PhonebookInfo) extras.getSerializable("PB_DATA");

			String strTitle = getString(R.string.phonebookinput_title);
			// Mode 3 appends the owner's user name to the normal title, while mode 4 replaces the
			// title with a read-only label plus that name.
			if (mOpenMode == 3) {
				strTitle += " " + getString(R.string.input_otheruser) + mPbInfo.getUserName();
			} else if (mOpenMode == 4) {
				strTitle = getString(R.string.input_readonly) + mPbInfo.getUserName();
			}
			actionBar.setTitle(strTitle);

			// With an empty user id nothing is bound, and no listeners or fetches are set up.
			if (!"".equals(AppCommon.getUserId())) {
				sharePrefs = new CommPreferences(getApplicationContext());
				initUIValues();
				cbPermission.setChecked(mPbInfo.isEditPermission());
				initCheckEdit = mPbInfo.isEditPermission();
				// Share range "0" has no use for the permission checkbox, so it is hidden.
				if ("0".equals(mPbInfo.getShareRange())) {
					cbPermission.setVisibility(View.GONE);
				} else {
					cbPermission.setVisibility(View.VISIBLE);
				}
				this.btnSave.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						saveRecord();
					}
				});
				this.btnDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						deletePhoneBook();
					}
				});
				this.btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cancelEdit();
					}
				});
				this.mImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mPbImage != null) {
							Intent intent = new Intent(PbEditActivity.this, PbImageActivity.class);
							intent.putExtra("OPEN_MODE", mOpenMode);
							// Request code 6 is handled in onActivityResult, which reloads the
							// image from the file that the image screen or GetPbImageThread leaves
							// behind.
							startActivityForResult(intent, 6);
						}
					}
				});

				isImageChanged = false;
				netSubUser = new CommCoreSubUser(this);
				// Only existing entries have an image on the server; a new entry (mode 0) starts
				// with the default card drawable.
				if (mOpenMode != 0) {
					if (m_dlgProg == null) {
						m_dlgProg = CommShowDialog.showProgDialog(this);
					}
					new GetPbImageThread().start();
				} else {
					mPbImage = BitmapFactory.decodeResource(getResources(), R.drawable.pb_cardimage);
					mImageView.setImageBitmap(mPbImage);
				}
				// When the image fetch is already running, the same dialog covers this group fetch
				// too.
				if (m_dlgProg == null) {
					m_dlgProg = CommShowDialog.showProgDialog(this);
				}
				new getPhonebookGroupThread().start();
			}
		} else {
			activityFinish(RESULT_CANCELED);
		}
	}

	/**
	 * Builds the share-range spinner and the busyo spinner from mPbInfo. Their selection listeners
	 * then rebuild the group spinner, so this method runs once, after the group list has loaded.
	 */
	private void setSpinnerShareRange() {
		final LinearLayout llBusyo =  (LinearLayout) findViewById(R.id.llBusyo);
		if ("1".equals(mPbInfo.getShareRange())){
			llBusyo.setVisibility(View.VISIBLE);
		}
		// Share range codes "0", "1" and "2" double as spinner positions in the full list.
		int srIndex = Integer.valueOf(mPbInfo.getShareRange());
		String[] shareRanges;
		// In trial mode option "1" is left out, so the stored code "2" moves to position 1; for
		// example, "2" gives srIndex 2, which becomes 1. getShareRangeByIndex maps it back.
		if(this.sharePrefs.isFuncDisable(sharePrefs.getFuncTrial())) {
			shareRanges = new String[] {
					ResouceValue.shareRange(this, "0"),
					ResouceValue.shareRange(this, "2")
			};
			if (srIndex == 2) {
				srIndex = 1;
			}
		} else {
			shareRanges = new String[] {
					ResouceValue.shareRange(this, "0"),
					ResouceValue.shareRange(this, "1"),
					ResouceValue.shareRange(this, "2")
			};
		}
		ArrayAdapter<String> srAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shareRanges);
		srAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spShareRange.setAdapter(srAdapter);
		spShareRange.setSelection(srIndex);
		// Each share-range choice updates the permission checkbox and the busyo row, then refills
		// the group spinner with only the groups of that range.
		spShareRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				String shareRange = getShareRangeByIndex(position);
				if ("0".equals(shareRange)){
					cbPermission.setVisibility(View.GONE);
					// Range "0" forces edit permission on. Other ranges restore the stored flag.
					cbPermission.setChecked(true);
				} else {
					cbPermission.setVisibility(View.VISIBLE);
					cbPermission.setChecked(mPbInfo.isEditPermission());
				}
				if ("1".equals(shareRange)){
					llBusyo.setVisibility(View.VISIBLE);
				} else {
					llBusyo.setVisibility(View.GONE);
				}
				List<PhonebookGroupInfo> pbgListInRange = getPbgListbyRange(shareRange, mPbGroupList);
				if ("1".equals(shareRange)) {
					String shareTarget1 = "";
					int selectedIndex = spBusyo1.getSelectedItemPosition();
					// The size check keeps an unset position (-1 is not covered) or a short busyo
					// list from indexing past the end. In those cases the empty folder id matches
					// only groups whose share target is "".
					if (mPbInfo.getBusyoList() != null && mPbInfo.getBusyoList().size() > selectedIndex) {
						shareTarget1 = mPbInfo.getBusyoList().get(selectedIndex).getFolderId();
					}
					setSpinnerGroup(getPbgListbyBusyo(shareTarget1, pbgListInRange), false);
				} else {
					setSpinnerGroup(pbgListInRange, false);
				}
				// Only the first selection is recorded, so later user choices do not move the
				// baseline.
				if (initGroupIndex == -1) {
					initGroupIndex = spGroup.getSelectedItemPosition();
				}
			}
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});

		if (mPbInfo.getBusyoList() != null) {
			String[] busyos;
			int selectIndex = 0;
			int busyoCnt = mPbInfo.getBusyoList().size();
			// An empty busyo list still shows one blank item. saveRecord treats that blank as "no
			// busyo chosen" for range "1".
			if (busyoCnt == 0) {
				busyos = new String[] { "" };
			} else {
				busyos = new String[busyoCnt];
				for(int i=0; i < busyoCnt; i++) {
					busyos[i] = mPbInfo.getBusyoList().get(i).getName();
					// The busyo whose folder id equals the stored share target is preselected; if
					// several match, the last wins, and if none match, position 0 is used.
					if (mPbInfo.getBusyoList().get(i).getFolderId().equals(mPbInfo.getShareTarget1())) {
						selectIndex = i;
					}
				}
			}
			ArrayAdapter<String> bsAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, busyos);
			bsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spBusyo1.setAdapter(bsAdapter);

			spBusyo1.setSelection(selectIndex);
			initBusyo1Index = selectIndex;
			// Changing busyo refilters the group spinner to range "1" groups that target the
			// chosen busyo folder.
			spBusyo1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
					List<PhonebookGroupInfo> pbgListInRange = getPbgListbyRange("1", mPbGroupList);
					String shareTarget1 = "";
					if (mPbInfo.getBusyoList() != null && mPbInfo.getBusyoList().size() > position) {
						shareTarget1 = mPbInfo.getBusyoList().get(position).getFolderId();
					}
					setSpinnerGroup(getPbgListbyBusyo(shareTarget1, pbgListInRange), false);
				}
				public void onNothingSelected(AdapterView<?> adapter) {
				}
			});
		}
	}

	/**
	 * Fills spGroup with the given groups plus one trailing item and returns the position it
	 * selects, 0 when nothing matches. A new group wins when isFromNewGroup is set; otherwise the
	 * stored group key wins, or the group flagged isNoDelete when the entry has no group.
	 */
	private int setSpinnerGroup(List<PhonebookGroupInfo> pbgListInRange, boolean isFromNewGroup) {
		int selectIndex = 0;
		int listSize = pbgListInRange.size();
		// One slot more than the list holds the trailing item, which is blank for an empty list
		// and the create-group label otherwise.
		String[] pbGroups = new String[listSize + 1];
		for (int i=0; i < listSize; i++) {
			PhonebookGroupInfo pbGroupInRange = pbgListInRange.get(i);
			pbGroups[i] = pbGroupInRange.getGroupName();
			// A new group is one whose key is absent from the previous mCurrentPbgList. For
			// example, with previous [A, B] and new [A, B, C], C at position 2 is selected.
			if (isFromNewGroup) {
				boolean isNewGroup = true;
				for (int j=0; j < mCurrentPbgList.size(); j++) {
					if (pbGroupInRange.getKeyID().equals(mCurrentPbgList.get(j).getKeyID())) {
						isNewGroup = false;
					}
				}
				if (isNewGroup) {
					selectIndex = i;
				}
			} else if ("".equals(mPbInfo.getGroupIndex())) {
				if (pbGroupInRange.isNoDelete()) {
					selectIndex = i;
				}
			} else if (pbGroupInRange.getKeyID().equals(mPbInfo.getGroupIndex())) {
				selectIndex = i;
			}
		}
		if (listSize == 0) {
			pbGroups[listSize] = "";
		} else {
			pbGroups[listSize] = getString(R.string.create_group_from_pb);
		}
		// This is assigned only after the loop, because the new-group test above must compare
		// against the list shown before.
		mCurrentPbgList = pbgListInRange;
		ArrayAdapter<String> pbgAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pbGroups);
		pbgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGroup.setAdapter(pbgAdapter);
		spGroup.setSelection(selectIndex);
		spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// Choosing the last item opens group creation with request code 7. With an empty
				// list the count is 1, so the blank item does nothing.
				if (adapter.getCount() > 1 && (position + 1) == adapter.getCount()) {
					Intent intent = new Intent(PbEditActivity.this, PbGroupEditActivity.class);
					PhonebookGroupInfo pbgInfo = new PhonebookGroupInfo();
					// The new group takes the share range and target stored in mPbInfo, not the
					// current spinner choices.
					pbgInfo.setShareRange(mPbInfo.getShareRange());
					pbgInfo.setShareTarget1(mPbInfo.getShareTarget1());
					pbgInfo.setBusyoList(mPbInfo.getBusyoList());
					intent.putExtra("OPEN_MODE", 1);
					intent.putExtra("PBG_DATA", pbgInfo);
					startActivityForResult(intent, 7);
				}
			}
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		return selectIndex;
	}

	/**
	 * Turns a share-range spinner position into its code. Positions equal codes, except that in
	 * trial mode position 1 stands for "2".
	 */
	private String getShareRangeByIndex(int selectedIndex) {
		String shareRange = String.valueOf(selectedIndex);
		if (this.sharePrefs.isFuncDisable(sharePrefs.getFuncTrial()) && selectedIndex == 1) {
			shareRange = "2";
		}
		return shareRange;
	}

	/**
	 * Returns a new list, in original order, of the groups whose share range string equals the
	 * given one.
	 */
	private List<PhonebookGroupInfo> getPbgListbyRange(String shareRange, List<PhonebookGroupInfo> pbgList) {
        List<PhonebookGroupInfo> pbgListInRange = new ArrayList<PhonebookGroupInfo>();
		for (int i=0; i < pbgList.size(); i++) {
			PhonebookGroupInfo pbGroup = pbgList.get(i);
			if (shareRange.equals(pbGroup.getShareRange())) {
				pbgListInRange.add(pbGroup);
			}
		}
		return pbgListInRange;
	}

	/**
	 * Returns a new list of the given groups whose share target equals the busyo folder id.
	 */
	private List<PhonebookGroupInfo> getPbgListbyBusyo(String busyoFolderId, List<PhonebookGroupInfo> pbgListInRange) {
        List<PhonebookGroupInfo> pbgListInBusyo = new ArrayList<PhonebookGroupInfo>();
		for (int i=0; i < pbgListInRange.size(); i++) {
			PhonebookGroupInfo pbGroup = pbgListInRange.get(i);
			if (busyoFolderId.equals(pbGroup.getShareTarget1())) {
				pbgListInBusyo.add(pbGroup);
			}
		}
		return pbgListInBusyo;
	}

	/**
	 * Applies the open-mode restrictions to the controls and hides the group row when groups are
	 * not to be displayed.
	 */
	private void setButtonEnable(int openMode) {
		final LinearLayout llpbGroup =  (LinearLayout) findViewById(R.id.llpbGroup);
		if (!AppCommon.dispPbGroup()) {
			llpbGroup.setVisibility(View.GONE);
		}
		if (openMode == 0) {
			this.spShareRange.setEnabled(false);
			this.spBusyo1.setEnabled(false);
			this.btnDelete.setVisibility(View.GONE);
		}
		if (openMode == 3 || openMode == 4) {
			this.spGroup.setEnabled(false);
			this.spShareRange.setEnabled(false);
			this.spBusyo1.setEnabled(false);
			this.cbPermission.setEnabled(false);
			this.btnDelete.setEnabled(false);
		}
		if (openMode == 4) {
			this.btnSave.setEnabled(false);
		}
	}

	/**
	 * Binds every field to the stored value. The spinners, checkbox and buttons must be looked up
	 * before setButtonEnable, and before onCreate attaches listeners to them.
	 */
	private void initUIValues() {

		this.mImageView = (ImageView)findViewById(R.id.ivPhoneBookPhoto);

		this.myLastName = (MyEditText)findViewById(R.id.myLastName);
		this.myLastName.setMyEditText(mOpenMode, R.string.phonebookinput_lastname, mPbInfo.getNameSei(), 1, 30, true);

		this.myFirstName = (MyEditText)findViewById(R.id.myFirstName);
		this.myFirstName.setMyEditText(mOpenMode, R.string.phonebookinput_firstname, mPbInfo.getNameMei(), 1, 30, true);

		this.myReading = (MyEditText)findViewById(R.id.myReading);
		this.myReading.setMyEditText(mOpenMode, R.string.phonebookinput_read, mPbInfo.getNameKana(), 1, 100, true);

		this.myNumber1 = (MyEditText)findViewById(R.id.myNumber1);
		this.myNumber1.setMyEditText(mOpenMode, R.string.phonebookinput_number1, mPbInfo.getPhoneNumber1(), 3, 30, true);
		this.myNumber2 = (MyEditText)findViewById(R.id.myNumber2);
		this.myNumber2.setMyEditText(mOpenMode, R.string.phonebookinput_number2, mPbInfo.getPhoneNumber2(), 3, 30, true);
		this.myNumber3 = (MyEditText)findViewById(R.id.myNumber3);
		this.myNumber3.setMyEditText(mOpenMode, R.string.phonebookinput_number3, mPbInfo.getPhoneNumber3(), 3, 30, true);

		this.myMail1 = (MyEditText)findViewById(R.id.myMail1);
		this.myMail1.setMyEditText(mOpenMode, R.string.phonebookinput_mail1, mPbInfo.getMailAddress1(), 32, 100, false);
		this.myMail2 = (MyEditText)findViewById(R.id.myMail2);
		this.myMail2.setMyEditText(mOpenMode, R.string.phonebookinput_mail2, mPbInfo.getMailAddress2(), 32, 100, false);
		this.myMail3 = (MyEditText)findViewById(R.id.myMail3);
		this.myMail3.setMyEditText(mOpenMode, R.string.phonebookinput_mail3, mPbInfo.getMailAddress3(), 32, 100, false);

		this.myZip = (MyEditText)findViewById(R.id.myZip);
		this.myZip.setMyEditText(mOpenMode, R.string.phonebookinput_zip, mPbInfo.getZipNumber(), 1, 9, true);
		this.myAddress = (MyEditText)findViewById(R.id.myAddress);
		this.myAddress.setMyEditText(mOpenMode, R.string.phonebookinput_address, mPbInfo.getAddress(), 1, 1000, false);
		this.myCompany = (MyEditText)findViewById(R.id.myCompany);
		this.myCompany.setMyEditText(mOpenMode, R.string.phonebookinput_company, mPbInfo.getCompany(), 1, 64, false);
		this.myOrganize = (MyEditText)findViewById(R.id.myOrganize);
		this.myOrganize.setMyEditText(mOpenMode, R.string.phonebookinput_organize, mPbInfo.getOrganize(), 1, 64, false);
		this.myPosition = (MyEditText)findViewById(R.id.myPosition);
		this.myPosition.setMyEditText(mOpenMode, R.string.phonebookinput_position, mPbInfo.getPosition(), 1, 64, false);

		this.myUrl = (MyEditText)findViewById(R.id.myUrl);
		this.myUrl.setMyEditText(mOpenMode, R.string.phonebookinput_url, mPbInfo.getUrl(), 16, 1000, false);
		this.myMemo = (MyEditText)findViewById(R.id.myMemo);
		this.myMemo.setMyEditText(mOpenMode, R.string.phonebookinput_memo, mPbInfo.getMemo(), 1, 1000, false);

		this.spGroup = (Spinner)findViewById(R.id.spinnerGroup);
		this.spShareRange = (Spinner)findViewById(R.id.spinnerRange);
		this.spBusyo1 = (Spinner)findViewById(R.id.spinnerBusyo1);
		this.cbPermission = (CheckBox)findViewById(R.id.cbPermission);
		this.btnSave = (Button) findViewById(R.id.btnSave);
		this.btnDelete = (Button) findViewById(R.id.btnDelete);
		this.btnCancel = (Button) findViewById(R.id.btnCancel);
		setButtonEnable(mOpenMode);
	}

	/**
	 * Loads pbImage.png from the app's files directory, scaled to the view size. Any failure or a
	 * null result falls back to the default card drawable.
	 */
	private void setImageBitmap() {
		try {
			String filePath = getFilesDir().getPath() + "/" + "pbImage.png";
			mPbImage = PbImageActivity.displayPbImage(filePath, mImageView.getWidth(), mImageView.getHeight());
		} catch (Exception e) {
			//ignore
		}
		if (mPbImage == null) {
			mPbImage = BitmapFactory.decodeResource(getResources(), R.drawable.pb_cardimage);
		}
		mImageView.setImageBitmap(mPbImage);
	}

	/**
	 * Copies the screen into mPbInfo and sends it from PhoneBookAddThread. It stops early, without
	 * changing the group or share range, when there is no network or both name parts are empty.
	 */
	private void saveRecord() {

		if (!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		} else {
			String strLName = this.myLastName.getEditText();
			String strFName = this.myFirstName.getEditText();
			if ("".equals(strLName) && "".equals(strFName)) {
				Toast.makeText(this, R.string.pb_name_error, Toast.LENGTH_LONG).show();
			} else {
				mPbInfo.setNameSei(strLName);
				mPbInfo.setNameMei(strFName);
				mPbInfo.setNameKana(this.myReading.getEditText());

				mPbInfo.setPhoneNumber1(this.myNumber1.getEditText());
				mPbInfo.setPhoneNumber2(this.myNumber2.getEditText());
				mPbInfo.setPhoneNumber3(this.myNumber3.getEditText());
				mPbInfo.setMailAddress1(this.myMail1.getEditText());
				mPbInfo.setMailAddress2(this.myMail2.getEditText());
				mPbInfo.setMailAddress3(this.myMail3.getEditText());
				mPbInfo.setAddress(this.myAddress.getEditText());
				mPbInfo.setZipNumber(this.myZip.getEditText());
				mPbInfo.setCompany(this.myCompany.getEditText());
				mPbInfo.setOrganize(this.myOrganize.getEditText());
				mPbInfo.setPosition(this.myPosition.getEditText());
				mPbInfo.setUrl(this.myUrl.getEditText());
				mPbInfo.setMemo(this.myMemo.getEditText());
				if (mOpenMode == 0 || mOpenMode == 2) {
					int index = this.spGroup.getSelectedItemPosition();
					// Positions past the group list are skipped. For example, with 3 groups,
					// position 3 is the create-group item and leaves the group key unchanged.
					if (index >= 0 && mCurrentPbgList.size() > index) {
						mPbInfo.setGroupIndex(mCurrentPbgList.get(index).getKeyID());
					}
				}
				if (mOpenMode == 2) {
					String shareRange = this.getShareRangeByIndex(spShareRange.getSelectedItemPosition());
					if ("1".equals(shareRange)) {
						int selectedIndex = spBusyo1.getSelectedItemPosition();
						// Range "1" needs a real busyo; the blank item from an empty busyo list
						// counts as none.
						if (selectedIndex == -1 || "".equals(spBusyo1.getSelectedItem())) {
							Toast.makeText(this, R.string.pb_input_busyo_error, Toast.LENGTH_LONG).show();
							return;
						}
						String busyoFolderId = "";
						if (mPbInfo.getBusyoList().size() > selectedIndex) {
							busyoFolderId = mPbInfo.getBusyoList().get(selectedIndex).getFolderId();
						}
						mPbInfo.setShareTarget1(busyoFolderId);
					}
					mPbInfo.setShareRange(shareRange);
				}
				mPbInfo.setEditPermission(cbPermission.isChecked() ? "1" : "0");

				// Whatever bitmap is shown is sent as Base64 PNG, so a new entry sends the encoded
				// default card image.
				if (mPbImage != null) {
					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						mPbImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
						char[] imgEncodedChar = Base64Coder.encode(stream.toByteArray());
						String imgEncoded = String.valueOf(imgEncodedChar);
						mPbInfo.setImage(imgEncoded);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mPbInfo.setImage("");
				}
				if (m_dlgProg == null) {
					m_dlgProg = CommShowDialog.showProgDialog(this);
				}
				new PhoneBookAddThread().start();
			}
		}
	}

	/**
	 * After the user confirms, the delete runs on a worker thread, and run_procEditPbFinished
	 * closes the screen with RESULT_OK on success.
	 */
	private void deletePhoneBook() {
		if (!CommShowDialog.isNetworkConnected(this)){
			CommShowDialog.netWorkDialog(this);
		} else {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				public void OnClickListener(int buttonId) {
					if (m_dlgProg == null) {
						m_dlgProg = CommShowDialog.showProgDialog(PbEditActivity.this);
					}
					new PhonebookDeleteThread().start();
				}
			});
			dialog.deleteDialog(mPbInfo.getFullName(), 3);
		}
	}
	/**
	 * Read-only mode closes at once. Otherwise a discard confirmation is shown only when
	 * isDisplayValueChanged reports an edit.
	 */
	private void cancelEdit() {
		if (mOpenMode == 4) {
			activityFinish(RESULT_CANCELED);
			return;
		}
		if(isDisplayValueChanged()) {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {
				public void OnClickListener(int buttonId) {
					activityFinish(RESULT_CANCELED);
				}
			});
			dialog.disposeDialog(3);
		} else {
			activityFinish(RESULT_CANCELED);
		}
	}

	// Activity Finish Process.
	private void activityFinish(int resultCode) {
		// IS_GROUP_ADDED is returned with every result, including cancel, so the caller still
		// learns that a group was created.
		Intent retIntent = new Intent();
		retIntent.putExtra("IS_GROUP_ADDED", isGroupAdded);
		setResult(resultCode, retIntent);
		ActivityManager.finishActivty(this.getClass().getSimpleName(), this);
	}

	private boolean isDisplayValueChanged() {
		// myLastName stays null when initUIValues never ran, as with an empty user id, and then
		// nothing can have changed.
		if (this.myLastName == null) {
			return false;
		}
		if (isImageChanged
		|| !mPbInfo.getNameSei().equals(this.myLastName.getEditText())
		|| !mPbInfo.getNameMei().equals(this.myFirstName.getEditText())
		|| !mPbInfo.getNameKana().equals(this.myReading.getEditText())
		|| !mPbInfo.getPhoneNumber1().equals(this.myNumber1.getEditText())
		|| !mPbInfo.getPhoneNumber2().equals(this.myNumber2.getEditText())
		|| !mPbInfo.getPhoneNumber3().equals(this.myNumber3.getEditText())
		|| !mPbInfo.getMailAddress1().equals(this.myMail1.getEditText())
		|| !mPbInfo.getMailAddress2().equals(this.myMail2.getEditText())
		|| !mPbInfo.getMailAddress3().equals(this.myMail3.getEditText())
		|| !mPbInfo.getZipNumber().equals(this.myZip.getEditText())
		|| !mPbInfo.getAddress().equals(this.myAddress.getEditText())
		|| !mPbInfo.getCompany().equals(this.myCompany.getEditText())
		|| !mPbInfo.getOrganize().equals(this.myOrganize.getEditText())
		|| !mPbInfo.getPosition().equals(this.myPosition.getEditText())
		|| !mPbInfo.getUrl().equals(this.myUrl.getEditText())
		|| !mPbInfo.getMemo().equals(this.myMemo.getEditText())
		) {
			return true;
		}
		// Group selection counts only in modes 0 and 2, the modes whose save writes the group.
		if (mOpenMode == 0 || mOpenMode == 2) {
			if (initGroupIndex != spGroup.getSelectedItemPosition()) {
				return true;
			}
			if (mOpenMode == 2) {
				// Busyo position counts only outside trial mode, and permission counts only when
				// share range position is not 0, because range "0" forces the checkbox on.
				if (!mPbInfo.getShareRange().equals(getShareRangeByIndex(spShareRange.getSelectedItemPosition()))
				|| (!this.sharePrefs.isFuncDisable(sharePrefs.getFuncTrial()) && initBusyo1Index != spBusyo1.getSelectedItemPosition())
				|| (spShareRange.getSelectedItemPosition() != 0 && initCheckEdit != cbPermission.isChecked())){
					return true;
				}
			} else if (initCheckEdit != cbPermission.isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		// The image screen's result sets isImageChanged; the image is reloaded from the file
		// either way.
		if (requestCode == 6) {
			isImageChanged = resultCode == RESULT_OK ? true : false;
			setImageBitmap();
		} else if (requestCode == 7) {
			// Cancelling group creation moves the selection off the create-group item back to the
			// baseline position, or 0.
			if (resultCode == RESULT_CANCELED) {
				spGroup.setSelection(initGroupIndex != -1 ? initGroupIndex : 0);
			} else {
				isGroupAdded = true;
				if (m_dlgProg == null) {
					m_dlgProg = CommShowDialog.showProgDialog(this);
				}
				new getPhonebookGroupThread().start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is routed to cancelEdit, and super.onKeyDown is skipped, so cancelEdit alone
		// decides whether the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelEdit();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Removes the temporary image file that GetPbImageThread writes, and releases the bitmap.
		deleteFile("pbImage.png");
		if (mPbImage != null) {
			mPbImage.recycle();
			mPbImage = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread after the image fetch and shows either the image or an error toast for
	 * imageResult.
	 */
	final Runnable run_GetPbImageFinished = new Runnable(){
		public void run(){
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if (imageResult == 0) {
				setImageBitmap();
			} else {
				CommShowDialog dialog = new CommShowDialog(PbEditActivity.this);
				dialog.comErrorToast(imageResult);
			}
			// In mode 2 the group list is fetched once more here, and its handler builds the
			// spinners again.
			if (mOpenMode == 2) {
				if (m_dlgProg == null) {
					m_dlgProg = CommShowDialog.showProgDialog(PbEditActivity.this);
				}
				new getPhonebookGroupThread().start();
			}
		}
	};

	/**
	 * Shared finish step for save and delete. A zero result closes the screen with RESULT_OK, and
	 * any other value shows an error and keeps the screen open.
	 */
	final Runnable run_procEditPbFinished = new Runnable(){
		public void run(){
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			if (result != 0) {
				CommShowDialog dialog = new CommShowDialog(PbEditActivity.this);
				dialog.comErrorToast(result);
			} else {
				activityFinish(RESULT_OK);
			}
		}
	};

	final Runnable run_procGetPbGroupThreadFinished = new Runnable(){
		public void run(){
			if(result == 0){
				// After a group has been created, only the group spinner is rebuilt, in the stored
				// range and busyo, with the new group selected. Otherwise the full share-range
				// setup runs.
				if (isGroupAdded) {
					List<PhonebookGroupInfo> pbgListInRange = getPbgListbyRange(mPbInfo.getShareRange(), mPbGroupList);
					if ("1".equals(mPbInfo.getShareRange())) {
						setSpinnerGroup(getPbgListbyBusyo(mPbInfo.getShareTarget1(), pbgListInRange), true);
					} else {
						setSpinnerGroup(pbgListInRange, true);
					}
				} else {
					setSpinnerShareRange();
				}
			}
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}
			CommShowDialog dialog = new CommShowDialog(PbEditActivity.this);
			dialog.comErrorToast(result);
		}
	};

	/**
	 * Fetches all groups into mPbGroupList. A single element with a nonzero error code means
	 * failure; 404 is treated as an empty list.
	 */
	private class getPhonebookGroupThread extends Thread {
		public void run(){
			result = 0;
			mPbGroupList = netSubUser.getPhonebookGroup();
			if(mPbGroupList.size() == 1) {
				int errCode = mPbGroupList.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode == 404) {
						mPbGroupList.clear();
					} else {
						result = errCode;
						m_notify_handler.post(run_procGetPbGroupThreadFinished);
						return;
					}
				}
			}
	        // Trial mode offers no range "1", so its groups are dropped to match the share-range
	        // spinner.
	        if(sharePrefs.isFuncDisable(sharePrefs.getFuncTrial())) {
	        	List<PhonebookGroupInfo> pbgList = new ArrayList<PhonebookGroupInfo>();
	    		for (PhonebookGroupInfo pbgInfo : mPbGroupList) {
	    			if (!"1".equals(pbgInfo.getShareRange())){
	    				pbgList.add(pbgInfo);
	    			}
	    		}
	    		mPbGroupList = pbgList;
	        }
			m_notify_handler.post(run_procGetPbGroupThreadFinished);
        }
    }

	/**
	 * Fetches the entry from the server and writes its Base64 image, decoded, to pbImage.png,
	 * where setImageBitmap reads it. It follows the same single-element error convention as the
	 * group fetch.
	 */
	private class GetPbImageThread extends Thread {
		public void run(){
			imageResult = 0;
			List<PhonebookInfo> pbImage = netSubUser.getPhonebook(mPbInfo.getKeyID(), "phonebook");
			if(pbImage.size() == 1) {
				int errCode = pbImage.get(0).getErrorCode();
				if (errCode != 0) {
					if (errCode == 404) {
						pbImage.clear();
					} else {
						imageResult = errCode;
						m_notify_handler.post(run_GetPbImageFinished);
						return;
					}
				}
			}
			if (pbImage.size() > 0) {
				FileOutputStream fos = null;
				try {
					fos = openFileOutput("pbImage.png", Context.MODE_PRIVATE);
					// Line breaks are stripped from the Base64 text before it is decoded.
					String strImage = pbImage.get(0).getImage().replace("\r\n", "").replace("\n", "");
					byte[] imageBytes = Base64Coder.decode(strImage);
					fos.write(imageBytes);
				} catch (Exception e) {
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
			m_notify_handler.post(run_GetPbImageFinished);
        }
    }

	private class PhoneBookAddThread extends Thread {
		public void run(){
			// The second argument is true for every mode except 0.
			result = netSubUser.addPhoneBook(mPbInfo, (mOpenMode != 0));
			m_notify_handler.post(run_procEditPbFinished);
        }
    }

	private class PhonebookDeleteThread extends Thread {
		public void run(){
			// The delete result goes into the shared result field read by run_procEditPbFinished.
			result = netSubUser.deletePhoneBook(mPbInfo.getKeyID(), "PHONEBOOK");
			m_notify_handler.post(run_procEditPbFinished);
        }
    }

}
