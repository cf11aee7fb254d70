package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Обект от информационния модел (ред от MODEL_OBJECTS в H2)
 *
 */
public class SystemObject implements Serializable {

	private static final long serialVersionUID = 2697785162580462118L;

	private int objectId;
	private int code;
	private int objectType;
	private String sysname;
	private String tekst;
	private int lang;
	private int aisId;
	private String tableName;
	private String addCondition;
	private String pkColName;

	/**
	 * Чете текущия ред на резултата по имена на колоните
	 *
	 * @param rs
	 * @throws SQLException
	 */
	public SystemObject(ResultSet rs) throws SQLException {
		this.objectId = rs.getInt("OBJECT_ID");
		this.code = rs.getInt("CODE");
		this.objectType = rs.getInt("OBJECT_TYPE");
		this.sysname = rs.getString("SYSNAME");
		this.tekst = rs.getString("TEKST");
		this.lang = rs.getInt("LANG");
		this.aisId = rs.getInt("AIS_ID");
		this.tableName = rs.getString("TABLE_NAME");
		this.addCondition = rs.getString("ADD_CONDITION");
		this.pkColName = rs.getString("PK_COL_NAME");
	}

	/** @return the objectId */
	public int getObjectId() {
		return objectId;
	}

	/** @return the code */
	public int getCode() {
		return code;
	}

	/** @return the objectType */
	public int getObjectType() {
		return objectType;
	}

	/** @return the sysname */
	public String getSysname() {
		return sysname;
	}

	/** @return the tekst */
	public String getTekst() {
		return tekst;
	}

	/** @return the lang */
	public int getLang() {
		return lang;
	}

	/** @return the aisId */
	public int getAisId() {
		return aisId;
	}

	/** @return the tableName */
	public String getTableName() {
		return tableName;
	}

	/** @return the addCondition */
	public String getAddCondition() {
		return addCondition;
	}

	/** @return the pkColName */
	public String getPkColName() {
		return pkColName;
	}
}
