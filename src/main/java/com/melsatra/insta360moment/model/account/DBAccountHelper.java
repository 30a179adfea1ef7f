/*
 * Saves a server account into the local Realm database as a DBUserInfo row keyed by the account's
 * id, creating the row when none exists yet. The lookup, update and write all run inside one Realm
 * transaction, which is cancelled if any step throws.
 */
package com.melsatra.insta360moment.model.account;

import com.melsatra.insta360moment.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360moment.ui.community.bean.dbstruct.DBUserInfo;
import com.melsatra.insta360moment.util.Logger;

import io.realm.Realm;

public class DBAccountHelper {

    private static final Logger sLogger = Logger.getLogger(DBAccountHelper.class);

    static public void dbAddOrUpdateUserInfo(Realm realm, ApiAccount apiAccount) {
        try {
            realm.beginTransaction();
            int userId = apiAccount.id;
            // The lookup runs after beginTransaction, so the row read here and the row written
            // below belong to the same write transaction.
            DBUserInfo realmUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            if (null == realmUserInfo) {
                realmUserInfo = new DBUserInfo(userId);
            }
            realmUserInfo.setApiAccount(apiAccount);
            realm.copyToRealmOrUpdate(realmUserInfo);
            realm.commitTransaction();
        }
        catch (Exception e) {
            // Cancels only if the transaction is still open, so a throw from beginTransaction
            // itself does not lead to a second error; the exception is then printed and not
            // rethrown, so the caller gets no signal.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }
}
