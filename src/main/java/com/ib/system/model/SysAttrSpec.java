package com.ib.system.model;

import java.io.Serializable;


/**
 * Serializable description of one attribute: type, classification link, flags and value limits.
 * Limits and the default are kept as strings and are never parsed here.
 */
public class  SysAttrSpec implements Serializable{
	
	private static final long serialVersionUID = 5228642677599008620L;
	
	private int attrType;
	private boolean active;
	private String tekst;
	/**
	 * Integer rather than int, so these may be null when no classification is set.
	 */
	private Integer codeClassif;
	private Integer classifDataLevel;
	private boolean ident;
	private boolean required;
	private String format;
	private String minValue;
	private String maxValue;	
	private String defaultValue; 
	private String validMethod;
	
	
	public SysAttrSpec() {
	
	}
	
	

	/**
	 * Only the active flag is set; every other field keeps its Java default (0, false or null).
	 */
	public SysAttrSpec(boolean active) {
		this.active = active;
	}



	/**
	 * @return the attrType
	 */
	public int getAttrType() {
		return attrType;
	}
	
	/**
	 * @return the classifDataLevel
	 */
	public Integer getClassifDataLevel() {
		return classifDataLevel;
	}
	
	/**
	 * @return the codeClassif
	 */
	public Integer getCodeClassif() {
		return codeClassif;
	}
	
	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
	
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * @return the maxValue
	 */
	public String getMaxValue() {
		return maxValue;
	}
	
	/**
	 * @return the minValue
	 */
	public String getMinValue() {
		return minValue;
	}
	
	/**
	 * @return the tekst
	 */
	public String getTekst() {
		return tekst;
	}
	
	/**
	 * @return the validMethod
	 */
	public String getValidMethod() {
		return validMethod;
	}



	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * @return the ident
	 */
	public boolean isIdent() {
		return ident;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}
	

	/**
	 * @param defaultValue the defaultValue to set 
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	
	
	/**
	 * @param ident the ident to set
	 */
	public void setIdent(boolean ident) {
		this.ident = ident;
	}
	
	/**
	 * @param maxValue the maxValue to set
	 */
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * @param minValue the minValue to set
	 */
	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}
	
	
	
	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * @param validMethod the validMethod to set
	 */
	public void setValidMethod(String validMethod) {
		this.validMethod = validMethod;
	}
	
	
	
	/**
	 * These setters are package-private, so only classes in com.ib.system.model can change type,
	 * activity, classification and text; outside code can set only the validation-related fields.
	 */
	void setActive(boolean active) {
		this.active = active;
	}

	void setAttrType(int attrType) {
		this.attrType = attrType;
	}

	void setClassifDataLevel(Integer classifDataLevel) {
		this.classifDataLevel = classifDataLevel;
	}
	
	void setCodeClassif(Integer codeClassif) {
		this.codeClassif = codeClassif;
	}
	
	
	void setTekst(String tekst) {
		this.tekst = tekst;
	}
	

}
