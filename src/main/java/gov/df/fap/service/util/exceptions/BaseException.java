/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package gov.df.fap.service.util.exceptions;

/**
 * 平台业务异常 (非受检)
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
