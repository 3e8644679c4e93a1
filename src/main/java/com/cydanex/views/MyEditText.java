/*
 * Text field holding a sequence of key characters, which highlights image buttons from what it
 * holds. Editing through delete or clearAll sets isMe back to true once the text is empty.
 * beginDemo first clears every button to the transparent colour, then reads the leading characters
 * and lights the matching buttons. Any exception from either edit or demo is passed to LogHelper
 * and otherwise swallowed.
 */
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
			// Deletes only if the text is non-empty and the range is exactly one character, or if
			// the text is longer than one character. For example, "5" with delete(0,1) is removed,
			// but "5" with delete(0,2) is skipped.
			if ((allEditable.length() > 0 && end - start == 1)
					|| allEditable.length() > 1) {
				allEditable.delete(start, end);
			}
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

	/**
	 * Field initializers run after the superclass constructor in each constructor, so getResources
	 * is already usable here.
	 */
	int light_blue = getResources().getColor(R.color.light_bule);
	int transparent = getResources().getColor(R.color.transistant);

	public void beginDemo(ImageButton[] buttons) {

		try {
			clearButtonState(buttons);
			String all = this.getText().toString();
			// Empty text throws here, is caught below, and leaves every button cleared; a lone
			// last note has no second character.
			String first = all.substring(0, 1);
			String second = all.length() > 1 ? all.substring(1, 2) : "";

			// For "*3", buttons 10 and 3 light up. A lone "*" lights button 10, then parseInt("")
			// throws and the catch ends the method.
			if (first.equals("*")) {
				buttons[10].setBackgroundColor(light_blue);
				int key = Integer.parseInt(second);
				buttons[key].setBackgroundColor(light_blue);
				return;
			}
			if (first.equals("#")) {
				buttons[11].setBackgroundColor(light_blue);
				int key = Integer.parseInt(second);
				buttons[key].setBackgroundColor(light_blue);
				return;
			}

			// For "7", only buttons[7] lights.
			int key = Integer.parseInt(first);
			buttons[key].setBackgroundColor(light_blue);
		} catch (Exception e) {
			LogHelper.logText(e.toString());
		}
	}

	public void clearButtonState(ImageButton[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundColor(transparent);
		}
	}

}
