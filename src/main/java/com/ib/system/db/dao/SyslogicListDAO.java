package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.exceptions.DbErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for {@link SyslogicListEntity}
 */
public class SyslogicListDAO extends AbstractDAO<SyslogicListEntity> {

	/** @param user потребител */
	public SyslogicListDAO(ActiveUser user) {
		super(SyslogicListEntity.class, user);
	}

	/**
	 * Всички редове (с историята) на логически списък. На всеки ред се попълват водещата и подчинената класификация от
	 * описанието на списъка.
	 *
	 * @param codeList код на списъка (SYSLOGIC_LIST_OPIS.ID)
	 * @return редовете на списъка
	 * @throws DbErrorException
	 */
	@SuppressWarnings("unchecked")
	public List<SyslogicListEntity> filterByListId(int codeList) throws DbErrorException {
		try {
			List<Object[]> rows = createQuery("select l, o.codeClassifVod, o.codeClassifPod from SyslogicListEntity l, SyslogicListOpisEntity o"
					+ " where o.id = l.codeList and l.codeList = :codeList order by l.codeVod, l.dateOt, l.id")
					.setParameter("codeList", codeList).getResultList();

			List<SyslogicListEntity> result = new ArrayList<>(rows.size());
			for (Object[] row : rows) {
				SyslogicListEntity item = (SyslogicListEntity) row[0];
				item.setCodeClassifVod((Integer) row[1]);
				item.setCodeClassifPod((Integer) row[2]);
				result.add(item);
			}
			return result;
		} catch (Exception e) {
			throw new DbErrorException("Грешка при извличане на редовете на логически списък " + codeList, e);
		}
	}
}
