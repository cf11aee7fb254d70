package com.ib.system.db.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Контейнер за експорт/импорт в XML на логически списък заедно с неговите редове.
 */
@XmlRootElement
public class LogicalListContainer {

	/** дата на експорта */
	private Date dateExport;

	/** потребител, направил експорта */
	private Integer userId;

	/** логическият списък */
	private SyslogicListOpisEntity list;

	public Date getDateExport() {
		return dateExport;
	}

	public void setDateExport(Date dateExport) {
		this.dateExport = dateExport;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public SyslogicListOpisEntity getList() {
		return list;
	}

	public void setList(SyslogicListOpisEntity list) {
		this.list = list;
	}
}
