/*
 * Hosts the single-owner picking flow. onCreate reads the current companion from "companionSeria"
 * and element 0 of the "busyolist" extra as mBusyoList, then shows an OwnerPage built from both.
 * Fragments retitle the screen through resetTitle and finish the flow through closeActivity.
 */
package asia.proxure.keepdata.newschedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CompanionInfo;

/**
 * 用于添加责任登录人的界面
 * 
 */
public class OwnerChosePage extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.owner_chose);

		Intent getIntnt = this.getIntent();
		Bundle receiveData = getIntnt.getExtras();

		CompanionInfo companionInfo = (CompanionInfo) receiveData
				.getSerializable("companionSeria");

		ArrayList requestCode = receiveData
				.getStringArrayList("busyolist");

		OwnerPage ownerPage = new OwnerPage(companionInfo,
				(List<CommFolderStatusHDP>) requestCode.get(0));

		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.fragment2, ownerPage);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();

	}

	// 处理完成等到返回外面给添加责任人资讯
	public void closeActivity(CompanionInfo companionList) {

		Intent intent = this.getIntent();
		Bundle bundle = new Bundle();
		// The chosen companion goes back as a serializable under "companion" on the reused
		// launching intent, with result code 888.
		bundle.putSerializable("companion", companionList);
		intent.putExtras(bundle);
		this.setResult(888, intent);
		this.finish();
	}

	// 设置标题
	public void resetTitle(String title) {
		this.setTitle(title);
	}

}
