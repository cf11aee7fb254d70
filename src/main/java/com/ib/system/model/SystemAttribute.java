package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.ib.system.utils.SearchUtils;

/**
 * Атрибут от информационния модел (ред от MODEL_ATTRIBUTES в H2)
 *
 */
public class SystemAttribute implements Serializable {

	private static final long serialVersionUID = -1806436386145386409L;

	private int attrId;
	private int objectId;
	private int code;
	private int attrType;
	private String sysname;
	private String tekst;
	private Integer codeClassif;
	private boolean active;
	private Integer attrObject;
	private int lang;
	private int codeObject;
	private int aisId;
	private String tableName;
	private String columnName;
	private String addCondition;
	private Integer classifDataLevel;
	private String valueFunc;
	private Integer codeDecode;

	/**
	 * Чете текущия ред на резултата по имена на колоните
	 *
	 * @param rs
	 * @throws SQLException
	 */
	public SystemAttribute(ResultSet rs) throws SQLException {
		this.attrId = rs.getInt("ATTR_ID");
		this.objectId = rs.getInt("OBJECT_ID");
		this.code = rs.getInt("CODE");
		this.attrType = rs.getInt("ATTR_TYPE");
		this.sysname = rs.getString("SYSNAME");
		this.tekst = rs.getString("TEKST");
		this.codeClassif = SearchUtils.asInteger(rs.getObject("CODE_CLASSIF"));
		this.active = rs.getBoolean("ACTIVE");
		this.attrObject = SearchUtils.asInteger(rs.getObject("ATTR_OBJECT"));
		this.lang = rs.getInt("LANG");
		this.codeObject = rs.getInt("CODE_OBJECT");
		this.aisId = rs.getInt("AIS_ID");
		this.tableName = rs.getString("TABLE_NAME");
		this.columnName = rs.getString("COLUMN_NAME");
		this.addCondition = rs.getString("ADD_CONDITION");
		this.classifDataLevel = SearchUtils.asInteger(rs.getObject("CLASSIF_DATA_LEVEL"));
		this.valueFunc = rs.getString("VALUE_FUNC");
		this.codeDecode = SearchUtils.asInteger(rs.getObject("CODE_DECODE"));
	}

	/** @return the attrId */
	public int getAttrId() {
		return attrId;
	}

	/** @return the objectId */
	public int getObjectId() {
		return objectId;
	}

	/** @return the code */
	public int getCode() {
		return code;
	}

	/** @return the attrType */
	public int getAttrType() {
		return attrType;
	}

	/** @return the sysname */
	public String getSysname() {
		return sysname;
	}

	/** @return the tekst */
	public String getTekst() {
		return tekst;
	}

	/** @return the codeClassif */
	public Integer getCodeClassif() {
		return codeClassif;
	}

	/** @return the active */
	public boolean isActive() {
		return active;
	}

	/** @return кода на обекта, към който сочи атрибутът */
	public Integer getAttrObject() {
		return attrObject;
	}

	/** @return the lang */
	public int getLang() {
		return lang;
	}

	/** @return кода на обекта, на който е атрибутът */
	public int getCodeObject() {
		return codeObject;
	}

	/** @return the aisId */
	public int getAisId() {
		return aisId;
	}

	/** @return the tableName */
	public String getTableName() {
		return tableName;
	}

	/** @return the columnName */
	public String getColumnName() {
		return columnName;
	}

	/** @return the addCondition */
	public String getAddCondition() {
		return addCondition;
	}

	/** @return the classifDataLevel */
	public Integer getClassifDataLevel() {
		return classifDataLevel;
	}

	/** @return the valueFunc */
	public String getValueFunc() {
		return valueFunc;
	}

	/** @return класификацията, по която се декодират стойностите */
	public Integer getCodeDecode() {
		return codeDecode;
	}
}
