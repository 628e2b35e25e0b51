package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The host stand-in started once in-process on a free port, and a browser of it: each TestHost is
 * one user with its own HTTP session (cookies).
 */
public class TestHost
{
	private static HostLauncher host;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static synchronized String url() throws Exception
	{
		if (host == null)
		{
			Path data = new File(System.getProperty("host.data", "target/test-workspace")).toPath();
			if (Files.exists(data))
			{
				try (Stream<Path> paths = Files.walk(data))
				{
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			host = new HostLauncher(0, data.toString());
		}
		return host.getUrl();
	}

	/** A new user who has opened the viewer (GET Controller). */
	public static TestHost openViewer() throws Exception
	{
		TestHost user = new TestHost();
		user.get("Controller");
		return user;
	}

	public HttpResponse<String> get(String path) throws Exception
	{
		return client.send(HttpRequest.newBuilder(URI.create(url() + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** GETs the path with the query given as name, value pairs, and returns the body. */
	public String get(String path, String... nameValues) throws Exception
	{
		return get(path + "?" + form(nameValues)).body();
	}

	public HttpResponse<String> post(String path, String... nameValues) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(url() + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(nameValues))).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	private static String form(String... nameValues)
	{
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
		{
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		}
		return form.toString();
	}

	/** Goes to the start-session page and creates a case with that name; returns the answer. */
	public String createCase(String name) throws Exception
	{
		get("Controller", "NextButton", "Next", "choice", "StartSession");
		return get("Controller", "box", "sessions-new", "NextButton", "Next", "choice", "CollectFiles", "session-name", name,
				"session-source", "server one", "session-symptoms", "slow", "session-comment", "first look", "session-timestamp", "today");
	}

	public interface Action
	{
		void run() throws Exception;
	}

	/** What the action printed on System.out. */
	public static String printed(Action action) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try
		{
			action.run();
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}

	public static File file(String name, String text) throws IOException
	{
		File file = new File(System.getProperty("java.io.tmpdir"), "viewer-test-" + System.nanoTime() + File.separator + name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}
}
