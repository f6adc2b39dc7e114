package com.lorrazo.common.helpers;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.jscmcc.busnantong.R;

/** The title bar of a screen: its title text and its left and right buttons. */
public class TitleBarHelper {
	public Activity activity;
	public TextView titleText;
	public Button leftButton, rightButton;

	public void attachActivity(Activity activity) {
		this.activity = activity;
	}

	public void init(Activity activity) {
		attachActivity(activity);
		titleText = (TextView) activity.findViewById(R.id.titleText);
		leftButton = (Button) activity.findViewById(R.id.leftButton);
		rightButton = (Button) activity.findViewById(R.id.rightButton);
	}
}
