/*
 * Holds one entry of the server's template catalogue as read from JSON. The client marks entries
 * it already has with setHadDownload.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.model;

/**
 * One SMS template of the server's catalogue (/cmcm/smsTemplate). hadDownload is kept by the client only.
 */
public class AllSmsTemplateResp {
    private String templateSn;
    private String content;
    private String type;
    private String url;
    /**
     * Has no setter; it is filled only when the JSON is read.
     */
    private String name;
    /**
     * transient makes Gson skip this field both ways, so it is never read from the reply or sent
     * back. It starts false for every entry that is read.
     */
    private transient boolean hadDownload;

    public String getTemplateSn() {
        return templateSn;
    }

    public void setTemplateSn(String templateSn) {
        this.templateSn = templateSn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public boolean isHadDownload() {
        return hadDownload;
    }

    public void setHadDownload(boolean hadDownload) {
        this.hadDownload = hadDownload;
    }
}
