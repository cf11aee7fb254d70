package com.ib.system;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2012Dialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Диалект за SQL Server, който регистрира unicode типовете (nchar/nvarchar)
 * за символните и текстовите колони.
 */
public class IndexSQLServerDialect extends SQLServer2012Dialect {

	/** Конструктор */
	public IndexSQLServerDialect() {
		super();
								//sql_type - hibernate_type
		registerColumnType(Types.NCHAR, "nchar(1)");
        registerColumnType(Types.LONGNVARCHAR, "nvarchar(max)");
		// Lengths up to 4000 get a sized column, and longer NVARCHAR columns fall back to the
		// unbounded mapping on the next line. For example, length 255 gives nvarchar(255) and
		// length 5000 gives nvarchar(max).
		registerColumnType(Types.NVARCHAR, 4000, "nvarchar($l)"); // до 4000 символа - nvarchar с конкретна дължина
		registerColumnType(Types.NVARCHAR, "nvarchar(max)");
		registerColumnType(Types.NCLOB, "nvarchar(max)");
		// These reverse mappings pick the Hibernate type when a result column reports one of these
		// JDBC N-types.
		registerHibernateType(Types.NCHAR, StandardBasicTypes.CHARACTER.getName());
		registerHibernateType(Types.LONGNVARCHAR, StandardBasicTypes.TEXT.getName());
		registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
		registerHibernateType(Types.NCLOB, StandardBasicTypes.CLOB.getName());	
	}

}
