/*
 * Forwards analytics events and session start and stop to FlurryAgent, taking the session key from
 * the "FlurryAgent" meta string of the context, which must be an AppActivity.
 */
package com.dorrovo.brotherhood;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.AppActivity;

public class FlurryImpl extends AnalyticsAPI 
{
  Context mContext;

  public FlurryImpl(Context inContext) 
  {
	  mContext = inContext;
  }

  @Override
  public void LogEvent(String value, int arg) 
  {
	  // The int argument is not passed on, so only the event name is logged.
	  FlurryAgent.logEvent(value);
  }
  
  @Override
  public void onStart() 
  {
	  FlurryAgent.onStartSession(mContext, ((AppActivity) mContext).getMetaString("FlurryAgent"));
  }
  
  @Override
  public void onStop() 
  {
	  FlurryAgent.onEndSession(mContext);
  }
};
