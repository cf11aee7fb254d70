package com.ib.system;

import com.ib.system.db.JPA;

import java.util.List;

import javax.persistence.Query;

/**
 * Native SQL към основния unit за данните и проверките на тестовете.
 */
public final class TestDb {

	private TestDb() {
	}

	/** Изпълнява една команда в собствена транзакция. */
	public static void exec(String sql, Object... params) throws Exception {
		// Each command commits on its own, so a later cache reload reads it.
		JPA.getUtil().runInTransaction(() -> query(sql, params).executeUpdate());
	}

	/** @return редовете на заявката */
	@SuppressWarnings("unchecked")
	public static List<Object[]> rows(String sql, Object... params) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Object[] result = new Object[1];
		JPA.getUtil().runWithClose(() -> result[0] = query(sql, params).getResultList());
		return (List<Object[]>) result[0];
	}

	/** @return единствената стойност на заявката */
	public static Object one(String sql, Object... params) throws Exception {
		Object[] result = new Object[1];
		JPA.getUtil().runWithClose(() -> result[0] = query(sql, params).getSingleResult());
		return result[0];
	}

	private static Query query(String sql, Object... params) {
		Query query = JPA.getUtil().getEntityManager().createNativeQuery(sql);
		for (int i = 0; i < params.length; i++) {
			// Native query positional parameters start at 1.
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}
}
