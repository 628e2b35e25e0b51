/*
 * Stand-in for the maker's feedback site (see README), which no run may call: a small loopback
 * HTTP server that FeedbackHandler reaches through the JVM's proxy setting. It answers the two
 * requests as the site does: the page holding a verification number it issues, and the feedback
 * form, accepted only with an issued number.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FeedbackSite
{
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Set<String> issued = new HashSet<>();

	public FeedbackSite() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/support/docview.wss", this::verificationPage);
		server.createContext("/support/docfb.wss", this::feedbackForm);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	private void verificationPage(HttpExchange exchange) throws IOException
	{
		String number = String.valueOf(100000 + random.nextInt(900000));
		synchronized (issued)
		{
			issued.add(number);
		}
		answer(exchange, 200, "<html><body><p>Verification number: " + number + " </p></body></html>");
	}

	private void feedbackForm(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			form.put(nameValue[0], (nameValue.length > 1) ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		boolean known;
		synchronized (issued)
		{
			known = "POST".equals(exchange.getRequestMethod()) && issued.remove(form.get("sec"));
		}
		if (!known)
		{
			answer(exchange, 403, "<html><body><p>The verification number is not valid.</p></body></html>");
			return;
		}
		System.out.println("Feedback site received: " + form.get("comment"));
		answer(exchange, 200, "<html><body><p>Thank you for taking the time to send us your feedback.</p></body></html>");
	}

	private static void answer(HttpExchange exchange, int status, String page) throws IOException
	{
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
