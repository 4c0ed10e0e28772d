package com.ixrilia.zc.hid.android;

import com.ixrilia.zc.IStreamConnector;

/**
 * The adapter interface for Hid events
 *
 */
public interface IHidEventAdapter extends IStreamConnector {

	
}
