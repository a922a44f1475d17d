/*
 * Holds the SDK's server addresses, token and app key in static fields and builds request URLs
 * from them. Adapter, one-to-one and conference hosts set through the setters are written to
 * shared preferences and cached in memory. The getters fall back to the stored values whenever the
 * cache is empty. Conference and live URLs are templates with positional %n$s slots for
 * String.format, filled in by callers. setVoipServerAddress only has effect while no adapter host
 * is cached, so calling setAdapterServerAddress first blocks it.
 */
package com.mobile.voip.sdk.config;

import android.text.TextUtils;

import com.mobile.voip.sdk.constants.VoIPSharedPreferences;

public class VoIPConfig {
	/**
	 * Sent as the appkey query parameter by getServerConfigAddress, appended without URL encoding.
	 */
	public static String appkey="";
	private static String token;
	private static String adapterHost;
	private static String address1v1;
	private static String addressConfer;
	private static String addressLive;

	/**
	 * Drops only the cached adapter, one-to-one and conference hosts; token, appkey, port and live
	 * host stay, and preferences are untouched, so the next getter call reloads the same hosts
	 * from storage.
	 */
	public static void clear() {
		if (adapterHost != null) {
			adapterHost = null;
		}

		if (address1v1 != null) {
			address1v1 = null;
		}

		if (addressConfer != null) {
			addressConfer = null;
		}
	}

	/**
	 * Replaces the token as given, null included.
	 */
	public static synchronized void setToken(String token) {
		VoIPConfig.token = token;
	}

	public static String getToken() {
		return token;
	}

	/**
	 * Stores, then caches the adapter host; once it is non-empty, later setVoipServerAddress calls
	 * do nothing.
	 */
	public static void setAdapterServerAddress(String adapterAddress) {
		VoIPSharedPreferences.putString(
				"cmcc-im-adapter",
				adapterAddress);
		adapterHost = adapterAddress;
	}

	public static void setVoipServerAddress(String voipAddress,
			String conferenceAddress) {
		// Checks the in-memory field only, so a host held just in preferences, for example after
		// clear(), does not block this update.
		if (TextUtils.isEmpty(adapterHost)) {
			if (!(TextUtils.isEmpty(voipAddress))) {
				// Needs host:port form: "host:5060" stores port 5060 and host "host". With no
				// colon, host and port stay as they were; a non-numeric port makes Integer.valueOf
				// throw NumberFormatException before anything is stored.
				if ((voipAddress != null) && voipAddress.split(":").length > 1) {
					setPort(Integer.valueOf(voipAddress.split(":")[1]));
					String add1v1 = voipAddress.split(":")[0];
					VoIPSharedPreferences
							.putString(
									"cmcc-im-service-voip",
									add1v1);
					address1v1 = add1v1;
				}
			}
			// The conference address is stored and cached even when empty or null, unlike the
			// one-to-one address.
			VoIPSharedPreferences
					.putString(
							"cmcc-im-service-conference",
							conferenceAddress);
			addressConfer = conferenceAddress;
		}
	}

	/**
	 * The live host is kept in memory only; an empty argument falls back to the
	 * digitallife.voip.live.host system property or a built-in default.
	 */
	public static void setLiveServerAddress(String liveAddress) {
		if (!TextUtils.isEmpty(liveAddress)) {
			addressLive = liveAddress;
		} else {
			addressLive = System.getProperty("digitallife.voip.live.host", "203.0.113.63:8084");
		}
	}

	/**
	 * Reloads from preferences when the cache is empty; an empty result is returned as is, without
	 * consulting the system property.
	 */
	private static String getAdapterHost() {
		if (TextUtils.isEmpty(adapterHost)) {
			adapterHost = VoIPSharedPreferences.getString(
					"cmcc-im-adapter",
					"");
		}
		// The setting digitallife.voip.adapter.host points a given adapter host elsewhere.
		return TextUtils.isEmpty(adapterHost) ? adapterHost
				: System.getProperty("digitallife.voip.adapter.host", adapterHost);
	}

	public static String getAddress1v1() {
		if (TextUtils.isEmpty(address1v1)) {
			address1v1 = VoIPSharedPreferences.getString(
					"cmcc-im-service-voip", "");
		}
		return address1v1;
	}

	public static String getAddressConfer() {
		if (TextUtils.isEmpty(addressConfer)) {
			addressConfer = VoIPSharedPreferences.getString(
					"cmcc-im-service-conference",
					"");
		}
		return addressConfer;
	}

	public static String getAddressLive() {
		return addressLive;
	}

	public static String getConferenceCreateUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/joinConf.action";
	}

	public static String getConferenceMemberStatusUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/checkStatus.action";
	}

	public static String getQueryConferenceStatusUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/getMeetInfo.action";
	}

	public static String getConferenceEventGetUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/clientEvent.action";
	}

	public static String getServerConfigAddress() {
		if (TextUtils.isEmpty(getAdapterHost()))
			return "";
		return "http://" + getAdapterHost()
				+ "/imadapter/client/params?appkey=" + appkey;
	}

	/**
	 * Asks preferences for the port saved by setPort, with 0 as the fallback.
	 */
	public static int getPort() {
		return VoIPSharedPreferences
				.getPort(0);
	}

	/**
	 * Fixed value, not read from configuration or preferences.
	 */
	public static int getSTBPort() {
		return 5070;
	}

	public static void setPort(int port) {
		VoIPSharedPreferences.putPort(port);
	}

	/**
	 * Four positional slots: members, access code, inviting member and token, filled by
	 * String.format in that order.
	 */
	public static String getAddConferenceMembersUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/operate_addMembers.action?members=%1$s&accessCode=%2$s&inviteMember=%3$s&token=%4$s";
	}

	public static String getKickMembersFromConferenceUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/operate_delMembers.action?members=%1$s&accessCode=%2$s&creator=%3$s&token=%4$s";
	}

	public static String getChangeHighResolutionUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/videoReport.action?username=%1$s&token=%2$s&accessCode=%3$s&layout=%4$s&current_member=%5$s";
	}

	public static String getCloseConferenceUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/close_Meet.action?accessCode=%1$s&creator=%2$s&token=%3$s";
	}

	public static String getSearchOtherConferenceInfoUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/getOtherMeetInfo.action?members=%1$s&creator=%2$s&token=%3$s";
	}

	public static String getMyConferenceListUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/getMyMeetInfo.action?members=%1$s&token=%2$s";
	}

	public static String getLockConferenceUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/operate_lock.action?accessCode=%1$s&creator=%2$s&lock=%3$s&token=%4$s";
	}

	/**
	 * Five slots, with the token last.
	 */
	public static String getMemberMuteUrl() {
		return "https://" + getAddressConfer()
				+ "/conference/api/operate_SetMember.action?accessCode=%1$s&members=%2$s&creator=%3$s&mute=%4$s&token=%5$s";
	}

	/**
	 * Live URLs use plain http and the in-memory live host, which is not reloaded from
	 * preferences, so setLiveServerAddress has to run before any of them.
	 */
	public static String getLiveCreateUrl() {
		return "http://" + getAddressLive()
				+ "/api/create_live_stream";
	}

	public static String getLiveCloseUrl() {
		return "http://" + getAddressLive()
				+ "/api/delete_live_stream?app=%1$s&stream=%2$s&appkey=%3$s";
	}

	public static String getLiveQueryLiveUrl() {
		return "http://" + getAddressLive()
				+ "/api/query_live_streams?appkey=%1$s&pages=%2$s&counts=%3$s&online=%4$s";
	}

	public static String getLiveDataUrl() {
		return "http://" + getAddressLive()
				+ "/api/query_livestream_info?appkey=%1$s&app=%2$s&stream=%3$s";
	}

	public static String getLiveAddPraiseUrl() {
		return "http://" + getAddressLive() + "/api/add_praise";
	}
	
	/**
	 * Push and pull share one template: host, app, stream and query string fill slots 1 to 4.
	 */
	public static String getRtmpPushUrl() {
		return "rtmp://%1$s/%2$s/%3$s?%4$s";
	}
	
	public static String getRtmpPullUrl() {
		return "rtmp://%1$s/%2$s/%3$s?%4$s";
	}
}
