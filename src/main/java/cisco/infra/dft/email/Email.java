package cisco.infra.dft.email;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Plain-text mail through the SMTP server that the system properties mail.smtp.host and
 * mail.smtp.port name.
 */
public class Email {

	/**
	 * Send one plain-text mail.
	 */
	public static void trivialSend(String from, String to, String subject, String body)
			throws MessagingException {
		MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
		message.setFrom(new InternetAddress(from));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		message.setSubject(subject);
		message.setText(body);
		Transport.send(message);
	}

}
