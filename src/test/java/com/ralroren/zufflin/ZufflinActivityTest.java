/*
 * Robolectric tests of the activity, its surface and the listener relay. Engine calls are observed
 * as the lines logged under the ZUFFLIN tag, which logged() gathers in order; the purchase tests
 * reuse it. Each test starts from a freshly set-up activity and takes the surface as the only
 * child of the content view.
 */
package com.ralroren.zufflin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZufflinActivityTest
{
	private ZufflinActivity	activity;
	private ZufflinSurface	surface;
	
	public static List<String> logged()
	{
		// Keeps only each entry's message, so assertions compare call text such as "touchBegan(5,
		// 10, 20)".
		return ShadowLog.getLogsForTag("ZUFFLIN").stream().map(aItem -> aItem.msg).collect(Collectors.toList());
	}
	
	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(ZufflinActivity.class).setup().get();
		// setContentView placed the surface as child 0 of android.R.id.content.
		surface = (ZufflinSurface)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	@Test
	public void startShowsTheSurface()
	{
		assertSame(activity, ZufflinActivity.getActivity());
		assertEquals(1, ((ViewGroup)surface.getParent()).getChildCount());
	}
	
	// Also the README's start: the system's part is played here, as Robolectric calls no surface callbacks
	@Test
	public void surfaceRunsTheGameThreadOnce() throws Exception
	{
		// The engine's log holds the game thread a while, for waitOnGameThreadExit to wait on
		ShadowLog.setTimeSupplier(() ->
		{
			// The supplier runs on every log call, so each engine call made on ZufflinThread is
			// delayed half a second; calls on the test thread are not slowed, which keeps the log
			// order fixed.
			if(Thread.currentThread().getName().equals("ZufflinThread")) LockSupport.parkNanos(500000000);
			return null;
		});
		// Starts the game thread; resize and change are logged on this thread before the delayed
		// nativeInitialise and mainLoop from ZufflinThread, and nativeInitialise gets null here.
		surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertTrue(surface.isGameSurfaceReady());
		surface.waitOnGameThreadExit();
		// After the wait, no thread named ZufflinThread is left.
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(aThread -> aThread.getName().equals("ZufflinThread")));
		// A second change only resizes: the expected log has no second nativeInitialise or
		// mainLoop.
		surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		surface.surfaceDestroyed(surface.getHolder());
		assertFalse(surface.isGameSurfaceReady());
		assertEquals(Arrays.asList("nativeSurfaceResized(800, 480)", "nativeSurfaceChanged()", "nativeInitialise(null)", "mainLoop()", "nativeSurfaceResized(480, 800)", "nativeSurfaceChanged()", "nativeSurfaceDestroyed()"), logged());
		// finish arrives as a posted task, so the main looper is idled every 10 ms, for at most
		// 100 rounds (about one second), until the activity is finishing.
		for(int i = 0; i < 100 && !activity.isFinishing(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}
	
	private static MotionEvent motion(int aSource, int aAction, float... aXY)
	{
		// aXY holds x,y pairs: four floats make two pointers.
		int count = aXY.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			// Ids start at 5 so the engine log tells ids from indices: index 0 is id 5 and index 1
			// is id 6.
			ids[i].id = i + 5;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = aXY[2 * i];
			coords[i].y = aXY[2 * i + 1];
		}
		// The arguments after the coordinates are meta state 0, button state 0, precisions 1 and
		// 1, device id 7 (logged by the joystick test), edge flags 0, the given source and flags
		// 0.
		return MotionEvent.obtain(0, 0, aAction, count, ids, coords, 0, 0, 1, 1, 7, 0, aSource, 0);
	}
	
	@Test
	public void touchesReachTheEngine()
	{
		int screen = InputDevice.SOURCE_TOUCHSCREEN;
		// Pointer index 1 shifted into the action's index bits, so ACTION_POINTER_DOWN | second
		// means the pointer at index 1 (id 6) went down.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		surface.dispatchTouchEvent(motion(screen, MotionEvent.ACTION_DOWN, 10, 20));
		surface.dispatchTouchEvent(motion(screen, MotionEvent.ACTION_MOVE, 15, 25));
		surface.dispatchTouchEvent(motion(screen, MotionEvent.ACTION_POINTER_DOWN | second, 15, 25, 30, 40));
		surface.dispatchTouchEvent(motion(screen, MotionEvent.ACTION_POINTER_UP | second, 15, 25, 30, 40));
		surface.dispatchTouchEvent(motion(screen, MotionEvent.ACTION_UP, 15, 25));
		// The button press adds nothing to the log, yet the surface still reports the event as
		// handled.
		assertTrue(surface.dispatchTouchEvent(motion(screen, MotionEvent.ACTION_BUTTON_PRESS, 15, 25)));
		assertEquals(Arrays.asList("touchBegan(5, 10, 20)", "touchMoved(5, 15, 25)", "touchBegan(6, 30, 40)", "touchEnded(6, 30, 40)", "touchEnded(5, 15, 25)"), logged());
	}
	
	@Test
	public void gameKeysReachTheEngineAndOthersDoNot()
	{
		// The KeyEvent arguments set device id 3, which is logged with KEYCODE_BUTTON_A's code 96;
		// KEYCODE_A is not forwarded and returns false.
		assertTrue(surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 3, 0)));
		assertTrue(surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 3, 0)));
		assertFalse(surface.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 3, 0)));
		assertEquals(Arrays.asList("keyPressed(3, 96)", "keyReleased(3, 96)"), logged());
	}
	
	@Test
	public void joystickAxesReachTheEngineAndOtherMotionsDoNot()
	{
		MotionEvent stick = motion(InputDevice.SOURCE_JOYSTICK, MotionEvent.ACTION_MOVE, 0, 0);
		int[] axes = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_GAS, MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y };
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// Axis i gets (i + 1) / 8 so each value is distinct: X 0.125 up to HAT_Y 1. The log lists
		// BRAKE's 0.75 before GAS's 0.625, the order of setJoystickAxes' aAxisB and aAxisG.
		for(int i = 0; i < axes.length; i++) coords.setAxisValue(axes[i], (i + 1) / 8f);
		// addBatch makes these coordinates the event's current sample, which the axis reads
		// return; the first 0,0 sample becomes history.
		stick.addBatch(0, new MotionEvent.PointerCoords[] { coords }, 0);
		assertTrue(surface.dispatchGenericMotionEvent(stick));
		assertFalse(surface.dispatchGenericMotionEvent(motion(InputDevice.SOURCE_MOUSE, MotionEvent.ACTION_MOVE, 1, 1)));
		assertEquals(Arrays.asList("setJoystickAxes(7, 0.125, 0.25, 0.375, 0.5, 0.75, 0.625, 0.875, 1)"), logged());
	}
	
	@Test
	public void activityEventsReachTheListenersStillRegistered()
	{
		ZufflinActivityListener kept = mock(ZufflinActivityListener.class);
		ZufflinActivityListener removed = mock(ZufflinActivityListener.class);
		// create() alone, unlike setup(), leaves start and later callbacks for the listeners to
		// hear.
		ActivityController<ZufflinActivity> controller = Robolectric.buildActivity(ZufflinActivity.class).create();
		activity = controller.get();
		activity.addActivityListener(kept);
		activity.addActivityListener(removed);
		activity.removeActivityListener(removed);
		Bundle state = new Bundle();
		controller.start().resume().pause().saveInstanceState(state).stop().destroy();
		// Called directly after destroy, and still relayed to the listener that stayed registered.
		activity.onActivityResult(1, 2, null);
		verify(kept).onStart();
		verify(kept).onResume();
		verify(kept).onPause();
		verify(kept).onSaveInstanceState(state);
		verify(kept).onStop();
		verify(kept).onDestroy();
		verify(kept).onActivityResult(1, 2, null);
		verifyNoInteractions(removed);
	}
}
