package com.mobile.voip.sdk.voipengine;

/** An external video decoder slot of the engine (held by VoIPEngine, not used yet). */
public class MediaCodecVideoDecoder {
}
