/*
 * Checks GetDataRepository without a database. Reflection gives it a JdbcTemplate subclass whose
 * queryForList stores the SQL and bind arguments in this test's fields and returns an empty list.
 * Each test calls one repository method and then reads sql and args. The last test captures what
 * CategoryListSQL.main prints.
 */
package com.obratix.bi.getuserlist.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

// Which SQL and which arguments reach JdbcTemplate for each filter shape
class GetDataRepositoryTest {
    private static final String SELECT = "SELECT * FROM sparkrealtime.ctlg_list";
    private String sql;
    private Object[] args;

    /**
     * The private field is set by its name, jdbcTemplate, so renaming that field breaks these
     * tests.
     */
    private GetDataRepository repository() {
        GetDataRepository repository = new GetDataRepository();
        ReflectionTestUtils.setField(repository, "jdbcTemplate", new JdbcTemplate() {
            @Override
            public List<Map<String, Object>> queryForList(String s, Object... a) {
                sql = s;
                args = a;
                return Collections.emptyList();
            }
        });
        return repository;
    }

    /**
     * Columns are id, parent, type, the expected WHERE clause and the expected arguments joined by
     * commas. A quoted '' is an empty string and a blank cell is null, so the rows cover both. A
     * non-empty id alone decides the clause; otherwise parent and type are joined with AND; with
     * nothing set there is no WHERE and no argument.
     */
    @ParameterizedTest
    @CsvSource(value = {
            "5 | p | t | ' WHERE id = ?' | 5",
            "'' | p | t | ' WHERE parent = ? AND type = ?' | p,t",
            " | p | '' | ' WHERE parent = ?' | p",
            " | | t | ' WHERE type = ?' | t",
            "'' | '' | | '' | ''"}, delimiter = '|')
    void searchData(String id, String parent, String type, String where, String expectedArgs) throws Exception {
        repository().searchData(id, parent, type);
        assertEquals(SELECT + where, sql);
        // An empty expectation means an empty argument array; otherwise the list is split on
        // commas and compared in order with the varargs.
        assertEquals(expectedArgs.isEmpty() ? List.of() : Arrays.asList(expectedArgs.split(",")), Arrays.asList(args));
    }

    @Test
    void getParentBindsIdTwice() throws Exception {
        repository().getParent("c");
        assertEquals("SELECT id,name,parent FROM sparkrealtime.ctlg_list WHERE id = "
                + "(SELECT parent as id FROM sparkrealtime.ctlg_list WHERE id = ?) OR id = ?", sql);
        // The id is bound twice: the subquery uses it to find the item's parent id, and the OR
        // uses it to match the item itself, so both rows come back.
        assertEquals(List.of("c", "c"), Arrays.asList(args));
    }

    @Test
    void mainPrintsParentQuery() {
        // System.out is swapped for a buffer and restored in finally, so output goes back to the
        // console even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            CategoryListSQL.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Trimming removes the line end that main's print leaves.
        assertEquals(SELECT + " WHERE parent = ?", buffer.toString().trim());
    }
}
