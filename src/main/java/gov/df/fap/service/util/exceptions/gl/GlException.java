/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package gov.df.fap.service.util.exceptions.gl;

/**
 * 总账异常
 */
public class GlException extends Exception {

	private static final long serialVersionUID = 1L;

	public GlException(String message) {
		super(message);
	}
}
