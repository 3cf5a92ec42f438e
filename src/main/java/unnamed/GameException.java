/*
 * Checked exception that carries a PurchaseResult: every constructor ends in the (PurchaseResult,
 * Exception) one, which uses the result's description as the exception message and keeps the
 * result for getErrorDetails.
 */
package unnamed;

public class GameException extends Exception {

	PurchaseResult errorDetails;
	
	public GameException(int errorId, String description) {
		this(new PurchaseResult(errorId, description));
	}

	public GameException(int errorId, String description, Exception e) {
		this(new PurchaseResult(errorId, description), e);
	}

	public GameException(PurchaseResult errorDetails) {
		this(errorDetails, null);
	}

	public GameException(PurchaseResult errorDetails, Exception e) {
		super(errorDetails.getDescription(), e);
		
		this.errorDetails = errorDetails;
	}
	
	public PurchaseResult getErrorDetails() {
		return errorDetails;
	}
	
}
