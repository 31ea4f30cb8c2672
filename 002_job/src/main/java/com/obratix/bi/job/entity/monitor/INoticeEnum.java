/*
 * Contract for notice types that supply a recipient address string.
 */
package com.obratix.bi.job.entity.monitor;

public interface INoticeEnum {
  public String getOwnerEmail();
}
