/*
 * Hosts the game: the static block loads the zufflin native library when the class is first used,
 * and onCreate records the instance for getActivity and fills the screen with a ZufflinSurface.
 * Each lifecycle callback and activity result is then passed on to every registered
 * ZufflinActivityListener. initialiseNativeEngine reads mSurface, so it needs onCreate to have run
 * first. doNativeExit may be called from any thread because it posts finish to the UI thread.
 */
package com.ralroren.zufflin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class ZufflinActivity extends Activity
{
	/**
	 * Set by every onCreate and never cleared, so it names the most recently created instance,
	 * even after that one is destroyed.
	 */
	private static ZufflinActivity	activity = null;
	
	private ZufflinSurface			mSurface = null;
	/**
	 * Callbacks iterate over a snapshot, so a listener may add or remove listeners from inside a
	 * callback without an exception; the change shows from the next callback on.
	 */
	private CopyOnWriteArrayList<ZufflinActivityListener>	listeners = new CopyOnWriteArrayList<ZufflinActivityListener>();
	
	static
	{
		System.loadLibrary("zufflin");
	}
	
	public static ZufflinActivity getActivity()
	{
		return activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		mSurface = new ZufflinSurface(this);
		setContentView(mSurface);
	}
	
	public void addActivityListener(ZufflinActivityListener aListener)
	{
		listeners.add(aListener);
	}
	
	public void removeActivityListener(ZufflinActivityListener aListener)
	{
		listeners.remove(aListener);
	}
	
	public void initialiseNativeEngine()
	{
		ZufflinNative.nativeInitialise(mSurface.getNativeSurface());
	}
	
	public void doNativeExit()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for(ZufflinActivityListener l : listeners) l.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		for(ZufflinActivityListener l : listeners) l.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		for(ZufflinActivityListener l : listeners) l.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		for(ZufflinActivityListener l : listeners) l.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		for(ZufflinActivityListener l : listeners) l.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		for(ZufflinActivityListener l : listeners) l.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy()
	{
		// Listeners hear onDestroy before the superclass call, the only callback relayed ahead of
		// it.
		for(ZufflinActivityListener l : listeners) l.onDestroy();
		super.onDestroy();
	}
}
