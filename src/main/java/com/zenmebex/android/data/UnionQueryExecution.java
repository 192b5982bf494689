/*
 * Rebuilds a query execution from an existing one, keeping its URI, match, selection and arguments
 * but taking the given union array.
 */
package com.zenmebex.android.data;

public class UnionQueryExecution extends QueryExecution {
    public UnionQueryExecution(QueryExecution queryExecution, String[] union) {
        super(queryExecution.getUri(), queryExecution.getUriMatch(), union, queryExecution.getSelection(),
            queryExecution.getSelectionArgs(), null);
    }
}
