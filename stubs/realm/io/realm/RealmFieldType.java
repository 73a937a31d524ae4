// Stand-in for Realm 0.87 (see Realm.java): the column types the proxies use.
package io.realm;

public enum RealmFieldType {
    STRING, BOOLEAN, DOUBLE, INTEGER
}
