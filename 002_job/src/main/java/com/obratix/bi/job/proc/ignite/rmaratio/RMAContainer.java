/*
 * Serializable record for one return-ratio row. Gson serializes these public fields by their
 * names, so renaming a field changes the JSON keys written to the cache.
 */
package com.obratix.bi.job.proc.ignite.rmaratio;

import java.io.Serializable;

public class RMAContainer implements Serializable {

    /**
     * A fixed serial version keeps Java serialization compatible across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -9089530852129346448L;

    public String ItemNumber;
    public String BU;
    public String DateIndex;
    /**
     * Boxed integers, although the loader always fills them through getInt, which yields 0 for SQL
     * null.
     */
    public Integer RMAQuantity;
    public Integer TotalQuantity;


    public String getItemNumber() {
        return ItemNumber;
    }

    public void setItemNumber(String itemNumber) {
        ItemNumber = itemNumber;
    }

    public String getBU() {
        return BU;
    }

    public void setBU(String bu) {
        BU = bu;
    }

    public Integer getRMAQuantity() {
        return RMAQuantity;
    }

    public void setRMAQuantity(Integer rMAQuantity) {
        RMAQuantity = rMAQuantity;
    }

    public Integer getTotalQuantity() {
        return TotalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        TotalQuantity = totalQuantity;
    }

    public String getDateIndex() {
        return DateIndex;
    }

    public void setDateIndex(String dateIndex) {
        DateIndex = dateIndex;
    }


}
