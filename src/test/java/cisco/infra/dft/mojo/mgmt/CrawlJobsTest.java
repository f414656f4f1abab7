/*
 * Starts a local HTTP server process once per class, serving a fixed repo tree, and reaches it
 * through the HTTP proxy settings. One test runs ValidatePomsInRepo in this JVM while GreenMail
 * catches the report mail, then checks each POM's verdict and the totals. The other runs
 * PomGrabber as a child JVM in a temporary folder and counts the POMs it saves.
 */
package cisco.infra.dft.mojo.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the two crawl jobs against the stand-in for the repo's web listing, stubs/SvnListing.java,
 * serving src/test/resources/repo and reached through the JVM's HTTP proxy setting.
 */
public class CrawlJobsTest {

	/**
	 * Shared by both tests and destroyed after the class.
	 */
	private static Process listing;
	private static String port;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startListing() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed so the server process can
		// bind it.
		ServerSocket socket = new ServerSocket(0);
		port = String.valueOf(socket.getLocalPort());
		socket.close();
		// Error output is merged into standard output so the readLine below waits for the startup
		// line; without that wait a test could connect before the server listens.
		listing = new ProcessBuilder(java(), "stubs/SvnListing.java", "src/test/resources/repo", port)
				.redirectErrorStream(true).start();
		// The stand-in prints one line once it serves.
		new BufferedReader(new InputStreamReader(listing.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopListing() {
		listing.destroy();
	}

	@Test
	public void validatePomsInRepoMailsTheReport() throws Exception {
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP);
		mail.start();
		MimeMessage[] messages;
		try {
			// These properties stay set for the rest of the JVM. The proxy sends the job's repo
			// requests to the local server, and the SMTP port sends the report to GreenMail.
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", port);
			System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
			new ValidatePomsInRepo().execute();
			messages = mail.getReceivedMessages();
		} finally {
			mail.stop();
		}

		// One mail per run. CRLF line ends become \n so the checks can match across lines.
		assertEquals(1, messages.length);
		String report = GreenMailUtil.getBody(messages[0]).replace("\r\n", "\n");
		assertTrue(report, report.contains("parent/trunk/pom.xml\nValidation OKAY\n"));
		// The child lists no developer: the parent's, fetched from the repo, passes it.
		assertTrue(report, report.contains("child/trunk/pom.xml\nValidation OKAY\n"));
		// A parent outside the cisco namespace is passed over; the project's own developer counts.
		assertTrue(report, report.contains("outside/trunk/pom.xml\nValidation OKAY\n"));
		// nodevs has no developer email, so it fails Project Contacts, giving 1 failure and 3
		// successes over the four POMs.
		assertTrue(report, report.contains("nodevs/trunk/pom.xml\nFAILURE\n\t Project Contacts\n"));
		assertTrue(report, report.endsWith("Validation Failures  : 1\nValidation Successes : 3"));
	}

	@Test
	public void pomGrabberSavesEachPomOnce() throws Exception {
		// The grabber is expected to save into this path relative to its working directory, the
		// temp root.
		File poms = new File(folder.getRoot(), "test/resources/unit/poms");
		poms.mkdirs();
		// System.setProperty would not reach a child JVM, so it gets the class path and proxy as
		// options; its output goes to out.txt.
		Process grabber = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
				"-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port, PomGrabber.class.getName())
				.directory(folder.getRoot()).redirectErrorStream(true)
				.redirectOutput(new File(folder.getRoot(), "out.txt")).start();

		assertEquals(0, grabber.waitFor());
		// Four files for the four served POMs, so a POM reached twice must not add a file.
		assertEquals(4, poms.list().length);
	}

	private static String java() {
		return System.getProperty("java.home") + "/bin/java";
	}

}
