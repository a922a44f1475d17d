/*
 * Keeps the state of one call: its sequence number, type code, callee number and status, the
 * SurfaceViews made through ViERenderer for local preview and remote channels, the SSRC shown on
 * each remote channel, and audio and per-channel video statistics. The type code given at
 * construction, or later through changeSessionCallType, decides which views exist. The engine
 * pushes statistics in through the update methods. The lost-rate getters work out rates from the
 * change since their previous call, so each call also moves their baseline. Video updates are also
 * copied onto the MediaMember whose SSRC matches the channel's SSRC.
 */
package com.mobile.voip.sdk.voipengine;

import android.content.Context;
import android.view.SurfaceView;

import com.mobile.voip.sdk.model.MediaMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.sysalia.videoengine.ViERenderer;

public class CallSession {
	private int callSeq_ = -1;
	private int callType_;
	private String strCalleeNumber_;
	private int callStatus_ = 0;
	private Context context_; //用来创建本地预览和远端视频渲染view

	/**
	 * Fixed size of the remote view, SSRC and video statistics arrays. Video statistic methods
	 * check channels against this bound, while view and SSRC methods check against
	 * iRemoteChnlNum_.
	 */
	private final int iMaxVideoRecvChnl_ = 20;
	private final ReentrantLock lockSurfaceView_ = new ReentrantLock();
	private SurfaceView svLocal_= null; //本地预览View
	private SurfaceView[] svRemote_= new SurfaceView[iMaxVideoRecvChnl_]; //接收视频回调显示View
	private String[] strRemoteSSRC_ = new String[iMaxVideoRecvChnl_];
	/**
	 * Stays 6 unless a type-3 construction sets it, so channels whose views were never created
	 * still pass the range checks and just yield null views.
	 */
	private int iRemoteChnlNum_ = 6; //远端视频通道数

	private boolean bInputMute_ = false;
	private boolean bOutputMute_ = false;
	private boolean bUseOpenGLRender_ = false;
	private int iCameraId_ = 0;
	private int iCameraStatus_ = 0;

	private int iUpdateStaticsticsCount_ = 0;
	private final int iUpdateStaticsticsPeriold_ = 5;
	//音频统计数据
	private int  audio_fractionLost_ = 0;
	private int  audio_cumulativeLost_ = 0;
	private int  audio_extendedMax_ = 0;
	private int  audio_jitterSamples_ = 0;
	private int  audio_rttMs_ = 0;
	private long audio_bytesSent_ = 0;
	private long audio_totalbytesSent_=0;
	private int  audio_packetsSent_ = 0;
	private long audio_bytesReceived_ = 0;
	private long audio_totalBytesReceived_=0;
	private int  audio_packetsReceived_ = 0;
	private int audio_bitrate_=0;
	/**
	 * Baselines for getAudioLostrate, which rewrites them on each call.
	 */
	private int audio_lastcumulativeLost_ = 0;
	private int audio_lastpacketsReceived_ = 0;
	private long audio_updatetime =0;
	//视频统计数据
	private int video_fraction_lost_[] = new int[iMaxVideoRecvChnl_];
	private int video_cumulative_lost_[] = new int[iMaxVideoRecvChnl_];
	private int video_extended_max_[] = new int[iMaxVideoRecvChnl_];
	private int video_jitter_[] = new int[iMaxVideoRecvChnl_];
	private int video_rtt_ms_[] = new int[iMaxVideoRecvChnl_];
	private long video_bytes_sent_[] = new long[iMaxVideoRecvChnl_];
	private int video_packets_sent_[] = new int[iMaxVideoRecvChnl_];
	private long video_bytes_received_[] = new long[iMaxVideoRecvChnl_];
	private int video_packets_received_[] = new int[iMaxVideoRecvChnl_];
	private int video_last_packets_received_[] = new int[iMaxVideoRecvChnl_];
	private int video_bitrate_[] = new int[iMaxVideoRecvChnl_];
	private int video_framerate_[] = new int[iMaxVideoRecvChnl_];
	/**
	 * Per-channel baselines for getVideoLostrate, rewritten on each counted call.
	 */
	private int video_lastcumulative_lost_[] = new int[iMaxVideoRecvChnl_];

	private int video_incoming_width_[] = new int[iMaxVideoRecvChnl_];
	private int video_incoming_height_[] = new int[iMaxVideoRecvChnl_];
    // Map that maps SSRC to channel id.
  private LinkedHashMap<String, Integer> ssrc_key_map = new LinkedHashMap<>();

  private List<MediaMember> currentMembers = new ArrayList<>();	//当前会议成员列表

	/**
	 * Returns the live map, not a copy, so changes by callers affect this session.
	 */
	public LinkedHashMap<String, Integer> getSsrcKey() {
    return ssrc_key_map;
  }

  /**
   * Recreates the map if it is null, then adds the key or replaces its channel.
   */
  public void setSsrcKey(String ssrc_key, Integer channel) {
    if (this.ssrc_key_map == null)
    {
      this.ssrc_key_map = new LinkedHashMap<>();
    }
    this.ssrc_key_map.put(ssrc_key, channel);
  }

  public List<MediaMember> getCurrentMembers() {
    return currentMembers;
  }

  /**
   * Copies the given elements into this session's own list, so later changes to the caller's list
   * don't show here. The MediaMember objects themselves are shared and receive the statistics
   * written by updateVideoStaticstics. The argument must not be null.
   */
  public void setCurrentMembers(List<MediaMember> currentMembers) {
    if (this.currentMembers == null)
    {
      this.currentMembers = new ArrayList<>();
    }

    this.currentMembers.clear();
    for (int i = 0; i < currentMembers.size(); i++)
    {
      this.currentMembers.add(currentMembers.get(i));
    }
  }

	public CallSession(int seq, int type, String number) {
		callSeq_ = seq;
		callType_ = type;
		strCalleeNumber_ = number;

		for (int i = 0; i < iMaxVideoRecvChnl_; i++) {
			video_lastcumulative_lost_[i] = 0;
			video_incoming_width_[i] = 0;
			video_incoming_height_[i] = 0;
			video_last_packets_received_[i] = 0;
			video_packets_sent_[i] = 0;
		}
        audio_totalbytesSent_=0;
        audio_totalBytesReceived_=0;
	}

	/**
	 * Views depend on the type code: 1 or 21 get a local view and remote view 0; 3 gets a local
	 * view and recvChnlNum remote views; 8 gets only a local view; 9 gets only remote view 0;
	 * other codes get none. Example: type 3 with recvChnlNum 25 is capped to 20 remote views.
	 */
	public CallSession(int seq, int type, String number, Context con, int recvChnlNum) {
		callSeq_ = seq;
		callType_ = type;
		strCalleeNumber_ = number;
		context_ = con;

		if ((1 == type) || (21 == type)) {
			svLocal_ = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
			svRemote_[0] = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
		} else if (3 == type) {
			svLocal_ = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);

			iRemoteChnlNum_ = recvChnlNum > iMaxVideoRecvChnl_? iMaxVideoRecvChnl_ : recvChnlNum;
			for (int i=0; i< iRemoteChnlNum_; i++) {
				svRemote_[i] = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
			}
		} else if (8 == type) {
			svLocal_ = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
		}else if (9 == type) {
			svRemote_[0] = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
		}

		for (int i = 0; i < iMaxVideoRecvChnl_; i++) {
			video_lastcumulative_lost_[i] = 0;
			video_incoming_width_[i] = 0;
			video_incoming_height_[i] = 0;
			video_last_packets_received_[i] = 0;
			video_packets_sent_[i] = 0;
		}
        audio_totalBytesReceived_=0;
	}

	/**
	 * Returns 0 in every case. An unchanged type keeps the existing views. A new type 1, 21 or 3
	 * replaces the views with freshly created ones using the stored context. Other codes only
	 * change callType_. Type 3 reuses the current iRemoteChnlNum_ instead of taking a new count.
	 */
	public int changeSessionCallType(int type) {
		if (type == callType_)
			return 0;

		callType_ = type;

		if ((1 == type) || (21 == type)) {
			svLocal_ = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
			svRemote_[0] = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
		} else if (3 == type) {
			svLocal_ = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);

			iRemoteChnlNum_ = iRemoteChnlNum_ > iMaxVideoRecvChnl_? iMaxVideoRecvChnl_ : iRemoteChnlNum_;
			for (int i=0; i< iRemoteChnlNum_; i++) {
				svRemote_[i] = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
			}
		}

		return 0;
	}

	/**
	 * Replaces the stored local view, so a view obtained earlier from getLocalPreviewSurfaceView
	 * is no longer the one this session hands out.
	 */
	public SurfaceView renewLocalPreviewSurfaceview() {
		svLocal_ = ViERenderer.CreateRenderer(context_, bUseOpenGLRender_);
		return svLocal_;

	}

	/**
	 * Returns the callee number, the same value as getCalleeNumber.
	 */
	public String getCalleeName(){
		return strCalleeNumber_;
	}

	public void setCallSeq(int seq) {
		callSeq_ = seq;
	}

	public int getCallType() {
		return callType_;
	}

	public String getCalleeNumber(){
		return strCalleeNumber_;
	}

	public int getCallSeq() {
		return callSeq_;
	}

	public void setCallState(int state) {
		callStatus_ = state;
	}

	public int getCallState() {
		return callStatus_;
	}

	/**
	 * Gives null for channels outside 0 to iRemoteChnlNum_-1, and also for in-range channels whose
	 * view was never created.
	 */
	public SurfaceView getRemoteRenderSurfaceView(int chnl) { //chnl: 通道号，对应除本地预览外的所有svRemote_
		if ((chnl >= 0) && (chnl < iRemoteChnlNum_)) {
			return svRemote_[chnl];
		} else {
			return null;
		}
	}

	public SurfaceView getLocalPreviewSurfaceView() {
		return svLocal_;
	}

	public void setRemoteSSRC(int chnl, String ssrc) {
		if ((chnl >= 0) && (chnl < iRemoteChnlNum_)) {
			strRemoteSSRC_[chnl] = ssrc;
			// 同一ssrc 的视频，从发视频的终端取消后仍在视频流中保留占用通道
			// 因不知那个通道的视频会停止发，根据视频流中ssrc作一下去重判断
			for (int i=0; i < iRemoteChnlNum_; i++) {
				// Other channels whose SSRC string has the same hashCode are blanked, so an SSRC
				// stays only on the newest channel. Example: channel 0 holds A, then
				// setRemoteSSRC(2, A) leaves channel 2 with A and channel 0 with an empty string.
				// A null ssrc is stored but clears nothing.
				if ((i != chnl) && (strRemoteSSRC_[i] != null) && (ssrc != null) &&
						(strRemoteSSRC_[i].hashCode() == ssrc.hashCode())) {
					strRemoteSSRC_[i] = "";
				}
			}
		}
	}

	public String getRemoteSSRC(int chnl) {

		if ((chnl >= 0) && (chnl < iRemoteChnlNum_)) {
			return strRemoteSSRC_[chnl];
		}
		// An out-of-range channel gives an empty string. An in-range slot that was never set is
		// still null.
		return "";
	}

	public int getVideoRecvChnlNum() {
		return iRemoteChnlNum_;
	}

	public boolean isInputMute() {
		return bInputMute_;
	}

	public void setInputMute(boolean enable) {
		bInputMute_ = enable;
	}

	public boolean isOutputMute() {
		return bOutputMute_;
	}

	public void setOutputMute(boolean enable) {
		bOutputMute_ = enable;
	}

	public void setCameraID(int id) {
		iCameraId_ = id;
	}

	public int getCameraId() {
		return iCameraId_;
	}

	public void setCameraStatus(int status) {
		iCameraStatus_ = status;
	}

	public int getCameraStatus() {
		return iCameraStatus_;
	}

	public void updateAudioStaticstics(int fractionLost, int cumulativeLost, int extendedMax, int jitterSamples,
									   int rttMs, int bytesSent, int packetsSent, int bytesReceived, int packetsReceived) {
		    // A received count smaller than last time is taken as a counter restart, so the old
		    // value is banked in the running total before it is overwritten. Example: previous
		    // 50000, now 1200, so the total grows by 50000 and getAudioBytesRecved reports 51200.
		    if (bytesReceived< audio_bytesReceived_) {
                audio_totalBytesReceived_ += audio_bytesReceived_;
            }
			// Same restart handling for the sent counter.
			if (bytesSent < audio_bytesSent_)
                audio_totalbytesSent_ += audio_bytesSent_;
			audio_fractionLost_ = fractionLost;
			audio_cumulativeLost_ = cumulativeLost;
			audio_extendedMax_ = extendedMax;
			audio_jitterSamples_ = jitterSamples;
			audio_rttMs_ = rttMs;
			audio_bytesSent_ = bytesSent;
			audio_packetsSent_ = packetsSent;
        Date d = new Date();
        long t = d.getTime();
        // The rate is the byte change times 1000 over elapsed milliseconds. After a restart, the
        // new count itself is the change. Example: 20000 then 30000 bytes, 2000 ms apart, give
        // 10000*1000/2000 = 5000. The first call, or no elapsed time, gives 100.
        if (audio_updatetime > 0 && t-audio_updatetime > 0) {
            audio_bitrate_ = (int) ((bytesReceived < audio_bytesReceived_ ? bytesReceived : bytesReceived - audio_bytesReceived_) * 1000 / (t - audio_updatetime));
        } else
			audio_bitrate_ = 100;
		// The timestamp and received count are stored only after the rate has used the old ones.
		audio_updatetime = t;
			audio_bytesReceived_ = bytesReceived;
			audio_packetsReceived_ = packetsReceived;
	}

	public int getAudioLostpacktes() {
		 return audio_cumulativeLost_;
	}

    /**
     * Each call measures loss since the previous call and then moves the baseline, so two callers
     * polling it split the interval between them. Example: baseline 10 lost / 100 received, now 15
     * / 195, so 5 lost over 95+5 packets gives 5. When neither counter moved, it returns 100.
     */
    public int getAudioLostrate() {
	    int lostrate=0;
		if (audio_cumulativeLost_ != audio_lastcumulativeLost_ || audio_packetsReceived_ != audio_lastpacketsReceived_) {
			int lostpackets = audio_cumulativeLost_ - audio_lastcumulativeLost_;
			lostrate = lostpackets * 100 / (audio_packetsReceived_ - audio_lastpacketsReceived_ + lostpackets);
		}
		else if (audio_packetsReceived_ == audio_lastpacketsReceived_)
				 	lostrate = 100;
		audio_lastcumulativeLost_ = audio_cumulativeLost_;
		audio_lastpacketsReceived_ = audio_packetsReceived_;
		return lostrate;
    }

	public int getAudioRTTMS() {
		return audio_rttMs_;
	}

	public int getAudioJitterSamples() {
		return audio_jitterSamples_;
	}

	public int getAudioBitrate() {
        return audio_bitrate_;
	}

	public long getAudioBytesSent() {
		return audio_totalbytesSent_ + audio_bytesSent_;
	}

	public long getAudioBytesRecved() {
		return audio_totalBytesReceived_ + audio_bytesReceived_;
	}

	public void updateVideoStaticstics(int channel, int fractionLost, int cumulativeLost, int extendedMax, int jitterSamples,
									   int rttMs, int bytesSent, int packetsSent, int bytesReceived, int packetsReceived) {
        // Bounded by iMaxVideoRecvChnl_, not iRemoteChnlNum_, so statistics can be stored for
        // channels that have no view.
        if ((channel>= 0) && (channel < iMaxVideoRecvChnl_)) {
	        video_fraction_lost_[channel] = fractionLost;
	        video_cumulative_lost_[channel] = cumulativeLost;
	        video_extended_max_[channel] = extendedMax;
	        video_jitter_[channel] = jitterSamples;
	        video_rtt_ms_[channel] = rttMs;
	        video_bytes_sent_[channel] = bytesSent;
	        video_packets_sent_[channel] = packetsSent;
	        video_bytes_received_[channel] = bytesReceived;
	        video_packets_received_[channel] = packetsReceived;

			// 同步更新该通道ssrc对应成员的视频统计
			for(int i = 0; i < currentMembers.size(); i++)
			{
				// Only the first member whose SSRC equals this channel's stored SSRC is updated.
				if(currentMembers.get(i).getSsrc().equals(strRemoteSSRC_[channel]))
				{
					currentMembers.get(i).setVideoRttMs(rttMs);
					currentMembers.get(i).setVideoBytesReceived(bytesReceived);
					// This call moves the channel's lost-rate baseline, so a later caller for this
					// channel sees only loss since this update.
					currentMembers.get(i).setVideoLostRate(getVideoLostrate(channel));
					break;
				}
			}
        }
	}

	public void updateVideoStaticstics(int channel, int framerate, int bitrate) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_)) {
      video_framerate_[channel] = framerate;
      video_bitrate_[channel] = bitrate;

			// 同步更新该通道ssrc对应成员的视频统计
			for(int i = 0; i < currentMembers.size(); i++)
			{
				if(currentMembers.get(i).getSsrc().equals(strRemoteSSRC_[channel]))
				{
					currentMembers.get(i).setVideoFramerate(framerate);
					currentMembers.get(i).setVideoBitrate(bitrate);
					break;
				}
			}
		}
	}

	public int getVideoFramerate(int channel) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_))
			return video_framerate_[channel];
		else
			return -1;
	}

	public int getVideoBitrate(int channel) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_))
			return video_bitrate_[channel];
		else
			return -1;
	}

	/**
	 * Returns 0 without moving the baseline for out-of-range channels or before any packet is
	 * received. Otherwise it measures loss since the previous call, gives 100 when neither counter
	 * moved, and stores the new baseline. Example: baseline 0 / 0, now 3 lost / 97 received, gives
	 * 3*100/100 = 3.
	 */
	public int getVideoLostrate(int channel) {
		 int lostrate = 0;
		 if ((channel >= 0) && (channel < iMaxVideoRecvChnl_) && (video_packets_received_[channel] > 0)) {
			 if (video_lastcumulative_lost_[channel] == video_cumulative_lost_[channel] &&
					 video_last_packets_received_[channel] == video_packets_received_[channel]) {
			 	 if (video_last_packets_received_[channel] == video_packets_received_[channel])
					 lostrate = 100;
      } else {
		  	 int lostpackets = video_cumulative_lost_[channel] - video_lastcumulative_lost_[channel];
		  	 lostrate = lostpackets*100 / (lostpackets + video_packets_received_[channel] - video_last_packets_received_[channel]);
			 }
			 video_lastcumulative_lost_[channel] = video_cumulative_lost_[channel];
			 video_last_packets_received_[channel] = video_packets_received_[channel];
		 }
		return lostrate;
    }

	public long getVideoBytesSent(int channel) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_))
            return video_bytes_sent_[channel];
        else
            return 0;
	}

	public long getVideoBytesRecved(int channel) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_))
			return video_bytes_received_[channel];
        else
            return 0;
	}

	/**
	 * The no-argument video getters report channel 0 only for type 1, and 0 for any other type.
	 */
	public int getVideoFramerate() {
		if (1 == callType_) {
			return video_framerate_[0];
		}
		return 0;
	}

	public int getVideoBitrate() {
		if (1 == callType_) {
			return video_bitrate_[0];
		}
		return 0;
	}

	public int getVideoRTTMS() {
		if (1 == callType_) {
			return video_rtt_ms_[0];
		}
		return 0;
	}

	/**
	 * Shares channel 0's baseline with getVideoLostrate(0) and the member update, so each of them
	 * consumes the same interval.
	 */
	public int getVideoLostrate() {
		int lostrate = 0;
		if (1 != callType_)
			return lostrate;
		if (video_packets_received_[0] <= 0 )
			return lostrate;
		if (video_lastcumulative_lost_[0] == video_cumulative_lost_[0] && video_last_packets_received_[0] == video_packets_received_[0]) {
			if (video_last_packets_received_[0] == video_packets_received_[0])
				lostrate = 100;
		}else {
			int lostpackets = video_cumulative_lost_[0] - video_lastcumulative_lost_[0];
			lostrate = lostpackets * 100 / (video_packets_received_[0] - video_last_packets_received_[0]+ lostpackets);
		}
		video_lastcumulative_lost_[0] = video_cumulative_lost_[0];
		video_last_packets_received_[0] = video_packets_received_[0];
		return lostrate;
	}

	public int getVideoLostpackets() {

		if (1 == callType_) {
			return video_cumulative_lost_[0];
		}
		return 0;
	}

	/**
	 * Sums all 20 slots regardless of type or iRemoteChnlNum_. Slots never updated hold 0.
	 */
	public long getVideoBytesSent()
	{
		long sum=0;
		for (int i=0; i< iMaxVideoRecvChnl_; i++)
			sum += video_bytes_sent_[i];
		return sum;
	}

	public long getVideoBytesRecved()
	{
		long sum = 0;
		for (int i=0; i< iMaxVideoRecvChnl_; i++)
			sum += video_bytes_received_[i];
		return sum;
	}

	public void updateIncomingVideoSize(int channel, int width, int height) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_)) {
			video_incoming_width_[channel] = width;
			video_incoming_height_[channel] = height;
		}
	}

	public int getImcomingVideoWidth(int channel) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_))
			return video_incoming_width_[channel];
		else
			return 0;
	}

	public int getImcomingVideoHeight(int channel) {
		if ((channel >= 0) && (channel < iMaxVideoRecvChnl_))
			return video_incoming_height_[channel];
		else
			return 0;
	}

	/**
	 * Unlike the other no-argument video getters, these read channel 0 for any call type.
	 */
	public int getImcomingVideoWidth() {
		return video_incoming_width_[0];
	}

	public int getImcomingVideoHeight() {
		return video_incoming_height_[0];
	}
}
