/*
 * Lets the user create, edit, view read-only or delete one phonebook group, whose
 * PhonebookGroupInfo and an integer open mode come in through the intent extras. onCreate fills
 * the form and disables controls according to the mode. setSpinnerShareRange maps the stored
 * share-range code onto a spinner whose entries depend on the trial setting, and
 * getShareRangeByIndex maps positions back to codes. Save and delete each run a CommCoreSubUser
 * call on a worker thread, which leaves its code in the shared result field and posts a runnable
 * to m_notify_handler. That runnable closes the progress dialog and either finishes with RESULT_OK
 * or shows the error. Cancel and Back go through isValueChanged, which asks for confirmation only
 * when the form differs from the loaded data.
 */
package asia.proxure.keepdata.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.BaseActivity;
import asia.proxure.keepdata.CommShowDialog;
import asia.proxure.keepdata.MyActionBar;
import asia.proxure.keepdata.util.AppCommon;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.keepdata.util.ResouceValue;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.PhonebookGroupInfo;

import jp.co.fendelia.R;

public class PbGroupEditActivity extends BaseActivity {
	private EditText etName;
	private EditText etComment;
	private Spinner spShareRange;
	private Spinner spBusyo1;
	private TextView tvBusyo1;
	private CheckBox cbPermission;
	private Button btnSave;
	private Button btnDelete;
	private Button btnCancel;
	private PhonebookGroupInfo mPbGroupInfo;
	/**
	 * Mode code from the OPEN_MODE extra. Modes 0 and 1 hide Delete, 1, 3 and 4 lock the share
	 * controls, 4 also locks the text fields and Save, and only modes 0 and 2 write the share
	 * range back on save.
	 */
	private int mOpenMode = 0;
	private CommPreferences sharePrefs = null;
	private ProgressDialog m_dlgProg = null;
   	/**
   	 * Created on the UI thread when the activity is built, so runnables posted to it from the
   	 * worker threads run on the UI thread.
   	 */
   	final Handler m_notify_handler = new Handler();
   	/**
   	 * Status code from the last server call, written by a worker thread and read by the posted
   	 * runnable; 0 means success.
   	 */
   	private int result = 0;
   	/**
   	 * Department spinner position selected when the form opened; isValueChanged compares the
   	 * current position against it.
   	 */
   	private int initBusyo1Index = 0;
   	/**
   	 * Edit permission as loaded, so isValueChanged can tell whether the checkbox changed.
   	 */
   	private boolean initCheckEdit = true;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window w = getWindow();
		w.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.phonebookgroupinput);

		MyActionBar actionBar = new MyActionBar(w);
		actionBar.dispActionBar(R.string.group_edit_title, false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mOpenMode = extras.getInt("OPEN_MODE");
			mPbGroupInfo = (PhonebookGroupInfo) extras.getSerializable("PBG_DATA");
			String strTitle = getString(R.string.group_edit_title);

			// Mode 3 appends the owner's user name to the edit title, and mode 4 replaces the
			// title with the read-only label plus that name.
			if (mOpenMode == 3) {
				strTitle += " " + getString(R.string.input_otheruser) + mPbGroupInfo.getUserName();
			} else if (mOpenMode == 4) {
				strTitle = getString(R.string.input_readonly) + mPbGroupInfo.getUserName();
			}
			actionBar.setTitle(strTitle);
		}

		// With no user id, setup stops here: the views are not bound and none of the buttons get
		// listeners.
		if ("".equals(AppCommon.getUserId())) { return; }

		sharePrefs = new CommPreferences(getApplicationContext());

		etName = (EditText) findViewById(R.id.etName);
		// Both text fields start non-focusable and become focusable only on a touch-down, through
		// editTouchListener.
		etName.setFocusable(false);
		etName.setOnTouchListener(editTouchListener);
		etComment = (EditText) findViewById(R.id.etComment);
		etComment.setFocusable(false);
		etComment.setOnTouchListener(editTouchListener);

		spShareRange = (Spinner) findViewById(R.id.spinnerRange);
		spBusyo1 = (Spinner) findViewById(R.id.spinnerBusyo1);
		tvBusyo1 = (TextView) findViewById(R.id.tvBusyo1);
		cbPermission = (CheckBox) findViewById(R.id.cbPermission);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		// 表示項目セット
		if (mOpenMode == 0 || mOpenMode == 1) {
			btnDelete.setVisibility(View.GONE);

		} else {
			// データ編集用
			etName.setText(mPbGroupInfo.getGroupName());
			etComment.setText(mPbGroupInfo.getGroupDetail());
		}

		// Runs after the field text is set, so mode 4 and undeletable groups show their values but
		// cannot be edited.
		setButtonEnable(mOpenMode);
		// 更新権限CHECK
		cbPermission.setChecked(mPbGroupInfo.isEditPermission());
		initCheckEdit = mPbGroupInfo.isEditPermission();

		// Share range "0" hides the permission checkbox; the spinner listener then also forces it
		// to checked.
		if ("0".equals(mPbGroupInfo.getShareRange())) {
			cbPermission.setVisibility(View.GONE);
		} else {
			cbPermission.setVisibility(View.VISIBLE);
		}
		setSpinnerShareRange();


		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveRecord();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePbGroup();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelEdit();
			}
		});

	}

	private void setButtonEnable(int openMode) {

		if (openMode == 1) {
			spShareRange.setEnabled(false);
			spBusyo1.setEnabled(false);
		}

		// 他ユーザーフォルダからのデータ更新時 || 読取専用
		if (openMode == 3 || openMode == 4) {
			spShareRange.setEnabled(false);
			spBusyo1.setEnabled(false);
			cbPermission.setEnabled(false);
			btnDelete.setEnabled(false);
		}
		// 読取専用
		if (openMode == 4) {
			etName.setEnabled(false);
			etName.setFocusable(false);
			etComment.setEnabled(false);
			etComment.setFocusable(false);
			btnSave.setEnabled(false);
		}
		// 初期のフォルダ名は変更不可
		else if (mPbGroupInfo.isNoDelete()) {
			etName.setEnabled(false);
			etName.setFocusable(false);
		}
	}


	/**
	 * In trial-restricted mode the spinner offers only codes "0" and "2", so list position and
	 * code differ. For example, stored "2" is shown at position 1, and getShareRangeByIndex turns
	 * position 1 back into "2".
	 */
	private void setSpinnerShareRange() {
		int srIndex = 0;
		String[] shareRanges = null;

		// The stored code is parsed as an integer and used directly as the spinner position.
		srIndex = Integer.valueOf(mPbGroupInfo.getShareRange());
		if (sharePrefs.isFuncDisable(sharePrefs.getFuncTrial())) {
			shareRanges = new String[] {
					ResouceValue.shareRange(this, "0")
					,ResouceValue.shareRange(this, "2")
					};
			if (srIndex == 2) {srIndex = 1; }
		} else {
			shareRanges = new String[] {
					ResouceValue.shareRange(this, "0")
					,ResouceValue.shareRange(this, "1")
					,ResouceValue.shareRange(this, "2")
					};
		}

		ArrayAdapter<String> srAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shareRanges);
		srAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spShareRange.setAdapter(srAdapter);

		spShareRange.setSelection(srIndex);

		spShareRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				String shareRange = getShareRangeByIndex(position);

				// Only code "1" needs a department, so the department label and spinner are shown
				// just for it.
				if ("1".equals(shareRange)){
					tvBusyo1.setVisibility(View.VISIBLE);
					spBusyo1.setVisibility(View.VISIBLE);
				} else {
					tvBusyo1.setVisibility(View.GONE);
					spBusyo1.setVisibility(View.GONE);
				}

				// Code "0" forces edit permission on and hides the checkbox; other codes restore
				// the loaded permission. This means switching range discards any manual toggle.
				if ("0".equals(shareRange)){
					cbPermission.setVisibility(View.GONE);
					cbPermission.setChecked(true);
				} else {
					cbPermission.setVisibility(View.VISIBLE);
					cbPermission.setChecked(mPbGroupInfo.isEditPermission());
				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});


		// Without a department list the department spinner gets no adapter.
		if (mPbGroupInfo.getBusyoList() != null) {
			// 部署名格納
			String[] busyos = null;
			int selectIndex = 0;

			int busyoCnt = mPbGroupInfo.getBusyoList().size();

			// An empty list still gets one blank entry; saveRecord rejects that blank entry when
			// code "1" is chosen.
			if (busyoCnt == 0) {
				busyos = new String[] {""};
			} else {
				busyos = new String[busyoCnt];
			}

			for (int i = 0; i < busyoCnt; i++) {
				busyos[i] = mPbGroupInfo.getBusyoList().get(i).getName();
				// Preselects the department whose folder id matches the group's current share
				// target; with no match, position 0 stays selected.
				if (mPbGroupInfo.getBusyoList().get(i).getFolderId().equals(mPbGroupInfo.getShareTarget1())) {
					selectIndex = i;
				}
			}

			ArrayAdapter<String> bsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, busyos);
			bsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spBusyo1.setAdapter(bsAdapter);
			spBusyo1.setSelection(selectIndex);

			initBusyo1Index = selectIndex;

		}

	}

	/**
	 * Inverse of the index mapping in setSpinnerShareRange. Position n gives code n, except that
	 * in trial-restricted mode position 1 gives "2".
	 */
	private String getShareRangeByIndex(int selectedIndex) {
		String shareRange = String.valueOf(selectedIndex);
		if (sharePrefs.isFuncDisable(sharePrefs.getFuncTrial())){
			if (selectedIndex == 1) {
				shareRange = "2";
			}
		}
		return shareRange;
	}

	/**
	 * Checks the network first and rejects an empty name. It then copies the form into
	 * mPbGroupInfo and starts addPbGroupThread behind a progress dialog. The object is modified
	 * before the server call, so a failed save leaves the edited values in it.
	 */
	private void saveRecord() {
		if (CommShowDialog.isNetworkConnected(this) == false) {
			CommShowDialog.netWorkDialog(this);
		} else {
			String groupName = etName.getText().toString();

			if ("".equals(groupName)) {
				String itemName = getString(R.string.phonebookgroupinput_group);
				Toast.makeText(this,
						getString(R.string.err_message_empty, itemName), Toast.LENGTH_LONG).show();
				return;
			}

			mPbGroupInfo.setGroupName(groupName);
			mPbGroupInfo.setGroupDetail(etComment.getText().toString());

			// Share settings are written only in modes 0 and 2; in the other modes the loaded
			// range and target stay unchanged.
			if (mOpenMode == 0 || mOpenMode == 2) {
				String shareRange = getShareRangeByIndex(spShareRange.getSelectedItemPosition());

				if ("1".equals(shareRange)) {
					int selectedIndex = spBusyo1.getSelectedItemPosition();

					// Rejects the case where nothing is selected and the blank placeholder entry
					// used when the department list is empty.
					if (selectedIndex == -1
							|| "".equals(spBusyo1.getSelectedItem())) {
						Toast.makeText(this, R.string.pb_input_busyo_error, Toast.LENGTH_LONG).show();
						return;
					}

					String busyoFolderId = "";
					// The size check keeps the lookup inside the list; otherwise the share target
					// becomes an empty string.
					if (mPbGroupInfo.getBusyoList().size() > selectedIndex) {
						busyoFolderId = mPbGroupInfo.getBusyoList().get(selectedIndex).getFolderId();
					}

					mPbGroupInfo.setShareTarget1(busyoFolderId);
				}

				mPbGroupInfo.setShareRange(shareRange);
			}

			mPbGroupInfo.setEditPermission(cbPermission.isChecked()? "1": "0");


			// 保存
			if (m_dlgProg == null) { m_dlgProg = CommShowDialog.showProgDialog(this); }
			// The null check on m_dlgProg keeps an existing progress dialog from being replaced by
			// a second one.
			new addPbGroupThread().start();

		}
	}

	private class addPbGroupThread extends Thread {
		@Override
		public void run() {
			// 登録
			CommCoreSubUser netSubUser = new CommCoreSubUser(PbGroupEditActivity.this);
			// The flag passed to addPhoneBookGroup is true only for modes 2 and 3.
			boolean addMode = (mOpenMode == 2) || (mOpenMode == 3);
			result = netSubUser.addPhoneBookGroup(mPbGroupInfo, addMode);
			// The result is handed back through the handler, because the dialog and finish calls
			// must run on the UI thread.
			m_notify_handler.post(run_procAddPbGroupFinished);
		}
	}

	/**
	 * Closes the progress dialog and clears the reference so the next save can open a new one. It
	 * then shows the error toast for a non-zero code, or returns RESULT_OK and finishes.
	 */
	final Runnable run_procAddPbGroupFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if (result != 0) {
			     // エラー
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);

			} else {
				setResult(RESULT_OK);
				ActivityManager.finishActivty(getClass().getSimpleName(), PbGroupEditActivity.this);
			}
		}
	};

	private class deletePbGroupThread extends Thread {
		@Override
		public void run() {
			// 削除
			CommCoreSubUser netSubUser = new CommCoreSubUser(PbGroupEditActivity.this);
			result = netSubUser.deletePhoneBook(mPbGroupInfo.getKeyID(), "PHONEBOOKGROUP");
			m_notify_handler.post(run_procDeletePbgFinished);
		}
	}

	final Runnable run_procDeletePbgFinished = new Runnable() {
		public void run() {
			if (m_dlgProg != null) {
				m_dlgProg.dismiss();
				m_dlgProg = null;
			}

			if (result == 0) {
				setResult(RESULT_OK);
				ActivityManager.finishActivty(getClass().getSimpleName(), PbGroupEditActivity.this);
			} else if (result == 409){
				AlertDialog.Builder dlg = new AlertDialog.Builder(PbGroupEditActivity.this);
				dlg.setTitle(R.string.group_del_title);
				dlg.setMessage(R.string.group_del_msg);
				dlg.setPositiveButton(R.string.btn_com_ok, null);
				dlg.show();

			} else {
			     // エラー
				CommShowDialog dialog = new CommShowDialog(getApplicationContext());
				dialog.comErrorToast(result);
			}
		}
	};

	/**
	 * The progress dialog and deletePbGroupThread start only from the confirmation callback, so
	 * nothing is deleted until the user confirms.
	 */
	private void deletePbGroup() {

		if (CommShowDialog.isNetworkConnected(this) == false) {
			CommShowDialog.netWorkDialog(this);
		} else {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

				@Override
				public void OnClickListener(int buttonId) {
					if (m_dlgProg == null) {
						m_dlgProg = CommShowDialog.showProgDialog(PbGroupEditActivity.this);
					}
					new deletePbGroupThread().start();
				}
			});
			dialog.deleteDialog(mPbGroupInfo.getGroupName(), 4);

		}
	}

	/**
	 * Mode 4 cannot change anything, so it finishes at once; other modes ask for confirmation only
	 * when isValueChanged reports a change.
	 */
	private void cancelEdit() {
		if ((mOpenMode == 4)) {
			setResult(RESULT_CANCELED);
			ActivityManager.finishActivty(getClass().getSimpleName(), PbGroupEditActivity.this);
			return;
		}

		if (isValueChanged() == true) {
			CommShowDialog dialog = new CommShowDialog(this);
			dialog.setOnDialogClickListener(new CommShowDialog.OnDialogClickListener() {

				@Override
				public void OnClickListener(int buttonId) {
					setResult(RESULT_CANCELED);
					ActivityManager.finishActivty(getClass().getSimpleName(), PbGroupEditActivity.this);
				}
			});
			dialog.disposeDialog(4);

		} else {
			setResult(RESULT_CANCELED);
			ActivityManager.finishActivty(getClass().getSimpleName(), PbGroupEditActivity.this);
		}
	}

	/**
	 * Name and comment are always compared. Share range, department and permission count only in
	 * modes 0 and 2, the only modes where saving writes the range. The department position counts
	 * only outside trial-restricted mode, and the permission only when the spinner is not at
	 * position 0.
	 */
	private boolean isValueChanged() {
		if (!mPbGroupInfo.getGroupName().equals(etName.getText().toString())
				|| !mPbGroupInfo.getGroupDetail().equals(etComment.getText().toString())
				|| ( (mOpenMode == 0 || mOpenMode == 2)
					&&
					  ( !mPbGroupInfo.getShareRange().equals(getShareRangeByIndex(spShareRange.getSelectedItemPosition()))
					    || (!sharePrefs.isFuncDisable(sharePrefs.getFuncTrial())
					    	&& (initBusyo1Index != spBusyo1.getSelectedItemPosition()))
					    || (spShareRange.getSelectedItemPosition() != 0
					    	&& initCheckEdit != cbPermission.isChecked())	)))
				 {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Back is handled exactly like Cancel, so the discard confirmation also applies here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelEdit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// フォーカス制御
	private View.OnTouchListener editTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the EditText go on handling the touch, so the tap that makes
			// the field focusable also focuses it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
			}
			return false;
		}

	};

}
