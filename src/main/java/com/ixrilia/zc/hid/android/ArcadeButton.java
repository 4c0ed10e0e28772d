/*
 * Button entry that carries an arcade key, passing -1 as HidButton's third argument.
 */
package com.ixrilia.zc.hid.android;

public class ArcadeButton extends HidButton{
	
	private final  int arcadeKey_;
	
	public ArcadeButton(int id,String name,int arcadeKey){
		super(id,name,-1);
		this.arcadeKey_ = arcadeKey;
		
	}
public int getArcadeKey(){
	return this.arcadeKey_;
}

}
