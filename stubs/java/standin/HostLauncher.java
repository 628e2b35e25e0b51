/*
 * Stand-in for the host workbench that loads the viewer plug-in (see README). It starts the real
 * Eclipse platform in-process with the viewer bundle and the content plug-in stand-in, serves the
 * viewer's web root (with the host's dojo from stubs/web beside it) in Jetty with the five servlets
 * loaded from the viewer bundle, and starts the feedback-site stand-in behind the JVM's proxy setting.
 * Settings (system properties): host.port (0 for a free one), host.data (the platform's data
 * folder, where the viewer's data folder and TroveDiag.log end up), host.base (the project folder).
 */
package standin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Servlet;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class HostLauncher
{
	public static final String CONTEXT_PATH = "/igaa";
	private static final String[] SERVLETS = { "Controller", "ISAHandler", "Sidebar", "ToolController", "FeedbackHandler" };

	private final Server server;
	private final String url;

	public static void main(String[] args) throws Exception
	{
		HostLauncher host = new HostLauncher(Integer.getInteger("host.port", 8080), System.getProperty("host.data", "target/workspace"));
		System.out.println("Open " + host.getUrl() + "Controller");
		host.server.join();
	}

	public HostLauncher(int port, String data) throws Exception
	{
		File base = new File(System.getProperty("host.base", ".")).getCanonicalFile();
		System.setProperty("http.proxyHost", System.getProperty("feedback.host", "localhost"));
		System.setProperty("http.proxyPort", String.valueOf(new FeedbackSite().getPort()));

		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			String name = new File(entry).getName();
			if (name.matches("(org\\.eclipse\\.(?!osgi-).*|org\\.osgi\\.service\\..*|icu4j-.*)\\.jar"))
			{
				bundles.append("reference:").append(new File(entry).toURI());
				bundles.append(name.startsWith("org.eclipse.equinox.common-") ? "@2:start" : name.startsWith("org.eclipse.core.runtime-") ? "@start" : "").append(',');
			}
		}
		bundles.append("reference:").append(HostLauncher.class.getProtectionDomain().getCodeSource().getLocation()).append(',');
		bundles.append("reference:").append(new File(base, "stubs/com.ibm.esupport.igaa.content").toURI());

		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.instance.area", new File(data, "instance").getAbsoluteFile().toURI().toString());
		properties.put("osgi.configuration.area", new File(data, "configuration").getAbsoluteFile().toURI().toString());
		properties.put("osgi.clean", "true");
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		properties.put("org.osgi.framework.system.packages.extra", "javax.servlet,javax.servlet.http");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		Bundle viewer = null;
		for (Bundle bundle : context.getBundles())
		{
			if ("com.ibm.igaa.viewer".equals(bundle.getSymbolicName()))
			{
				viewer = bundle;
			}
		}

		server = new Server(port);
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext webapp = new WebAppContext(new File(base, "src/main/webapp").getPath(), CONTEXT_PATH);
		// the host's own web files (dojo) are served beside the viewer's web root
		webapp.setBaseResource(new ResourceCollection(new String[] { webapp.getWar(), new File(base, "stubs/web").getPath() }));
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		for (int i = 0; i < SERVLETS.length; i++)
		{
			ServletHolder holder = new ServletHolder(SERVLETS[i], viewer.loadClass("com.ibm.igaa.ui." + SERVLETS[i]).asSubclass(Servlet.class));
			holder.setInitOrder(i + 1);
			webapp.addServlet(holder, "/" + SERVLETS[i]);
		}
		server.setHandler(webapp);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + CONTEXT_PATH + "/";
	}

	/** The address of the viewer's web root, ending in a slash. */
	public String getUrl()
	{
		return url;
	}
}
