/*
 * Hosts the companion-picking flow in one fragment container. onCreate unpacks the "busyolist"
 * extra, whose element 0 is the mBusyoList folder list and element 1 the companions already
 * chosen, and shows a DoppePage built from them. Fragments retitle the screen through resetTitle
 * as they swap in, and DoppePage ends the flow through closeActivity.
 */
package asia.proxure.keepdata.newschedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CompanionInfo;

public class DoppeChosePage extends FragmentActivity {

	/**
	 * Running union of chosen companions shared by every DoppePage instance. It is static, so it
	 * outlives fragment swaps and this activity until DoppePage's close or clean button empties
	 * it.
	 */
	public static List<CompanionInfo> copyCompanion = new ArrayList<CompanionInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.owner_chose);

		Intent get = this.getIntent();
		ArrayList requestCode = get.getExtras().getStringArrayList("busyolist");
		List<CommFolderStatusHDP> mBusyoList = (List<CommFolderStatusHDP>) requestCode.get(0);
		List<CompanionInfo> selectCompanion = (List<CompanionInfo>) requestCode.get(1);
		DoppePage doppe = new DoppePage(selectCompanion,mBusyoList);
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction  transation=manager.beginTransaction();
		transation.replace(R.id.fragment2, doppe);
		transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transation.commit();
		
	}

	// 處理完成等到返回外面給添加公司員資訊
	public void closeActivity(List<CompanionInfo> selectCompanion) {

		// The launching intent is reused as the result. The list goes back wrapped as element 0
		// under "companionlist", mirroring how the input arrived, with result code 999.
		Intent get = this.getIntent();
		Bundle outData = new Bundle();
		ArrayList sendList = new ArrayList();
		sendList.add(selectCompanion);
		outData.putStringArrayList("companionlist", sendList);
		get.putExtras(outData);
		this.setResult(999, get);
		this.finish();

	}

	// 設置標題
	public void resetTitle(String title) {

		this.setTitle(title);
	}

	// 按返回鍵即關閉當前activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the whole activity instead of popping fragments, and returning true
		// consumes the key.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	
		

}
