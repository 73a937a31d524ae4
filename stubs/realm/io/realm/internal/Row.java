// Stand-in for Realm 0.87 (see io/realm/Realm.java): one row of a table, read and written by
// column index.
package io.realm.internal;

public class Row {

    /**
     * In this stub a row is only its table and index, and all reads and writes go to the table's
     * in-memory lists, unlike Realm, which keeps row data in native storage.
     */
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public String getString(long columnIndex) {
        return (String) table.get(columnIndex, index);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) table.get(columnIndex, index);
    }

    public double getDouble(long columnIndex) {
        return (Double) table.get(columnIndex, index);
    }

    public long getLong(long columnIndex) {
        return (Long) table.get(columnIndex, index);
    }

    public void setString(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    public void setBoolean(long columnIndex, boolean value) {
        table.set(columnIndex, index, value);
    }

    public void setDouble(long columnIndex, double value) {
        table.set(columnIndex, index, value);
    }

    public void setLong(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public Table getTable() {
        return table;
    }

    public long getIndex() {
        return index;
    }
}
