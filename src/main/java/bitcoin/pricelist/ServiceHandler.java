package bitcoin.pricelist;

import java.io.UnsupportedEncodingException;

/**
 * Makes a service call and returns the response body.
 */
public class ServiceHandler {

    public final static int GET = 1;

    /**
     * @param url    the address to call
     * @param method the request method; only GET is used
     * @return the body, empty when nothing came back
     */
    public String makeServiceCall(String url, int method) {
        try {
            return ServerConnection.getInstance().sendReqGet(url);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
