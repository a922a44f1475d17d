/*
 * Mutable holder of three public int fields, each defaulting to zero.
 */
package selrilin.conference.base.data;

/**语音，视屏呼叫切换事件
 *
 *session 会话ID
 */

public class SwitchEvent {
    public int state;
    public int callType;
    public int session;
}
