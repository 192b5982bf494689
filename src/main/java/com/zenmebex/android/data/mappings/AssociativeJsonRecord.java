/*
 * Base for join-table records: each holds a Long id and reports no child records by returning
 * null.
 */
package com.zenmebex.android.data.mappings;

import java.util.List;
import java.util.Map;

public abstract class AssociativeJsonRecord implements IJsonRecord {

    Long id;

    @Override
    public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
        return null;
    }

}
