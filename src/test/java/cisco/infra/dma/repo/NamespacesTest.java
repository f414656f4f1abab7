/*
 * Checks how Maven coordinates map to DMA repo paths and URLs, using Parent objects from a small
 * helper.
 */
package cisco.infra.dma.repo;

import static org.junit.Assert.assertEquals;

import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.project.MavenProject;
import org.junit.Test;

public class NamespacesTest {

	@Test
	public void pathTakesTheGroupIdFromTheParent() {
		Model model = new Model();
		// The model sets no groupId of its own, so MavenProject takes the parent's; the path is
		// that groupId with dots as slashes, then the artifactId.
		model.setParent(parent("cisco.infra.tools", "parent"));
		model.setArtifactId("app");

		assertEquals("cisco/infra/tools/app", Namespaces.getDmaRepoPathForPom(new MavenProject(model)));
	}

	@Test
	public void urlOfAParent() throws BadDmaName {
		assertEquals("http://svn-host.example/svn/cisco.repo/cisco/infra/parent",
				Namespaces.getDmaRepoUrlForProject(parent("cisco.infra", "parent")));
	}

	/**
	 * The groupId must equal the namespace or start with it plus a dot; org.apache does neither.
	 */
	@Test(expected = BadDmaName.class)
	public void parentOutsideTheCiscoNamespace() throws BadDmaName {
		Namespaces.getDmaRepoUrlForProject(parent("org.apache", "apache"));
	}

	private Parent parent(String groupId, String artifactId) {
		Parent parent = new Parent();
		parent.setGroupId(groupId);
		parent.setArtifactId(artifactId);
		return parent;
	}

}
