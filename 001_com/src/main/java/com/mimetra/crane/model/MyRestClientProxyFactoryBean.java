package com.mimetra.crane.model;

import com.mimetra.crane.context.ApplicationContext;

import java.net.URI;

import org.jboss.resteasy.client.spring.RestClientProxyFactoryBean;

/**
 * Rest client proxy factory whose base uri is taken from the current config
 */
public class MyRestClientProxyFactoryBean extends RestClientProxyFactoryBean {

	/**
	 * The base URI is read once, when the bean is built, from the current config. URI.create
	 * throws IllegalArgumentException if the cluster URL is malformed.
	 */
	private BeanConfig beanConfig=new BeanConfig();
	public MyRestClientProxyFactoryBean() {

		beanConfig=ApplicationContext.Instance().CurrentConfig();
		setBaseUri(URI.create(beanConfig.getUrlCluster()));
	}
}
