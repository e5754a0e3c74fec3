/*
 * Sends one HTTP request synchronously with a new Apache client and hands the result to a listener
 * on the same thread. When the request completes, performRequest gives the listener the body text,
 * or the response's toString when there is no entity. A ClientProtocolException or IOException is
 * printed and the listener gets an empty string, never null.
 */
package net.talvitec.sportstrackerexport.trial;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class Requests {
	public enum RequestMethod {
		RequestMethodGET,
		RequestMethodPOST,
		RequestMethodPUT
	}
	
	public static void performRequest(RequestMethod method, String requestURL, RequestListener listener) {
		String responseString = "";
		HttpUriRequest request = null;
		switch (method) {
			case RequestMethodGET:
				request = new HttpGet(requestURL);
				break;
			case RequestMethodPOST:
				request = new HttpPost(requestURL);
				break;
			case RequestMethodPUT:
				request = new HttpPut(requestURL);
				break;
		}
		
		// A new client per call means requests share no connections or cookies.
		HttpClient client = new DefaultHttpClient();

		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				responseString = convertStreamToString(instream);
				instream.close();
			} else {
				responseString = response.toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		listener.onComplete(responseString);
	}
    
    /**
     * Reads line by line and appends "\n" after each line, so a non-empty result always ends with
     * a newline and "\r\n" line endings become "\n"; bytes are decoded with the platform default
     * charset.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
