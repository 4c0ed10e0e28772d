/*
 * Connects an Ixrilia game controller to a GameControllerListener. init builds the Controller and
 * registers this object for status, button and joystick callbacks. setup in mode 4 then starts the
 * vendor connection UI on the main thread, so init must come first, because setup uses mContext
 * and mIxrilia. Connection callbacks keep a flag so that toasts appear only when the state
 * changes, while joystick and button events are forwarded directly. Android key and motion events
 * are never consumed here.
 */
package com.dorrovo.v3x.input;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.R;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.event.BatteryEvent;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.event.ControllerEvent;
import com.ixrilia.zc.event.DisconnectEvent;
import com.ixrilia.zc.event.IButtonListener;
import com.ixrilia.zc.event.IJoystickListener;
import com.ixrilia.zc.event.IStatusListener;
import com.ixrilia.zc.event.JoystickEvent;
import com.ixrilia.zc.ui.android.ControllerAndroidUi;

public class IxriliaInputController extends GameControllerAPI implements IStatusListener, IButtonListener, IJoystickListener
{	
	Context mContext;
	GameControllerListener mListener;
	/**
	 * Nonzero while a controller is connected; set and cleared only by connected and disconnected.
	 */
	byte mJoystickConnected; 
	Controller mIxrilia;
	private ControllerAndroidUi mControllerUI;
	
	/**
	 * The cast requires that the Context given to init be an AppActivity, otherwise the toast text
	 * lookup throws ClassCastException.
	 */
	public AppActivity getAppActivity()
	{
		return (AppActivity)mContext;
	}
	
	public boolean isConnected() 
	{
		return mJoystickConnected != (byte)0;
	}	
	
	@Override
	public boolean setup(int in_connect_mode) 
	{		
		boolean bResult = false;

		// Only mode 4 is supported: it starts the Ixrilia connection UI
		switch(in_connect_mode)
		{
			default:
		    {
				bResult = false;
		        break;
		    }
			case 4:
			{
				mControllerUI = new ControllerAndroidUi(mContext, mIxrilia);
				bResult = true;
				// Posting to the main looper runs the connection UI on the UI thread whichever
				// thread called setup.
				Handler mHandler = new Handler(mContext.getMainLooper());
			    mHandler.post(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	mControllerUI.startConnectionProcess();
			        }
			    });
				break;
			}
		}
		return bResult;
	}

	@Override
	public void init(Context in_Context, GameControllerListener in_Listener) 
	{
		Log.v("IxriliaInputController", "init");

		mListener = in_Listener;		
		mContext = in_Context;
		int nConfigType = 1;
		
		mIxrilia = new Controller(nConfigType);
		mIxrilia.addStatusListener(this);
		mIxrilia.addButtonListener(this);
		mIxrilia.addJoystickListener(this);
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

	// IStatusListener
	@Override
	public void connected(final ControllerEvent event) 
	{
		// hideButtons and the toast run only on the transition from disconnected, so repeated
		// connected events do not toast again.
		if(mJoystickConnected == (byte)0)
		{
			mListener.hideButtons();
			mListener.showToast(event.getController().getDeviceName()+" "+getAppActivity().getResources().getText(R.string.text_connected).toString());
			mJoystickConnected = 1;
		}
		// The listener is told on every event, with final argument 1 here and 0 in disconnected.
		mListener.onJoystickConnected(4, 0, 1);
	}

	@Override
	public void disconnected(DisconnectEvent event) 
	{
		// A disconnect arriving while already disconnected produces no toast.
		if(mJoystickConnected != (byte)0)
		{
			mListener.showToast(event.getController().getDeviceName()+" "+getAppActivity().getResources().getText(R.string.text_disconnected).toString());
			mJoystickConnected = 0;
		}
		mListener.onJoystickConnected(4, 0, 0);
	}

	@Override
	public void batteryUpdate(BatteryEvent event) 
	{		
	}
	
	// IJoystickListener	
	@Override
	public void joystickMoved(JoystickEvent e) 
	{
		// Both axes are scaled into the range 0 to 65535 before they are passed on.
		mListener.onJoystickAxisMoved(e.getJoystickID(), e.getScaledX(0, 65535), e.getScaledY(0, 65535));		
	}
	// IButtonListener
	@Override
	public void buttonPressed(ButtonEvent e) 
	{
		// Presses report 0x80 and releases 0x00 for the same button ID.
		mListener.onJoystickButton(e.getButtonID(), 0x80);
	}

	@Override
	public void buttonReleased(ButtonEvent e) 
	{
		mListener.onJoystickButton(e.getButtonID(), 0x00);
	}
	
    public boolean onKeyDown(int inKeyCode, KeyEvent inEvent)
    {
    	// Returning false leaves these key events for other handlers.
    	return false;
    }

    public boolean onKeyUp(int inKeyCode, KeyEvent inEvent)
    {
    	return false;
    }

	@Override
	public boolean onGenericMotionEvent(MotionEvent inEvent) 
	{
		return false;
	}
	
	@Override
	public void onUpdate() 
	{
	}
}
