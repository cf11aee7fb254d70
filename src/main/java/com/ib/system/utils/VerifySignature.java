package com.ib.system.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Резултат от проверката на един цифров подпис и сертификата зад него (виж {@link SignatureUtils}).
 */
public class VerifySignature implements Serializable {

	private static final long serialVersionUID = -3541986409046331845L;

	/** CN на титуляра */
	private String signerName;
	/** CN на издателя */
	private String issuerName;
	/** e-mail на титуляра */
	private String signerEmail;
	/** ЕГН на титуляра */
	private String signerEgn;
	/** съобщение за резултата от проверката */
	private String infoMessage;
	/** stack trace на грешката, ако има такава */
	private String error;
	/** кодираният сертификат */
	private byte[] certBytes;
	/** дали подписът е валиден */
	private boolean valid;
	/** дали сертификатът е изтекъл към днешна дата */
	private boolean expired;
	/** дата на подписа */
	private Date datSign;
	/** начало на валидността на сертификата */
	private Date validFrom;
	/** край на валидността на сертификата */
	private Date validTo;
	/** дата на анулиране на сертификата */
	private Date datReveoked;
	/** адресите на CRL листите на сертификата */
	private ArrayList<String> crlLists;
	/** дали сертификатът е анулиран (null - не е проверяван в CRL) */
	private Boolean revoked;

	public VerifySignature() {
	}

	public String getSignerName() {
		return signerName;
	}

	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getSignerEmail() {
		return signerEmail;
	}

	public void setSignerEmail(String signerEmail) {
		this.signerEmail = signerEmail;
	}

	public String getSignerEgn() {
		return signerEgn;
	}

	public void setSignerEgn(String signerEgn) {
		this.signerEgn = signerEgn;
	}

	public String getInfoMessage() {
		return infoMessage;
	}

	public void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public byte[] getCertBytes() {
		return certBytes;
	}

	public void setCertBytes(byte[] certBytes) {
		this.certBytes = certBytes;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public Date getDatSign() {
		return datSign;
	}

	public void setDatSign(Date datSign) {
		this.datSign = datSign;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	public Date getDatReveoked() {
		return datReveoked;
	}

	public void setDatReveoked(Date datReveoked) {
		this.datReveoked = datReveoked;
	}

	public ArrayList<String> getCrlLists() {
		return crlLists;
	}

	public void setCrlLists(ArrayList<String> crlLists) {
		this.crlLists = crlLists;
	}

	public Boolean getRevoked() {
		return revoked;
	}

	public void setRevoked(Boolean revoked) {
		this.revoked = revoked;
	}
}
