package net.sf.ixririo.expression;

/**
 * Unchecked, as it is thrown from parser actions and functions.
 */
public class ExpressionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExpressionException(String message) {
		super(message);
	}

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
	}
}
