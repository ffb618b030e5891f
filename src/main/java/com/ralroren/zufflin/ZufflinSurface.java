/*
 * Game rendering surface that also captures input, turning touch, key and joystick events into
 * ZufflinNative calls tagged with pointer or device ids. The first surfaceChanged starts the game
 * thread, which initialises the native engine and runs its main loop. It also starts a watcher
 * thread that calls doNativeExit when the game thread ends. Later surface changes and destruction
 * only notify native code and update the readiness flag reported by isGameSurfaceReady.
 */
package com.ralroren.zufflin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ZufflinSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnKeyListener, View.OnTouchListener
{
	/**
	 * True between surfaceChanged and surfaceDestroyed; read by isGameSurfaceReady.
	 */
	private boolean		bSurfaceIsReady			= false;
	/**
	 * Created on the first surfaceChanged and never replaced, so the engine starts only once per
	 * view.
	 */
	private Thread 		gameThread 				= null;
	
	public ZufflinSurface(Context context)
	{
		super(context);
		// The translucent format lets content behind the view show through transparent pixels.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is requested so that key events reach onKey without the user touching the view
		// first.
		requestFocus();
		setOnTouchListener(this);
		setOnKeyListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		int action = event.getAction();
		
		// Masking strips the pointer index bits that ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// carry in the action value.
		switch(action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			// Coordinates are truncated to whole pixels, so 120.7 becomes 120.
			for (int i = 0; i < event.getPointerCount(); i++) 
			{
				ZufflinNative.touchBegan(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
			}
			break;
			
			case MotionEvent.ACTION_UP:
		    // ACTION_UP ends the gesture, so every pointer still present is reported as ended.
		    for (int i = 0; i < event.getPointerCount(); i++) 
		   	{
		   		ZufflinNative.touchEnded(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
		   	}
		   	break;
			
			case MotionEvent.ACTION_POINTER_UP:
			{
				// Only the pointer at getActionIndex is leaving; the others stay down and keep
				// their ids.
				final int 	pointerIndex = event.getActionIndex();
				final int 	pointerId = event.getPointerId(pointerIndex);
				final int 	x = (int)event.getX(pointerIndex);
				final int 	y = (int)event.getY(pointerIndex);
				
				ZufflinNative.touchEnded(pointerId, x, y);
			}	
			break;
			
			case MotionEvent.ACTION_MOVE:
			// A MOVE event doesn't say which pointer moved, so all current pointers are reported
			// each time.
			for (int i = 0; i < event.getPointerCount(); i++) 
			{
				ZufflinNative.touchMoved(event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
		    }	
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A later finger has joined, so only that pointer begins.
				final int 	pointerIndex = event.getActionIndex();
				final int 	pointerId = event.getPointerId(pointerIndex);
				final int 	x = (int)event.getX(pointerIndex);
				final int 	y = (int)event.getY(pointerIndex);
				
				ZufflinNative.touchBegan(pointerId, x, y);			
			}
			break;
			
			case MotionEvent.ACTION_BUTTON_PRESS:
			case MotionEvent.ACTION_BUTTON_RELEASE:
			
			break;
		}
		
		// Returning true consumes every touch, including the ignored button events, so that later
		// MOVE and UP events keep arriving.
		return true;
	}
	
	 @Override
	 public boolean onKey(View v, final int keyCode, KeyEvent aEvent) 
	 {
		 boolean bHandled = false;
		 
		 switch (aEvent.getKeyCode()) 
		 {
			 case KeyEvent.KEYCODE_DPAD_CENTER:
             case KeyEvent.KEYCODE_BUTTON_A:
             case KeyEvent.KEYCODE_BUTTON_B:
             case KeyEvent.KEYCODE_BUTTON_X:
             case KeyEvent.KEYCODE_BUTTON_Y:
             case KeyEvent.KEYCODE_BUTTON_L1:
             case KeyEvent.KEYCODE_BUTTON_R1:
             case KeyEvent.KEYCODE_BUTTON_THUMBL:
             case KeyEvent.KEYCODE_BUTTON_THUMBR:
             case KeyEvent.KEYCODE_DPAD_LEFT:
             case KeyEvent.KEYCODE_DPAD_RIGHT:
             case KeyEvent.KEYCODE_DPAD_UP:
             case KeyEvent.KEYCODE_DPAD_DOWN:
             case KeyEvent.KEYCODE_BACK:
             case KeyEvent.KEYCODE_MENU:
			// Only these gamepad, D-pad, back and menu keys are claimed; any other key returns
			// false and goes to normal handling.
			bHandled = true;
			break;

			default:
			break;
		 }
		 
		 if (bHandled)
		 {
			// Key repeats also arrive as ACTION_DOWN and are passed on as presses; other actions
			// are consumed without a native call.
			if (aEvent.getAction() == KeyEvent.ACTION_DOWN) 
         	{
            	ZufflinNative.keyPressed(aEvent.getDeviceId(), aEvent.getKeyCode());
         	} 
			else if (aEvent.getAction() == KeyEvent.ACTION_UP) 
			{
				ZufflinNative.keyReleased(aEvent.getDeviceId(), aEvent.getKeyCode());
			}
       	}
		 
       	return bHandled;
	 }
	 
	 @Override
	 public boolean onGenericMotionEvent(MotionEvent event) 
	 {
		boolean retVal = false;
		 
		 // Only joystick-class sources are read; other generic motion, such as mouse hover,
		 // returns false.
		 if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) 
		 {
			float aAxisX = event.getAxisValue( MotionEvent.AXIS_X );
			float aAxisY = event.getAxisValue( MotionEvent.AXIS_Y );
			float aAxisL = event.getAxisValue( MotionEvent.AXIS_Z );
			float aAxisR = event.getAxisValue( MotionEvent.AXIS_RZ );
			float aAxisG = event.getAxisValue( MotionEvent.AXIS_GAS );
			float aAxisB = event.getAxisValue( MotionEvent.AXIS_BRAKE );
			float aAxisHatX = event.getAxisValue( MotionEvent.AXIS_HAT_X );
			float aAxisHatY = event.getAxisValue( MotionEvent.AXIS_HAT_Y );
			 
			// Brake is passed before gas, the reverse of the order they were read; the native
			// result decides whether the event is consumed.
			retVal = ZufflinNative.setJoystickAxes(event.getDeviceId(), aAxisX, aAxisY, aAxisL, aAxisR, aAxisB, aAxisG, aAxisHatX, aAxisHatY);
		 }
		 
		 return retVal;
	 }

	public Surface getNativeSurface()
	{
		return getHolder().getSurface();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The size is sent before the change notice, so native code sees the new dimensions when
		// it reacts.
		ZufflinNative.nativeSurfaceResized(width, height);
		
		bSurfaceIsReady = true;
		ZufflinNative.nativeSurfaceChanged();
		
		if(gameThread == null)
		{
			gameThread = new Thread(new ZufflinMain(), "ZufflinThread");
			gameThread.start();
        
			// The watcher waits for the game loop to return and then calls doNativeExit in
			// finally, so the exit call runs even if the join is interrupted.
			new Thread ( new Runnable()
            {
				public void run()
				{
					try
					{
						gameThread.join();
					}
					catch (Exception e)
					{}
					finally
					{
						ZufflinActivity.getActivity().doNativeExit();
					}
				}
            }).start();
			
		}

   }
	
   public void surfaceCreated(SurfaceHolder holder)
   {
       
   }

   public void surfaceDestroyed(SurfaceHolder holder)
   {
       // The flag is cleared before native code is told, so isGameSurfaceReady is already false
       // during the native callback.
       bSurfaceIsReady = false;
       ZufflinNative.nativeSurfaceDestroyed();
   }

   public boolean isGameSurfaceReady()
   {
       return bSurfaceIsReady;
   }
   
   /**
    * Blocks the caller until the game loop returns; it does nothing if the thread never started,
    * and an interruption ends the wait silently.
    */
   public void waitOnGameThreadExit()
   {
	try{
	    if(gameThread!=null) gameThread.join();
    	} catch(Exception e)
    	{}
   }
   
   /**
    * Game thread body: initialiseNativeEngine must finish before mainLoop, which runs until the
    * game ends.
    */
   class ZufflinMain  implements Runnable
   {
      public void run()
	  { 
		  ZufflinActivity.getActivity().initialiseNativeEngine();
		  ZufflinNative.mainLoop();
	  }
   }

}
