package com.obratix.bi.job.proc;

/**
 * 作业接口，每个Proc都要实现该接口的方法。
 */
public interface ProcImpl {
  
  /**
   * 在初始化时调用这个方法，可以是空方法
   */
  public void init();
  
  /**
   * 执行的主要方法
   */
  public void run() throws Exception;

  /**
   * 执行完成后调用
   */
  public void quit();
}
