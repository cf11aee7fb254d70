/*
 * JPA entity for the description of a logical list, which links values of a leading and a
 * subordinate classification. Its name is multilingual text inherited from MultilangEntity.
 * Besides the stored columns it holds transient classification names and list rows, filled for
 * listings and for XML export or import; XmlAccessorType FIELD makes JAXB read the fields
 * directly, so these transient values are written too. The filterByNameOpis mapping lets a native
 * query build instances through the seven-argument constructor.
 */
package com.ib.system.db.dto;

import com.ib.system.SysConstants;
import com.ib.system.db.MultilangEntity;
import com.ib.system.exceptions.DbErrorException;

import java.util.List;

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
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Класс, съответстващ на структурата на таблица SYSLOGIC_LIST_OPIS - описание на логическите списъци (връзка между
 * значенията на две класификации).
 */
@SqlResultSetMapping(name = "filterByNameOpis", classes = {
	@ConstructorResult(targetClass = SyslogicListOpisEntity.class, columns = {
			@ColumnResult(name = "ID", type = Integer.class),
			@ColumnResult(name = "TEKST", type = String.class),
			@ColumnResult(name = "CODE_CLASSIF_VOD", type = Integer.class),
			@ColumnResult(name = "CODE_CLASSIF_POD", type = Integer.class),
			@ColumnResult(name = "VODTEXT", type = String.class),
			@ColumnResult(name = "PODTEXT", type = String.class),
			@ColumnResult(name = "USER_EDITABLE", type = Boolean.class)
	})
})
@Entity
@XmlAccessorType(XmlAccessType.FIELD)
@Table(name = "SYSLOGIC_LIST_OPIS")
public class SyslogicListOpisEntity extends MultilangEntity {

	private static final long serialVersionUID = -2203969211386540791L;

	/** код на списъка */
	@SequenceGenerator(name = "SyslogicListOpisEntity", sequenceName = "SEQ_SYSLOGIC_LIST_OPIS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SyslogicListOpisEntity")
	@Column(name = "ID")
	private Integer id;

	/** водещата класификация */
	@Column(name = "CODE_CLASSIF_VOD")
	private Integer codeClassifVod;

	/** подчинената класификация */
	@Column(name = "CODE_CLASSIF_POD")
	private Integer codeClassifPod;

	/** потребителят може да го редактира */
	@Column(name = "USER_EDITABLE")
	private boolean userEditable;

	/** наименование на водещата класификация */
	@Transient
	private String vodText;

	/** наименование на подчинената класификация */
	@Transient
	private String podText;

	/** редовете на списъка (при експорт/импорт) */
	@Transient
	private List<SyslogicListEntity> items;

	// No-argument constructor needed by JPA and JAXB.
	public SyslogicListOpisEntity() {
	}

	/** Конструктор за result set mapping "filterByNameOpis". */
	public SyslogicListOpisEntity(Integer id, String tekst, Integer codeClassifVod, Integer codeClassifPod, String vodText,
			String podText, Boolean userEditable) {
		// Values arrive in the order of the filterByNameOpis mapping: ID, TEKST, CODE_CLASSIF_VOD,
		// CODE_CLASSIF_POD, VODTEXT, PODTEXT, USER_EDITABLE; the name goes to the inherited tekst,
		// and translations stay the empty list MultilangEntity starts with.
		super(tekst);
		this.id = id;
		this.codeClassifVod = codeClassifVod;
		this.codeClassifPod = codeClassifPod;
		this.vodText = vodText;
		this.podText = podText;
		// Goes through the setter so a null USER_EDITABLE becomes false instead of failing on
		// unboxing.
		setUserEditable(userEditable);
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCodeClassifVod() {
		return codeClassifVod;
	}

	public void setCodeClassifVod(Integer codeClassifVod) {
		this.codeClassifVod = codeClassifVod;
	}

	public Integer getCodeClassifPod() {
		return codeClassifPod;
	}

	public void setCodeClassifPod(Integer codeClassifPod) {
		this.codeClassifPod = codeClassifPod;
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	// Takes a Boolean so TRUE gives true and both FALSE and null give false.
	public void setUserEditable(Boolean userEditable) {
		this.userEditable = Boolean.TRUE.equals(userEditable);
	}

	public String getVodText() {
		return vodText;
	}

	public void setVodText(String vodText) {
		this.vodText = vodText;
	}

	public String getPodText() {
		return podText;
	}

	public void setPodText(String podText) {
		this.podText = podText;
	}

	// Null unless set for export or import; as a transient field, JPA never loads it.
	public List<SyslogicListEntity> getItems() {
		return items;
	}

	public void setItems(List<SyslogicListEntity> items) {
		this.items = items;
	}

	// Same journal object code for every list description.
	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_LIST;
	}

	// Example: id 7 gives "List=7"; before the id is assigned the text is "List=null".
	@Override
	public String getIdentInfo() throws DbErrorException {
		return "List=" + id;
	}
}
