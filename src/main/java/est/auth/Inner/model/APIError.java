package est.auth.Inner.model;

/**
 * A failed request: the server's status and message, the HTTP code (0 when no answer came).
 */
public class APIError {
    private String message;
    private int status;
    private int httpCode;

    public APIError(String message) {
        this.message = message;
    }

    public APIError(String message, int status, int httpCode) {
        this.message = message;
        this.status = status;
        this.httpCode = httpCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * Appended to the screens' own texts, e.g. "Не удалось добавить номер (404: not found)".
     */
    public String describeStatus() {
        return " (" + (httpCode != 0 ? httpCode + ": " : "") + message + ")";
    }

    @Override
    public String toString() {
        return "APIError" + describeStatus();
    }
}
