/*
 * Holds one shared manager, built eagerly as the Android implementation when the class loads;
 * getInstance always returns it, and subclasses supply the adapters.
 */
package com.ixrilia.zc.hid.android;

import com.ixrilia.zc.AndroidHidEventAdapterManagerImpl;

import java.util.List;

public abstract class HidEventAdapterManager {

	
	//the Singleton instance of the manager
	private static final HidEventAdapterManager singleton_ = new AndroidHidEventAdapterManagerImpl();

	public static HidEventAdapterManager getInstance(){
		return singleton_;
	}
	
	abstract protected List<IHidEventAdapter> getAdapters(); 
	
}
