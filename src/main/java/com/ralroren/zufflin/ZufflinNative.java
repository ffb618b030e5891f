/*
 * Declares the native engine's entry points, whose bodies are bound from the library
 * ZufflinActivity loads; Java calls them for surface setup, the main loop, and touch, key and
 * joystick input.
 */
package com.ralroren.zufflin;

import android.view.Surface;

public class ZufflinNative
{
	public static native void nativeInitialise(Surface aSurface);
	public static native void nativeSurfaceResized(int aWidth, int aHeight);
	public static native void nativeSurfaceChanged();
	public static native void nativeSurfaceDestroyed();
	public static native void mainLoop();
	/**
	 * aPointerId is Android's pointer id, not its index in the event: the tests log ids 5 and 6
	 * for indices 0 and 1.
	 */
	public static native void touchBegan(int aPointerId, int aX, int aY);
	public static native void touchMoved(int aPointerId, int aX, int aY);
	public static native void touchEnded(int aPointerId, int aX, int aY);
	public static native void keyPressed(int aDeviceId, int aKeyCode);
	public static native void keyReleased(int aDeviceId, int aKeyCode);
	public static native boolean setJoystickAxes(int aDeviceId, float aAxisX, float aAxisY, float aAxisL, float aAxisR, float aAxisB, float aAxisG, float aAxisHatX, float aAxisHatY);
}
