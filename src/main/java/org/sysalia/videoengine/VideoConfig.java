/*
 * Holds process-wide video settings as mutable static fields. SetVideoCallParam overwrites them
 * based on the device's Build.MODEL and Build.PRODUCT strings. The stored province code decides
 * which model list turns off local preview mirroring, so SetProvinceCode has to run before
 * SetVideoCallParam for a new code to affect that choice.
 */
package org.sysalia.videoengine;

import android.os.Build;

import com.mobile.voip.sdk.constants.VoIPConstant;

public class VideoConfig {

	public static boolean ClientType =VoIPConstant.DEVICE_TYPE_TV;

	public static int VideoEncoderType = 2;
	public static int VideoDecoderType = 2;
	public static int VideoResolutionType1V1 = 1;
	public static int VideoResolutionTypeConference = 1;
	public static boolean HW264_ENCODE_SURFACE = true;
	public static boolean HW264_ENCODE_SEMIYUV = false;
	/**
	 * YUV格式 (19: YUV420Planar, 21: YUV420SemiPlanar)
	 */
	public static int YUVFormat = 19;
	/**
	 * Defaults to UVOrder.VU, which is 1.
	 */
	public static int UVFormat = UVOrder.VU;
	
	/**
	 * true: 本地预览水平镜像
	 */
	public static boolean LocalPreviewMirror = true;

	public static String ProvinceCode = "33";
    public static boolean isVideoComunicationSupport = false;
    public static boolean isSetVideoConfig = false;
    public static void setVideoConfig(boolean isSetVideoConfig){
    	VideoConfig.isSetVideoConfig = isSetVideoConfig;
    }


    public static void PushVideoConfig2Server() {
    }
    public static void PullVideoConfigFromServer() {
    }

	/**
	 * 根据型号区分，视频相关参数
	 */
	public static void SetVideoCallParam()
	{
		// The conference resolution is reset to 1 on every call, whatever the model.
		VideoResolutionTypeConference = 1;
		
		// Branches are tested top to bottom and the first match wins; "dolphin" needs an exact
		// model match while the others only need a substring, so a model containing both "UNT400"
		// and "Q5" takes the UNT400 branch.
		if(Build.MODEL.equals("dolphin")){
			VideoResolutionType1V1 = 1;
			VideoEncoderType = 2;
			VideoDecoderType = 1;
			HW264_ENCODE_SURFACE = false;
			isVideoComunicationSupport = true;
			YUVFormat = 21;
		}else if(Build.MODEL.contains("UNT400")){
			VideoResolutionType1V1 = 2;
			VideoEncoderType = 2;
			VideoDecoderType = 2;
			HW264_ENCODE_SURFACE = false;
			isVideoComunicationSupport = true;
			YUVFormat = 19;
		}else if(Build.MODEL.contains("MG100-U3")){
			VideoResolutionType1V1 = 2;
			VideoEncoderType = 2;
			VideoDecoderType = 2;
			HW264_ENCODE_SURFACE = false;
			isVideoComunicationSupport = true;
			YUVFormat = 19;
		} else if (Build.PRODUCT.contains("Hi3798MV100")
				|| Build.PRODUCT.contains("kylin32")
				|| Build.MODEL.contains("IP906H_5801")
				|| Build.MODEL.contains("iS-X3")) {
			VideoResolutionType1V1 = 2;
			VideoEncoderType = 2;
			VideoDecoderType = 2;
			HW264_ENCODE_SURFACE = true;
			isVideoComunicationSupport = true;
			YUVFormat = 19;
		} else if (Build.MODEL.contains("Q5")) {
			HW264_ENCODE_SURFACE = false;
			isVideoComunicationSupport = true;
			VideoResolutionType1V1 = 2;
			VideoEncoderType = 2;
			VideoDecoderType = 2;
			YUVFormat = 19;
		} else{
			// 其他型号
			VideoResolutionType1V1 = 1;
			// Models that match no branch get encoder type 0 and are flagged as not supporting
			// video communication.
			VideoEncoderType = 0;
			VideoDecoderType = 1;
			HW264_ENCODE_SURFACE = false;
			isVideoComunicationSupport = false;
			YUVFormat = 19;
		}

		// 本地预览镜像
		if(ProvinceCode.equals("14")){
			if(Build.MODEL.equals("EC6108V9U_3G") || Build.MODEL.contains("MG100-U")
        		||Build.MODEL.equals("IP906H_5801")|| Build.MODEL.equals("M101_UM5_SX")|| Build.MODEL.equals("EC6108V9")){
				LocalPreviewMirror = false;
            } 
		}else{
			// 其他省份
			if (Build.MODEL.equals("EC6108V9U_3G")
					|| Build.MODEL.equals("EC6108V9")
					|| Build.MODEL.contains("iS-X3")) {
				LocalPreviewMirror = false;
			}
		}
		// 使用 YUV420SemiPlanar
        if(Build.MODEL.contains("iS-X3") || Build.MODEL.equals("dolphin")){
        	YUVFormat = 21;
        }
	}


	public static void SetProvinceCode(String no){
		// Keeps the first two characters, for example "330100" becomes "33"; a shorter string
		// throws StringIndexOutOfBoundsException.
		ProvinceCode = no.substring(0, 2);
	}

	/**
	 * YUV排列顺序：VU or UV
	 * 
	 */
	public static class UVOrder {
		public static int UV = 0;
		public static int VU = 1;
	}

}
