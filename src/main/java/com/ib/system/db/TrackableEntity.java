/*
 * Maps the four audit columns shared by entities: who created a row and when, and who last changed
 * it and when. Callers fill them through the setters, and the update callback refreshes only the
 * modification date. printObject turns them into display rows.
 */
package com.ib.system.db;

import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PreUpdate;

/**
 * Суперклас трактващ данни, които запазват кой и от кога е създал съответния ред в БД
 *
 */
@MappedSuperclass
public abstract class TrackableEntity implements PersistentEntity {

	private static final long serialVersionUID = -8626605491788322013L;

	@Column(name = "USER_REG")
	private Integer userReg;// ИД
	@Column(name = "DATE_REG")
	private Date dateReg; // Дата на регистрация

	@Column(name = "USER_LAST_MOD")
	private Integer userLastMod;// ИД
	@Column(name = "DATE_LAST_MOD")
	private Date dateLastMod; // Дата на последна промяна

	public TrackableEntity() {

	}

	/**
	 * Copies all four audit fields from e, which must not be null.
	 */
	public TrackableEntity(TrackableEntity e) {
		userReg = e.userReg;
		userLastMod = e.userLastMod;
		dateReg = e.dateReg;
		dateLastMod = e.dateLastMod;
	}

	public Date getDateLastMod() {
		return dateLastMod;
	}

	public Date getDateReg() {
		return dateReg;
	}

	public Integer getUserLastMod() {
		return userLastMod;
	}

	public Integer getUserReg() {
		return userReg;
	}

	@Override
	public List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date)
			throws DbErrorException {
		// Each row is {null, label, column name, display text}. User ids are decoded through the
		// users classification for the given language and date, and dates are formatted by
		// printDateFull.
		List<Object[]> result = new ArrayList<>();

		// Регистар 'Потребители на системата'
		result.add(new Object[] {
				null,
				"Потребител създал",
				"USER_REG",
				sd.decodeItem(
						SysConstants.CODE_CLASSIF_USERS,
						userReg, lang, date) });

		result.add(new Object[] { null, "Дата на създаване", "DATE_REG",
				DateUtils.printDateFull(dateReg) });

		// The modification rows appear only when both the modifier id and its date are set, so a
		// row with no recorded change yields two rows and a changed one yields four.
		if (userLastMod != null && dateLastMod != null) {
			result.add(new Object[] {
					null,
					"Потребител последно променил",
					"USER_LAST_MOD",
					sd.decodeItem(
							SysConstants.CODE_CLASSIF_USERS,
							userLastMod,
							lang, date) });

			result.add(new Object[] {
					null,
					"Дата на последна промяна",
					"DATE_LAST_MOD",
					DateUtils.printDateFull(dateLastMod) });
		}
		return result;

	}

	@Override
	public void setDateLastMod(Date dateLastMod) {
		this.dateLastMod = dateLastMod;
	}

	@Override
	public void setDateReg(Date dateReg) {
		this.dateReg = dateReg;
	}

	@Override
	public void setUserLastMod(Integer userLastMod) {
		this.userLastMod = userLastMod;
	}

	@Override
	public void setUserReg(Integer userReg) {
		this.userReg = userReg;
	}

	/**
	 * Runs before each JPA update and sets dateLastMod to the current time; userLastMod is left as
	 * the caller set it.
	 */
	@PreUpdate
	public void preUpdate() {
		this.dateLastMod = new Date();
	}

}
