/*
 * Stores and maintains the values of system classifications as dated versions in SYSTEM_CLASSIF,
 * with their texts in SYSCLASSIF_MULTILANG keyed by a tekst key. Within a classification, values
 * form a tree: codeParent gives the parent and codePrev gives the previous sibling, so each level
 * is a chain. A version with dateDo null is current. Every repositioning goes through reorder.
 * reorder edits a version that started on the same day in place; otherwise it closes the old row
 * at the event date and inserts a copy. saveItem, moveItem and deleteItem each find the successor
 * at the affected position first and relink it, so no chain is broken. deleteItem then rejects
 * removals that are still referenced from logical classifications or logical lists.
 */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.db.MultilangDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.exceptions.UnexpectedResultException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.SysClassifUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

/**
 *
 * DAO свързан с SystemClassif
 *
 */
public class SystemClassifDAO extends MultilangDAO<SystemClassif> {

    /**
     * Binds the generic multilingual DAO to the SystemClassif entity and to the user passed in.
     */
    public SystemClassifDAO(ActiveUser user) {
        super(SystemClassif.class, user);
    }

    /**
     * Removes item and its subtree as of the start of dateSabitie's day. Values that started that
     * same day are deleted outright, and older ones are closed. Unless logic is true, it then
     * raises ObjectInUseException if any logical classification or logical list still points at a
     * removed code.
     */
    public void deleteItem(SystemClassif item, Date dateSabitie, boolean logic) throws DbErrorException, ObjectInUseException {

        List<Integer> deletedCodes = new ArrayList<>();
        List<Integer> closedCodes = new ArrayList<>();
        // Truncated to the start of the day, so the sameStartDate checks and the dateDo values
        // work on whole days.
        Date date = DateUtils.startDate(dateSabitie);

        // Loaded once, before any relinking, so the subtree below is taken from the pre-delete
        // state of the current values.
        List<SystemClassif> all = findByCodeClassif(item.getCodeClassif());

        try { // следващият елемент заема мястото на изтрития
            // The successor is the current sibling whose codePrev is this item's code. It inherits
            // the item's codePrev. Example: with the chain A→B→C, deleting B gives C codePrev = A.
            SystemClassif next = findByCodePrevParent(item.getCodeClassif(), item.getCode(), item.getCodeParent());
            if (next != null) {
                reorder(item.getCodePrev(), date, next, false);
            }

            List<SystemClassif> subtree = SysClassifUtils.getChildren(all, item.getCode(), item);
            for (SystemClassif x : subtree) {

                if (DateUtils.sameStartDate(x.getDateOt(), date)) { // ако е добавена в същия ден не я включваме в историята - изтриваме я
                    delete(x); // премахва я така сякаш никога не я е имало
                    deletedCodes.add(x.getCode());

                } else {
                    // Older values keep their history with dateDo set to the event date. Their
                    // codes are only reported later if a reference is still open after that date.
                    x.setDateDo(date);
                    save(x);
                    closedCodes.add(x.getCode());
                }
            }

        } catch (Exception e) {
            // Every failure here is wrapped, including a DbErrorException from reorder, and the
            // reference check is then never reached.
            throw new DbErrorException("Възникна грешка при изтриване на значение от системна класификация.", e);
        }

        if (logic) {
            return; // ако е логическа класификация, не проверяваме чуждите логически връзки
        }

        // проверяваме логическите класификации, които сочат към изтритите или затворените кодове
        String queryString = "select c.CODE_CLASSIF, c.CODE, 0 as T from SYSTEM_CLASSIF_OPIS o " +
                "inner join SYSTEM_CLASSIF c on c.CODE_CLASSIF = o.ID " +
                "where o.LOGICAL_SOURCE_ID = :CODE_CLASSIF and (c.CODE in (:DEL_IDS) or (c.CODE in (:CLO_IDS) and (c.DATE_DO is null or c.DATE_DO > :CURR_DATE))) " +
                "order by c.CODE_CLASSIF, c.CODE";

        // Each row is (referencing classification, code, 0). The literal 0 marks rows from logical
        // classifications, for the grouping loop below.
        Query query = createNativeQuery(queryString);
        query.setParameter("CODE_CLASSIF", item.getCodeClassif());
        // A single Integer.MAX_VALUE is bound in place of an empty list, so the IN clause always
        // has at least one value.
        query.setParameter("DEL_IDS", deletedCodes.isEmpty() ? Integer.MAX_VALUE : deletedCodes);
        query.setParameter("CLO_IDS", closedCodes.isEmpty() ? Integer.MAX_VALUE : closedCodes);
        query.setParameter("CURR_DATE", date);
        List<Object[]> result = query.getResultList();

        // връзки от логически списъци - по същия начин като горе
        queryString = "select distinct l.CODE_LIST, l.CODE_{0}, 1 as T from SYSLOGIC_LIST_OPIS o " +
                "inner join SYSLOGIC_LIST l on l.CODE_LIST = o.ID " +
                "where o.CODE_CLASSIF_{0} = :CODE_CLASSIF and (l.CODE_{0} in (:DEL_IDS) or (l.CODE_{0} in (:CLO_IDS) and (l.DATE_DO is null or l.DATE_DO > :CURR_DATE))) " +
                "order by l.CODE_LIST, l.CODE_{0}";

        query = createNativeQuery(MessageFormat.format(queryString, "VOD")); // връзки с ВОД
        query.setParameter("CODE_CLASSIF", item.getCodeClassif());
        query.setParameter("DEL_IDS", deletedCodes.isEmpty() ? Integer.MAX_VALUE : deletedCodes);
        query.setParameter("CLO_IDS", closedCodes.isEmpty() ? Integer.MAX_VALUE : closedCodes);
        query.setParameter("CURR_DATE", date);
        // Appended after all flag-0 rows, so list rows always follow classification rows. The loop
        // below relies on this to switch into list mode only once.
        result.addAll(query.getResultList());

        query = createNativeQuery(MessageFormat.format(queryString, "POD")); // връзки с ПОД
        query.setParameter("CODE_CLASSIF", item.getCodeClassif());
        query.setParameter("DEL_IDS", deletedCodes.isEmpty() ? Integer.MAX_VALUE : deletedCodes);
        query.setParameter("CLO_IDS", closedCodes.isEmpty() ? Integer.MAX_VALUE : closedCodes);
        query.setParameter("CURR_DATE", date);
        result.addAll(query.getResultList());

        if (result.isEmpty()) { // няма засечени логически връзки
            return;
        }

        // Encodes the references as groups of "container:code,code," separated by ";", with a
        // single "!" before the first list group. Trace: rows (5,10,0),(5,12,0),(7,3,1) give
        // "5:10,12,!7:3,".
        StringBuilder references = new StringBuilder();
        // Integer.MAX_VALUE means no group has been opened yet, so the first group gets no leading
        // ";".
        int current = Integer.MAX_VALUE;
        boolean listMode = false;
        for (Object[] row : result) {
            if (SearchUtils.asInteger(row[2]) > 0 && !listMode) {
                listMode = true;
                // Resetting current here keeps the first list group from getting a ";" after "!".
                // It also starts a new group even when its list id equals the last classification
                // id.
                current = Integer.MAX_VALUE;
                references.append("!");
            }
            int code = SearchUtils.asInteger(row[0]);
            if (current != code) {
                if (current != Integer.MAX_VALUE) {
                    references.append(";");
                }
                current = code;
                references.append(current);
                references.append(":");
            }
            references.append(SearchUtils.asInteger(row[1]));
            references.append(",");
        }
        if (references.length() > 0) {
            // The encoded reference string becomes the exception message for the caller.
            throw new ObjectInUseException(references.toString());
        }

    }

    /**
     * запис на значение (само значение) за системна класификация.
     *
     * @param item
     */
    public void doSimpleSave(SystemClassif item) throws DbErrorException {
        // A fresh tekst key is set before saving, so the translations are stored under it. Code,
        // dates, level and chain position are left as the caller set them, and no neighbour is
        // relinked.
        item.setTekstKey(generateTekstKey());
        save(item);
        saveTranslations(item);
    }

    public List<SystemClassif> filterByCodeClassif(int codeClassif, int lang) throws DbErrorException {
        try {
            // Only current rows are read. The inner join drops values that have no text in the
            // requested language. Rows are mapped through the named result mapping
            // filterByCodeClassif. Parameter 1 is the classification and parameter 2 is the
            // language.
            Query query = createNativeQuery("select c.ID, c.CODE, c.CODE_CLASSIF, c.CODE_PREV, c.CODE_PARENT, m.TEKST, c.CODE_EXT, c.LEVEL_NUMBER " +
                    "from SYSTEM_CLASSIF c inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = c.TEKST_KEY where c.CODE_CLASSIF = ? and m.LANG = ? and c.DATE_DO is null", "filterByCodeClassif");
            query.setParameter(1, codeClassif);
            query.setParameter(2, lang);
            return query.getResultList();
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при извличане на значения на системна класификация.", e);
        }
    }

    /**
     * Търси актуалното значение по код
     *
     * @param codeClassif
     * @param code
     * @param allData
     * @return
     */
    public SystemClassif findByCode(int codeClassif, int code, boolean allData) throws DbErrorException {
        // Closed versions are ignored. Without a current version the result is null. If several
        // rows match, the first one returned is used.
        Query query
                = createQuery("from SystemClassif x where x.codeClassif = ?1 and x.code = ?2 and x.dateDo is null");

        query.setParameter(1, codeClassif);
        query.setParameter(2, code);
        List<SystemClassif> list = query.getResultList();
        SystemClassif sc = list.isEmpty() ? null : list.get(0);
        if (sc != null && allData) {
            setTranslations(sc); // зарежда преводите
        }
        return sc;
    }

    public Date findMaxDate(int codeClassif) throws DbErrorException {
        Date date = null;

        try {
            Query query
                    = createQuery("select max (x.dateOt) as maxDate from SystemClassif x where x.codeClassif = ?1");
            query.setParameter(1, codeClassif);
            date = SearchUtils.asDate(query.getSingleResult());
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при определяне на последна дата на промяна на системна класификация.", e);
        }

        // An empty classification gives a null maximum, which becomes DateUtils.systemMinDate().
        // Any other value is truncated to the start of its day.
        return date == null ? DateUtils.systemMinDate() : DateUtils.startDate(date);
    }

    /**
     * Връща записи от SystemClassif за конкретна класификация
     *
     * @param codeClassif код на класификацията
     * @param lang език за извличане на значенията на класификацията
     * @return
     */
    public List<SystemClassif> getFullClassif(int codeClassif, int lang) throws DbErrorException {

        try {

            // Returns every version, closed ones too. The left join keeps values that have no text
            // in lang, and their tekst is null. Note the column order: index 2 is CODE_PREV and
            // index 3 is CODE_PARENT.
            Query query = createNativeQuery("select c.ID, c.CODE, c.CODE_PREV, c.CODE_PARENT, m.TEKST, c.CODE_EXT, c.LEVEL_NUMBER, c.CODE_CLASSIF"
                    + ", c.DATE_OT, c.DATE_DO, c.DOP_INFO, c.DATE_REG, c.DATE_LAST_MOD from SYSTEM_CLASSIF c "
                    + "left outer join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = c.TEKST_KEY and m.LANG = ? "
                    + "where c.CODE_CLASSIF = ?");
            query.setParameter(1, lang);
            query.setParameter(2, codeClassif);

            List<Object[]> rez = query.getResultList();

            List<SystemClassif> classif = new ArrayList<>();

            for (Object[] row : rez) {
                SystemClassif item = new SystemClassif();
                item.setId(SearchUtils.asInteger(row[0]));
                item.setCode(SearchUtils.asInteger(row[1]));
                // The classification comes from the parameter, not from column 7.
                item.setCodeClassif(codeClassif);
                item.setCodeExt(SearchUtils.asString(row[5]));
                item.setCodeParent(SearchUtils.asInteger(row[3]));
                item.setCodePrev(SearchUtils.asInteger(row[2]));
                item.setDateOt(SearchUtils.asDate(row[8]));
                item.setDateDo(SearchUtils.asDate(row[9]));
                item.setDopInfo(SearchUtils.asString(row[10]));
                item.setLevelNumber(SearchUtils.asInteger(row[6]));
                item.setTekst(SearchUtils.asString(row[4]));
                item.setDateReg(SearchUtils.asDate(row[11]));
                item.setDateLastMod(SearchUtils.asDate(row[12]));
                classif.add(item);
            }

            return classif;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при извличане на значения на системна класификация.", e);
        }
    }

    /**
     * Премества значение на нова позиция в йерархията
     *
     * @param item
     * @param prev
     * @param parent
     * @param dateSabitie
     * @param lastChild последния приет наследник- ако има
     */
    public void moveItem(SystemClassif item, int prev, int parent, Date dateSabitie, SystemClassif lastChild) throws DbErrorException {
        // Nothing is written when parent and predecessor are unchanged. When lastChild is given,
        // item itself stays in place and only its direct children are moved under parent after
        // prev, with lastChild closing the moved block.
        if (item.getCodeParent() == parent && item.getCodePrev() == prev) {
            return; // позицията не е променена
        }

        Date date = DateUtils.startDate(dateSabitie);
        List<SystemClassif> all = findByCodeClassif(item.getCodeClassif());

        try {
            // подреждаме елементите в текущото ниво
            SystemClassif oldNext = lastChild == null
                    ? findByCodePrevParent(item.getCodeClassif(), item.getCode(), item.getCodeParent()) : null;
            // Looked up before item is relinked. Afterwards, item itself would have codePrev =
            // prev under parent and would be returned instead.
            SystemClassif newNext = findByCodePrevParent(item.getCodeClassif(), prev, parent);
            SystemClassif newParent = findByCode(item.getCodeClassif(), parent, false);

            // затваряме празнината на старото място
            if (oldNext != null) {
                reorder(item.getCodePrev(), date, oldNext, false);
            }

            // преподреждаме нодата на нейното ново място
            if (newNext != null) {
                // The value that used to follow prev now follows the end of the moved block. That
                // end is item itself, or lastChild when children are moved.
                reorder(lastChild == null ? item.getCode() : lastChild.getCode(), date, newNext, false); // на следващия след нея даваме последния от децата ѝ, или самата нея
            }

            // пресмятаме разликата в нивото заради преместването
            int newLevel = newParent != null ? newParent.getLevelNumber() + 1 : 1;
            int diffLevels = newLevel - item.getLevelNumber();

            if (lastChild == null) {
                item.setLevelNumber(newLevel);
                item.setCodeParent(parent);
                // reorder also saves the new level and parent set just above. For a version from
                // an earlier day, that becomes a new version and the old row keeps its database
                // values.
                reorder(prev, date, item, false);
            } // поставяме го на новата позиция след prev

            if (diffLevels != 0 || lastChild != null) // ако има разлика в нивото или се местят наследниците
            { // обновяваме нивото на всички наследници
                // The descendants come from the list loaded at the start, so their codePrev values
                // are the pre-move ones. Each one is passed to reorder to record its level, or its
                // parent, under the event date.
                List<SystemClassif> children = SysClassifUtils.getChildren(all, item.getCode(), null);
                for (SystemClassif x : children) {
                    x.setLevelNumber(x.getLevelNumber() + diffLevels);
                    int newPrev = x.getCodePrev(); // запазваме предишния елемент
                    // Only direct children are re-parented. Only the one at the head of its chain
                    // (codePrev 0) is hooked after prev. The others keep their order behind it.
                    if (lastChild != null && x.getCodeParent() == item.getCode()) // преките наследници се прехвърлят към новия родител
                    {
                        x.setCodeParent(parent);
                        if (x.getCodePrev() == 0) {
                            newPrev = prev;
                        } // първият наследник застава след prev
                    }
                    reorder(newPrev, date, x, false);
                }
            }

        } catch (DbErrorException e) {
            throw e;
        } catch (Exception e) {
            // DbErrorException passes through unchanged. Any other error, such as
            // CloneNotSupportedException from reorder, is wrapped.
            throw new DbErrorException("Възникна грешка при премесвтване на значение от системна класификация.", e);
        }
    }

    /**
     * запис на значение Системна класификация, преподрежда редиците при добавяне
     * в средата
     *
     * @param item
     * @param dateSabitie
     * @param logic
     */
    public void saveItem(SystemClassif item, Date dateSabitie, boolean logic) throws DbErrorException {

        Date date = DateUtils.startDate(dateSabitie);
        // The level is one more than the current parent's level. It stays 1 for top-level values
        // or when no current parent is found.
        int level = 1;

        try {
            if (item.getCodeParent() != 0) {
                SystemClassif parent = findByCode(item.getCodeClassif(), item.getCodeParent(), false);
                if (parent != null) {
                    level += parent.getLevelNumber();
                }
            }

            // Fetched before save. After saving, the new item has the same parent and codePrev and
            // could be returned as its own successor.
            SystemClassif next = findByCodePrevParent(item.getCodeClassif(), item.getCodePrev(), item.getCodeParent());
            item.setDateOt(date);
            item.setDateDo(null);
            item.setLevelNumber(level);

            if (logic) {
                // A logical value keeps the code the caller chose and gets tekst key 0. No
                // translations are saved; getFullClassifLogical takes its text from the source
                // classification.
                item.setTekstKey(0);
            } else { // генерираме текстов ключ и код
                item.setTekstKey(generateTekstKey());
                item.setCode(generateCode(item.getCodeClassif()));
            }

            save(item);
            if (!logic) {
                saveTranslations(item);
            }

            if (next != null) {
                // The former successor of codePrev now follows the new item. Example: with A→C,
                // inserting B after A relinks C to B.
                reorder(item.getCode(), date, next, false);
            }

        } catch (DbErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при добавяне на значение на системна класификация.", e);
        }
    }

    /**
     * Промяна на значение. При запазване на история и различна дата се създава
     * нова версия, иначе се променя текущата.
     *
     * @param item
     * @param dateSabitie
     * @param keepHistory
     */
    public void updateItem(SystemClassif item, Date dateSabitie, boolean keepHistory) throws DbErrorException {
        // A new version is created only when history is kept and the event day differs from the
        // current version's start day. Otherwise the row and its translations are updated in
        // place.
        if (keepHistory && !DateUtils.sameStartDate(item.getDateOt(), dateSabitie)) {
            // нова версия с нов текстов ключ
            try {
                // Passing item's own codePrev keeps its position. reorder closes the old row and
                // inserts a copy with a new tekst key and saved translations.
                reorder(item.getCodePrev(), DateUtils.startDate(dateSabitie), item, true);
            } catch (DbErrorException e) {
                throw e;
            } catch (Exception e) {
                throw new DbErrorException("Възникна грешка при промяна на значение от системна класификация.", e);
            }
        } else {
            SystemClassif merged = save(item);
            // updateTranslations receives both the submitted item and the entity returned by save.
            updateTranslations(item, merged);
        }
    }

    /**
     * добавя ново значение в края на първо ниво
     * @param codeClassif
     * @param tekstList
     * @param dopInfo
     * @param extCode
     * @return
     */
    public Integer addNewItem(Integer codeClassif, List<Multilang> tekstList, String dopInfo, String extCode)
            throws DbErrorException, UnexpectedResultException {

        // 0 means the head of the chain; it applies when the classification has no current
        // top-level values.
        int codePrev = 0;

        Query query = createQuery("select x from SystemClassif x where x.codeClassif = ?1 and x.codeParent = 0 and x.dateDo is null")
                .setParameter(1, codeClassif);
        List<SystemClassif> firstLevelItems = query.getResultList();

        if (!firstLevelItems.isEmpty()) { // сортираме по подредбата
            // Sorted along the codePrev chain, so the last element is the current tail of the
            // first level.
            SysClassifUtils.doSortClassifPrev(firstLevelItems);
            codePrev = firstLevelItems.get(firstLevelItems.size() - 1).getCode(); // новото значение застава след последното
        }

        SystemClassif item = new SystemClassif();
        item.setCodeClassif(codeClassif);
        item.setCodeParent(0);
        item.setLevelNumber(1);
        item.setCodePrev(codePrev);
        item.setCodeExt(extCode);
        item.setDopInfo(dopInfo);
        item.getTranslations().addAll(tekstList);

        // With logic false, saveItem generates the code and tekst key. item.getCode() below
        // therefore returns the generated code.
        saveItem(item, new Date(), false);

        return item.getCode();

    }

    /**
     * определяне на следващо значение
     *
     * @param codeClassif - код на системна класификация,
     */
    protected int generateCode(int codeClassif) throws DbErrorException {
        try {
            // The maximum covers all versions, closed ones too, so codes of closed values are not
            // reused. A classification with no rows yields a null maximum and starts at 1.
            Query query = createNativeQuery("select max (CODE) as MAX_CODE from SYSTEM_CLASSIF where CODE_CLASSIF = ?");
            query.setParameter(1, codeClassif);
            Integer max = SearchUtils.asInteger(query.getSingleResult());
            return max == null ? 1 : max + 1;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при генериране на следващ код за класификация.", e);
        }
    }

    @Override
    protected String getMultilangTableName() {
        // Names the translation table; the native queries in this class join the same table.
        return "SYSCLASSIF_MULTILANG";
    }

    @Override
    protected boolean isDeleteTranslationsAllowed(SystemClassif entity) {

        // Versions created by reorder without newTekst share the old tekst key. Translations may
        // be removed only when no other row (another ID) uses the same key.
        Query check = createNativeQuery("select count (c.ID) as cnt from SYSTEM_CLASSIF c "
                + "inner join SYSCLASSIF_MULTILANG m on c.TEKST_KEY = m.TEKST_KEY where c.ID <> ? and m.TEKST_KEY = ?");
        check.setParameter(1, entity.getId());
        check.setParameter(2, entity.getTekstKey());
        int count = SearchUtils.asInteger(check.getSingleResult());
        return (count == 0);
    }

    @Override
    protected boolean isSpecificTranslations() {
        return true;
    }

    List<SystemClassif> findByCodeClassif(int codeClassif) {
        // Returns only current versions of the classification, in no particular order.
        Query query = createQuery("from SystemClassif x where x.codeClassif = ?1 and x.dateDo is null");
        query.setParameter(1, codeClassif);
        return query.getResultList();
    }

    SystemClassif findByCodePrevParent(int codeClassif, int codePrev, int codeParent) {
        // Parameter 2 is bound to codeParent and parameter 3 to codePrev. The result is the
        // current sibling that follows codePrev, or null when that position is the tail.
        Query query = createQuery("from SystemClassif x where x.codeClassif = ?1 and x.codeParent = ?2 and x.codePrev = ?3 and x.dateDo is null");
        query.setParameter(1, codeClassif);
        query.setParameter(2, codeParent);
        query.setParameter(3, codePrev);
        List<SystemClassif> list = query.getResultList();

        return list.isEmpty() ? null : list.get(0);
    }

    // копира значение от класификация източник с нов текстов ключ
    void saveFromSource(SystemClassif source, Integer codeClassif) throws DbErrorException {

        try {
            // The copy keeps the source's code, chain and dates. Clearing the id makes save insert
            // a new row. The new tekst key keeps the copy's translations apart from the source's.
            SystemClassif item = source.clone();
            item.setId(null);
            item.setCodeClassif(codeClassif);
            item.setTekstKey(generateTekstKey());
            save(item);
            saveTranslations(item);
        } catch (DbErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при запис на значение от класификация източник.", e);
        }
    }

    /**
     * Преподреждане на мястото (позицията във веригата)
     *
     * @param codePrev - кода на предишния елемент
     * @param date
     * @param item
     * @param newTekst
     * @throws com.ib.system.exceptions.DbErrorException
     * @throws java.lang.CloneNotSupportedException
     */
    private void reorder(int codePrev, Date date, SystemClassif item, boolean newTekst) throws DbErrorException, CloneNotSupportedException {

        // Same-day versions are edited directly, so several changes on one day leave a single
        // history row.
        if (DateUtils.sameStartDate(item.getDateOt(), date)) { // версия от същия ден - променяме я директно
            item.setCodePrev(codePrev);
            save(item);

        } else { // трябва да добавим ред
            // Cloned first, so any unsaved changes on item, such as a new level or parent, go into
            // the new version.
            SystemClassif newItem = item.clone();

            // Reloaded and refreshed from the database. This way, closing the old version stores
            // its original values rather than the in-memory changes already copied to newItem.
            item = findById(item.getId()); // старата версия остава със стойностите си от базата
            getEntityManager().refresh(item);
            item.setDateDo(date); // затваряме стария
            save(item);

            // A null id makes save insert the copy as a new history row, starting at date and
            // open-ended.
            newItem.setId(null); // нов запис в историята
            newItem.setDateOt(date);
            newItem.setDateDo(null);
            newItem.setCodePrev(codePrev);

            // Only updateItem asks for a new key. Versions made for relinking share the old key
            // and its translations.
            if (newTekst) { // нов текстов ключ за новата версия
                newItem.setTekstKey(generateTekstKey());
            }
            save(newItem);
            if (newTekst) {
                saveTranslations(newItem);
            }
        }

    }

    /**
     * Извлича версиите на логическата класификация с текст от
     * логическия източник
     *
     * @param codeClassif
     * @param lang
     * @param logicalSourceId
     * @return
     * @throws DbErrorException
     */
    public List<SystemClassif> getFullClassifLogical(int codeClassif, int lang, Integer logicalSourceId) throws DbErrorException {
        try {
            // For each version c of the logical classification, row p is the source version of the
            // same code with the latest dateOt not after c's dateDo, or the latest one overall
            // when c is open. Text, CODE_EXT and DOP_INFO come from p; structure and dates come
            // from c. Codes missing from the source are dropped by the inner join.
            Query query = createNativeQuery("select distinct c.ID, c.CODE, c.CODE_PREV, c.CODE_PARENT, m.TEKST, p.CODE_EXT, c.LEVEL_NUMBER, c.CODE_CLASSIF"
                    + ", c.DATE_OT, c.DATE_DO, p.DOP_INFO, c.DATE_REG, c.DATE_LAST_MOD from SYSTEM_CLASSIF c "
                    + "inner join system_classif p on p.code = c.code"
                    + "\t\tand p.date_ot = (select max(v.date_ot) from system_classif v "
                    + "where v.code = p.code and v.code_classif = p.code_classif and (v.date_ot <= c.date_do or c.date_do is null)) "
                    + "left outer join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = p.TEKST_KEY and m.LANG = ?1 "
                    + "where c.CODE_CLASSIF = ?2 and p.code_classif = ?3");
            // Parameters: 1 is the language, 2 is the logical classification, 3 is the source
            // classification.
            query.setParameter(1, lang);
            query.setParameter(2, codeClassif);
            query.setParameter(3, logicalSourceId);

            List<Object[]> rez = query.getResultList();

            List<SystemClassif> classif = new ArrayList<>();

            for (Object[] row : rez) {
                SystemClassif item = new SystemClassif();
                item.setId(SearchUtils.asInteger(row[0]));
                item.setCode(SearchUtils.asInteger(row[1]));
                item.setCodeClassif(codeClassif);
                item.setCodeExt(SearchUtils.asString(row[5]));
                item.setCodeParent(SearchUtils.asInteger(row[3]));
                item.setCodePrev(SearchUtils.asInteger(row[2]));
                item.setDateOt(SearchUtils.asDate(row[8]));
                item.setDateDo(SearchUtils.asDate(row[9]));
                item.setDopInfo(SearchUtils.asString(row[10]));
                item.setLevelNumber(SearchUtils.asInteger(row[6]));
                item.setTekst(SearchUtils.asString(row[4]));
                item.setDateReg(SearchUtils.asDate(row[11]));
                item.setDateLastMod(SearchUtils.asDate(row[12]));
                classif.add(item);
            }

            return classif;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при извличане на значения на системна (логическа) класификация.", e);
        }
    }

}
