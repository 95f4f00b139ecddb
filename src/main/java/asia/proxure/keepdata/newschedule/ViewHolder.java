/*
 * Holds one list row's checkbox, label and selected time text.
 */
package asia.proxure.keepdata.newschedule;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder { 
  CheckBox cb;
  TextView tv;
  String timeSelect;
}
