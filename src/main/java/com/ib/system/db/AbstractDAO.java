package com.ib.system.db;

import com.ib.system.ActiveUser;
import com.ib.system.SysConstants;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.FileUtils;
import com.ib.system.utils.JAXBHelper;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.Serializator;

import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AbstractDAO  - Абстрактен базов клас за работа с Entity обекти в БД.
 * Има методи за работа с бази данни: "Запис", "Редакция", "Изтриване", "Зареждане"
 * и запис в журнала за auditable обекти.
 * 
 * @param <E> - JPA Entity 
 */
public abstract class AbstractDAO<E extends PersistentEntity> {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDAO.class);

	/** Клас на обектите, с които работи DAO-то. */
	protected Class<E> typeClass;

	/** Наименование на persistence unit */
	private String unitName;

	/**
	 * Потребител, който изпълнява бизнес логиката (може да е null).
	 */
	private ActiveUser user;

	/**
	 * Конструктор, при който типът се взима от генеричния параметър на наследника, с unit name по подразбиране
	 * @param user  конкретен потребител
	 */
	@SuppressWarnings("unchecked")
	protected AbstractDAO(ActiveUser user) {
		// This only works when the concrete DAO directly extends AbstractDAO with a concrete type
		// argument, as in XDAO extends AbstractDAO<X>. A subclass of XDAO, or a raw subclass,
		// fails here with ClassCastException.
		this.typeClass = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		this.user = user;
	}

	/**
	 * Конструктор с подаден тип на DAO и unit name по подразбиране.
	 * @param typeClass клас на обектите
	 * @param user  конкретен потребител
	 */
	protected AbstractDAO(Class<E> typeClass, ActiveUser user) {
		// unitName stays null and is passed to JPA.getUtil as null.
		this.typeClass = typeClass;
		this.user = user;
	}

	/**
	 * Конструктор с подаден тип и unit name.
	 * @param typeClass клас на обектите
	 * @param unitName persistence unit
	 * @param user  конкретен потребител
	 */
	protected AbstractDAO(Class<E> typeClass, String unitName, ActiveUser user) {
		this.typeClass = typeClass;
		this.unitName = unitName;
		this.user = user;
	}

	/**
	 * Native SQL заявка към базата.
	 *
	 * @see EntityManager#createNativeQuery(java.lang.String)
	 */		
	public final Query createNativeQuery(String queryString) {
		return getEntityManager().createNativeQuery(queryString);
	}

	
	
	/**
	 * Native SQL заявка към базата с result set mapping.
	 * @see EntityManager#createNativeQuery(java.lang.String, java.lang.String)
	 * @param resultSetMapping  име на result set mapping
	 */			
	public Query createNativeQuery(String queryString, String resultSetMapping) {
		return getEntityManager().createNativeQuery(queryString, resultSetMapping);		
	}	
	
	// JPQL заявка
	public final Query createQuery(String queryString) {
		return getEntityManager().createQuery(queryString);
	}

	/**
	 * Изтрива entity обект от БД. Обектът може да не е attached, 
	 * ако обектът е auditable се прави запис в журнала за изтриване
	 * 
	 * @param entity
	 *            - entity от БД, което да се изтрие
	 * @throws DbErrorException
	 *             при възникване на грешка от DB
	 * @throws ObjectInUseException
	 *             ако обектът е в употреба
	 */
	public void delete(E entity) throws DbErrorException, ObjectInUseException {
		LOGGER.debug("BEGIN Изтриване от базата на обект : {}", entity);
		
		// дали обектът е управляван от EntityManager-а
		boolean attached = getEntityManager().contains(entity);
		
		// The journal entry is written before the row is removed, from the object passed in, even
		// when it is detached and about to be reloaded. saveAudit also flushes pending changes
		// first.
		if (entity.isAuditable()) {
			saveAudit(entity, SysConstants.CODE_DEIN_IZTRIVANE);
		}
		
		// ако обектът не е attached, се зарежда от базата
		if (!attached) {
			LOGGER.debug("ATTACH dettached object before DELETE: {}", entity);
			// If the row is already gone, findById returns null. remove(null) then fails, and the
			// failure is reported as DbErrorException.
			entity = findById(entity.getId());
		}
		
		remove(entity); 
		LOGGER.debug("SUCCESSFUL Изтриване от базата на обект : {}", entity);
	}

	
	/**
	 * Изтрива entity обект от DB по подаден id.
	 * Ако обектът е auditable се прави запис в журнала за изтриване
	 *  
	 * @throws DbErrorException при възникване на грешка от DB
	 * @throws ObjectInUseException ако обектът е в употреба
	 */
	public void deleteById(Object id) throws DbErrorException, ObjectInUseException {
		E entity = findById(id);
		if (entity == null) {
			// A missing id is reported as an error rather than ignored.
			throw new DbErrorException("Няма обект от тип " + typeClass.getSimpleName() + " с ID=" + id);
		}
		delete(entity);
	}

	/**
	 * Връща списък с всички обекти от типа, с който работи DAO-то
	 * @return списък от обекти
	 */
	public List<E> findAll() throws DbErrorException {
		LOGGER.debug("Търсят се всички обекти от тип:{}", typeClass.getSimpleName());
		try {
			// The JPQL uses the simple class name as the entity name. An entity whose name differs
			// from its class name is not found this way.
			return getEntityManager().createQuery("from " + typeClass.getSimpleName(), typeClass).getResultList();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}

	}

	/**
	 * Връща обект от базата по неговия id.
	 * @param id id на търсения обект 
	 * @return обекта, или null ако няма обект с този id
	 */
	
	public E findById(Object id) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Търси се обект от тип:{} с ID={}", typeClass.getSimpleName(), id);
		}
		try {
			// This returns null when no row has this id. Errors such as an id of the wrong type
			// come back as DbErrorException.
			return getEntityManager().find(typeClass, id);

		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/**
	 * @return EntityManager за persistence unit-а на DAO-то
	 */
	protected final EntityManager getEntityManager() {
		return JPA.getUtil(unitName).getEntityManager();
	}

	/**
	 * @return the unitName
	 */
	protected final String getUnitName() {
		return unitName;
	}

	/**
	 * @return the user 
	 */
	protected final ActiveUser getUser() {
		return user;
	}

	/**
	 * @return потребител, който стартира изпълнението на бизнес логиката
	 */
	protected final Integer getUserId() {
		// With no user, userReg, userLastMod and the journal's user id are all set to null.
		return (user != null) ? user.getUserId() : null;
	}

	/**
	 * Връща езика на потребителя или езика по подразбиране, ако няма потребител.
	 */
	protected final int getUserLang() {
		return (user != null) ? user.getCurrentLang() : SysConstants.CODE_DEFAULT_LANG;
	}

	/** 
	 * Обновява обект чрез merge.
	 * @param entity кой обект
	 * @return merged обекта
	 */
	protected E merge(E entity) throws DbErrorException {
		E merged = null;		
		try {
			merged = getEntityManager().merge(entity);
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
		return merged;
	}

	/**
	 * Получава следващата стойност от sequence в базата.
	 * @param seqName име на sequence
	 * @return стойността от sequence-a <br/> ORACLE: "sequence".nextval from dual
	 * 			 POSTGRESQL: SELECT nextval('sequence')
	 * 			 INFORMIX: "sequence".nextval from systables
	 * 			 останалите: SELECT NEXT VALUE FOR "sequence"
	 */
	protected final int nextVal(String seqName) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get sequance:{} next val", seqName);
		}
		
	    String dbName =  JPA.getUtil(unitName).getDbVendorName();
	    String sql = null;
		// The vendor name is compared as an exact uppercase string. Any other vendor, for example
		// SQL Server, gets the standard NEXT VALUE FOR syntax.
		if ("ORACLE".equals(dbName)) {
			sql = "select " + seqName + ".nextval from dual";
		}
		else if ("POSTGRESQL".equals(dbName)) {
			sql = "SELECT nextval('" + seqName + "') ";
		}
		else if ("INFORMIX".equals(dbName)) {
			// tabid=1 matches exactly one row, so the sequence advances once and getSingleResult
			// gets a single value.
			sql = "select "+ seqName + ".nextval from systables where tabid=1";
		}
		else {
			sql = "SELECT NEXT VALUE FOR " + seqName;
		}
		
		try {
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("get next value with this syntax:{}", sql);
			}
			
			Query query = createNativeQuery(sql);
			// Drivers return different numeric classes for nextval, so the result is converted to
			// an int here.
			return SearchUtils.asInteger(query.getSingleResult());
			
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}
	/** Запазва нов обект entity в БД. */
	protected void persist(E entity) throws DbErrorException {
		try {
			 getEntityManager().persist(entity);
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/** Премахва обект entity от БД. */
	protected void remove(E entity) throws DbErrorException, ObjectInUseException {
			try {
			 getEntityManager().remove(entity);
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}

	/**
	 * Запазва обект entity в БД. Ако обектът не е нов, се обновява чрез merge.
	 * 
	 * @param entity
	 *            обект, който да се запише в БД
	 * @return записания обект
	 * @throws DbErrorException при възникване на грешка от DB
	 */
	public E save(E entity) throws DbErrorException {
		E managed = null;

		int codeAction = SysConstants.CODE_DEIN_ZAPIS;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("BEGIN Записване в базата на обект : {}", entity);
		}

		// A null id alone marks a new object. An object with an id set by hand is merged and
		// journaled as a correction (CODE_DEIN_KOREKCIA). Registration user and date are set only
		// on insert; an update sets only userLastMod.
		if (entity.getId() == null) {
			// Запис на нов обект в БД
			entity.setUserReg(getUserId());
			entity.setDateReg(new Date());
			
			persist(entity);

			managed = entity;
		} else {
			// Обновяване на записан вече обект в БД
			codeAction = SysConstants.CODE_DEIN_KOREKCIA;
			entity.setUserLastMod(getUserId());			
			// merge returns a separate managed instance, and the argument stays detached. Callers
			// must keep the returned object.
			managed = merge(entity);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SUCCESSFUL Записване в базата на обект : {}", entity);
		}

		// This runs after persist/merge so that the flush inside saveAudit writes the row and any
		// generated id before the journal reads it.
		if (entity.isAuditable()) {
			saveAudit(managed, codeAction);
		}

		return managed;
	}

	



	/**
	 * saveAudit - запис в журнала на auditable обект.
	 * За AuditExt обектите се записва XML, а за останалите - сериализирано съдържание.
	 */
	public void saveAudit(E entity, int codeAction) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("BEGIN Запис в журнала на обект от тип:{}", typeClass.getSimpleName());
		}

		try {
			// The flush pushes pending inserts and updates to the database, so generated ids exist
			// before the entity is serialized.
			getEntityManager().flush();

			SystemJournal journal;
			if (entity instanceof AuditExt) {
				String objectXml = JAXBHelper.objectToXml(entity, true);
				journal = ((AuditExt) entity).toSystemJournal();
				// When toSystemJournal returns null, nothing is journaled and no error is raised.
				// The XML built above is then discarded.
				if (journal == null) {
					return;
				}
				journal.setObjectXml(objectXml);
				journal.setIdUser(getUserId());
				journal.setCodeAction(codeAction);
				journal.setDateAction(new Date());
			} else {
				// сериализация на обекта в масив от байтове
				byte[] objectContent = Serializator.serialize2BArray(entity.toAuditSerializeObject(getUnitName()));			
			
				journal = new SystemJournal(getUserId(), codeAction, entity.getCodeMainObject(), entity.getId(), entity.getIdentInfo(), objectContent);
			}
			
			
			// The journal is persisted first because the file name uses its id. For example, path
			// "journal/" and id 42 give "journal/id_42". Without a trailing separator the result
			// would be "journalid_42".
			getEntityManager().persist(journal);	
			
			if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH != null) {
				byte[] data = Serializator.serialize2BArray(journal);
				String fileName = SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "id_" + journal.getId();
				FileUtils.writeBytesToFile(fileName, data);
			}
			
			
		} catch (Exception e) {
			// A failure writing the file is also reported as DbErrorException, even though the
			// journal was already persisted.
			throw new DbErrorException(e);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SUCCESSFUL Запис в журнала на обект от тип:{}", typeClass.getSimpleName());
		}
	}


	/**
	 * saveAudit - запис в журнала на действие на потребителя
	 */
	public void saveAudit(SystemJournal journal) throws DbErrorException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("BEGIN Запис в журнала действие:{},потребител:{}",journal.getCodeAction(),journal.getIdUser());
		}

		try {
			// No flush happens here. The caller must fill in the journal completely.
			getEntityManager().persist(journal);
			
			if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH != null) {
				byte[] data = Serializator.serialize2BArray(journal);
				String fileName = SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "id_" + journal.getId();
				FileUtils.writeBytesToFile(fileName, data);
			}
			
			
			
		} catch (Exception e) {
			throw new DbErrorException(e);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("SUCCESSFUL Запис в журнала действие:{},потребител:{}",journal.getCodeAction(),journal.getIdUser());
		}
	}
	
	
	/**
	 * Записва в журнала чрез REST услугата "system/journalSave"
	 */
	public void saveAuditRest(SystemJournal journal) throws RestClientException{
        	// This sends the user id and the journal as a two-element array. Nothing is persisted
        	// locally and no file copy is written.
        	SystemRestClient.getInstance().postBinary("system/journalSave", new Object[] { getUserId(), journal });
 }
}
