/*
 * Both steps take the same RgCopyInfo and report their outcome as a String-keyed map.
 */
package gov.df.fap.api.regionconfig;

import gov.df.fap.bean.region.RgCopyInfo;

import java.util.Map;

/**
 * 由模板区划创建新区划, 并在 yy-datasource.xml 中登记其数据源
 */
public interface IRegionCopy {

	Map<String, Object> insertRgInfo(RgCopyInfo rgCodeInforDto);

	Map<String, Object> writeDataSourceXml(RgCopyInfo rgCodeInforDTO);
}
