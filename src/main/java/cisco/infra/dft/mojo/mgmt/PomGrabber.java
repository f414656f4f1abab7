/*
 * Standalone crawler that walks an svn HTML directory listing over HTTP and saves each pom.xml it
 * reaches as a local file. start fetches the root listing and passes each link to followLink.
 * followLink either saves the link (pom.xml), skips it, or fetches it and recurses through its
 * links. The WebConversation in wc and the Random in rand are shared across the whole crawl.
 */
package cisco.infra.dft.mojo.mgmt;

import com.meterware.httpunit.GetMethodWebRequest;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Random;

import org.codehaus.plexus.util.IOUtil;
import org.xml.sax.SAXException;

/**
 * This quick class spiders the DMA svn repo gathering up the POMs
 */
public class PomGrabber {
	
	private WebConversation wc;
	/**
	 * Resolved once, from the working directory at class load. The directory must already exist,
	 * or FileWriter fails and grabPom only prints the trace.
	 */
	private static final String STORAGE_PATH = System.getProperty("user.dir")+"/test/resources/unit/poms";
	private Random rand;
	
	
	public static void main(String[] args) throws Exception {
		PomGrabber grabber = new PomGrabber();
		grabber.start();
	}
	
	
	public PomGrabber() throws Exception {
		rand = new Random();
	}
	
	

	private void start() throws MalformedURLException, IOException, SAXException, Exception {
		wc = new WebConversation();
		WebRequest req = new GetMethodWebRequest("http://repo-host.example/svn/cisco.repo/");
		WebResponse resp = wc.getResponse(req);
		System.out.println(resp.getURL().toString());
		WebLink[] links = resp.getLinks();
		for (int i = 0; i < links.length; i++) {
			followLink(links[i]);
		}
	}
	
	private void followLink(WebLink webLink) throws Exception {	
		// This exact absolute link is never fetched.
		if(webLink.getURLString().equals("http://subversion.tigris.org/")){
			return;
		}
		
		if(webLink.getURLString().equals("pom.xml")){
			grabPom(webLink);
			return;
		}
		
		WebResponse response = webLink.click();
		// A non-HTML response is a file's contents, not a listing, so this branch stops here.
		if(!response.getContentType().equals("text/html")){
			return;
		}
		
		System.out.println(response.getURL().toString());
		WebLink[] links = response.getLinks();
		for (int i = 0; i < links.length; i++) {
			WebLink link = links[i];
			
			// A listing's links before pom.xml are still followed, but the first link after it
			// stops the loop. For example, with [../, pom.xml, src/], pom.xml is saved at index 1,
			// and at index 2 the method returns, so src/ is never visited.
			if(i>0){
				WebLink possiblePom = links[i-1];
				if(possiblePom.getURLString().equals("pom.xml")){
					return;
				}
			}
			
			// Following "../" would climb back to the parent listing and loop forever.
			if(!link.getURLString().equals("../")){
				followLink(link);
			}
		}
		
	}
	
	private void grabPom(WebLink webLink) {
		/**
		 * Pull them one at a time
		 */
		System.out.println("We found a POM file. Stop Processing");

		// A random long, possibly negative, names the file, so repeated runs add files rather than
		// replace them.
		File file = new File(STORAGE_PATH+"/"+String.valueOf(rand.nextLong())+".pom.xml");

		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file));

			// click() fetches the POM body here. A SAXException from it is printed and the crawl
			// continues.
			out.write(webLink.click().getText());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(out);
		}
	}

	
	
}
