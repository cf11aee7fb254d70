package com.ib.system.quartz;

/**
 * Резултат от изпълнението на Quartz задача. Задачата го слага с {@code context.setResult(...)}, а
 * {@link BaseJobListener} го записва в JOB_HISTORY.
 */
public class BaseJobResult {

	private final Integer status; // класификация 31: 1 успешно, 2 предупреждение, 3 грешка, 4 без данни
	private final String comment;
	private final String description;

	/**
	 * @param status      статус на изпълнението (класификация 31)
	 * @param comment     кратък коментар
	 * @param description подробно описание (в историята се пазят до 970 знака)
	 */
	public BaseJobResult(Integer status, String comment, String description) {
		this.status = status;
		this.comment = comment;
		this.description = description;
	}

	public Integer getStatus() {
		return status;
	}

	public String getComment() {
		return comment;
	}

	public String getDescription() {
		return description;
	}
}
