/*
 * RESTEasy client executor that applies proxy settings from the application config to its HTTP
 * client. Each constructor lets the superclass set up its client, then passes that client to
 * decorateHttpClient. Two public static overloads do the same setup for an HttpClient 4
 * DefaultHttpClient and for a Commons HttpClient 3 client, so other callers can reuse them.
 */
package com.mimetra.crane.business;

import com.mimetra.crane.context.ApplicationContext;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;

public class IApacheHttpClient4Executor extends ApacheHttpClient4Executor {

    private static Logger log4j = Logger.getLogger(IApacheHttpClient4Executor.class);

    /**
     * The no-argument constructor decorates the client the superclass created for itself.
     */
    public IApacheHttpClient4Executor() {
        super();
        decorateHttpClient(httpClient);
    }

    public IApacheHttpClient4Executor(HttpClient httpClient) {
        super(httpClient);
        decorateHttpClient(this.httpClient);
    }

    public IApacheHttpClient4Executor(HttpClient httpClient, HttpContext httpContext) {
        super(httpClient, httpContext);
        decorateHttpClient(this.httpClient);
    }

    /**
     * Only a DefaultHttpClient is decorated; other HttpClient types are left as they are. A config
     * error is logged and swallowed here, so building the executor never fails because of the
     * proxy settings.
     */
    private static void decorateHttpClient(HttpClient httpClient) {
        if (httpClient instanceof DefaultHttpClient) {
            try {
                decorateHttpClient((DefaultHttpClient) httpClient);
            } catch (IOException e) {
                e.printStackTrace();
				log4j.error("", e);
            }
        }
    }

    /**
     * Nothing changes unless the config proxy flag equals the fixed marker string below. A proxy
     * port that is empty defaults to 80, so "" gives 80 and "8080" gives 8080. Any exception,
     * including a port that is not a number, is logged and rethrown as an IOException whose
     * message does not carry the cause.
     */
    public static void decorateHttpClient(DefaultHttpClient httpClient) throws IOException {
        try {
            String useProxy = ApplicationContext.Instance().CurrentConfig().getProxyFlag();
            if(useProxy.equals("使用代理")){
                String ip = ApplicationContext.Instance().CurrentConfig().getProxyIP();
                int port = (StringUtils.isNotEmpty(ApplicationContext.Instance().CurrentConfig().getProxyPort())) 
                        ? Integer.parseInt(ApplicationContext.Instance().CurrentConfig().getProxyPort()) : 80;
                String user = ApplicationContext.Instance().CurrentConfig().getProxyUserId();
                String pwd = ApplicationContext.Instance().CurrentConfig().getProxyPwd();
                String domain = ApplicationContext.Instance().CurrentConfig().getProxyDomain();
                // Credentials are registered only when both user and password are non-empty, and
                // only for the proxy's own host and port.
                if(StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pwd)){
                	httpClient.getCredentialsProvider().setCredentials(new AuthScope(ip, port), new UsernamePasswordCredentials(user, pwd));
                }
                HttpHost proxy = new HttpHost(ip, port);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                // 10*60*1000 = 600000 ms, so the connection timeout is ten minutes.
                httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10*60*1000);//连接超时  
            }
        } catch (Exception e) {
			log4j.error("", e);
            throw new IOException("get Config info error");
        }
    }

    /**
     * Same config rules as the overload above, but this is for a Commons HttpClient 3 client.
     * Proxy credentials apply to any auth scope, and preemptive authentication sends them without
     * waiting for a challenge.
     */
    public static void decorateHttpClient(org.apache.commons.httpclient.HttpClient httpClient) throws IOException {
        try {
            String useProxy = ApplicationContext.Instance().CurrentConfig().getProxyFlag();
            if(useProxy.equals("使用代理")){
                String ip = ApplicationContext.Instance().CurrentConfig().getProxyIP();
                int port = (StringUtils.isNotEmpty(ApplicationContext.Instance().CurrentConfig().getProxyPort())) 
                        ? Integer.parseInt(ApplicationContext.Instance().CurrentConfig().getProxyPort()) : 80;
                String user = ApplicationContext.Instance().CurrentConfig().getProxyUserId();
                String pwd = ApplicationContext.Instance().CurrentConfig().getProxyPwd();
                String domain = ApplicationContext.Instance().CurrentConfig().getProxyDomain();
                if(StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pwd)){
                    org.apache.commons.httpclient.Credentials defaultcreds = new org.apache.commons.httpclient.UsernamePasswordCredentials(user, pwd);
                    httpClient.getState().setProxyCredentials(org.apache.commons.httpclient.auth.AuthScope.ANY, defaultcreds);
                }
                httpClient.getHostConfiguration().setProxy(ip, port);
                httpClient.getParams().setAuthenticationPreemptive(true);
                httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10*60*1000);//连接超时  
            }
        } catch (Exception e) {
			log4j.error("", e);
            throw new IOException("get Config info error");
        }
    }
}
