/*
 * Element-level node of the comparison tree: the code and name of one element plus its detail
 * rows; ComparisonObj matches on ele_code, ignoring case.
 */
package gov.df.fap.bean.comparison;

import java.io.Serializable;
import java.util.List;

/**
 * 一个要素的编码对照 (明细为 InfoComparisonObj)
 */
public class EleComparisonObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ele_code;

	private String ele_name;

	/**
	 * Raw list of detail rows, expected to hold InfoComparisonObj entries.
	 */
	private List infoList;

	public String getEle_code() {
		return ele_code;
	}

	public void setEle_code(String ele_code) {
		this.ele_code = ele_code;
	}

	public String getEle_name() {
		return ele_name;
	}

	public void setEle_name(String ele_name) {
		this.ele_name = ele_name;
	}

	public List getInfoList() {
		return infoList;
	}

	public void setInfoList(List infoList) {
		this.infoList = infoList;
	}
}
