/*
 * Drives the auth-management goal through its two setters, then reads the written authz file back
 * with SVNKit's SVNConfigFile to check its groups and per-path rules. Each test writes into a
 * fresh temporary folder, so no file leaks between tests. No input here supplies the dma-ops
 * members jdoe and asmith, so the goal sets them itself.
 */
package cisco.infra.dft.mojo.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.internal.wc.SVNConfigFile;

/**
 * Runs the auth-management goal as Maven does: a new mojo, its parameters set, then execute.
 */
public class AuthManagementMojoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesASectionPerPom() throws Exception {
		File poms = folder.newFolder("poms");
		// app.xml has one developer with an email and one with only an id; only the email should
		// get its own rule.
		writePom(new File(poms, "app.xml"), "cisco.infra.tools", "app",
				"<developer><email>jdoe@corp.example</email></developer><developer><id>nomail</id></developer>");
		writePom(new File(poms, "lib.xml"), "cisco.infra.libs", "lib", "");
		// Not a POM: the goal must pass it over.
		new FileWriter(new File(poms, "notes.txt")).close();
		File authz = new File(folder.getRoot(), "authz");

		run(authz.getPath(), poms.getPath());

		SVNConfigFile config = new SVNConfigFile(authz);
		assertEquals("jdoe,asmith", config.getPropertyValue("groups", "dma-ops"));
		// A section name is the repo name, a colon, then the groupId with dots as slashes and the
		// artifactId.
		Map app = config.getProperties("cisco.repo:/cisco/infra/tools/app");
		// Exactly two entries, the group and the one email, prove the id-only developer added
		// nothing.
		assertEquals(2, app.size());
		assertEquals("rw", app.get("@dma-ops"));
		assertEquals("rw", app.get("jdoe@corp.example"));
		// lib lists no developers, so only the group rule is expected.
		assertEquals("rw", config.getPropertyValue("cisco.repo:/cisco/infra/libs/lib", "@dma-ops"));
	}

	@Test
	public void withoutPomDirWritesTheGroupAndTheRootRule() throws Exception {
		File authz = new File(folder.getRoot(), "authz");

		// With no POM folder there are no per-project sections, only the group and one rule on the
		// repo root.
		run(authz.getPath(), null);

		SVNConfigFile config = new SVNConfigFile(authz);
		assertEquals("jdoe,asmith", config.getPropertyValue("groups", "dma-ops"));
		assertEquals("rw", config.getPropertyValue("cisco.repo:/", "@dma-ops"));
	}

	@Test
	public void rejectsAnEmptyAuthzFileAndAPomDirThatIsNoFolder() throws Exception {
		String authz = new File(folder.getRoot(), "authz").getPath();
		// The first case has an empty authz path; the second has a valid path but a POM folder
		// that is a plain file. Each must throw MojoExecutionException.
		String[][] cases = { { "", null }, { authz, folder.newFile("pom.xml").getPath() } };
		for (int i = 0; i < cases.length; i++) {
			try {
				run(cases[i][0], cases[i][1]);
				fail("accepted " + cases[i][0] + " " + cases[i][1]);
			} catch (MojoExecutionException expected) {
			}
		}
	}

	private void run(String authzFile, String pomDir) throws MojoExecutionException {
		AuthManagementMojo mojo = new AuthManagementMojo();
		mojo.setAuthzFile(authzFile);
		mojo.setPomDir(pomDir);
		mojo.execute();
	}

	/**
	 * Writes a minimal POM from the given coordinates and raw developer XML; an empty string
	 * leaves the developers element empty.
	 */
	private void writePom(File file, String groupId, String artifactId, String developers)
			throws IOException {
		FileWriter out = new FileWriter(file);
		out.write("<project><modelVersion>4.0.0</modelVersion><groupId>" + groupId + "</groupId><artifactId>"
				+ artifactId + "</artifactId><version>1.0</version><developers>" + developers
				+ "</developers></project>");
		out.close();
	}

}
