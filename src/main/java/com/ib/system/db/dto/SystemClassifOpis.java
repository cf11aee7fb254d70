/*
 * JPA entity for the description of a classification: how far its tree expands, whether it is
 * cached at startup, sorted alphabetically, dynamic with a building method, external,
 * user-editable or a logical subset of another classification. Its name is multilingual text from
 * MultilangEntity. Instances come from JPA, from the filterByName result set mapping through the
 * seven-argument constructor, or from a JDBC row through the ResultSet constructor. The Boolean
 * setters turn null into false, and toSystemJournal passes the object code, id and identifying
 * text on to a journal entry.
 */
package com.ib.system.db.dto;

import com.ib.system.SysConstants;
import com.ib.system.db.AuditExt;
import com.ib.system.db.MultilangEntity;
import com.ib.system.exceptions.DbErrorException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Класс, съответстващ на структурата на таблица SYSTEM_CLASSIF_OPIS - описание на класификациите.
 */
@SqlResultSetMapping(name = "filterByName", classes = {
	@ConstructorResult(targetClass = SystemClassifOpis.class, columns = {
			@ColumnResult(name = "ID", type = Integer.class),
			@ColumnResult(name = "TEKST", type = String.class),
			@ColumnResult(name = "ABC_SORT", type = Boolean.class),
			@ColumnResult(name = "USER_EDITABLE", type = Boolean.class),
			@ColumnResult(name = "DNAMIC", type = Boolean.class),
			@ColumnResult(name = "LOGICAL", type = Boolean.class),
			@ColumnResult(name = "EXTRNAL", type = Boolean.class)
	})
})
@Entity
@XmlAccessorType(XmlAccessType.FIELD)
@Table(name = "SYSTEM_CLASSIF_OPIS")
public class SystemClassifOpis extends MultilangEntity implements AuditExt {

	private static final long serialVersionUID = 6453107612738204381L;

	/** код на класификацията */
	@SequenceGenerator(name = "SystemClassifOpis", sequenceName = "SEQ_SYSTEM_CLASSIF_OPIS", allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SystemClassifOpis")
	@Column(name = "ID")
	private Integer id;

	/** до кое ниво се разгъва дървото */
	@Column(name = "LEVEL_EXPAND")
	private Integer levelExpand = 0;

	/** зарежда се в кеша при стартиране */
	@Column(name = "CACHE_STARTUP")
	private boolean cacheStartup;

	/** подредба по азбучен ред */
	@Column(name = "ABC_SORT")
	private boolean abcSort;

	/** динамична класификация */
	@Column(name = "DNAMIC")
	private boolean dynamic;

	/** метод, който строи динамичната класификация */
	@Column(name = "DYNAMIC_METHOD")
	private String dynamicMethod;

	/** външна класификация */
	@Column(name = "EXTRNAL")
	private boolean external;

	/** потребителят може да я редактира */
	@Column(name = "USER_EDITABLE")
	private boolean userEditable;

	/** логическа класификация (подмножество на друга) */
	@Column(name = "LOGICAL")
	private boolean logical;

	/** класификацията, от която е логическата (null, ако не е логическа) */
	@Column(name = "LOGICAL_SOURCE_ID")
	private Integer logicalSourceId;

	/** външните кодове са числа */
	@Column(name = "NUM_CODE_EXT")
	private boolean numCodeExt;

	/** елементите на класификацията (при експорт/импорт) */
	@Transient
	private List<SystemClassif> items;

	// No-argument constructor for JPA and JAXB; levelExpand starts at 0 and every flag at false.
	public SystemClassifOpis() {
	}

	/** Конструктор за result set mapping "filterByName". */
	public SystemClassifOpis(Integer id, String tekst, Boolean abcSort, Boolean userEditable, Boolean dynamic, Boolean logical,
			Boolean external) {
		// Only these fields come from the filterByName mapping; levelExpand stays 0, cacheStartup
		// and numCodeExt stay false, and dynamicMethod and logicalSourceId stay null.
		super(tekst);
		this.id = id;
		setAbcSort(abcSort);
		setUserEditable(userEditable);
		setDynamic(dynamic);
		setLogical(logical);
		setExternal(external);
	}

	/**
	 * Конструктор по ред от таблицата SYSTEM_CLASSIF_OPIS в H2 (логическите колони са INTEGER). Колоната NUM_CODE_EXT се чете,
	 * само ако я има в резултата. Преводите не се попълват.
	 *
	 * @param rs
	 * @throws SQLException
	 */
	public SystemClassifOpis(ResultSet rs) throws SQLException {
		// JDBC getInt returns 0 for SQL NULL, so a null ID or LEVEL_EXPAND becomes 0; getBoolean
		// likewise turns a null flag into false.
		this.id = rs.getInt("ID");
		this.levelExpand = rs.getInt("LEVEL_EXPAND");
		this.cacheStartup = rs.getBoolean("CACHE_STARTUP");
		this.abcSort = rs.getBoolean("ABC_SORT");
		// The ResultSet is read with the column names DYNAMIC and EXTERNAL, unlike DNAMIC and
		// EXTRNAL in the JPA mapping, so the row must come from a table that uses these names.
		this.dynamic = rs.getBoolean("DYNAMIC");
		this.dynamicMethod = rs.getString("DYNAMIC_METHOD");
		this.external = rs.getBoolean("EXTERNAL");
		this.userEditable = rs.getBoolean("USER_EDITABLE");
		this.logical = rs.getBoolean("LOGICAL");
		// wasNull is checked right after getInt and before any other read, so a missing source
		// becomes null rather than 0; putting another getter between the two would break this.
		int source = rs.getInt("LOGICAL_SOURCE_ID");
		this.logicalSourceId = rs.wasNull() ? null : source;
		// Only the text on this row is set; tekstKey and translations keep their initial values.
		setTekst(rs.getString("TEKST"));

		// Scanning the metadata avoids the SQLException that reading NUM_CODE_EXT by name would
		// throw when the column is absent; in that case numCodeExt stays false.
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// Labels are compared case-insensitively, and the first match wins.
			if ("NUM_CODE_EXT".equalsIgnoreCase(meta.getColumnLabel(i))) {
				this.numCodeExt = rs.getBoolean(i);
				break;
			}
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getLevelExpand() {
		return levelExpand;
	}

	public void setLevelExpand(Integer levelExpand) {
		this.levelExpand = levelExpand;
	}

	public boolean isCacheStartup() {
		return cacheStartup;
	}

	// Like the other Boolean setters, TRUE gives true and both FALSE and null give false, so
	// callers may pass nullable column values directly.
	public void setCacheStartup(Boolean cacheStartup) {
		this.cacheStartup = Boolean.TRUE.equals(cacheStartup);
	}

	public boolean isAbcSort() {
		return abcSort;
	}

	public void setAbcSort(Boolean abcSort) {
		this.abcSort = Boolean.TRUE.equals(abcSort);
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public void setDynamic(Boolean dynamic) {
		this.dynamic = Boolean.TRUE.equals(dynamic);
	}

	public String getDynamicMethod() {
		return dynamicMethod;
	}

	public void setDynamicMethod(String dynamicMethod) {
		this.dynamicMethod = dynamicMethod;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = Boolean.TRUE.equals(external);
	}

	public boolean isUserEditable() {
		return userEditable;
	}

	public void setUserEditable(Boolean userEditable) {
		this.userEditable = Boolean.TRUE.equals(userEditable);
	}

	public boolean isLogical() {
		return logical;
	}

	public void setLogical(Boolean logical) {
		this.logical = Boolean.TRUE.equals(logical);
	}

	public Integer getLogicalSourceId() {
		return logicalSourceId;
	}

	public void setLogicalSourceId(Integer logicalSourceId) {
		this.logicalSourceId = logicalSourceId;
	}

	public boolean isNumCodeExt() {
		return numCodeExt;
	}

	public void setNumCodeExt(Boolean numCodeExt) {
		this.numCodeExt = Boolean.TRUE.equals(numCodeExt);
	}

	// Null unless set for export or import; as a transient field, JPA never loads it.
	public List<SystemClassif> getItems() {
		return items;
	}

	public void setItems(List<SystemClassif> items) {
		this.items = items;
	}

	// Same journal object code for every classification description.
	@Override
	public Integer getCodeMainObject() {
		return SysConstants.CODE_ZNACHENIE_JOURNAL_OPIS;
	}

	// Example: id 15 gives "Classif=15"; before the id is assigned the text is "Classif=null".
	@Override
	public String getIdentInfo() throws DbErrorException {
		return "Classif=" + id;
	}

	// Passes the object code, the possibly null id and the identifying text on to the journal
	// entry.
	@Override
	public SystemJournal toSystemJournal() throws DbErrorException {
		return new SystemJournal(getCodeMainObject(), getId(), getIdentInfo());
	}
}
