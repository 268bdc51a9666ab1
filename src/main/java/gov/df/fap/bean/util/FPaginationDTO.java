/*
 * Plain holder for paging values; all three fields are ints that read 0 until set, and nothing
 * here checks their ranges or derives one from another.
 */
package gov.df.fap.bean.util;

/**
 * 分页参数: 当前页、行数 (或每页行数)、每页行数
 */
public class FPaginationDTO {

	private int currpage;
	private int rows;
	private int pagecount;

	public int getCurrpage() {
		return currpage;
	}

	public void setCurrpage(int currpage) {
		this.currpage = currpage;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}
}
