/*
 * Lists the names in mBusyoList so the user can pick one entry. Picking it swaps in a Doppelganer
 * for that entry's folder id, while cancel pops back to the DoppePage that opened this list. Both
 * paths retitle the host first, so this fragment must be attached to a DoppeChosePage.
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

import java.util.ArrayList;
import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

@SuppressLint("ValidFragment")
public class DoppeList extends Fragment {

	private ArrayAdapter<String> adapter;

	private List<String> array = null;

	private ListView ownerList;

	private Button canclebtn;

	final Handler m_notify_handler = new Handler();

	private List<CommFolderStatusHDP> mBusyoList;

	public DoppeList() {
	}

	public DoppeList(int tag, List<CommFolderStatusHDP> mBusyoList) {

		// 讓外面的vo 與 fragment的vo 實作
		this.mBusyoList = mBusyoList;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.owner_list, container, false);

		// 初始化
		array = new ArrayList<String>();

		// Names are added in mBusyoList order, so a clicked row position indexes the same entry in
		// mBusyoList.
		for (int i = 0; i < mBusyoList.size(); i++) {
			array.add(mBusyoList.get(i).getName());
		}

		// 管理listItem
		adapter = new ArrayAdapter<String>(getActivity()
				.getApplicationContext(), R.layout.list_item_1, array);
		
		ownerList = (ListView) view.findViewById(R.id.ownerlist);
		
		ownerList.setAdapter(adapter);
		ownerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {

				
				
				 DoppeChosePage mDoppeChosePage = (DoppeChosePage)DoppeList.this.getActivity();
				   String actionBarTitle = mDoppeChosePage.getString(R.string.nc_word_title_select_user);
				   mDoppeChosePage.resetTitle(actionBarTitle);
				
				// Example: tapping row 2 opens the companion list for mBusyoList.get(2)'s folder
				// id. mBusyoList travels along so the later screens can rebuild a DoppePage.
				Doppelganer getDoppelganer = new Doppelganer(mBusyoList.get(position).getFolderId(), mBusyoList);

				FragmentManager getmgr = getFragmentManager();
				FragmentTransaction trans = getmgr.beginTransaction();
				trans.replace(R.id.fragment2, getDoppelganer);
				// Kept on the back stack, but Doppelganer later clears every entry with an
				// inclusive pop instead of returning here.
				trans.addToBackStack("1");
				trans.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				trans.commit();
				
			}
		});

		// 返回
		canclebtn = (Button) view.findViewById(R.id.cancle);
		canclebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				 DoppeChosePage mDoppeChosePage = (DoppeChosePage)DoppeList.this.getActivity();
				   String actionBarTitle = mDoppeChosePage.getString(R.string.word_title_companion_add);
				   mDoppeChosePage.resetTitle(actionBarTitle);
				
				FragmentManager manager = getFragmentManager();
				// Pops only the latest transaction, the one DoppePage committed when it opened
				// this list. That DoppePage instance returns with its own selection.
				manager.popBackStack();

			}
		});

		return view;
	}

}
