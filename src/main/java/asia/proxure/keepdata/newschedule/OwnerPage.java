/*
 * Fragment that shows the currently chosen owner's name with three buttons: choose swaps in an
 * OwnerList inside fragment2 after retitling the host activity, close hands the held CompanionInfo
 * back to the activity, and clean blanks the name and drops that companion. The constructor copies
 * a non-null companion into the static outPutCompanion and fixes the displayed name, so
 * onCreateView only renders what construction decided. Every click handler casts getActivity() to
 * OwnerChosePage, so the fragment must be hosted by that activity.
 */
package asia.proxure.keepdata.newschedule;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;
import asia.proxure.shareserver.CompanionInfo;

@SuppressLint("ValidFragment")
public class OwnerPage extends Fragment{
	/**
	 * Static, so one value is shared by all instances; it is written only when the constructor
	 * receives a non-null companion and is not cleared here, not even by the clean button.
	 */
	public static CompanionInfo outPutCompanion;
	private Button closeBtn;
	private Button choseBtn;
	private Button cleanBtn;
	private TextView ownerName;
	private CompanionInfo companionList;
	private String name;
	private List<CommFolderStatusHDP> mBusyoList;
	/**
	 * Always 1, so the branch in the choose handler always runs and the back-stack entry is named
	 * "1".
	 */
	private final int tag;

	public OwnerPage() {
		// Android re-creates fragments through this public no-argument constructor; passing nulls
		// leaves the name blank and mBusyoList null.
		this(null, null);
	}
	
	public OwnerPage(					
			CompanionInfo companionList,List<CommFolderStatusHDP> mBusyoList) {
		
		this.tag = 1;
		
		this.companionList = companionList;
		if (companionList != null) {
			outPutCompanion = companionList;
			this.name = companionList.getUser_name();
		} else {
			this.name = "";
		}
		
		this.mBusyoList = mBusyoList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.owner,	container, false);
		
		closeBtn = (Button)view.findViewById(R.id.close);
		choseBtn = (Button)view.findViewById(R.id.chose);
		cleanBtn = (Button)view.findViewById(R.id.clean);

		ownerName = (TextView)view.findViewById(R.id.ownername);		
		
		// name was fixed at construction: the companion's user name, or an empty string.
		ownerName.setText(name);
		
		choseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OwnerList ownerList = null;
				final FragmentTransaction ft = getFragmentManager().beginTransaction();
				if(tag == 1){
					OwnerChosePage activity = (OwnerChosePage) getActivity();
					String title = activity.getString(R.string.nc_word_title_select_busyo);
					activity.resetTitle(title);
					// OwnerList gets mode 1 and the list given to the constructor, which is null
					// after the no-argument constructor.
					ownerList = new OwnerList(1,mBusyoList);
					ft.replace(R.id.fragment2, ownerList);
				}
				
				ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
				// Putting the replace on the back stack lets Back return to this page.
				ft.addToBackStack("" + tag);
				ft.commit();
			}
        });	
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("CommitPrefEdits")
			@Override
			public void onClick(View v) {
				OwnerChosePage activity = (OwnerChosePage) getActivity();				
				// Passes the current companionList, which is null once clean has been pressed.
				activity.closeActivity(companionList);				
			}
		});
		
		cleanBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ownerName.getText().toString() != ""){					
					ownerName.setText("");	
					// Dropping the companion means a later close hands null to the activity.
					companionList = null;
				}
			}
		});
		return view;
	}
	
}
