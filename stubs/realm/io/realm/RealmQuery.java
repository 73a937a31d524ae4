// Stand-in for Realm 0.87 (see Realm.java): a query over one class's table.
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<Long, String> conditions = new LinkedHashMap<Long, String>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Long columnIndex = realm.schema.getColumnInfo(clazz).getIndicesMap().get(fieldName);
        if (columnIndex == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        conditions.put(columnIndex, value);
        return this;
    }

    /**
     * @return the first match, or null when nothing matches
     */
    public E findFirst() {
        List<E> found = find(1);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // The list is fixed when findAll runs, unlike Realm's RealmResults, which update
        // themselves on a looper thread as the table changes.
        return new RealmResults<E>(find(Integer.MAX_VALUE));
    }

    private List<E> find(int limit) {
        realm.checkIfValid();
        Table table = realm.getTable(clazz);
        List<E> found = new ArrayList<E>();
        for (long i = 0; i < table.size() && found.size() < limit; i++) {
            boolean matches = true;
            for (Map.Entry<Long, String> condition : conditions.entrySet()) {
                String value = table.getUncheckedRow(i).getString(condition.getKey());
                matches &= value == null ? condition.getValue() == null : value.equals(condition.getValue());
            }
            if (matches) {
                found.add(realm.get(clazz, i));
            }
        }
        return found;
    }
}
