/*
 * One operation creating a manager account from a region copy record.
 */
package gov.df.fap.api.regionconfig;

import gov.df.fap.bean.region.RgCopyInfo;

/**
 * 新区划的管理员 (区划编码 + 999)
 */
public interface ICopyUser {

	void createRGManager(RgCopyInfo rgCodeInforDto);
}
