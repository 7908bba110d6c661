/*
 * Wraps an IabResult in a checked exception; the other constructors all funnel into the
 * result-and-cause constructor, which takes the exception message from the result.
 */
package mobi.zalmerix.Smax.billing;

public class IabException extends Exception {
	IabResult result;

	public IabException(IabResult result) {
		this(result, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	/**
	 * r must be non-null, because its message is read here.
	 */
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabResult getResult() {
		return result;
	}
}
