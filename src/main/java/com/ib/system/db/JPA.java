package com.ib.system.db;

import com.ib.system.exceptions.BaseException;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pадител на Main Persistence Unit. Ако се инициализира с параметър UnitName различен от основния, се инициализира secondary poersistence unit.
 */
public class JPA {

	/**
	 * {@code  hibernate }
	 */
	public static final String MAIN_UNIT_NAME = "hibernate";

	private static final Logger LOGGER = LoggerFactory.getLogger(JPA.class);

	/** Код, който се изпълнява чрез runInTransaction или runWithClose. */
	public static interface UnitOfWork {
		public void execute() throws BaseException;
	}

	/**
	 * Проверява дали е възможна вруазка с конкретен DB(основен или secondary)
	 *
	 * @param unitName
	 *            Unit_name зато таблицата MODEL_AIS
	 * @return NULL ако успешно е установена връзка . В противен случай връща грешката
	 */
	public static String checkConnection(String unitName) {
		String error = null;
		boolean inited = false;
		try {
			// initError is checked before any entity manager is requested, so a unit whose factory
			// was never created is reported without being opened. Returns null on success,
			// otherwise the error message.
			error = JPA.getUtil(unitName).initError;
			if (error != null) {
				throw new java.lang.IllegalStateException(error);
			}
			inited = true;
			JPA.getUtil(unitName).begin();
			JPA.getUtil(unitName).commit();
		} catch (Exception e) {
			error = e.getMessage();
			// Rollback and close run only when a connection may have been opened.
			if (inited) {
				JPA.getUtil(unitName).rollback();
			}
			if (inited) {
				LOGGER.error(e.getMessage(), e);
			}
		} finally {
			if (inited) {
				JPA.getUtil(unitName).closeConnection();
			}
		}

		return error;
	}

	/**
	 * Инициализира main PersistenceUnit
	 */
	public static synchronized JPA getUtil() {
		if (jpa == null) {
			jpa = new JPA(MAIN_UNIT_NAME, false);
		}
		return jpa;
	}

	/**
	 * Инициализира <b>ако не е инициализиран</b> secondary PersistenceUnit
	 *
	 * @param unitName
	 *            Unit_name за таблицата MODEL_AIS
	 */
	public static synchronized JPA getUtil(String unitName) {
		if (unitName == null || unitName.equals(MAIN_UNIT_NAME)) {
			return getUtil();
		}
		JPA other = map.get(unitName);
		// A unit that failed to initialize is not cached, so every call retries its
		// initialization.
		if (other == null) {
			other = new JPA(unitName, true);
			if (other.initError == null) {
				map.put(unitName, other);
			}
		}
		return other;
	}

	/**
	 * Затваря ВСИЧКИ инициализирани Persistens units (main и secodary)
	 */
	public static void shutdown() {
		LOGGER.info("Shutting down ALL EntityManagerFactories ...");
		try {
			if (jpa != null && jpa.emf != null) { // основният unit може да не е инициализиран
				jpa.emf.close();
			}
			jpa = null;
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при спиране на връзката с БД.", e);
		}
		// Iterates over a copy, because shutdown(unitName) removes entries from the map.
		for (String unitName : new ArrayList<>(map.keySet())) {
			shutdown(unitName); // всеки secondary unit се затваря отделно
		}
	}

	/**
	 * Затваря конкретен secondary Persistens unit.
	 *
	 * @param unitName
	 *            Unit_name за таблицата MODEL_AIS
	 */
	public static void shutdown(String unitName) {
		LOGGER.info("Shutting down EntityManagerFactory for UnitName={}", unitName);
		try {
			JPA t = map.get(unitName);
			if (t != null) {
				// The entry is removed before close, so a failing close still drops it from the
				// map.
				map.remove(unitName);
				t.emf.close();
			}
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при спиране на връзката с БД.", e);
		}
	}

	private static JPA jpa;

	private static Map<String, JPA> map = new HashMap<String, JPA>();

	private EntityManagerFactory emf;

	private String initError;

	/**
	 * There is one entity manager per thread for each unit. It is created lazily and lives until
	 * closeConnection.
	 */
	ThreadLocal<EntityManager> threadLocal = new ThreadLocal<>();

	/**
	 * @param unitName
	 *            Unit_name за таблицата MODEL_AIS
	 */
	private JPA(String unitName, boolean dbProps) {

		LOGGER.info("EntityManagerFactory Initialization for UnitName={}", unitName);
		try {
			emf = Persistence.createEntityManagerFactory(unitName);
		} catch (Exception fileEx) {
			LOGGER.error("Error in createEntityManagerFactory!", fileEx);
			fileEx.printStackTrace();
			this.initError = fileEx.getMessage();
			// Only a secondary unit may fall back to the database. The main unit is built with
			// dbProps false, so it never queries itself through getUtil() while it is still being
			// constructed.
			if (!JPA.MAIN_UNIT_NAME.equals(unitName) && dbProps) {
				LOGGER.info("Using DB Persistence Configuration for UnitName={}", unitName);
				// Only the caller's own open connection to the main unit is left open; one opened
				// by the query below is closed in the finally block.
				boolean isActive = getUtil().threadLocal.get() != null; // връзката на извикващия не се затваря
				try {
					String s = "select p.PROP_KEY, p.PROP_VAL from MODEL_AIS a inner join MODEL_PERSISTENCE p on p.AIS_ID = a.AIS_ID where a.UNIT_NAME = ?";
					Query query = getUtil().getEntityManager().createNativeQuery(s).setParameter(1, unitName);
					@SuppressWarnings("unchecked")
					List<Object[]> props = query.getResultList();
					if (!props.isEmpty()) {
						Map<String, String> properties = new HashMap<>();
						for (Object[] prop : props) {
							String key = SearchUtils.asString(prop[0]);
							String val = SearchUtils.asString(prop[1]);
							properties.put(key, val);
						}
						// The properties read for this unit override the main unit's persistence
						// definition. When no rows are found, emf stays null and the first error
						// is kept.
						emf = Persistence.createEntityManagerFactory(MAIN_UNIT_NAME, properties);
						this.initError = null;
					}
				} catch (Exception dbEx) {
					// Both messages are kept: the original factory error followed by the reason
					// the fallback failed.
					this.initError = this.initError + " MODEL_PERSISTENCE:" + dbEx.getMessage();
				} finally {
					if (!isActive) {
						getUtil().closeConnection();
					}
				}
			}
		}
		if (this.initError == null) {
			LOGGER.info("EntityManagerFactory for UnitName={} Initialized Successfully", unitName);
		} else {
			LOGGER.error("EntityManagerFactory for UnitName={} Initialization ERROR:{}", unitName, this.initError);
		}
	}

	public void begin() throws DbErrorException {
		try {
			getEntityManager().getTransaction().begin();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}

	}

	/**
	 * Затваря конекцията към БД и нулира Thread_Local променлива
	 */
	public void closeConnection() {
		try {
			EntityManager entityManager = threadLocal.get();
			if (entityManager != null) {
				if (entityManager.isOpen()) {
					entityManager.close();
				}
				// The entry is removed even when the manager was already closed, so the next
				// getEntityManager creates a fresh one.
				threadLocal.remove();
			}
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при затваряне на сесия към БД.", e);
		}
	}

	public void commit() throws DbErrorException {
		try {
			getEntityManager().getTransaction().commit();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}

	}

	public void flush() throws DbErrorException {
		try {
			getEntityManager().flush();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}

	}

	public String getDbVendorName() {
		Object object = null;
		try {
			object = emf.getProperties().get("db.vendor.name");
			if (object == null) {
				throw new java.lang.IllegalArgumentException("Unknown DB Vendor !!!");
			}
			// Returns the vendor name upper-cased, or null when the property is missing or is not
			// a String.
			return ((String) object).toUpperCase();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	public EntityManager getEntityManager() {
		EntityManager entityManager = threadLocal.get();

		if (entityManager == null) {
			entityManager = emf.createEntityManager();
			threadLocal.set(entityManager);
		}
		return entityManager;
	}

	public String getProperty(String key) {
		Object object = null;
		try {
			object = emf.getProperties().get(key);
			if (object == null) {
				throw new java.lang.IllegalArgumentException("Unknown key=" + key);
			}
			return String.valueOf(object);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		// Never returns null. A missing key yields this marker text.
		return "UKNOWN KEY=" + key;
	}

	/**
	 * Дали обекта е attached/managed
	 *
	 * @param entity
	 *            скачен от базата данни
	 * @return
	 */
	public boolean isAttached(Object entity) {
		return getEntityManager().contains(entity);
	}

	/**
	 * Дали обекта е зареден в паметта(не OBJECT PROXIE)
	 *
	 * @param entity
	 *            скачен от базата данни
	 * @return
	 */
	public boolean isLoaded(Object entity) {
		return getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(entity);
	}

	/**
	 * Връша промените
	 *
	 */
	public void rollback() {
		// Errors are only logged, so this can be called from catch blocks without replacing the
		// original exception.
		try {
			getEntityManager().getTransaction().rollback();
		} catch (Exception e) {
			LOGGER.error("Възникна системна грешка при изпълнение на rollback().", e);
		}
	}

	/**
	 * Изпълнява код(unit) в транзакция.Ако възникне Exception се връща rollback.
	 *
	 * @param unit
	 *            Код, изпълнен в транзакция
	 * @throws BaseException
	 *             Възникнала грешка при изпълнение
	 */
	public void runInTransaction(UnitOfWork unit) throws BaseException {
		try {
			begin();
			unit.execute();
			commit();
		} catch (BaseException e) {
			rollback();
			throw e;
		} catch (Exception e) {
			rollback();
			throw new BaseException(e);
		} finally {
			closeConnection();
		}

	}

	/**
	 * Изпълнява код(unit).Ако възникне грешка то връша exeption.

	 */
	public void runWithClose(UnitOfWork unit) throws BaseException {
		try {

			// No transaction is started here. The only guarantee is that the connection is closed.
			unit.execute();
		} catch (BaseException e) {
			throw e;
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			closeConnection();
		}
	}

}
