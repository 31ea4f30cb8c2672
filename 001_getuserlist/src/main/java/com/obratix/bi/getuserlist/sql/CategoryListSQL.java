/*
 * Builds the text of a select-all query over the catalog table, with at most one where clause
 * chosen by which filters are non-empty. Filter values are never written into the text: each one
 * becomes a ? placeholder. GetDataRepository.categoryArgs must supply the values in the same
 * branch order.
 */
package com.obratix.bi.getuserlist.sql;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryListSQL {
    private static final Logger LOGGER = LoggerFactory.getLogger(CategoryListSQL.class);
    private static final String TABLE = "sparkrealtime.ctlg_list";


    /**
     * Branches are tried in this order: id alone, then parent with type, then parent, then type.
     * When all three are empty no where clause is added and every row matches. For example, ("",
     * "d-27", "") falls to the parent branch and yields one placeholder.
     */
    public static StringBuilder categorySearch(String id, String parentId, String type) throws Exception{
        StringBuilder sqlBody = new StringBuilder();

        sqlBody.append(SqlEnum.SQL_SELECT.getValue());
        sqlBody.append("*");
        sqlBody.append(SqlEnum.SQL_FROM.getValue());
        sqlBody.append(TABLE);
        if (!isEmpty(id)){
            sqlBody.append(SqlEnum.SQL_WHERE.getValue());
            sqlBody.append("id");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");
        }else if (!isEmpty(type) && !isEmpty(parentId)){
            sqlBody.append(SqlEnum.SQL_WHERE.getValue());
            sqlBody.append("parent");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");
            sqlBody.append(SqlEnum.SQL_AND.getValue());
            sqlBody.append("type");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");
        }else if (!isEmpty(parentId)){
            sqlBody.append(SqlEnum.SQL_WHERE.getValue());
            sqlBody.append("parent");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");
        }else if (!isEmpty(type)){
            sqlBody.append(SqlEnum.SQL_WHERE.getValue());
            sqlBody.append("type");
            sqlBody.append(SqlEnum.SQL_EQUAL.getValue());
            sqlBody.append("?");

        }


        return sqlBody;

    }

    /**
     * Null and "" count as empty, but a whitespace-only string does not, so " " still adds a
     * filter.
     */
    private static boolean isEmpty(String str){
        return null == str || "".equals(str);
    }


    /**
     * Prints the query built for a parent-only filter, showing the third branch's output.
     */
    public static void main(String[] args) {
        try {
            System.out.println(categorySearch("", "d-27", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
