package gov.df.fap.bean.util;

import java.io.Serializable;

/**
 * 分页参数: 当前页 (-1 为不分页) 与每页行数
 */
public class FPaginationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int currpage;

	private int pagecount;

	public int getCurrpage() {
		return currpage;
	}

	public void setCurrpage(int currpage) {
		this.currpage = currpage;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
}
