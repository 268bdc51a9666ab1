/*
 * Runs a SmallTransExecute in its own transaction, separate from any caller transaction.
 */
package gov.df.fap.util.trans;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 在新事务中执行回调 (bean smallTransService)
 */
@Component("smallTransService")
public class SmallTransService {

	@Autowired
	private PlatformTransactionManager transactionManager;

	public void newTransExecute(SmallTransExecute execute) throws Exception {
		// REQUIRES_NEW suspends an outer transaction, so this work commits or rolls back on its
		// own.
		TransactionStatus status = transactionManager.getTransaction(new DefaultTransactionDefinition(
			TransactionDefinition.PROPAGATION_REQUIRES_NEW));
		try {
			execute.doExecute();
		} catch (Exception e) {
			// Any exception rolls back only the new transaction and is then rethrown to the
			// caller.
			transactionManager.rollback(status);
			throw e;
		}
		// Commit runs only after the callback returns normally.
		transactionManager.commit(status);
	}
}
