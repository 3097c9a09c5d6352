/*
 * Spring factory bean that turns a configKey into a single base URI, taken from the current
 * application config. Spring calls afterPropertiesSet after setConfigKey, and that call is what
 * builds baseUri.
 */
package com.mimetra.crane.business;

import com.mimetra.crane.context.ApplicationContext;

import java.net.URI;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class RestClientProxyBaseURIFactoryBean implements FactoryBean, InitializingBean {

    private URI baseUri;

    private String configKey;

    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    @Override
    public Object getObject() throws Exception {
        return this.baseUri;
    }

    @Override
    public Class getObjectType() {
        return this.baseUri.getClass();
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Only "cluster", "center" and "updateServices" are accepted. A missing or blank key fails
        // the assertion, and any other key throws.
        Assert.hasText(configKey, "property 'configKey' must be not null.");
        String uri = "";
        if (configKey.equals("cluster")) {
            uri = (ApplicationContext.Instance().CurrentConfig().getUrlCluster());
        } else if (configKey.equals("center")) {
            uri = (ApplicationContext.Instance().CurrentConfig().getUrlCenter());
        } else if (configKey.equals("updateServices")) {
            if (ApplicationContext.Instance().CurrentConfig().getUrlUpdate().endsWith("/")) {
                uri = ApplicationContext.Instance().CurrentConfig().getUrlUpdate() + "services";
            } else {
                uri = ApplicationContext.Instance().CurrentConfig().getUrlUpdate() + "/services";
            }
        } else {
            throw new Exception("the value of 'configKey' is not supported.");
        }
        this.baseUri = URI.create(uri);

    }

}
