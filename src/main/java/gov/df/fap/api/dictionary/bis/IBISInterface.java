package gov.df.fap.api.dictionary.bis;

import java.util.List;

/**
 * 业务单元 (BIS) 参数 (BIS_CONFIG_PARAMETER)
 */
public interface IBISInterface {

	/** 逗号分隔的参数编码 -> 参数行 (chr_code, chr_value) */
	public List getBisConfigParas(String chrCodes);

	/** 参数值, 未设置时为 null */
	public String getBisConfigPara(String chrCode);
}
