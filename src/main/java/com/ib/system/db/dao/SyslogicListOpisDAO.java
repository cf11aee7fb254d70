package com.ib.system.db.dao;

import com.ib.system.ActiveUser;
import com.ib.system.BaseSystemData;
import com.ib.system.db.JPA;
import com.ib.system.db.MultilangDAO;
import com.ib.system.db.dto.LogicalListContainer;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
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

/**
 * DAO for logical list headers (SYSLOGIC_LIST_OPIS). Their multilingual names are kept in the same
 * table as classification names.
 */
public class SyslogicListOpisDAO extends MultilangDAO<SyslogicListOpisEntity> {

    @Override
    protected String getMultilangTableName() {
        return "SYSCLASSIF_MULTILANG";
    }

    public SyslogicListOpisDAO(ActiveUser user) {
        super(SyslogicListOpisEntity.class, user);
    }

    /**
     * Returns null when no list has this code. The XML carries the export date, the user ID and
     * the list with its items.
     */
    public String exportLogicalList(int codeList, BaseSystemData sd, Integer userId) throws DbErrorException, JAXBException {

        SyslogicListOpisEntity list = load(codeList);
        if (list == null)
            return null;

        LogicalListContainer container = new LogicalListContainer();
        container.setDateExport(new Date());
        container.setUserId(userId);
        container.setList(list);

        return marshallLogicalList(container);
    }


    /**
     * Зарежда един елемент от SYSLOGIC_LIST_OPIS по ключ заедно с неговият списък на стойности
     */
    public SyslogicListOpisEntity load(int codeList) throws DbErrorException {
        // The header is loaded together with its items from SYSLOGIC_LIST. A missing header
        // returns null without querying the items.
        SyslogicListOpisEntity opis = findById(codeList);
        if (opis == null) {
            return null;
        }
        SyslogicListDAO listDAO = new SyslogicListDAO(getUser());
        List<SyslogicListEntity> items = listDAO.filterByListId(codeList);
        opis.setItems(items);

        return opis;
    }

    /**
     * Търси списъци с логически класификации, които съдържат в името си:
     * name, на език lang
     */
    public List<SyslogicListOpisEntity> filterByName(String name, int lang) throws DbErrorException {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT o.ID, m.TEKST, o.CODE_CLASSIF_VOD, o.CODE_CLASSIF_POD, vm.TEKST as VODTEXT, pm.TEKST as PODTEXT, o.USER_EDITABLE ");
            sql.append(" FROM SYSLOGIC_LIST_OPIS o ");
            sql.append(" INNER JOIN SYSCLASSIF_MULTILANG m ON m.TEKST_KEY = o.TEKST_KEY ");
            sql.append(" INNER JOIN SYSTEM_CLASSIF_OPIS v ON v.ID = o.CODE_CLASSIF_VOD ");
            // Inner joins on the same language skip lists whose lead or dependent classification
            // has no text in that language.
            sql.append(" INNER JOIN SYSCLASSIF_MULTILANG vm ON vm.TEKST_KEY = v.TEKST_KEY and vm.LANG = m.LANG");
            sql.append(" INNER JOIN SYSTEM_CLASSIF_OPIS p ON p.ID = o.CODE_CLASSIF_POD ");
            sql.append(" INNER JOIN SYSCLASSIF_MULTILANG pm ON pm.TEKST_KEY = p.TEKST_KEY and pm.LANG = m.LANG");
            sql.append(" WHERE m.LANG = :lang ");
            // A null or blank name returns every list in the language. Otherwise the match is a
            // case-insensitive substring.
            String nameArg = SearchUtils.trimToNULL_Upper(name);
            if (nameArg != null) {
                sql.append(" and UPPER (m.TEKST) like :nameArg");
            }

            // The mapping "filterByNameOpis" depends on these column names and aliases (VODTEXT,
            // PODTEXT).
            Query query = createNativeQuery(sql.toString(), "filterByNameOpis");
            query.setParameter("lang", lang);
            if (nameArg != null) {
                query.setParameter("nameArg", "%" + nameArg + "%");
            }
            return query.getResultList();

        } catch (Exception e) {
            throw new DbErrorException("Възникна грешка при търсене на списъка с логически списъци.", e);
        }
    }

    public void importLogicalList(LogicalListContainer container, BaseSystemData sd, Integer userId) throws JAXBException, DbErrorException {

        if (container == null || container.getList() == null) {
            return;
        }

        SyslogicListOpisEntity list = container.getList();
        // delete list
        Query q = JPA.getUtil().getEntityManager().createNativeQuery("delete from  SYSLOGIC_LIST where CODE_LIST = :CL");
        q.setParameter("CL", list.getId());
        q.executeUpdate();

        // save list
        SyslogicListDAO ldao = new SyslogicListDAO(getUser());
        for (SyslogicListEntity item : list.getItems()) {
            // Clearing the ID makes every item insert as a new row instead of updating an old one.
            item.setId(null);
            ldao.save(item);
        }
    }


    /**
     * Преобразува XML документ в обект
     *
     * @param message
     * @return контейнерът с логическия списък
     * @throws JAXBException
     */
    public LogicalListContainer unmarshallLogicalList(
            String message) throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(LogicalListContainer.class);
        Unmarshaller u = jc.createUnmarshaller();
        // DTD и външни entity не се допускат
        XMLInputFactory xif = XMLInputFactory.newFactory();
        // DTDs and external entities are turned off before parsing. Stream errors are rethrown as
        // JAXBException.
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        try {
            XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(message));
            return (LogicalListContainer) u.unmarshal(xsr);
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    /**
     * Преобразува обект в XML документ
     *
     * @param container
     * @return XML документът
     * @throws JAXBException
     */
    public String marshallLogicalList(
            LogicalListContainer container) throws JAXBException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        JAXBContext jc = JAXBContext.newInstance(LogicalListContainer.class);
        Marshaller m = jc.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // The marshaller encodes as UTF-8, and the bytes are decoded as UTF-8 below. Both must
        // match.
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        m.marshal(container, os);
        return new String(os.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Проверява дали вече съществува в БД логически списък от стойности с това наименование.
     * При редакция се проверява дали има други срещания на същото наименование.
     *
     * @param name Наименование на логическия списък
     * @param idEditOpis Код на логическия списък за който се проверява наименованието. Ако е null, то  проверката се извършва като при нов логически списък.
     * @param lang Идентификатор на език на който е логическия списък
     * @return <code>true</code> ако има такъв логически списък, <code>false</code> ако няма.
     * @throws DbErrorException Грешка при проверка дали има въведено вече такова наименование.
     *
     */
    public boolean equalsNameLogic(String name, Integer idEditOpis, Integer lang)throws DbErrorException{
        try{
            // An empty name is never treated as a duplicate.
            if(SearchUtils.isEmpty(name)){
                return false;
            }
            StringBuilder queryString = new StringBuilder("SELECT 1 FROM SYSLOGIC_LIST_OPIS O INNER JOIN SYSCLASSIF_MULTILANG M ON M.TEKST_KEY = O.TEKST_KEY where M.LANG =:LANG");
            queryString.append(" AND UPPER (M.TEKST) like :TEKST ");
            // When editing, the list's own record is excluded so that its current name is not seen
            // as a clash.
            if(idEditOpis != null){
                queryString.append(" AND O.ID <>:IDEDIT ");
            }

            Query query = createNativeQuery(queryString.toString());
            query.setParameter("LANG", lang);
            // The comparison is case-insensitive, since both the column and the argument are
            // uppercased.
            query.setParameter("TEKST", SearchUtils.exactly(name).toUpperCase());
            if(idEditOpis != null){
                query.setParameter("IDEDIT", idEditOpis);
            }
            List<Object[]> result = query.getResultList();
            if(result == null || result.size() <= 0){
                return false;
            }
            return true;
        }catch (Exception e) {
            throw new DbErrorException("Възникна грешка при проверка на наименование на системна класификация.", e);
        }
    }
}
