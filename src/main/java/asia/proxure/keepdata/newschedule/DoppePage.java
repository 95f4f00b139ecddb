/*
 * Shows the companions chosen so far and lets the user add more, finish, or start over. The
 * constructor merges incoming companions into DoppeChosePage.copyCompanion and mirrors the result
 * in selectCompanion and the static outPutCompanionInfos, so each new instance built by
 * Doppelganer continues the same selection. Append opens DoppeList on the back stack. Close
 * returns selectCompanion through DoppeChosePage.closeActivity. Clean empties the page and both
 * static lists.
 */
package asia.proxure.keepdata.newschedule;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CompanionInfo;

@SuppressLint("ValidFragment")
public class DoppePage extends Fragment {

	private ListView doppeList;

	private Button appendBtn, closeBtn, cleanBtn;

	private ArrayAdapter<String> adapter;

	private List<String> list;

	private List<CompanionInfo> selectCompanion = new ArrayList<CompanionInfo>();

	private List<CompanionInfo> addCompanion = new ArrayList<CompanionInfo>();

	/**
	 * Snapshot of the latest merged selection. Doppelganer's cancel builds a fresh DoppePage from
	 * it so companions added earlier are kept.
	 */
	public static List<CompanionInfo> outPutCompanionInfos = new ArrayList<CompanionInfo>();

	private List<CommFolderStatusHDP> mBusyoList;

	public DoppePage() {
	}

	public DoppePage(String name, List<CommFolderStatusHDP> mBusyoList) {

		this.mBusyoList = mBusyoList;

	}

	// 接收 如果是再次點進來的就接收otherCompanion
	public DoppePage(List<CompanionInfo> otherCompanion, List<CommFolderStatusHDP> mBusyoList) {
		
		// 如果第一次點進來的時候拿转进来的list去等于另一個
		if (otherCompanion != null) {
			
			// Copying first matters when otherCompanion is outPutCompanionInfos itself, as on
			// Doppelganer's cancel path. Without it, the clear below would empty the source before
			// it is read.
			for (CompanionInfo info : otherCompanion) {
				selectCompanion.add(info);
			}
			
			// 在 DoppeChosePage 内有一个copy集合（static）
			// copy.size= 0 表示第一次點進來的时候
			if (DoppeChosePage.copyCompanion.size() == 0) {

				outPutCompanionInfos.clear();
				for (CompanionInfo companinfos2 : selectCompanion) {
					DoppeChosePage.copyCompanion.add(companinfos2);
					outPutCompanionInfos.add(companinfos2);
				}

			} else {

				// 将从外接收的负责人放入到 新的list中
				for (CompanionInfo companinfos : otherCompanion) {
					addCompanion.add(companinfos);
				}

				// 判断 如果里面有和addCompanion一样的名字的负责人就删除添加进去的那个负责人
				for (CompanionInfo companinfos : otherCompanion) {
					// Drops any incoming companion whose user name is already in copyCompanion.
					// Example: copyCompanion holds A and B and otherCompanion holds B and C, so
					// addCompanion ends as C and copyCompanion becomes A, B, C.
					for (CompanionInfo companinfos2 : DoppeChosePage.copyCompanion) {
						if (companinfos.getUser_name().equals(companinfos2.getUser_name())) {
							addCompanion.remove(companinfos);
						}
					}
				}

				// 如果addCompanion有值就添加到 copy的list中
				if (addCompanion.size() != 0) {
					for (CompanionInfo companinfo : addCompanion) {
						DoppeChosePage.copyCompanion.add(companinfo);
					}
				}

				// selectCompanion is rebuilt from copyCompanion so the page shows the whole union,
				// not just the companions passed in this time.
				selectCompanion.clear();
				// 如果之前已經被選中的負責人，不會被清空，
				// 而copy的負責人裡面保留的都是以選中的負責人
				for (CompanionInfo companions2 : DoppeChosePage.copyCompanion) {
					selectCompanion.add(companions2);
				}
				
				
				outPutCompanionInfos.clear();
				for (CompanionInfo companinfos2 : selectCompanion) {
					outPutCompanionInfos.add(companinfos2);
				}

			}
		}
		this.mBusyoList = mBusyoList;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.doppelganger, container, false);

		doppeList = (ListView) view.findViewById(R.id.doppe);
		appendBtn = (Button) view.findViewById(R.id.append);
		closeBtn = (Button) view.findViewById(R.id.closes);
		cleanBtn = (Button) view.findViewById(R.id.cleans);

		list = new ArrayList<String>();

		// When the default constructor ran or otherCompanion was null, selectCompanion is the
		// empty list from its initializer and the page starts blank.
		if (selectCompanion != null) {

			for (int i = 0; i < selectCompanion.size(); i++) {
				list.add(selectCompanion.get(i).getUser_name());
			}

		}

		// listitem
		adapter = new ArrayAdapter<String>(getActivity()
				.getApplicationContext(), R.layout.list_item_1, list);
		doppeList.setAdapter(adapter);

		// 添加
		appendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 DoppeChosePage mDoppeChosePage = (DoppeChosePage)DoppePage.this.getActivity();
				   String actionBarTitle = mDoppeChosePage.getString(R.string.nc_word_title_select_busyo);
				   mDoppeChosePage.resetTitle(actionBarTitle);
				
				DoppeList doppeList = new DoppeList(1,mBusyoList);
				FragmentManager manager = getFragmentManager();
				FragmentTransaction trans = manager.beginTransaction();
				trans.replace(R.id.fragment2, doppeList);
				trans.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				// Recorded on the back stack so DoppeList's cancel can pop straight back to this
				// instance.
				trans.addToBackStack("1");
				trans.commit();
			}
		});

		// 關閉
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 当点击关闭时候清空
				System.out.println(selectCompanion);
				// Emptying copyCompanion makes the next DoppePage constructed, in this launch or a
				// later one, take the first-entry branch and reseed both static lists.
				DoppeChosePage.copyCompanion.clear();

				System.out.println(selectCompanion);
				DoppeChosePage doppe = (DoppeChosePage) DoppePage.this.getActivity();
				doppe.closeActivity(selectCompanion);

			}
		});

		// 清空
		cleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clears the display, this page's selection and copyCompanion.
				// outPutCompanionInfos is cleared as well.
				list.clear();
				adapter.notifyDataSetChanged();
				selectCompanion.clear();
				DoppeChosePage.copyCompanion.clear();
				outPutCompanionInfos.clear();

			}
		});

		return view;
	}


}
