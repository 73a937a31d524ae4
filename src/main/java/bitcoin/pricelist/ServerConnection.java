/*
 * Performs blocking HTTP GET requests through one lazily created shared instance and returns the
 * response body as a string. Any failure yields an empty string instead of an exception: a network
 * error, or a status of 300 or above, which the response handler rejects.
 */
package bitcoin.pricelist;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Server connection, get method.
 */
public class ServerConnection {

    private static ServerConnection serverConnection = null;

    public static ServerConnection getInstance() {
        if (serverConnection == null) {
            serverConnection = new ServerConnection();
        }
        return serverConnection;
    }

    public String sendReqGet(String url) throws UnsupportedEncodingException {

        System.out.println("sendReqGet, url: " + url);

        String SetServerString = "";
        try {
            // A new client is created for each call, and execute blocks, so callers must run this
            // off the main thread.
            HttpClient Client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            SetServerString = Client.execute(httpget, responseHandler);
            System.out.println("Return: " + SetServerString);
        } catch (Exception ex) {
            System.out.println("Fail!");
        }
        return SetServerString;
    }

}
