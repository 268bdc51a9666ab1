/*
 * Tree node contract: a node reports its parent and whether it is the root.
 */
package gov.df.fap.api.dictionary;

/**
 * 要素值信息 (树上的一个结点)
 */
public interface ElementInfo {

	public ElementInfo getParent();

	public boolean isRoot();
}
