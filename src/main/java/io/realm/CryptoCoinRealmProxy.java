/*
 * Maps CryptoCoin objects onto rows of the "class_CryptoCoin" table of a Realm database: a proxy
 * instance reads and writes each property straight through its table row, using column indexes
 * resolved once into a CryptoCoinColumnInfo. Static methods either create the table schema
 * (initTable) or check an existing file against the expected eight columns (validateTable). Others
 * build managed objects from a JSONObject or a streaming JsonReader, copy or upsert plain objects
 * keyed by btceApiString, and produce detached plain copies. Every accessor calls
 * realm.checkIfValid() before touching row, so the inherited realm and row fields must be set
 * before any getter or setter runs. Equality and hashing rest on the Realm path, table name and
 * row index, not on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import bitcoin.pricelist.CryptoCoin;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CryptoCoinRealmProxy extends CryptoCoin
    implements RealmObjectProxy {

    /**
     * Resolves each column's index by name once per table, so accessors use a fixed long index
     * instead of a name lookup on every call; the same name-to-index pairs are handed to the base
     * ColumnInfo through setIndicesMap.
     */
    static final class CryptoCoinColumnInfo extends ColumnInfo
        {

        public final long btceApiStringIndex;
        public final long vsUSDIndex;
        public final long vsEURIndex;
        public final long vsRURIndex;
        public final long priceIndex;
        public final long lastPriceIndex;
        public final long changeIndex;
        public final long orderIndex;

        CryptoCoinColumnInfo(String path, Table table) {

            // Capacity 8 matches the eight persisted fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(8);
            this.btceApiStringIndex = getValidColumnIndex(path, table, "CryptoCoin", "btceApiString");
            indicesMap.put("btceApiString", this.btceApiStringIndex);

            this.vsUSDIndex = getValidColumnIndex(path, table, "CryptoCoin", "vsUSD");
            indicesMap.put("vsUSD", this.vsUSDIndex);

            this.vsEURIndex = getValidColumnIndex(path, table, "CryptoCoin", "vsEUR");
            indicesMap.put("vsEUR", this.vsEURIndex);

            this.vsRURIndex = getValidColumnIndex(path, table, "CryptoCoin", "vsRUR");
            indicesMap.put("vsRUR", this.vsRURIndex);

            this.priceIndex = getValidColumnIndex(path, table, "CryptoCoin", "price");
            indicesMap.put("price", this.priceIndex);

            this.lastPriceIndex = getValidColumnIndex(path, table, "CryptoCoin", "lastPrice");
            indicesMap.put("lastPrice", this.lastPriceIndex);

            this.changeIndex = getValidColumnIndex(path, table, "CryptoCoin", "change");
            indicesMap.put("change", this.changeIndex);

            this.orderIndex = getValidColumnIndex(path, table, "CryptoCoin", "order");
            indicesMap.put("order", this.orderIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared column lookup for all accessors; the constructor casts to this type, so passing the
     * ColumnInfo of another class fails with ClassCastException at construction.
     */
    private final CryptoCoinColumnInfo columnInfo;

    /**
     * Field names in column order, wrapped unmodifiable so callers of getFieldNames cannot alter
     * the shared static list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("btceApiString");
        fieldNames.add("vsUSD");
        fieldNames.add("vsEUR");
        fieldNames.add("vsRUR");
        fieldNames.add("price");
        fieldNames.add("lastPrice");
        fieldNames.add("change");
        fieldNames.add("order");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Only the column info is set here; realm and row are assigned afterwards by whoever creates
     * the proxy, as createOrUpdateUsingJsonObject and copyOrUpdate do, and no accessor may be
     * called before that.
     */
    CryptoCoinRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CryptoCoinColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getBtceApiString() {
        // The Realm's validity is checked before each row access, in this and in every getter and
        // setter below.
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.btceApiStringIndex);
    }

    /**
     * The btceApiString column is added as non-nullable in initTable, so null is rejected here
     * before it reaches the row.
     */
    public void setBtceApiString(String value) {
        realm.checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field btceApiString to null.");
            }
            row.setString(columnInfo.btceApiStringIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean isVsUSD() {
        realm.checkIfValid();
            return (boolean) row.getBoolean(columnInfo.vsUSDIndex);
    }

    public void setVsUSD(boolean value) {
        realm.checkIfValid();
            row.setBoolean(columnInfo.vsUSDIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean isVsEUR() {
        realm.checkIfValid();
            return (boolean) row.getBoolean(columnInfo.vsEURIndex);
    }

    public void setVsEUR(boolean value) {
        realm.checkIfValid();
            row.setBoolean(columnInfo.vsEURIndex, value);
    }

    @SuppressWarnings("cast")
    public boolean isVsRUR() {
        realm.checkIfValid();
            return (boolean) row.getBoolean(columnInfo.vsRURIndex);
    }

    public void setVsRUR(boolean value) {
        realm.checkIfValid();
            row.setBoolean(columnInfo.vsRURIndex, value);
    }

    @SuppressWarnings("cast")
    public double getPrice() {
        realm.checkIfValid();
            return (double) row.getDouble(columnInfo.priceIndex);
    }

    public void setPrice(double value) {
        realm.checkIfValid();
            row.setDouble(columnInfo.priceIndex, value);
    }

    @SuppressWarnings("cast")
    public double getLastPrice() {
        realm.checkIfValid();
            return (double) row.getDouble(columnInfo.lastPriceIndex);
    }

    public void setLastPrice(double value) {
        realm.checkIfValid();
            row.setDouble(columnInfo.lastPriceIndex, value);
    }

    @SuppressWarnings("cast")
    public double getChange() {
        realm.checkIfValid();
            return (double) row.getDouble(columnInfo.changeIndex);
    }

    public void setChange(double value) {
        realm.checkIfValid();
            row.setDouble(columnInfo.changeIndex, value);
    }

    @SuppressWarnings("cast")
    public int getOrder() {
        realm.checkIfValid();
            // The INTEGER column holds 64-bit values and is narrowed to int; a stored value
            // outside int range would wrap, e.g. 2147483648 reads back as -2147483648.
            return (int) row.getLong(columnInfo.orderIndex);
    }

    public void setOrder(int value) {
        realm.checkIfValid();
            // The int widens to long with no loss, so setOrder followed by getOrder returns the
            // same value.
            row.setLong(columnInfo.orderIndex, value);
    }

    /**
     * Creates the table only when it is absent: eight non-nullable columns in the order of
     * FIELD_NAMES, then a search index and primary key on btceApiString. An existing table is
     * returned as it stands, without checking its columns; validateTable does that check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CryptoCoin")) {
            Table table = transaction.getTable("class_CryptoCoin");
            table.addColumn(RealmFieldType.STRING, "btceApiString", false);
            table.addColumn(RealmFieldType.BOOLEAN, "vsUSD", false);
            table.addColumn(RealmFieldType.BOOLEAN, "vsEUR", false);
            table.addColumn(RealmFieldType.BOOLEAN, "vsRUR", false);
            table.addColumn(RealmFieldType.DOUBLE, "price", false);
            table.addColumn(RealmFieldType.DOUBLE, "lastPrice", false);
            table.addColumn(RealmFieldType.DOUBLE, "change", false);
            table.addColumn(RealmFieldType.INTEGER, "order", false);
            // The search index and primary key are both set here because validateTable later
            // rejects a file that lacks either one.
            table.addSearchIndex(table.getColumnIndex("btceApiString"));
            table.setPrimaryKey("btceApiString");
            return table;
        }
        return transaction.getTable("class_CryptoCoin");
    }

    /**
     * Checks, in order, that the table exists, that it has exactly 8 columns, then for each field
     * its presence, type and non-nullability, plus primary key and search index for btceApiString.
     * The first mismatch throws RealmMigrationNeededException carrying the file path; on success
     * the resolved column info is returned for building proxies.
     */
    public static CryptoCoinColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CryptoCoin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CryptoCoin class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CryptoCoin");
        // The count must match exactly, so an extra column fails just like a missing one, e.g. 9
        // columns gives "expected 8 but was 9".
        if (table.getColumnCount() != 8) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 8 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // After the count check the columns are 0 to 7; each name is mapped to its type so the
        // checks below look fields up by name, whatever order the file stores them in.
        for (long i = 0; i < 8; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built here because the nullability checks below read its resolved indexes.
        final CryptoCoinColumnInfo columnInfo = new CryptoCoinColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("btceApiString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'btceApiString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("btceApiString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'btceApiString' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.btceApiStringIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'btceApiString' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'btceApiString' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // getPrimaryKey yields a column index, so it is compared against the index of
        // btceApiString rather than against a name.
        if (table.getPrimaryKey() != table.getColumnIndex("btceApiString")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'btceApiString' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("btceApiString"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'btceApiString' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("vsUSD")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vsUSD' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("vsUSD") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'vsUSD' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.vsUSDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'vsUSD' does support null values in the existing Realm file. Use corresponding boxed type for field 'vsUSD' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("vsEUR")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vsEUR' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("vsEUR") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'vsEUR' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.vsEURIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'vsEUR' does support null values in the existing Realm file. Use corresponding boxed type for field 'vsEUR' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("vsRUR")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'vsRUR' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("vsRUR") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'vsRUR' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.vsRURIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'vsRUR' does support null values in the existing Realm file. Use corresponding boxed type for field 'vsRUR' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("price")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'price' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("price") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'price' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.priceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'price' does support null values in the existing Realm file. Use corresponding boxed type for field 'price' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("lastPrice")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'lastPrice' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastPrice") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'lastPrice' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.lastPriceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'lastPrice' does support null values in the existing Realm file. Use corresponding boxed type for field 'lastPrice' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("change")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'change' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("change") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'change' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.changeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'change' does support null values in the existing Realm file. Use corresponding boxed type for field 'change' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("order")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'order' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("order") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'order' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.orderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'order' does support null values in the existing Realm file. Use corresponding boxed type for field 'order' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_CryptoCoin";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Upserts from a JSONObject. With update true and a non-null btceApiString, the row is looked
     * up by primary key and, if found, wrapped in a new proxy. Otherwise a new object is created,
     * with the key from the JSON when the key is present. Then each key present in the JSON is
     * written; an absent key leaves the current value of a found row, or the column default of a
     * new one.
     */
    @SuppressWarnings("cast")
    public static CryptoCoin createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CryptoCoin obj = null;
        if (update) {
            Table table = realm.getTable(CryptoCoin.class);
            long pkColumnIndex = table.getPrimaryKey();
            // -1 stands for "no row found", the value findFirstString returns when nothing
            // matches.
            long rowIndex = -1L;
            // JSONObject.isNull is true both for a JSON null and for a missing key, so either case
            // skips the lookup and leads to creating a new object.
            if (!json.isNull("btceApiString")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("btceApiString"));
            }
            if (rowIndex != -1L) {
                // The proxy gets the schema's column info, then realm and row, before any setter
                // below runs.
                obj = new CryptoCoinRealmProxy(realm.schema.getColumnInfo(CryptoCoin.class));
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            if (json.has("btceApiString")) {
                if (json.isNull("btceApiString")) {
                    obj = realm.createObject(CryptoCoin.class, null);
                } else {
                    obj = realm.createObject(CryptoCoin.class, json.getString("btceApiString"));
                }
            } else {
                obj = realm.createObject(CryptoCoin.class);
            }
        }
        // The key is written again even for a found row; it holds the same string the lookup used.
        if (json.has("btceApiString")) {
            if (json.isNull("btceApiString")) {
                obj.setBtceApiString(null);
            } else {
                obj.setBtceApiString((String) json.getString("btceApiString"));
            }
        }
        // For each non-nullable field a JSON null throws IllegalArgumentException, after the
        // fields before it have already been written; an absent key is simply skipped.
        if (json.has("vsUSD")) {
            if (json.isNull("vsUSD")) {
                throw new IllegalArgumentException("Trying to set non-nullable field vsUSD to null.");
            } else {
                obj.setVsUSD((boolean) json.getBoolean("vsUSD"));
            }
        }
        if (json.has("vsEUR")) {
            if (json.isNull("vsEUR")) {
                throw new IllegalArgumentException("Trying to set non-nullable field vsEUR to null.");
            } else {
                obj.setVsEUR((boolean) json.getBoolean("vsEUR"));
            }
        }
        if (json.has("vsRUR")) {
            if (json.isNull("vsRUR")) {
                throw new IllegalArgumentException("Trying to set non-nullable field vsRUR to null.");
            } else {
                obj.setVsRUR((boolean) json.getBoolean("vsRUR"));
            }
        }
        if (json.has("price")) {
            if (json.isNull("price")) {
                throw new IllegalArgumentException("Trying to set non-nullable field price to null.");
            } else {
                obj.setPrice((double) json.getDouble("price"));
            }
        }
        if (json.has("lastPrice")) {
            if (json.isNull("lastPrice")) {
                throw new IllegalArgumentException("Trying to set non-nullable field lastPrice to null.");
            } else {
                obj.setLastPrice((double) json.getDouble("lastPrice"));
            }
        }
        if (json.has("change")) {
            if (json.isNull("change")) {
                throw new IllegalArgumentException("Trying to set non-nullable field change to null.");
            } else {
                obj.setChange((double) json.getDouble("change"));
            }
        }
        if (json.has("order")) {
            if (json.isNull("order")) {
                throw new IllegalArgumentException("Trying to set non-nullable field order to null.");
            } else {
                obj.setOrder((int) json.getInt("order"));
            }
        }
        return obj;
    }

    /**
     * Always creates a new object, with no primary key argument and no lookup of an existing row.
     * Properties are set in the order their names appear in the stream, and the reader must be
     * positioned at the start of a JSON object.
     */
    @SuppressWarnings("cast")
    public static CryptoCoin createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        CryptoCoin obj = realm.createObject(CryptoCoin.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("btceApiString")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the setter is called, so the reader stays
                    // on the next name.
                    reader.skipValue();
                    obj.setBtceApiString(null);
                } else {
                    obj.setBtceApiString((String) reader.nextString());
                }
            } else if (name.equals("vsUSD")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before throwing, leaving the reader past this value for
                    // any caller that catches the exception.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field vsUSD to null.");
                } else {
                    obj.setVsUSD((boolean) reader.nextBoolean());
                }
            } else if (name.equals("vsEUR")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field vsEUR to null.");
                } else {
                    obj.setVsEUR((boolean) reader.nextBoolean());
                }
            } else if (name.equals("vsRUR")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field vsRUR to null.");
                } else {
                    obj.setVsRUR((boolean) reader.nextBoolean());
                }
            } else if (name.equals("price")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field price to null.");
                } else {
                    obj.setPrice((double) reader.nextDouble());
                }
            } else if (name.equals("lastPrice")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field lastPrice to null.");
                } else {
                    obj.setLastPrice((double) reader.nextDouble());
                }
            } else if (name.equals("change")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field change to null.");
                } else {
                    obj.setChange((double) reader.nextDouble());
                }
            } else if (name.equals("order")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field order to null.");
                } else {
                    obj.setOrder((int) reader.nextInt());
                }
            } else {
                // Unknown names are passed over with skipValue, which consumes a whole value,
                // nested objects and arrays included, so the loop stays aligned on the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it already belongs to a Realm with the same path.
     * Otherwise, with update true, looks the row up by primary key: a hit wraps that row, records
     * it in cache and overwrites its fields through update. A miss, or update false, falls through
     * to copy, which inserts a new row.
     */
    public static CryptoCoin copyOrUpdate(Realm realm, CryptoCoin object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CryptoCoin realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CryptoCoin.class);
            long pkColumnIndex = table.getPrimaryKey();
            Object primaryKeyValue = object.getBtceApiString();
            // A null key is rejected only on the update path; the copy path passes the key
            // straight to createObject.
            if (primaryKeyValue == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, (String) primaryKeyValue);
            if (rowIndex != -1L) {
                realmObject = new CryptoCoinRealmProxy(realm.schema.getColumnInfo(CryptoCoin.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache maps the source object to its managed proxy, so callers sharing the
                // cache can find what each source became.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row has this key, so the object is inserted as new instead of updated.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Inserts a new row keyed by newObject's btceApiString, registers it in cache under the source
     * object, then copies all eight properties in column order, the key included with the same
     * value.
     */
    public static CryptoCoin copy(Realm realm, CryptoCoin newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        CryptoCoin realmObject = realm.createObject(CryptoCoin.class, newObject.getBtceApiString());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setBtceApiString(newObject.getBtceApiString());
        realmObject.setVsUSD(newObject.isVsUSD());
        realmObject.setVsEUR(newObject.isVsEUR());
        realmObject.setVsRUR(newObject.isVsRUR());
        realmObject.setPrice(newObject.getPrice());
        realmObject.setLastPrice(newObject.getLastPrice());
        realmObject.setChange(newObject.getChange());
        realmObject.setOrder(newObject.getOrder());
        return realmObject;
    }

    /**
     * Builds a standalone CryptoCoin holding realmObject's values, or null past maxDepth. The
     * cache, keyed by managed object, keeps the copy with the shallowest depth it was reached at:
     * when currentDepth >= minDepth the cached copy is returned as is, and when reached shallower
     * it is refilled and minDepth lowered. Example: cached at depth 2 and asked at depth 1, it is
     * refilled and minDepth becomes 1; asked again at depth 3, the cached copy is returned
     * untouched.
     */
    @SuppressWarnings("unchecked")
    public static CryptoCoin createDetachedCopy(CryptoCoin realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        CryptoCoin standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        } else {
            CacheData<CryptoCoin> cachedObject = (CacheData<CryptoCoin>) (CacheData) cache.get(realmObject);
            if (cachedObject != null) {
                if (currentDepth >= cachedObject.minDepth) {
                    return cachedObject.object;
                }
                standaloneObject = cachedObject.object;
                cachedObject.minDepth = currentDepth;
            } else {
                standaloneObject = new CryptoCoin();
                // A new copy is cached before its fields are filled, recorded at the depth where
                // it was first reached.
                cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
            }
        }
        standaloneObject.setBtceApiString(realmObject.getBtceApiString());
        standaloneObject.setVsUSD(realmObject.isVsUSD());
        standaloneObject.setVsEUR(realmObject.isVsEUR());
        standaloneObject.setVsRUR(realmObject.isVsRUR());
        standaloneObject.setPrice(realmObject.getPrice());
        standaloneObject.setLastPrice(realmObject.getLastPrice());
        standaloneObject.setChange(realmObject.getChange());
        standaloneObject.setOrder(realmObject.getOrder());
        return standaloneObject;
    }

    /**
     * Overwrites seven fields of the managed row from newObject but leaves btceApiString alone,
     * because copyOrUpdate found this row by that same key.
     */
    static CryptoCoin update(Realm realm, CryptoCoin realmObject, CryptoCoin newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setVsUSD(newObject.isVsUSD());
        realmObject.setVsEUR(newObject.isVsEUR());
        realmObject.setVsRUR(newObject.isVsRUR());
        realmObject.setPrice(newObject.getPrice());
        realmObject.setLastPrice(newObject.getLastPrice());
        realmObject.setChange(newObject.getChange());
        realmObject.setOrder(newObject.getOrder());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object yields fixed text instead of reading a row it can no longer access.
        if (!isValid()) {
            return "Invalid object";
        }
        // Each field is printed as {name:value} with commas between, all inside "CryptoCoin = ["
        // and "]", in the column order of FIELD_NAMES.
        StringBuilder stringBuilder = new StringBuilder("CryptoCoin = [");
        stringBuilder.append("{btceApiString:");
        stringBuilder.append(getBtceApiString());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vsUSD:");
        stringBuilder.append(isVsUSD());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vsEUR:");
        stringBuilder.append(isVsEUR());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vsRUR:");
        stringBuilder.append(isVsRUR());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{price:");
        stringBuilder.append(getPrice());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastPrice:");
        stringBuilder.append(getLastPrice());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{change:");
        stringBuilder.append(getChange());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{order:");
        stringBuilder.append(getOrder());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines Realm path, table name and row index with the 17 and 31 multiplier scheme, so two
     * proxies that equals treats as the same produce the same hash; null path or table name
     * contributes 0.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long index is folded to int by XORing its high and low halves, e.g. row index 5
        // contributes 5, while index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means only two CryptoCoinRealmProxy instances can be equal; a plain
        // CryptoCoin never equals a proxy, even with identical values.
        if (o == null || getClass() != o.getClass()) return false;

        CryptoCoinRealmProxy aCryptoCoin = (CryptoCoinRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCryptoCoin.realm.getPath();
        // Compares paths with null handled on either side: both null counts as equal, only one
        // null as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCryptoCoin.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The same row index in the same table of the same file is the same stored object, so
        // distinct proxy instances over it are equal.
        if (row.getIndex() != aCryptoCoin.row.getIndex()) return false;

        return true;
    }
}
