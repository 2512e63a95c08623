package com.mirotec.client.framework.video;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview for a camera that may be absent at construction and replaced later
 * through restartPreview.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	
	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Applied to the camera each time the preview starts, here and in restartPreview.
	 */
	private String flashMode = Camera.Parameters.FLASH_MODE_OFF; 
	
    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    /**
     * Does nothing while no camera is set.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
        	if(mCamera != null){
        		mCamera.setPreviewDisplay(holder);
        		Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(flashMode);	
				mCamera.setParameters(parameters);
        		mCamera.startPreview();
        	}
        } catch (IOException e) {
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * Always uses a 90 degree display rotation, and continuous focus where the camera supports
     * it, whatever the device orientation.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Make sure to stop the preview before resizing or reformatting it.

        if (mCamera == null || mHolder.getSurface() == null){
          // preview surface does not exist
          return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception e){
          // ignore: tried to stop a non-existent preview
        }

        try {
	        mCamera.setPreviewDisplay(mHolder);
	        mCamera.setDisplayOrientation(90);
	        Camera.Parameters parameters = mCamera.getParameters();
	        parameters.set("orientation", "portrait");
	        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	        	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
	        }
	
	        // start preview with new settings
	        mCamera.setParameters(parameters);
	        mCamera.startPreview();
         } catch (Exception e) {
         	Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
         }
    }
    
    public void setFlashMode(final String flashMode_){
    	this.flashMode = flashMode_;
    }
    
    /**
     * Does nothing until the surface exists. Stopping a released or null camera throws, and that
     * is ignored. The stored flash mode is applied to the new camera.
     */
    public void restartPreview(Camera camera){    	
    	if(mHolder.getSurface() != null){    		
            // Stop the current preview and restart it with the given camera
            try {
                mCamera.stopPreview();
            } catch (Exception e){
            	// ignore: tried to stop a non-existent preview
            }
            
            // set preview orientation to portrait when in portrait
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && camera != null){
    			// Rotation is set only in portrait; in landscape the camera keeps its current
    			// rotation.
    			camera.setDisplayOrientation(90);    			
    		}
            setCamera(camera);
            try {
				mCamera.setPreviewDisplay(mHolder);
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(flashMode);
				mCamera.setParameters(parameters);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.d("View", "Error starting camera preview: " + e.getMessage());
			}
    	}
    }
    
    public void setCamera(Camera camera){
    	this.mCamera = camera;
    }
}
