package torvatia.e3lany.Helper;

/**
 * Body of a failed request: {"message"} or {"msg"}. getMessage() is "" when the body has no
 * message, so callers can fall back to getMsg().
 */
public class ErrorResponse {
    public String message;
    public String msg;

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getMsg() {
        return msg;
    }
}
