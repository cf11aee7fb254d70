/*
 * Holds one element of a classification as a JPA entity on table SYSTEM_CLASSIF. The element is
 * identified by its code inside the classification codeClassif and points to a previous and a
 * parent element by their codes, with 0 meaning none. The filterByCodeClassif result mapping lets
 * native queries build instances through the eight-argument constructor. printObject turns the
 * element into label/column/value rows for the journal view, decoding related codes through
 * BaseSystemData. toSystemJournal links the journal entry to the owning classification. Equality
 * uses only code and codeClassif, so the database id plays no part.
 */
package com.ib.system.db.dto;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.JournalAttr;
import com.ib.system.db.MultilangEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.Multilang;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Класс , съответстващ на структурата на таблица SYSTEM_CLASSIF. Представлява модел на класификациите
 */
@SqlResultSetMapping(name = "filterByCodeClassif", classes = {
	@ConstructorResult(targetClass = SystemClassif.class, columns = {
			@ColumnResult(name = "ID", type = Integer.class),
			@ColumnResult(name = "CODE", type = Integer.class),
			@ColumnResult(name = "CODE_CLASSIF", type = Integer.class),
			@ColumnResult(name = "CODE_PREV", type = Integer.class),
			@ColumnResult(name = "CODE_PARENT", type = Integer.class),
			@ColumnResult(name = "TEKST", type = String.class),
			@ColumnResult(name = "CODE_EXT", type = String.class),
			@ColumnResult(name = "LEVEL_NUMBER", type = Integer.class)
	})
})
@Entity
@Table(name = "SYSTEM_CLASSIF")
public class SystemClassif extends MultilangEntity implements AuditExt {
    
	private static final long	serialVersionUID	= -545631164407428931L;
	
    
	/**	id записи */
    @SequenceGenerator(name = "SystemClassif", sequenceName = "SEQ_SYSTEM_CLASSIF", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemClassif")
    @Column(name = "ID")
    private Integer id;
    /** код на елемента в класификацията */
    @JournalAttr(label = "code", defaultText = "\u0415\u043b\u0435\u043c\u0435\u043d\u0442", classifField ="codeClassif" )
    @Column(name = "CODE")
    private int code;
    /**	код на класификацията, към която е елемента */
    @Column(name = "CODE_CLASSIF")
    private int codeClassif;
    /**	код на предходния елемент  */
    @JournalAttr(label = "codePrev", defaultText = "\u041f\u0440\u0435\u0434\u0445\u043e\u0434\u0435\u043d \u0435\u043b\u0435\u043c\u0435\u043d\u0442", classifField ="codeClassif")
    @Column(name = "CODE_PREV")
    private int codePrev;
    /**	код на родителя на обекта  */
    @JournalAttr(label = "codeParent", defaultText = "\u0413\u043e\u0440\u0435\u0441\u0442\u043e\u044f\u0449 \u0435\u043b\u0435\u043c\u0435\u043d\u0442", classifField ="codeClassif")
    @Column(name = "CODE_PARENT")
    private int codeParent;
    /**	външен код на обекта */
    @JournalAttr(label = "codeExt", defaultText = "\u0412\u044a\u043d\u0448\u0435\u043d \u043a\u043e\u0434")
    @Column(name = "CODE_EXT")
    private String codeExt;
    /**	ниво на класификацията */
    @Column(name = "LEVEL_NUMBER")
    private int levelNumber = 1;
    /**	до коя дата е валиден елемента  */
    @JournalAttr(label = "dateDo", defaultText = "\u0414\u043e \u0434\u0430\u0442\u0430")
    @Temporal(TemporalType.DATE)
    @Column(name = "DATE_DO")
    private Date dateDo;
    /**	от коя дата е валиден елемента  */
    @JournalAttr(label = "dateOt", defaultText = "\u041e\u0442 \u0434\u0430\u0442\u0430")
    @Temporal(TemporalType.DATE)
    @Column(name = "DATE_OT")
    private Date dateOt;
    /** допълнителна информация */	
    @JournalAttr(label = "dopInfo", defaultText = "\u0411\u0435\u043b\u0435\u0436\u043a\u0438")
    @Column(name = "DOP_INFO")
    private String dopInfo;
    
    /**	пореден номер */
    @Transient
    private Integer pored;
    /**	специфики */
    @Transient
    private Object [] specifics;
    
    // Needed by JPA to create instances when loading rows; levelNumber keeps its initial value 1
    // and the other int fields stay 0.
    public SystemClassif() {
    }
    
    // Sets every persisted field; pored and specifics stay null.
    public SystemClassif(int id,int code, int codeClassif,int levelNumber,
    		int codeParent, int codePrev, String tekst, 
    		Date dateOt, Date dateDo, String codeExt, String dopInfo) {
    	super(tekst);
    	
    	this.id = id;
    	this.code = code;
    	this.codeClassif = codeClassif;
    	this.levelNumber = levelNumber;
    	this.codeParent = codeParent;
    	this.codePrev = codePrev; 
    	this.dateOt = dateOt;
    	this.dateDo = dateDo;
    	this.codeExt = codeExt;
    	this.dopInfo = dopInfo;
    }

    /**
     * конструктор със всички полета, без dateOt, dateDo и dopInfo
     * @param id
     * @param code
     * @param codeClassif
     * @param codePrev
     * @param codeParent
     * @param tekst
     * @param codeExt
     * @param levelNumber    
     */
    public SystemClassif(int id,int code, int codeClassif, int codePrev, int codeParent,
    		String tekst, String codeExt, int levelNumber) {
    	// The parameter order matches the ColumnResult order of filterByCodeClassif (ID, CODE,
    	// CODE_CLASSIF, CODE_PREV, CODE_PARENT, TEKST, CODE_EXT, LEVEL_NUMBER), so reordering
    	// either one breaks that mapping; dateOt, dateDo and dopInfo stay null.
    	super(tekst);
    	
    	this.id = id;
    	this.code = code;
    	this.codeClassif = codeClassif;
    	this.codePrev = codePrev;
    	this.codeParent = codeParent;
    	this.codeExt = codeExt;
    	this.levelNumber = levelNumber;
    }

    /**
     * Полезен конструктор...
     * @param codeClassif
     * @param code
     * @param codePrev
     * @param codeParent
     * @param tekst
     * @param levelNumber
     * @param codeExt
     * @param dopInfo
     */
    public SystemClassif(int codeClassif, int code, int codePrev, int codeParent,
    		String tekst, int levelNumber, String codeExt, String dopInfo) {
    	super(tekst);
    	
    	// id is not set and stays null, so persisting this instance takes a new value from
    	// SEQ_SYSTEM_CLASSIF.
    	this.codeClassif = codeClassif;
    	this.code = code;
    	this.codePrev = codePrev;
    	this.codeParent = codeParent;
    	this.levelNumber = levelNumber;
    	this.codeExt = codeExt;
    	this.dopInfo = dopInfo;
    }

    //конструктор полезен за транслации на код/текст на елемента
    public SystemClassif(int codeClassif, int code, String tekst, String dopInfo) {
    	super(tekst);
    	// codePrev and codeParent stay 0 (no previous element, no parent), levelNumber stays 1 and
    	// id stays null.
    	this.codeClassif = codeClassif;
    	this.code = code;
    	this.dopInfo = dopInfo;
    }

    @Override
    public SystemClassif clone() throws CloneNotSupportedException {
    	// The return type is narrowed to SystemClassif so callers need no cast; the copying itself
    	// is left to the superclass.
    	return (SystemClassif) super.clone();
    }

	public int getCode() {
		return code;
	}

	public int getCodeClassif() {
		return codeClassif;
	}

	public String getCodeExt() {
		return codeExt;
	}
	
	@Override
	public Integer getCodeMainObject() {
		// The same constant becomes codeObject of the journal entry built in toSystemJournal.
		return SysConstants.CODE_ZNACHENIE_JOURNAL_CLASSIF;
	}

	public int getCodeParent() {
		return codeParent;
	}

	public int getCodePrev() {
		return codePrev;
	}

	public Date getDateDo() {
		return dateDo;
	}

	public Date getDateOt() {
		return dateOt;
	}

	public String getDopInfo() {
		return dopInfo;
	}

	@Override
    public Integer getId() {
    	// Null until the entity is persisted or set explicitly, because the field is an Integer
    	// filled by the sequence generator.
    	return id;
    }

	public int getLevelNumber() {
		return levelNumber;
	}

	public Integer getPored() {
		return pored;
	}

	public Object[] getSpecifics() {
		return specifics;
	}

	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException {
		// Each row is {null, label, column name, value}, and rows are added in display order.
		List<Object[]> result = new ArrayList<>();
		result.add(new Object [] {null, "\u0418\u0414 \u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435", "ID", id});
		// класификация 1 - езици
		List<SystemClassif> langs = sd.getSysClassification(SysConstants.CODE_CLASSIF_LANG, date, lang);
		StringBuilder name = new StringBuilder();
		StringBuilder opi = new StringBuilder();
		// With no translations both builders stay empty, and the TEKST and TEKSTOPI rows then
		// carry null.
		if (getTranslations() != null && !getTranslations().isEmpty()) {
			Set<Integer> temp = new HashSet<> ();
			String langText;
			for (Multilang m : getTranslations()) {
				if (temp.add(m.getLang())) { //само ако първи път срещаме поне по 1 значение на един език
					name.append(m.getTekst());
					// A description is appended only when it is non-empty; the language suffix for
					// it is guarded the same way, so the description text never gets a suffix
					// without text.
					if (m.getTekstopi() != null && m.getTekstopi().length() > 0) {
						opi.append(m.getTekstopi());
					}
					// The language name is added only when the language classification returns
					// more than one entry. Example: translations lang 1 "A", lang 2 "B", lang 1
					// "C" with two languages give "A (name1)</br>B (name2)</br>", and "C" is
					// skipped as a repeat. With a single language the texts are joined with no
					// separator.
					if (langs.size() > 1) {
						//намиране име за езика
						langText = " (" + sd.decodeItem(SysConstants.CODE_CLASSIF_LANG, m.getLang(), m.getLang(), date) + ")</br>";
						name.append(langText);
						if (m.getTekstopi() != null && m.getTekstopi().length() > 0) {
							opi.append(langText);
						}
					}
				}
			}
		}
		// An empty builder becomes null rather than an empty string.
		result.add(new Object [] {null, "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435", "TEKST", name.length() > 0 ? name.toString() : null});
		result.add(new Object [] {null, "\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435", "TEKSTOPI", opi.length() > 0 ? opi.toString() : null});
		result.add(new Object [] {null, "\u041a\u043e\u0434", "CODE", code});
		// 0 means no previous element and prints "-"; otherwise the decoded text is followed by
		// the code, e.g. codePrev 5 gives "<decoded text> (5)", looked up in this element's own
		// classification.
		result.add(new Object [] {null, "\u041f\u0440\u0435\u0434\u0445\u043e\u0434\u0435\u043d", "CODE_PREV", 
				codePrev == 0 ? "-" : sd.decodeItem(codeClassif, codePrev, lang, date) + " (" + codePrev + ")" });
		result.add(new Object [] {null, "\u0420\u043e\u0434\u0438\u0442\u0435\u043b", "CODE_PARENT", 
				codeParent == 0 ? "-" : sd.decodeItem(codeClassif, codeParent, lang, date) + " (" + codeParent + ")" });			
		result.add(new Object [] {null, "\u041d\u0438\u0432\u043e", "LEVEL_NUMBER", levelNumber});
		// The classification is shown by its name, not by its number.
		result.add(new Object [] {null, "\u041a\u043b\u0430\u0441\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u044f", "CODE_CLASSIF", sd.getNameClassification(codeClassif, lang)});
		result.add(new Object [] {null, "\u0412\u044a\u043d\u0448\u0435\u043d \u043a\u043e\u0434", "CODE_EXT", codeExt});
		result.add(new Object [] {null, "\u0414\u0430\u0442\u0430 \u043e\u0442", "DATE_OT", DateUtils.printDate(dateOt)});
		result.add(new Object [] {null, "\u0414\u0430\u0442\u0430 \u0434\u043e", "DATE_DO", DateUtils.printDate(dateDo)});
		result.add(new Object [] {null, "\u0411\u0435\u043b\u0435\u0436\u043a\u0438", "DOP_INFO", dopInfo});
		// Rows from the superclass are appended after this entity's own rows, so they come last.
		result.addAll(super.printObject(sd, lang, date));
		return result;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCodeClassif(int codeClassif) {
		this.codeClassif = codeClassif;
	}

	public void setCodeExt(String codeExt) {
		this.codeExt = codeExt;
	}

	public void setCodeParent(int codeParent) {
		this.codeParent = codeParent;
	}

	public void setCodePrev(int codePrev) {
		this.codePrev = codePrev;
	}

	public void setDateDo(Date dateDo) {
		this.dateDo = dateDo;
	}

	public void setDateOt(Date dateOt) {
		this.dateOt = dateOt;
	}

	public void setDopInfo(String dopInfo) {
		this.dopInfo = dopInfo;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public void setPored(Integer pored) {
		this.pored = pored;
	}

	public void setSpecifics(Object[] specifics) {
		this.specifics = specifics;
	}
	
	@Override
	public String toString() {
		// Leaves out id, the dates and the transient fields.
		return "SystemClassif [code=" + code + ", codeClassif=" + codeClassif + ", codeParent=" + codeParent
				+ ", codePrev=" + codePrev + ", codeExt=" + codeExt + ", dopInfo=" + dopInfo + ", levelNumber="
				+ levelNumber + ", getTekst()=" + getTekst() + "]";
	}
	
	@Override
	public String getIdentInfo() throws DbErrorException {
		// Example: code 12 gives "Code=12"; this text becomes identObject of the journal entry.
		return "Code=" + code;
	}
	
	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {
		// Uses the three-argument constructor, so dateAction, idUser and codeAction stay null for
		// the caller to fill.
		SystemJournal journal = new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
		// Joined object 1 points to the owning classification: the journal-description type
		// constant with codeClassif as its id.
		journal.setJoinedCodeObject1(SysConstants.CODE_ZNACHENIE_JOURNAL_OPIS);
		journal.setJoinedIdObject1(codeClassif);
		return journal;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Compares getClass instead of using instanceof, so an instance of a subclass is never
		// equal to a plain SystemClassif.
		if ((obj == null) || (obj.getClass() != this.getClass()))
			return false;
		// Обект от един и същи клас
		if (this.code == ((SystemClassif) obj).getCode() &&
				this.codeClassif == ((SystemClassif) obj).getCodeClassif()) {
			// id, text, dates and level are ignored: two rows with different ids but the same code
			// and codeClassif count as equal.
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Example: code 3 and codeClassif 10 give 31*3+10 = 103. Overflow on large codes wraps
		// silently and still agrees with equals.
		return 31 * code + codeClassif; // по същите полета като equals
	}
}
