package stubserver;

/** Thrown by an endpoint to answer {"RESPONSE":false,"RESPONSE_MSG":message}. */
public class Fail extends Exception {
    final boolean invalidLogin;

    public Fail(String message) {
        this(message, false);
    }

    Fail(String message, boolean invalidLogin) {
        super(message);
        this.invalidLogin = invalidLogin;
    }
}
