package com.ib.system.db;

import com.ib.system.BaseSystemData;
import com.ib.system.exceptions.DbErrorException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity обект, с който работи AbstractDAO.
 */
public interface PersistentEntity extends Serializable {

	/** @return първичния ключ */
	Object getId();

	/** @return код на обекта за журнала (класификация на обектите) */
	Integer getCodeMainObject();

	/** @return текст, който идентифицира обекта в журнала */
	String getIdentInfo() throws DbErrorException;

	/** @return редове {null, етикет, колона, стойност} за разпечатка на обекта */
	List<Object[]> printObject(BaseSystemData sd, Integer lang, Date date) throws DbErrorException;

	void setUserReg(Integer userReg);

	void setDateReg(Date dateReg);

	void setUserLastMod(Integer userLastMod);

	void setDateLastMod(Date dateLastMod);

	/** @return дали записът, промяната и изтриването се записват в журнала */
	default boolean isAuditable() {
		return getCodeMainObject() != null;
	}

	/**
	 * @param unitName persistence unit
	 * @return обектът, който се сериализира в журнала
	 */
	default PersistentEntity toAuditSerializeObject(String unitName) throws DbErrorException {
		return this;
	}
}
