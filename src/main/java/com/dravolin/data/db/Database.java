package com.dravolin.data.db;

import l0.u_2;

/**
 * Database manager for local sqlite database
 */
public abstract class Database extends u_2 {
    /**
     * The single accessor for stored location rows.
     */
    public abstract LocationDao getLocationDao();
}
