/*
 * Reads and writes LocationRecord rows in madvertiselocations through prepared SQL. insertAll
 * hands records to an insertion adapter whose bindRecord fills ten placeholders in column order,
 * and deleteById binds one id into a statement borrowed from a delete adapter. Both writes run
 * between database.e() and database.i(), with database.B() reached only when the work did not
 * throw. getAll and findByCoordinates share the same row mapping: column indices are looked up by
 * name, each row becomes a LocationRecord, and the cursor and query are released in finally.
 */
package com.dravolin.data.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import l0.a0_2;
import l0.i_2;
import l0.u_2;
import l0.x_2;

import com.dravolin.data.model.LocationRecord;

import p0.k_2;

public final class LocationDaoImpl implements LocationDao {
    /**
     * Holds the delete SQL; each deleteById borrows a statement from it and hands it back with h.
     */
    private final a0_2 deleteAdapter;
    private final u_2 database;
    /**
     * Its i override casts each item to LocationRecord, so only LocationRecord objects may reach
     * it.
     */
    private final i_2 insertionAdapter;

    public LocationDaoImpl(u_2 database) {
        this.database = database;
        this.insertionAdapter = new i_2(database) {
            @Override
            public void i(k_2 statement, Object item) {
                bindRecord(statement, (LocationRecord) item);
            }

            // Placeholders 1 to 10 follow the column order in the INSERT text returned by e;
            // reordering either side shifts values into the wrong columns. The three nullable
            // String fields go to z0 instead of i0 when null.
            public void bindRecord(k_2 statement, LocationRecord locationRecord) {
                statement.f(1, locationRecord.getLatitude());
                statement.f(2, locationRecord.getLongitude());
                if (locationRecord.getProvider() == null) {
                    statement.z0(3);
                } else {
                    statement.i0(3, locationRecord.getProvider());
                }
                statement.f(4, locationRecord.getSpeed());
                statement.f(5, locationRecord.getAccuracy());
                statement.q0(6, locationRecord.getTime());
                if (locationRecord.getSysts() == null) {
                    statement.z0(7);
                } else {
                    statement.i0(7, locationRecord.getSysts());
                }
                if (locationRecord.getType() == null) {
                    statement.z0(8);
                } else {
                    statement.i0(8, locationRecord.getType());
                }
                statement.q0(9, locationRecord.getBp());
                // The id goes into nullif(?, 0): an id of 0 becomes NULL, so AUTOINCREMENT assigns
                // a new key, while a nonzero id such as 7 hits the existing row 7 and INSERT OR
                // REPLACE overwrites it.
                statement.q0(10, locationRecord.id);
            }

            @Override
            public String e() {
                return "INSERT OR REPLACE INTO `madvertiselocations` (`dravolin_latitude`,`dravolin_longitude`,`dravolin_provider`,`dravolin_speed`,`dravolin_accuracy`,`dravolin_time`,`dravolin_systs`,`dravolin_type`,`dravolin_bp`,`dravolin_id`) VALUES (?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }
        };
        this.deleteAdapter = new a0_2(database) {
            @Override
            public String e() {
                // Covers every id up to and including the bound value; passing the largest id from
                // an earlier getAll clears those rows, while rows added later get larger
                // AUTOINCREMENT ids and stay.
                return "delete from madvertiselocations WHERE dravolin_id<=?";
            }
        };
    }

    public static List getRequiredConverters() {
        // No type converters are needed, so Database_Impl.p registers an empty list for
        // LocationDao.
        return Collections.emptyList();
    }

    @Override
    public List getAll() {
        x_2 query = x_2.d("SELECT * FROM madvertiselocations", 0);
        this.database.d();
        Cursor cursor = n0.b_2.b(this.database, query, false, null);
        try {
            // Indices are resolved by column name once before the loop, so the mapping does not
            // depend on the column order that SELECT * returns.
            int latitudeIndex = n0.a_2.e(cursor, "dravolin_latitude");
            int longitudeIndex = n0.a_2.e(cursor, "dravolin_longitude");
            int providerIndex = n0.a_2.e(cursor, "dravolin_provider");
            int speedIndex = n0.a_2.e(cursor, "dravolin_speed");
            int accuracyIndex = n0.a_2.e(cursor, "dravolin_accuracy");
            int timeIndex = n0.a_2.e(cursor, "dravolin_time");
            int systsIndex = n0.a_2.e(cursor, "dravolin_systs");
            int typeIndex = n0.a_2.e(cursor, "dravolin_type");
            int bpIndex = n0.a_2.e(cursor, "dravolin_bp");
            int idIndex = n0.a_2.e(cursor, "dravolin_id");
            // Sized to the row count; an empty table yields an empty list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                double latitude = cursor.getDouble(latitudeIndex);
                double longitude = cursor.getDouble(longitudeIndex);
                // Text columns are checked with isNull first so a NULL value is returned as a Java
                // null.
                String provider = cursor.isNull(providerIndex) ? null : cursor.getString(providerIndex);
                // speed and accuracy are read as float, while latitude and longitude are read as
                // double.
                float speed = cursor.getFloat(speedIndex);
                float accuracy = cursor.getFloat(accuracyIndex);
                long time = cursor.getLong(timeIndex);
                String systs = cursor.isNull(systsIndex) ? null : cursor.getString(systsIndex);
                String type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                LocationRecord locationRecord = new LocationRecord(latitude, longitude, provider, speed, accuracy, time, systs, type, cursor.getInt(bpIndex));
                // The id is not among the constructor arguments, so it is copied into the public
                // field afterwards.
                locationRecord.id = cursor.getLong(idIndex);
                arrayList.add(locationRecord);
            }
            return arrayList;
        } finally {
            // Runs even if mapping a row throws, so the cursor is closed and the query released on
            // every path.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List findByCoordinates(double latitude, double longitude, String systs) {
        // Matches by exact equality, so a stored latitude of 52.52 is found only by passing 52.52
        // itself, not a nearby or rounded value.
        x_2 query = x_2.d("SELECT * FROM madvertiselocations WHERE dravolin_latitude=? and dravolin_longitude=? and dravolin_systs=?", 3);
        query.f(1, latitude);
        query.f(2, longitude);
        if (systs == null) {
            query.z0(3);
        } else {
            query.i0(3, systs);
        }
        this.database.d();
        Cursor cursor = n0.b_2.b(this.database, query, false, null);
        try {
            int latitudeIndex = n0.a_2.e(cursor, "dravolin_latitude");
            int longitudeIndex = n0.a_2.e(cursor, "dravolin_longitude");
            int providerIndex = n0.a_2.e(cursor, "dravolin_provider");
            int speedIndex = n0.a_2.e(cursor, "dravolin_speed");
            int accuracyIndex = n0.a_2.e(cursor, "dravolin_accuracy");
            int timeIndex = n0.a_2.e(cursor, "dravolin_time");
            int systsIndex = n0.a_2.e(cursor, "dravolin_systs");
            int typeIndex = n0.a_2.e(cursor, "dravolin_type");
            int bpIndex = n0.a_2.e(cursor, "dravolin_bp");
            int idIndex = n0.a_2.e(cursor, "dravolin_id");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                double rowLatitude = cursor.getDouble(latitudeIndex);
                double rowLongitude = cursor.getDouble(longitudeIndex);
                String provider = cursor.isNull(providerIndex) ? null : cursor.getString(providerIndex);
                float speed = cursor.getFloat(speedIndex);
                float accuracy = cursor.getFloat(accuracyIndex);
                long time = cursor.getLong(timeIndex);
                String rowSysts = cursor.isNull(systsIndex) ? null : cursor.getString(systsIndex);
                String type = cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex);
                LocationRecord locationRecord = new LocationRecord(rowLatitude, rowLongitude, provider, speed, accuracy, time, rowSysts, type, cursor.getInt(bpIndex));
                locationRecord.id = cursor.getLong(idIndex);
                arrayList.add(locationRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteById(long id) {
        this.database.d();
        // The statement is taken before e() and given back to the adapter in finally, so it is
        // returned even when execution fails.
        k_2 statement = this.deleteAdapter.b();
        statement.q0(1, id);
        this.database.e();
        try {
            statement.G();
            this.database.B();
        } finally {
            this.database.i();
            this.deleteAdapter.h(statement);
        }
    }

    @Override
    public void insertAll(LocationRecord... records) {
        this.database.d();
        this.database.e();
        try {
            // All records share one e/B/i bracket, so an exception while inserting any of them
            // skips B for the whole batch.
            this.insertionAdapter.k(records);
            this.database.B();
        } finally {
            this.database.i();
        }
    }
}
