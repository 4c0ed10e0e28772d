/*
 * Describes one input device configuration by its device name set, device type, buttons and
 * joysticks, with equality based only on the name set and the device type. Subclasses supply the
 * names and the input lists, and may override the device type, which defaults to 0.
 */
package com.ixrilia.zc.hid.android;

import java.util.List;
import java.util.Set;

public abstract class  HidEventConfigure {

	
	abstract  public Set<String> getInputDeviceNameSet();
	
	abstract public List<HidButton> getButtonList();
	
	abstract public  List<HidJoystick> getJoystickList();
	
	
	public  int getDeviceType(){
		return 0;
	}
	
	@Override
	public boolean equals(Object o){
		boolean ret = false;
		if(o!=null){

		// A null name set matches only another null name set of the same device type; otherwise
		// the sets must be equal and the types must match.
		if(this.getInputDeviceNameSet()==null) {
			if(((HidEventConfigure)o).getInputDeviceNameSet()==null && this.getDeviceType() == ((HidEventConfigure)o).getDeviceType())
				ret = true;
		} else
			ret = this.getInputDeviceNameSet().equals(((HidEventConfigure)o).getInputDeviceNameSet()) && this.getDeviceType() == ((HidEventConfigure)o).getDeviceType();
		
		}
		return ret;
	}

	
	@Override
	public int hashCode(){
		 // Adds the device type to the set's hash, or to 0 for a null set, so configurations that
		 // compare equal also hash alike.
		 if(this.getInputDeviceNameSet()==null)
			return 0+this.getDeviceType();
		 else 
			 return this.getInputDeviceNameSet().hashCode() + this.getDeviceType();
	}
	
	@Override
	public String toString() {
		if(this.getInputDeviceNameSet()==null)
			return "Empty";
		else 
			return this.getInputDeviceNameSet().toString() +";deviceType=" + this.getDeviceType();
	}
	
	
}
