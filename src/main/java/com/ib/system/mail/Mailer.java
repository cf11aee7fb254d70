/*
 * Sends mail and reads, moves, replies to, forwards and deletes mailbox messages through JavaMail.
 * Sending builds a UTF-8 MIME message, either a single plain or HTML body or a multipart with file
 * attachments, and pushes it through a Transport. Reading opens a Store folder, fetches messages
 * by sequence range or by UID, and turns each into a MyMessage with sender, dates, body text and
 * attachment bytes. Most public methods first pass the caller's Properties through
 * initMailSettings, which may add an SSL socket factory to that same object. Each call opens and
 * closes its own Session, Store, Folder and Transport, so no connection is kept between calls.
 */
package com.ib.system.mail;

import com.ib.system.BaseSystemData;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.utils.StringUtils;
import com.sun.mail.util.MailSSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.SharedByteArrayInputStream;

import org.bouncycastle.mail.smime.SMIMESigned;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields, so an instance carries no state between calls and can be serialized
 * freely.
 */
public class Mailer
    implements Serializable
  {
    private static final long serialVersionUID = -1645673282887342305L;
    private static final Logger LOGGER = LoggerFactory.getLogger(Mailer.class.getName());

    /**
     * Picks the body type in sent: HTML gives text/html with a UTF-8 charset, PLAIN gives
     * text/plain with UTF-8.
     */
    public static enum Content
      {
	HTML, PLAIN
      }

    /**
     * @param type - teksta shte e plain ili mixed
     * @param props - props=loadProps("mail.properties");
     * @param user
     * @param pass
     * @param from
     * @param fromName
     * @param to
     * @param subject
     * @param body
     * @param attachements
     * @throws MessagingException
     * @throws AddressException
     * @throws InvalidParameterException
     */
    public void sent(
	Content         type,
	Properties      props,
	String          user,     // used for authentication to mail server
	String          pass,     // used for authentication to mail server
	String          from,     // used as FROM in mail header (if needed)
	String          fromName, // used as FROM in mail header (if needed)
	String          to,
	String          subject,
	String          body,
	ArrayList<DataSource> attachements) throws MessagingException, AddressException, InvalidParameterException
      {
	// The body and recipients are logged at debug level while the password is masked.
	LOGGER.debug("sent(type=" + type + ", props, user=" + user + ", pass=***, from=" + from + ", fromName=" + fromName + ", to=" + to + ", subject=" + subject + ", body=" + body + ", attachements)");
	LOGGER.debug("sent( props=" + props + ")");

	// Wraps the single recipient in a one-element list so that all validation and sending run in
	// the list overload.
	ArrayList<String> mailTo = new ArrayList<String>(1);
	mailTo.add(to);

	sent(type, props, user, pass, from, fromName, mailTo, subject, body, attachements);

      }

    // region API
    /**
     * only html send with UTF-8
     *
     * @param subject
     * @param body send attachement
     * @param to - recipient email address
     * @param props
     * @param attachments
     * @throws AddressException
     * @throws MessagingException
     */
    public void sendHTMLMail(
	Properties          props,
	String              to,
	String              subject,
	String              body,
	ArrayList<DataSource> attachments) throws InvalidParameterException, MessagingException
      {

	ArrayList<String> mailTo = new ArrayList<String>(1);
	mailTo.add(to);

	// Credentials come from the user.name and user.password keys, the same keys the mailbox
	// methods use.
	String user = props.getProperty("user.name");
	String pass = props.getProperty("user.password");

	// The sender is mail.from, or a fixed fallback when that key is absent, and the same string
	// doubles as the display name.
	String form = props.getProperty("mail.from", "noreply@mailer.example");
	String fromName = form;

	sent(Content.HTML, props, user, pass, form, fromName, to, subject, body, attachments);

      }

    /**
     * @param type
     * @param props
     * @param user
     * @param pass
     * @param sFrom
     * @param fromName
     * @param alTo
     * @param subject
     * @param sText
     * @param alAttachments
     * @throws MessagingException
     * @throws InvalidParameterException
     */
    public void sent(
	Content                   type,
	Properties                props,
	String                    user,
	String                    pass,
	String                    sFrom,
	String                    fromName,
	ArrayList<String>         alTo,
	String                    subject,
	String                    sText,
	ArrayList<DataSource>     alAttachments) throws MessagingException, InvalidParameterException
      {

	LOGGER.info("sent(...)");

	// These checks run before any connection: null props, no SMTP host, no transport protocol or
	// no recipients each throw InvalidParameterException.
	if (props == null)
	  {
	    throw new InvalidParameterException("props is null!!!");
	  }

	if (!props.containsKey("mail.smtp.host"))
	  {
	    throw new InvalidParameterException("mail.smtp.host is null!!!");
	  }

	if (!props.containsKey("mail.transport.protocol"))
	  {
	    throw new InvalidParameterException("mail.transport.protocol is null!!!");
	  }

	if (alTo == null || alTo.isEmpty())
	  {
	    throw new InvalidParameterException("mailTo is null ot empty!!!");
	  }

	try
	  {
	    // The same required keys were already checked above, so an exception here is only logged;
	    // the useful effect is the optional SSL socket factory it adds to props.
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.error(e.getMessage());
	  }

	// make mail TO list
	ArrayList<InternetAddress> mailTo = new ArrayList<InternetAddress>();
	Iterator<String> iterator = alTo.iterator();
	while (iterator.hasNext())
	  {
	    String to = iterator.next();
	    if (StringUtils.isEmailValid(to))
	      {
		mailTo.add(new InternetAddress(to));
	      }
	    else
	      {
		LOGGER.info(to + "is not valid email. Will be removed");
	      }
	  }

	// When no address survives the filter, the method returns quietly with nothing sent and no
	// exception.
	if (mailTo.isEmpty())
	  {
	    return;
	  }

	String host = props.getProperty("mail.smtp.host");
	// Session.getInstance builds a fresh session from these props each time, so the socket factory
	// added by initMailSettings takes effect.
	Session session = Session.getInstance(props);
	session.setDebug(false);

	Transport tr = null;
	try
	  {
	    MimeMessage msg = new MimeMessage(session);
	    // The display name is encoded as UTF-8 so that non-ASCII names survive in the header; an
	    // unsupported encoding lands in the catch below.
	    msg.setFrom(new InternetAddress(sFrom, fromName, "UTF-8"));

	    for (int i = 0; i < mailTo.size(); i++)
	      {
		InternetAddress ia = mailTo.get(i);
		msg.addRecipient(Message.RecipientType.TO, ia);
	      }

	    msg.setSubject(subject, "UTF-8");

	    // create the message part
	    if (alAttachments != null && !alAttachments.isEmpty())
	      {
		// With attachments the message becomes a multipart whose first part is the text and whose
		// following parts are the files, in list order.
		LOGGER.debug("Ther is attachmenst!!! count=" + alAttachments.size());
		// создаваме "multi-part" мeла
		Multipart multipart = new MimeMultipart();

		//  напълваме съдебжанието
		MimeBodyPart bodyPart = new MimeBodyPart();

		// A null body becomes an empty string only in this branch; the single-part branch below
		// passes sText through as it is.
		if (null == sText)
		  {
		    sText = "";
		  }
		if (type == Content.HTML)
		  {
		    bodyPart.setContent(sText, "text/html; charset=UTF-8");
		  }
		else
		  {
		    // setText after setContent replaces the content with a text/plain part in UTF-8, and
		    // that part is what gets sent.
		    bodyPart.setContent(sText, "TEXT/PLAIN");
		    bodyPart.setText(sText, "UTF-8");
		  }

		//add the text part to the multipart
		multipart.addBodyPart(bodyPart);

		// the remaining parts are the file attachments
		for (int i = 0; i < alAttachments.size(); i++)
		  {
		    bodyPart = new MimeBodyPart();
		    DataSource ds = alAttachments.get(i);
		    bodyPart.setDataHandler(new DataHandler(ds));
		    // The file name is encoded as RFC 2047 UTF-8 words, with the encoding chosen by
		    // MimeUtility because null is passed, so Cyrillic names arrive intact.
		    bodyPart.setFileName(MimeUtility.encodeText(ds.getName(), "UTF-8", null));
		    LOGGER.debug("Add a file:" + ds.getName() + " ,ContentType:" + ds.getContentType());

		    multipart.addBodyPart(bodyPart);
		  }

		//  сетваме multi-part съдържанието
		msg.setContent(multipart);
	      }
	    else
	      {
		if (type == Content.HTML)
		  {
		    msg.setContent(sText, "text/html; charset=UTF-8");

		  }
		else
		  {
		    msg.setContent(sText, "TEXT/PLAIN");
		    msg.setText(sText, "UTF-8");
		  }
	      }

	    // The protocol comes from mail.transport.protocol, which the checks above guarantee is
	    // present.
	    tr = session.getTransport(props.getProperty("mail.transport.protocol"));

	    // Authenticates only when mail.smtp.auth is exactly "true"; otherwise connect() takes host
	    // and port from the session properties.
	    if (props.containsKey("mail.smtp.auth") && "true".equals(props.getProperty("mail.smtp.auth")))
	      {
		tr.connect(host, user, pass);
	      }
	    else
	      {
		tr.connect();
	      }

	    // saveChanges must come after the content is set, because it fills Message-ID and content
	    // headers from the final structure.
	    msg.saveChanges();

	    Address[] allRecipients = msg.getAllRecipients();
	    if (allRecipients == null)
	      {
		LOGGER.info("recipient is null");
	      }
	    else
	      {
		LOGGER.info("Sent mail to:" + msg.getAllRecipients().length);
	      }
	    // Sends to every address added as TO above.
	    tr.sendMessage(msg, msg.getAllRecipients());
	  }
	catch (NoSuchProviderException e)
	  {
	    LOGGER.error(e.getMessage());
	    throw e;
	  }
	catch (MessagingException e)
	  {
	    LOGGER.error("sHost=" + host + " sUser=" + user + " sPassword=***");
	    LOGGER.error(e.getMessage());
	    throw e;
	  }
	catch (UnsupportedEncodingException e)
	  {
	    LOGGER.error(e.getMessage());
	    throw new MessagingException("Грешка при изпращане на писмо", e);
	  }
	catch (Exception e)
	  {
	    LOGGER.error(e.getMessage());
	    throw new MessagingException("Грешка при изпращане на писмо", e);
	  }
	finally
	  {
	    // The transport is closed only if getTransport succeeded; a failure inside close would
	    // replace an exception already in flight.
	    if (tr != null)
	      {
		tr.close();
	      }
	  }

      }

    /**
     * Returns the number of messages (or only the unread ones) in the folder.
     *
     * @throws MessagingException
     */
    public int getMessageCount(Properties props, String user, String pass, String folder, boolean onlyUnread) throws MessagingException
      {

	if (LOGGER.isDebugEnabled())
	  {
	    LOGGER.debug("getMessageCount - start");
	    LOGGER.debug("getMessageCount(props, user=" + user + ", pass=***, folder=" + folder + ", onlyUnread=" + onlyUnread + ")");
	    LOGGER.debug("getMessageCount(props=" + props);
	  }

	try
	  {
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.error(e.getMessage());
	  }

	Session session = Session.getInstance(props);
	// getStore() without an argument takes its protocol from mail.store.protocol in props.
	Store store = session.getStore();
	if (LOGGER.isDebugEnabled())
	  {
	    LOGGER.debug("store class=" + store.getClass());
	  }

	// Connects to mail.imap.host whatever the store protocol is, with the given user and password.
	store.connect(props.getProperty("mail.imap.host"), user, pass);

	// При използване на getUnreadMessageCount() директорията трябва да е отворена READ_ONLY !!!!
	int messageCount = 0;
	try
	  {
	    if (store.isConnected())
	      {
		Folder fldr = store.getFolder(folder);
		fldr.open(Folder.READ_ONLY);
		if (onlyUnread)
		  {
		    messageCount = fldr.getUnreadMessageCount();
		  }
		else
		  {
		    messageCount = fldr.getMessageCount();
		  }

		fldr.close(false);
	      }
	    else
	      {
		LOGGER.info("NO STORE!!!");
	      }
	  }
	finally
	  {
	    // The store is closed even when opening or counting fails.
	    store.close();
	  }

	return messageCount;

      }

    /**
     * Returns one page of messages: from is a 1-based sequence number and br is the page size. For
     * example, with 12 messages, from=11 and br=5, 11+5-1=15 exceeds 12, so br becomes 12-10=2 and
     * messages 11 and 12 are fetched.
     */
    public ArrayList<MyMessage> read(
	Properties  props,
	String      user,
	String      pass,
	String      folder,
	int         from,
	int         br,
	boolean     subjectOnly)
      throws Exception
      {
	Session session = null;
	Store store = null;
	int messageCount = 0;
	Folder fldr = null;
	ArrayList<MyMessage> al = new ArrayList<MyMessage>();

	// Folder sequence numbers start at 1, so 0 or a negative start is raised to 1.
	if (from <= 0)
	  {
	    from = 1;
	  }

	try
	  {
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.error(e.getMessage());
	  }

	try
	  {
	    session = Session.getInstance(props);

	    if (LOGGER.isDebugEnabled())
	      {
		LOGGER.debug("just before getStroe:from=" + from + ",br=" + br);
	      }
	    store = session.getStore();
	    // A null store ends the call with an empty list and no exception.
	    if (store == null)
	      {
		LOGGER.info("NO STORE!!!");
		return al;
	      }

	    if (LOGGER.isDebugEnabled())
	      {
		LOGGER.debug("store class=" + store.getClass());
	      }
	    store.connect(props.getProperty("mail.imap.host"), user, pass);
	    if (LOGGER.isDebugEnabled())
	      {
		LOGGER.debug("just before getFolder(\"" + folder + "\")");
	      }
	    fldr = store.getFolder(folder);
	    if (LOGGER.isDebugEnabled())
	      {
		LOGGER.debug("just before opening folder \"" + folder + "\"");
	      }
	    fldr.open(Folder.READ_ONLY);

	    messageCount = fldr.getMessageCount();

	    // A start beyond the last message is only logged, and the method returns an empty list.
	    if (messageCount >= from)
	      { // ako mesagecount >= from
		if (LOGGER.isDebugEnabled()) LOGGER.debug("---1---messageCount=" + messageCount + ",br=" + br);
		if (messageCount < (from + br - 1))
		  { // ako poslednoto parche e po malko
		    br = messageCount - (from - 1);
		  }
		if (LOGGER.isDebugEnabled())
		  {
		    LOGGER.debug("---2---messageCount=" + messageCount + ",br=" + br);
		    LOGGER.debug("getMessages from:" + from + " to:" + (from + br - 1));
		  }
		// Only messages from through from+br-1 are requested, with the end already trimmed to the
		// folder size.
		javax.mail.Message[] messages = fldr.getMessages(from, (from + br - 1));// gi izvlichame ot byrata
		LOGGER.debug("getMessages=" + messages.length);
		// messageCount now holds the number actually fetched and is used only in the log line
		// below.
		messageCount = messages.length;

		Message message;

		MimeMessage msg;

		if (fldr != null)
		  {

		    // Prefetches UIDs and envelope headers for the whole page in one round trip instead of
		    // one fetch per message.
		    FetchProfile fp = new FetchProfile();
		    fp.add(UIDFolder.FetchProfileItem.UID);
		    fp.add(FetchProfile.Item.ENVELOPE);

		    fldr.fetch(messages, fp);

		    // The folder must implement UIDFolder; otherwise the ClassCastException falls into the
		    // catch below and is rethrown.
		    UIDFolder uidFolder = (UIDFolder)fldr;

		    int index = 0;

		    for (Message fetchedMessage : messages)
		      {
			MyMessage mailMessage = new MyMessage();

			if (LOGGER.isDebugEnabled())
			  {
			    LOGGER.debug("get message nom:" + index);
			  }
			index++;

			// The UID stays valid across sessions, unlike the sequence number, and it is the key
			// that moveMailUID, replay, forward, getMessage and delete expect.
			long uid = uidFolder.getUID(fetchedMessage);

			message = fetchedMessage;
			// a failure here means a signed message that has to be re-parsed
			try
			  {
			    // The result is discarded; the call only probes whether the message's content type
			    // can be read.
			    message.isMimeType("text/*");
			  }
			catch (MessagingException e)
			  {
			    LOGGER.warn(e.getMessage());
			    // The re-parsed copy replaces the original for every step below, and the MyMessage
			    // is marked as signed.
			    message = readSigned(message, session);
			    mailMessage.setSigned(true);
			  }

			// date
			message.getReceivedDate();

			msg = (MimeMessage)message;
			// checkMessage fills the body and attachments; with subjectOnly the body stays unset
			// and attachments carry names with empty byte arrays.
			checkMessage(msg, subjectOnly, mailMessage);
			mailMessage.setSubject(msg.getSubject());
			mailMessage.setReceivedDate(msg.getReceivedDate());
			mailMessage.setSendDate(msg.getSentDate());

			String senderMail = "";
			String sender;
			try
			  {
			    // getFrom() returning null triggers the NullPointerException that is caught here;
			    // getPersonal can still return null when the address has no display name.
			    sender = ((InternetAddress)msg.getFrom()[0]).getPersonal();
			  }
			catch (NullPointerException e)
			  {
			    LOGGER.warn(e.getMessage());
			    sender = "";
			  }
			try
			  {
			    senderMail = ((InternetAddress)msg.getFrom()[0]).getAddress();
			  }
			catch (NullPointerException e)
			  {
			    LOGGER.warn(e.getMessage());
			    senderMail = "";
			  }
			mailMessage.setFrom(senderMail);
			mailMessage.setFromName(sender);
			mailMessage.setMessUID(uid);
			LOGGER.debug("from=" + from + ",index=" + index);
			// Sequence number of this message, for example from=11 gives 11 for the first message
			// and 12 for the second; it can shift after an expunge, while the UID does not.
			mailMessage.setMessageNom(from + (index - 1));
			al.add(mailMessage);

		      }//for (Message fetchedMessage : messages)

		  }//if (fldr!=null) 
		LOGGER.debug("messageCount=" + messageCount);

	      }
	    else
	      { // ako mesagecount < from
		LOGGER.error("\"from\" index is great by messageCount");
	      }

	  }
	catch (Exception e)
	  {
	    // Any failure is logged and rethrown unchanged.
	    LOGGER.error(e.getMessage());
	    throw e;
	  }
	finally
	  {
	    // The folder is closed without expunging, so nothing read here is removed.
	    if (fldr != null && fldr.isOpen())
	      {
		fldr.close(false);
	      }
	    if (store != null)
	      {
		store.close();
	      }
	  }
	return al;
      }

    // region Help methods
    private void checkMessage(Message message, boolean subjectOnly, MyMessage m)
      throws IOException, MessagingException
      {
	// The body defaults to an empty string; attachments are keyed by decoded file name, so two
	// parts with the same name keep only the later bytes.
	String content = "";
	HashMap<String, byte[]> attachments = new HashMap<String, byte[]>();

	//check for attachment
	Object msgContent = message.getContent();
	if (msgContent instanceof Multipart)
	  {

	    if (LOGGER.isDebugEnabled())
	      {
		LOGGER.error("-------------Found Email with Attachment------------------");
	      }
	    // S/MIME signed or enveloped content is unwrapped with Bouncy Castle, and text and files
	    // are taken from the signed inner multipart.
	    if (message.isMimeType("multipart/signed")
		|| message.isMimeType("application/pkcs7-mime")
		|| message.isMimeType("application/x-pkcs7-mime"))
	      {
		// then process signed message                    
		try
		  {
		    SMIMESigned s = new SMIMESigned((MimeMultipart)msgContent);
		    MimeBodyPart sCcontent = (MimeBodyPart)s.getContent();
		    Object sCont2 = sCcontent.getContent();
		    if (sCont2 instanceof Multipart)
		      {
			Multipart multipart = (Multipart)sCont2;
			// subjectOnly fills both flags, so a subject-only read records attachment names with
			// empty arrays and collects no text.
			content = getMessageAndAttachments(content, attachments, multipart, subjectOnly, subjectOnly);
		      }
		    else if (LOGGER.isDebugEnabled()) LOGGER.debug("Message is not multipart!!!. Do nothing!!!");
		  }
		catch (Exception ex)
		  {
		    LOGGER.error(ex.getMessage());
		  }
	      }
	    else
	      {
		Multipart multipart = (Multipart)msgContent;
		content = getMessageAndAttachments(content, attachments, multipart, subjectOnly, subjectOnly);
	      }
	  }
	else
	  {
	    // For a single-part message the content's toString becomes the body; for text parts that
	    // is the decoded string.
	    if (!subjectOnly)
	      {
		content = msgContent.toString();
	      }
	  }

	// The attachment flag is set only when at least one named part was found.
	if (!attachments.isEmpty())
	  {
	    m.setHaveAttachments(true);
	    m.setAttachements(attachments);
	  }
	if (!subjectOnly)
	  {
	    m.setBody(content);
	  }
      }

    /**
     * nachin po koito se izvlichat text i atachements
     */
    private String getMessageAndAttachments(
	String                  content,
	HashMap<String, byte[]> attachments,
	Multipart               multipart,
	boolean                 onlyFilename,
	boolean                 noContent)
      throws MessagingException, IOException, UnsupportedEncodingException
      {
	// Walks only the top-level parts. A nested MimeMultipart part sets the text through getText, a
	// part with a file name becomes an attachment, and any other part becomes the text only while
	// no non-blank text is held yet.
	for (int partIndex = 0; partIndex < multipart.getCount(); partIndex++)
	  {
	    BodyPart part = multipart.getBodyPart(partIndex);
	    Object cont = part.getContent();

	    // Matches on the exact simple class name, so only a nested MimeMultipart qualifies. For
	    // example, mixed(alternative(plain, html), file.pdf) gives the HTML text and one
	    // attachment.
	    if ("MimeMultipart".equals(cont.getClass().getSimpleName()))
	      {
		// getText can return null here; the null check in the last branch then lets a later plain
		// part supply the text.
		content = noContent ? "" : getText(part);

	      }
	    else if (part.getFileName() != null)
	      {
		// Reverses RFC 2047 encoding such as the one sent applies to attachment names.
		String fileName = MimeUtility.decodeText(part.getFileName());
		LOGGER.debug("Attached fileNames=" + fileName + " Size=: " + part.getSize());

		byte[] byteArray;
		if (!onlyFilename)
		  {
		    //this part may be the attachment
		    InputStream in = part.getInputStream();
		    // Reads the whole decoded part into memory.
		    byteArray = readInputStreamToByteArray(in);
		    LOGGER.debug("getFileContent Size=" + byteArray.length);

		    attachments.put(fileName, byteArray);
		  }
		else
		  {
		    attachments.put(fileName, new byte[0]);
		  }
	      }
	    else if (content == null || content.trim().length() <= 0)
	      {
		// Only the first plain, unnamed part with content wins, because content is non-blank
		// afterwards.
		content = noContent ? "" : part.getContent().toString();
		LOGGER.debug("Content Size=:(" + content.length() + ") " + content);
	      }
	  }
	return content;
      }

    public void moveMailUIDRegistred(
	Properties    props,
	long          messNum,
	BaseSystemData   sd) throws MessagingException, DbErrorException
      {
	// The props value wins over the stored setting, but getSettingsValue runs either way because
	// Java evaluates arguments first, so a DbErrorException can occur even when the key is
	// present.
	String sourceFolder = props.getProperty("mail.folder.read", sd.getSettingsValue("mail.folder.read"));
	String registredFolder = props.getProperty("mail.folder.Registred", sd.getSettingsValue("mail.folder.Registred"));
	moveMailUID(props, messNum, sourceFolder, registredFolder);
      }

    public void moveMailUIDRejected(
	Properties    props,
	long          messNum,
	BaseSystemData   sd) throws MessagingException, DbErrorException
      {
	// Same lookup as for the registered folder, with the Rejected key as the destination.
	String sourceFolder = props.getProperty("mail.folder.read", sd.getSettingsValue("mail.folder.read"));
	String rejectedFolder = props.getProperty("mail.folder.Rejected", sd.getSettingsValue("mail.folder.Rejected"));
	moveMailUID(props, messNum, sourceFolder, rejectedFolder);
      }

    /**
     * Moves a message by UID: copy to the destination, flag as deleted in the source, then close
     * the source with expunge. Credentials come from user.name and user.password in props.
     */
    public void moveMailUID(Properties props, long messNum, String folderSrc, String folderDest) throws MessagingException
      {
	if (LOGGER.isDebugEnabled())
	  {
	    LOGGER.debug("moveMailUID:");
	    LOGGER.debug("propertie=" + props);
	    LOGGER.debug("messNum=" + messNum);
	    LOGGER.debug("folderSrc=" + folderSrc + ", folderDest=" + folderDest);
	  }

	try
	  {
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.error(e.getMessage());
	  }

	Session session = null;
	Store store = null;
	Folder fldr = null;

	try
	  {
	    session = Session.getInstance(props);
	    store = session.getStore();
	    String user = props.getProperty("user.name");
	    String pass = props.getProperty("user.password");
	    store.connect(props.getProperty("mail.imap.host"), user, pass);

	    // get directory Source
	    Folder dossierSrc = store.getFolder(folderSrc);
	    fldr = dossierSrc;
	    // A missing source folder raises FolderNotFoundException, which the catch below wraps.
	    if (!dossierSrc.exists())
	      {
		throw new FolderNotFoundException(
		    "Folder does not exist", dossierSrc);
	      }
	    // READ_WRITE is needed to set the DELETED flag and to expunge on close.
	    dossierSrc.open(Folder.READ_WRITE);

	    UIDFolder ufname = (UIDFolder)dossierSrc;
	    // Per the UIDFolder contract this returns null when no message has that UID.
	    Message message = ufname.getMessageByUID(messNum);
	    Message[] messages = new Message[1];
	    messages[0] = message;

	    // get directory Destination
	    Folder dossierDest = store.getFolder(folderDest);
	    // A missing destination is created to hold messages and fetched again before the copy.
	    if (!dossierDest.exists())
	      {
		dossierDest.create(Folder.HOLDS_MESSAGES);
		dossierDest = store.getFolder(folderDest);
	      }
	    // the message is copied to the destination folder
	    // and then marked as deleted in the source folder
	    dossierSrc.copyMessages(messages, dossierDest);

	    // Flagging only after a successful copy means a failed copy leaves the message untouched
	    // in the source.
	    message.setFlag(Flags.Flag.DELETED, true);

	    // close(true) expunges, which completes the move; after this the finally block sees a
	    // closed folder and skips it.
	    dossierSrc.close(true);

	  }
	catch (Exception e)
	  {
	    LOGGER.error(e.getMessage());
	    // Every failure, including a missing folder, reaches the caller as a MessagingException.
	    throw new MessagingException("Грешка при преместване на писмо", e);
	  }
	finally
	  {
	    // Still open only when a step before close(true) failed; closing without expunge then
	    // keeps any DELETED flag unapplied.
	    if (fldr != null && fldr.isOpen())
	      {
		fldr.close(false);
	      }
	    if (store != null)
	      {
		store.close();
	      }
	  }

      }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and closes the input stream;
     * closing a ByteArrayOutputStream has no effect.
     */
    private byte[] readInputStreamToByteArray(InputStream in) throws IOException
      {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	int bytesRead;
	while ((bytesRead = in.read(buf)) != -1)
	  {
	    out.write(buf, 0, bytesRead);
	  }

	byte[] byteArray = out.toByteArray();

	//close the streams
	in.close();
	out.close();
	return byteArray;
      }

    /**
     * Replies to the message with the given UID: the caller's text, a blank line, then the
     * original primary text with each line prefixed by "> ".
     */
    public void replay(Properties props, long messUID, String folderSrc, String subject, String bodymess) throws MessagingException
      {
	LOGGER.debug("replay(props=" + props + ")");
	LOGGER.debug("replay(props, messUID=" + messUID + ", folderSrc=" + folderSrc + ", subject=" + subject + ", bodymess=" + bodymess + ")");

	try
	  {
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.error(e.getMessage());
	  }
	Store store = null;
	Session session = null;
	Transport tr = null;
	Folder dossierSrc = null;
	try
	  {
	    session = Session.getInstance(props);
	    // The store protocol is passed explicitly here, read from the same mail.store.protocol
	    // key.
	    store = session.getStore(props.getProperty("mail.store.protocol"));
	    store.connect(props.getProperty("mail.imap.host"), props.getProperty("user.name"), props.getProperty("user.password"));

	    // get directory Source
	    dossierSrc = store.getFolder(folderSrc);
	    if (!dossierSrc.exists())
	      {
		throw new FolderNotFoundException(
		    "Folder does not exist", dossierSrc);
	      }
	    dossierSrc.open(Folder.READ_WRITE);

	    UIDFolder ufname = (UIDFolder)dossierSrc;
	    Message originalMessge = ufname.getMessageByUID(messUID);

	    // create the reply message
	    Message replyMsg = originalMessge.reply(false);
	    // The reply's From is the first of the original's recipients; a message without recipients
	    // gives a NullPointerException that is wrapped below.
	    replyMsg.setFrom(originalMessge.getAllRecipients()[0]);
	    ((MimeMessage)replyMsg).setSubject(subject, "UTF-8");
	    // quote the original text
	    String content = getText(originalMessge);
	    // The multiline regex matches at the start of every line, so "a\nb" becomes "> a\n> b".
	    String replyText = content == null ? "" : content.replaceAll("(?m)^", "> "); // писмо само с файлове няма текст за цитиране
	    ((MimeMessage)replyMsg).setText(bodymess + "\n\n" + replyText, "UTF-8");
	    // and finally, send the message
	    tr = session.getTransport(props.getProperty("mail.transport.protocol"));

	    String host = props.getProperty("mail.smtp.host");

	    if (props.containsKey("mail.smtp.auth") && "true".equals(props.getProperty("mail.smtp.auth")))
	      {
		tr.connect(host, props.getProperty("user.name"), props.getProperty("user.password"));
	      }
	    else
	      {
		tr.connect();
	      }
	    replyMsg.saveChanges();
	    // Delivery goes to the original From addresses passed directly to sendMessage.
	    tr.sendMessage(replyMsg, originalMessge.getFrom());

	  }
	catch (NoSuchProviderException e)
	  {
	    LOGGER.error(e.getMessage());
	    throw e;
	  }
	catch (Exception ex)
	  {
	    LOGGER.error(ex.getMessage());
	    throw new MessagingException("Error when sending mail 2", ex);
	  }
	finally
	  {
	    // Cleanup runs in the order folder, store, transport, each only if it was opened.
	    if (dossierSrc != null && dossierSrc.isOpen())
	      {
		dossierSrc.close(false);
	      }
	    if (store != null)
	      {
		store.close();
	      }
	    if (tr != null)
	      {
		tr.close();
	      }
	  }
      }

    /**
     * Forwards the message with the given UID back to its sender: a text part with the caller's
     * words followed by the whole original as a message/rfc822 attachment.
     */
    public void forward(Properties props, long messUID, String folderSrc, String subject, String bodymess) throws MessagingException
      {
	LOGGER.debug("forward(props=" + props + ")");
	LOGGER.debug("forward3(props, messUID=" + messUID + ", folderSrc=" + folderSrc + ", subject=" + subject + ", bodymess=" + bodymess + ")");

	Store store = null;
	Session session = null;
	Session session2 = null;
	Transport tr = null;
	Folder dossierSrc = null;
	try
	  {
	    // Inside the try, unlike in the other methods, so missing settings here fail the call as a
	    // wrapped MessagingException.
	    initMailSettings(props);

	    // Registers content handlers on the JVM-wide default command map so that text, multipart
	    // and embedded message parts can be written; this changes the map for every later mail
	    // operation in the process.
	    MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
	    mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
	    mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
	    mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
	    mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
	    mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
	    CommandMap.setDefaultCommandMap(mc);

	    session = Session.getInstance(props);
	    store = session.getStore();
	    store.connect(props.getProperty("mail.imap.host"), props.getProperty("user.name"), props.getProperty("user.password"));

	    // get directory Source
	    dossierSrc = store.getFolder(folderSrc);
	    if (!dossierSrc.exists())
	      {
		throw new FolderNotFoundException(
		    "Folder does not exist", dossierSrc);
	      }
	    dossierSrc.open(Folder.READ_WRITE);

	    UIDFolder ufname = (UIDFolder)dossierSrc;
	    Message forwardedMsg = ufname.getMessageByUID(messUID);

	    // create the forward message
	    session2 = Session.getInstance(props);
	    MimeMessage message = new MimeMessage(session2);
	    // Addresses are swapped: From is the original's first recipient and To is its first
	    // sender.
	    message.setFrom(forwardedMsg.getAllRecipients()[0]);
	    message.addRecipient(Message.RecipientType.TO, forwardedMsg.getFrom()[0]);
	    message.setSubject(subject, "UTF-8");
	    // create the Multipart and addd it to the message
	    Multipart mp = new MimeMultipart();

	    // fill message
	    MimeBodyPart mbp = new MimeBodyPart();
	    mbp.setText(bodymess, "UTF-8");
	    mp.addBodyPart(mbp);

	    // Part two is attachment 
	    mbp = new MimeBodyPart();
	    // Embeds the original unchanged as an attached message after the text part.
	    mbp.setContent(forwardedMsg, "message/rfc822");
	    mp.addBodyPart(mbp);

	    // send multy part message
	    message.setContent(mp);

	    // and finally, send the message
	    tr = session2.getTransport(props.getProperty("mail.transport.protocol"));

	    // Authentication follows the same exact-"true" rule as sent.
	    if (props.containsKey("mail.smtp.auth") && "true".equals(props.getProperty("mail.smtp.auth")))
	      {

		tr.connect(props.getProperty("mail.smtp.host"), props.getProperty("user.name"), props.getProperty("user.password"));
	      }
	    else
	      {
		tr.connect();
	      }
	    message.saveChanges();
	    tr.sendMessage(message, message.getAllRecipients());
	  }
	catch (NoSuchProviderException e)
	  {
	    LOGGER.error(e.getMessage());
	    throw e;
	  }
	catch (Exception ex)
	  {
	    LOGGER.error(ex.getMessage());

	    throw new MessagingException("Error when forward mail (see SystemLog for details)", ex);
	  }
	finally
	  {
	    if (dossierSrc != null && dossierSrc.isOpen())
	      {
		dossierSrc.close(false);
	      }
	    if (store != null)
	      {
		store.close();
	      }
	    if (tr != null)
	      {
		tr.close();
	      }
	  }
      }

    /**
     * Return the primary text content of the message.
     */
    private String getText(Part p)
      throws MessagingException, IOException
      {
	if (p.isMimeType("text/*"))
	  {
	    LOGGER.debug("------------");
	    // The cast relies on the text content handler returning a String.
	    return (String)p.getContent();
	  }

	if (p.isMimeType("multipart/alternative"))
	  {
	    // prefer html text over plain text
	    Multipart mp = (Multipart)p.getContent();
	    String text = null;
	    for (int i = 0; i < mp.getCount(); i++)
	      {
		Part bp = mp.getBodyPart(i);
		if (bp.isMimeType("text/plain"))
		  {
		    if (text == null)
		      {
			text = getText(bp);
		      }
		    continue;
		  }
		else if (bp.isMimeType("text/html"))
		  {
		    String s = getText(bp);
		    if (s != null)
		      {
			return s;
		      }
		  }
		else
		  {
		    // A non-text alternative, such as a related multipart holding the HTML, ends the loop
		    // with its own result even when that is null.
		    return getText(bp);
		  }
	      }
	    return text;
	  }
	else if (p.isMimeType("multipart/*"))
	  {
	    Multipart mp = (Multipart)p.getContent();
	    for (int i = 0; i < mp.getCount(); i++)
	      {
		String s = getText(mp.getBodyPart(i));
		if (s != null)
		  {
		    return s;
		  }
	      }
	  }

	// Null means no text part was found, for example a message carrying only files.
	return null;
      }

    /**
     * Writes the message to bytes and parses a new MimeMessage from them, detached from the
     * folder.
     */
    private MimeMessage readSigned(Message msgOriginal, Session session) throws javax.mail.MessagingException, IOException
      {

	MimeMessage msg = (MimeMessage)msgOriginal;
	// convert msg to byte array
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	// Serializes the full raw message, headers and body, as it came from the server.
	msg.writeTo(bos);
	bos.close();
	// create parsable input stream
	SharedByteArrayInputStream bis = new SharedByteArrayInputStream(bos.toByteArray());
	// create cleartext mime message
	return new MimeMessage(session, bis);
      }

    // region Helper methods
    /**
     * Load properties file from the classpath. Though blocking IO, so don't do this
     * from event dispatching thread.
     *
     * @param propFile
     * @return
     */
    public static Properties loadProps(String propFile) throws Exception
      {
	Properties props = new Properties();
	// Resolves the name against the classpath; getResource returns null for a missing file, which
	// makes the next line throw the NullPointerException caught below.
	URL url = (Mailer.class.getClassLoader().getResource(propFile));

	try
	  {
	    LOGGER.debug("Path to conf file=" + url.getFile());
	    // try-with-resources closes the stream even when load fails.
	    try (InputStream in = url.openStream())
	      {
		props.load(in);
	      }
	  }
	catch (NullPointerException e)
	  {
	    // A missing file and an unreadable one log the same message and rethrow the original
	    // exception.
	    LOGGER.error("\u00d0\u009d\u00d0\u00b5 \u00d0\u00b5 \u00d0\u00bd\u00d0\u00b0\u00d0\u00bc\u00d0\u00b5\u00d1\u20ac\u00d0\u00b5\u00d0\u00bd \u00d1\u201e\u00d0\u00b0\u00d0\u00b9\u00d0\u00bb-\u00d0\u00b0 " + propFile);
	    throw e;
	  }
	catch (IOException e)
	  {
	    LOGGER.error("\u00d0\u009d\u00d0\u00b5 \u00d0\u00b5 \u00d0\u00bd\u00d0\u00b0\u00d0\u00bc\u00d0\u00b5\u00d1\u20ac\u00d0\u00b5\u00d0\u00bd \u00d1\u201e\u00d0\u00b0\u00d0\u00b9\u00d0\u00bb-\u00d0\u00b0 " + propFile);
	    throw e;
	  }
	return props;
      }

    /**
     * Checks the required keys and, when STARTTLS is enabled for IMAP or POP3, stores a
     * MailSSLSocketFactory in the caller's Properties, so the change stays with that object for
     * later calls.
     */
    private void initMailSettings(Properties props) throws InvalidParameterException
      {
	if (props == null)
	  {
	    throw new InvalidParameterException("props is null!!!");
	  }

	if (LOGGER.isDebugEnabled())
	  {
	    LOGGER.debug("============== mail properties ============\n");
	    Enumeration e = props.propertyNames();
	    while (e.hasMoreElements())
	      {
		String key = (e.nextElement()).toString();
		// Every property is logged at debug level, with only the user.password value masked.
		LOGGER.debug(key + ": " + ("user.password".equals(key) ? "***" : props.getProperty(key)));
	      }
	  }

	if (!props.containsKey("mail.smtp.host"))
	  {
	    throw new InvalidParameterException("mail.smtp.host is null!!!");
	  }
	if (!props.containsKey("mail.transport.protocol"))
	  {
	    throw new InvalidParameterException("mail.transport.protocol is null!!!");
	  }

	if (!props.isEmpty())// ako ima prosto konfiguraciqta
	  {//ima properties da proveri dali mu trqbva sslSocket
	    // проверява дали мяла да се чете през ssl
	    if ((props.getProperty("mail.imap.starttls.enable") != null
		&& props.getProperty("mail.imap.starttls.enable").equals("true"))
		||
		(props.getProperty("mail.pop3.starttls.enable") != null
		&& props.getProperty("mail.pop3.starttls.enable").equals("true")))
	      {// чете "starttls.enable"

		LOGGER.debug("mail.imap.starttls.enable is enabled!!!");
		// If the factory cannot be built the error is logged and no socket factory property is
		// set.
		MailSSLSocketFactory sf = null;
		try
		  {
		    sf = new MailSSLSocketFactory();
		  }
		catch (GeneralSecurityException ex)
		  {
		    LOGGER.error(ex.getMessage());
		  }

		if (sf != null)
		  {
		    // put is used because the value is an object rather than a String; JavaMail reads this
		    // key as an object, while getProperty would not return it. The key is the IMAP one
		    // even when only the POP3 flag triggered it.
		    props.put("mail.imap.ssl.socketFactory", sf);
		  }
	      }
	    else
	      {
		LOGGER.debug("mail.imap.starttls.enable is disabled!!!");
	      }
	  }
      }

    /**
     * Loads one message by UID with its full body and attachments; unlike read, no sequence number
     * is set.
     */
    public MyMessage getMessage(Properties props, long messUID, String folderSrc) throws MessagingException
      {
	MyMessage mailMessage = null;

	try
	  {
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.warn(e.getMessage());
	  }

	Store store = null;
	Session session = null;
	Transport tr = null;
	Folder dossierSrc = null;
	try
	  {
	    session = Session.getInstance(props);
	    store = session.getStore(props.getProperty("mail.store.protocol"));
	    store.connect(props.getProperty("mail.imap.host"), props.getProperty("user.name"), props.getProperty("user.password"));

	    // get directory Source
	    dossierSrc = store.getFolder(folderSrc);
	    if (!dossierSrc.exists())
	      {
		throw new FolderNotFoundException(
		    "Folder does not exist", dossierSrc);
	      }
	    dossierSrc.open(Folder.READ_WRITE);

	    UIDFolder ufname = (UIDFolder)dossierSrc;
	    // A UID with no message gives null here, and the isMimeType probe then throws a
	    // NullPointerException that is wrapped below.
	    Message message = ufname.getMessageByUID(messUID);

	    mailMessage = new MyMessage();
	    // a failure here means a signed message that has to be re-parsed
	    try
	      {
		message.isMimeType("text/*");
	      }
	    catch (MessagingException e)
	      {
		LOGGER.warn(e.getMessage());
		message = readSigned(message, session);
		mailMessage.setSigned(true);
	      }
	    // date
	    message.getReceivedDate();

	    MimeMessage msg = (MimeMessage)message;
	    // false requests the full body and attachment bytes.
	    checkMessage(msg, false, mailMessage);
	    mailMessage.setSubject(msg.getSubject());
	    mailMessage.setReceivedDate(msg.getReceivedDate());
	    mailMessage.setSendDate(msg.getSentDate());

	    String senderMail = "";
	    String sender;

	    try
	      {
		// As in read, a null From array falls into the catch, while a missing display name leaves
		// sender null.
		sender = ((InternetAddress)msg.getFrom()[0]).getPersonal();
	      }
	    catch (NullPointerException e)
	      {
		LOGGER.warn("No sender!!!" + e.getMessage());
		sender = "";
	      }
	    try
	      {
		senderMail = ((InternetAddress)msg.getFrom()[0]).getAddress();
	      }
	    catch (NullPointerException e)
	      {
		LOGGER.warn("No sender MAIL!!!" + e.getMessage());
		senderMail = "";
	      }
	    mailMessage.setFrom(senderMail);
	    mailMessage.setFromName(sender);
	    mailMessage.setMessUID(messUID);

	  }
	catch (NoSuchProviderException e)
	  {
	    LOGGER.error("Error when loading message:" + e.getMessage());
	    throw e;
	  }
	catch (Exception ex)
	  {
	    LOGGER.error("Error when loading mail 2:" + ex.getMessage());
	    // Every failure except a missing provider reaches the caller as a MessagingException.
	    throw new MessagingException("Error when loading message 2", ex);
	  }
	finally
	  {
	    if (dossierSrc != null && dossierSrc.isOpen())
	      {
		dossierSrc.close(false);
	      }
	    if (store != null)
	      {
		store.close();
	      }
	    if (tr != null)
	      {
		tr.close();
	      }
	  }

	return mailMessage;
      }

    /**
     * Permanently removes the message with the given UID by flagging it as deleted and expunging
     * at once; an unknown UID does nothing.
     */
    public void delete(Properties props, long messUID, String folderSrc) throws MessagingException
      {
	LOGGER.info("delete(props=" + props + ")");

	try
	  {
	    initMailSettings(props);
	  }
	catch (InvalidParameterException e)
	  {
	    LOGGER.warn(e.getMessage());
	  }

	Store store = null;
	Session session = null;
	Transport tr = null;
	Folder dossierSrc = null;
	try
	  {
	    session = Session.getInstance(props);
	    store = session.getStore(props.getProperty("mail.store.protocol"));
	    store.connect(props.getProperty("mail.imap.host"), props.getProperty("user.name"), props.getProperty("user.password"));

	    // get directory Source
	    dossierSrc = store.getFolder(folderSrc);
	    if (!dossierSrc.exists())
	      {
		throw new FolderNotFoundException(
		    "Folder does not exist", dossierSrc);
	      }
	    dossierSrc.open(Folder.READ_WRITE);

	    UIDFolder ufname = (UIDFolder)dossierSrc;
	    Message message = ufname.getMessageByUID(messUID);
	    if (message != null)
	      {
		message.setFlag(Flags.Flag.DELETED, true);
		// The expunge happens here, so the close(false) in finally does not need to expunge.
		dossierSrc.expunge();
	      }
	  }
	catch (NoSuchProviderException e)
	  {
	    LOGGER.error("Error when delete message:" + e.getMessage());
	    throw e;
	  }
	catch (Exception ex)
	  {
	    LOGGER.error("Error when delete message 2:" + ex.getMessage());
	    // Other failures, such as a missing folder, are wrapped in a MessagingException.
	    throw new MessagingException("Error delete message 2", ex);
	  }
	finally
	  {
	    if (dossierSrc != null && dossierSrc.isOpen())
	      {
		dossierSrc.close(false);
	      }
	    if (store != null)
	      {
		store.close();
	      }
	    if (tr != null)
	      {
		tr.close();
	      }
	  }
      }

  }
