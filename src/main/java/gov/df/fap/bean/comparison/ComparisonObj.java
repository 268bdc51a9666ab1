/*
 * Holds one code-comparison setup: id, code, name, inner and outer system codes, and a list of
 * per-element comparisons. getEleCompareObj scans that list in order and returns the first entry
 * whose element code matches.
 */
package gov.df.fap.bean.comparison;

import java.io.Serializable;
import java.util.List;

/**
 * 编码对照配置 (sys_code_comparison) 及其要素对照列表
 */
public class ComparisonObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String cp_code;

	private String cp_name;

	private String in_sys_code;

	private String out_sys_code;

	/**
	 * Raw list; getEleCompareObj casts each entry to EleComparisonObj, so an entry of another type
	 * throws ClassCastException.
	 */
	private List eleList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCp_code() {
		return cp_code;
	}

	public void setCp_code(String cp_code) {
		this.cp_code = cp_code;
	}

	public String getCp_name() {
		return cp_name;
	}

	public void setCp_name(String cp_name) {
		this.cp_name = cp_name;
	}

	public String getIn_sys_code() {
		return in_sys_code;
	}

	public void setIn_sys_code(String in_sys_code) {
		this.in_sys_code = in_sys_code;
	}

	public String getOut_sys_code() {
		return out_sys_code;
	}

	public void setOut_sys_code(String out_sys_code) {
		this.out_sys_code = out_sys_code;
	}

	public List getEleList() {
		return eleList;
	}

	public void setEleList(List eleList) {
		this.eleList = eleList;
	}

	/** 按要素编码 (不区分大小写) 取要素对照 */
	public EleComparisonObj getEleCompareObj(String ele) {
		// A null list acts as empty and gives null; entries with a null code are skipped; e.g.
		// "bs" matches an entry coded "BS".
		for (int i = 0; eleList != null && i < eleList.size(); i++) {
			EleComparisonObj o = (EleComparisonObj) eleList.get(i);
			if (o.getEle_code() != null && o.getEle_code().equalsIgnoreCase(ele)) {
				return o;
			}
		}
		// No match, or a null ele, returns null, since equalsIgnoreCase(null) is false.
		return null;
	}
}
