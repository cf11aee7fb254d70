/*
 * Maps one row of FILE_OBJECTS, which links a stored file (FILE_ID) to the object it is attached
 * to, given by the object's id and its code from the system classification. The id comes from
 * sequence SEQ_FILE_OBJECTS. getCodeMainObject returns a fixed journal code, so the non-null check
 * in the default PersistentEntity.isAuditable holds for every instance.
 */
package com.ib.system.db.dto;

import com.ib.system.SysConstants;
import com.ib.system.db.TrackableEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Връзка между файл и обект в системата (таблица FILE_OBJECTS).
 */
@Entity
@Table(name = "FILE_OBJECTS")
public class FileObject extends TrackableEntity {

	private static final long serialVersionUID = -4178253626893151507L;

	/**
	 * allocationSize = 1 makes the provider fetch one sequence value per insert, so each id is
	 * exactly the next SEQ_FILE_OBJECTS value and no block is reserved ahead.
	 */
	@SequenceGenerator(name = "FileObject", sequenceName = "SEQ_FILE_OBJECTS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "FileObject")
	@Column(name = "ID")
	private Integer id;

	@Column(name = "FILE_ID")
	private Integer fileId;

	@Column(name = "OBJECT_ID")
	private Integer objectId; // обект, към който е прикачен файлът

	@Column(name = "OBJECT_CODE")
	private Integer objectCode; // код на обекта (системна класификация)

	@Column(name = "OFFICIAL")
	private Integer official;

	@Column(name = "FILE_TYPE")
	private Integer fileType;

	@Column(name = "FILE_PURPOSE")
	private Integer filePurpose;

	public FileObject() {
	}

	public FileObject(Integer objectId, Integer objectCode) {
		this.objectId = objectId;
		this.objectCode = objectCode;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_FILE_OBJECT;
	}

	@Override
	public String getIdentInfo() {
		// Nulls print literally, e.g. fileId=5, objectId=12, objectCode=null.
		return "fileId=" + fileId + ", objectId=" + objectId + ", objectCode=" + objectCode;
	}

	public Integer getObjectId() {
		return objectId;
	}

	public Integer getObjectCode() {
		return objectCode;
	}

	public void setFileId(Integer fileId) {
		this.fileId = fileId;
	}

	public void setOfficial(Integer official) {
		this.official = official;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public void setFilePurpose(Integer filePurpose) {
		this.filePurpose = filePurpose;
	}
}
