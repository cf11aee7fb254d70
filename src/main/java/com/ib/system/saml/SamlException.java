package com.ib.system.saml;

/**
 * Грешка при изграждане, подписване или разчитане на SAML съобщение.
 */
public class SamlException extends Exception {

	private static final long serialVersionUID = -1466310474826045127L;

	public SamlException(String message) {
		super(message);
	}

	public SamlException(String message, Throwable cause) {
		super(message, cause);
	}
}
