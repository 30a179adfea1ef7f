package com.melsatra.insta360moment.ui.community.bean.dbstruct;

import com.melsatra.insta360moment.model.api.airresult.struct.ApiAccount;

/**
 * Locally kept copy of one user's account, keyed by userId (DBAccountHelper).
 */
public class DBUserInfo {

    private int userId;
    private ApiAccount mApiAccount;

    public DBUserInfo() {
    }

    public DBUserInfo(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public ApiAccount getApiAccount() {
        return mApiAccount;
    }

    public void setApiAccount(ApiAccount apiAccount) {
        mApiAccount = apiAccount;
    }
}
