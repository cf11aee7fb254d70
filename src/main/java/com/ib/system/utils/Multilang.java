/*
 * A mutable serializable holder of four values, filled either by the four-argument constructor or
 * by the empty constructor and then the setters; nothing is validated or derived, so any field,
 * including the Integer ones, can stay null.
 */
package com.ib.system.utils;

import java.io.Serializable;

/**
 * Текст на обект на един език (ред от SYSCLASSIF_MULTILANG).
 */
public class Multilang implements Serializable {

	private static final long serialVersionUID = -2671957437628590133L;

	private Integer tekstKey;
	private Integer lang;
	private String tekst;
	private String tekstopi;

	public Multilang() {
	}

	/**
	 * Stores the arguments as given, in the order tekstKey, lang, tekst, tekstopi, and accepts
	 * nulls.
	 */
	public Multilang(Integer tekstKey, Integer lang, String tekst, String tekstopi) {
		this.tekstKey = tekstKey;
		this.lang = lang;
		this.tekst = tekst;
		this.tekstopi = tekstopi;
	}

	public Integer getTekstKey() {
		return tekstKey;
	}

	public void setTekstKey(Integer tekstKey) {
		this.tekstKey = tekstKey;
	}

	public Integer getLang() {
		return lang;
	}

	public void setLang(Integer lang) {
		this.lang = lang;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public String getTekstopi() {
		return tekstopi;
	}

	public void setTekstopi(String tekstopi) {
		this.tekstopi = tekstopi;
	}
}
