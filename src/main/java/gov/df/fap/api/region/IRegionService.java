package gov.df.fap.api.region;

import gov.df.fap.bean.region.RgCopyInfo;

import java.util.List;

/**
 * 区划配置复制
 */
public interface IRegionService {

	/** 校验并复制各区划, 返回空串或错误信息 */
	String copyRegionConfig(List<RgCopyInfo> rgCopyInfos);
}
