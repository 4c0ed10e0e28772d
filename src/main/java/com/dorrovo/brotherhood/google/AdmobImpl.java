/*
 * Places a smart-size banner ad inside a full-screen RelativeLayout overlay added to the
 * Activity's content, positioned by the gravity given at construction. onResume builds the banner
 * through InitAdBanner and onPause destroys it through DeInitAdBanner, so the ad view exists only
 * between those calls while the overlay is reused. The Context must be an Activity, since it is
 * cast to one.
 */
package com.dorrovo.brotherhood.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdmobImpl 
{
	private Context mContext = null;
	private int mGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	private String mClientKey = null;
	private AdView adView = null;
	private Boolean adVisibility = true;
	
	private RelativeLayout rl = null;
	
	public void onPause()  
	{
		if (isAdSupported())
			DeInitAdBanner();
	}
	
	public void onResume()
	{
		if (isAdSupported())
			InitAdBanner();
	}
	
	public AdmobImpl(Context in_Context, String in_ClientKey, int in_Gravity)
	{
		mGravity = in_Gravity;
		mContext = in_Context;
		mClientKey = in_ClientKey;
	}

	public void SetAdBannerVisibility(Boolean in_Vis)
	{
		// Only acts when a banner exists and the state changes; the field is set at once so the
		// posted task reads the newest value.
		if (adView != null && isAdSupported() && adVisibility != in_Vis)
		{
			adVisibility = in_Vis;
			// View changes must run on the UI thread, so the update is posted to the context's
			// main looper.
			Handler mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() 
			{
				public void run() 
				{
					// onPause may destroy the banner before the posted task runs, hence the second
					// check.
					if (adView != null)
						adView.setVisibility(adVisibility ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
	
	Boolean isAdSupported()
	{
		return true;
	}
	
	void DeInitAdBanner()
	{
		if (adView != null)
		{
			// Clearing the overlay rather than dropping it lets InitAdBanner reuse the same
			// layout.
			if(rl != null)
				rl.removeAllViews();
			
			adView.destroy();
			adView = null;
		}
	}
	
	void InitAdBanner()
	{
		if (adView == null && isAdSupported())
		{
			// The overlay is added to the Activity once; later calls just clear it, so resume
			// cycles don't stack layouts.
			if (rl == null)
			{
				rl = new RelativeLayout(mContext);
			    // A fill-parent overlay lets gravity place the banner anywhere, e.g.
			    // CENTER_HORIZONTAL | TOP pins it top-centre.
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			    ((Activity)mContext).addContentView(rl, params);
			} else
			{
				rl.removeAllViews();
			}
			
			adView = new AdView((Activity)mContext, AdSize.SMART_BANNER, mClientKey);
		    adView.loadAd(new AdRequest());
		   
		    rl.addView(adView);
		   
		    rl.setGravity(mGravity);
		    rl.bringToFront();
		   
		    AdRequest request = new AdRequest();
		    adView.loadAd(request);
		    
		    // A new banner starts visible, so the flag matches what SetAdBannerVisibility compares
		    // against.
		    adVisibility = true;
		}
	}
}
