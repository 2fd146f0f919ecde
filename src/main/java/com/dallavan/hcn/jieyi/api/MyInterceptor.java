package com.dallavan.hcn.jieyi.api;

import com.dallavan.hcn.jieyi.Constants;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies the server setting (Constants.getServer()): when it is set, every request's scheme, host
 * and port are replaced by it, and path and query are kept. Otherwise requests pass unchanged.
 */
public class MyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = Constants.getServer();
        if (server != null && server.length() > 0) {
            HttpUrl target = HttpUrl.parse(server);
            if (target == null) {
                throw new IOException("jieyi.server is not an http(s) address: " + server);
            }
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
