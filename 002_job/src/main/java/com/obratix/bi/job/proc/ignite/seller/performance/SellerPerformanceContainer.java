/*
 * Serializable holder for one seller's report row, filled by the load step from the result set and
 * turned into JSON with Gson. The fields are public and also reachable through plain getters and
 * setters. The boxed types let a field stay null when it is never set, as daykey does for a row
 * without a day key. Gson writes field names as they stand, so renaming a field changes the JSON
 * keys held in the cache.
 */
package com.obratix.bi.job.proc.ignite.seller.performance;

import java.io.Serializable;

/**
 * The {@code serialVersionUID} global variable can
 * remove the warning "The serializable class [ClassName] does not declare a static final serialVersionUID field".
 * Even if {serialVersionUID} not used in source code.
 */
public class SellerPerformanceContainer implements Serializable {
    /**
     * Static, so Gson leaves it out of the JSON it writes for this class.
     */
    private static final long serialVersionUID = 8481451972246365641L;

    public String sellerid;
    /**
     * The query fills this with the first ten characters of the style-120 date text, that is year,
     * month and day with hyphens.
     */
    public String daykey;
    /**
     * This field and the next five mirror the columns of the same names; the five rates come from
     * getDouble and the last field from getInt.
     */
    public Double orderdefectrate30;
    public Double voidrate30;
    public Double ontimefulfillrate30;
    public Double refundrate30;
    public Double ontimereplyrate30;
    public Integer policyviolation30;

    public String getSellerid() {
        return sellerid;
    }

    public void setSellerid(String sellerid) {
        this.sellerid = sellerid;
    }

    public String getDaykey() {
        return daykey;
    }

    public void setDaykey(String daykey) {
        this.daykey = daykey;
    }

    public Double getOrderdefectrate30() {
        return orderdefectrate30;
    }

    public void setOrderdefectrate30(Double orderdefectrate30) {
        this.orderdefectrate30 = orderdefectrate30;
    }

    public Double getVoidrate30() {
        return voidrate30;
    }

    public void setVoidrate30(Double voidrate30) {
        this.voidrate30 = voidrate30;
    }

    public Double getOntimefulfillrate30() {
        return ontimefulfillrate30;
    }

    public void setOntimefulfillrate30(Double ontimefulfillrate30) {
        this.ontimefulfillrate30 = ontimefulfillrate30;
    }

    public Double getRefundrate30() {
        return refundrate30;
    }

    public void setRefundrate30(Double refundrate30) {
        this.refundrate30 = refundrate30;
    }

    public Double getOntimereplyrate30() {
        return ontimereplyrate30;
    }

    public void setOntimereplyrate30(Double ontimereplyrate30) {
        this.ontimereplyrate30 = ontimereplyrate30;
    }

    public Integer getPolicyviolation30() {
        return policyviolation30;
    }

    public void setPolicyviolation30(Integer policyviolation30) {
        this.policyviolation30 = policyviolation30;
    }
}
