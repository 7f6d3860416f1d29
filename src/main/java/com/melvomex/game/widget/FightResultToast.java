/*
 * Shows what a fight earned through one shared toast built from a custom layout. create builds the
 * instance, and showFightResult picks one of three string resources depending on which amounts are
 * nonzero, then shows it. The constructor widens the toast's window to full width and removes its
 * animation.
 */
package com.melvomex.game.widget;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melvomex.magictower.AppApplication;
import com.melvomex.magictower.R;

import java.lang.reflect.Field;

/**
 * 战斗结果显示
 */
public class FightResultToast extends Toast
{
	private TextView messageView;
	/**
	 * The shared toast. create() must run before showFightResult or dismiss, or they throw
	 * NullPointerException.
	 */
	private static Toast instance;

	public static void create()
	{
		instance = new FightResultToast();
	}

	public static void showFightResult(int moneyGet, int expGet)
	{
		// Nothing is shown when both amounts are zero. Otherwise the message reports exp only,
		// money only, or both (money first).
		if (moneyGet == 0 && expGet == 0)
		{
			return;
		}
		String message;
		if (moneyGet == 0)
		{
			message = AppApplication.appContext.getString(R.string.fight_get_exp, expGet);
		}
		else if (expGet == 0)
		{
			message = AppApplication.appContext.getString(R.string.fight_get_money, moneyGet);
		}
		else
		{
			message = AppApplication.appContext.getString(R.string.fight_get, moneyGet, expGet);
		}
		instance.setText(message);
		instance.show();
	}

	public static void dismiss()
	{
		instance.cancel();
	}

	private FightResultToast()
	{
		super(AppApplication.appContext);

		@SuppressLint("InflateParams") View layout = LayoutInflater.from(AppApplication.appContext)
				.inflate(R.layout.toast_fight_result, null);
		messageView = (TextView) layout.findViewById(R.id.message);
		setView(layout);
		setDuration(Toast.LENGTH_SHORT);
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		// Reflection reaches the Toast's internal TN object and its window LayoutParams to set
		// full width and no window animation. If those fields are missing, the exception is
		// printed and the default window settings remain.
		try
		{
			Field field = getClass().getSuperclass().getDeclaredField("mTN");
			field.setAccessible(true);
			Object tn = field.get(this);
			field = tn.getClass().getDeclaredField("mParams");
			field.setAccessible(true);
			((WindowManager.LayoutParams) field.get(tn)).width = WindowManager.LayoutParams.MATCH_PARENT;
			((WindowManager.LayoutParams) field.get(tn)).windowAnimations = 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes straight to the inflated layout's message TextView, since the toast uses a custom
	 * view.
	 */
	@Override
	public void setText(CharSequence s)
	{
		messageView.setText(s);
	}
}
