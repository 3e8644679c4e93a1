package com.cydanex.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cydanex.pianophone.R;
import com.cydanex.util.LogHelper;

public class MyEditText extends EditText {
	public MyEditText(Context context) {
		super(context);
	}

	public boolean isMe = true;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void delete(int start, int end) {
		try {
			Editable allEditable = this.getText();
			// Text longer than one character accepts any range, but a lone remaining character is
			// removed only by a one-wide range.
			if ((allEditable.length() > 0 && end - start == 1)
					|| allEditable.length() > 1) {
				allEditable.delete(start, end);
			}
			// Emptying the text resets isMe, the same as clearAll does.
			if (allEditable.length() == 0) {
				isMe = true;
			}
		} catch (Exception e) {
			LogHelper.logText(e.toString());
		}
	}

	public void clearAll() {
		this.setText("");
		isMe = true;
	}

	int lit_bule = getResources().getColor(R.color.light_bule);
	int tra = getResources().getColor(R.color.transistant);

	public void beginDemo(ImageButton[] buttons) {

		try {
			clearButtonState(buttons);
			String all = this.getText().toString();
			// Empty text throws here, is caught below, and leaves every button cleared; a lone
			// last note has no second character.
			String p = all.substring(0, 1);
			String q = all.length() > 1 ? all.substring(1, 2) : "";

			// "*" lights button 10 and "#" lights 11, plus the digit after them; "*3" lights 10
			// and 3.
			if (p.equals("*")) {
				buttons[10].setBackgroundColor(lit_bule);
				int t_q = Integer.parseInt(q);
				buttons[t_q].setBackgroundColor(lit_bule);
				return;
			}
			if (p.equals("#")) {
				buttons[11].setBackgroundColor(lit_bule);
				int t_q = Integer.parseInt(q);
				buttons[t_q].setBackgroundColor(lit_bule);
				return;
			}

			int p_index = Integer.parseInt(p);
			buttons[p_index].setBackgroundColor(lit_bule);
		} catch (Exception e) {
			LogHelper.logText(e.toString());
		}
	}

	public void clearButtonState(ImageButton[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundColor(tra);
		}
	}

}
