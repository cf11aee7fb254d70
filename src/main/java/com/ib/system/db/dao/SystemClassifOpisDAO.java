/*
 * Manages classification descriptions (SystemClassifOpis) and, through SystemClassifDAO, the items
 * that belong to them, with translated names kept in SYSCLASSIF_MULTILANG under a shared text key.
 * Deleting first checks other descriptions and logic lists for references, then removes the items
 * and finally the description. Export loads a classification with its items and translations, adds
 * the logical classifications built on it, and writes them to XML with JAXB. Import reads that XML
 * back and replaces the stored items of each classification it contains. The remaining methods are
 * native-SQL searches used for picking, validating and syncing classifications.
 */
package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.MultilangDAO;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifContainer;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.hibernate.query.NativeQuery;
import org.hibernate.type.TimestampType;

/**
 * DAO for {@link SystemClassifOpis}
 */
public class SystemClassifOpisDAO extends MultilangDAO<SystemClassifOpis> {

    /**
     * The active user is handed to the base DAO and to every SystemClassifDAO this class creates,
     * so item changes run under the same user.
     */
    public SystemClassifOpisDAO(ActiveUser user) {
        super(SystemClassifOpis.class, user);
    }

    /**
     * Изтрива {@link SystemClassifOpis} и всички негови {@link SystemClassif}.
     */
    @Override
    public void delete(SystemClassifOpis classif) throws DbErrorException, ObjectInUseException {
        if (!classif.isDynamic() && !classif.isLogical()) {  // динамичните и логическите номенклатури не се проверяват за използване
            // The union has two groups of referencing ids: T=0 rows are descriptions that use this
            // classification as their logical source, and T=1 rows are logic lists that use it as
            // their upper or lower classification. Ordering by T puts every T=0 row before any T=1
            // row, which the loop below relies on.
            String queryString = "select X.* from (" +
                    "select o.ID as CODE, 0 as T from SYSTEM_CLASSIF_OPIS o where o.LOGICAL_SOURCE_ID = :CODE_CLASSIF " +
                    "union " +
                    "select distinct o.ID as CODE, 1 as T from SYSLOGIC_LIST_OPIS o " +
                    "where o.CODE_CLASSIF_VOD = :CODE_CLASSIF or o.CODE_CLASSIF_POD = :CODE_CLASSIF " +
                    ") X order by X.T";
            Query query = createNativeQuery(queryString);
            query.setParameter("CODE_CLASSIF", classif.getId());

            List<Object[]> result = query.getResultList();
            StringBuilder references = new StringBuilder();
            // listMode turns on at the first T=1 row, so "!" is written at most once and only when
            // some T=0 ids came before it. Example: sources 5 and 7 and list 12 give "5,7,!12,". A
            // list alone, 12, gives "12,".
            boolean listMode = false;
            for (Object[] row : result) {
                if (SearchUtils.asInteger(row[1]) > 0 && !listMode) {
                    listMode = true;
                    if (references.length() > 0) {
                        references.append("!");
                    }
                }
                references.append(SearchUtils.asInteger(row[0]));
                references.append(",");
            }
            // The exception message is this encoded id string; when nothing refers to the
            // classification, deletion goes on.
            if (references.length() > 0) {
                throw new ObjectInUseException(references.toString());
            }
        }

        // Each item is deleted through SystemClassifDAO.delete rather than in bulk, and only after
        // all items are gone is the description itself removed.
        SystemClassifDAO classifDAO = new SystemClassifDAO(getUser());
        Query query = createQuery("from SystemClassif x where x.codeClassif = ?1");
        query.setParameter(1, classif.getId());
        List<SystemClassif> items = query.getResultList();
        for (SystemClassif item : items) {
            classifDAO.delete(item);
        }
        super.delete(classif);
    }

    public void doSimpleSave(SystemClassifOpis item) throws DbErrorException {
        // A fresh text key is set before save so that saveTranslations, which must run after save,
        // stores the names under the same key as the new row.
        item.setTekstKey(generateTekstKey());
        save(item);
        saveTranslations(item);
    }

    /**
     * Експортира в XML класификацията и зависимите от нея логически класификации.
     */
    public String exportSystemClassif(int codeClassif, BaseSystemData sd, Integer userId) throws DbErrorException, JAXBException {
        // An unknown code returns null from load, and the export then returns null instead of an
        // empty container.
        SystemClassifOpis mainClassif = load(codeClassif);
        if (mainClassif == null) {
            return null;
        }

        ArrayList<SystemClassifOpis> list  = new ArrayList<SystemClassifOpis>();
        list.add(mainClassif);

        // Dependent classifications are found in the cached list from BaseSystemData in the
        // default language, not in the database. The null check is needed because comparing a null
        // source id with the int code would throw while unboxing.
        for (SystemClassifOpis tek : sd.getAllClassifications(SysConstants.CODE_DEFAULT_LANG)) {
            if (tek.getLogicalSourceId()!=null && tek.getLogicalSourceId() == codeClassif) {
                SystemClassifOpis tekDep = load(tek.getId());
                list.add(tekDep);
            }
        }

        SystemClassifContainer container = new SystemClassifContainer();
        container.setDateExport(new Date());
        container.setUserId(userId);
        container.setClassifications(list);
        // The count is main plus dependents. Example: classification 40 with two logical
        // classifications built on it gives 3.
        container.setNumberOfClassifications(container.getClassifications().size());
        return marshallOpisClassif(container);
    }

    /**
     * Връща номенклатури по част от наименованието или по код
     * name - част от наименованието или код на номенклатурата
     * onlyClassic - само класически номенклатури (нединамични и нелогически)
     *
     * Търсенето е само на езика по подразбиране.
     */
    public List<SystemClassifOpis> filterByName(String name, boolean onlyClassic, BaseSystemData systemData)
            throws DbErrorException {
        try {
            // The setting is a comma-separated list of ids to hide, for example "1,15,22". Any
            // part that is not a plain integer, including one with spaces, throws and is reported
            // as DbErrorException by the catch below. Without the setting, only id 1 is hidden.
            String setting = systemData.getSettingsValue("system.hiddenClassifications");
            List<Integer> hiddenClassifList;
            if (setting != null) {
                String[] ids = setting.split(",");
                hiddenClassifList = new ArrayList<>(ids.length);
                for (String id : ids) {
                    hiddenClassifList.add(Integer.valueOf(id));
                }
            } else {
                hiddenClassifList = Arrays.asList(1);
            }

            StringBuilder queryString = new StringBuilder("select o.ID, m.TEKST, o.ABC_SORT, o.USER_EDITABLE " +
                    ",o.DNAMIC, o.LOGICAL, o.EXTRNAL from SYSTEM_CLASSIF_OPIS o " +
                    "inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY " +
                    "where o.ID NOT IN (:hiddenClassifList) and m.LANG =:LANG");
            // A name that parses as an integer searches by id; any other non-empty name searches
            // by text. Example: "42" adds o.id = 42, and "bank" adds UPPER(m.TEKST) like the
            // uppercased incomplete("bank"). An empty name adds neither filter and lists all
            // visible classifications.
            boolean filled = !SearchUtils.isEmpty(name);
            Integer codeClassif = null;
            if (filled) {
                try {
                    codeClassif = Integer.valueOf(name);
                    filled = false;
                } catch (Exception e) {
                    filled = true;
                }
            }
            if (filled) {
                queryString.append(" and UPPER (m.TEKST) like :TEKST");
            } else if (codeClassif != null) {
                queryString.append(" and o.id =:CODE_CLASSIF ");
            }
            if (onlyClassic) {
                queryString.append(" and o.DNAMIC =:DNAMIC and o.LOGICAL =:LOGICAL");
            }
            queryString.append(" ORDER BY o.ID");
            // The same conditions are checked again when binding, so every placeholder appended
            // above gets a value. Rows are shaped by the "filterByName" result mapping.
            Query query = createNativeQuery(queryString.toString(), "filterByName");
            query.setParameter("hiddenClassifList", hiddenClassifList);
            query.setParameter("LANG", SysConstants.CODE_DEFAULT_LANG);
            if (filled) {
                query.setParameter("TEKST", SearchUtils.incomplete(name).toUpperCase());
            } else if (codeClassif != null) {
                query.setParameter("CODE_CLASSIF", codeClassif);
            }
            if (onlyClassic) {
                query.setParameter("DNAMIC", Boolean.FALSE);
                query.setParameter("LOGICAL", Boolean.FALSE);
            }
            return query.getResultList();
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при търсене на системна класификация.", e);
        }
    }


    public List<SystemClassifOpis> filterClassifForLogicOpis() throws DbErrorException {
        // The boolean literals written straight into the SQL depend on the database vendor:
        // true/false on PostgreSQL and 1/0 otherwise. EXTRNAL and LOGICAL are bound as parameters
        // instead. The result keeps non-logical classifications that are either non-dynamic, or
        // dynamic but not external, named in the user's language and sorted by name.
        String rdbms = JPA.getUtil().getDbVendorName();
        String bTrue = "1";
        String bFalse = "0";
        if ("POSTGRESQL".equals(rdbms)) {
            bTrue = "true";
            bFalse = "false";
        }
        try {
            StringBuilder queryString = new StringBuilder("select o.ID, m.TEKST, o.ABC_SORT, o.USER_EDITABLE, o.DNAMIC, o.LOGICAL, o.EXTRNAL from SYSTEM_CLASSIF_OPIS o " +
                    "inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = o.TEKST_KEY where m.LANG =:LANG");
            queryString.append(" and (o.DNAMIC="+ bFalse +" or (o.DNAMIC="+ bTrue +" and o.EXTRNAL=:EXTRNAL)) and o.LOGICAL =:LOGICAL");
            queryString.append(" ORDER BY m.TEKST");
            Query query = createNativeQuery(queryString.toString(), "filterByName");
            query.setParameter("LANG", getUserLang());
            query.setParameter("EXTRNAL", Boolean.FALSE);
            query.setParameter("LOGICAL", Boolean.FALSE);
            return query.getResultList();
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при търсене на системна класификация.", e);
        }
    }

    /**
     * Each result is a pair {code, kind}: kind 0 is a classification from SYSTEM_CLASSIF and kind
     * 1 is a logic list from SYSLOGIC_LIST. A code is returned when its newest change is later
     * than the matching argument, where a row's change time is DATE_LAST_MOD, or DATE_REG when
     * that is null. All classification pairs come before all list pairs.
     */
    public List<int[]> findClassifModifiedList(Date maxH2timeClasif, Date maxH2timeLogical) {
        List<int[]> result = new ArrayList<>();
        String sql = " select c.CODE_CLASSIF from SYSTEM_CLASSIF c "
                + "group by c.CODE_CLASSIF "
                + "having max (case when c.DATE_LAST_MOD is null then c.DATE_REG else c.DATE_LAST_MOD end) > :maxH2time";
        // The query is unwrapped to Hibernate's NativeQuery so the Date can be bound with
        // TimestampType, which keeps the time of day in the comparison.
        List<Object> classif = getEntityManager().createNativeQuery(sql).unwrap(NativeQuery.class)
                .setParameter("maxH2time", maxH2timeClasif, TimestampType.INSTANCE)
                .getResultList();
        if (classif.size() > 0) {
            for (Object row : classif) {
                result.add(new int[] { SearchUtils.asInteger(row), 0 });
            }
        }
        sql = " select c.CODE_LIST from SYSLOGIC_LIST c "
                + "group by c.CODE_LIST "
                + "having max (case when c.DATE_LAST_MOD is null then c.DATE_REG else c.DATE_LAST_MOD end) > :maxH2time";
        List<Object> logical = getEntityManager().createNativeQuery(sql).unwrap(NativeQuery.class)
                .setParameter("maxH2time", maxH2timeLogical, TimestampType.INSTANCE)
                .getResultList();
        if (logical.size() > 0) {
            for (Object row : logical) {
                result.add(new int[] { SearchUtils.asInteger(row), 1 });
            }
        }
        return result;
    }

    public void importSystemClassif(String message, BaseSystemData sd, Integer userId) throws JAXBException, DbErrorException {
        // A null message is ignored; malformed XML surfaces as JAXBException from unmarshalling.
        if (message == null) {
            return;
        }
        SystemClassifContainer container = unmarshallOpisClassif(message);
        importSystemClassif(container, sd, userId);
    }

    public void importSystemClassif(SystemClassifContainer container, BaseSystemData sd, Integer userId) throws JAXBException, DbErrorException {

        if (container == null) {
            return;
        }

        // Only the items of each imported classification are replaced here; the description rows
        // themselves are not written. Null entries in the container are skipped.
        for (SystemClassifOpis opis : container.getClassifications()) {
            if (opis == null) {
                continue ;
            }

            // Translations are deleted first, because the subselect finds their text keys through
            // SYSTEM_CLASSIF rows. If the items were deleted first, those translations could no
            // longer be reached.
            Query q = JPA.getUtil().getEntityManager().createNativeQuery("delete from  SYSCLASSIF_MULTILANG where TEKST_KEY in (select TEKST_KEY from SYSTEM_CLASSIF where CODE_CLASSIF = :CC)") ;
            q.setParameter("CC", opis.getId());
            q.executeUpdate();

            q = JPA.getUtil().getEntityManager().createNativeQuery("delete from  SYSTEM_CLASSIF where CODE_CLASSIF = :CC") ;
            q.setParameter("CC", opis.getId());
            q.executeUpdate();

            SystemClassifDAO sdao = new SystemClassifDAO(getUser());
            for (SystemClassif item : opis.getItems()) {
                // The id and the text keys of the item and its translations are cleared, so the
                // saved rows do not carry the identifiers from the exported data.
                item.setId(null);
                item.setTekstKey(0);
                for (Multilang lang : item.getTranslations()) {
                    lang.setTekstKey(0);
                }
                sdao.doSimpleSave(item);
            }
        }
    }

    /**
     * Зарежда {@link SystemClassifOpis} заедно с неговите {@link SystemClassif} и преводите им.
     */
    public SystemClassifOpis load(int codeClassif) throws DbErrorException {
        SystemClassifOpis opis = findById(codeClassif);
        if (opis == null) {
            return null;
        }
        SystemClassifDAO classifDAO = new SystemClassifDAO(getUser());
        // Translations are loaded item by item so that an export carries the names in every
        // language.
        List<SystemClassif> items = classifDAO.findByCodeClassif(codeClassif);
        for (SystemClassif item : items) {
            classifDAO.setTranslations(item);
        }
        opis.setItems(items);
        return opis;
    }

    public String marshallOpisClassif(SystemClassifContainer container) throws JAXBException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        JAXBContext jc = JAXBContext.newInstance(SystemClassifContainer.class);
        Marshaller m = jc.createMarshaller();
        // The output is indented and declared UTF-8, and the bytes are decoded with the same
        // charset so the returned string matches the declaration.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        m.marshal(container, os);
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Създава класификация чрез копиране на съдържанието на друга класификация
     */
    public void saveFromSourceClassif(SystemClassifOpis classif, int source, boolean full) throws DbErrorException {
        // Clearing the id makes doSimpleSave store the copy as a new description with its own text
        // key. The id it gets is then the target code for the copied items.
        classif.setId(null);
        doSimpleSave(classif);

        try {
            StringBuilder queryString = new StringBuilder("select x.id from SystemClassif x where x.codeClassif = ?1");
            // When full is false, only items without a dateDo are copied; when true, items with an
            // end date are copied as well.
            if (!full) {
                queryString.append(" and x.dateDo is null");
            }
            Query query = createQuery(queryString.toString());
            query.setParameter(1, source);
            SystemClassifDAO itemDao = new SystemClassifDAO(getUser());
            List<Integer> ids = query.getResultList();
            for (Integer id : ids) {
                itemDao.saveFromSource(itemDao.findById(id), classif.getId());
            }
        } catch (DbErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при създаване на класификация чрез копиране на съдържание " +
                    "от класификация.", e);
        }
    }

    public SystemClassifContainer unmarshallOpisClassif(String message) throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(SystemClassifContainer.class);
        Unmarshaller u = jc.createUnmarshaller();
        // DTD и външни entity не се допускат
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        try {
            // Unmarshalling goes through a StAX reader so the factory settings above apply to the
            // parse; a stream error is rethrown as JAXBException to match the method's contract.
            XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(message));
            return (SystemClassifContainer) u.unmarshal(xsr);
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    @Override
    protected String getMultilangTableName() {
        // The base class stores and reads translations of descriptions in this table.
        return "SYSCLASSIF_MULTILANG";
    }

    /**
     * Returns true when a classification with the same name, ignoring case, already exists in the
     * given language. When idEditOpis is set, that classification is left out so it is not matched
     * against itself. Example: renaming id 5 to "Banks" is true only if another id has "Banks". An
     * empty name returns false without a query.
     */
    public boolean equalsNameClassif(String name, Integer idEditOpis, Integer lang) throws DbErrorException {
        try {
            if (SearchUtils.isEmpty(name)) {
                return false;
            }
            StringBuilder queryString = new StringBuilder("SELECT 1 FROM SYSTEM_CLASSIF_OPIS O INNER JOIN SYSCLASSIF_MULTILANG M ON M.TEKST_KEY = O.TEKST_KEY where M.LANG =:LANG");
            queryString.append(" AND UPPER (M.TEKST) like :TEKST ");
            if (idEditOpis != null) {
                queryString.append(" AND O.ID <>:IDEDIT ");
            }
            Query query = createNativeQuery(queryString.toString());
            query.setParameter("LANG", lang);
            query.setParameter("TEKST",  SearchUtils.exactly(name).toUpperCase());
            if (idEditOpis != null) {
                query.setParameter("IDEDIT", idEditOpis);
            }
            List<Object[]> result = query.getResultList();
            if (result == null || result.size() <= 0) {
                return false;
            }

            return true;
        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при проверка на наименование на системна класификация.", e);
        }
    }

}
