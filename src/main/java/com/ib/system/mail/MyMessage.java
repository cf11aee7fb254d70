/*
 * Serializable holder for one message read from a mailbox, filled field by field through setters
 * and read back through getters. No method validates or derives anything. The attachment flag is a
 * separate field, and nothing here keeps it in step with the attachment map.
 */
package com.ib.system.mail;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Прочетено писмо от пощенската кутия (попълва се от {@link Mailer}).
 */
public class MyMessage implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable between builds for as long as the
	 * class stays compatible.
	 */
	private static final long serialVersionUID = 4418238915561237411L;

	private boolean signed;
	private String subject;
	private Date receivedDate;
	private Date sendDate;
	private String from;
	private String fromName;
	private long messUID;
	private int messageNom;
	private boolean haveAttachments;
	/** прикачени файлове: име на файла -> съдържание */
	private HashMap<String, byte[]> attachements;
	private String body;

	/**
	 * Leaves every field at its default: null for objects, false for flags and 0 for numbers.
	 */
	public MyMessage() {
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public long getMessUID() {
		return messUID;
	}

	public void setMessUID(long messUID) {
		this.messUID = messUID;
	}

	public int getMessageNom() {
		return messageNom;
	}

	public void setMessageNom(int messageNom) {
		this.messageNom = messageNom;
	}

	public boolean isHaveAttachments() {
		return haveAttachments;
	}

	public void setHaveAttachments(boolean haveAttachments) {
		this.haveAttachments = haveAttachments;
	}

	/**
	 * Returns the stored map itself, so changes the caller makes to it show up in this message.
	 * The result is null until a map is set.
	 */
	public HashMap<String, byte[]> getAttachements() {
		return attachements;
	}

	/**
	 * Keeps the caller's map reference and does not copy it.
	 */
	public void setAttachements(HashMap<String, byte[]> attachements) {
		this.attachements = attachements;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
