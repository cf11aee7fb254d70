package com.ib.system;

import java.util.HashMap;
import java.util.Map;

/**
 * Базови данни за потребител на системата. Приложенията го наследяват и допълват.
 */
public class BaseUserData implements ActiveUser {

	private static final long serialVersionUID = -3027616472186417398L;

	private Integer userId;
	private String loginName;
	private int currentLang = SysConstants.CODE_DEFAULT_LANG;

	/** Достъп: код на класификация -> (разрешен код -> TRUE). */
	private Map<Integer, Map<Integer, Boolean>> accessValues = new HashMap<>();

	public BaseUserData() {
	}

	/**
	 * @param userId      ИД на потребителя
	 * @param loginName   потребителско име
	 * @param currentLang текущ език
	 */
	public BaseUserData(Integer userId, String loginName, int currentLang) {
		this.userId = userId;
		this.loginName = loginName;
		this.currentLang = currentLang;
	}

	@Override
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	@Override
	public int getCurrentLang() {
		return currentLang;
	}

	public void setCurrentLang(int currentLang) {
		this.currentLang = currentLang;
	}

	public Map<Integer, Map<Integer, Boolean>> getAccessValues() {
		return accessValues;
	}

	public void setAccessValues(Map<Integer, Map<Integer, Boolean>> accessValues) {
		this.accessValues = accessValues;
	}
}
