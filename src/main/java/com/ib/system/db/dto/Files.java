/*
 * Maps one row of FILES, holding a file's name, content type, bytes and flags, with its id taken
 * from sequence SEQ_FILES. The transient fields are not columns: they carry the link to the owning
 * object from FILE_OBJECTS (see FileObject) and are filled by the two metadata constructors or by
 * the setters. For the journal, toAuditSerializeObject hands over a copy built without the content
 * bytes, so the file body does not go into the audit record.
 */
package com.ib.system.db.dto;

import com.ib.system.SysConstants;
import com.ib.system.db.PersistentEntity;
import com.ib.system.db.TrackableEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Файл (таблица FILES). Връзката с обекта, към който е прикачен, е в FILE_OBJECTS ({@link FileObject}) -
 * данните от нея се пренасят в transient полетата.
 */
@Entity
@Table(name = "FILES")
public class Files extends TrackableEntity {

	private static final long serialVersionUID = 2546734982740318807L;

	/**
	 * One sequence value is fetched per insert (allocationSize = 1), so the id mapped to FILE_ID
	 * equals the next SEQ_FILES value.
	 */
	@SequenceGenerator(name = "Files", sequenceName = "SEQ_FILES", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Files")
	@Column(name = "FILE_ID")
	private Integer id;

	@Column(name = "FILENAME")
	private String filename;

	@Column(name = "CONTENT_TYPE")
	private String contentType;

	/**
	 * Both metadata constructors leave this null; only loading the mapped column or calling
	 * setContent fills it.
	 */
	@Column(name = "CONTENT")
	private byte[] content;

	@Column(name = "PERSONAL_DATA")
	private Integer personalData;

	@Column(name = "SIGNED")
	private Integer signed;

	@Column(name = "FILE_INFO")
	private String fileInfo;

	@Column(name = "EXPORT_GUID")
	private String exportGuid;

	/**
	 * Transient fields are never written to FILES and stay null after a plain find unless a caller
	 * copies them in from FILE_OBJECTS.
	 */
	@Transient
	private Integer fileObjectId; // ID от FILE_OBJECTS
	@Transient
	private Integer parrentID; // обект, към който е прикачен файлът
	@Transient
	private Integer parentObjCode; // код на обекта, към който е прикачен файлът
	@Transient
	private Integer uploadUser;
	@Transient
	private Date uploadDate;
	@Transient
	private Integer official;
	@Transient
	private Integer fileType;
	@Transient
	private Integer filePurpose;

	public Files() {
	}

	/** Мета данни за файла и връзката му с обект (без съдържанието). */
	public Files(Integer id, String filename, String contentType, Integer fileObjectId, Integer uploadUser,
			Date uploadDate, Integer parrentID, Integer parentObjCode) {
		// This form leaves personalData, signed, fileInfo, exportGuid, official, fileType and
		// filePurpose null, along with content.
		this.id = id;
		this.filename = filename;
		this.contentType = contentType;
		this.fileObjectId = fileObjectId;
		this.uploadUser = uploadUser;
		this.uploadDate = uploadDate;
		this.parrentID = parrentID;
		this.parentObjCode = parentObjCode;
	}

	/** Мета данни за файла с допълнителните данни от формата за аплоуд (без съдържанието). */
	public Files(Integer id, String filename, Integer personalData, String contentType, Integer signed,
			Integer official, Integer fileType, Integer filePurpose, Integer fileObjectId, Integer uploadUser,
			Date uploadDate, String fileInfo) {
		// This form leaves parrentID, parentObjCode and exportGuid null; toAuditSerializeObject
		// sets those three itself after calling it.
		this.id = id;
		this.filename = filename;
		this.personalData = personalData;
		this.contentType = contentType;
		this.signed = signed;
		this.official = official;
		this.fileType = fileType;
		this.filePurpose = filePurpose;
		this.fileObjectId = fileObjectId;
		this.uploadUser = uploadUser;
		this.uploadDate = uploadDate;
		this.fileInfo = fileInfo;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_FILE;
	}

	@Override
	public String getIdentInfo() {
		// The journal identifies a file by its name alone, so two files with the same name look
		// alike there; a null filename gives a null ident.
		return filename;
	}

	/** В журнала файлът се записва без съдържанието. */
	@Override
	public PersistentEntity toAuditSerializeObject(String unitName) {
		// The copy is built through the twelve-argument constructor, which omits content. The
		// fields that constructor does not take, and the four tracking values, are then copied one
		// by one. A field added to this class must also be copied here, or the journal record will
		// lack it.
		Files copy = new Files(id, filename, personalData, contentType, signed, official, fileType, filePurpose,
				fileObjectId, uploadUser, uploadDate, fileInfo);
		copy.exportGuid = exportGuid;
		copy.parrentID = parrentID;
		copy.parentObjCode = parentObjCode;
		// Tracking values come from the TrackableEntity getters; without them the journal copy
		// would show no registration or last-modification data.
		copy.setUserReg(getUserReg());
		copy.setDateReg(getDateReg());
		copy.setUserLastMod(getUserLastMod());
		copy.setDateLastMod(getDateLastMod());
		return copy;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Integer getPersonalData() {
		return personalData;
	}

	public void setPersonalData(Integer personalData) {
		this.personalData = personalData;
	}

	public Integer getSigned() {
		return signed;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}

	public String getExportGuid() {
		return exportGuid;
	}

	public Integer getFileObjectId() {
		return fileObjectId;
	}

	public void setFileObjectId(Integer fileObjectId) {
		this.fileObjectId = fileObjectId;
	}

	public Integer getParrentID() {
		return parrentID;
	}

	public void setParrentID(Integer parrentID) {
		this.parrentID = parrentID;
	}

	public Integer getParentObjCode() {
		return parentObjCode;
	}

	public void setParentObjCode(Integer parentObjCode) {
		this.parentObjCode = parentObjCode;
	}

	public Integer getUploadUser() {
		return uploadUser;
	}

	public void setUploadUser(Integer uploadUser) {
		this.uploadUser = uploadUser;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public Integer getOfficial() {
		return official;
	}

	public void setOfficial(Integer official) {
		this.official = official;
	}

	public Integer getFileType() {
		return fileType;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public Integer getFilePurpose() {
		return filePurpose;
	}

	public void setFilePurpose(Integer filePurpose) {
		this.filePurpose = filePurpose;
	}
}
