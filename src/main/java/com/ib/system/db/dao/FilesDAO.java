/*
 * Stores files and links them to system objects: one FILES row can be shared by several
 * FILE_OBJECTS rows, each naming an object id and object code. Saving writes the file once and
 * adds a link, while deleting removes one link and drops the file only when no other link refers
 * to it. Lookups join the two tables into lightweight Files instances that carry file metadata and
 * link data together but not the content. Export support locks a file in LOCK_OBJECTS, stamps it
 * with a GUID and builds export names from that GUID, and content updates journal one audit entry
 * per linked object. The methods ending in Rest send the same arguments, with the current user id,
 * to server endpoints through SystemRestClient instead of using the database.
 */
package com.ib.system.db.dao;

import com.aspose.words.Document;
import com.ib.system.ActiveUser;
import com.ib.system.SysConstants;
import com.ib.system.db.AbstractDAO;
import com.ib.system.db.JPA;
import com.ib.system.db.dto.FileObject;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectInUseException;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.rest.SystemRestClient;
import com.ib.system.utils.SearchUtils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.hibernate.query.NativeQuery;
import org.hibernate.type.IntegerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO за файлове
 */
public class FilesDAO extends AbstractDAO<Files> {

    /**
     * DAO за връзките между файлове и обекти (FILE_OBJECTS)
     */
    private class FileObjectDAO extends AbstractDAO<FileObject> {
        /**
         * Link rows are saved and deleted under the enclosing DAO's active user, so this inner DAO
         * can only be created from a FilesDAO instance.
         */
        FileObjectDAO() {
            super(FileObject.class, FilesDAO.this.getUser());
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(FilesDAO.class);

    public FilesDAO(ActiveUser user) {
        super(Files.class, user);
    }

    /**
     * Изтрива файл, асоцииран с обект в системата
     */
    public void deleteFileObject(Files files) throws DbErrorException, ObjectInUseException {
        // A file without an id was never persisted, so there is neither a link nor a file row to
        // remove.
        if (files.getId() == null) {
            return;
        }
        // Изтрива се записа от FILE_OBJECTS асоцииран с файла
        if (files.getFileObjectId() != null) {
            // Only the link named by the file object id is removed, and other objects that share
            // the same file keep their links.
            new FileObjectDAO().deleteById(files.getFileObjectId());
        }
        // ако няма други обекти, свързани с файла, се изтрива и самия файл от FILES
        Query query = createNativeQuery("select count (*) as cnt from FILE_OBJECTS fo "
                        + "where fo.ID != :fileObjectId and fo.FILE_ID = :fileId")
                .setParameter("fileId", files.getId());
        // The link id is bound with an explicit integer type, so that a null value still reaches
        // the native query with a SQL type.
        query.unwrap(NativeQuery.class).setParameter("fileObjectId", files.getFileObjectId(), IntegerType.INSTANCE);
        // The count query returns a single row and counts links to the file other than the given
        // one, e.g. a file linked to three objects gives 2 once one link is removed.
        int count = ((Number) query.getResultList().get(0)).intValue();
        if (count == 0) {
            // No other object refers to the file, so the FILES row itself is removed through the
            // base DAO.
            super.delete(files); // файла се изтрива и от FILES
        } else {
            LOGGER.debug("File with ID={}, is used by {} more objects. File is not deleted.",
                    files.getId(), count);
            // The file is kept because other links remain, and only a deletion audit entry is
            // recorded for it.
            saveAudit(files, SysConstants.CODE_DEIN_IZTRIVANE); // audit за файла
        }
    }

    /**
     * Изтрива файл, асоцииран с обект в системата (REST)
     *
     * @see FilesDAO#deleteFileObject
     */
    public void deleteFileObjectRest(Files files)
            throws RestClientException {
        // The server receives the user id together with the file, so it can run deleteFileObject
        // on behalf of the same user.
        SystemRestClient.getInstance().postBinary(
                "system/files/deleteFileObject", new Object[]{getUserId(), files});
    }

    /**
     * Извлича един запис по неговото ID (REST)
     */
    public Files findByIdRest(Object id) throws RestClientException {
        // The user id and the file id go into the URL path, and the deserialized response is cast
        // to Files.
        return (Files) SystemRestClient.getInstance().getBinary(
                "system/files/findById/" + getUserId() + "/" + id);
    }

    /**
     * Записва файл, асоцииран с обект в системата
     */
    public Files saveFileObject(Files entity, Integer objectId, Integer objectCode)
            throws DbErrorException {
        entity.setParrentID(objectId);
        entity.setParentObjCode(objectCode);

        // записва файла, ако още няма ID; иначе се записва само audit
        if (entity.getId() == null) {
            // A new FILES row is inserted only when the entity has no id. An existing file is
            // reused, which lets one stored file serve many objects.
            super.save(entity);
            // Flushing sends the insert to the database before the link row that refers to the
            // file is written.
            JPA.getUtil().getEntityManager().flush();
        } else {
            // For a file that is already stored, the FILES row is not changed here, and only an
            // audit entry records the save.
            saveAudit(entity, SysConstants.CODE_DEIN_ZAPIS); // audit за файла
        }

        // A new link row is created on every call, so calling twice for the same object gives two
        // links to the same file.
        FileObject fo = new FileObject(objectId, objectCode);
        fo.setFileId(entity.getId());
        // The official flag, type and purpose are stored on the link rather than on the file, so
        // one file can carry different values for each object.
        fo.setOfficial(entity.getOfficial());
        fo.setFileType(entity.getFileType());
        fo.setFilePurpose(entity.getFilePurpose());
        new FileObjectDAO().save(fo);

        // данните от връзката във FILE_OBJECTS се връщат в обекта на файла
        entity.setFileObjectId(fo.getId());
        // The link id, the registering user and the registration date are copied back, giving the
        // caller the same link fields the select methods return.
        entity.setUploadUser(fo.getUserReg());
        entity.setUploadDate(fo.getDateReg());
        return entity;
    }

    /**
     * Записва файл, асоцииран с обект в системата (REST)
     *
     * @see FilesDAO#saveFileObject
     */
    public Files saveFileObjectRest(
            Files entity, Integer objectId, Integer objectCode) throws RestClientException {
        // The arguments are sent as one array with the user id first, and the server response is
        // cast back to Files.
        return (Files) SystemRestClient.getInstance().postBinary(
                "system/files/saveFileObject", new Object[]{getUserId(), entity, objectId, objectCode});
    }

    /**
     * За обекта търси всички асоциирани файлове. Данни с мета информация за файла.
     */
    public List<Files> selectByFileObject(Integer objectId, Integer objectCode)
            throws DbErrorException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("selectByFileObject(objectId={},objectCode={})", objectId, objectCode);
        }
        try {
            // The constructor expression fills only metadata and link fields, so file content is
            // not loaded. A file linked twice to the same object appears once for each link.
            String queryStr = " select NEW Files(f.id, f.filename, f.contentType, "
                    + "fo.id, fo.userReg, fo.dateReg, fo.objectId, fo.objectCode) "
                    + " from Files f  inner join FileObject fo on fo.fileId = f.id "
                    + " where fo.objectId = :objectIdArg and fo.objectCode = :objectCodeArg ";
            TypedQuery<Files> typedQuery = getEntityManager()
                    .createQuery(queryStr, Files.class)
                    .setParameter("objectIdArg", objectId)
                    .setParameter("objectCodeArg", objectCode);
            // When the object has no linked files, an empty list is returned.
            return typedQuery.getResultList();
        } catch (Exception e) {
            // Any failure, including a bad query or a persistence error, is rethrown as
            // DbErrorException with the cause kept.
            throw new DbErrorException("Грешка при търсене на файлове.", e);
        }
    }

    /**
     * За обекта търси всички асоциирани файлове. Данни с допълнителна мета информация
     * от формата за аплоуд.
     */
    public List<Files> selectByFileObjectDop(Integer objectId, Integer objectCode)
            throws DbErrorException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("selectByFileObjectDop(objectId={},objectCode={})", objectId, objectCode);
        }
        try {
            // Вземат се и някои данни от FILES таблицата - personalData, signed, fileInfo.
            String queryStr = " select NEW Files(f.id, f.filename, f.personalData, f.contentType, "
                    + "f.signed, fo.official, fo.fileType, fo.filePurpose, "
                    + "fo.id, fo.userReg, fo.dateReg ,f.fileInfo) "
                    + " from Files f  inner join FileObject fo on fo.fileId = f.id "
                    + " where fo.objectId = :objectIdArg and fo.objectCode = :objectCodeArg ";
            // Same join as selectByFileObject, but the twelve-argument constructor also carries
            // the personal data flag, signed state and file info from FILES and the official flag,
            // type and purpose from the link. The object id and code are not included.
            TypedQuery<Files> typedQuery = getEntityManager()
                    .createQuery(queryStr, Files.class)
                    .setParameter("objectIdArg", objectId)
                    .setParameter("objectCodeArg", objectCode);
            return typedQuery.getResultList();
        } catch (Exception e) {
            throw new DbErrorException("Грешка при търсене на файлове.", e);
        }
    }

    /**
     * Повтаря selectByFileObject (REST)
     *
     * @see FilesDAO#selectByFileObject
     */
    public List<Files> selectByFileObjectRest(Integer objectId, Integer objectCode)
            throws RestClientException {
        // The three integers travel as one array with the user id first, and the raw response is
        // cast to a list.
        return (List) SystemRestClient.getInstance().postBinary(
                "system/files/selectByFileObject", new Integer[]{getUserId(), objectId, objectCode});
    }

    /**
     * Актуализира файл асоцииран с обект. По същия начин като saveFileObject, но не вмъква нов запис а
     * само обновява данни.
     *
     * @param onlyFiles - когато е true ще актуализира само данните във FILES, ако е false само FILE_OBJECTS
     *                  иначе - и двете.
     */
    public Files updateFileObject(Files entity, Boolean onlyFiles) throws DbErrorException {
        // Without a link id there is no FILE_OBJECTS row to target, so the entity comes back
        // unchanged and no audit is written.
        if (entity.getFileObjectId() == null) {
            return entity;
        }
        try {
            // The flag picks the tables: null updates both, false updates FILE_OBJECTS only and
            // true updates FILES only.
            if (onlyFiles == null || onlyFiles.equals(false)) {
                // Първо се обновява FILE_OBJECTS таблицата:
                StringBuilder sql = new StringBuilder();
                sql.append(" update FILE_OBJECTS set ");
                sql.append(" USER_LAST_MOD = :userLastMod, DATE_LAST_MOD = :dateLastMod ");
                // A null official flag leaves that column untouched, whereas a null type or
                // purpose below is written as null and clears the stored value.
                if (entity.getOfficial() != null) {
                    sql.append(" , OFFICIAL = :official ");
                }
                if (entity.getFileType() != null) {
                    sql.append(" , FILE_TYPE = :fileType ");
                } else {
                    sql.append(" , FILE_TYPE = null ");
                }
                if (entity.getFilePurpose() != null) {
                    sql.append(" , FILE_PURPOSE = :filePurpose ");
                } else {
                    sql.append(" , FILE_PURPOSE = null ");
                }
                sql.append(" where ID = :fileObjectId ");

                Query query = createNativeQuery(sql.toString());
                // Each optional parameter below is bound only when its column was appended, so the
                // SET clause and the bindings must change together. The user id is bound with an
                // explicit integer type so that a null id still binds.
                query.unwrap(NativeQuery.class).setParameter("userLastMod", getUserId(), IntegerType.INSTANCE)
                        .setParameter("dateLastMod", new Date());
                if (entity.getOfficial() != null) {
                    query.setParameter("official", entity.getOfficial());
                }
                if (entity.getFileType() != null) {
                    query.setParameter("fileType", entity.getFileType());
                }
                if (entity.getFilePurpose() != null) {
                    query.setParameter("filePurpose", entity.getFilePurpose());
                }
                query.setParameter("fileObjectId", entity.getFileObjectId());
                query.executeUpdate();
            }

            // FILENAME is rewritten on every FILES update, so the entity must carry the current
            // file name or the stored one is overwritten.
            if (onlyFiles == null || onlyFiles.equals(true)) {
                // След това FILES таблицата:
                StringBuilder sql = new StringBuilder();
                sql.append(" update FILES set ");
                sql.append(" USER_LAST_MOD = :userLastMod, DATE_LAST_MOD = :dateLastMod, FILENAME = :filenameArg ");
                // Personal data and file info are updated only when they are set, and a null keeps
                // the stored value.
                if (entity.getPersonalData() != null) {
                    sql.append(" , PERSONAL_DATA = :personalData ");
                }
                if (entity.getFileInfo() != null) {
                    sql.append(" , FILE_INFO = :fileInfo ");
                }
                // FILES is keyed by FILE_ID, which is matched against the entity's id and not
                // against the link id.
                sql.append(" where FILE_ID = :fileId ");

                Query query = createNativeQuery(sql.toString());
                query.unwrap(NativeQuery.class).setParameter("userLastMod", getUserId(), IntegerType.INSTANCE)
                        .setParameter("dateLastMod", new Date())
                        .setParameter("filenameArg", entity.getFilename());
                if (entity.getPersonalData() != null) {
                    query.setParameter("personalData", entity.getPersonalData());
                }
                if (entity.getFileInfo() != null) {
                    query.setParameter("fileInfo", entity.getFileInfo());
                }
                query.setParameter("fileId", entity.getId());
                query.executeUpdate();
            }

            // One correction audit entry is written whichever tables were updated.
            saveAudit(entity, SysConstants.CODE_DEIN_KOREKCIA); // audit за файла

            return entity;
        } catch (Exception e) {
            throw new DbErrorException("Грешка при актуализация на данни от файл.", e);
        }
    }

    /**
     * Изгенерира име на файл при експорт
     *
     * @param file
     * @param typeAction
     * @param idObj
     * @param prefix
     * @return name
     */
    public String generateExportNameForEdit(Files file, Integer typeAction, Integer idObj, String prefix) {
        // Without a prefix, "DocuWrk" becomes the first segment of the generated name.
        if (prefix == null)
            prefix = "DocuWrk";
        String name = "";
        // Files with no export GUID, which markFileForExport sets, keep their stored file name.
        if (file.getExportGuid() == null || file.getExportGuid().trim().isEmpty())
            return file.getFilename();

        int countSignatures = 0;
        if (file.getContent() != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(file.getContent());
            try {
                // The content is parsed as a word-processing document only to count its digital
                // signatures. Content that cannot be parsed counts as having none.
                Document doc = new Document(bis);
                countSignatures = doc.getDigitalSignatures().getCount();
            } catch (Exception e) {
                countSignatures = 0;
            }
        }
        String stringSign = "0";
        if (countSignatures > 0)
            stringSign = "" + countSignatures;

        String stringType = "0";
        // A null action and 0 both become "0" in the name.
        if (typeAction != null && typeAction != 0)
            stringType = "" + typeAction;

        // разширението на файла; ако няма такова, не се добавя нищо
        int dotIndex = file.getFilename().lastIndexOf(".");
        // lastIndexOf finds the final dot, and the extension keeps that dot: "a.b.docx" gives
        // ".docx", while a name without a dot gets no extension.
        String extension = dotIndex >= 0 ? file.getFilename().substring(dotIndex) : "";
        // Example: null prefix, 2 signatures, action 3, GUID g, idObj 15 and file "report.docx"
        // give "DocuWrk.2.3.g.15.docx". A null idObj is appended as the text "null".
        name = prefix + "." + stringSign + "." + stringType + "." + file.getExportGuid() + "." + idObj +
                extension;

        return name;
    }

    /**
     * Записва REALTIME в колоната EXPORT_TIME за текущия файл и дава GUID за името
     *
     * @param idFile
     * @param ip     адрес на локалната машинка
     * @return NULL, ако е добре, и текстово съобщение иначе
     */
    public String markFileForExport(Integer idFile, String ip)
            throws DbErrorException {
        try {
            // 1. Проверка за заключен файл
            String sql = "select ADM_USERS.NAMES, ADM_USERS.USERNAME, LOCK_OBJECTS.LOCK_DATE " +
                    "from LOCK_OBJECTS, ADM_USERS " +
                    "where LOCK_OBJECTS.USER_ID =  ADM_USERS.USER_ID and " +
                    "LOCK_OBJECTS.OBJECT_TIP = :TIPO and " +
                    "LOCK_OBJECTS.OBJECT_ID = :IDO";
            Query query = createNativeQuery(sql);
            // The lock is looked up by the file journal code and the file id, so any existing
            // lock, whoever holds it, blocks a new export.
            query.setParameter("TIPO", SysConstants.CODE_ZNACHENIE_JOURNAL_FILE);
            query.setParameter("IDO", idFile);
            List<Object[]> result = query.getResultList();
            // Only the first lock row is reported. The message adds the user's names, the login in
            // brackets and the lock time as dd.MM.yyyy HH:mm:ss, each only when present.
            if (result.size() > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                Object[] firstRow = result.get(0);
                String tekst = "Файлът се обработва от";
                if (firstRow[0] != null)
                    tekst += " " + SearchUtils.asString(firstRow[0]);
                if (firstRow[1] != null)
                    tekst += " (" + SearchUtils.asString(firstRow[1]) + ")";
                if (firstRow[2] != null)
                    tekst += " на " + sdf.format(SearchUtils.asDate(firstRow[2]));
                // The message is returned instead of thrown, and the lock and export columns are
                // left unchanged.
                return tekst;
            }
            // 2. Записване на файла да е заключен
            query = createNativeQuery("insert into LOCK_OBJECTS (OBJECT_TIP, OBJECT_ID, USER_ID, LOCK_DATE) " +
                    "\tVALUES(:TIPO, :IDO, :IDUSER, :DAT)");
            // The lock row is inserted before the export stamp, so a later call for the same file
            // finds it and returns the message instead.
            query.setParameter("TIPO", SysConstants.CODE_ZNACHENIE_JOURNAL_FILE);
            query.setParameter("IDO", idFile);
            query.setParameter("IDUSER", getUser().getUserId());
            query.setParameter("DAT", new Date());
            query.executeUpdate();
            // 3. Дава GUID и записва експорт-таймстамп в БД
            String guid = UUID.randomUUID().toString().toUpperCase();
            // The dashes are removed from the UUID text and it is lower-cased, which leaves 32
            // hexadecimal characters.
            guid = guid.replaceAll("-", "").toLowerCase();
            // generateExportNameForEdit later puts this GUID into the export file name. The IP,
            // the time and the user record who exported the file.
            query = createNativeQuery("update FILES set EXPORT_IP = :IP, EXPORT_TIME = :DAT, EXPORT_GUID = :GUID, EXPORT_USER = :IDU where FILE_ID = :IDD");
            query.setParameter("IP", ip);
            query.setParameter("GUID", guid);
            query.setParameter("DAT", new Date());
            query.setParameter("IDD", idFile);
            query.setParameter("IDU", getUser().getUserId());
            query.executeUpdate();

            // A null result tells the caller that the lock and the export stamp were both written.
            return null;
        } catch (Exception e) {
            throw new DbErrorException("Грешка при актуализация на данни от файл.", e);
        }
    }

    /**
     * Обновява съдържанието на файла и подпис
     *
     * @param fileId
     * @param newContent
     * @throws DbErrorException
     */
    public void updateFileContent(Integer fileId, byte[] newContent, Integer signed) throws DbErrorException {
        try {
            Date now = new Date();

            // Content, signed flag and modification fields are replaced in one statement, and
            // positional parameters are bound by index below.
            Query query = createNativeQuery("update FILES set CONTENT = ?1, SIGNED = ?2, USER_LAST_MOD = ?3, DATE_LAST_MOD = ?4 where FILE_ID = ?5");
            query.setParameter(1, newContent);
            query.setParameter(2, signed);
            query.unwrap(NativeQuery.class).setParameter(3, getUserId(), IntegerType.INSTANCE); // типизиран null (без потребител)
            query.setParameter(4, now);
            query.setParameter(5, fileId);
            query.executeUpdate();

            // Every link of the file is read back, so an audit entry is written for each object
            // the file is attached to, and a file with no links gets none.
            List<Object[]> rows = createNativeQuery(
                    "select fo.OBJECT_ID, fo.OBJECT_CODE, f.FILENAME " +
                            "from FILES f inner join FILE_OBJECTS fo on fo.FILE_ID = f.FILE_ID " +
                            "where f.FILE_ID = ?1")
                    .setParameter(1, fileId)
                    .getResultList();

            for (Object[] row : rows) {
                // audit за всеки обект, към който е прикачен файлът
                SystemJournal journal = new SystemJournal(SysConstants.CODE_ZNACHENIE_JOURNAL_FILE, fileId, (String) row[2]);
                journal.setCodeAction(SysConstants.CODE_DEIN_SIGN);
                journal.setDateAction(now);
                journal.setIdUser(getUserId());
                journal.setJoinedIdObject1(SearchUtils.asInteger(row[0]));      // обект към който е прикачен файла
                journal.setJoinedCodeObject1(SearchUtils.asInteger(row[1]));    // системна номенклатура на съответния обект
                saveAudit(journal);
            }
        } catch (Exception e) {
            // A failure in either the update or the audit loop is rethrown as DbErrorException
            // with the cause kept.
            throw new DbErrorException("Грешка при актуализация на файлово съдържание.", e);
        }
    }

    /**
     * Връща мета данни за файла по даден файл ID
     */
    public Files findByIdMetaData(Integer fileId) throws DbErrorException {
        String queryStr = "select NEW Files(f.id, f.filename, f.contentType, "
                + "fo.id, fo.userReg, fo.dateReg, fo.objectId, fo.objectCode) "
                + " from Files f  inner join FileObject fo on fo.fileId = f.id "
                + " where f.id =:fileId order by fo.id"; // файлът може да е прикачен към няколко обекта - първата връзка
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("findByIdMetaData(fileId={})", fileId);
        }
        try {
            // With the ordering, setMaxResults(1) keeps the link with the lowest id. A file with
            // no link makes getSingleResult throw, and that surfaces as DbErrorException.
            TypedQuery<Files> typedQuery = getEntityManager()
                    .createQuery(queryStr, Files.class)
                    .setParameter("fileId", fileId)
                    .setMaxResults(1);
            return typedQuery.getSingleResult();
        } catch (Exception e) {
            throw new DbErrorException("Грешка при извличане на файл.", e);
        }
    }

}
