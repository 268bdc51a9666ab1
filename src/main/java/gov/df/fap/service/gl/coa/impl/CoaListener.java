/*
 * Callback interface with one no-argument change notification, coaUpdate.
 */
package gov.df.fap.service.gl.coa.impl;

/**
 * @说明：会计科目体系监听器,当会计科目体系设置发生变更时调用
 */
public interface CoaListener {
    public void coaUpdate();
}
