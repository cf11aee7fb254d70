package com.ib.system.db;

import com.ib.system.ActiveUser;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

/**
 * DAO за {@link MultilangEntity} - записва, чете и изтрива и текстовете на обекта на всички езици.
 *
 * @param <E> JPA Entity
 */
public abstract class MultilangDAO<E extends MultilangEntity> extends AbstractDAO<E> {

	protected MultilangDAO(Class<E> typeClass, ActiveUser user) {
		super(typeClass, user);
	}

	/** @return таблицата с текстовете (TEKST_KEY, LANG, TEKST, TEKSTOPI) */
	protected abstract String getMultilangTableName();

	/** @return нов ключ за текстовете от sequence SEQ_ + таблицата с текстовете */
	protected int generateTekstKey() throws DbErrorException {
		return nextVal("SEQ_" + getMultilangTableName());
	}

	/** @return дали текстовете на обекта могат да се изтрият (не се ползват от други редове) */
	protected boolean isDeleteTranslationsAllowed(E entity) {
		return true;
	}

	/** @return дали при промяна обектът получава нов ключ, когато ключът се ползва и от други редове */
	protected boolean isSpecificTranslations() {
		return false;
	}

	/** Зарежда обекта заедно с текстовете му. */
	@Override
	public E findById(Object id) throws DbErrorException {
		E entity = super.findById(id);
		if (entity != null) {
			setTranslations(entity);
		}
		return entity;
	}

	/** Изтрива обекта и текстовете му, ако са само негови. */
	@Override
	public void delete(E entity) throws DbErrorException, ObjectInUseException {
		super.delete(entity);
		Integer key = entity.getTekstKey();
		if (key != null && key != 0 && isDeleteTranslationsAllowed(entity)) {
			deleteTranslations(key);
		}
	}

	/** Записва текстовете на обекта с неговия ключ. */
	protected void saveTranslations(E entity) throws DbErrorException {
		try {
			Query query = createNativeQuery("insert into " + getMultilangTableName()
					+ " (TEKST_KEY, LANG, TEKST, TEKSTOPI) values (?, ?, ?, ?)");
			for (Multilang m : entity.getTranslations()) {
				m.setTekstKey(entity.getTekstKey());
				query.setParameter(1, m.getTekstKey());
				query.setParameter(2, m.getLang());
				query.setParameter(3, m.getTekst());
				query.setParameter(4, m.getTekstopi() == null ? "" : m.getTekstopi());
				query.executeUpdate();
			}
		} catch (Exception e) {
			throw new DbErrorException("Грешка при запис на текстовете в " + getMultilangTableName(), e);
		}
	}

	/** Зарежда текстовете на обекта от базата, а текстът му става този на езика на потребителя. */
	@SuppressWarnings("unchecked")
	public void setTranslations(E entity) throws DbErrorException {
		if (entity.getTekstKey() == null) { // няма текстове
			entity.setTranslations(new ArrayList<>());
			return;
		}
		try {
			Query query = createNativeQuery("select LANG, TEKST, TEKSTOPI from " + getMultilangTableName()
					+ " where TEKST_KEY = ? order by LANG");
			query.setParameter(1, entity.getTekstKey());
			List<Object[]> rows = query.getResultList();

			List<Multilang> translations = new ArrayList<>();
			for (Object[] row : rows) {
				Multilang m = new Multilang(entity.getTekstKey(), SearchUtils.asInteger(row[0]),
						SearchUtils.asString(row[1]), SearchUtils.asString(row[2]));
				translations.add(m);
				if (m.getLang() == getUserLang()) {
					entity.setTekst(m.getTekst());
				}
			}
			entity.setTranslations(translations);
		} catch (Exception e) {
			throw new DbErrorException("Грешка при зареждане на текстовете от " + getMultilangTableName(), e);
		}
	}

	/**
	 * Записва текстовете на detached обекта и ги прехвърля на merged. Ако ключът се ползва и от други редове
	 * (история), обектът получава нов ключ, иначе старите текстове се заменят.
	 */
	protected void updateTranslations(E detached, E merged) throws DbErrorException {
		if (isSpecificTranslations() && !isDeleteTranslationsAllowed(merged)) {
			merged.setTekstKey(generateTekstKey());
			detached.setTekstKey(merged.getTekstKey());
			flush();
		} else {
			deleteTranslations(merged.getTekstKey());
		}
		saveTranslations(detached);
		merged.setTranslations(detached.getTranslations());
	}

	private void deleteTranslations(Integer key) throws DbErrorException {
		try {
			createNativeQuery("delete from " + getMultilangTableName() + " where TEKST_KEY = ?")
				.setParameter(1, key).executeUpdate();
		} catch (Exception e) {
			throw new DbErrorException("Грешка при изтриване на текстовете от " + getMultilangTableName(), e);
		}
	}

	private void flush() throws DbErrorException {
		try {
			getEntityManager().flush();
		} catch (Exception e) {
			throw new DbErrorException(e);
		}
	}
}
