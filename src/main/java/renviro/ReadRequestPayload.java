package renviro;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the JSON body of a print request.
 */
public class ReadRequestPayload {

    public String readPayload(HttpExchange he) throws IOException {
        return new String(he.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }
}
