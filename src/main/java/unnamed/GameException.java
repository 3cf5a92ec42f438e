package unnamed;

public class GameException extends Exception {

	ErrorDetails errorDetails;
	
	public GameException(int errorId, String description) {
		this(new ErrorDetails(errorId, description));
	}

	public GameException(int errorId, String description, Exception e) {
		this(new ErrorDetails(errorId, description), e);
	}

	public GameException(ErrorDetails errorDetails) {
		this(errorDetails, null);
	}

	/**
	 * Every other constructor ends here; the message is the details' description and the cause may
	 * be null.
	 */
	public GameException(ErrorDetails errorDetails, Exception e) {
		super(errorDetails.getDescription(), e);
		
		this.errorDetails = errorDetails;
	}
	
	public ErrorDetails getErrorDetails() {
		return errorDetails;
	}
	
}
