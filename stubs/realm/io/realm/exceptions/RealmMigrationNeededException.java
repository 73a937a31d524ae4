// Stand-in for Realm 0.87 (see io/realm/Realm.java): a table that does not match its class.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    /**
     * @param path the Realm file whose table does not match
     */
    public RealmMigrationNeededException(String path, String detailMessage) {
        super(detailMessage + " (" + path + ")");
    }
}
