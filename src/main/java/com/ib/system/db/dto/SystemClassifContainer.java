package com.ib.system.db.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Контейнер за експорт/импорт в XML на системни класификации заедно с техните значения.
 */
@XmlRootElement
public class SystemClassifContainer {

	/** дата на експорта */
	private Date dateExport;

	/** потребител, направил експорта */
	private Integer userId;

	/** брой на класификациите в контейнера */
	private int numberOfClassifications;

	/** класификациите */
	private List<SystemClassifOpis> classifications = new ArrayList<>();

	public Date getDateExport() {
		return dateExport;
	}

	public void setDateExport(Date dateExport) {
		this.dateExport = dateExport;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public int getNumberOfClassifications() {
		return numberOfClassifications;
	}

	public void setNumberOfClassifications(int numberOfClassifications) {
		this.numberOfClassifications = numberOfClassifications;
	}

	public List<SystemClassifOpis> getClassifications() {
		return classifications;
	}

	public void setClassifications(List<SystemClassifOpis> classifications) {
		this.classifications = classifications;
	}
}
