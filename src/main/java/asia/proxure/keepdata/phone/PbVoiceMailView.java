/*
 * Runs the voice-mail panel: it fills in its layout and hides the title and message-count labels.
 * Its play button opens PbIncomingActivity to call the voice-mail number stored in preferences,
 * but only while idle or on hold. setNewMsgsText can disable the button and never re-enables it,
 * so callers use setVoicePlayBtnEnable to turn it back on. setVoicePlayBtnListener swaps out the
 * built-in play behaviour entirely.
 */
package asia.proxure.keepdata.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.proxure.keepdata.ActivityManager;
import asia.proxure.keepdata.HandleService;
import asia.proxure.keepdata.phone.PrimusPhoneSdk.PhoneState;
import asia.proxure.keepdata.util.CommPreferences;
import asia.proxure.shareserver.PhonebookInfo;

import jp.co.fendelia.R;

public class PbVoiceMailView extends LinearLayout {
	private TextView txtNewMsgs, txtOldMsgs;
	private ImageButton btnVoicePlay;
	
	public PbVoiceMailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.phone_voice_mail, this);
		
		txtNewMsgs = (TextView) findViewById(R.id.txtNewMsgs);
		txtOldMsgs = (TextView) findViewById(R.id.txtOldMsgs);
		txtNewMsgs.setVisibility(View.GONE);
		txtOldMsgs.setVisibility(View.GONE);
		
		TextView txtTitleVoiceMail = (TextView) findViewById(R.id.txtTitleVoiceMail);
		txtTitleVoiceMail.setVisibility(View.GONE);
		
		btnVoicePlay = (ImageButton) findViewById(R.id.btnVoicePlay);
		btnVoicePlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In any other phone state the tap is ignored.
				if (HandleService.getPPSdk().getPhoneState() == PhoneState.NOCALL
						|| HandleService.getPPSdk().getPhoneState() == PhoneState.ONHOLD) {
					Intent intent = new Intent(getContext(), PbIncomingActivity.class);
					final PhonebookInfo currPbInfo = new PhonebookInfo();
					currPbInfo.setNameSei(getContext().getString(R.string.voicemail));
					CommPreferences sharePrefs = new CommPreferences(getContext());
					currPbInfo.setPhoneNumber1(sharePrefs.getIppbxVoiceMailNumber());
					intent.putExtra("PB_DATA", currPbInfo);
					getContext().startActivity(intent);
				    // Assumes the context is an Activity and finishes it once the call screen has
				    // been started.
				    ActivityManager.finishActivty(getContext().getClass().getSimpleName(), (Activity) getContext());
				}
			}
		});
	}
	
	public void setNewMsgsText(String newMsgs) {
		TextView txtVoiceMailNum = (TextView) findViewById(R.id.txtVoiceMailNum);
		txtVoiceMailNum.setText(newMsgs);
		
		// Only "0" or an empty string disables the button; any other value, including null, leaves
		// its state as it was.
		if ("0".equals(newMsgs) || "".equals(newMsgs)) {
			btnVoicePlay.setEnabled(false);
			btnVoicePlay.setImageResource(R.drawable.ic_ippbx_voicemail_b_off);
		}
	}
	
	public void setOldMsgsText(String oldMsgs) {
	}
	
	public void setVoicePlayBtnEnable(boolean enabled) {
		btnVoicePlay.setEnabled(enabled);
		btnVoicePlay.setImageResource(enabled ? R.drawable.ic_ippbx_voicemail_b_on 
				: R.drawable.ic_ippbx_voicemail_b_off);
	}
	
	public void setVoicePlayBtnListener(OnClickListener l) {
		// Replaces the listener set in the constructor, so the state check and the voice-mail call
		// no longer run.
		btnVoicePlay.setOnClickListener(l);
	}
}
