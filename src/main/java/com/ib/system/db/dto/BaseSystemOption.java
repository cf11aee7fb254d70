/*
 * Mapped superclass for a system setting stored as a label, a string value and an extra info text.
 * Only the value has a public setter here, so label and info are set through the three-argument
 * constructor or by JPA when a row is loaded.
 */
package com.ib.system.db.dto;

import com.ib.system.db.TrackableEntity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Базов клас на системна настройка: етикет, стойност и допълнителна информация.
 */
@MappedSuperclass
public abstract class BaseSystemOption extends TrackableEntity {

	private static final long serialVersionUID = 2897766470216150672L;

	/** ключ на настройката */
	@Column(name = "OPTION_LABEL")
	private String optionLabel;

	/** стойност на настройката */
	@Column(name = "OPTION_VALUE")
	private String optionValue;

	/** допълнителна информация (описание) */
	@Column(name = "DOP_INFO")
	private String dopInfo;

	/**
	 * No-argument constructor required by JPA; protected, so only subclasses create instances.
	 */
	protected BaseSystemOption() {
	}

	protected BaseSystemOption(String optionLabel, String optionValue, String dopInfo) {
		this.optionLabel = optionLabel;
		this.optionValue = optionValue;
		this.dopInfo = dopInfo;
	}

	public String getOptionLabel() {
		return optionLabel;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public String getDopInfo() {
		return dopInfo;
	}
}
