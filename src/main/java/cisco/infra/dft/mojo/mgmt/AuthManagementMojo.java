package cisco.infra.dft.mojo.mgmt;

import cisco.infra.dma.maven.mojo.AbstractDmaMojo;
import cisco.infra.dma.repo.Namespaces;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

import org.apache.maven.model.Developer;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.IOUtil;
import org.tmatesoft.svn.core.internal.wc.SVNConfigFile;

/**
 * Maven goal that edits the svn authz file at authzFile. It defines the dma-ops group with rw on
 * the repo root, then adds rw entries per project path if pomDir is set.
 * 
 * @goal auth-management
 * @requiresProject false
 */
public class AuthManagementMojo extends AbstractDmaMojo {

	
	/**
	 * This is the location of the svn authz file we are updating
	 * 
	 * @parameter property="authzFile"
	 */
	protected String authzFile = null;
	
	
	/**
	 * If we want to update the authz file with POM data, 
	 * mark the directory holding the POMs here.
	 * 
	 * @parameter property="pomDir"
	 */
	protected String pomDir = null;
	
	
	private SVNConfigFile authzConfig;

	
	public void execute() throws MojoExecutionException {
		// An empty path is rejected the same way as null.
		if(authzFile==null || "".equals(authzFile)){
			throw new MojoExecutionException("authzFile can not be null");
		}

		File file = new File(authzFile);
		authzConfig = new SVNConfigFile(file);

		// The group is defined before any per-POM section refers to @dma-ops.
		appendDmaOps();
		
		if(pomDir!=null){
			processPomDirectory();
		}
		
	}
	
	
	
	private void processPomDirectory() throws MojoExecutionException {
		File dir = new File(pomDir);
		if(!dir.isDirectory()){
			throw new MojoExecutionException("POM Dir is not a dir. "+pomDir);
		}	
		FilenameFilter filter = new FilenameFilter(){
			public boolean accept(File dir, String name) {
				// Only names ending exactly in ".xml" are read, and the match is case-sensitive.
				// Other files in the directory are ignored.
				return name.endsWith(".xml");
			}		
		};
		File[] files = dir.listFiles(filter);
		for (int i = 0; i < files.length; i++) {
			appendPomInfo(files[i]);
		}
	}


	private void appendPomInfo(File pom) throws MojoExecutionException {
		MavenProject project = loadMavenProject(pom);
		// Sections are named "cisco.repo:/" plus the project path, the same prefix as the
		// repo-root rule.
		String path = Namespaces.getDmaRepoPathForPom(project);

		/**
		 * Grant rw group access to the dma path.. This is for dma-ops
		 * group and individual developers.
		 */
		authzConfig.setPropertyValue("cisco.repo:/"+path, "@dma-ops", "rw", false);
		
		List developers = project.getDevelopers();
		if(developers.size()>0){
			Iterator iterator = developers.iterator();
			while (iterator.hasNext()) {
				Developer developer = (Developer) iterator.next();
				String email = developer.getEmail();
				// Developers without an email get no entry. The email itself is used as the svn
				// user name.
				if(email!=null){
					authzConfig.setPropertyValue("cisco.repo:/"+path, email, "rw", false);
				}
			}
		}		
		
		// The file is saved once per POM, so each POM's entries reach disk as soon as it is
		// processed.
		authzConfig.save();
	}
	

	private MavenProject loadMavenProject(File pom) throws MojoExecutionException {
		FileReader reader = null;
		try {
			reader = new FileReader(pom);
		} catch (FileNotFoundException e) {
			throw new MojoExecutionException("File no found.", e);
		}
		MavenXpp3Reader modelReader = new MavenXpp3Reader();
		Model model = null;
		try {
			model = modelReader.read(reader);
		} catch (Exception e) {
			throw new MojoExecutionException("Could not parse POM", e);
		} finally {
			IOUtil.close(reader);
		}
		
		return new MavenProject(model);
	}



	/**
	 * Define the dma-ops group and give it rw rights on the whole repo.
	 */
	private void appendDmaOps(){
		authzConfig.setPropertyValue("groups", "dma-ops", "jdoe,asmith", false);
		authzConfig.setPropertyValue("cisco.repo:/", "@dma-ops", "rw", true);

	}
	
	
	/**
	 * 
	 * The actual location of the authz file
	 */
	public String getAuthzFile() {
		return authzFile;
	}


	public void setAuthzFile(String authzFile) {
		this.authzFile = authzFile;
	}



	public String getPomDir() {
		return pomDir;
	}



	public void setPomDir(String pomDir) {
		this.pomDir = pomDir;
	}

}
