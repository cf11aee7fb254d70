package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SystemOption;

/**
 * DAO for {@link SystemOption}
 */
public class SystemOptionDAO extends AbstractDAO<SystemOption> {

	/** @param user потребител */
	public SystemOptionDAO(ActiveUser user) {
		super(SystemOption.class, user);
	}
}
