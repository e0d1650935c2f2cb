/*
 * Blinks the camera flash as an alert. init opens the camera with the flash off. shine starts a
 * thread that runs five rounds, each being three torch-on calls, one off call, three on calls and
 * one off call, with a 500 ms pause between rounds; it then releases the camera. The flash methods
 * and the release block share this object's monitor, so a release never interleaves with an open
 * or close call.
 */
package com.belbevio.smartbabycat.utils;

import android.hardware.Camera;

/**
 * 手电筒辅助类
 * 使用时，先init
 */
public class FlashlightUtil {
	 /**
	  * Null until init or the first flash call, and null again once a shine has released it.
	  */
	 private Camera camera = null;
	    private Camera.Parameters parameters = null;

	    /**
	     * Optional before shine, since both flash methods open the camera when it is null; init
	     * only guarantees the flash starts off.
	     */
	    public void  init(){
	          camera = Camera.open();
	          parameters = camera.getParameters();
	          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	          camera.setParameters(parameters);
	    }
	    
	    private synchronized void flashclose(){

	      // Opens the camera here if init() was never called or a shine released it.
	      if (camera == null) {
	            camera = Camera.open();
	        }

	        parameters = camera.getParameters();
	        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

	        camera.setParameters(parameters);

	    }

	    private synchronized void flashopen(){
	        if (camera == null) {
	            camera = Camera.open();
	        }

	        parameters = camera.getParameters();
	        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

	        camera.setParameters(parameters);
	        camera.startPreview();
	    }
		
		public void shine(){
			// Each call starts a separate thread, so overlapping shines interleave their calls on
			// the one shared camera.
			new ShineThread().start();
		}
	    
	    private class ShineThread extends Thread{
	    	@Override
	    	public void run() {
	    		// ShineThread is built without a Runnable, so this call does nothing.
	    		super.run();
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		// Within a round there is no delay, so the flash switches as fast as the camera
	    		// calls return; only these 500 ms pauses separate the rounds.
	    		Constant.sleepms(500);
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		Constant.sleepms(500);
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		Constant.sleepms(500);
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		Constant.sleepms(500);
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		flashopen();
	    		flashopen();
	    		flashopen();
	    		flashclose();
	    		// Frees the camera for other apps; the next shine opens it again. A shine still
	    		// running reopens it, and one that ends later finds it already freed.
	    		synchronized (FlashlightUtil.this) {
	    			if (camera != null) {
	    				camera.stopPreview();
	    				camera.release();
	    				camera = null;
	    			}
	    		}
	    	}
	    }
		
}
