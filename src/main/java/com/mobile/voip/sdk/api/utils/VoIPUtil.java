/*
 * Probes camera and microphone hardware by briefly opening each device and then releasing it.
 * Camera checks go through CameraUtil.open, so each legacy open may block the caller for a second.
 * On API 21 and newer, with VoIPConstant.DEVICE_TYPE_TV set, isCameraAvailable uses camera2. Other
 * devices use the legacy Camera API. The microphone check needs init, start and a successful read
 * to all succeed.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import com.mobile.voip.sdk.constants.VoIPConstant;

import org.sysalia.voiceengine.WebRtcAudioRecord;

public class VoIPUtil {
    private static final MyLogger logger = MyLogger.getLogger("VoIPInit");

    /**
     * 摄像头是否可用
     * @return true:摄像头可用 false:不可用
     */
    public static boolean isCameraAvailable(Context context)
    {
        boolean isCameraAvailable = false;
        // The camera2 path runs only when both conditions hold. Otherwise the legacy camera 0 open
        // test below is used.
        if(Build.VERSION.SDK_INT >= 21 && VoIPConstant.DEVICE_TYPE_TV)
        {
            try {
                CameraManager camMgr =
                        (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                logger.e("isCameraAvailable, CameraManager camera nums: " + camMgr.getCameraIdList().length);
                if (camMgr.getCameraIdList().length >= 1) {
                    // Ids are built from the loop index ("0", "1", ...) rather than taken from the
                    // returned id list.
                    for (int index = 0; index < camMgr.getCameraIdList().length; ++index) {
                        // Open results arrive later through the callbacks, which only log and
                        // close the device. The result is set to true once every open request has
                        // been issued without throwing, without waiting for onOpened.
                        camMgr.openCamera(String.valueOf(index), new CameraDevice.StateCallback() {
                            @Override
                            public void onOpened(CameraDevice camera) {
                                logger.e("camera, Opened success");
                                camera.close();
                            }
                            @Override
                            public void onDisconnected(CameraDevice camera) {
                                logger.e("camera, onDisconnected ");
                                camera.close();
                            }
                            @Override
                            public void onError(CameraDevice camera, int error) {
                                logger.e("camera, onError ");
                                camera.close();
                            }
                        }, new Handler());
                    }
                    isCameraAvailable = true;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            int cameraNum = Camera.getNumberOfCameras();
            if(cameraNum < 1)
            {
                logger.e("isCameraAvailable, there is no camera found");
            }
            else
            {
                Camera mCamera = null;
                try {
                    // Checks only camera 0. Reading and writing back its parameters confirms the
                    // device answers, and any exception counts as unavailable.
                    mCamera = CameraUtil.open(0);
                    Camera.Parameters mParameters = mCamera.getParameters();
                    mCamera.setParameters(mParameters);
                } catch(Exception e) {
                    logger.e("open camera Error , " + e.getMessage());
                    if (mCamera != null) {
                        mCamera.release();
                    }
                    // Returns false here; the camera has already been released if it was opened.
                    return isCameraAvailable;
                }
                if (mCamera != null) {
                    mCamera.release();
                }
                isCameraAvailable = true;
            }
        }
        return isCameraAvailable;
    }
    public static boolean hasCamera() {
        // Uses the Camera.CameraInfo facing values, 0 for back and 1 for front. The front check
        // runs only if no back camera could be opened.
        return checkCameraFacing(0) || checkCameraFacing(1);
    }
    private static boolean checkCameraFacing(int facing) {
        boolean hasFace = false;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            // Only the first camera with the wanted facing is tried. If that open fails, the
            // method returns false without trying later matches.
            if (facing == info.facing) {
                Camera mCamera = null;
                try {
                    mCamera = CameraUtil.open(i);
                }
                catch(Exception e)
                {
                    logger.e("open camera Error , " + e.getMessage());
                    return hasFace;
                }
                if (mCamera != null) {
                    mCamera.release();
                }
                hasFace = true;
                break;
            }
        }
        return hasFace;
    }
    /**
     * 麦克风是否可用
     * @return true:可用 false:麦克风不可用
     */
    public static boolean isMicAvailable()
    {
        boolean ret = false;
        WebRtcAudioRecord mWebRtcAudioRecord = new WebRtcAudioRecord();
        //分别对应 AudioSource,SampleRateHz
        int initRet = mWebRtcAudioRecord.InitRecording(7, 44100);
        if(-1 == initRet)
        {
            logger.e("isMicAvaliable ,Failed to init audio record");
        }
        else
        {
            initRet = mWebRtcAudioRecord.StartRecording();
            if(-1 == initRet)
            {
                logger.e("isMicAvaliable ,Failed to start audio record");
                mWebRtcAudioRecord.StopRecording();
            }
            else
            {
                int getByteLength = mWebRtcAudioRecord.RecordAudio(100);
                if(100 > getByteLength)
                {
                    logger.e("isMicAvaliable ,Failed to get audio record data");
                    mWebRtcAudioRecord.StopRecording();
                }
                else
                {
                    logger.e("isMicAvaliable , already get the audio record data");
                    mWebRtcAudioRecord.StopRecording();
                    ret = true;
                }
            }
        }


        return ret;
    }
}
