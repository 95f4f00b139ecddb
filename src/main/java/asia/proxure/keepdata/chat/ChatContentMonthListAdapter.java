/*
 * Binds chat memo entries to rows in the same way as ChatContentListAdapter, but without a footer
 * row: getCount equals the list size, so every position maps to an entry. Each name is split into
 * a leading 36-character id, message text and optional path, and button clicks go to
 * ChatContentMonthListActivity. The message text is decoded and cut with an ellipsis to fit 1000
 * pixels. setClickListener keeps nothing.
 */
package asia.proxure.keepdata.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import asia.proxure.keepdata.ShareFolderAdapter;
import asia.proxure.keepdata.util.Utility;

import java.util.List;

import jp.co.fendelia.R;
import asia.proxure.shareserver.CommFolderStatusHDP;

public class ChatContentMonthListAdapter extends BaseAdapter {
	
	private List<CommFolderStatusHDP> fileList;
	private LayoutInflater inflater;
	private ChatContentMonthListActivity bMActivity;

	public void setClickListener(ShareFolderAdapter.OnClickListener mClickListener) {
	}

	@Override
	public int getCount() {
		// No extra footer position is counted.
		return fileList.size();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup preViewGroup) {
		CommFolderStatusHDP info = null;
		
		if (this.fileList.size() > position) {
			info = this.fileList.get(position);	
		} 
		
		// The footer layout is chosen only when info is null, which does not happen for positions
		// below getCount.
		if ( (position >= 0) && (info == null) ) {
			if(convertView == null || !("chat_memo_item_footer").equals(convertView.getTag())) {
				convertView = this.inflater.inflate(R.layout.chat_memo_item_footer, null);
				convertView.setTag("chat_memo_item_footer");
			}
		} else {
			if(convertView == null || !("chat_memo_item").equals(convertView.getTag())) {
				convertView = this.inflater.inflate(R.layout.chat_memo_item, null);
				convertView.setTag("chat_memo_item");
			}
		}
		
		TextView tvName = (TextView)convertView.findViewById(R.id.chat_memo_item_tv_name);
		TextView tvDate = (TextView)convertView.findViewById(R.id.chat_memo_item_tv_date);
		TextView tvText = (TextView)convertView.findViewById(R.id.chat_memo_item_tv_text);
		TextView btnText = (TextView)convertView.findViewById(R.id.chat_memo_item_btn_text);
		TextView btnPath = (TextView)convertView.findViewById(R.id.chat_memo_item_btn_path);

		String nameShow = info.getName();
		String ChatID = "";
		String textPath = "";
		String[] str;
		
		//UUIDが入っているか確認
		if(nameShow.length() >= 36) {
			//最初のから36文字をUUIDとして分離
			ChatID = nameShow.substring(0,36);
			nameShow = nameShow.substring(36, nameShow.length());
		}
		
		// split treats ChatID as a regular expression. For "<id>hello<id>/a/b/c.txt", str becomes
		// ["hello", "/a/b/c.txt"]; a name shorter than 36 characters stays whole as the single
		// element.
		str = ChatID.isEmpty() ? new String[] { nameShow } : nameShow.split(ChatID);
		
		try {
			// 配列が空の場合は例外となる
			str[0].equals("");
			if((str.length == 0) || str == null) {
				tvDate.setText(Utility.convDate(info.getDate(), "yyyy-MM-dd HH:mm", true));
				tvName.setText(info.getOwnerName());
				btnText.setVisibility(View.GONE);
				btnPath.setVisibility(View.GONE);

				return convertView;
			}
		} catch(Exception ex) {
			tvDate.setText(Utility.convDate(info.getDate(), "yyyy-MM-dd HH:mm", true));
			tvName.setText(info.getOwnerName());
			btnText.setVisibility(View.GONE);
			btnPath.setVisibility(View.GONE);

			return convertView;
		}

		if(str.length == 1) {
			// pathなし表示
			btnPath.setVisibility(View.GONE);
		}
		else if(str.length == 2) {
			if(str[1] != null){
				// PathをURLデコードして取得
				String Temp = Utility.decodeAll(str[1]);
				String[] path = Temp.split("/");

				// For "/a/b/c.txt", path is ["", "a", "b", "c.txt"]; the loop skips the leading
				// empty piece and the file name, giving textPath "/a/b" with spaces removed.
				for(int i=1; i < path.length-1; i++) {
					path[i] = path[i].replaceAll(" ", "");
					textPath = textPath +'/'+ path[i];
				}

				// path＋テキストボタン表示
				btnPath.setVisibility(View.VISIBLE);
				btnPath.setTextColor(Color.argb(255, 0, 191, 255));
			}
		}
		// The text button appears when the decoded text has a line break or more than 40
		// characters.
		if(Utility.decodeAll(str[0]).contains("\n") || Utility.decodeAll(str[0]).length() > 40) {
			// テキストボタン表示
			btnText.setVisibility(View.VISIBLE);
			btnText.setTextColor(Color.argb(255, 0, 191, 255));
		} else {
			btnText.setVisibility(View.GONE);
		}

		// 日付け表示テキスト
		tvDate.setText(Utility.convDate(info.getDate(), "yyyy-MM-dd HH:mm", true));
		// 送信者照合
		if((info.getOwnerID() != null) && (bMActivity.settingInfo.getUserId() != null) && info.getOwnerID().equals(bMActivity.settingInfo.getUserId())) {
			tvName.setText(R.string.chat_my_message);
		}
		else {
			tvName.setText(info.getOwnerName());
		}

		// テキストが長すぎた場合に後ろを切って表示する。
		TextPaint textPaint = tvText.getPaint();
		// The view's own paint is set to its current text size so the measured width matches what
		// the TextView draws.
		textPaint.setTextSize(tvText.getTextSize());

		// Text wider than 1000 pixels is cut at the end and finished with an ellipsis.
		String temp = (String) TextUtils.ellipsize(Utility.decodeAll(str[0]), textPaint, 1000, TextUtils.TruncateAt.END);
		tvText.setText(temp);

		tvText.setTextColor(Color.BLACK);
		tvName.setTextColor(Color.BLACK);
		tvDate.setTextColor(Color.BLACK);
		btnText.setTextColor(Color.argb(255, 0, 191, 255));
		btnPath.setTextColor(Color.argb(255, 0, 191, 255)); //色をシアン
		
		final CommFolderStatusHDP infoFinal = info;
		btnPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 確認ダイアログ表示
				bMActivity.confCancelEdit(infoFinal);
			}
		});

		btnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static clickFlag is set before editExistMemo is called.
				ChatContentMonthListActivity.clickFlag = 1;
				bMActivity.editExistMemo(infoFinal);
			}
		});

		return convertView;
	}
	
	
	public ChatContentMonthListAdapter(Context context, List<CommFolderStatusHDP> list,
							 ListView lv, ChatContentMonthListActivity cCList) {
		this.fileList = list;
		this.bMActivity = cCList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	@Override
	public int getItemViewType(int position) {
		// getView picks the layout from the view tag, not from this type.
		return this.fileList.size() <= (position -1) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void setFileList(List<CommFolderStatusHDP> fileList) {
		this.fileList = fileList;
	}
	
	
}
