/*
 * Concrete database that hands out one shared LocationDaoImpl and supplies the schema for its
 * single table, madvertiselocations. getLocationDao creates the DAO lazily under double-checked
 * locking. h builds an anonymous callback whose methods carry the table DDL, the drop statement
 * and a column-by-column expected description that g compares with what is read back from the
 * database, then passes the result of a builder into the configuration's factory. The remaining
 * overrides return empty collections or the DAO's empty converter list.
 */
package com.dravolin.data.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import l0.o_2;
import l0.u_2;
import l0.w_2;

import p0.g_2;
import p0.h_2;

public final class Database_Impl extends Database {
    /**
     * volatile so the unlocked read in getLocationDao sees a fully built DAO published by another
     * thread.
     */
    private volatile LocationDao _locationDao;

    @Override
    public LocationDao getLocationDao() {
        LocationDao locationDao;
        // Fast path: the field is only assigned while it is null, so once set it never changes and
        // no lock is taken on later calls.
        if (this._locationDao != null) {
            return this._locationDao;
        }
        synchronized (this) {
            // Re-checked under the lock so two threads that both passed the first check still
            // create only one instance.
            if (this._locationDao == null) {
                this._locationDao = new LocationDaoImpl(this);
            }
            locationDao = this._locationDao;
        }
        return locationDao;
    }

    @Override
    protected o_2 g() {
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        // Only the location table name is passed, together with two empty maps.
        return new o_2(this, hashMap, hashMap2, "madvertiselocations");
    }

    @Override
    protected h_2 h(l0.f_2 configuration) {
        w_2 openHelper = new w_2(configuration, new w_2.b_2(3) {
            @Override
            public void a(g_2 db) {
                // The column names and types here must stay in step with the map built in g;
                // changing one without the other makes g report a mismatch.
                db.F("CREATE TABLE IF NOT EXISTS `madvertiselocations` (`dravolin_latitude` REAL NOT NULL, `dravolin_longitude` REAL NOT NULL, `dravolin_provider` TEXT NOT NULL, `dravolin_speed` REAL NOT NULL, `dravolin_accuracy` REAL NOT NULL, `dravolin_time` INTEGER NOT NULL, `dravolin_systs` TEXT NOT NULL, `dravolin_type` TEXT NOT NULL, `dravolin_bp` INTEGER NOT NULL, `dravolin_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.F("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row for the fixed id, so running this again
                // overwrites the stored hash instead of adding rows.
                db.F("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f601bfdbd4d1164d6b951b55e903cece')");
            }

            @Override
            public void b(g_2 db) {
                // Drops only the location table, then runs b on every element of the list h when
                // that list is not null.
                db.F("DROP TABLE IF EXISTS `madvertiselocations`");
                if (Database_Impl.this.h != null) {
                    int size = Database_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((u_2.b_2) Database_Impl.this.h.get(i)).b(db);
                    }
                }
            }

            @Override
            protected void c(g_2 db) {
                if (Database_Impl.this.h != null) {
                    int size = Database_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((u_2.b_2) Database_Impl.this.h.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(g_2 db) {
                Database_Impl.this.a = db;
                Database_Impl.this.u(db);
                if (Database_Impl.this.h != null) {
                    int size = Database_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((u_2.b_2) Database_Impl.this.h.get(i)).c(db);
                    }
                }
            }

            @Override
            public void e(g_2 db) {
            }

            @Override
            public void f(g_2 db) {
                n0.b_2.a(db);
            }

            @Override
            protected w_2.c_2 g(g_2 db) {
                HashMap hashMap = new HashMap(10);
                hashMap.put("dravolin_latitude", new n0.d_2.a_2("dravolin_latitude", "REAL", true, 0, null, 1));
                hashMap.put("dravolin_longitude", new n0.d_2.a_2("dravolin_longitude", "REAL", true, 0, null, 1));
                hashMap.put("dravolin_provider", new n0.d_2.a_2("dravolin_provider", "TEXT", true, 0, null, 1));
                hashMap.put("dravolin_speed", new n0.d_2.a_2("dravolin_speed", "REAL", true, 0, null, 1));
                hashMap.put("dravolin_accuracy", new n0.d_2.a_2("dravolin_accuracy", "REAL", true, 0, null, 1));
                hashMap.put("dravolin_time", new n0.d_2.a_2("dravolin_time", "INTEGER", true, 0, null, 1));
                hashMap.put("dravolin_systs", new n0.d_2.a_2("dravolin_systs", "TEXT", true, 0, null, 1));
                hashMap.put("dravolin_type", new n0.d_2.a_2("dravolin_type", "TEXT", true, 0, null, 1));
                hashMap.put("dravolin_bp", new n0.d_2.a_2("dravolin_bp", "INTEGER", true, 0, null, 1));
                // dravolin_id is the only entry with 1 in the fourth argument, matching its being
                // the sole PRIMARY KEY column in the CREATE TABLE text.
                hashMap.put("dravolin_id", new n0.d_2.a_2("dravolin_id", "INTEGER", true, 1, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                n0.d_2 expected = new n0.d_2("madvertiselocations", hashMap, hashSet, hashSet2);
                n0.d_2 existing = n0.d_2.a(db, "madvertiselocations");
                // Both the expected and the found descriptions go into the failure message, so a
                // mismatch can be read off by comparing the two.
                if (expected.equals(existing)) {
                    return new w_2.c_2(true, null);
                }
                return new w_2.c_2(false, "madvertiselocations(com.dravolin.data.model.LocationModel).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "f601bfdbd4d1164d6b951b55e903cece", "90e5d5504b9f64cbd4de6b102c273780");
        // The builder takes configuration.a, configuration.b and the open helper; configuration.c
        // turns the built value into this method's result.
        h_2.b_2 helperConfig = h_2.b_2.a(configuration.a).d(configuration.b).c(openHelper).b();
        return configuration.c.a(helperConfig);
    }

    @Override
    public List j(Map map) {
        // No entries are produced, whatever map is passed in.
        return Arrays.asList(new m0.b_2[0]);
    }

    @Override
    public Set o() {
        return new HashSet();
    }

    @Override
    protected Map p() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        // The list registered here is empty, as returned by LocationDaoImpl.getRequiredConverters.
        map.put(LocationDao.class, LocationDaoImpl.getRequiredConverters());
        return map;
    }
}
