/*
 * Builds the query that returns up to two rows: the item with the given id, and the row whose id
 * equals that item's parent. Both placeholders take the same id.
 */
package com.obratix.bi.getuserlist.sql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetParentDataSQL {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetParentDataSQL.class);
    private static final String TABLE = "sparkrealtime.ctlg_list";

    // Selects the row with the given id together with its parent row
    public  static StringBuilder getParentData(String id){
        // Only id, name and parent are selected, the three columns the service reads.
        StringBuilder sqlBody = new StringBuilder();

        sqlBody.append(SqlEnum.SQL_SELECT.getValue());
        sqlBody.append("id,name,parent");
        sqlBody.append(SqlEnum.SQL_FROM.getValue());
        sqlBody.append(TABLE);
        // Without an id no where clause is added, so every row is returned.
        if (!isEmpty(id)){
            sqlBody.append(SqlEnum.SQL_WHERE.getValue());
            sqlBody.append("id");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            // The subquery turns the item's parent value into an id to match. A top-level item has
            // a null parent, which matches no row, so only the item itself comes back. An unknown
            // id matches nothing at all.
            sqlBody.append("(");
            sqlBody.append(SqlEnum.SQL_SELECT.getValue());
            sqlBody.append("parent"+" as id");
            sqlBody.append(SqlEnum.SQL_FROM.getValue());
            sqlBody.append(TABLE);
            sqlBody.append(SqlEnum.SQL_WHERE.getValue());
            sqlBody.append("id");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");
            sqlBody.append(")");
            sqlBody.append(SqlEnum.SQL_OR.getValue());
            sqlBody.append("id");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");
        }

        return sqlBody;
    }

    private static boolean isEmpty(String str){
        return null == str || "".equals(str);
    }
}
