package pax.ecr.protocol.exception;

/**
 * Stand-in for PAX's ECR protocol exception, which can't be had here.
 */
public class EcrProtocolException extends Exception {
    private final int exceptionCode;

    public EcrProtocolException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
