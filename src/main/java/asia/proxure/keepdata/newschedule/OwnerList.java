/*
 * Runs in two modes chosen by tag: 1 lists mBusyoList names, and any other value lists
 * companionList user names. A click in the first mode stores the row in clickItemTag and starts
 * ReadThread, which fetches that folder's companions in the background. ReadThread then posts
 * run_procFinished, which replaces this fragment with a second-mode OwnerList on the back stack. A
 * click in the second mode, or cancel, swaps in an OwnerPage. Every path retitles the host, so the
 * fragment must sit in an OwnerChosePage.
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
import android.widget.ArrayAdapter;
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
public class OwnerList extends Fragment {

	private ArrayAdapter<String> adapter;

	private List<String> array = null;

	private ListView ownerList;

	private Button canclebtn;

	private int tag;

	private CommPreferences sharePrefs = null;

	private CommCoreSubUser netSubUser = null;

	private Button infoAppend;

	/**
	 * Bound to the looper of the thread that constructs the fragment, the UI thread in the flows
	 * shown, so run_procFinished commits its transaction there.
	 */
	final Handler m_notify_handler = new Handler();

	private List<CompanionInfo> companionList;

	private List<CommFolderStatusHDP> mBusyoList;

	private int clickItemTag;

	public OwnerList() {
	}

	// tag 为 1 时显示部署列表
	public OwnerList(int tag, List<CommFolderStatusHDP> mBusyoList) {

		this.tag = tag;
		this.mBusyoList = mBusyoList;

	}

	// 显示成员 list 的时候
	public OwnerList(int tag, List<CompanionInfo> companionList,
			List<CommFolderStatusHDP> mBusyoList) {

		this.tag = tag;

		this.companionList = companionList;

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

		array = new ArrayList<String>();

		// 初始化
		if (tag == 1) {
			for (int i = 0; i < mBusyoList.size(); i++) {
				array.add(mBusyoList.get(i).getName());
			}
		} else {
			// Reached for any tag other than 1. run_procFinished builds these instances with tag
			// 2, the value the click handler tests for.
			for (int i = 0; i < companionList.size(); i++) {

				array.add(companionList.get(i).getUser_name());
			}
		}

		adapter = new ArrayAdapter<String>(getActivity()
				.getApplicationContext(), R.layout.list_item_1, array);

		ownerList = (ListView) view.findViewById(R.id.ownerlist);

		ownerList.setAdapter(adapter);
		ownerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				OwnerChosePage chose = (OwnerChosePage) OwnerList.this
						.getActivity();

				// Example: in a tag 2 list, tapping row 0 opens OwnerPage for companionList.get(0)
				// without adding a back-stack entry.
				if (tag == 2) {

					String title = chose
							.getString(R.string.word_title_owner_add);
					chose.resetTitle(title);

					OwnerPage ownerPage = new OwnerPage(
							companionList.get(position), mBusyoList);

					FragmentManager mgr = getFragmentManager();
					FragmentTransaction trans = mgr.beginTransaction();
					trans.replace(R.id.fragment2, ownerPage);
					trans.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
					trans.commit();

				} else {

					String title = chose
							.getString(R.string.nc_word_title_select_user);
					chose.resetTitle(title);

					// ReadThread reads this position. Writing it before start guarantees the new
					// thread sees it.
					clickItemTag = position;

					ReadThread thread = new ReadThread();
					thread.start();

				}

			}
		});

		infoAppend = (Button) view.findViewById(R.id.infoappend);
		infoAppend.setClickable(false);

		canclebtn = (Button) view.findViewById(R.id.cancle);

		canclebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OwnerChosePage chose = (OwnerChosePage) OwnerList.this
						.getActivity();
				String title = chose.getString(R.string.word_title_owner_add);
				chose.resetTitle(title);

				// Cancel rebuilds OwnerPage from its static outPutCompanion rather than from a row
				// of this list, and adds no back-stack entry.
				OwnerPage ownerPage = new OwnerPage(OwnerPage.outPutCompanion,
						mBusyoList);
				FragmentManager mgr = getFragmentManager();
				FragmentTransaction trans = mgr.beginTransaction();
				trans.replace(R.id.fragment2, ownerPage);
				trans.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				trans.commit();

			}
		});

		return view;
	}

	final Runnable run_procFinished = new Runnable() {
		@Override
		public void run() {
			// The user may have left this list while the fetch ran.
			if (!isAdded()) {
				return;
			}

			// Builds the second-mode list from the fetched companionList and the same mBusyoList,
			// so its clicks and cancel can still build an OwnerPage.
			OwnerList next = new OwnerList(2, companionList, mBusyoList);

			FragmentManager mgr = getFragmentManager();
			FragmentTransaction trans = mgr.beginTransaction();
			trans.replace(R.id.fragment2, next);
			trans.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
			trans.addToBackStack("1");
			// A fetch that ends while the screen is in the background still shows its list there.
			trans.commitAllowingStateLoss();
		}
	};

	private class ReadThread extends Thread {
		@Override
		public void run() {

			// Runs off the UI thread, so it only fetches and hands the screen change back through
			// m_notify_handler. The folder id comes from the row saved in clickItemTag, and the
			// key comes from CommPreferences.
			companionList = new ArrayList<CompanionInfo>();

			companionList = netSubUser.getCompanion(sharePrefs.getKigyoKey(),
					mBusyoList.get(clickItemTag).getFolderId());

			m_notify_handler.post(run_procFinished);

		}
	}


}
