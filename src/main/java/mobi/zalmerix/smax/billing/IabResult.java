/*
 * Holds a billing response code and message fixed at construction; code in the same package may
 * read response directly.
 */
package mobi.zalmerix.Smax.billing;

/**
 * Outcome of a billing operation: a response code and a message.
 */
public class IabResult {
	int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
