package com.ib.system.db;

import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;

/**
 * Обект, който се записва в журнала като XML.
 */
public interface AuditExt {

	/** @return запис за журнала или null, ако не се журналира */
	SystemJournal toSystemJournal() throws DbErrorException;
}
