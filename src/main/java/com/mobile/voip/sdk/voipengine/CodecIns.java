/*
 * Holds one codec's name, payload type, clock rate, channel count and bitrate, starting from the
 * field defaults. Another instance's settings can be copied in through copy(), and toString prints
 * them.
 */
package com.mobile.voip.sdk.voipengine;

public class CodecIns {
    private String strCodecName_="h264";
    private int    nPayloadType_=102;
    private int    nClockrate_=9000;
    private int    nChannels_=1;
    private int    width_=0;
    private int    height_=0;
    private int    nNormal_bitrate_=500000;

    private void CodecIns() {

    }
	private void SetPara(String strCodecName, int nPayloadType, int nClockrate, int nChannels, int nbitrate) {
		strCodecName_ = strCodecName;
		nPayloadType_ = nPayloadType;
		nClockrate_ = nClockrate;
		nChannels_ = nChannels;
		nNormal_bitrate_ = nbitrate;

	}

    /**
     * Width and height are not printed.
     */
    @Override
    public String toString(){
        return strCodecName_+",Type:"+nPayloadType_+",clockrate:"+nClockrate_+",channels:"+nChannels_+",bitrate:"+nNormal_bitrate_;
    }

    /**
     * Sets the payload type to -1 first. A null source therefore leaves type -1, keeps the other
     * fields and returns -1. Otherwise it copies name, type, clock rate, channels and bitrate, but
     * not width or height, and returns 0.
     */
    public int copy(CodecIns codec) {
        int i = -1;
        nPayloadType_=-1;
        if (codec != null) {
            strCodecName_   = codec.strCodecName_;
            nPayloadType_   = codec.nPayloadType_;
            nClockrate_     = codec.nClockrate_;
            nChannels_      = codec.nChannels_;
            nNormal_bitrate_ = codec.nNormal_bitrate_;
            i = 0;
        }
        return i;
    }

    public String name() {
        return strCodecName_;
    }

    public int type() {
        return nPayloadType_;
    }

    public int clockrate() {
        return nClockrate_;
    }
    public int channels() {
        return nChannels_;
    }

    public int bitrate() {
        return nNormal_bitrate_;
    }


}
