// Stand-in for Realm 0.87 (see Realm.java): the base of model classes. A managed object is a
// proxy bound to a row of its Realm.
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    public boolean isValid() {
        return row != null;
    }
}
