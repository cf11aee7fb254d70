package com.ib.system.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Връзка (JOIN) между две таблици от информационния модел (ред от MODEL_TABLE_JOINS в H2)
 *
 */
public class SystemTableJoin implements Serializable {

	private static final long serialVersionUID = -6163830994906950357L;

	private int joinId;
	private int aisId;
	private String tableName;
	private String joinColumn;
	private String relTableName;
	private String relJoinColumn;

	/**
	 * Чете текущия ред на резултата по имена на колоните
	 *
	 * @param rs
	 * @throws SQLException
	 */
	public SystemTableJoin(ResultSet rs) throws SQLException {
		this.joinId = rs.getInt("JOIN_ID");
		this.aisId = rs.getInt("AIS_ID");
		this.tableName = rs.getString("TABLE_NAME");
		this.joinColumn = rs.getString("JOIN_COLUMN");
		this.relTableName = rs.getString("REL_TABLE_NAME");
		this.relJoinColumn = rs.getString("REL_JOIN_COLUMN");
	}

	/** @return the joinId */
	public int getJoinId() {
		return joinId;
	}

	/** @return the aisId */
	public int getAisId() {
		return aisId;
	}

	/** @return the tableName */
	public String getTableName() {
		return tableName;
	}

	/** @return the joinColumn */
	public String getJoinColumn() {
		return joinColumn;
	}

	/** @return the relTableName */
	public String getRelTableName() {
		return relTableName;
	}

	/** @return the relJoinColumn */
	public String getRelJoinColumn() {
		return relJoinColumn;
	}
}
