package com.ib.system.db;

import com.ib.system.utils.Multilang;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Entity, чийто текст е на няколко езика в отделна таблица (SYSCLASSIF_MULTILANG) по ключ TEKST_KEY.
 */
@MappedSuperclass
public abstract class MultilangEntity extends TrackableEntity implements Cloneable {

	private static final long serialVersionUID = 3520381966409473271L;

	/** ключ на текстовете в таблицата с преводите */
	@Column(name = "TEKST_KEY")
	private Integer tekstKey;

	/** текстът на езика на потребителя */
	@Transient
	private String tekst;

	/** текстовете на всички езици */
	@Transient
	private List<Multilang> translations = new ArrayList<>();

	public MultilangEntity() {
	}

	public MultilangEntity(String tekst) {
		this.tekst = tekst;
	}

	@Override
	protected MultilangEntity clone() throws CloneNotSupportedException {
		return (MultilangEntity) super.clone();
	}

	public Integer getTekstKey() {
		return tekstKey;
	}

	public void setTekstKey(Integer tekstKey) {
		this.tekstKey = tekstKey;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public List<Multilang> getTranslations() {
		return translations;
	}

	public void setTranslations(List<Multilang> translations) {
		this.translations = translations;
	}
}
