// 代替外部框架 com.longtu.framework 的应用异常
package com.longtu.framework.exception;

public class AppException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AppException(String message) {
		super(message);
	}
}
