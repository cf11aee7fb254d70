/*
 * JPA entity for a JOB_HISTORY row that records one run of a scheduled job: trigger and job names,
 * start and end times, a status code, comment, description and exception text. It exposes only
 * setters, so code fills a fresh instance and persists it, and the id is taken from
 * SEQ_JOB_HISTORY on persist.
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
 * Класс , съответстващ на структурата на таблица JOB_HISTORY. Един ред за всяко изпълнение на Quartz задача
 * (записва се от {@link com.ib.system.quartz.BaseJobListener}).
 */
@Entity
@Table(name = "JOB_HISTORY")
public class JobHistory implements Serializable {

	private static final long serialVersionUID = 4210573856327148157L;

	/**
	 * allocationSize 1 makes the provider take one sequence value per new row instead of caching a
	 * block.
	 */
	@SequenceGenerator(name = "JobHistory", sequenceName = "SEQ_JOB_HISTORY", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JobHistory")
	@Column(name = "ID")
	private Integer id;

	@Column(name = "TRIG_KEY_NAME")
	private String trigKeyName; // име на тригера

	@Column(name = "JOB_KEY_NAME")
	private String jobKeyName; // име на задачата

	@Column(name = "START_TIME")
	private Date startTime;

	@Column(name = "END_TIME")
	private Date endTime;

	@Column(name = "STATUS")
	private Integer status; // класификация 31: 1 успешно, 2 предупреждение, 3 грешка, 4 без данни

	/**
	 * length = 1000 applies to schema generation; the setters do not truncate, so callers keep
	 * text within it.
	 */
	@Column(name = "COMMENT", length = 1000)
	private String comment;

	@Column(name = "DESCRIPTION", length = 1000)
	private String description;

	/**
	 * No length is given, so JPA's default of 255 applies when the schema is generated, unlike
	 * comment and description.
	 */
	@Column(name = "EXCEPTION")
	private String exception; // stack trace при грешка

	/**
	 * Public no-argument constructor required by JPA, also used to build a row before filling it.
	 */
	public JobHistory() {
	}

	public void setTrigKeyName(String trigKeyName) {
		this.trigKeyName = trigKeyName;
	}

	public void setJobKeyName(String jobKeyName) {
		this.jobKeyName = jobKeyName;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setException(String exception) {
		this.exception = exception;
	}
}
