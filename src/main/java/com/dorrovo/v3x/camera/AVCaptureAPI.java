/*
 * Abstract camera contract whose implementations pick a device position and run a preview into a
 * SurfaceTexture at a requested size. They report the actual preview size and view angles, set
 * zoom between their own minimum and maximum, and take pictures.
 */
package com.dorrovo.v3x.camera;

import android.graphics.SurfaceTexture;

public abstract class AVCaptureAPI {
	/**
	 * Inner, non-static class, so each instance needs an enclosing AVCaptureAPI; getPreviewSize
	 * returns it.
	 */
	public final class Dimension {
		private int _width, _height;
		
		public Dimension(int in_Width, int in_Height) {
			_width = in_Width;
			_height = in_Height;
		}
		
		public int getWidth() {
			return _width;
		}
		
		public int getHeight() {
			return _height;
		}
		
	}
	
	abstract boolean setDevicePosition(int in_Position);
	
	public abstract boolean isPreviewing();
	public abstract Dimension getPreviewSize();
	public abstract float getHorizontalViewAngle();
	public abstract float getVerticalViewAngle();
	public abstract void startPreview(int in_width, int in_height, SurfaceTexture in_SurfaceTexture);
	public abstract void stopPreview();
	public abstract void takePicture();
	public abstract boolean setZoom(float in_Zoom);
	public abstract float getMinZoom();
	public abstract float getMaxZoom();
}
