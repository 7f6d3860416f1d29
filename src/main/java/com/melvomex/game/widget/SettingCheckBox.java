/*
 * Combines an inflated label and CheckBox into one setting row. A tap on the label toggles the box
 * itself, while a tap on the box relies on CheckBox toggling before its click listener runs; both
 * then report the new state to the listener. setChecked changes the box without reporting.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvomex.magictower.R;

public class SettingCheckBox extends LinearLayout{
	
	public SettingCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		inflate(context, R.layout.view_setting_checkbox, this);
		
		TextView checkBoxText = (TextView) findViewById(R.id.checkbox_text);
		// The label is a separate view, so its click must toggle the box by hand.
		checkBoxText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.toggle();
				if (listener != null) {
					listener.onCheckChanged(SettingCheckBox.this, checkBox.isChecked());
				}
			}
		});

		checkBox = (CheckBox) findViewById(R.id.checkbox_icon);
		// This listener fires after CheckBox has already toggled itself, so isChecked is the new
		// state.
		checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCheckChanged(SettingCheckBox.this, checkBox.isChecked());
				}
			}
		});

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingCheckBox);
		
		// Without the text attribute, the label keeps whatever text the layout gives it.
		String text = typedArray.getString(R.styleable.SettingCheckBox_text);
		if (!TextUtils.isEmpty(text)) {
			checkBoxText.setText(text);
		}
		
		typedArray.recycle();
	}
	
	public void setChecked(boolean checked){
		// This only sets the box, so the change listener is not called.
		checkBox.setChecked(checked);
	}
	
	public void setOnCheckedChangeListener(CheckChangeListener listener){
		this.listener = listener;
	}
	
	public interface CheckChangeListener{
		
		public void onCheckChanged(SettingCheckBox checkBox, boolean checked);
	}
	
	private CheckBox checkBox;
	private CheckChangeListener listener;
}
