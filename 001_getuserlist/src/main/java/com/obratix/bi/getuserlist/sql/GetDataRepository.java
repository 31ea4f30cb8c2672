/*
 * Runs the catalog queries through the injected JdbcTemplate. The query text comes from
 * CategoryListSQL and GetParentDataSQL, and the request values are bound as positional parameters.
 * Each result row is a map from column name to value, which is the shape GetUserDataService reads.
 */
package com.obratix.bi.getuserlist.sql;

import com.obratix.bi.utils.common.EncryptUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class GetDataRepository {
    private static final String JAVA_NAME = "CategoryListRepository";

    private static final Logger LOGGER = LoggerFactory.getLogger(GetDataRepository.class);




    @Autowired
    private JdbcTemplate jdbcTemplate;


    /**
     * Only the query text is logged, not the bound values. No matching rows gives an empty list
     * rather than null.
     */
    public List<Map<String, Object>> searchData(String id, String parent, String type) throws Exception{
        LOGGER.info("get mySQL data");
        StringBuilder body = CategoryListSQL.categorySearch(id, parent, type);

        LOGGER.info("sql : "+ body);


        return jdbcTemplate.queryForList(body.toString(), categoryArgs(id, parent, type));

    }

    // Values for the placeholders of CategoryListSQL.categorySearch, in the same order
    private static Object[] categoryArgs(String id, String parent, String type){
        // These conditions must mirror categorySearch branch for branch. If they drift apart, the
        // array length no longer equals the placeholder count and the query fails. Example: parent
        // "d-27" with an empty type returns {"d-27"}.
        if (!isEmpty(id)){
            return new Object[]{id};
        }else if (!isEmpty(type) && !isEmpty(parent)){
            return new Object[]{parent, type};
        }else if (!isEmpty(parent)){
            return new Object[]{parent};
        }else if (!isEmpty(type)){
            return new Object[]{type};
        }
        // With no filter the query has no placeholders, so nothing is bound.
        return new Object[0];
    }

    private static boolean isEmpty(String str){
        return null == str || "".equals(str);
    }

    public List<Map<String, Object>> getParent(String id) throws Exception{
        LOGGER.info("get mySQL data");
        StringBuilder body = GetParentDataSQL.getParentData(id);

        LOGGER.info("sql : "+ body);

        String url= EncryptUtils.getInstance().decrypt("wpfsx1X8MSqk31wIAxilQQ==");
        String pw=EncryptUtils.getInstance().decrypt("tOYKWjIeb5jl5PKzFpDDqQ==");


        // The parent query has two placeholders, one in the subquery and one in the direct id
        // match, so the same id is bound twice. An empty id produces a query with no where clause,
        // which takes no arguments.
        Object[] args = isEmpty(id) ? new Object[0] : new Object[]{id, id};
        return jdbcTemplate.queryForList(body.toString(), args);

    }
}
