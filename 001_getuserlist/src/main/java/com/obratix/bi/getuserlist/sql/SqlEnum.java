package com.obratix.bi.getuserlist.sql;

// SQL keywords with the spaces the builders need around them
public enum SqlEnum {
    SQL_SELECT("SELECT "),
    SQL_FROM(" FROM "),
    SQL_WHERE(" WHERE "),
    SQL_EQUAL(" = "),
    SQL_AND(" AND "),
    SQL_OR(" OR ");

    private final String value;

    SqlEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
