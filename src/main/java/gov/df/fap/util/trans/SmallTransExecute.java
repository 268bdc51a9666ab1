/*
 * A callback whose work SmallTransService runs in its own transaction.
 */
package gov.df.fap.util.trans;

/**
 * 在独立事务中执行的操作
 */
public interface SmallTransExecute {

	public void doExecute() throws Exception;
}
