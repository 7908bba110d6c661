package com.dravolin.data.db;

import java.util.List;

import com.dravolin.data.model.LocationRecord;

public interface LocationDao {
    // Removes every stored location whose id is less than or equal to the given one.
    void deleteById(long id);

    /**
     * Exact-equality lookup that returns an empty list when nothing matches.
     */
    List findByCoordinates(double latitude, double longitude, String systs);

    List getAll();

    void insertAll(LocationRecord... records);
}
