/*
 * Keeps a local copy of an information model (AIS entries, objects, attributes, tables and table
 * joins) in five H2 tables and answers lookups by code, SYSNAME, global code, language and AIS
 * from that copy. The constructor creates or empties the H2 tables through createTables, which
 * sets init. The first lookup then runs checkAndLoadModel, which calls loadModel to read every
 * model table from the database reached through JPA and insert the rows through the add methods;
 * after that, loaded is true. reset empties the tables again and clears loaded, so the next lookup
 * reloads everything. The AIS id and the attribute-spec switch are static fields set by the
 * constructor, so all instances share them.
 */
package com.ib.system.model;

import com.ib.system.H2DataContainer;
import com.ib.system.db.JPA;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.InvalidParameterException;
import com.ib.system.utils.SearchUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Речникови данни за информационни обекти и атрибути
 *
 */
public class ModelData {

	/**
	 * Shared by every instance and null until a constructor gets past createTables. getMainAisId
	 * turns null into 0, and getAisId substitutes that value for a null aisId.
	 */
	private static Integer systemModelId = null;

	/**
	 * Returns the raw static value, which can be null, unlike getMainAisId, which maps null to 0.
	 */
	public static Integer getSystemModelId() {
		return systemModelId;
	}

	/**
	 * These names are both the H2 table names built by createTables and the source table names in
	 * loadModel's native queries, so renaming one changes both sides.
	 */
	public static final String MODEL_AIS = "MODEL_AIS";
	public static final String MODEL_ATTRIBUTES = "MODEL_ATTRIBUTES";
	public static final String MODEL_OBJECTS = "MODEL_OBJECTS";
	public static final String MODEL_TABLE_JOINS = "MODEL_TABLE_JOINS";
	public static final String MODEL_TABLES = "MODEL_TABLES";

	private static final String COLUMNS_AIS = " AIS_ID, CONNECTION_NAME ";

	/**
	 * Selected by the attribute lookups and also used as the first 18 insert columns in
	 * addAttributes, where parameter n takes row[n-1]. Reordering these names without reordering
	 * the source query in loadModel puts values into the wrong columns.
	 */
	private static final String COLUMNS_ATTRIBUTE = " ATTR_ID, OBJECT_ID, CODE, ATTR_TYPE, SYSNAME, TEKST, CODE_CLASSIF," +
			" ACTIVE, ATTR_OBJECT, LANG, CODE_OBJECT, AIS_ID, TABLE_NAME, COLUMN_NAME, ADD_CONDITION, CLASSIF_DATA_LEVEL, VALUE_FUNC, CODE_DECODE ";
	
	/**
	 * Also the insert column list of addTableJoins; the six names line up with the six values of
	 * each join row read in loadModel.
	 */
	private static final String COLUMNS_JOIN = " JOIN_ID, AIS_ID, TABLE_NAME, JOIN_COLUMN, REL_TABLE_NAME, REL_JOIN_COLUMN ";

	/**
	 * Ten columns used in the object selects and, followed by CODE_GLOBAL, as the insert list of
	 * addObjects, so each source row carries eleven values in this order.
	 */
	private static final String COLUMNS_OBJECT = " OBJECT_ID, CODE, OBJECT_TYPE, SYSNAME, TEKST, LANG, AIS_ID," +
			" TABLE_NAME, ADD_CONDITION, PK_COL_NAME ";

	/**
	 * Six columns for the table selects and for the insert in addTables, in the order of the
	 * source query in loadModel.
	 */
	private static final String COLUMNS_TABLE = " AIS_ID, TABLE_NAME, PK_COL_NAME," +
			" DATE_OT_COL_NAME, DATE_DO_COL_NAME, LANG_COL_NAME ";

	private static final Logger LOGGER = LoggerFactory.getLogger(ModelData.class);

	/**
	 * Ползватежл ли е SysAttrSpec
	 */
	private static boolean useAttrSpec = false;

	/**
	 * Reflects the static flag set by the most recent constructor. When it is false, attribute
	 * rows are loaded without spec columns and getAttrSpec refuses to run.
	 */
	public static boolean isUseAttrSpec() {
		return useAttrSpec;
	}

	/**
	 * Source of the H2 connection for every query here. The connection is fetched on each call and
	 * never closed in this class; only statements and result sets are closed.
	 */
	private H2DataContainer h2;

	/**
	 * билита наборите в H2
	 */
	private boolean init;

	/**
	 * зареждани е данни от базата - въпросната система
	 */
	private boolean loaded;

	/**
	 * Builds the H2 tables at once but loads no model data; loading waits for the first lookup.
	 * Any exception is logged, not thrown, so a failed createTables leaves init false and every
	 * later lookup fails in checkAndLoadModel.
	 */
	public ModelData(H2DataContainer h2, String sysModelId, String useModeAttrSpec) {
		this.h2 = h2;
		// Set before createTables because createTables uses this flag to decide whether the
		// attribute table gets the seven spec columns. Only the exact string "1" turns it on;
		// null, "true" or " 1" leave it off.
		useAttrSpec = "1".equals(useModeAttrSpec);
		try {
			createTables();

			try {
				// Reached only after createTables succeeds; if createTables throws, systemModelId
				// keeps its previous value, which is null on first use. Any parse failure,
				// including a null argument, gives -1.
				systemModelId = Integer.parseInt(sysModelId);
			} catch (Exception e) {
				systemModelId = -1; //осигурава, че няма да е равно на друга AIS (INT)1
			}
			LOGGER.info("{}.system.model.id={}", getClass().getName(), systemModelId);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}


    /**
     * Декодира име на атрибут.
     * @param codeAttr код на атрибута
     * @param lang език за дешифриране
     * @param aisId за коя АИС (null = текуща/глава)
     * @return
     * @throws DbErrorException
     */
	public String decodeAttribute(int codeAttr, int lang, Integer aisId) throws DbErrorException {
		// Throws if createTables never finished, and on the first call triggers the full load, so
		// the first lookup of any kind pays for reading the whole model.
		checkAndLoadModel();

		String tekst = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			// The (CODE, LANG, AIS_ID) filter uses the index built in createTables. Only the first
			// row is read, so if several rows match, the text returned depends on H2's row order.
			String query = "select TEKST from " + MODEL_ATTRIBUTES + " where CODE = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeAttr);
			preparedStatement.setInt(2, lang);
			// getAisId maps a null aisId to the main AIS id; for example, null with systemModelId
			// 5 queries AIS_ID 5.
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
				tekst = rs.getString("TEKST");
			}

		} catch (Exception e) {
			// Wraps every failure inside the try, SQL or otherwise, so callers see only
			// DbErrorException. The finally block still closes the result set and statement.
			throw new DbErrorException(e);

		} finally {
			// Close errors are logged, not thrown, so they never replace the result or an
			// exception already in flight.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		// Never returns null; a missing text gives a readable marker carrying the code. For
		// example, code 17 gives "Ненамерен Атрибут !!! (17)".
		return tekst != null ? tekst : "Ненамерен Атрибут !!! (" + codeAttr + ")";
	}

    /**
     * Декодира име на обект.
     * @param codeObject код на обекта
     * @param lang език за дешифриране
     * @param aisId = за коя АИС (null = текуща)
     * @return
     * @throws DbErrorException
     */
	public String decodeObject(int codeObject, int lang, Integer aisId) throws DbErrorException {
		// Follows the same load-on-demand path as decodeAttribute.
		checkAndLoadModel();

		String tekst = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select TEKST from " + MODEL_OBJECTS + " where CODE = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeObject);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
				tekst = rs.getString("TEKST");
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		// A missing object gives a marker instead of null; for example, codeObject 8 with no row
		// in that language and AIS returns "Ненамерен Обект !!! (8)".
		return tekst != null ? tekst : "Ненамерен Обект !!! (" + codeObject + ")";
	}

	/**
	 * Връща данни за атрибут по код.
	 */
	public SystemAttribute getAttribute(int codeAttr, int lang, Integer aisId) throws DbErrorException {
		// Unlike the decode methods, returns null when no row matches, so callers must check.
		checkAndLoadModel();

		SystemAttribute attr = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select " + COLUMNS_ATTRIBUTE + " from " + MODEL_ATTRIBUTES + " where CODE = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeAttr);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	// Built from the current row of a select over COLUMNS_ATTRIBUTE, which holds every
            	// column this row can supply.
            	attr = new SystemAttribute(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return attr;
	}

	/**
	 * Връща данни за атрибут по SYSNAME и SYSNAME на родителски обект.
     * @param sysname SYSNAME на атрибута
     * @param sysnameObject SYSNAME на обекта
     * @param lang език на атрибута
     * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public SystemAttribute getAttribute(String sysname, String sysnameObject, int lang, Integer aisId) throws DbErrorException {
		// Resolves the parent object first and matches attributes by its CODE in CODE_OBJECT, so
		// an unknown object SYSNAME returns null without querying attributes. getObject already
		// runs checkAndLoadModel, so the later call only repeats the checks.
		SystemObject object = getObject(sysnameObject, lang, aisId);
		if(object == null) {
			return null;
		}

		checkAndLoadModel();

		SystemAttribute attr = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			// The stored SYSNAME is upper-cased in SQL. The argument passes through
			// SearchUtils.trimToNULL_Upper, and a row matches only when that result equals the
			// upper-cased stored name.
			String query = "select " + COLUMNS_ATTRIBUTE + " from " + MODEL_ATTRIBUTES + " where UPPER (SYSNAME) = ? and CODE_OBJECT = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, SearchUtils.trimToNULL_Upper(sysname));
			// CODE_OBJECT holds the parent's CODE, filled from o.CODE in loadModel and not from
			// its OBJECT_ID, so the object's code is bound here.
			preparedStatement.setInt(2, object.getCode());
			preparedStatement.setInt(3, lang);
			preparedStatement.setInt(4, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	attr = new SystemAttribute(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return attr;
	}

	/**
	 * Връща данни за АТРИБУТ по глобален код.
     * @param codeGlobalAttr глобален код на атрибута
     * @param lang език на атрибута
     * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public SystemAttribute getAttributeByGlobalCode(int codeGlobalAttr, int lang, Integer aisId) throws DbErrorException {
		// Filters on CODE_GLOBAL, a column in the H2 table but not in COLUMNS_ATTRIBUTE and
		// covered by no index. Returns null when nothing matches.
		checkAndLoadModel();

		SystemAttribute attr = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select " + COLUMNS_ATTRIBUTE + " from " + MODEL_ATTRIBUTES + " where CODE_GLOBAL = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeGlobalAttr);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	attr = new SystemAttribute(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return attr;
	}

	/**
	 * Връща всички известини SYSNAME-ове за даден обект на дадена АИС и да включва атрибутите които са към други обекти, но са от клас към обекта ...
     *
     * @param sysnameObject SYSNAME на обекта
     * @param lang на атрибутите (избраения за сесия)
     * @param aisId = за коя АИС (null = текуща)
     * @return
     * @throws DbErrorException
	 */
	public List<String> getAttributeSysnames(String sysnameObject, int lang, Integer aisId) throws DbErrorException {
		// An unknown object gives an empty list rather than null, so callers can iterate without
		// checking.
		SystemObject object = getObject(sysnameObject, lang, aisId);
		if(object == null) {
			return new ArrayList<>();
		}
		int codeObject = object.getCode();
		checkAndLoadModel();

		List<String> result = new ArrayList<String>();

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			// First query: active attributes owned directly by the object in language lang and the
			// chosen AIS. Binding true to ACTIVE leaves out inactive ones.
			String query = "select a.SYSNAME from " + MODEL_ATTRIBUTES + " a where a.CODE_OBJECT = ? and a.LANG = ? and AIS_ID = ? and a.ACTIVE = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeObject);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));
			preparedStatement.setBoolean(4, true);
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("SYSNAME"));
			}
			// The first result set and statement are closed here because the variables are reused
			// for the second query, and the finally block only closes what they hold at the end.
			silentClose(rs);
			silentClose(preparedStatement);

			// and което посочва тип "клас" .
			query = "select a2.SYSNAME "
					+ "from " + MODEL_ATTRIBUTES + " a1 "
					+ "inner join " + MODEL_ATTRIBUTES + " a2 on a2.OBJECT_ID = a1.OBJECT_ID and a2.LANG = a1.LANG and a2.AIS_ID = a1.AIS_ID and a2.ACTIVE = a1.ACTIVE "
					+ "where a1.ATTR_ID <> a2.ATTR_ID and a1.ATTR_OBJECT = ? and a1.LANG = ? and a1.AIS_ID = ? and a1.ACTIVE = ? ";
			// a1 is any active attribute whose ATTR_OBJECT points to this object. The self-join
			// returns the SYSNAMEs of the other active attributes on a1's owning object, and the
			// ATTR_ID inequality leaves out a1 itself. Example: if attribute x of object B has
			// ATTR_OBJECT equal to A's code, asking for A also returns B's other active SYSNAMEs.
			// Duplicates are not removed.
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeObject);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));
			preparedStatement.setBoolean(4, true);
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("SYSNAME"));
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return result;
	}

	/**
	 * Връща SysAttrSpec за атрибут по SYSNAME и SYSNAME на родителски обект.
	 *
     * @param sysname SYSNAME на атрибута
     * @param sysnameObject SYSNAME на обекта
     * @param lang език на атрибута
     * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public SysAttrSpec getAttrSpec(String sysname, String sysnameObject, int lang, Integer aisId) throws DbErrorException, InvalidParameterException {
		// Checked before any query because the select below reads the spec columns, which
		// createTables adds only while this flag is on.
		if (!useAttrSpec) {
			throw new InvalidParameterException("Не е включена системна настройка 'system.useModeAttrSpec'");
		}

		SystemObject object = getObject(sysnameObject, lang, aisId);
		if(object == null) {
			// A missing object gives the same new SysAttrSpec(true) as a missing attribute row
			// does at the end, never null.
			return new SysAttrSpec(true);
		}

		checkAndLoadModel();

		SysAttrSpec spec = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select ATTR_TYPE, ACTIVE, TEKST, CODE_CLASSIF, CLASSIF_DATA_LEVEL, "
					+ "IDENT, REQUIRED, FORMAT, MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, VALID_METHOD "
					+ "from " + MODEL_ATTRIBUTES + " where UPPER (SYSNAME) = ? and CODE_OBJECT = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, SearchUtils.trimToNULL_Upper(sysname));
			preparedStatement.setInt(2, object.getCode());
			preparedStatement.setInt(3, lang);
			preparedStatement.setInt(4, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	spec = new SysAttrSpec();
				spec.setAttrType(rs.getInt("ATTR_TYPE"));
				spec.setActive(rs.getBoolean("ACTIVE"));
				spec.setTekst(rs.getString("TEKST"));
				// getInt returns 0 for SQL NULL, so 0 becomes null here; a stored classifier or
				// level of 0 would also become null.
				int classif = rs.getInt("CODE_CLASSIF");
                spec.setCodeClassif(classif != 0 ? classif : null);
				int level = rs.getInt("CLASSIF_DATA_LEVEL");
                spec.setClassifDataLevel(level != 0 ? level : null);
				// getBoolean gives false for NULL. addAttributes stores NULL for IDENT and
				// REQUIRED when the source had no spec row, so "no spec" reads as not ident and
				// not required.
				spec.setIdent(rs.getBoolean("IDENT"));
                spec.setRequired(rs.getBoolean("REQUIRED"));
                spec.setFormat(rs.getString("FORMAT"));
                spec.setMinValue(rs.getString("MIN_VALUE"));
                spec.setMaxValue(rs.getString("MAX_VALUE"));
                spec.setDefaultValue(rs.getString("DEFAULT_VALUE"));
                spec.setValidMethod(rs.getString("VALID_METHOD"));

			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return spec != null ? spec : new SysAttrSpec(true);
	}

	/**
	 * Връща име на базити за дадена АИС. За текущата (глава.констр) връща null.
	 *
     * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public String getConnectionName(Integer aisId) throws DbErrorException {
		// Runs before the null check, so even a request for the own AIS fails with
		// DbErrorException when the tables were never created.
		checkAndLoadModel();
		// Own AIS means null or equal to systemModelId. An AIS id with no MODEL_AIS row also
		// returns null, so a null result alone does not tell the two cases apart.
		if(aisId == null || Objects.equals(aisId, systemModelId)) {
			return null;//за себе си връща null във всеки случай
		}

		String connName = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select CONNECTION_NAME from " + MODEL_AIS + " where AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			// aisId is non-null here, so getAisId passes it through unchanged.
			preparedStatement.setInt(1, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
				// CONNECTION_NAME is filled from UNIT_NAME of the source AIS table in loadModel.
				connName = rs.getString("CONNECTION_NAME");
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return connName;
	}

	/**
	 * id на системна АИС
	 *
	 * @return id на системна АИС
	 */
	public int getMainAisId() {
		// 0 is used when systemModelId was never set, for instance when createTables failed in the
		// constructor before the parse.
		return systemModelId != null ? systemModelId : 0;
	}

	/**
	 * Връща данни за обект по код.
     * @param codeObject код на обекта
     * @param lang язкз за дешифриране
     * @param aisId = за коя АИС (null = текуща)
	 * @throws DbErrorException
	 */
	public SystemObject getObject(int codeObject, int lang, Integer aisId) throws DbErrorException {
		// Uses the (CODE, LANG, AIS_ID) index. CODE is not a key, so the same code can have a row
		// per language and AIS, and only the first match is returned.
		checkAndLoadModel();

		SystemObject object = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select " + COLUMNS_OBJECT + " from " + MODEL_OBJECTS + " where CODE = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeObject);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	object = new SystemObject(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return object;
	}

	/**
	 * Връща данни за обект по SYSNAME.
	 *
     * @param sysname SYSNAME на обекта
     * @param lang избрания език
     * @param aisId = за коя АИС (null = текуща)
     * @return
     * @throws DbErrorException
	 */
	public SystemObject getObject(String sysname, int lang, Integer aisId) throws DbErrorException {
		// Callers in this class read null as not found: getAttribute by SYSNAME returns null,
		// getAttributeSysnames and getObjectAttributes return empty lists, and getAttrSpec returns
		// the default spec.
		checkAndLoadModel();

		SystemObject object = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			// Unlike the code lookups, this match applies UPPER to the stored SYSNAME and uses no
			// index.
			String query = "select " + COLUMNS_OBJECT + " from " + MODEL_OBJECTS + " where UPPER (SYSNAME) = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, SearchUtils.trimToNULL_Upper(sysname));
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	object = new SystemObject(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return object;
	}

	/**
	 * Връща всички атрибути на обект.
	 *
     * @param codeObject код на обекта
     * @param lang избрания език
     * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public List<SystemAttribute> getObjectAttributes(int codeObject, int lang, Integer aisId) throws DbErrorException {
		checkAndLoadModel();

		List<SystemAttribute> attrs = new ArrayList<SystemAttribute>();

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			// Lists every attribute of the object, active or not, with no declared order; the
			// CODE_OBJECT index serves this filter.
			String query = "select " + COLUMNS_ATTRIBUTE + " from " + MODEL_ATTRIBUTES + " where CODE_OBJECT = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, codeObject);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				attrs.add(new SystemAttribute(rs));
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return attrs;
	}

	/**
	 * Връща всички атрибути на обект по SYSNAME.
     *
     * @param sysnameObject SYSNA на обекта
     * @param lang избрания език
     * @param aisId = за коя АИС (null = текуща)
     * @return
     * @throws DbErrorException
	 */
	public List<SystemAttribute> getObjectAttributes(String sysnameObject, int lang, Integer aisId) throws DbErrorException {
		// Resolves the SYSNAME to a code, then reuses the code-based overload with the same lang
		// and aisId, so the object must exist in that language too.
		SystemObject object = getObject(sysnameObject, lang, aisId);
		if(object == null) {
			return new ArrayList<>();
		}
		return getObjectAttributes(object.getCode(), lang, aisId);
	}

	/**
	 * Връща обект по ГЛОБАЛЕН код.
     * @param globalCode глобален код
     * @param lang избрания език
     * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public SystemObject getObjectByGlobalCode(int globalCode, int lang, Integer aisId) throws DbErrorException {
		// Same shape as getObject by code but filtered on CODE_GLOBAL, which loadModel copies from
		// the source objects and which may be null. Returns null when nothing matches.
		checkAndLoadModel();

		SystemObject object = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select " + COLUMNS_OBJECT + " from " + MODEL_OBJECTS + " where CODE_GLOBAL = ? and LANG = ? and AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, globalCode);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
            	object = new SystemObject(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return object;
	}




	/**
	 * Връща дефиниция на таблица по име.
     * @param tableName име на таблицата
	 * @param aisId = за коя АИС (null = текуща)
     * @return
	 * @throws DbErrorException
	 */
	public SystemTable getTable(String tableName, Integer aisId) throws DbErrorException {
		// Returns null when the table is not known for that AIS.
		checkAndLoadModel();

		SystemTable table = null;

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select " + COLUMNS_TABLE + " from " + MODEL_TABLES + " where AIS_ID = ? and UPPER (TABLE_NAME) = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, getAisId(aisId));
			// Matching ignores case on the stored side through UPPER, and the argument is
			// upper-cased after SearchUtils.exactly.
			preparedStatement.setString(2, SearchUtils.exactly(tableName).toUpperCase());

			rs = preparedStatement.executeQuery();
			if (rs.next()) {
				table = new SystemTable(rs);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return table;
	}

    /**
	 * Връща всички JOIN между таблици.
	 *
	 * @param aisId = за коя АИС (null = текуща)
	 * @return - списък с SystemTableJoin
	 * @throws DbErrorException
     */
	public List<SystemTableJoin> getTableJoins(Integer aisId) throws DbErrorException {
		// Returns every join of the AIS with no declared order; an AIS with none gives an empty
		// list.
		checkAndLoadModel();

		List<SystemTableJoin> result = new ArrayList<SystemTableJoin>();

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			String query = "select " + COLUMNS_JOIN + " from " + MODEL_TABLE_JOINS + " where AIS_ID = ?";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, getAisId(aisId));

			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				result.add(new SystemTableJoin(rs));
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return result;
	}



	/**
	 * Връща атрибути със съответните им обекти на въпросния обеков и за обектите ембедед :).
     *
     * @param codeObject код на обекта
     * @param lang избрания език
     * @param aisId = за коя АИС (null = текуща)
     * @param excludeCode позволява изключване на атрибут
     * @param related дали да се включат и атрибутите на обектите ввързани през атрибут от ТИП КЛАС
     * @return
	 * @throws DbErrorException
	 */
	public List<Object[]> listAttributes(int codeObject, int lang, Integer aisId, Integer excludeCode, boolean related) throws DbErrorException {
		// Builds rows of seven values: attribute code, text, type, a flag for "refers to an
		// object", the referenced object code or null, that object's text, and the classifier
		// code.
		checkAndLoadModel();

		List<Object[]> result = new ArrayList<Object[]>();

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			StringBuilder sql = new StringBuilder();
			sql.append(" select a.CODE, a.TEKST, a.ATTR_TYPE, a.ATTR_OBJECT, o.TEKST as ATTR_OBJECT_TEKST, a.CODE_CLASSIF ");
			sql.append(" from " + MODEL_ATTRIBUTES + " a");
			// The left join keeps attributes that point to no object; for them ATTR_OBJECT_TEKST
			// is null.
			sql.append(" left outer join " + MODEL_OBJECTS + " o on o.CODE = a.ATTR_OBJECT and o.AIS_ID = a.AIS_ID and o.LANG = a.LANG ");
			sql.append(" where a.CODE_OBJECT = ? and a.LANG = ? and a.AIS_ID = ? and a.ACTIVE = ? ");
			// excludeCode adds a fifth placeholder, and the binding below must test the same
			// condition so the parameter count matches.
			if(excludeCode != null) {
				sql.append(" and a.CODE <> ? ");
			}
			sql.append(" order by a.TEKST ");

			preparedStatement = connection.prepareStatement(sql.toString());

			preparedStatement.setInt(1, codeObject);
			preparedStatement.setInt(2, lang);
			preparedStatement.setInt(3, getAisId(aisId));
			preparedStatement.setBoolean(4, true);
			if(excludeCode != null) {
				preparedStatement.setInt(5, excludeCode);
			}

			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				// getInt gives 0 for a NULL ATTR_OBJECT, so 0 means no referenced object. For
				// example, NULL gives a false flag and a null object code, while 12 gives true and
				// 12. A NULL CODE_CLASSIF likewise comes back as 0 in the last value.
				int attrObject = rs.getInt("ATTR_OBJECT");
				Object row[] = new Object[] {
						rs.getInt("CODE"),
						rs.getString("TEKST"),
						rs.getInt("ATTR_TYPE"),
						attrObject != 0,
						attrObject != 0 ? attrObject : null,
						rs.getString("ATTR_OBJECT_TEKST"),
						rs.getInt("CODE_CLASSIF")
				};
				result.add(row);
			}


			// Runs only when related is set. It appends, after the directly owned attributes, the
			// attributes of other objects whose ATTR_OBJECT points to this object, each paired
			// with the object that owns it.
			if(related) {
				silentClose(rs);
				silentClose(preparedStatement);

				// атрибути на вълзаните като ссылка обекти
				sql.setLength(0);
				sql.append(" select a.CODE, a.TEKST, a.ATTR_TYPE, o.CODE as CODE_OBJECT, o.TEKST as OBJECT_TEKST ");
				sql.append(" from " + MODEL_ATTRIBUTES + " a");
				// This join matches on OBJECT_ID and LANG only; the AIS is filtered through
				// a.AIS_ID in the where clause.
				sql.append(" inner join " + MODEL_OBJECTS + " o on o.OBJECT_ID = a.OBJECT_ID and o.LANG = a.LANG ");
				sql.append(" where a.ATTR_OBJECT = ? and a.LANG = ? and a.AIS_ID = ? and a.ACTIVE = ? ");
				if(excludeCode != null) {
					sql.append(" and a.CODE <> ? ");
				}
				sql.append(" order by o.TEKST, a.TEKST ");

				preparedStatement = connection.prepareStatement(sql.toString());

				preparedStatement.setInt(1, codeObject);
				preparedStatement.setInt(2, lang);
				preparedStatement.setInt(3, getAisId(aisId));
				preparedStatement.setBoolean(4, true);
				if(excludeCode != null) {
					preparedStatement.setInt(5, excludeCode);
				}

				rs = preparedStatement.executeQuery();
				while (rs.next()) {
					// Related rows keep the seven-value shape, but the flag is always true, the
					// fifth value is the owning object's code, and the classifier value is null.
					Object row[] = new Object[] {
							rs.getInt("CODE"),
							rs.getString("TEKST"),
							rs.getInt("ATTR_TYPE"),
							true,
							rs.getInt("CODE_OBJECT"),
							rs.getString("OBJECT_TEKST"),
							null
					};
					result.add(row);
				}
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return result;
	}

	/**
	 * Връща обекти и таблици на даден език и АИС.
     *
     * @param lang избрания език
     * @param aisId = за коя АИС (null = текуща)
	 * @param objectType ако е NULL, таблиците и обектите
     * @return
	 * @throws DbErrorException
	 */
	public List<Object[]> listObjects(int lang, Integer aisId, Integer objectType) throws DbErrorException {
		// Rows have five values: code, text, type, a constant true, and the code again, which is
		// fewer than listAttributes rows.
		checkAndLoadModel();

		List<Object[]> result = new ArrayList<Object[]>();

		ResultSet rs = null;
		PreparedStatement preparedStatement = null;
		try {
			Connection connection = getH2().getConnection();

			StringBuilder sql = new StringBuilder();
			sql.append(" select CODE, TEKST, OBJECT_TYPE ");
			sql.append(" from " + MODEL_OBJECTS);
			sql.append(" where LANG = ? and AIS_ID = ? and ");
			// With no objectType, types 1 and 3 are both listed; with a value, only that type is
			// listed. The binding below repeats this branch so placeholder 4 exists only in the
			// first case.
			if(objectType == null) {
				sql.append(" OBJECT_TYPE in (?, ?) ");
			} else {
				sql.append(" OBJECT_TYPE = ? ");
			}
			// Ordering by OBJECT_TYPE puts type 1 rows before type 3 rows, each group sorted by
			// text.
			sql.append(" order by OBJECT_TYPE, TEKST ");

			preparedStatement = connection.prepareStatement(sql.toString());

			preparedStatement.setInt(1, lang);
			preparedStatement.setInt(2, getAisId(aisId));
			if(objectType == null) {
				preparedStatement.setInt(3, 1);
				preparedStatement.setInt(4, 3);
			} else {
				preparedStatement.setInt(3, objectType);
			}

			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				Object row[] = new Object[] {
						rs.getInt("CODE"),
						rs.getString("TEKST"),
						rs.getInt("OBJECT_TYPE"),
						true,
						rs.getInt("CODE")
				};
				result.add(row);
			}

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		return result;
	}




	/**
	 * Изчиства данни в набора и ги рефрешва от онлайн базата
	 */
	public void reset() throws DbErrorException {
		// Empties the H2 tables at once but reloads lazily, because the next lookup sees loaded
		// false and runs loadModel. If createTables throws, loaded keeps its value.
		createTables();
		loaded = false;
	}

	/**
	 * Добавяне на АИС
	 *
	 * @param aisList
	 * @throws SQLException
	 */
	protected void addAisList(List<Object[]> aisList) throws SQLException {
		// Rows come from loadModel's AIS query: row[0] is the AIS id and row[1] the name stored as
		// CONNECTION_NAME, which the table declares NOT NULL.
		PreparedStatement stmt = null;
		try {
			String query = "insert into " + MODEL_AIS + " (  AIS_ID, CONNECTION_NAME  ) values (?, ?)";
			stmt = getH2().getConnection().prepareStatement(query);
			// One execute per row, no batching; a repeated AIS_ID breaks the primary key and
			// aborts the whole load.
			for (Object row[] : aisList) {
				stmt.setInt(1, SearchUtils.asInteger(row[0]));
				stmt.setString(2, SearchUtils.asString(row[1]));
				stmt.execute();
			}

		} finally {
			silentClose(stmt);
		}
	}

	/**
	 * Добавяне на атрибути
	 * @param attributes
	 * @throws SQLException
	 */
	protected void addAttributes(List<Object[]> attributes) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// With the spec flag on, seven columns and seven placeholders are added, giving 26
			// parameters instead of 19, so CODE_GLOBAL then goes to parameter 26 rather than 19.
			String specCols = "";
			String specArgs = "";
			if (useAttrSpec) {
				specCols = " , IDENT, REQUIRED, FORMAT, MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, VALID_METHOD ";
				specArgs = " , ?, ?, ?, ?, ?, ?, ? ";
			}
			String query = "insert into " + MODEL_ATTRIBUTES + " (  " + COLUMNS_ATTRIBUTE + specCols + ", CODE_GLOBAL ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + specArgs + ", ?)";
			stmt = getH2().getConnection().prepareStatement(query);
			for (Object row[] : attributes) {
				// Parameter n takes row[n-1], so the row order must follow COLUMNS_ATTRIBUTE.
				// setInt needs a primitive, so these row values are expected to be non-null;
				// nullable integers go through setIntegerNull.
				stmt.setInt(1, SearchUtils.asInteger(row[0]));
				stmt.setInt(2, SearchUtils.asInteger(row[1]));
				stmt.setInt(3, SearchUtils.asInteger(row[2]));
				stmt.setInt(4, SearchUtils.asInteger(row[3]));
				stmt.setString(5, SearchUtils.asString(row[4]));
				stmt.setString(6, SearchUtils.asString(row[5]));
                // Parameter 7 is CODE_CLASSIF from row[6], which may be null.
                setIntegerNull(stmt, 7, row);
                stmt.setBoolean(8, SearchUtils.asBoolean(row[7]));
				// Parameter 9 is ATTR_OBJECT from row[8]; a null stored here is read back as 0 by
				// listAttributes.
				setIntegerNull(stmt, 9, row);
				stmt.setInt(10, SearchUtils.asInteger(row[9]));
				stmt.setInt(11, SearchUtils.asInteger(row[10]));
				stmt.setInt(12, SearchUtils.asInteger(row[11]));
				stmt.setString(13, SearchUtils.asString(row[12]));
				stmt.setString(14, SearchUtils.asString(row[13]));
				stmt.setString(15, SearchUtils.asString(row[14]));
				// Parameter 16 is CLASSIF_DATA_LEVEL from row[15]; getAttrSpec later turns a
				// stored NULL, read as 0, into null.
				setIntegerNull(stmt, 16, row);
				stmt.setString(17, SearchUtils.asString(row[16]));
				int codeDecode; // default CODE_CLASSIF
				if(row[17] != null) { // или CODE_DECODE
					// Example: row[17] 7 and row[6] 42 store 7; row[17] null and row[6] 42 store
					// 42; both null leave CODE_DECODE NULL.
					codeDecode = SearchUtils.asInteger(row[17]);
					stmt.setInt(18, codeDecode);
				} else if(row[6] != null) { // или CODE_CLASSIF
					codeDecode = SearchUtils.asInteger(row[6]);
					stmt.setInt(18, codeDecode);
				} else {
					stmt.setNull(18, Types.INTEGER);
				}

				if (useAttrSpec) {
					// Spec flags arrive as numbers: only a value that converts to 1 becomes true,
					// any other number gives false (0 or 2, for instance), and null stays SQL
					// NULL.
					if (row[18] != null) {
						stmt.setBoolean(19, Objects.equals(1, SearchUtils.asInteger(row[18])));
					} else {
						stmt.setNull(19, Types.BOOLEAN);
					}
					if (row[19] != null) {
						stmt.setBoolean(20, Objects.equals(1, SearchUtils.asInteger(row[19])));
					} else {
						stmt.setNull(20, Types.BOOLEAN);
					}
					// Parameters 21 to 25 take FORMAT, MIN_VALUE, MAX_VALUE, DEFAULT_VALUE and
					// VALID_METHOD from row[20] to row[24].
					stmt.setString(21, SearchUtils.asString(row[20]));
					stmt.setString(22, SearchUtils.asString(row[21]));
					stmt.setString(23, SearchUtils.asString(row[22]));
					stmt.setString(24, SearchUtils.asString(row[23]));
					stmt.setString(25, SearchUtils.asString(row[24]));
				}
				int g = useAttrSpec ? 25 : 18; // CODE_GLOBAL е последна колона
				// setObject with Types.INTEGER allows a null global code. Without spec columns, g
				// is 18, so parameter 19 takes row[18].
				stmt.setObject(g + 1, SearchUtils.asInteger(row[g]), Types.INTEGER);

				stmt.execute();
			}
		} finally {
			silentClose(stmt);
		}
	}

	/**
	 * Добавяне на обекти
	 * @param objects
	 * @throws SQLException
	 */
	protected void addObjects(List<Object[]> objects) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Eleven placeholders: the ten COLUMNS_OBJECT values, then CODE_GLOBAL, each parameter
			// n taking row[n-1].
			String query = "insert into " + MODEL_OBJECTS + " (  " + COLUMNS_OBJECT + ", CODE_GLOBAL ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			stmt = getH2().getConnection().prepareStatement(query);
			for (Object row[] : objects) {
				stmt.setInt(1, SearchUtils.asInteger(row[0]));
				stmt.setInt(2, SearchUtils.asInteger(row[1]));
				stmt.setInt(3, SearchUtils.asInteger(row[2]));
				stmt.setString(4, SearchUtils.asString(row[3]));
				stmt.setString(5, SearchUtils.asString(row[4]));
				// The primary key is (OBJECT_ID, LANG), so a source row repeating an object in the
				// same language fails this insert and aborts the load.
				stmt.setInt(6, SearchUtils.asInteger(row[5]));
				stmt.setInt(7, SearchUtils.asInteger(row[6]));
				stmt.setString(8, SearchUtils.asString(row[7]));
				stmt.setString(9, SearchUtils.asString(row[8]));
				stmt.setString(10, SearchUtils.asString(row[9]));
				// CODE_GLOBAL may be null, so it goes through setObject rather than setInt.
				stmt.setObject(11, SearchUtils.asInteger(row[10]), Types.INTEGER);
				stmt.execute();
			}
		} finally {
			silentClose(stmt);
		}
	}

	/**
	 * Добавяне на JOIN-ове
	 * @param joins
	 * @throws SQLException
	 */
	protected void addTableJoins(List<Object[]> joins) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Six values per join in COLUMNS_JOIN order. All four name columns are NOT NULL in H2,
			// so a null name fails the insert.
			String query = "insert into " + MODEL_TABLE_JOINS + " (  " + COLUMNS_JOIN + "  ) values (?, ?, ?, ?, ?, ?)";
			stmt = getH2().getConnection().prepareStatement(query);
			for (Object row[] : joins) {
				stmt.setInt(1, SearchUtils.asInteger(row[0]));
				stmt.setInt(2, SearchUtils.asInteger(row[1]));
				stmt.setString(3, SearchUtils.asString(row[2]));
				stmt.setString(4, SearchUtils.asString(row[3]));
				stmt.setString(5, SearchUtils.asString(row[4]));
				stmt.setString(6, SearchUtils.asString(row[5]));
				stmt.execute();
			}
		} finally {
			silentClose(stmt);
		}
	}

	/**
	 * Добавяне на таблици.
	 * @param tables
	 * @throws SQLException
	 */
	protected void addTables(List<Object[]> tables) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// Six values per table. The primary key is (AIS_ID, TABLE_NAME), so the same name
			// twice in one AIS aborts the load.
			String query = "insert into " + MODEL_TABLES + " (  " + COLUMNS_TABLE + "  ) values (?, ?, ?, ?, ?, ?)";
			stmt = getH2().getConnection().prepareStatement(query);
			for (Object row[] : tables) {
				stmt.setInt(1, SearchUtils.asInteger(row[0]));
				stmt.setString(2, SearchUtils.asString(row[1]));
				stmt.setString(3, SearchUtils.asString(row[2]));
				stmt.setString(4, SearchUtils.asString(row[3]));
				stmt.setString(5, SearchUtils.asString(row[4]));
				stmt.setString(6, SearchUtils.asString(row[5]));
				stmt.execute();
			}
		} finally {
			silentClose(stmt);
		}
	}

	/**
	 * Зарежда всички данни на модела от базата в H2.
	 */
	protected void loadModel() throws DbErrorException {
		createTables(); // изчиства редовете от предишен неуспешен опит
		try {
			// изчитане от онлайн
			String nativeQuery = null;

			// Source queries run in this order, and each result list is inserted before the next
			// query. A failure anywhere throws DbErrorException with loaded still false, so the
			// next lookup starts over.
			nativeQuery = "select a.AIS_ID, a.UNIT_NAME from " + MODEL_AIS + " a";
			addAisList(JPA.getUtil().getEntityManager().createNativeQuery(nativeQuery).getResultList());

			// One row per object and language: the inner join to MODEL_MULTILANG drops objects
			// with no text, and the left join leaves TABLE_NAME and PK_COL_NAME null for objects
			// without a table. The select order matches COLUMNS_OBJECT plus CODE_GLOBAL.
			nativeQuery = "select o.OBJECT_ID, o.CODE, o.OBJECT_TYPE, o.SYSNAME, mm.TEKST, mm.LANG, a.AIS_ID, " +
					" t.TABLE_NAME, o.ADD_CONDITION, t.PK_COL_NAME, o.CODE_GLOBAL from " + MODEL_AIS + " a " +
					"inner join " + MODEL_OBJECTS + " o on o.AIS_ID = a.AIS_ID " +
					"left outer join " + MODEL_TABLES + " t on t.TABLE_ID = o.TABLE_ID " +
					"inner join MODEL_MULTILANG mm on mm.TEKST_KEY = o.TEKST_KEY " +
					"order by mm.LANG, a.AIS_ID, mm.TEKST";
			addObjects(JPA.getUtil().getEntityManager().createNativeQuery(nativeQuery).getResultList());

			String selectSpec = "";
			String fromSpec = "";
			// Spec columns are selected only with the flag on, which keeps each row at 19 or 26
			// values in step with what addAttributes binds.
			if (useAttrSpec) {
				selectSpec = " , s.IDENT, s.REQUIRED, s.FORMAT, s.MIN_VALUE, s.MAX_VALUE, s.DEFAULT_VALUE, s.VALID_METHOD ";
				fromSpec = "left outer join MODEL_ATTR_SPEC s on s.ATTR_ID = x.ATTR_ID ";
			}

			// CODE_OBJECT is the owner's CODE and CODE_DECODE is the classifier's
			// LOGICAL_SOURCE_ID. The left joins leave TABLE_NAME, CODE_DECODE and the spec columns
			// null when nothing matches.
			nativeQuery = "select " +
					"x.ATTR_ID, x.OBJECT_ID, x.CODE, x.ATTR_TYPE, x.SYSNAME, mm.TEKST, x.CODE_CLASSIF, " +
					"x.ACTIVE, x.ATTR_OBJECT, mm.LANG, o.CODE as CODE_OBJECT, " +
					"a.AIS_ID, t.TABLE_NAME, x.COLUMN_NAME, x.ADD_CONDITION, x.CLASSIF_DATA_LEVEL, x.VALUE_FUNC, " +
					"opis.LOGICAL_SOURCE_ID as CODE_DECODE " +
					selectSpec + ", x.CODE_GLOBAL " +
					"from " + MODEL_AIS + " a " +
					"inner join " + MODEL_OBJECTS + " o on o.AIS_ID = a.AIS_ID " +
					"inner join " + MODEL_ATTRIBUTES + " x on x.OBJECT_ID = o.OBJECT_ID " +
					"left outer join " + MODEL_TABLES + " t on t.TABLE_ID = x.TABLE_ID " +
					"inner join MODEL_MULTILANG mm on mm.TEKST_KEY = x.TEKST_KEY " +
					"left outer join SYSTEM_CLASSIF_OPIS opis on opis.ID = x.CODE_CLASSIF " +
					fromSpec +
					"order by mm.LANG, a.AIS_ID, x.OBJECT_ID, mm.TEKST";
			addAttributes(JPA.getUtil().getEntityManager().createNativeQuery(nativeQuery).getResultList());

			// Joins are stored with table names instead of ids and take their AIS from the first
			// table, t1.
			nativeQuery = "select j.JOIN_ID, t1.AIS_ID, t1.TABLE_NAME, j.JOIN_COLUMN, t2.TABLE_NAME as REL_TABLE_NAME, " +
					" j.REL_JOIN_COLUMN from " + MODEL_TABLE_JOINS + " j " +
					"inner join " + MODEL_TABLES + " t1 on t1.TABLE_ID = j.TABLE_ID " +
					"inner join " + MODEL_TABLES + " t2 on t2.TABLE_ID = j.REL_TABLE_ID " +
					"order by t1.AIS_ID, j.JOIN_ID";
			addTableJoins(JPA.getUtil().getEntityManager().createNativeQuery(nativeQuery).getResultList());

			nativeQuery = "select t.AIS_ID, t.TABLE_NAME, " +
					" t.PK_COL_NAME, t.DATE_OT_COL_NAME, t.DATE_DO_COL_NAME, " +
					" t.LANG_COL_NAME from " + MODEL_TABLES + " t " +
					"order by t.AIS_ID, t.TABLE_NAME";
			addTables(JPA.getUtil().getEntityManager().createNativeQuery(nativeQuery).getResultList());

		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			// Runs on success and on failure alike, so the JPA connection is released either way.
			JPA.getUtil().closeConnection();
		}

		// Set only after every insert has succeeded.
		loaded = true;
	}

	/**
	 * Lets package or subclass code mark the data as loaded, or force a reload on the next lookup,
	 * without emptying the tables.
	 */
	protected void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	// -----------------------------------------------------------------------------------------------------------------

	/**
	 * Ако aisId е null го замества с главния id за конкретната система.
	 *
	 * @param aisId
	 * @return
	 */
	int getAisId(Integer aisId) {
		// Example: null with systemModelId 3 gives 3, null with systemModelId never set gives 0,
		// and 7 stays 7.
		return aisId == null ? getMainAisId() : aisId;
	}

	/**
	 * Слага в Prepared statement NULL или INT за вещи които понякак имат null, но трябва да се добавят в INT.
	 *
	 * @param preparedStatement
	 * @param param
	 * @param row
	 * @throws SQLException
	 */
	void setIntegerNull(PreparedStatement preparedStatement, int param, Object[] row) throws SQLException {
		// Reads row[param - 1], matching the rule that parameter n holds row index n-1; a null
		// value becomes SQL NULL.
		Integer integer = SearchUtils.asInteger(row[param - 1]);
		if (integer == null) {
			preparedStatement.setNull(param, Types.INTEGER);
		} else {
			preparedStatement.setInt(param, integer.intValue());
		}
	}

	/**
	 * Ако заради промяна на код / грешка и все още не е зареден модела го зарежда.
	 *
	 * @throws DbErrorException
	 */
	private void checkAndLoadModel() throws DbErrorException {
		// init is false if createTables never finished, for instance when the constructor logged
		// its failure. Nothing retries here, so lookups keep failing until reset succeeds.
		if (!init) {
			throw new DbErrorException("H2 Database is not initialized correctly for Information Model !");
		}
		// If loadModel throws, loaded stays false and the next call tries the full load again.
		if (!loaded) {
			loadModel();
		}
	}

	/**
	 * Създаване на таблици ако не съществуват, иначе изчистване на данните в тях
	 */
	private void createTables() throws DbErrorException {
		Statement statement = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			Connection connection = getH2().getConnection();

			//съществуват ли таблиците
			String query = "select t.table_name from information_schema.tables t where t.table_name in (?, ?, ?, ?, ?)";
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, MODEL_AIS);
			preparedStatement.setString(2, MODEL_OBJECTS);
			preparedStatement.setString(3, MODEL_ATTRIBUTES);
			preparedStatement.setString(4, MODEL_TABLE_JOINS);
			preparedStatement.setString(5, MODEL_TABLES);
			boolean tAisExist = false;
			boolean tObjectExist = false;
			boolean tAttrExist = false;
			boolean tJoinsExist = false;
			boolean tTableExist = false;
			rs = preparedStatement.executeQuery();
			while (rs.next()) {
				String tableName = rs.getString("table_name");
				if (SearchUtils.equalsCI(tableName, MODEL_AIS)) {
					tAisExist = true;

				} else if (SearchUtils.equalsCI(tableName, MODEL_OBJECTS)) {
					tObjectExist = true;

				} else if (SearchUtils.equalsCI(tableName, MODEL_ATTRIBUTES)) {
					tAttrExist = true;

				} else if (SearchUtils.equalsCI(tableName, MODEL_TABLE_JOINS)) {
					tJoinsExist = true;

				} else if (SearchUtils.equalsCI(tableName, MODEL_TABLES)) {
					tTableExist = true;
				}
			}

			// Existing tables keep their definitions and only lose their rows, while a missing
			// table is created with its indexes. The spec columns of MODEL_ATTRIBUTES therefore
			// depend on the flag at the time the table was first created.
			statement = connection.createStatement();

			//таблица AIS
			if (tAisExist) {
				LOGGER.debug("delete TABLE " + MODEL_AIS + " in H2");
				// DELETE rather than DROP keeps the table definition and its indexes.
				statement.execute("DELETE FROM " + MODEL_AIS);

			} else {
				LOGGER.debug("create TABLE " + MODEL_AIS + " in H2");
				query = "CREATE TABLE " + MODEL_AIS + " (" +
						"AIS_ID 				INTEGER NOT NULL, " +
						"CONNECTION_NAME                          	VARCHAR(50) NOT NULL, " +
						"			                           		"+
						"			PRIMARY KEY (AIS_ID)"+
						")";
				statement.execute(query);
			}

			//таблица ОБЕКТИ
			if (tObjectExist) {
				LOGGER.debug("delete TABLE " + MODEL_OBJECTS + " in H2");
				statement.execute("DELETE FROM " + MODEL_OBJECTS);

			} else {
				LOGGER.debug("create TABLE " + MODEL_OBJECTS + " in H2");
				query = "CREATE TABLE " + MODEL_OBJECTS + " (" +
						"OBJECT_ID          INTEGER NOT NULL, " +
						"CODE                                 		INTEGER NOT NULL, " +
						"OBJECT_TYPE                          		INTEGER NOT NULL, " +
						"SYSNAME                          			VARCHAR(50) NOT NULL, " +
						"TEKST                          				VARCHAR(255) NOT NULL, " +
						"LANG                          				INTEGER NOT NULL, " +
						"AIS_ID                          			INTEGER NOT NULL, " +
						"TABLE_NAME 									VARCHAR(30) NULL, " +
						"ADD_CONDITION 								VARCHAR(255) NULL, " +
						"PK_COL_NAME 									VARCHAR(60) NULL,  " +
						"CODE_GLOBAL INTEGER NULL, " +
						"                                            " +
						"	PRIMARY KEY (OBJECT_ID, LANG)" +
						")";
				statement.execute(query);
				// Serves the CODE, LANG and AIS_ID filters of decodeObject and getObject by code.
				query = "CREATE INDEX ON " + MODEL_OBJECTS + " (CODE, LANG, AIS_ID)";
				statement.execute(query);
			}

			//таблица АТРИБУТИ
			if (tAttrExist) {
				LOGGER.debug("delete TABLE " + MODEL_ATTRIBUTES + " in H2");
				statement.execute("DELETE FROM " + MODEL_ATTRIBUTES);

			} else {
				LOGGER.debug("create TABLE " + MODEL_ATTRIBUTES + " in H2");
				String addSpec = "";
				if (useAttrSpec) {
					/* Вариант 1: с BOOLEAN в H2 (да се конвертва) */
					addSpec = " IDENT						BOOLEAN NULL, "+
							" REQUIRED                   		BOOLEAN NULL, "+
							" FORMAT                 		    VARCHAR(100) NULL, "+
							" MIN_VALUE                 		VARCHAR(100) NULL, "+
							" MAX_VALUE                 		VARCHAR(100) NULL, "+
							" DEFAULT_VALUE                 	VARCHAR(100) NULL, "+
							" VALID_METHOD                 	VARCHAR(100) NULL, ";
				}
				query = "CREATE TABLE " + MODEL_ATTRIBUTES + " (" +
						"ATTR_ID         INTEGER NOT NULL, " +
						"OBJECT_ID                          			INTEGER NOT NULL, " +
						"CODE                          					INTEGER NOT NULL, " +
						"CODE_OBJECT                      		    INTEGER NOT NULL, " +
						"ATTR_TYPE                    		      		INTEGER NOT NULL, " +
						"SYSNAME                         		 		VARCHAR(50) NOT NULL, " +
						"TEKST                 		         			VARCHAR(255) NOT NULL, " +
						"CODE_CLASSIF              	    	        	INTEGER NULL, " +
						"ACTIVE                   		       			BOOLEAN NOT NULL, " +
						"ATTR_OBJECT           		               	INTEGER NULL, " +
						"LANG                  		        			INTEGER NOT NULL, " +
						"AIS_ID                 		         		INTEGER NOT NULL, " +
						"TABLE_NAME 									VARCHAR(30) NULL, " +
						"COLUMN_NAME 									VARCHAR(30) NULL, " +
						"ADD_CONDITION 								VARCHAR(255) NULL, " +
						"CLASSIF_DATA_LEVEL              	    	INTEGER NULL, " +
						"VALUE_FUNC              	    	        VARCHAR(255) NULL, " +
						"CODE_DECODE              	    	        INTEGER NULL," +
						"CODE_GLOBAL INTEGER NULL, " +
						addSpec +
						"                        					 " +
						"	PRIMARY KEY (ATTR_ID, LANG)" +
						")";
				statement.execute(query);
				// The first index serves lookups by owning object code, the second lookups by
				// attribute code, both per language and AIS.
				query = "CREATE INDEX ON " + MODEL_ATTRIBUTES + " (CODE_OBJECT, LANG, AIS_ID)";
				statement.execute(query);
				query = "CREATE INDEX ON " + MODEL_ATTRIBUTES + " (CODE, LANG, AIS_ID)";
				statement.execute(query);
			}

			//таблица JOIN-ОВЕ
			if (tJoinsExist) {
				LOGGER.debug("delete TABLE " + MODEL_TABLE_JOINS + " in H2");
				statement.execute("DELETE FROM " + MODEL_TABLE_JOINS);

			} else {
				LOGGER.debug("create TABLE " + MODEL_TABLE_JOINS + " in H2");
				query = "CREATE TABLE " + MODEL_TABLE_JOINS + "  (" +
						"JOIN_ID	INTEGER NOT NULL, " +
						"AIS_ID								INTEGER NOT NULL, " +
						"TABLE_NAME 							VARCHAR(30) NOT NULL, " +
						"JOIN_COLUMN							VARCHAR(30) NOT NULL, " +
						"REL_TABLE_NAME						VARCHAR(30) NOT NULL, " +
						"REL_JOIN_COLUMN						VARCHAR(30) NOT NULL, " +
						"							 			" +
						"			PRIMARY KEY(JOIN_ID)" +
						")";
				statement.execute(query);
				// Serves getTableJoins, which filters on AIS_ID alone.
				query = "CREATE INDEX ON " + MODEL_TABLE_JOINS + " (AIS_ID)";
				statement.execute(query);
			}

			//таблица ТАБЛИЦЫ
			if (tTableExist) {
				LOGGER.debug("delete TABLE " + MODEL_TABLES + " in H2");
				statement.execute("DELETE FROM " + MODEL_TABLES);

			} else {
				LOGGER.debug("create TABLE " + MODEL_TABLES + " in H2");
				query = "CREATE TABLE " + MODEL_TABLES + "  (" +
						"AIS_ID							INTEGER NOT NULL, " +
						"TABLE_NAME 							VARCHAR(30) NOT NULL, " +
						"PK_COL_NAME 							VARCHAR(60) NULL, " +
						"DATE_OT_COL_NAME					VARCHAR(30) NULL, " +
						"DATE_DO_COL_NAME					VARCHAR(30) NULL, " +
						"LANG_COL_NAME						VARCHAR(30) NULL, " +
						"							 			" +
						"			PRIMARY KEY(AIS_ID, TABLE_NAME)" +
						")";
				// The primary key's leading AIS_ID column also serves getTable's AIS filter.
				statement.execute(query);
			}


		} catch (Exception e) {
			throw new DbErrorException(e);

		} finally {
			// Close errors are logged so they do not replace an exception already thrown from the
			// try.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
			if (preparedStatement != null) {
				try {
					preparedStatement.close();
				} catch (SQLException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		// Reached only when the lookup and every DELETE or CREATE statement succeeded.
		init = true;
	}

	private H2DataContainer getH2() {
		return h2;
	}

	/**
	 * Used between two queries that share one variable; a close failure is logged and the method
	 * carries on.
	 */
	private void silentClose(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Takes Statement, so it also closes PreparedStatement instances.
	 */
	private void silentClose(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
}
