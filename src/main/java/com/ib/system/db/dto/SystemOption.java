/*
 * JPA entity for rows of SYSTEM_OPTIONS. The key, value and extra info are passed to the
 * superclass constructor, while this class holds only the sequence-generated ID. It also returns a
 * fixed object code and an identifying text built from the option label.
 */
package com.ib.system.db.dto;

import com.ib.system.SysConstants;
import com.ib.system.exceptions.DbErrorException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Класс, съответстващ на структурата на таблица SYSTEM_OPTIONS - системни настройки.
 */
@Entity
@Table(name = "SYSTEM_OPTIONS")
public class SystemOption extends BaseSystemOption {

	private static final long serialVersionUID = -6391858123790312466L;

	/**
	 * With allocationSize 1, each new row makes its own call to SEQ_SYSTEM_OPTIONS, and no block
	 * of IDs is cached in memory.
	 */
	@SequenceGenerator(name = "SystemOption", sequenceName = "SEQ_SYSTEM_OPTIONS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemOption")
	@Column(name = "ID")
	private Integer id;

	/**
	 * JPA needs this no-argument constructor to create instances of loaded rows.
	 */
	public SystemOption() {
	}

	/**
	 * @param optionLabel ключ
	 * @param optionValue стойност
	 * @param dopInfo     допълнителна информация
	 */
	public SystemOption(String optionLabel, String optionValue, String dopInfo) {
		super(optionLabel, optionValue, dopInfo);
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_OPTION;
	}

	@Override
	public String getIdentInfo() throws DbErrorException {
		// A label of MAX_USERS gives "Option=MAX_USERS", and a null label gives "Option=null".
		return "Option=" + getOptionLabel();
	}
}
