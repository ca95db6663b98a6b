/*
 * Stand-in for the support library's radio button (AppCompatRadioButton): a plain framework RadioButton.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ServerRadioButton extends RadioButton {

	public ServerRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
