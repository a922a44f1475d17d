/*
 * Holds the SQLite file name, the five table names and the CREATE TABLE statements built from
 * them. DbManager runs these statements once at setup. The helper classes read rows with "select
 * *" and fixed column positions, so the column order written here is part of what those readers
 * depend on.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.database;

public class DBConstant {
    public static final String TABLENAME_GROUP_TEMPLATE = "group_template_new";
    public static final String TABLENAME_GROUP_TEMPLATE_MEMBER = "group_template_member_new";
    public static final String TABLENAME_MESSAGE_TEMPLATE = "message_template";
    public static final String TABLENAME_THREAD = "thread_db";
    public static final String TABLENAME_SMS = "sms_db";
    public static final String DB_NAME = "gtgj_sdk.db";

    /**
     * Columns in order are id, count, member, name, thread_id and extend_body, at positions 0 to
     * 5. The id column has no AUTOINCREMENT because GroupTemplateDbHelper.insert supplies it.
     * Positions 0 to 4 match that helper's INDEX_OF constants, and extend_body is neither written
     * nor read there.
     */
    public static final String CREATE_TABLE_GROUP_TEMPLATE = "CREATE TABLE " +TABLENAME_GROUP_TEMPLATE+"("
            +"id"  +" INTEGER PRIMARY KEY,"
            + "count" + " INTEGER,"
            + "member" + " TEXT,"
            + "name" + " TEXT,"
            + "thread_id" + " TEXT,"
            + "extend_body" + " TEXT"+")";

    /**
     * Positions 0 to 10 match GroupTemplateMemberDbHelper's INDEX_OF constants, and extend_body
     * sits at 11 unread. The three selection flags are INTEGER columns holding 1 for true and 0
     * for false.
     */
    public static final String CREATE_TABLE_GROUP_TEMPLATE_MEMBER = "CREATE TABLE " + TABLENAME_GROUP_TEMPLATE_MEMBER +"("
            +"id"   +" INTEGER PRIMARY KEY,"
            + "temp_id" + " INTEGER,"
            + "number" + " TEXT,"
            + "name" + " TEXT,"
            + "isFullNameSelected" + " INTEGER,"
            + "isGivenNameSelected" + " INTEGER,"
            + "hasPriview" + " INTEGER,"
            + "fullName" + " TEXT,"
            + "givenName" + " TEXT,"
            + "callName" + " TEXT,"
            + "show_text" + " TEXT,"
            + "extend_body" + " TEXT"+")";

    /**
     * The id column is AUTOINCREMENT, so MessageTempLateDbHelper.insert leaves it out and SQLite
     * assigns it. Unlike the group tables, temp_id here is TEXT.
     */
    public static final String CREATE_TABLE_MESSAGE_TEMPLATE = "CREATE TABLE " + TABLENAME_MESSAGE_TEMPLATE+"("
            +"id"   +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "temp_id" +" TEXT,"
            + "body" + " TEXT,"
            + "img_url" + " TEXT,"
            + "small_img_url" + " TEXT,"
            + "color" + " TEXT" + ")";

    /**
     * Each row has a date, a message count, read and unread counters, and send and message type
     * codes, all stored as INTEGER.
     */
    public static final String CREATE_TABLE_THREAD = "CREATE TABLE " + TABLENAME_THREAD +"("
            +"id"   +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "date"  +" INTEGER,"
            + "message_count"+" INTEGER,"
            + "body" +" TEXT,"
            + "address"+" TEXT,"
            + "read" +" INTEGER,"
            + "send_type"+" INTEGER,"
            + "message_type"+" INTEGER,"
            + "unread_count"+" INTEGER,"
            + "extend_body"+" TEXT"+")";

    /**
     * This table mirrors the thread table's columns. It drops message_count and unread_count and
     * adds an INTEGER thread_id and a send_status code.
     */
    public static final String CREATE_TABLE_SMS = "CREATE TABLE " + TABLENAME_SMS +"("
            +"id"   +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "thread_id"  +" INTEGER,"
            + "date"+" INTEGER,"
            + "body" +" TEXT,"
            + "address"+" TEXT,"
            + "read" +" INTEGER,"
            + "send_type"+" INTEGER,"
            + "message_type"+" INTEGER,"
            + "send_status"+" INTEGER,"
            + "extend_body"+" TEXT"+")";
}
