/*
 * Starts the whole application on a random port and calls the catrgoerylist and getparent
 * endpoints over HTTP. Three zt- rows are inserted before each test and removed after it. Most
 * bodies are compared as exact strings, so the order of keys and fields and any left-out fields
 * are part of what is checked.
 */
package com.obratix.bi.getuserlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obratix.bi.getuserlist.controllers.GetUserDataController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

// Runs against the MariaDB of application.properties; the rows are the test's own
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GetUserDataControllerTest {
    @Autowired
    TestRestTemplate rest;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    GetUserDataController controller;

    @BeforeEach
    void insert() {
        // zt-1 is a root with an empty parent, and zt-2 and zt-3 are its children. The types zt-a
        // and zt-b let the type filter pick out zt-1 and zt-3.
        jdbc.update("INSERT INTO sparkrealtime.ctlg_list (id, name, parent, type) VALUES"
                + " ('zt-1','Root','','zt-a'), ('zt-2','Child','zt-1','zt-b'), ('zt-3','Other','zt-1','zt-a')");
    }

    @AfterEach
    void delete() {
        // The LIKE pattern also removes zt-4 and zt-5, which getparentGivesItemAndParent adds, so
        // every test starts from the same three rows.
        jdbc.update("DELETE FROM sparkrealtime.ctlg_list WHERE id LIKE 'zt-%'");
    }

    /**
     * The body is read as a raw String, so the assertions see the exact JSON text.
     */
    private String get(String path) {
        return rest.getForObject("/getuserdata/" + path, String.class);
    }

    @Test
    void categoryListGroupsByParent() {
        // With no filter, any other rows in the table come back too, so this part checks only key
        // order and the zt-1 group.
        Map<String, List<?>> all = rest.getForObject("/getuserdata/catrgoerylist", Map.class);
        // Group keys must come in descending order; the root's empty key is the smallest string,
        // so it comes last.
        List<String> keys = new ArrayList<>(all.keySet());
        List<String> descending = new ArrayList<>(keys);
        descending.sort(Comparator.reverseOrder());
        assertEquals(descending, keys);
        assertEquals(2, all.get("zt-1").size());

        String root = "{\"id\":\"zt-1\",\"name\":\"Root\",\"parent\":\"\",\"type\":\"zt-a\"}";
        String child = "{\"id\":\"zt-2\",\"name\":\"Child\",\"parent\":\"zt-1\",\"type\":\"zt-b\"}";
        String other = "{\"id\":\"zt-3\",\"name\":\"Other\",\"parent\":\"zt-1\",\"type\":\"zt-a\"}";
        // When an id is given it alone decides the query and parent is ignored, so only zt-1 comes
        // back, under its empty parent key.
        assertEquals("{\"\":[" + root + "]}", get("catrgoerylist?id=zt-1&parent=zt-1"));
        assertEquals("{\"zt-1\":[" + child + "," + other + "]}", get("catrgoerylist?parent=zt-1"));
        // Type zt-a matches zt-3 and zt-1; zt-1 is listed before the empty key because the keys
        // descend.
        assertEquals("{\"zt-1\":[" + other + "],\"\":[" + root + "]}", get("catrgoerylist?type=zt-a"));
        // Parent and type are combined with AND, which leaves only zt-2.
        assertEquals("{\"zt-1\":[" + child + "]}", get("catrgoerylist?parent=zt-1&type=zt-b"));
    }

    @Test
    void getparentGivesItemAndParent() {
        // two rows: the parent and the item; one row: a root item alone
        assertEquals("{\"id\":\"zt-2\",\"name\":\"Child\",\"parentId\":\"zt-1\",\"parentName\":\"Root\"}",
                get("getparent?id=zt-2"));
        // A root has no parent row, so the answer is built from one row: parentId is the empty
        // parent column and parentName is absent.
        assertEquals("{\"id\":\"zt-1\",\"name\":\"Root\",\"parentId\":\"\"}", get("getparent?id=zt-1"));
        // an item whose id sorts before its parent's comes back first
        jdbc.update("INSERT INTO sparkrealtime.ctlg_list (id, name, parent) VALUES ('zt-4','Leaf','zt-5'), ('zt-5','Top','')");
        // zt-4 sorts before zt-5, yet Leaf is still reported as the item and Top as its parent, so
        // the order of the returned rows does not decide which row is which.
        assertEquals("{\"id\":\"zt-4\",\"name\":\"Leaf\",\"parentId\":\"zt-5\",\"parentName\":\"Top\"}",
                get("getparent?id=zt-4"));

        // Over HTTP, an empty id ends in status 500.
        assertEquals(500, rest.getForEntity("/getuserdata/getparent?id=", String.class).getStatusCodeValue());
        // The injected controller bean itself rejects the empty id, so the check also holds for
        // direct calls, not only for HTTP requests.
        assertThrows(ConstraintViolationException.class, () -> controller.getparent(""));
    }
}
