package com.obvalin.digitallife.ui.models;

import com.obvalin.digitallife.db.DLLoginInfoDB;
import com.obvalin.digitallife.db.DlMessageDb;

/**
 * The logged-in user, kept in memory and in DLLoginInfoDB. getInstance() is null while logged out.
 */
public class LoginInfo {

    public DlUserInfo userInfo;
    public long userId;
    public String token;

    private static LoginInfo _instance;

    /**
     * Loads the stored login, if any (called once from DLApplication.onCreate).
     */
    public static synchronized void initialize() {
        _instance = DLLoginInfoDB.getLoginInfo();
    }

    public static synchronized LoginInfo getInstance() {
        return _instance;
    }

    /**
     * Called from the network threads. Another user's login replaces the stored row (update() would
     * add a second one) and closes the previous user's message database.
     */
    public static synchronized void saveInstance(LoginInfo loginInfo) {
        LoginInfo stored = DLLoginInfoDB.getLoginInfo();
        if (stored != null && stored.userId != loginInfo.userId) {
            DLLoginInfoDB.logoff();
            DlMessageDb.dispose();
        }
        _instance = loginInfo;
        DLLoginInfoDB.update(loginInfo);
    }

    public static synchronized void logoff() {
        _instance = null;
        DLLoginInfoDB.logoff();
        DlMessageDb.dispose();
    }
}
