package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Физическа таблица от информационния модел (ред от MODEL_TABLES в H2)
 *
 */
public class SystemTable implements Serializable {

	private static final long serialVersionUID = 4480145036262786143L;

	private int aisId;
	private String tableName;
	private String pkColName;
	private String dateOtColName;
	private String dateDoColName;
	private String langColName;

	/**
	 * Чете текущия ред на резултата по имена на колоните
	 *
	 * @param rs
	 * @throws SQLException
	 */
	public SystemTable(ResultSet rs) throws SQLException {
		this.aisId = rs.getInt("AIS_ID");
		this.tableName = rs.getString("TABLE_NAME");
		this.pkColName = rs.getString("PK_COL_NAME");
		this.dateOtColName = rs.getString("DATE_OT_COL_NAME");
		this.dateDoColName = rs.getString("DATE_DO_COL_NAME");
		this.langColName = rs.getString("LANG_COL_NAME");
	}

	/** @return the aisId */
	public int getAisId() {
		return aisId;
	}

	/** @return the tableName */
	public String getTableName() {
		return tableName;
	}

	/** @return the pkColName */
	public String getPkColName() {
		return pkColName;
	}

	/** @return колоната за дата на валидност от */
	public String getDateOtColName() {
		return dateOtColName;
	}

	/** @return колоната за дата на валидност до */
	public String getDateDoColName() {
		return dateDoColName;
	}

	/** @return колоната за език */
	public String getLangColName() {
		return langColName;
	}
}
