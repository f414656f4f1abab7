package cisco.infra.dma.repo;

import org.apache.maven.model.Parent;
import org.apache.maven.project.MavenProject;

/**
 * Maps Maven coordinates to the project's folder in the DMA repo: the groupId with its dots as
 * slashes, then the artifactId.
 */
public class Namespaces {

	/**
	 * Web address of the DMA repo root.
	 */
	public static final String DMA_REPO_URL = "http://svn-host.example/svn/cisco.repo/";

	/**
	 * Every DMA groupId lies in this namespace.
	 */
	public static final String DMA_NAMESPACE = "cisco";

	/**
	 * The repo path of a project, e.g. cisco/infra/tools/app for cisco.infra.tools:app
	 */
	public static String getDmaRepoPathForPom(MavenProject project) {
		return getDmaRepoPath(project.getGroupId(), project.getArtifactId());
	}

	/**
	 * The web address of the folder of the project that a parent reference names.
	 * 
	 * @throws BadDmaName
	 *             when the reference names no project of the DMA namespace
	 */
	public static String getDmaRepoUrlForProject(Parent parent) throws BadDmaName {
		String groupId = parent.getGroupId();
		if (groupId == null || parent.getArtifactId() == null
				|| !(groupId.equals(DMA_NAMESPACE) || groupId.startsWith(DMA_NAMESPACE + "."))) {
			throw new BadDmaName("Not a DMA name: " + parent.getId());
		}
		return DMA_REPO_URL + getDmaRepoPath(groupId, parent.getArtifactId());
	}

	private static String getDmaRepoPath(String groupId, String artifactId) {
		return groupId.replace('.', '/') + "/" + artifactId;
	}

}
