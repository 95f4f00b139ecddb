/*
 * Lets the user tick companions of one folder and hand them to a new DoppePage. onCreateView binds
 * an empty companionInfos list to the adapter and starts ReadThread, which fetches the folder's
 * companions off the UI thread and posts run_procFinished through m_notify_handler to fill the
 * list. Row clicks keep selectCompanion in step with the ticked rows. Append and cancel both clear
 * the whole back stack and replace it with a DoppePage, seeded with the ticked companions or with
 * the saved selection.
 */
package asia.proxure.keepdata.newschedule;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import asia.proxure.keepdata.util.CommPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommCoreSubUser;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CompanionInfo;

@SuppressLint("ValidFragment")
public class Doppelganer extends Fragment {

	private Button cancle, appendBtn;

	private ListView doppeList;

	private CommPreferences sharePrefs = null;

	private CommCoreSubUser netSubUser = null;

	private DoppelganerAdapter adapter;

	private List<CompanionInfo> companionInfos, selectCompanion;

	private List<CompanionInfo> companionList;

	/**
	 * Created with the fragment, so it posts to the looper of the thread that builds the fragment,
	 * the UI thread in the flows shown. That is where run_procFinished touches the adapter.
	 */
	final Handler m_notify_handler = new Handler();

	private String folderId;

	private List<CommFolderStatusHDP> mBusyoList;

	public Doppelganer() {
	}

	// 接收
	public Doppelganer(String folderId, List<CommFolderStatusHDP> mBusyoList) {

		this.folderId = folderId;

		this.mBusyoList = mBusyoList;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.owner_list, container, false);

		// 加载SharedPreferences
		sharePrefs = new CommPreferences(this.getActivity()
				.getApplicationContext());
		netSubUser = new CommCoreSubUser(getActivity().getApplicationContext());

		// 初始化
		companionInfos = new ArrayList<CompanionInfo>();
		selectCompanion = new ArrayList<CompanionInfo>();

		cancle = (Button) view.findViewById(R.id.cancle);
		appendBtn = (Button) view.findViewById(R.id.infoappend);

		doppeList = (ListView) view.findViewById(R.id.ownerlist);

		// 创建AD
		adapter = new DoppelganerAdapter(companionInfos, getActivity()
				.getApplicationContext());

		doppeList.setAdapter(adapter);

		// 取消按钮
		cancle.setOnClickListener(new View.OnClickListener() {

			// 取消按钮的监听事件
			@Override
			public void onClick(View v) {

				 DoppeChosePage mDoppeChosePage = (DoppeChosePage)Doppelganer.this.getActivity();
				   String actionBarTitle = mDoppeChosePage.getString(R.string.word_title_companion_add);
				   mDoppeChosePage.resetTitle(actionBarTitle);
				// Rebuilds the page from the saved outPutCompanionInfos snapshot, so cancelling
				// keeps the earlier selection and discards the rows ticked here.
				DoppePage getDoppePage = new DoppePage(DoppePage.outPutCompanionInfos,mBusyoList);

				FragmentManager getmgr = getFragmentManager();
				// An inclusive pop with a null name removes every back-stack entry, so the new
				// DoppePage is not layered over the old screens.
				getmgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction trans = getmgr.beginTransaction();
				trans.replace(R.id.fragment2, getDoppePage);
				trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				trans.commit();

			}
		});

		// 添加按钮的监听事件
		appendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoppeChosePage mDoppeChosePage = (DoppeChosePage)Doppelganer.this.getActivity();
				   String actionBarTitle = mDoppeChosePage.getString(R.string.word_title_companion_add);
				   mDoppeChosePage.resetTitle(actionBarTitle);
				DoppePage getOwnerPage = new DoppePage(
						selectCompanion,mBusyoList);
				FragmentManager getmgr = getFragmentManager();
				getmgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction trans = getmgr.beginTransaction();
				trans.replace(R.id.fragment2, getOwnerPage);
				trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				trans.commit();

			}
		});

		doppeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				ViewHolder vHolder = (ViewHolder) itemView.getTag();

				vHolder.cb.toggle();

				// The checked flag is stored in the adapter's static map under the row position.
				// selectCompanion then gains or loses the matching CompanionInfo, and removal goes
				// by CompanionInfo equality.
				DoppelganerAdapter.getIsSelected().put(position,
						vHolder.cb.isChecked());
				if (vHolder.cb.isChecked()) {

					selectCompanion.add(companionInfos.get(position));

				} else {
					selectCompanion.remove(companionInfos.get(position));
				}

			}
		});

		// Started after the adapter is bound, so the adapter exists when run_procFinished appends
		// to it. Each recreation of the view fetches again into a fresh list.
		new ReadThread().start();

		return view;
	}

	private class ReadThread extends Thread {
		@Override
		public void run() {

			companionList = new ArrayList<CompanionInfo>();

			companionList = netSubUser.getCompanion(
					sharePrefs.getKigyoKey(), folderId);

			m_notify_handler.post(run_procFinished);

		}
	}

	final Runnable run_procFinished = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler's thread. Appending into companionInfos, the adapter's backing
			// list, and then notifying is what makes the fetched rows appear.
			for (CompanionInfo companinfo : companionList) {
				companionInfos.add(companinfo);
			}
			adapter.notifyDataSetChanged();
		}
	};

}
