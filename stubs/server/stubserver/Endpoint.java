package stubserver;

/** One endpoint of the backend stand-in: computes the reply from the request and the state. */
public interface Endpoint {
    Object handle(Req r) throws Exception;
}
