package com.ixrilia.zc.hid.android;

public class HidJoystick {
	
	//the ID of X axis
	private  int xaxisId_;
	//the ID of Yaxis
	private  int yaxisId_;
	
	private  float maxX_;
	
	private  float  minX_;
	
	
	private  float maxY_;
	
	private  float  minY_;
	
	//Dead Zone is flat range in the InputDevice.MotionRange
	private  float flatX_;
	
	private  float  flatY_;
	
	/**
	 * The arguments go in the order max, min, flat for each axis, which differs from the usual
	 * min, max order.
	 */
	public HidJoystick(int xAxisId,float maxX,float minX,float flatX,int yAxisId,float maxY,float minY,  float flatY){
		
		this.xaxisId_ = xAxisId;
		this.yaxisId_ = yAxisId;
		this.maxX_ = maxX;
		this.minX_ = minX;
		this.flatX_ = flatX;
		this.maxY_ = maxY;
		this.minY_ = minY;
		this.flatY_ = flatY;
	}
	
	/**
	 * An axis id of -1 marks an axis that has not been set yet; the ranges stay at 0 until
	 * setXaxisInfo or setYaxisInfo is called.
	 */
	public HidJoystick(){
		this.xaxisId_ = -1;
		this.yaxisId_ = -1;
	}
	
	public void setXaxisInfo(int xAxisId,float maxX,float minX,float flatX){
		this.xaxisId_ = xAxisId;
		this.maxX_ = maxX;
		this.minX_ = minX;
		this.flatX_ = flatX;
	}
	
	public void setYaxisInfo(int yAxisId,float maxY,float minY,  float flatY){
		this.yaxisId_ = yAxisId;
		this.maxY_ = maxY;
		this.minY_ = minY;
		this.flatY_ = flatY;
	}
	
	/**
	 * @return the xaxisId_
	 */
	public int getXaxisId() {
		return xaxisId_;
	}

	/**
	 * @return the yaxisId_
	 */
	public int getYaxisId() {
		return yaxisId_;
	}
}
