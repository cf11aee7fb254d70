/*
 * Records one journal entry as a JPA entity on table SYSTEM_JOURNAL: who acted (idUser), when
 * (dateAction), which action (codeAction) and which object (type codeObject, key idObject,
 * readable identObject). It can also carry the object as serialized bytes or as XML, plus up to
 * two linked objects, each a type code with an id. The six-argument constructor stamps the current
 * time itself. The three-argument one, which SystemClassif.toSystemJournal uses, fills only the
 * object identity and leaves the rest to setters.
 */
package com.ib.system.db.dto;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Класс , съответстващ на структурата на таблица SYSTEM_JOURNAL.
 */
@Entity
@Table(name = "SYSTEM_JOURNAL")
public class SystemJournal implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1737493459727496902L;
	
	/**
	 * allocationSize 1 makes the provider take one value from SEQ_SYSTEM_JOURNAL per insert
	 * instead of reserving a block.
	 */
	@SequenceGenerator(name = "SystemJournal", sequenceName = "SEQ_SYSTEM_JOURNAL", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemJournal")
    @Column(name = "ID")
	private Integer id;
	
	@Column(name = "DATE_ACTION")
	private Date dateAction;
	
	@Column(name = "ID_USER")
	private Integer idUser;
	
	@Column(name = "CODE_ACTION")
	private Integer codeAction;
	
	@Column(name = "CODE_OBJECT")
	private Integer codeObject;
	
	@Column(name = "ID_OBJECT")
	private Integer idObject;
	
	/**
	 * The declared length of 2000 is a limit for identObject.
	 */
	@Column(name = "IDENT_OBJECT", length = 2000)
	private String identObject;
	
	@Column(name = "OBJECT_CONTENT")
	private byte[] objectContent; //Сериализирания обект (ако е наличен)
	
	@Column(name = "OBJECT_XML")
	private String objectXml; //ХМЛ стринг на обекта (ако е наличен)
	
	@Column(name = "JOINED_ID_OBJECT1")
	private Integer joinedIdObject1;
	
	@Column(name = "JOINED_CODE_OBJECT1")
	private Integer joinedCodeObject1;
	
	@Column(name = "JOINED_ID_OBJECT2")
	private Integer joinedIdObject2;
	
	@Column(name = "JOINED_CODE_OBJECT2")
	private Integer joinedCodeObject2;
	
	/**
	 * Needed by JPA to create instances when loading rows.
	 */
	public SystemJournal() {
	}
	
	public SystemJournal(Integer idUser, Integer codeAction, Integer codeObject, Object idObject, String identObject, byte[] objectContent) {
		this.idUser = idUser;
		// The timestamp is taken when the object is created, not when it is persisted.
		this.dateAction = new Date();
		this.codeAction = codeAction;
		this.codeObject = codeObject;
		// idObject is accepted as Object but cast to Integer: null passes, and any non-Integer
		// value throws ClassCastException.
		this.idObject = (Integer) idObject;
		this.identObject = identObject;
		this.objectContent = objectContent;
	}
	
	public SystemJournal(Integer codeObject, Integer idObject, String identObject) {
		// dateAction, idUser and codeAction stay null here.
		this.codeObject = codeObject;
		this.idObject = idObject;
		this.identObject = identObject;
	}

	public Integer getCodeAction() {
		return codeAction;
	}
	public Integer getCodeObject() {
		return codeObject;
	}
	public Date getDateAction() {
		return dateAction;
	}
	public Integer getId() {
		return id;
	}
	public String getIdentObject() {
		return identObject;
	}
	public Integer getIdObject() {
		return idObject;
	}
	public Integer getIdUser() {
		return idUser;
	}
	public byte[] getObjectContent() {
		return objectContent;
	}
	public String getObjectXml() {
		return objectXml;
	}
	/**
	 * Takes a primitive int that is boxed, so codeAction cannot be reset to null through this
	 * setter.
	 */
	public void setCodeAction(int codeAction) {
		this.codeAction = codeAction;
	}
	public void setCodeObject(Integer codeObject) {
		this.codeObject = codeObject;
	}
	public void setDateAction(Date dateAction) {
		this.dateAction = dateAction;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setIdentObject(String identObject) {
		this.identObject = identObject;
	}
	public void setIdObject(Integer idObject) {
		this.idObject = idObject;
	}
	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}
	public void setObjectContent(byte[] objectContent) {
		this.objectContent = objectContent;
	}
	public void setObjectXml(String objectXml) {
		this.objectXml = objectXml;
	}

	public Integer getJoinedIdObject1() {
		return joinedIdObject1;
	}

	public void setJoinedIdObject1(Integer joinedIdObject1) {
		this.joinedIdObject1 = joinedIdObject1;
	}

	public Integer getJoinedCodeObject1() {
		return joinedCodeObject1;
	}

	public void setJoinedCodeObject1(Integer joinedCodeObject1) {
		this.joinedCodeObject1 = joinedCodeObject1;
	}

	public Integer getJoinedIdObject2() {
		return joinedIdObject2;
	}

	public void setJoinedIdObject2(Integer joinedIdObject2) {
		this.joinedIdObject2 = joinedIdObject2;
	}

	public Integer getJoinedCodeObject2() {
		return joinedCodeObject2;
	}

	public void setJoinedCodeObject2(Integer joinedCodeObject2) {
		this.joinedCodeObject2 = joinedCodeObject2;
	}

	@Override
	public String toString() {
		// Leaves out objectContent, objectXml and the joined-object fields.
		return "SystemJournal [id=" + id + ", dateAction=" + dateAction + ", idUser=" + idUser + ", codeAction="
				+ codeAction + ", codeObject=" + codeObject + ", idObject=" + idObject + ", identObject=" + identObject
				+ "]";
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy: the copy shares the same objectContent array and
		// dateAction Date with the original.
		return super.clone();
	}
	
}
