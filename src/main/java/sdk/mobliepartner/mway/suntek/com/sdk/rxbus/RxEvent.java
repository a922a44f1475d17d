/*
 * String keys for events posted through RxBus; the group-template id update key is posted with a
 * GroupTemplateDB payload after local saving.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.rxbus;

public class RxEvent {

    //群发模板是否展示
    public static final String EVENT_GROUP_TEMP_FRAGMENT_VISIABLE = "event_group_temp_fragment_visiable";
    //刷新群发模板
    public static final String EVENT_REFRESH_GROUP_TEMP = "REFRESH_GROUP_TEMP";
    //跟新群发模板的id
    public static final String EVENT_UPDATE_GROUP_TEMP_ID = "event_update_group_temp_id";

    //普通刷新
    public static final String EVENT_REFERSH = "refresh";

}
