package cisco.infra.dft.mojo.mgmt;

import cisco.infra.dft.dma.pom.enforcer.HasDevelopers;
import cisco.infra.dft.email.Email;
import cisco.infra.dma.maven.mojo.AbstractDmaMojo;
import cisco.infra.dma.repo.BadDmaName;
import cisco.infra.dma.repo.Namespaces;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;

import org.apache.maven.enforcer.rule.api.EnforcerRuleException;
import org.apache.maven.enforcer.rule.api.EnforcerRuleHelper;
import org.apache.maven.model.Developer;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.enforcer.EnforcerTestUtils;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.xml.sax.SAXException;

/**
 * Goal that crawls the repo listing, checks each pom.xml found with the HasDevelopers rule, and
 * mails the collected log.
 * 
 * @goal validate-poms-in-repo
 * @requiresProject false
 */
public class ValidatePomsInRepo extends AbstractDmaMojo {

	private int failureCount = 0;
	private int okayCount = 0;
	private WebConversation wc;
	private Log emailLog;

	/**
	 * Spider SVN looking for POM files --> once we hit one we assume no more
	 * pom files.. no pom files in poms and we validate each one for email
	 * addresses.
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		// The EmailLog must be installed before crawling so every later getLog() message ends up
		// in the mailed text.
		emailLog = new EmailLog();
		setLog(emailLog);

		try {
			start();
			// getLog().toString() is the EmailLog buffer, which becomes the mail body. If the
			// crawl throws, no mail is sent.
			Email.trivialSend("reports@corp.example", "jdoe@corp.example","Repo Health", getLog().toString());
		} catch (Exception e) {
			throw new MojoExecutionException("For heaven sake!!", e);
		}
	}

	private void start() throws MalformedURLException, IOException,
			SAXException, Exception {
		wc = new WebConversation();

		WebRequest req = new GetMethodWebRequest(
				"http://svn-host.example/svn/cisco.repo/");
		WebResponse resp = wc.getResponse(req);

		WebLink[] links = resp.getLinks();
		for (int i = 0; i < links.length; i++) {
			followLink(links[i]);
		}

		// The summary is written last so the counts close the report.
		summaryReport();
	}

	@Override
	public Log getLog() {
		return super.getLog();
	}

	private void followLink(WebLink webLink) throws Exception {
		// Progress dots go straight to stdout, not into the report.
		System.out.print(".");
		if (webLink.getURLString().equals("http://subversion.tigris.org/")) {
			return;
		}

		if (webLink.getURLString().equals("pom.xml")) {
			validatePom(webLink);
			return;
		}

		WebResponse response = webLink.click();
		if (!response.getContentType().equals("text/html")) {
			return;
		}

		WebLink[] links = response.getLinks();
		for (int i = 0; i < links.length; i++) {
			WebLink link = links[i];

			// Same pruning as the crawl loop in PomGrabber: entries after a pom.xml in the same
			// listing are not visited.
			if (i > 0) {
				WebLink possiblePom = links[i - 1];
				if (possiblePom.getURLString().equals("pom.xml")) {
					return;
				}
			}

			if (!link.getURLString().equals("../")) {
				followLink(link);
			}
		}
	}

	private void validatePom(WebLink webLink) throws IOException,
			XmlPullParserException, SAXException {
		System.out.println("");
		getLog()
				.info(
						"************************************************************************************");

		WebResponse response = webLink.click();
		String pom = response.getText();

		// Only an EnforcerRuleException marks the POM as failed. Any other exception escapes and
		// aborts the whole run.
		HasDevelopers rule = new HasDevelopers();
		// Parent developers are merged in before the rule runs, so a POM whose developers come
		// only from its parents can still pass.
		MavenProject project = createMavenProject(pom);
		getLog().info(webLink.getRequest().getURL().toString());

		EnforcerRuleHelper helper = EnforcerTestUtils.getHelper(project);
		boolean pass = true;
		try {
			rule.execute(helper);
		} catch (EnforcerRuleException e) {
			pass = false;
		}

		reportValidation(project, pass);

		getLog()
				.info(
						"************************************************************************************");
	}

	/**
	 * Each validated POM increments exactly one of the two counters.
	 */
	private void reportValidation(MavenProject project, boolean pass) {
		if (pass) {
			okayCount++;
			reportValidationSuccess();
		} else {
			failureCount++;
			reportValidationFailure(project);
		}
	}

	private void reportValidationSuccess() {
		getLog().info("Validation OKAY");
	}

	private void reportValidationFailure(MavenProject project) {
		getLog().info("FAILURE");
		listContacts(project);
	}

	private void summaryReport() {
		getLog().info("");
		getLog().info("Validation Failures  : " + failureCount);
		getLog().info("Validation Successes : " + okayCount);
	}

	private void listContacts(MavenProject project) {
		getLog().info("\t Project Contacts");
		List developers = project.getDevelopers();
		// With no developers list, only the header line is logged.
		if (developers == null) {
			return;
		}

		Iterator iterator = developers.iterator();
		while (iterator.hasNext()) {
			Developer developer = (Developer) iterator.next();
			getLog().info(
					"\t\t" + developer.getEmail() + " "
							+ developer.getRoles().toString());
		}
	}

	/**
	 * Create a project for a pom, while also checking parents as needed.
	 * 
	 * @param pom
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public MavenProject createMavenProject(String pom) throws IOException,
			XmlPullParserException {
		/**
		 * Fetch this POM project.
		 */
		MavenProject project = deserializePomString(pom);
		getLog().info("Validating -- " + project.getId());

		/**
		 * Does this POM have a parent?
		 */
		if (project.getModel().getParent() != null) {
			Parent parent = project.getModel().getParent();
			// A BadDmaName or SAXException while loading parents is printed and the project keeps
			// whatever developers were merged so far. IOException and parse errors still
			// propagate.
			try {
				loadParentDevelopers(project, parent);
			} catch (BadDmaName e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		return project;
	}

	/**
	 * Go visit each parent and load its developers into the ever-growing list
	 * of developers for a given POM.
	 * 
	 * @param project
	 * @param parent
	 * @throws BadDmaName
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws SAXException
	 */
	private MavenProject loadParentDevelopers(MavenProject project,
			Parent parent) throws BadDmaName, MalformedURLException,
			IOException, SAXException, XmlPullParserException {
		// Recursion walks up the parent chain, always merging into the original child. Each level
		// costs one HTTP fetch.
		MavenProject parentProject = fetchParentFromSvn(parent);
		mergeDevelopers(project, parentProject);
		if (parentProject.getModel().getParent() != null) {
			getLog().info("Fetching the parent's parent");
			loadParentDevelopers(project, parentProject.getModel().getParent());
		}
		return project;
	}

	/**
	 * Fetch the given POM at SVN --> we need to know the DMA name to do this.
	 * 
	 * @param parent
	 * 
	 * @throws BadDmaName
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws SAXException
	 */
	private MavenProject fetchParentFromSvn(Parent parent)
			throws BadDmaName, MalformedURLException, IOException,
			SAXException, XmlPullParserException {
		// Parents are always read from trunk, whatever version the parent reference names.
		String url = Namespaces.getDmaRepoUrlForProject(parent) + "/trunk/pom.xml";
		getLog().info("Fetching parent POM -- " + url);

		// Each parent fetch uses its own conversation, separate from the crawl's wc.
		WebConversation wc = new WebConversation();

		WebRequest req = new GetMethodWebRequest(url);
		WebResponse resp = wc.getResponse(req);

		String parentPom = resp.getText();
		return deserializePomString(parentPom);
	}

	/**
	 * Merge the developers of the parent into the children list.
	 * 
	 * @param project
	 * @param parentProject
	 * @throws BadDmaName
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws SAXException
	 */
	private void mergeDevelopers(MavenProject project,
			MavenProject parentProject) throws BadDmaName,
			MalformedURLException, IOException, SAXException,
			XmlPullParserException {

		// A missing project on either side leaves the child's list unchanged.
		if (parentProject == null || project == null) {
			return;
		}

		Iterator iterator = parentProject.getDevelopers().iterator();
		while (iterator.hasNext()) {
			Developer d = (Developer) iterator.next();
			// Developers are appended without a duplicate check. Someone listed in both child and
			// parent appears twice in the contacts.
			project.getDevelopers().add(d);
		}
	}

	/**
	 * Parse a POM file into a POJO we can use for checking
	 * 
	 * @param pom
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private MavenProject deserializePomString(String pom) throws IOException,
			XmlPullParserException {
		StringReader reader = new StringReader(pom);
		MavenXpp3Reader modelReader = new MavenXpp3Reader();
		// The raw model is read with no inheritance applied, so getDevelopers holds only what this
		// file declares.
		Model model = modelReader.read(reader);

		return new MavenProject(model);
	}

}
