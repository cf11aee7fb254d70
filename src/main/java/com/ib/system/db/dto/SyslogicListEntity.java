/*
 * JPA entity for one row of a logical list: it pairs a code of the leading classification with a
 * code of the subordinate one over a dated period, under the list whose id is in CODE_LIST. The
 * two classification codes are transient, so they are not stored with the row and stay null until
 * a caller fills them from the list's description. The row reports a fixed journal object code and
 * builds its journal text from the list, leading and subordinate codes.
 */
package com.ib.system.db.dto;

import com.ib.system.SysConstants;
import com.ib.system.db.TrackableEntity;
import com.ib.system.exceptions.DbErrorException;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Класс, съответстващ на структурата на таблица SYSLOGIC_LIST - ред на логически списък: на значение от водещата
 * класификация съответства значение от подчинената за периода DATE_OT - DATE_DO.
 */
@Entity
@Table(name = "SYSLOGIC_LIST")
public class SyslogicListEntity extends TrackableEntity {

	private static final long serialVersionUID = 4021833915660395386L;

	@SequenceGenerator(name = "SyslogicListEntity", sequenceName = "SEQ_SYSLOGIC_LIST", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SyslogicListEntity")
	@Column(name = "ID")
	private Integer id;

	/** код на списъка (SYSLOGIC_LIST_OPIS.ID) */
	@Column(name = "CODE_LIST")
	private Integer codeList;

	/** код на значението от водещата класификация */
	@Column(name = "CODE_VOD")
	private Integer codeVod;

	/** код на значението от подчинената класификация */
	@Column(name = "CODE_POD")
	private Integer codePod;

	/**
	 * Both period bounds are mapped as dates only, so any time part of the Date is not stored.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "DATE_OT")
	private Date dateOt;

	@Temporal(TemporalType.DATE)
	@Column(name = "DATE_DO")
	private Date dateDo;

	/** водещата класификация (от описанието на списъка) */
	@Transient
	private Integer codeClassifVod;

	/** подчинената класификация (от описанието на списъка) */
	@Transient
	private Integer codeClassifPod;

	public SyslogicListEntity() {
	}

	/**
	 * Returns the Integer key generated from SEQ_SYSLOGIC_LIST; null until the row is persisted.
	 */
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCodeList() {
		return codeList;
	}

	public void setCodeList(Integer codeList) {
		this.codeList = codeList;
	}

	public Integer getCodeVod() {
		return codeVod;
	}

	public void setCodeVod(Integer codeVod) {
		this.codeVod = codeVod;
	}

	public Integer getCodePod() {
		return codePod;
	}

	public void setCodePod(Integer codePod) {
		this.codePod = codePod;
	}

	public Date getDateOt() {
		return dateOt;
	}

	public void setDateOt(Date dateOt) {
		this.dateOt = dateOt;
	}

	public Date getDateDo() {
		return dateDo;
	}

	public void setDateDo(Date dateDo) {
		this.dateDo = dateDo;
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

	/**
	 * Same journal object code for every row, whatever its field values.
	 */
	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_LISTROW;
	}

	/**
	 * Example: list 5 with leading code 12 and subordinate code 40 gives "List=5, Vod=12, Pod=40";
	 * a null field shows as "null".
	 */
	@Override
	public String getIdentInfo() throws DbErrorException {
		return "List=" + codeList + ", Vod=" + codeVod + ", Pod=" + codePod;
	}
}
