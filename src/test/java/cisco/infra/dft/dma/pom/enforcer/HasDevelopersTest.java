/*
 * Runs the developer-email rule on in-memory projects, one developer per array entry, through a
 * helper from EnforcerTestUtils; the rule passes by returning and fails by throwing
 * EnforcerRuleException.
 */
package cisco.infra.dft.dma.pom.enforcer;

import static org.junit.Assert.fail;

import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.model.Developer;
import org.apache.maven.plugins.enforcer.EnforcerTestUtils;
import org.apache.maven.project.MavenProject;
import org.junit.Test;

public class HasDevelopersTest {

	@Test
	public void passesWithADeveloperEmail() throws Exception {
		// The null first entry shows that an email-less developer does not block a later one from
		// passing.
		check(project(new String[] { null, "jdoe@corp.example" }));
	}

	@Test
	public void failsWithoutADeveloperEmail() {
		// Two failing shapes: no developers at all, and two developers whose emails are null and
		// empty.
		MavenProject[] projects = { project(new String[0]), project(new String[] { null, "" }) };
		for (int i = 0; i < projects.length; i++) {
			try {
				check(projects[i]);
				fail("passed " + projects[i].getDevelopers().size() + " developers without email");
			} catch (EnforcerRuleException expected) {
			}
		}
	}

	private void check(MavenProject project) throws EnforcerRuleException {
		new HasDevelopers().execute(EnforcerTestUtils.getHelper(project));
	}

	private MavenProject project(String[] emails) {
		MavenProject project = new MavenProject();
		for (int i = 0; i < emails.length; i++) {
			Developer developer = new Developer();
			developer.setEmail(emails[i]);
			project.getModel().addDeveloper(developer);
		}
		return project;
	}

}
