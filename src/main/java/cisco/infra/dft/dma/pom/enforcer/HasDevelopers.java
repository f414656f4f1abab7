/*
 * Enforcer rule that fails the build unless the project lists at least one developer with a
 * non-empty email. execute reads the project through the helper's ${project} expression, scans the
 * developers in order, and returns at the first email it finds; otherwise it throws, naming the
 * project id. Caching is off, so the check runs every time.
 */
package cisco.infra.dft.dma.pom.enforcer;

import java.util.Iterator;

import org.apache.maven.enforcer.rule.api.EnforcerRule;
import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.enforcer.rule.api.EnforcerRuleHelper;
import org.apache.maven.model.Developer;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.configurator.expression.ExpressionEvaluationException;

/**
 * Enforcer rule: the project lists at least one developer with an email address.
 */
public class HasDevelopers implements EnforcerRule {

	public void execute(EnforcerRuleHelper helper) throws EnforcerRuleException {
		MavenProject project;
		try {
			project = (MavenProject) helper.evaluate("${project}");
		} catch (ExpressionEvaluationException e) {
			throw new EnforcerRuleException("Unable to read the project", e);
		}

		Iterator iterator = project.getDevelopers().iterator();
		while (iterator.hasNext()) {
			String email = ((Developer) iterator.next()).getEmail();
			// Both null and "" count as no email, so a developer with only an id never satisfies
			// the rule.
			if (email != null && email.length() > 0) {
				return;
			}
		}
		throw new EnforcerRuleException("No developer with an email address in " + project.getId());
	}

	public boolean isCacheable() {
		return false;
	}

	public boolean isResultValid(EnforcerRule cachedRule) {
		return false;
	}

	public String getCacheId() {
		return null;
	}

}
