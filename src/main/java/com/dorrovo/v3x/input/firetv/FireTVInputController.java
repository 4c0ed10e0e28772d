/*
 * Bridges the Amazon GameController library to the engine's GameControllerAPI. Raw key and motion
 * events are handed to that library, and once per frame onUpdate polls player slots 1 to 4 and
 * reports each slot's state to the GameControllerListener. init must run first: it initialises the
 * library, stores the listener and builds the static button table that handleGameController walks.
 * For each present controller, buttons, d-pad and stick or trigger axes are sent as codes carrying
 * the player index from bit 6 upward, with axes shifted from -1..1 into 0..65534.
 */
package com.dorrovo.v3x.input.firetv;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.device.gamecontroller.GameController;
import com.dorrovo.v3x.input.GameControllerAPI;
import com.dorrovo.v3x.input.GameControllerListener;

public class FireTVInputController extends GameControllerAPI 
{
	boolean								isConnected;
    GameControllerListener 				mListener;

  	public FireTVInputController()
  	{	
  	}
  	  	
	@Override
	public void init(Context inContext, GameControllerListener inListener)
	{
	    GameController.init(inContext);
		mListener = inListener;
		InitBindings();
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume()
	{
	}
	
	@Override
	public void onDestroy()
	{
	}

	@Override
	public boolean setup(int inSetup)
	{
		return false;
	}

	public boolean isConnected()
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		try {
			// A DeviceNotFoundException is swallowed and ret stays false, so the event is reported
			// as unhandled.
			ret = GameController.onKeyDown(keyCode, event);
		} catch (GameController.DeviceNotFoundException e) {
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		try {
			ret = GameController.onKeyUp(keyCode, event);
		} catch (GameController.DeviceNotFoundException e) {
		}
		return ret;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) 
	{
		boolean ret = false;
		try {
			ret = GameController.onGenericMotionEvent(event);
		} catch (GameController.DeviceNotFoundException e) {
		}
		return ret;
	}

	private int ConvertValue(float aValue)
	{
	    int ret;

	    // Maps -1..1 onto 0..65534, so a centred 0 gives 32767.
	    ret = (int)((1.0f + aValue) * 32767.0f);
	    return ret;
	}
	
	private int ConvertValueY(float aValue)
	{
	    int ret;

	    // Inverted form of ConvertValue: 1 gives 0 and -1 gives 65534.
	    ret = (int)((1.0f - aValue) * 32767.0f);
	    return ret;
	}
	
	private int SCALE_JOYSTICK(double aValue)
	{
	    // Same mapping in double precision with truncation, so -0.5 gives 16383.5, stored as
	    // 16383.
	    return (int)((1.0+aValue) * 32767.0);
	}

	/**
	 * Only process connected controllers.
	 * 
	 * @param iCID
	 * 			Zero-based player index of the controller.
	 * 
	 * @param inController
	 * 			The controller to read.
	 */
	private void handleGameController(int iCID, GameController inController)
	{
		// The zero-based player index sits above the low six bits that hold the control code. For
		// example, iCID 1 gives 64, so engine button 3 goes out as 67.
		int pMask = (iCID) << 6;

		if(inController != null)
		{
			isConnected = true;
	        /**************************************************************************
	         * Process Gamepad Buttons
	         **************************************************************************/
			for(int i=0; i<mButtonMapping.size(); i++)
			{
				int kcInput = mButtonMapping.keyAt(i);
				// The key comes from the table itself, so the -1 default is not reached.
				int kcEngine = mButtonMapping.get(kcInput, -1);
				boolean bButton = inController.isButtonPressed(kcInput);
				
				// Every mapped button is sent on every frame, pressed or not, with 0x80 or 0x00.
				// The listener therefore sees releases without tracking changes between frames.
				mListener.onJoystickButton(pMask | kcEngine, bButton ? 0x80 : 0x00);
			}
	
	       /**************************************************************************
	        * Process Gamepad Dpad
	        **************************************************************************/
	        float hat_x = inController.getAxisValue(MotionEvent.AXIS_HAT_X);
	        float hat_y = inController.getAxisValue(MotionEvent.AXIS_HAT_Y);

	        // The hat axes are cut at ±0.5 into the digital codes 4 to 7. Both directions of each
	        // axis are sent, so the opposite direction reads released.
	        mListener.onJoystickButton(pMask | 7, (hat_x > 0.5) ? 0x80 : 0x00);
	        mListener.onJoystickButton(pMask | 6, (hat_x < -0.5) ? 0x80 : 0x00);
	            
	        mListener.onJoystickButton(pMask | 5, (hat_y > 0.5) ? 0x80 : 0x00);
	        mListener.onJoystickButton(pMask | 4, (hat_y < -0.5) ? 0x80 : 0x00);
	
	       /**************************************************************************
	        * Process Gamepad Joysticks and Triggers
	        **************************************************************************/
	        mListener.onJoystickAxisMoved(pMask | 0, 
	        								SCALE_JOYSTICK(inController.getAxisValue(MotionEvent.AXIS_X)),
	        								SCALE_JOYSTICK(inController.getAxisValue(MotionEvent.AXIS_Y))
	        							  );
	        mListener.onJoystickAxisMoved(pMask | 1, 
	        								SCALE_JOYSTICK(inController.getAxisValue(MotionEvent.AXIS_Z)),
	        								SCALE_JOYSTICK(inController.getAxisValue(MotionEvent.AXIS_RZ))
	        							  );
	        // Triggers rest at 0, so they report 32767 when idle and 65534 when fully pressed.
	        mListener.onJoystickAxisMoved(pMask | 2, 
	        								SCALE_JOYSTICK(inController.getAxisValue(MotionEvent.AXIS_LTRIGGER)),
	        								SCALE_JOYSTICK(inController.getAxisValue(MotionEvent.AXIS_RTRIGGER))
	        							  );
		}
	}
	
	@Override
	public void onUpdate() 
	{
	    /**************************************************************************
	     * Update engine with the controllers of players 1 to 4.
	     **************************************************************************/
		GameController.startFrame();
		
		// Loop index n is zero-based for the mask, while the library numbers players from 1.
		for(int n=0; n < 4; n++)
		{
			int pMask = (n) << 6;
			int pId = n + 1;

			try 
			{
				// An empty slot throws PlayerNumberNotFoundException, which reports state 0. A
				// null return reports nothing for that slot.
				GameController gc = GameController.getControllerByPlayer(pId);
				if(gc != null)
				{
					mListener.onJoystickConnected(17, pMask, 1);
					handleGameController(n, gc);
				}
			} 
			catch (GameController.PlayerNumberNotFoundException e) 
			{
				mListener.onJoystickConnected(17, pMask, 0);
			}
		}
	}
	
  	private static SparseIntArray mButtonMapping = null;
	/**
	 * onUpdate before init would iterate a null table. Each call to init rebuilds the table, which
	 * holds six entries despite its capacity of 17.
	 */
	private static void InitBindings()
	{
		mButtonMapping = new SparseIntArray(17);

		// KEYCODE_BUTTON_Y
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Y, 0);

		// KEYCODE_BUTTON_B
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_B, 1);

		// KEYCODE_BUTTON_A
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_A, 2);

		// KEYCODE_BUTTON_X
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_X, 3);
	
		// KEYCODE_BUTTON_L1
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L1, 11);

		// KEYCODE_BUTTON_R1
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R1, 13);
	}
}
