/*
 * Shows general messages in one shared, full-width toast with no animation. create must run first,
 * and show dismisses any fight-result toast before displaying its own text. setText does not touch
 * the TextView directly: it posts the text to a main-looper Handler, which sets it on the UI
 * thread.
 */
package com.melvomex.game.widget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
 * 一般消息显示
 */
public class MessageToast extends Toast
{
	private TextView messageView;
	/**
	 * The shared toast. create() must run before show or dismiss, or they throw
	 * NullPointerException.
	 */
	private static Toast instance;

	public static void create()
	{
		instance = new MessageToast();
	}

	public static void show(int resId)
	{
		show(AppApplication.appContext.getString(resId));
	}

	public static void show(String message)
	{
		// Cancels the fight-result toast first so the two toasts never overlap.
		FightResultToast.dismiss();
		instance.setText(message);
		instance.show();
	}

	public static void dismiss()
	{
		instance.cancel();
	}

	private MessageToast()
	{
		super(AppApplication.appContext);

		@SuppressLint("InflateParams") View layout = LayoutInflater.from(AppApplication.appContext)
				.inflate(R.layout.toast_message, null);
		messageView = (TextView) layout.findViewById(R.id.message);
		setView(layout);
		setDuration(Toast.LENGTH_SHORT);
		setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		// The same reflective change as in FightResultToast: full-width window and no animation.
		// On failure the exception is only printed.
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
	 * Runs on the main looper, so the TextView is always updated on the UI thread whichever thread
	 * calls setText.
	 */
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			messageView.setText((String) msg.obj);
		}
	};

	/**
	 * Asynchronous: the text is applied only when the queued message is handled, after this call
	 * has returned.
	 */
	@Override
	public void setText(CharSequence s)
	{
		Message message = handler.obtainMessage(0, 0, 0, s);
		handler.sendMessage(message);
	}
}
