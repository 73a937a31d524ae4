// Stand-in for Realm 0.87 (see io/realm/Realm.java): a table of typed columns. Rows are added and
// changed only inside a write transaction, and no two rows share a primary key.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Table {

    public static final long NO_PRIMARY_KEY = -2;

    private final ImplicitTransaction transaction;
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> nullable = new ArrayList<Boolean>();
    /**
     * This stub holds each column's cells in an in-memory Java list, unlike Realm, which stores
     * table data natively in the Realm file.
     */
    private final List<List<Object>> columns = new ArrayList<List<Object>>();
    private final Set<Long> searchIndices = new HashSet<Long>();
    private long primaryKey = NO_PRIMARY_KEY;
    private long size;

    Table(ImplicitTransaction transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public synchronized long addColumn(RealmFieldType type, String name, boolean isNullable) {
        List<Object> column = new ArrayList<Object>();
        for (long i = 0; i < size; i++) {
            column.add(defaultValue(type, isNullable));
        }
        columnNames.add(name);
        columnTypes.add(type);
        nullable.add(isNullable);
        columns.add(column);
        return columns.size() - 1;
    }

    private static Object defaultValue(RealmFieldType type, boolean isNullable) {
        if (isNullable) {
            return null;
        }
        switch (type) {
            case STRING:
                return "";
            case BOOLEAN:
                return false;
            case DOUBLE:
                return 0d;
            default:
                return 0L;
        }
    }

    public synchronized long getColumnCount() {
        return columns.size();
    }

    public synchronized String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public synchronized RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public synchronized long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public synchronized boolean isColumnNullable(long columnIndex) {
        return nullable.get((int) columnIndex);
    }

    public synchronized void addSearchIndex(long columnIndex) {
        searchIndices.add(columnIndex);
    }

    public synchronized boolean hasSearchIndex(long columnIndex) {
        return searchIndices.contains(columnIndex);
    }

    public synchronized void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    public synchronized long size() {
        return size;
    }

    /**
     * @return the index of the first row holding value in that column, or -1
     */
    public synchronized long findFirstString(long columnIndex, String value) {
        List<Object> column = columns.get((int) columnIndex);
        for (int i = 0; i < size; i++) {
            if (value.equals(column.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    public String getName() {
        return name;
    }

    /**
     * A new row of default values; a table with a primary key gets the key column's default.
     */
    public synchronized long addEmptyRow() {
        if (primaryKey == NO_PRIMARY_KEY) {
            checkWrite();
            return addRow();
        }
        int key = (int) primaryKey;
        return addEmptyRowWithPrimaryKey(defaultValue(columnTypes.get(key), nullable.get(key)));
    }

    public synchronized long addEmptyRowWithPrimaryKey(Object primaryKeyValue) {
        checkWrite();
        checkValue(primaryKey, -1, primaryKeyValue);
        long index = addRow();
        columns.get((int) primaryKey).set((int) index, primaryKeyValue);
        return index;
    }

    private long addRow() {
        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).add(defaultValue(columnTypes.get(i), nullable.get(i)));
        }
        return size++;
    }

    synchronized Object get(long columnIndex, long rowIndex) {
        return columns.get((int) columnIndex).get((int) rowIndex);
    }

    synchronized void set(long columnIndex, long rowIndex, Object value) {
        checkWrite();
        checkValue(columnIndex, rowIndex, value);
        columns.get((int) columnIndex).set((int) rowIndex, value);
    }

    private void checkWrite() {
        if (!transaction.lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Realm data can only be changed inside a write transaction.");
        }
    }

    private void checkValue(long columnIndex, long rowIndex, Object value) {
        if (value == null && !nullable.get((int) columnIndex)) {
            throw new IllegalArgumentException("Column '" + getColumnName(columnIndex) + "' does not take null.");
        }
        if (columnIndex == primaryKey && value != null) {
            // This stub looks up a duplicate key only as a string, unlike Realm, which also
            // accepts integer primary keys.
            long existing = findFirstString(columnIndex, (String) value);
            if (existing != -1 && existing != rowIndex) {
                throw new IllegalArgumentException("Primary key value already exists: " + value);
            }
        }
    }
}
