/*
 * Builds the service by hand and gives it an anonymous repository that returns the same single row
 * from both queries, so getparentData and categoryList run without Spring or a database. The row's
 * parent is null.
 */
package com.obratix.bi.getuserlist.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obratix.bi.getuserlist.entity.GetParentResponseEntity;
import com.obratix.bi.getuserlist.sql.GetDataRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

// Rows the schema of this project can't hold: a top-level item whose parent column is NULL
class GetUserDataServiceTest {

    @Test
    void nullParentIsATopLevelItem() throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("id", "n-1");
        row.put("name", "Top");
        row.put("parent", null);
        GetUserDataService service = new GetUserDataService();
        // The field is assigned directly, so it must stay visible from this package for the test
        // to compile.
        service.getDataRepository = new GetDataRepository() {
            @Override
            public List<Map<String, Object>> getParent(String id) {
                return List.of(row);
            }

            @Override
            public List<Map<String, Object>> searchData(String id, String parent, String type) {
                return List.of(row);
            }
        };

        // With one row and a null parent, the item is treated as a root: the name is set and
        // parentId stays null.
        GetParentResponseEntity entity = (GetParentResponseEntity) service.getparentData("n-1");
        assertEquals("Top", entity.getName());
        assertNull(entity.getParentId());
        // categoryList files the null-parent row under the empty-string key, the same key that
        // root rows with an empty parent use.
        assertEquals(Map.of("", List.of(row)), service.categoryList(null, null, null));
    }
}
