/*
 * Stand-in written from the client's callers (LoginDialog, MainWindow, Update, the REST proxies):
 * the one local server program that replaces the outside servers. It is not the real service
 * component, platform, center, function or update server.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jboss.resteasy.plugins.server.sun.http.HttpContextBuilder;
import org.jboss.resteasy.spi.ResteasyDeployment;

import com.sun.net.httpserver.HttpServer;

import standin.service.ServiceComponent;

/**
 * Listens on 127.0.0.1 only (default port 18080, first argument overrides). Contexts:
 * /interface/services (service component), /update/services (update web services),
 * /update/download/ (update package) and / (platform sign-in, center, function server).
 */
public class StandInServer {
	public static final int DEFAULT_PORT = 18080;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
		HttpServer server = start(port);
		System.out.println("stand-in server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server (port 0 = any free port); stop it with server.stop(0). */
	public static HttpServer start(int port) throws IOException {
		// JAXB 2.2's optimised accessors inject classes through ClassLoader.defineClass, which
		// Java 9+ refuses; the plain reflective accessors work everywhere.
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		// keep number-like strings ("2.0", "0012") as JSON strings
		System.setProperty("jettison.mapped.typeconverter.class", "org.codehaus.jettison.mapped.SimpleConverter");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		}));
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		UpdatePackage pkg = UpdatePackage.load();
		deploy(server, "/interface/services", ServiceComponent.resources());
		deploy(server, "/update/services", new EntServiceOrderResource(), new ClientUpdateResource(pkg),
				new SoftUpdateAddressResource(pkg, base));
		server.createContext("/update/download/", pkg.downloadHandler());
		deploy(server, "/", new PlatformResource(), new CenterResource(), new FunResource(base));
		server.start();
		return server;
	}

	/** One RESTEasy deployment per context; the built-in providers (JAXB, jettison JSON) are registered. */
	private static void deploy(HttpServer server, String path, Object... singletons) {
		ResteasyDeployment deployment = new ResteasyDeployment();
		deployment.setRegisterBuiltin(true);
		deployment.setResources(new ArrayList<Object>(Arrays.asList(singletons)));
		HttpContextBuilder builder = new HttpContextBuilder();
		builder.setDeployment(deployment);
		builder.setPath(path);
		builder.bind(server);
	}
}
