/*
 * Serializable element record holding only id, code, name, leaf flag, level and parent id, all set
 * once in the constructor with no setters. Apart from those six getters and isRoot, every
 * ElementInfo accessor (children, parent, account, bank, year, region, keys) throws
 * UnsupportedOperationException. Callers must therefore treat it as a flat record and resolve
 * relatives themselves through getParentId.
 */
package gov.df.fap.service.dictionary.elecache;

import gov.df.fap.api.dictionary.ElementInfo;

import java.io.Serializable;
import java.util.List;

public class DefaultElementInfo implements ElementInfo, Serializable {

	private String chrId;
	private String chrCode;
	private String chrName;
	private boolean isLeaf;
	private int levelNum;
	/**
	 * The parent is kept only as an id; no reference to a parent object is stored here.
	 */
	private String parentId;

	public DefaultElementInfo(String chrId, String chrCode, String chrName,
			boolean isLeaf, int levelNum, String parentId) {
		this.chrId = chrId;
		this.chrCode = chrCode;
		this.chrName = chrName;
		this.isLeaf = isLeaf;
		this.levelNum = levelNum;
		this.parentId = parentId;
	}

	public String getChrCode() {

		return this.chrCode;
	}

	public String getChrId() {

		return this.chrId;
	}

	public String getChrName() {

		return this.chrName;
	}

	public int getLevelNum() {

		return this.levelNum;
	}

	public boolean isLeaf() {

		return this.isLeaf;
	}

	public String getParentId() {
		return this.parentId;
	}

	public List getChildren() {

		throw new UnsupportedOperationException("Not yet support!");
	}

	public ElementInfo getParent() {

		throw new UnsupportedOperationException("Not yet support!");
	}

	public void removeChild(ElementInfo elementInfo) {

		throw new UnsupportedOperationException("Not yet support!");
	}

	public String getAccountNo() {

		throw new UnsupportedOperationException("Not yet support!");
	}

	public String getAccountName() {

		throw new UnsupportedOperationException("Not yet support!");
	}

	public String getBankName() {

		throw new UnsupportedOperationException("Not yet support!");
	}

	/**
	 * Always false, even when parentId is null, because no check on the parent is made.
	 */
	public boolean isRoot() {

		return false;
	}

	public String getSetYear() {
		throw new UnsupportedOperationException("Not yet support!");
	}

	public String getRgCode() {
		throw new UnsupportedOperationException("Not yet support!");
	}

	public Object getKey() {
		throw new UnsupportedOperationException("Not yet support!");
	}

	public Object getParentKey() {
		throw new UnsupportedOperationException("Not yet support!");
	}

}
