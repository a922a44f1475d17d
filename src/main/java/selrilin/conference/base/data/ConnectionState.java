/*
 * Event object that carries one integer status code, matching the 8001 to 8006 constants, plus a
 * string flag key.
 */
package selrilin.conference.base.data;

/** 连接状态消息类,应用内广播
 * <p/>
 * 编码情况如下:<br>
 * 8001:账号冲突<br/>
 * 8002:账号被删<br/>
 * 8003:账号连接中断<br/>
 * 8004:网络连接成功<br/>
 * 8005:登录成功，
 * 8006:登录失败
 */
public class ConnectionState {
    public static final int CONNECT_ACCOUNT_CONFLICT = 8001;
    public static final int CONNECT_ACCOUNT_DESTROYED = 8002;
    public static final int CONNECT_DISCONNECTED = 8003;
    public static final int CONNECT_SUCCEED = 8004;
    public static final int LOGIN_SUCCEED = 8005;
    public static final int LOGIN_FAILED = 8006;

    public static final String  CONNECT_ACCOUNT_CONFLICT_FLAG  ="connectAccountConflictFlag";
    /** 编码code */
    public int code;

    public ConnectionState(int code) {
        // The code is stored as given, with no check against the known constants.
        this.code = code;
    }
}
