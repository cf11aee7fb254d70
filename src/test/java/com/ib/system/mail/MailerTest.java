/*
 * Tests Mailer against an in-process GreenMail server with SMTP and IMAP on free local ports.
 * Messages to be read are placed directly into ivan's mailbox by deliver. Results are checked by
 * reading GreenMail's stored folders, not through Mailer. Each test gets its settings from props,
 * which loads a properties resource and patches in the ports the server picked. Mailboxes are
 * purged before each test. The SYSTEM_OPTIONS row that the rejected-folder test inserts is removed
 * in stop.
 */
package com.ib.system.mail;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.BaseSystemData;
import com.ib.system.TestDb;
import com.ib.system.exceptions.InvalidParameterException;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.activation.DataSource;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mailer срещу GreenMail (SMTP и IMAP на 127.0.0.1, свободни портове): ivan чете кутията си, petar е другата страна.
 */
class MailerTest {

	/**
	 * Classpath resource read by Mailer.loadProps. Its host and store protocol are checked in
	 * testLoadProps.
	 */
	private static final String RES = "com/ib/system/mail/mailer-test.properties";
	/**
	 * Option label whose value names the folder that moveMailUIDRejected moves mail into.
	 */
	private static final String REJECTED = "mail.folder.Rejected";

	/**
	 * Static fields: the server and its two users are created once for the whole class.
	 */
	private static GreenMail gm;
	private static GreenMailUser ivan;
	private static GreenMailUser petar;

	private final Mailer mailer = new Mailer();

	@BeforeAll
	static void start() {
		// Port 0 with dynamicPort lets GreenMail choose free ports, so props must read the real
		// ones back.
		gm = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
			new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) }));
		gm.start();
		// ivan's login and password are the ones the tests pass to Mailer. petar only receives
		// mail.
		ivan = gm.setUser("ivan@mail.test", "ivan", "secret");
		petar = gm.setUser("petar@mail.test", "petar", "secret2");
	}

	@AfterAll
	static void stop() throws Exception {
		gm.stop();
		TestDb.exec("DELETE FROM SYSTEM_OPTIONS WHERE OPTION_LABEL = ?", REJECTED);
		// Reloads the options after the delete, in the same way the insert in
		// testMoveRegistredAndRejected is followed by a reload.
		new BaseSystemData() {
		}.reloadSystemOptions();
	}

	@BeforeEach
	void purge() throws Exception {
		// Clears every mailbox so that uid(0), uid(1) and the inbox sizes see only the current
		// test's mail.
		gm.purgeEmailFromAllMailboxes();
	}

	/** настройките от ресурса + портовете на GreenMail */
	private static Properties props() throws Exception {
		// Ports are set on each call because the resource cannot know the ports GreenMail chose at
		// start.
		Properties p = Mailer.loadProps(RES);
		p.setProperty("mail.smtp.port", String.valueOf(gm.getSmtp().getPort()));
		p.setProperty("mail.imap.port", String.valueOf(gm.getImap().getPort()));
		return p;
	}

	private static List<StoredMessage> box(GreenMailUser u, String folder) {
		// Reads the server's store directly, without IMAP, so the checks do not depend on the
		// Mailer code under test.
		return gm.getManagers().getImapHostManager().getFolder(u, folder).getMessages();
	}

	private static List<MimeMessage> inbox(GreenMailUser u) {
		return box(u, "INBOX").stream().map(StoredMessage::getMimeMessage).collect(Collectors.toList());
	}

	/**
	 * UID of the i-th stored message in ivan's inbox, as the UID-based Mailer calls expect it.
	 */
	private static long uid(int i) {
		return box(ivan, "INBOX").get(i).getUid();
	}

	/** писмо от petar до ivan, оставено направо в кутията на ivan */
	private static void deliver(String subject, Object content) throws Exception {
		// A session with empty properties is enough: the message is never sent over SMTP, only
		// handed to ivan's store.
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom(new InternetAddress("petar@mail.test", "Петър Петров", "UTF-8"));
		m.setRecipients(Message.RecipientType.TO, "ivan@mail.test");
		m.setSubject(subject, "UTF-8");
		m.setSentDate(new Date());
		// Multipart content is set as it is. Anything else must be a String, or the cast fails.
		if (content instanceof Multipart) {
			m.setContent((Multipart) content);
		} else {
			m.setText((String) content, "UTF-8");
		}
		// saveChanges updates the MIME headers from the content before the message is stored.
		m.saveChanges();
		ivan.deliver(m);
	}

	private static MimeBodyPart part(String text, String type) throws Exception {
		MimeBodyPart p = new MimeBodyPart();
		p.setContent(text, type);
		return p;
	}

	private static MimeBodyPart file(String name, String text) throws Exception {
		MimeBodyPart p = new MimeBodyPart();
		p.setDataHandler(new javax.activation.DataHandler(ds(name, text)));
		// The file name is encoded with RFC 2047 so Cyrillic names survive. The tests decode it
		// with MimeUtility.decodeText.
		p.setFileName(MimeUtility.encodeText(name, UTF_8.name(), null));
		return p;
	}

	private static DataSource ds(String name, String text) {
		// The octet-stream type keeps attachment bytes as they are, so they can be compared byte
		// for byte.
		ByteArrayDataSource ds = new ByteArrayDataSource(text.getBytes(UTF_8), "application/octet-stream");
		ds.setName(name);
		return ds;
	}

	@Test
	void testSentHtmlToListWithAttachments() throws Exception {
		// One of the three recipients, 'не е адрес', is not an address. The test expects it to be
		// dropped and each of the other two to get one copy.
		mailer.sent(Mailer.Content.HTML, props(), "ivan", "secret", "office@mail.test", "Деловодство",
			new ArrayList<>(List.of("petar@mail.test", "не е адрес", "ivan@mail.test")), "Тема", "<b>Здравей</b>",
			new ArrayList<>(List.of(ds("опис.txt", "абв"), ds("b.pdf", "%PDF"))));

		assertEquals(1, inbox(ivan).size());
		MimeMessage m = inbox(petar).get(0);
		assertEquals("Тема", m.getSubject());
		assertEquals("Деловодство", ((InternetAddress) m.getFrom()[0]).getPersonal());
		Multipart mp = (Multipart) m.getContent();
		// Three parts: the HTML body first, then the two attachments in list order.
		assertEquals(3, mp.getCount());
		assertTrue(mp.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>Здравей</b>", mp.getBodyPart(0).getContent());
		assertEquals("опис.txt", MimeUtility.decodeText(mp.getBodyPart(1).getFileName()));
		assertEquals("%PDF", new String(mp.getBodyPart(2).getInputStream().readAllBytes(), UTF_8));
	}

	@Test
	void testSentPlainAndBadSettings() throws Exception {
		Properties p = props();
		mailer.sent(Mailer.Content.PLAIN, p, "ivan", "secret", "office@mail.test", null, "petar@mail.test", "Тема", "Текст", null);
		// With the only recipient invalid there is nobody to send to, and no exception is
		// expected.
		mailer.sent(Mailer.Content.PLAIN, p, "ivan", "secret", "office@mail.test", null, "няма-адрес", "Тема", "Текст", null);
		assertEquals(1, gm.getReceivedMessages().length); // невалидният адрес е отпаднал, нищо не е пратено
		assertEquals("Текст", inbox(petar).get(0).getContent());

		// A wrong password is expected to surface as a MessagingException.
		assertThrows(MessagingException.class, () -> mailer.sent(Mailer.Content.PLAIN, p, "ivan", "грешна", "office@mail.test", null,
			"petar@mail.test", "Тема", "Текст", null));
		// Without the SMTP host, Mailer is expected to reject the settings with its own
		// InvalidParameterException.
		p.remove("mail.smtp.host");
		assertThrows(InvalidParameterException.class, () -> mailer.sent(Mailer.Content.PLAIN, p, "ivan", "secret", "office@mail.test",
			null, "petar@mail.test", "Тема", "Текст", null));
	}

	@Test
	void testSendHTMLMail() throws Exception {
		Properties p = props();
		// Unlike sent, sendHTMLMail takes the sender, user and password from the properties, so
		// the From address is the one configured there.
		mailer.sendHTMLMail(p, "petar@mail.test", "Покана", "<p>Среща</p>", null);
		MimeMessage m = inbox(petar).get(0);
		assertEquals("office@mail.test", ((InternetAddress) m.getFrom()[0]).getAddress());
		assertTrue(m.isMimeType("text/html"));
		assertEquals("<p>Среща</p>", m.getContent());

		p.setProperty("user.password", "грешна"); // потребителят и паролата идват от настройките
		assertThrows(MessagingException.class, () -> mailer.sendHTMLMail(p, "petar@mail.test", "Покана", "<p>Среща</p>", null));
	}

	@Test
	void testGetMessageCount() throws Exception {
		deliver("Първо", "а");
		deliver("Второ", "б");
		mailer.getMessage(props(), uid(0), "INBOX"); // отваря READ_WRITE и слага \Seen

		// false counts every message and true counts only unread ones, so the message marked seen
		// above leaves 1.
		assertEquals(2, mailer.getMessageCount(props(), "ivan", "secret", "INBOX", false));
		assertEquals(1, mailer.getMessageCount(props(), "ivan", "secret", "INBOX", true));
	}

	@Test
	void testRead() throws Exception {
		MimeBodyPart alt = new MimeBodyPart();
		// First message: a plain/HTML alternative body plus an attachment. The second message is
		// plain text only.
		alt.setContent(new MimeMultipart("alternative", part("текст", "text/plain; charset=UTF-8"), part("<p>текст</p>", "text/html; charset=UTF-8")));
		deliver("Първо", new MimeMultipart(alt, file("акт.txt", "съдържание")));
		deliver("Второ", "само текст");

		// Start 0 and start 1 both return the first message, start 2 returns only message 2, and
		// start 3 is past the end, so the list is empty.
		List<MyMessage> all = mailer.read(props(), "ivan", "secret", "INBOX", 0, 5, false);
		assertEquals(2, all.size());
		MyMessage m = all.get(0);
		assertEquals("Първо", m.getSubject());
		assertEquals("petar@mail.test", m.getFrom());
		assertEquals("Петър Петров", m.getFromName());
		assertNotNull(m.getSendDate());
		assertNotNull(m.getReceivedDate());
		assertEquals(uid(0), m.getMessUID());
		assertEquals(1, m.getMessageNom());
		// When both alternatives exist, the HTML one becomes the body.
		assertEquals("<p>текст</p>", m.getBody());
		assertArrayEquals("съдържание".getBytes(UTF_8), m.getAttachements().get("акт.txt"));
		assertEquals("само текст", all.get(1).getBody());

		// true reads headers only: the body is null and each attachment name maps to an empty byte
		// array.
		MyMessage head = mailer.read(props(), "ivan", "secret", "INBOX", 1, 1, true).get(0);
		assertNull(head.getBody());
		assertArrayEquals(new byte[0], head.getAttachements().get("акт.txt"));
		List<MyMessage> second = mailer.read(props(), "ivan", "secret", "INBOX", 2, 5, false);
		assertEquals(1, second.size());
		assertEquals(2, second.get(0).getMessageNom());
		assertTrue(mailer.read(props(), "ivan", "secret", "INBOX", 3, 5, false).isEmpty());
	}

	@Test
	void testReadSigned() throws Exception {
		// A self-signed certificate valid for one day (86400000 ms) is made on the fly, so the
		// test needs no key files.
		KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name dn = new X500Name("CN=Test");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn, BigInteger.ONE,
			new Date(), new Date(System.currentTimeMillis() + 86400000L), dn, kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		SMIMESignedGenerator gen = new SMIMESignedGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert));
		gen.addCertificates(new JcaCertStore(List.of(cert)));
		MimeBodyPart content = new MimeBodyPart();
		content.setContent(new MimeMultipart(part("подписан текст", "text/plain; charset=UTF-8"), file("акт.xml", "<a/>")));
		// generate wraps the content in a signed multipart. read is expected to unwrap it and
		// return the inner text and attachment.
		deliver("Подписано", gen.generate(content));

		MyMessage m = mailer.read(props(), "ivan", "secret", "INBOX", 1, 1, false).get(0);
		assertEquals("подписан текст", m.getBody());
		assertArrayEquals("<a/>".getBytes(UTF_8), m.getAttachements().get("акт.xml"));
	}

	@Test
	void testGetMessage() throws Exception {
		deliver("Писмо", "текст");
		MyMessage m = mailer.getMessage(props(), uid(0), "INBOX");
		assertEquals("Писмо", m.getSubject());
		assertEquals("текст", m.getBody());
		assertEquals("petar@mail.test", m.getFrom());
		assertEquals(uid(0), m.getMessUID());
		// Fetching a message through getMessage is expected to mark it SEEN on the server.
		assertTrue(box(ivan, "INBOX").get(0).getFlags().contains(Flags.Flag.SEEN));

		// An unknown folder name fails with MessagingException.
		assertThrows(MessagingException.class, () -> mailer.getMessage(props(), uid(0), "Няма"));
		Properties p = props();
		p.remove("mail.store.protocol");
		// Without mail.store.protocol, getting the store is expected to fail with
		// NoSuchProviderException.
		assertThrows(NoSuchProviderException.class, () -> mailer.getMessage(p, uid(0), "INBOX"));
	}

	@Test
	void testMoveMailUID() throws Exception {
		deliver("За архив", "текст");
		mailer.moveMailUID(props(), uid(0), "INBOX", "Archive"); // папката се създава
		assertTrue(box(ivan, "INBOX").isEmpty());
		assertEquals("За архив", box(ivan, "Archive").get(0).getMimeMessage().getSubject());
		assertThrows(MessagingException.class, () -> mailer.moveMailUID(props(), 1, "Няма", "Archive")); // няма такава папка
		assertThrows(MessagingException.class, () -> mailer.moveMailUID(props(), 999, "INBOX", "Archive")); // няма такова писмо
	}

	@Test
	void testMoveRegistredAndRejected() throws Exception {
		TestDb.exec("INSERT INTO SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) VALUES (nextval('SEQ_SYSTEM_OPTIONS'), ?, 'Rejected')", REJECTED);
		BaseSystemData sd = new BaseSystemData() {
		};
		// The reload is needed so that sd sees the option row just inserted.
		sd.reloadSystemOptions();
		deliver("Първо", "а");
		deliver("Второ", "б");
		long first = uid(0);
		long second = uid(1);

		mailer.moveMailUIDRegistred(props(), first, sd); // папката е в настройките на Mailer
		mailer.moveMailUIDRejected(props(), second, sd); // папката е в SYSTEM_OPTIONS
		assertTrue(box(ivan, "INBOX").isEmpty());
		// Each message is expected in its own folder: Registred from the Mailer settings, Rejected
		// from the option.
		assertEquals("Първо", box(ivan, "Registred").get(0).getMimeMessage().getSubject());
		assertEquals("Второ", box(ivan, "Rejected").get(0).getMimeMessage().getSubject());
	}

	@Test
	void testDelete() throws Exception {
		deliver("За триене", "текст");
		mailer.delete(props(), uid(0) + 100, "INBOX"); // няма такова писмо - нищо не се трие
		assertEquals(1, box(ivan, "INBOX").size());
		mailer.delete(props(), uid(0), "INBOX");
		assertTrue(box(ivan, "INBOX").isEmpty());
	}

	@Test
	void testReplay() throws Exception {
		deliver("Въпрос", new MimeMultipart(part("Кога е срещата?", "text/plain; charset=UTF-8"), file("покана.txt", "покана")));
		// The reply goes from ivan's account to the original sender, with the new text first and
		// the original text quoted with '> '.
		mailer.replay(props(), uid(0), "INBOX", "Отговор", "В 10 часа.");
		MimeMessage r = inbox(petar).get(0);
		assertEquals("Отговор", r.getSubject());
		assertEquals("ivan@mail.test", ((InternetAddress) r.getFrom()[0]).getAddress());
		String text = (String) r.getContent();
		assertTrue(text.startsWith("В 10 часа."), text);
		assertTrue(text.contains("> Кога е срещата?"), text);
		// This message has only an attachment, so there is no text to quote, yet the reply must
		// still start with the new text.
		deliver("Само файл", new MimeMultipart(file("акт.txt", "акт")));
		mailer.replay(props(), uid(1), "INBOX", "Отговор", "Получено."); // няма текст за цитиране
		assertTrue(((String) inbox(petar).get(1).getContent()).startsWith("Получено."));
	}

	@Test
	void testForward() throws Exception {
		deliver("Жалба", "текст на жалбата");
		// The forward is a multipart: the note in the first part, the original attached as a
		// message in the second.
		mailer.forward(props(), uid(0), "INBOX", "Връщане", "Не е по компетентност.");
		MimeMessage f = inbox(petar).get(0);
		assertEquals("Връщане", f.getSubject());
		assertEquals("ivan@mail.test", ((InternetAddress) f.getFrom()[0]).getAddress());
		Multipart mp = (Multipart) f.getContent();
		assertEquals("Не е по компетентност.", mp.getBodyPart(0).getContent());
		assertEquals("Жалба", ((MimeMessage) mp.getBodyPart(1).getContent()).getSubject());
	}

	@Test
	void testLoadProps() throws Exception {
		Properties p = Mailer.loadProps(RES);
		assertEquals("127.0.0.1", p.getProperty("mail.smtp.host"));
		assertEquals("imap", p.getProperty("mail.store.protocol"));
		// A missing resource is expected to end in NullPointerException, not in a Mailer
		// exception.
		assertThrows(NullPointerException.class, () -> Mailer.loadProps("com/ib/system/mail/няма.properties"));
	}
}
