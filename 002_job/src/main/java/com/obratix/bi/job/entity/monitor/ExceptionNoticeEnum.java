/*
 * Enum of notice groups, each holding one semicolon-separated string of recipient addresses,
 * exposed through INoticeEnum.getOwnerEmail.
 */
package com.obratix.bi.job.entity.monitor;

public enum ExceptionNoticeEnum implements INoticeEnum {
    BI_Test_TEAM("alpha.owner@mail.example"),
    BI_RTM_TEAM("alpha.owner@mail.example;bravo.owner@mail.example;charlie.owner@mail.example"),
    BI_RTM_TEAM_WITH_SAM("alpha.owner@mail.example;bravo.owner@mail.example;charlie.owner@mail.example;delta.owner@mail.example");

    private String ownerEmail;

    private ExceptionNoticeEnum(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    @Override
    public String getOwnerEmail() {
        return ownerEmail;
    }

    /**
     * Replaces the address string on the shared constant, so every later getOwnerEmail call on it
     * returns the new value.
     */
    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }
}
