/*
 * Drives the IP phone keypad panel: it fills in its own layout, takes the phone state from the
 * shared PrimusPhoneSdk, and uses that state to decide what each key, park and phonebook button
 * does. The host must call setTextNumberView, setActivity and setDailClickListener before any
 * button is pressed, because the handlers use those fields directly. Digit and park presses come
 * in through the public btnNumberOnClickListener and btnParkOnClickListener methods. A number
 * picked elsewhere is handed over through the static setSelectedNumber, and startDialFromPhoneBook
 * then dials it through the same listener as the dial button.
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

public class PbKeypadView extends LinearLayout {
	/**
	 * Static, so a value set from the phonebook screen is still here when this view's
	 * startDialFromPhoneBook runs.
	 */
	private static String mSelectedNumber = null;
	private OnClickListener mClickListener;
	
	/**
	 * The park id and image arrays are parallel: index i picks button, on image and off image, and
	 * index i is park slot i + 1 in getParkState.
	 */
	private int[] parkBtnIds = {R.id.btnPark1, R.id.btnPark2, R.id.btnPark3, R.id.btnPark4, R.id.btnPark5};
	private int[] parkBtnImgEnIds = {R.drawable.ic_ippbx_park1_on, R.drawable.ic_ippbx_park2_on,
		R.drawable.ic_ippbx_park3_on, R.drawable.ic_ippbx_park4_on, R.drawable.ic_ippbx_park5_on};
	private int[] parkBtnImgDisIds = {R.drawable.ic_ippbx_park1_off, R.drawable.ic_ippbx_park2_off,
		R.drawable.ic_ippbx_park3_off, R.drawable.ic_ippbx_park4_off, R.drawable.ic_ippbx_park5_off};
	/**
	 * Kept in the same order as both image arrays, so buttonA at index 9 pairs with the star
	 * images and buttonN at index 11 with the hash images.
	 */
	private int[] numBtnIds = {R.id.button1, R.id.button2, R.id.button3, R.id.button4,
		R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
		R.id.buttonA, R.id.button0, R.id.buttonN};
	private int[] numBtnImgEnIds = {R.drawable.ic_ippbx_1key_on, R.drawable.ic_ippbx_2key_on,
		R.drawable.ic_ippbx_3key_on, R.drawable.ic_ippbx_4key_on, R.drawable.ic_ippbx_5key_on,
		R.drawable.ic_ippbx_6key_on, R.drawable.ic_ippbx_7key_on, R.drawable.ic_ippbx_8key_on,
		R.drawable.ic_ippbx_9key_on, R.drawable.ic_ippbx_starkey_on, R.drawable.ic_ippbx_0key_on,
		R.drawable.ic_ippbx_hashkey_on};
	private int[] numBtnImgDisIds = {R.drawable.ic_ippbx_1key_off, R.drawable.ic_ippbx_2key_off,
		R.drawable.ic_ippbx_3key_off, R.drawable.ic_ippbx_4key_off, R.drawable.ic_ippbx_5key_off,
		R.drawable.ic_ippbx_6key_off, R.drawable.ic_ippbx_7key_off, R.drawable.ic_ippbx_8key_off,
		R.drawable.ic_ippbx_9key_off, R.drawable.ic_ippbx_starkey_off, R.drawable.ic_ippbx_0key_off,
		R.drawable.ic_ippbx_hashkey_off};

	/**
	 * Not part of the inflated layout; the host supplies it, and every key handler reads and
	 * writes it.
	 */
	private TextView txtNumber = null;
	
	private ImageButton buttonIpPhonebook = null;
	private ImageButton buttonDial = null;
	private ImageButton btnInputDel = null;
	
	private Context mContext = null;
	private Activity mActivity = null;
	private PrimusPhoneSdk mPPhoneSdk = null;
	private CommPreferences sharePrefs;
	
	public PbKeypadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        LayoutInflater.from(context).inflate(R.layout.phone_keypad, this);
        
        mPPhoneSdk = HandleService.getPPSdk();
        sharePrefs = new CommPreferences(mContext);
        
        buttonIpPhonebook = (ImageButton) findViewById(R.id.buttonIpPhonebook);
        buttonIpPhonebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier choice, so that startDialFromPhoneBook dials only a number
				// picked during this phonebook visit.
				mSelectedNumber = null;
				Intent intent = new Intent(getContext(), PhonebookIpActivity.class);
				intent.putExtra("CURRENT_NUMBER", mPPhoneSdk.getCallerId1());
				intent.putExtra("MY_NUMBER", sharePrefs.getIppbxNumber());
				// The result goes to mActivity, so setActivity must have been called before the
				// phonebook button is tapped.
				mActivity.startActivityForResult(intent, 99);
			}
		});
        
        buttonDial = (ImageButton) findViewById(R.id.buttonDial);
        buttonDial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickListener.onDialClick(v);
			}
		});
        
        btnInputDel = (ImageButton) findViewById(R.id.btnInputDel);
        btnInputDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the last character; when the field goes from one character to empty,
				// dial and delete are turned off.
				int len = txtNumber.getText().length();
				if (len > 0) {
					txtNumber.setText(txtNumber.getText().toString().substring(0, len - 1));
					if (len == 1) {
						setActBtnsEnable(false);
					}
				}
			}
		});
        // The field counts as empty at start, so dial and delete begin disabled; the phonebook
        // button is enabled only if the phone is on hold.
        setActBtnsEnable(false);
        
        if (mPPhoneSdk.getPhoneState() == PhoneState.ONHOLD) {
        	setPhonebookBtnsEnable(true);
        } else {
        	setPhonebookBtnsEnable(false);
        }
	}
	
	public void setTextNumberView(TextView tv) {
		txtNumber = tv;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	public static void setSelectedNumber(String value) {
		mSelectedNumber = value;
	}
	
	public void setDailClickListener(OnClickListener listener) {
		mClickListener = listener;
	}
	
	/**
	 * Does nothing unless a number was selected; otherwise it shows that number and reports this
	 * view to the dial listener.
	 */
	public void startDialFromPhoneBook() {
		if (mSelectedNumber != null) {
			txtNumber.setText(mSelectedNumber);
			mClickListener.onDialClick(PbKeypadView.this);
		}
	}
	
	public void setActBtnsEnable(boolean isEnabled) {
		buttonDial.setEnabled(isEnabled);
		btnInputDel.setEnabled(isEnabled);
		if (isEnabled) {
			buttonDial.setImageResource(R.drawable.ic_ippbx_outgoing_on);
			btnInputDel.setImageResource(R.drawable.ic_ippbx_delete_on);
		} else {
			buttonDial.setImageResource(R.drawable.ic_ippbx_outgoing_off);
			btnInputDel.setImageResource(R.drawable.ic_ippbx_delete_off);
		}
	}
	
	public void setPhonebookBtnsEnable(boolean isEnabled) {
		buttonIpPhonebook.setEnabled(isEnabled);
		if (isEnabled) {
			buttonIpPhonebook.setImageResource(R.drawable.ic_ippbx_pbext_on);
		} else {
			buttonIpPhonebook.setImageResource(R.drawable.ic_ippbx_pbext_off);
		}
	}
	
	public void setNumBtnsEnable(boolean enabled) {
		// Ids not found in the layout are skipped, so a layout without some keys does not throw.
		for (int i = 0; i < numBtnIds.length; i++) {
			ImageButton button = (ImageButton) findViewById(numBtnIds[i]);
			if (button != null) {
				button.setEnabled(enabled);
				button.setImageResource(enabled ? numBtnImgEnIds[i] : numBtnImgDisIds[i]);
			}
		}
	}
	
	/**
	 * Each button first gets the plain enabled or disabled image, then its park state changes it.
	 * For example, enabled with state 0 and not incoming ends up disabled with the off image;
	 * state 1 while incoming stays enabled but shows the off image; state 2 only changes the
	 * background.
	 */
	public void setParkBtnsEnable(boolean enabled, boolean isIncomming) {
		for (int i = 0; i < parkBtnIds.length; i++) {
			ImageButton button = (ImageButton) findViewById(parkBtnIds[i]);
			if (button != null) {
				button.setEnabled(enabled);
				button.setImageResource(enabled ? parkBtnImgEnIds[i] : parkBtnImgDisIds[i]);

				int parkState = mPPhoneSdk.getParkState(i + 1);
				if (parkState == 0) {
					button.setBackgroundResource(R.drawable.bg_dial_number);
					if (enabled) {
						if (isIncomming) {
							button.setImageResource(parkBtnImgEnIds[i]);
						} else {
							button.setEnabled(false);
							button.setImageResource(parkBtnImgDisIds[i]);
						}
					}

				} else if (parkState == 1) {
					button.setBackgroundResource(R.drawable.bg_btn_park1);
					if (enabled) {
						if (isIncomming) {
							button.setImageResource(parkBtnImgDisIds[i]);
						} else {
							button.setImageResource(parkBtnImgEnIds[i]);
						}
					}

				} else if (parkState == 2) {
					button.setBackgroundResource(R.drawable.bg_btn_park2);
				}
			}
		}
	}
	
	public void btnNumberOnClickListener(View view) {
		ImageButton btnNum = (ImageButton) view;
		// Each key's tag holds the character it adds.
		PhoneState phoneState = mPPhoneSdk.getPhoneState();
		
		// During a call the key is also sent as DTMF and added with no length limit, and only
		// delete is enabled.
		if (phoneState == PhoneState.CALLING || phoneState == PhoneState.ONHOLDCALLING) {
			mPPhoneSdk.ppDtmf(btnNum.getTag().toString());
			txtNumber.setText(txtNumber.getText().toString() + btnNum.getTag().toString());
			btnInputDel.setEnabled(true);
			btnInputDel.setImageResource(R.drawable.ic_ippbx_delete_on);
			
		} else if (phoneState == PhoneState.NOCALL || phoneState == PhoneState.ONHOLD) {
			// Text that is present while delete is disabled is not treated as typed input, so the
			// first digit replaces it.
			if (txtNumber.getText().length() > 0 && !btnInputDel.isEnabled()) {
				txtNumber.setText("");
			}
			
			// Input stops at 15 characters; further presses are ignored, but dial and delete are
			// still enabled.
			if (txtNumber.getText().length() < 15) {
				txtNumber.setText(txtNumber.getText().toString() + btnNum.getTag().toString());
			}
			setActBtnsEnable(true);
		}
	}
	
	public void btnParkOnClickListener(View view) {
		// The tag must parse as an integer; it is the same slot number that setParkStateEnable
		// reads as i + 1.
		int slot = Integer.parseInt(view.getTag().toString());
		
		// When idle with the slot occupied, it dials "*4" followed by the slot, for example "*43"
		// for slot 3, through PbIncomingActivity, then finishes the current activity, which must
		// be the context.
		if (mPPhoneSdk.getPhoneState() == PhoneState.NOCALL
				&& mPPhoneSdk.getParkState(slot) != 0) {
			// unpark
			Intent intent = new Intent(getContext(), PbIncomingActivity.class);
			final PhonebookInfo currPbInfo = new PhonebookInfo();
			currPbInfo.setPhoneNumber1(String.format("*4%d", slot));
			intent.putExtra("PB_DATA", currPbInfo);
			getContext().startActivity(intent);
			ActivityManager.finishActivty(getContext().getClass().getSimpleName(), (Activity) getContext());

		} else if (mPPhoneSdk.getPhoneState() == PhoneState.CALLING
				&& mPPhoneSdk.getParkState(slot) == 0) {
			//park
			mPPhoneSdk.ppPark(mPPhoneSdk.getCurrentCall1(), slot);
		}
	}
	
	public interface OnClickListener {
		void onDialClick(View view);
  	}
}
