/*
 * Callbacks that ZufflinActivity relays, with unchanged arguments, from its own lifecycle and
 * activity results to each registered listener.
 */
package com.ralroren.zufflin;

import android.content.Intent;
import android.os.Bundle;

public interface ZufflinActivityListener
{
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onSaveInstanceState(Bundle outState);
	public void onDestroy();
}
