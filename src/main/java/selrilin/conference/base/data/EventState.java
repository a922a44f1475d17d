package selrilin.conference.base.data;

/**
 * A state relayed by SelriLinService over EventBus: a login failure code, 90011 incoming call,
 * 90004-90007 conference closed/kicked/updated/muted with the conference id and its detail, 90016
 * a received video size on a channel.
 */
public class EventState {
    public int code;
    public String content;
    public String extra;
    public int channel;
    public int width;
    public int height;

    public EventState(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public EventState(int code, String content, String extra) {
        this(code, content);
        this.extra = extra;
    }

    public EventState(int code, int channel, int width, int height) {
        this.code = code;
        this.channel = channel;
        this.width = width;
        this.height = height;
    }
}
