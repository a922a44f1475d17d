/*
 * Validates conference requests made for the account in AccountSave.account, turns them into POST
 * parameters or formatted GET URLs, and runs them through the private HttpGetTask and HttpPostTask
 * subclasses at the bottom of the class. Each public method checks its inputs, stores the caller's
 * callback in a new task and calls execute. The task's onPostExecute then parses the JSON reply,
 * usually keyed on "code", and reports through that callback. User names, access codes and
 * creators are mostly Base64-encoded before sending, and the token from VoIPEngine is added to
 * requests but masked in log output. Null callbacks and malformed user names throw, while empty
 * fields are mostly reported through the callback with codes -2001 to -2005.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;

import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.asyncTask.ConferenceEventTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpGetTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpPostTask;
import com.mobile.voip.sdk.callback.QueryConferenceStatusBack;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataListCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceMemberStatusCallBack2;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.ConferenceData;
import com.mobile.voip.sdk.model.MediaMember;
import com.mobile.voip.sdk.model.Member;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and the class keeps no request state. The current account and token are
 * read from AccountSave and VoIPEngine when each request is made, so they must be set before
 * calling any request method.
 */
public class ConferenceUtil {

    /**
     * Shared by the static methods and most nested tasks; ConferenceMembersKickTask and
     * ConferenceMembersAddTask declare their own logger field, which hides this one inside those
     * classes.
     */
    private static final MyLogger logger = MyLogger.getLogger("ConferenceUtil");

    /**
     * 检查创建会议的数据是否合法
     *
     * @param subject
     * @param memberList
     * @param startTime
     * @param pin        is valid(6 numbers) or empty
     * @param sb         内部调用
     * @return
     */
    private static String checkConferenceData(String subject,
                                              List<String> memberList, String startTime, String pin, StringBuilder sb) {
        // Failures come back in two forms. An invalid creator, a null subject or an invalid member
        // throw. An empty member list, a self-only list, a bad pin or a bad subject length return
        // a message string that callers pass to onError.
        String account = AccountSave.account;
        if (StringUtils.checkUserName(account)) {
            if (subject != null) {
                if (memberList != null && !memberList.isEmpty()) {
                    // 去除重复的成员号
                    List<String> _memberList = new ArrayList<String>(new LinkedHashSet<String>(memberList));
                    // A self-only list is rejected only when no token is stored. With a token it
                    // passes, and the loop below appends nothing, leaving the member string empty.
                    if (TextUtils.isEmpty(VoIPEngine.getInstance().getUserPasswordEncrypted()) && _memberList.size() == 1 && _memberList.contains(account)) {
                        // 唯一的成员是自己
                        return "会议参会人仅有自己，创建失败";
                    }
                    // 如果pin非空，判断是否合法
                    if (!TextUtils.isEmpty(pin) && !checkPinValid(pin)) {
                        // A null or empty pin skips this check and is later left out of the
                        // request; a non-empty pin must be exactly six digits.
                        return "会议密码为6位数字";
                    }
                    // 校验和拼接会议成员号，成员中去除自己的号码
                    int memberNum = 0;
                    // An invalid member throws even after earlier members were appended, so sb is
                    // meaningful only when null is returned. Every member other than the account
                    // is lowercased, passed through StringUtils.getStringWithAppkey and followed
                    // by "|". For account "amy" and members ["Bob", "amy"], sb receives
                    // getStringWithAppkey("bob") + "|", trailing separator included.
                    for (String member : _memberList) {
                        if (!StringUtils.checkUserName(member)) {
                            throw new IllegalArgumentException(member + ",会议参与人输入有误");
                        }
                        if (!member.equals(account)) {
                            sb.append(StringUtils.getStringWithAppkey(member.toLowerCase()));
                            sb.append("|");
                            memberNum++;
                        }
                    }
                    // The subject is checked after the loop, so sb already holds members by now.
                    // An empty subject, or one longer than 40 chars counted as UTF-16 units,
                    // returns a message and the caller discards sb.
                    if (subject.isEmpty()) {
                        return "请填写会议主题，长度不超过40个字";
                    }
                    if (subject.length() > 40) {
                        return "会议主题长度不超过40个字";
                    }
                } else {
                    return "会议参会人为空，创建失败";
                }
            } else {
                // Only a null subject throws; an empty one is reported as a message above.
                throw new NullPointerException("会议主题必填");
            }
        } else {
            throw new IllegalArgumentException("创建会议人输入有误");
        }

        // null means all checks passed and sb holds the pipe-separated member list.
        return null;
    }

    /**
     * 检查创建会议的数据是否合法
     *
     * @param memberList
     * @param sb
     * @return
     */
    private static String checkConferenceData(List<String> memberList, StringBuffer sb) {
        // Overload called by inviteMembersToConference. It has no subject, pin or token logic and
        // fills a StringBuffer. It still deduplicates, rejects a list holding only the account and
        // builds the same "member|" string as the other overload.
        String account = AccountSave.account;
        if (null != memberList && !memberList.isEmpty()) {
            List<String> _memberList = new ArrayList<String>(new LinkedHashSet<String>(memberList));
            if (_memberList.size() == 1 && _memberList.contains(account)) {
                // 唯一的成员是自己
                return "会议成员为除本人以外的其他人";
            }
            // 校验和拼接会议成员号，成员中去除自己的号码
            for (String member : _memberList) {
                // Same rule as above: an invalid member throws even if others were already
                // appended, and the account's own number is left out.
                if (!StringUtils.checkUserName(member)) {
                    throw new IllegalArgumentException(member + ",会议参与人输入有误");
                }
                if (!member.equals(account)) {
                    sb.append(StringUtils.getStringWithAppkey(member.toLowerCase()));
                    sb.append("|");
                }
            }
        } else {
            // Both a null and an empty list end up here.
            return "会议成员不能为空";
        }

        return null;
    }

    /**
     * <p>
     * 创建即时会议
     * </p>
     *
     * @param callType         3：视频会议
     * @param conference_type  会议类型
     * @param conference_theme 主题
     */
    public static void createConference(
            final VoIPInstantConferenceCallBack conferenceCallBack,
            int callType, int conference_type, String conference_theme,
            List<String> conferenceMembers, String startTime, String pin) {

        // A missing callback throws at once, since every later outcome is reported through it.
        if (null == conferenceCallBack) {
            throw new NullPointerException();
        }
        String account = AccountSave.account;
        // Checked here so an invalid account reaches onError rather than the
        // IllegalArgumentException checkConferenceData throws for the same case. A null subject or
        // an invalid member still throws from that helper.
        if (!StringUtils.checkUserName(account)) {
            conferenceCallBack.onError("创建会议人输入有误");
            return;
        }
        StringBuilder memberSB = new StringBuilder();
        // memberSB is filled for use below only when this returns null.
        String errorMsg = checkConferenceData(conference_theme,
                conferenceMembers, startTime, pin, memberSB);

        if (null != errorMsg) {
            conferenceCallBack.onError(errorMsg);
            return;
        }

        // The task keeps callType so that, after the server replies, its onPostExecute can dial
        // the new conference with the same media type.
        InstantConferenceCreateTask mTask = new InstantConferenceCreateTask(
                conferenceCallBack, callType, conference_type);

        // NO_WRAP keeps the Base64 text on one line so it can travel as a single parameter value.
        String creator = Base64.encodeToString(
                StringUtils.getStringWithAppkey(account).getBytes(),
                Base64.NO_WRAP);
        mTask.addNameValuePair("creator", creator);
        mTask.addNameValuePair("subject", conference_theme);
        String member = Base64.encodeToString(memberSB.toString().getBytes(),
                Base64.NO_WRAP);
        // This is the Base64 of the whole "a|b|" string built by checkConferenceData, not of each
        // member separately.
        mTask.addNameValuePair("member", member);
        mTask.addNameValuePair("type", conference_type + "");
        mTask.addNameValuePair("startTime", startTime);
        // pin存在才设置pin
        if (!TextUtils.isEmpty(pin)) {
            mTask.addNameValuePair("pin", pin);
        }
        // 有token时附带token和版本号
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        // Only whether a token exists is logged; its value is replaced by asterisks.
        logger.w("拉起会议的token:" + (TextUtils.isEmpty(token) ? "" : "******"));
        // Without a token the request carries neither token nor version.
        if (!TextUtils.isEmpty(token)) {
            mTask.addNameValuePair("token", token);
            mTask.addNameValuePair("version", "1.1");
        }
        // 视频设置
        if (3 == callType) {
            // A callType of 3 is the video case from the parameter docs; any other value sends no
            // video field.
            mTask.addNameValuePair("video", "1");
        }

        String url = VoIPConfig.getConferenceCreateUrl();
        logger.w("拉起会议的url：" + url);

        // Returns immediately; the outcome arrives later through
        // InstantConferenceCreateTask.onPostExecute.
        mTask.execute(url);
    }


    /**
     * <p>
     * 创建预约会议方法
     * </p>
     *
     * @param callType         3：视频会议
     * @param conference_type  会议类型
     * @param conference_theme 主题
     * @param conferenceMember 成员
     * @param startTime        会议的开始时间
     * @param minute           会议持续的时间长度，单位分钟
     * @param pin              会议密码，六位数字
     */
    public static void createConference(
            final VoIPReservationConferenceCallBack conferenceCallBack,
            int callType, int conference_type, String conference_theme,
            List<String> conferenceMember, String startTime, int minute,
            String pin) {

        if (null == conferenceCallBack) {
            throw new NullPointerException();
        }
        String account = AccountSave.account;
        // An invalid account is reported through onError here, before checkConferenceData would
        // throw for it.
        if (StringUtils.checkUserName(account)) {
            StringBuilder memberSB = new StringBuilder();
            String errorMsg = checkConferenceData(conference_theme,
                    conferenceMember, startTime, pin, memberSB);

            if (null == errorMsg) {
                // 会议时长至少1分钟，最长5小时
                if (minute > 5 * 60 || minute <= 0) {
                    // Checked only after the member and subject data pass, so data errors reach
                    // onError first. The allowed range is 1 to 300 minutes: 300 passes, while 0 or
                    // 301 throw.
                    throw new IllegalArgumentException("minute=" + minute + ",会议时长至少1分钟,最大5小时");
                }

                ReservationConferenceCreateTask mTask = new ReservationConferenceCreateTask(
                        conferenceCallBack, conference_type);

                String creator = Base64.encodeToString(StringUtils.getStringWithAppkey(account).getBytes(), Base64.DEFAULT);
                mTask.addNameValuePair("creator", creator);
                mTask.addNameValuePair("subject", conference_theme);
                String member = Base64.encodeToString(memberSB.toString().getBytes(), Base64.DEFAULT);
                mTask.addNameValuePair("member", member);
                // timeout carries the duration in minutes; unlike the instant request, no token or
                // version field is added.
                mTask.addNameValuePair("timeout", minute + "");
                mTask.addNameValuePair("type", conference_type + "");
                mTask.addNameValuePair("startTime",
                        startTime);
                // pin存在才设置pin
                if (!TextUtils.isEmpty(pin)) {
                    mTask.addNameValuePair("pin", pin);
                }

                if (3 == callType) {
                    mTask.addNameValuePair("video", "1");
                }

                String url = VoIPConfig.getConferenceCreateUrl();
                logger.w("url：" + url);

                // The reply is handled by ReservationConferenceCreateTask, which reports the
                // access code and conference id without dialing.
                mTask.execute(url);
            } else {
                // The message comes straight from checkConferenceData.
                conferenceCallBack.onError(errorMsg);
            }
        } else {
            conferenceCallBack.onError("创建会议人输入有误");
        }
    }

    /**
     * <p>
     * 分钟数转换成时间
     * </p>
     *
     * @param minutes
     * @return
     */
    private static String toTime(int minutes) {
        // 小时数
        int hours = minutes / 60;
        // 分钟数
        int minute = minutes % 60;
        StringBuilder time = new StringBuilder();
        time.append(hours).append(":")
                .append(minute > 9 ? minute : "0" + minute);
        return time.toString();
    }

    /**
     * <p>
     * 检查输入的密码是否合法，6位数字的返回true，其他返回false
     * </p>
     *
     * @param pin
     * @return
     */
    private static boolean checkPinValid(String pin) {
        // String.matches must cover the whole input, so this accepts exactly six ASCII digits:
        // "123456" is true, "12345" and "1234567" are false.
        return pin.matches("[0-9]{6}$");
    }

    /**
     * <p>
     * 查询与会人员状态
     * </p>
     *
     * @param conference_id
     * @param conferenceCallBack
     */
    public static void getConferenceMemberStatus(
            final VoIPConferenceCallBack conferenceCallBack,
            String conference_id) {
        // With a null callback nothing happens and no request is sent.
        if (null != conferenceCallBack) {
            if (TextUtils.isEmpty(conference_id)) {
                // An empty id is answered synchronously with null, without any network call.
                conferenceCallBack.onResult(null);
            } else {
                // The callback receives the server reply as raw text, unparsed.
                ConferenceMemberStatusTask mTask = new ConferenceMemberStatusTask(
                        conferenceCallBack);
                mTask.addNameValuePair("confId", conference_id);
                mTask.execute(VoIPConfig.getConferenceMemberStatusUrl());
            }
        }
    }

    /**
     * 查询会议状态
     *
     * @param conferenceStatusBack
     */
    public static void queryConferenceStatus(final QueryConferenceStatusBack conferenceStatusBack, String conference_theme) {
        // There is no null check on the callback here, and the second argument is sent as the
        // accessCode field.
        queryConferenceStatusTask mTask = new queryConferenceStatusTask(conferenceStatusBack);
        // The account is sent as stored, without getStringWithAppkey or Base64 applied.
        mTask.addNameValuePair("member", AccountSave.account);
        mTask.addNameValuePair("accessCode", conference_theme);

        String url = VoIPConfig.getQueryConferenceStatusUrl();

        mTask.execute(url);
    }

    /**
     * 根据会议代码获取会议内容
     *
     * @param username  用户名
     * @param conferNum 会议代码
     */

    public static void getMeetingInfo(String username, String conferNum, VoIPConferenceDataCallBack callBack) {
        // The task builds its own URL, and its doInBackground replaces the empty string given to
        // execute.
        GetMeetingInfoTask task = new GetMeetingInfoTask(username, conferNum, callBack);
        task.execute("");
    }

    /**
     * 获取会议事件
     */

    public static void getConferenceEvent(
            final VoIPConferenceMemberStatusCallBack2 conferenceCallBack,
            String eventid, int event_number) {
        // Unlike most methods here, an invalid account and a non-positive event count throw rather
        // than being reported through the callback.
        if (null == conferenceCallBack) {
            throw new NullPointerException();
        }
        String userName = AccountSave.account;
        if (!StringUtils.checkUserName(userName)) {
            throw new IllegalArgumentException("用户名无效!");
        }
        if (event_number <= 0) {
            throw new IllegalArgumentException("事件的数量必须大于0!");
        }

        ConferenceEventTask conferencEventTask = new ConferenceEventTask(
                conferenceCallBack);
        // The name goes through getStringWithAppkey but is not Base64-encoded.
        conferencEventTask.addNameValuePair("name",
                StringUtils.getStringWithAppkey(userName));
        conferencEventTask.addNameValuePair("size", "" + event_number);
        // eventid is treated as a query string and each of its pairs becomes an extra parameter.
        // For example, "eventid=7&page=2" adds (eventid, 7) and (page, 2), while a null or empty
        // eventid adds nothing.
        ArrayList<BasicNameValuePair> mValue = getBodyParams(eventid);
        if (null != mValue && mValue.size() > 0) {
            conferencEventTask.addNameValuePairs(mValue);
        }

        String url = VoIPConfig.getConferenceEventGetUrl();
        conferencEventTask.execute(url);
    }

    /**
     * 添加与会成员
     *
     * @param conferenceNumber    会议的接入号
     * @param inviteeMemberList   被邀请成员号码列表
     * @param inviteMembersCallBack 结果返回
     */
    public static void inviteMembersToConference(final String conferenceNumber,
                                                 final List<String> inviteeMemberList, final VoIP.CallBack inviteMembersCallBack) {
        // A null callback throws; validation messages go to onFailed with -1000.
        if (inviteMembersCallBack == null) {
            throw new NullPointerException();
        }

        StringBuffer invitees = new StringBuffer();
        // Invitees other than the current account are joined as "a|b|" and then Base64-encoded as
        // one value.
        String errorMsg = checkConferenceData(inviteeMemberList, invitees);
        if (errorMsg != null) {
            inviteMembersCallBack.onFailed(-1000, errorMsg);
            return;
        }

        ConferenceMembersAddTask mAsyncTask = new ConferenceMembersAddTask(
                inviteMembersCallBack);
        String inviteeNumber = Base64.encodeToString(invitees.toString().getBytes(), Base64.NO_WRAP);
        String creator = Base64.encodeToString(StringUtils.getStringWithAppkey(AccountSave.account).getBytes(), Base64.NO_WRAP);
        // The VoIPConfig template is filled by position: invitees, conference number as given (not
        // encoded), creator, token. Its placeholders must follow that order.
        String _url = String.format(VoIPConfig.getAddConferenceMembersUrl(),
                inviteeNumber, conferenceNumber, creator, VoIPEngine.getInstance().getUserPasswordEncrypted());
        // The same URL is logged with the token replaced by asterisks.
        logger.w("url:" + String.format(VoIPConfig.getAddConferenceMembersUrl(),
                inviteeNumber, conferenceNumber, creator, "******"));
        mAsyncTask.execute(_url);
    }

    /**
     * 删除与会成员
     *
     * @param member          被删除成员号码
     * @param kickMemberCallBack 成功或失败的回调
     */
    public static void kickMemberFromConference(final String conferenceNumber, final String member,
                                                final VoIP.CallBack kickMemberCallBack) {
        if (kickMemberCallBack == null) {
            throw new NullPointerException();
        }
        // An empty member name is reported through the callback, but a non-empty invalid one
        // throws.
        if (TextUtils.isEmpty(member)) {
            kickMemberCallBack.onFailed(-1000, "请输入要剔除会议成员的用户名");
            return;
        } else {
            if (!StringUtils.checkUserName(member)) {
                throw new IllegalArgumentException("剔除的会议成员用户名不合法");
            }
        }
        String _url = VoIPConfig.getKickMembersFromConferenceUrl();

        ConferenceMembersKickTask conferenceMembersKickTask = new ConferenceMembersKickTask(kickMemberCallBack);

        // The member is encoded as given, without getStringWithAppkey, while the creator below
        // goes through it.
        String delMemberEncode = Base64.encodeToString(member.getBytes(), Base64.NO_WRAP);
        String delCreatorEncode = Base64.encodeToString(StringUtils.getStringWithAppkey(AccountSave.account).getBytes(), Base64.NO_WRAP);
        String delAccessCode = Base64.encodeToString(String.valueOf(conferenceNumber).getBytes(), Base64.NO_WRAP);
        // Placeholder order: member, access code, creator, token. All but the token are unwrapped
        // Base64.
        String _url2 = String.format(_url, delMemberEncode, delAccessCode,
                delCreatorEncode, VoIPEngine.getInstance()
                        .getUserPasswordEncrypted());

        // The logged copy masks the token.
        logger.w("url:" + String.format(_url, delMemberEncode, delAccessCode,
                delCreatorEncode, "******"));
        conferenceMembersKickTask.execute(_url2);
    }

    /**
     * Splits a query-style string into name/value pairs, returning null rather than an empty list
     * for null or empty input. Trace for "a=1&b=&=x&c&d=2=3": "a=1" gives (a, 1); "b=" splits to
     * just "b" and gives (b, ""); "=x" has an empty key and is skipped; "c" gives (c, ""); "d=2=3"
     * keeps only the first value, (d, 2). Values are not URL-decoded.
     */
    public static ArrayList<BasicNameValuePair> getBodyParams(String strParams) {
        ArrayList<BasicNameValuePair> mValueArray = null;
        if (TextUtils.isEmpty(strParams)) {
            return mValueArray;
        }
        String[] _paramsArray = null;
        mValueArray = new ArrayList<BasicNameValuePair>();
        _paramsArray = strParams.split("&");
        // Empty segments, as produced by "&&" or a trailing "&", are skipped inside the loop.
        for (String _param : _paramsArray) {
            if (TextUtils.isEmpty(_param)) {
                continue;
            }
            String[] _keyValue = _param.split("=");
            if (null == _keyValue || _keyValue.length == 0) {
                continue;
            }
            String _key = "";
            String _value = "";
            if (_keyValue.length >= 1) {
                _key = _keyValue[0];
                if (TextUtils.isEmpty(_key)) {
                    continue;
                }
            }
            if (_keyValue.length >= 2) {
                _value = _keyValue[1];
                if (TextUtils.isEmpty(_value)) {
                    _value = "";
                }
            }
            mValueArray.add(new BasicNameValuePair(_key, _value));
        }
        return mValueArray;
    }

    /**
     * Returns the ASCII code of the dial-pad key's character. KEYCODE_0 to KEYCODE_9 give 48 to 57
     * ('0' to '9'), STAR gives 42 ('*') and POUND gives 35 ('#'). Any other key gives 0.
     */
    public static int converToAscii(int keycode) {
        int result_code = 0;
        switch (keycode) {
            case KeyEvent.KEYCODE_0:
                result_code = 48;
                break;
            case KeyEvent.KEYCODE_1:
                result_code = 49;
                break;
            case KeyEvent.KEYCODE_2:
                result_code = 50;
                break;
            case KeyEvent.KEYCODE_3:
                result_code = 51;
                break;
            case KeyEvent.KEYCODE_4:
                result_code = 52;
                break;
            case KeyEvent.KEYCODE_5:
                result_code = 53;
                break;
            case KeyEvent.KEYCODE_6:
                result_code = 54;
                break;
            case KeyEvent.KEYCODE_7:
                result_code = 55;
                break;
            case KeyEvent.KEYCODE_8:
                result_code = 56;
                break;
            case KeyEvent.KEYCODE_9:
                result_code = 57;
                break;
            case KeyEvent.KEYCODE_STAR:
                result_code = 42;
                break;
            case KeyEvent.KEYCODE_POUND:
                result_code = 35;
                break;
            default:
                break;
        }

        return result_code;
    }

    /**
     * Maps dial-pad keys to 0 to 11: digits to their own value, STAR to 10 and POUND to 11.
     * Unmapped keys also return 0, the same as KEYCODE_0, so a result of 0 cannot tell the two
     * apart.
     */
    public static int converToNum(int keycode) {
        int result_code = 0;
        switch (keycode) {
            case KeyEvent.KEYCODE_0:
                result_code = 0;
                break;
            case KeyEvent.KEYCODE_1:
                result_code = 1;
                break;
            case KeyEvent.KEYCODE_2:
                result_code = 2;
                break;
            case KeyEvent.KEYCODE_3:
                result_code = 3;
                break;
            case KeyEvent.KEYCODE_4:
                result_code = 4;
                break;
            case KeyEvent.KEYCODE_5:
                result_code = 5;
                break;
            case KeyEvent.KEYCODE_6:
                result_code = 6;
                break;
            case KeyEvent.KEYCODE_7:
                result_code = 7;
                break;
            case KeyEvent.KEYCODE_8:
                result_code = 8;
                break;
            case KeyEvent.KEYCODE_9:
                result_code = 9;
                break;
            case KeyEvent.KEYCODE_STAR:
                result_code = 10;
                break;
            case KeyEvent.KEYCODE_POUND:
                result_code = 11;
                break;
            default:
                break;
        }
        return result_code;
    }

    private static String UrlEncode(String source) {

        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String result = "";
        try {
            result = URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        return result;
    }


    /**
     * 会议切换高分辨率
     */

    public static void changeHighResolution(String userId, String accessCode, String memberUserId, VoIP.CallBack changeHighCallBack) {
        // Checks run in a fixed order and stop at the first failure: access code (-2001), user id
        // (-2003), member id (-2002), then token (-2005).
        if (changeHighCallBack == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(accessCode)) {
            changeHighCallBack.onFailed(-2001, "会议号为空");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            changeHighCallBack.onFailed(-2003, "用户id为空");
            return;
        }
        if (TextUtils.isEmpty(memberUserId)) {
            changeHighCallBack.onFailed(-2002, "成员id为空");
            return;
        }

        // The token is required here and is inserted into the URL unencoded.
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token)) {
            changeHighCallBack.onFailed(-2005, "token为空");
            return;
        }

        ChangeToHighResolutionTask changeToHighResolutionTask = new ChangeToHighResolutionTask(changeHighCallBack);
        String changeHighUrl = VoIPConfig.getChangeHighResolutionUrl();
        String userIdEncode = Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);
        String accessCodeEncode = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
        String memberIdEncode = Base64.encodeToString(memberUserId.getBytes(), Base64.NO_WRAP);
        // Placeholder order: user id, token, access code, the literal "1", member id. The three
        // ids are unwrapped Base64.
        String url = String.format(changeHighUrl, userIdEncode, token, accessCodeEncode, "1", memberIdEncode);
        changeToHighResolutionTask.execute(url);
    }

    //会议关闭
    public static void closeConference(String creatorUserId, String accessCode, VoIP.CallBack callBack) {
        // Failure codes follow the shared scheme: -2001 for an empty access code, -2004 for an
        // empty creator, -2005 for a missing token.
        if (callBack == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(accessCode)) {
            callBack.onFailed(-2001, "会议号为空");
            return;
        }
        if (TextUtils.isEmpty(creatorUserId)) {
            callBack.onFailed(-2004, "创建者id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token)) {
            callBack.onFailed(-2005, "token为空");
            return;
        }

        CloseMeetingTask closeMeetingTask = new CloseMeetingTask(callBack);
        String closeUrl = VoIPConfig.getCloseConferenceUrl();
        String accessCodeEncode = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
        String creatorEncode = Base64.encodeToString(creatorUserId.getBytes(), Base64.NO_WRAP);
        // Placeholder order: access code, creator, token.
        String url = String.format(closeUrl, accessCodeEncode, creatorEncode, token);

        closeMeetingTask.execute(url);
    }

    /**
     * 通过被邀请者号码查询会议
     * 其中：被邀请者为成员时才能获取到会议号
     */
    public static void searchOtherConferenceInfo(String userId, String creatorUserId, VoIPConferenceDataCallBack callBack) {
        // Checks the creator (-2004) before the user (-2003), then the token (-2005).
        if (callBack == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(creatorUserId)) {
            callBack.onFailed(-2004, "创建者id为空");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            callBack.onFailed(-2003, "用户id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token)) {
            callBack.onFailed(-2005, "token为空");
            return;
        }
        String searchConferenceInfoUrl = VoIPConfig.getSearchOtherConferenceInfoUrl();
        String creatorEncode = Base64.encodeToString(creatorUserId.getBytes(), Base64.NO_WRAP);
        String memberEncode = Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);
        // userId fills the first slot as the member and creatorUserId the second. The reply goes
        // to SearchConferenceByMember, which hands back a single conference.
        String url = String.format(searchConferenceInfoUrl, memberEncode, creatorEncode, token);
        SearchConferenceByMember searchConferenceByMember = new SearchConferenceByMember(callBack);

        searchConferenceByMember.execute(url);
    }

    /**
     * 获取用户自己创建的会议列表
     */
    public static void getMyConferenceList(String userId, VoIPConferenceDataListCallBack callBack) {
        // Needs only a user id (-2003) and a token (-2005).
        if (callBack == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(userId)) {
            callBack.onFailed(-2003, "用户id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token)) {
            callBack.onFailed(-2005, "token为空");
            return;
        }
        String getMyConferListUrl = VoIPConfig.getMyConferenceListUrl();
        String memberEncode = Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);
        // Placeholder order: member, token.
        String url = String.format(getMyConferListUrl, memberEncode, token);
        GetMySelfMeetingsTask getMySelfMeetingsTask = new GetMySelfMeetingsTask(callBack);

        getMySelfMeetingsTask.execute(url);
    }

    /**
     * 锁定会议
     */
    public static void lockConference(String creatorUserId, String accessCode, String lock, VoIP.CallBack callBack) {
        // lock is inserted into the URL as given, with no encoding or checks.
        if (callBack == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(accessCode)) {
            callBack.onFailed(-2001, "会议号为空");
            return;
        }
        if (TextUtils.isEmpty(creatorUserId)) {
            callBack.onFailed(-2004, "创建者id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token)) {
            callBack.onFailed(-2005, "token为空");
            return;
        }

        LockMeetingTask lockMeetingTask = new LockMeetingTask(callBack);
        String lockUrl = VoIPConfig.getLockConferenceUrl();
        String accessCodeEncode = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
        String creatorEncode = Base64.encodeToString(creatorUserId.getBytes(), Base64.NO_WRAP);
        // Placeholder order: access code, creator, lock, token.
        String url = String.format(lockUrl, accessCodeEncode, creatorEncode, lock, token);

        lockMeetingTask.execute(url);
    }

    /**
     * 禁言与会人员成员
     */
    public static void setMemberMute(String memberUserId, String accessCode, String creatorUserId, String mute, VoIP.CallBack callBack) {
        // Checks access code (-2001), member (-2002), creator (-2004) and token (-2005) in that
        // order; mute is passed through unchecked.
        if (callBack == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(accessCode)) {
            callBack.onFailed(-2001, "会议号为空");
            return;
        }
        if (TextUtils.isEmpty(memberUserId)) {
            callBack.onFailed(-2002, "成员id为空");
            return;
        }
        if (TextUtils.isEmpty(creatorUserId)) {
            callBack.onFailed(-2004, "创建者id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token)) {
            callBack.onFailed(-2005, "token为空");
            return;
        }
        String muteUrl = VoIPConfig.getMemberMuteUrl();
        String accessCodeEncode = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
        String creatorEncode = Base64.encodeToString(creatorUserId.getBytes(), Base64.NO_WRAP);
        String memberEncode = Base64.encodeToString(memberUserId.getBytes(), Base64.NO_WRAP);
        // Placeholder order: access code, member, creator, mute, token.
        String url = String.format(muteUrl, accessCodeEncode, memberEncode,
                creatorEncode, mute, token);

        SetMemberMuteTask setMemberMuteTask = new SetMemberMuteTask(callBack);

        setMemberMuteTask.execute(url);
    }

    /**
     * Reports the mute request's outcome. An empty reply gives 100 and a JSON "code" of 0 gives
     * onSuccess. Any other code is forwarded to onFailed, and unparsable JSON or a missing "code"
     * gives -2.
     */
    private static class SetMemberMuteTask extends HttpGetTask {

        private VoIP.CallBack callBack;

        public SetMemberMuteTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                callBack.onFailed(100, "禁言失败");
            } else {
                logger.d("SetMemberMuteTask 返回数据:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed(code, "禁言失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "禁言失败");
                }

            }
        }
    }

    /**
     * Same reply handling as SetMemberMuteTask: 100 for an empty reply, the server code on
     * failure, -2 for parse errors.
     */
    private static class LockMeetingTask extends HttpGetTask {

        private VoIP.CallBack callBack;

        public LockMeetingTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                callBack.onFailed(100, "会议锁定失败，无返回值");
            } else {
                logger.d("LockMeetingTask 返回数据:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed(code, "error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }

    /**
     * Turns the list reply into ConferenceData objects. Code -1002 yields onSuccess with an empty
     * list rather than a failure.
     */
    private static class GetMySelfMeetingsTask extends HttpGetTask {

        private VoIPConferenceDataListCallBack callBack;

        public GetMySelfMeetingsTask(VoIPConferenceDataListCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                callBack.onFailed(100, "获取会议列表失败，无返回值");
            } else {
                List<ConferenceData> mList = new ArrayList<ConferenceData>();
                logger.d("GetMySelfMeetingsTask 返回数据:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        // A missing "content" array throws JSONException and ends in onFailed(-2).
                        JSONArray array = obj.getJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject content = (JSONObject) array.get(i);
                            // accessCode and creator arrive Base64-encoded. An entry whose decoded
                            // access code is empty, including one with no accessCode field, is
                            // skipped.
                            String accessCode = new String(Base64.decode(content.optString("accessCode"), Base64.DEFAULT));
                            if (!TextUtils.isEmpty(accessCode)) {
                                String creator = new String(Base64.decode(content.optString("creator"), Base64.DEFAULT));
                                // lock and video are read as ints, 0 when absent, and passed on as
                                // strings.
                                ConferenceData data = new ConferenceData(accessCode,
                                        content.optString("subject"), creator,
                                        content.optString("startTime"),
                                        "" + content.optInt("lock"), "" + content.optInt("video"));
                                mList.add(data);
                            }
                        }
                        callBack.onSuccess(mList);
                    } else if (code == -1002) {
                        //用户没有创建会议
                        callBack.onSuccess(mList);
                    } else {
                        callBack.onFailed(code, "error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }

    /**
     * Parses the search reply but delivers only the first conference through onSuccess. Unlike the
     * other GET tasks, it does not call super.onPostExecute.
     */
    private static class SearchConferenceByMember extends HttpGetTask {

        private VoIPConferenceDataCallBack callBack;

        /**
         * Filled from the single reply this task parses.
         */
        private List<ConferenceData> list = new ArrayList<ConferenceData>();

        public SearchConferenceByMember(VoIPConferenceDataCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                callBack.onFailed(100, "查询无返回值");
            } else {

                try {
                    JSONObject rootObject = new JSONObject(result);
                    // code is compared as a string, so optString turns a numeric 0 into "0" and it
                    // still matches.
                    String code = rootObject.optString("code");
                    if ("0".equals(code)) {
                        // content is read as text and parsed again, which works whether the server
                        // sends an array or a string holding one.
                        JSONArray jsonArray = new JSONArray(rootObject.optString("content"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            list.add(JsonObjectToConferenceData(object));
                        }
                        // An empty array is reported the same way as code -1002.
                        if (list.size() > 0) {
                            callBack.onSuccess(list.get(0));
                        } else {
                            callBack.onFailed(-1002, "此会议不存在");
                        }
                    } else if ("-1002".equals(code)) {
                        callBack.onFailed(-1002, "此会议不存在");
                    } else {
                        // For other codes the numeric value is forwarded, falling back to -2 when
                        // "code" is not an int.
                        callBack.onFailed(rootObject.optInt("code", -2), "查询失败");
                    }
                } catch (Exception e) {
                    // Any exception, not only JSONException, is reported as -2.
                    e.printStackTrace();
                    callBack.onFailed(-2, "查询失败");
                }
            }
        }

        /**
         * A missing lock defaults to "0" and a missing video to "1". accessCode and creator are
         * Base64-decoded, giving "" when absent.
         */
        private ConferenceData JsonObjectToConferenceData(JSONObject object) {
            String accessCode = new String(Base64.decode(object.optString("accessCode"), Base64.DEFAULT));
            String creator = new String(Base64.decode(object.optString("creator"), Base64.DEFAULT));
            String subject = object.optString("subject");
            String startTime = object.optString("startTime");
            String lock = object.optString("lock", "0");
            String video = object.optString("video", "1");
            return new ConferenceData(accessCode, subject, creator, startTime, lock, video);
        }
    }

    /**
     * Same reply handling as SetMemberMuteTask: 100 for no reply, the server code on failure, -2
     * on parse errors.
     */
    private static class CloseMeetingTask extends HttpGetTask {

        private VoIP.CallBack callBack;

        public CloseMeetingTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                callBack.onFailed(100, "会议结束失败，无返回值");
            } else {
                logger.d("CloseMeetingTask 返回数据:" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed(code, "error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }

    /**
     * The raw reply is logged before any check. Results map as in the other GET tasks: 0 is
     * success, 100 means an empty reply, other codes are forwarded, and -2 means a parse error.
     */
    private static class ChangeToHighResolutionTask extends HttpGetTask {
        private VoIP.CallBack callBack;

        public ChangeToHighResolutionTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            logger.d("ChangeToHighResolutionTask 返回数据:" + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed(code, "切换高分辨率失败");
                    }
                } else {
                    callBack.onFailed(100, "切换高分辨率失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onFailed(-2, "切换高分辨率失败");
            }
        }
    }

    /**
     * Handles the kick reply. Code 1 is reported for three cases: an empty reply, a
     * server-reported download failure and any exception while parsing.
     */
    private static class ConferenceMembersKickTask extends HttpGetTask {

        /**
         * Hides the outer logger inside this class.
         */
        private static final MyLogger logger = MyLogger.getLogger(
                "ConferenceMembersKickTask");

        private VoIP.CallBack callBack = null;

        public ConferenceMembersKickTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (TextUtils.isEmpty(result)) {
                    callBack.onFailed(1, "剔除会议成员失败，无返回值");
                    return;
                } else {

                    // 返回数据result格式：JSON
                    // code: 0 成功
                    // 1 下载失败
                    // code = -1000 参数校验失败
                    int _code = new JSONObject(result).getInt("code");
                    // Known codes get specific messages; any other non-zero code is forwarded with
                    // a generic message.
                    if (_code == 0) {
                        // 剔除成功
                        callBack.onSuccess();
                    } else if (_code == 1) {
                        callBack.onFailed(1, "剔除会议成员失败，下载失败");
                    } else if (_code == -1000) {
                        callBack.onFailed(-1000, "剔除会议成员失败，参数校检失败");
                    } else if (_code == -1003) {
                        callBack.onFailed(-1003, "剔除会议成员失败，只有会议创建者才有权限");
                    } else {
                        callBack.onFailed(_code, "剔除会议成员失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Catches every exception, not only JSON errors.
                callBack.onFailed(1, "解析出错");
            }
        }
    }

    /**
     * Same structure as the kick task, with added messages for -1002 and -1004. Code 1 again
     * covers empty replies, download failures and parse errors.
     */
    private static class ConferenceMembersAddTask extends HttpGetTask {

        private static final MyLogger logger = MyLogger.getLogger(
                "ConferenceMembersAddTask");

        private VoIP.CallBack callBack = null;

        public ConferenceMembersAddTask(VoIP.CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            logger.w("ConferenceMembersAddTask  result:" + result);

            try {
                if (TextUtils.isEmpty(result)) {
                    callBack.onFailed(1, "邀请会议成员失败，无返回值");
                    return;
                } else {

                    //  返回数据result格式：JSON
                    // code: 0 成功
                    //       1 下载失败
                    // code = -1000 参数校检失败
                    int _code = new JSONObject(result).getInt("code");
                    if (_code == 0) {
                        // 邀请成功
                        callBack.onSuccess();
                    } else if (_code == 1) {
                        callBack.onFailed(1, "邀请会议成员失败，下载失败");
                    } else if (_code == -1000) {
                        callBack.onFailed(-1000, "邀请会议成员失败，参数校检失败");
                    } else if (_code == -1002) {
                        callBack.onFailed(-1002, "邀请会议成员失败,指定的会议不存在 ");
                    } else if (_code == -1004) {
                        callBack.onFailed(-1004, "邀请会议成员失败,会议成员人数达到最大值 ");
                    } else {
                        callBack.onFailed(_code, "邀请会议成员失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onFailed(1, "解析出错");
            }
        }
    }

    /***
     * 根据会议代码获取会议内容
     *
     * @param username  用户名
     * @param conferNum 会议代码
     */
    private static class GetMeetingInfoTask extends HttpGetTask {

        /**
         * Used only as a prefix in the URL log line.
         */
        private static final String TAG = "GetMeetingInfoTask";

        private String username;
        private String conferNum;
        private VoIPConferenceDataCallBack callBack;

        private GetMeetingInfoTask(String username, String conferNum, VoIPConferenceDataCallBack callBack) {
            this.username = username;
            this.callBack = callBack;
            this.conferNum = conferNum;
        }

        /**
         * Builds an https URL on the host from VoIPConfig.getAddressConfer(). The member goes
         * through getStringWithAppkey and Base64, the access code through Base64. The token is
         * appended last, so the log line can show the URL with the token masked. conferNum and
         * username must be non-null, or getBytes and getStringWithAppkey are called on null.
         */
        private String getUrl() {
            String accessCodeEncode = Base64.encodeToString(conferNum.getBytes(), Base64.NO_WRAP);
            String memberEncode = Base64.encodeToString(StringUtils.getStringWithAppkey(username).getBytes(), Base64.NO_WRAP);
            StringBuilder sb = new StringBuilder();
            sb.append("https://").append(VoIPConfig.getAddressConfer()).append("/conference/api/getMeetInfo.action?member="
                    + memberEncode + "&accessCode=" + accessCodeEncode);
            logger.i(TAG + ", " + sb.toString() + "&token=******");
            sb.append("&token=" + VoIPEngine.getInstance().getUserPasswordEncrypted());
            return sb.toString();
        }

        /**
         * Overwrites params[0] with the generated URL before the base class runs, so execute must
         * be given at least one argument, but its value is ignored.
         */
        @Override
        protected String doInBackground(String... params) {
            // 请求地址在后台线程中生成
            params[0] = getUrl();
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result)) {
                callBack.onFailed(100, "会议详情获取失败，无返回值");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        // On code 0, accessCode, creator and each member's phone are
                        // Base64-decoded. A missing "members" array throws and becomes
                        // onFailed(-2).
                        String conferNum = new String(Base64.decode(obj.optString("accessCode"), Base64.DEFAULT));
                        String creator = new String(Base64.decode(obj.optString("creator"), Base64.DEFAULT));
                        String conferName = obj.optString("subject");
                        int isLock = obj.optInt("lock");
                        String startTime = obj.optString("startTime");
                        JSONArray membersArray = obj.getJSONArray("members");
                        List<MediaMember> conferMemberList = new ArrayList<MediaMember>();
                        for (int i = 0; i < membersArray.length(); i++) {
                            JSONObject memberObject = membersArray.getJSONObject(i);
                            String status = memberObject.optString("status");
                            int audio_mute = memberObject.optInt("mute");
                            int cs_call = memberObject.optInt("cs_call");
                            memberObject.optString("videossrc");
                            String memberWithKeyPhone = new String(Base64.decode(memberObject.optString("phone"), Base64.DEFAULT));
                            // Each MediaMember gets the phone with getStringWithOutAppKey applied
                            // and also the decoded phone as received.
                            MediaMember member = new MediaMember(StringUtils.getStringWithOutAppKey(memberWithKeyPhone),
                                    status, audio_mute, cs_call, "", memberWithKeyPhone);
                            conferMemberList.add(member);
                        }
                        // The video slot gets a fixed "3" instead of a value from the reply, and
                        // lock is converted from int to string.
                        ConferenceData conferenceData = new ConferenceData(conferNum, conferName, creator, startTime, "" + isLock, "3");
                        conferenceData.setMediaMembers(conferMemberList);
                        callBack.onSuccess(conferenceData);
                    } else {
                        callBack.onFailed(code, "会议详情获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "会议详情获取失败");
                }
            }
        }
    }

    /**
     * 查询会议状态
     */

    private static class queryConferenceStatusTask extends HttpPostTask {
        private QueryConferenceStatusBack callBack = null;

        public queryConferenceStatusTask(QueryConferenceStatusBack conferenceCallBack) {
            this.callBack = conferenceCallBack;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fresh list is built for each reply and delivered only on code 0.
            List<Member> _members = new ArrayList<Member>();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = json.getJSONArray("members");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Null entries and entries with an empty phone are skipped. A missing
                            // phone or status key throws JSONException, which abandons the whole
                            // list with onFail(-2).
                            JSONObject eventJsonObject = (JSONObject) jsonArray.opt(i);
                            if (null == eventJsonObject) {
                                continue;
                            }

                            String _userName = eventJsonObject.getString("phone");
                            if (TextUtils.isEmpty(_userName)) {
                                continue;
                            }
                            String _status = eventJsonObject.getString("status");
                            Member _member = new Member();
                            _member.setUserName(_userName);
                            // A member counts as joined only when status parses to 1: "1" gives
                            // true, while "0" or "2" give false.
                            if (Integer.parseInt(_status) == 1) {
                                _member.setJoined(true);
                            } else {
                                _member.setJoined(false);
                            }
                            _members.add(_member);
                        }
                        callBack.onSuccess(_members);
                    } else {

                        callBack.onFail(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFail(-2);
                }
            } else {

                // An empty reply is reported as -1007.
                callBack.onFail(-1007);
            }
        }
    }


    /**
     * <p>
     * 查询与会人员状态
     * </p>
     */
    private static class ConferenceMemberStatusTask extends HttpPostTask {

        private VoIPConferenceCallBack callBack = null;

        public ConferenceMemberStatusTask(VoIPConferenceCallBack conferenceCallBack) {
            this.callBack = conferenceCallBack;
        }

        @Override
        protected void onPostExecute(String result) {
            // Passes the reply through unparsed, even when it is null or empty, and then calls
            // closeHttpConnection.
            callBack.onResult(result);

            closeHttpConnection();
        }

    }

    /**
     * Maps the reservation reply to the callback. Code 0 gives onSuccess with accessCode read as
     * an int plus the confId string. The listed error codes get specific messages, and any other
     * code is included in a generic message.
     */
    private static class ReservationConferenceCreateTask extends HttpPostTask {

        private VoIPReservationConferenceCallBack callBack = null;
        private int type = 1;

        public ReservationConferenceCreateTask(
                VoIPReservationConferenceCallBack conferenceCallBack, int type) {
            this.callBack = conferenceCallBack;
            this.type = type;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (TextUtils.isEmpty(result)) {
                    callBack.onError("会议创建失败，无返回值");
                    return;
                }

                JSONObject obj = new JSONObject(result);
                int _code = obj.getInt("code");
                if (_code == 0) {
                    logger.d("result:" + result);
                    callBack.onSuccess(obj.optInt("accessCode"),
                            obj.optString("confId"));
                } else if (_code == -1006) {
                    callBack.onError("会议创建失败，预约的开始时间早于当前网络时间");
                } else if (_code == 6) {
                    callBack.onError("会议创建失败，会议主题出错");
                } else if (_code == 5) {
                    callBack.onError("会议创建失败，没有创建者");
                } else if (_code == -1005) {
                    callBack.onError("会议创建失败,会议开始的时间格式不对");
                } else if (_code == -1001) {
                    callBack.onError("无空闲接入号");
                } else {
                    callBack.onError("会议创建失败，return code :" + _code);
                }
            } catch (JSONException e) {
                // Covers invalid JSON and a missing "code".
                callBack.onError("会议创建失败，字符串解析出错");
                e.printStackTrace();
            }

            closeHttpConnection();
        }

    }

    /**
     * Handles the instant-create reply and, on success, dials into the new conference before
     * informing the caller.
     */
    private static class InstantConferenceCreateTask extends HttpPostTask {

        private VoIPInstantConferenceCallBack callBack = null;
        private int type = 1;
        private int callType = 1;

        InstantConferenceCreateTask(
                VoIPInstantConferenceCallBack conferenceCallBack, int callType,
                int type) {
            this.callBack = conferenceCallBack;
            this.type = type;
            this.callType = callType;
        }

        @Override
        protected void onPostExecute(String result) {
            // 根据返回code，拨入对应会议
            try {
                if (TextUtils.isEmpty(result)) {
                    callBack.onError("会议创建失败，无返回值");
                    return;
                }

                logger.e("返回数据:" + result);
                JSONObject obj = new JSONObject(result);
                int _code = obj.getInt("code");
                if (_code == 0) {
                    // cs_time is required on success; without it getInt throws and the caller gets
                    // the parse-error message instead of a call.
                    int cstime = obj.getInt("cs_time");
                    // Unlike the reservation reply, the access code arrives Base64-encoded and is
                    // decoded to get the number to dial.
                    String accessCodeDecode = new String(Base64.decode(obj.optString("accessCode"), Base64.DEFAULT));
                    String accessCode = accessCodeDecode;

                    // Dials the access code using the callType the create method received.
                    int calloutResult = CMVoIPManager.getInstance().callOut(accessCode,
                            callType, null);
                    logger.e("calloutResult:" + calloutResult);
                    // Any non-negative result counts as success and goes to onSuccess together
                    // with the access code, confId and cs_time. -2, -3 and -5 get specific
                    // messages, and other negative results a generic one.
                    if (calloutResult >= 0) {
                        callBack.onSuccess(calloutResult, accessCode,
                                obj.optString("confId"), cstime);

                    } else if (calloutResult == -2) {
                        callBack.onError("会议创建失败,非空闲状态(-2)");
                    } else if (calloutResult == -3) {
                        callBack.onError("会议创建失败,未连接成功(-3)");
                    } else if (calloutResult == -5) {
                        callBack.onError("会议创建失败,未初始化(-5)");
                    } else {
                        callBack.onError("会议创建失败,接口调用失败");
                    }

                } else if (_code == -1006) {
                    callBack.onError("会议创建失败，预约的开始时间早于当前网络时间");
                } else if (_code == 6) {
                    callBack.onError("会议创建失败，会议主题出错");
                } else if (_code == 5) {
                    callBack.onError("会议创建失败，没有创建者");
                } else if (_code == -1005) {
                    callBack.onError("会议创建失败,会议开始的时间格式不对");
                } else if (_code == -1001) {
                    callBack.onError("无空闲接入号");
                } else {
                    callBack.onError("会议创建失败，return code :" + _code);
                }
            } catch (JSONException e) {
                callBack.onError("会议创建失败，字符串解析出错");
                e.printStackTrace();
            }
            // Reached after every branch that does not return early, including the catch.
            closeHttpConnection();
        }

    }
}
