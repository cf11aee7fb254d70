/*
 * Caches classifications, logical lists, system options and transcode tables in a named in-memory
 * H2 database, reached through one lazily opened JDBC connection. init creates the tables if they
 * are missing and sets the array index offset used for SPECIFICS. The add methods fill the tables
 * from loaded entities, and the query methods read them back, most of them filtering by the date
 * interval DATE_OT <= date < DATE_DO. Three maps cache which classifications and lists are present
 * and which logical source each classification has; deleteClassif, deleteList and reset keep them
 * in step with the tables. Each method opens its own statements, closes them in finally through
 * silentClose and wraps failures in DbErrorException.
 */
package com.ib.system;

import com.ib.system.db.dto.BaseSystemOption;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.db.dto.SystemTranscode;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.X;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Клас за кеширане на данни в H2 база !
 */
public class H2DataContainer implements Serializable {

  /**
   * Returns one classification in one language at a date, in ascending LEVEL_NUMBER order; the
   * same date is bound to both interval bounds.
   */
  private static final String GET_SYSTEM_CLASSIF_SQL
      = "SELECT CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO"
      + " FROM SYSTEM_CLASSIF"
      + " WHERE CODE_CLASSIF = ? and LANG = ?"
      + " AND DATE_OT <= ? AND DATE_DO > ?"
      + " ORDER BY LEVEL_NUMBER";

  /**
   * No date filter here: every dated version of the code is read in DATE_OT order, and the caller
   * picks the version in Java.
   */
  private static final String DECODE_SQL
      = "SELECT TEKST, DATE_OT, DATE_DO FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? ORDER BY DATE_OT";

  /**
   * Same shape as DECODE_SQL, reading DOP_INFO instead of TEKST; used by decodeDopInfo.
   */
  private static final String DECODE_DOP_INFO_SQL
      = "SELECT DOP_INFO, DATE_OT, DATE_DO FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? ORDER BY DATE_OT";

  /**
   * OPTION_LABEL is the table's primary key, so at most one row can match.
   */
  private static final String GET_OPTION_VALUE_SQL = "SELECT OPTION_VALUE FROM SYSTEM_OPTIONS WHERE OPTION_LABEL = ?";

  /**
   * LANG is not filtered, so a code counts as present when a valid row exists in any language.
   */
  private static final String MATCH_CLASSIF_ITEMS_SQL
      = "SELECT count(*) cnt FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? AND DATE_OT <= ? AND DATE_DO > ?";

  /**
   * LANG is not filtered either; when several languages match, the first row read supplies the
   * parent.
   */
  private static final String GET_ITEM_PARENT_CODE_SQL
      = "SELECT CODE_PARENT FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? AND DATE_OT <= ? AND DATE_DO > ?";

  private static final String GET_SYSTEM_CLASSIF_CODES_SQL
      = "SELECT CODE FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and LANG = ? AND DATE_OT <= ? AND DATE_DO > ?";

  /**
   * Joins each list row to the classification row it points at through CODE_CLASSIF_POD and
   * CODE_POD. Both the list row and the classification row must be valid at the date, so the date
   * is bound four times.
   */
  private static final String GET_CLASSIF_BY_LIST_VOD_SQL
      = "SELECT c.CODE_CLASSIF, c.CODE, c.CODE_PREV, c.CODE_PARENT, c.TEKST, c.LEVEL_NUMBER, c.CODE_EXT, c.DOP_INFO"
      + " FROM LOGIC_LIST l INNER JOIN SYSTEM_CLASSIF c ON c.CODE_CLASSIF = l.CODE_CLASSIF_POD AND c.CODE = l.CODE_POD"
      + " WHERE l.CODE_LIST = ? AND l.CODE_VOD = ? AND l.DATE_OT <= ? AND l.DATE_DO > ?"
      + " AND c.LANG = ? AND c.DATE_OT <= ? AND c.DATE_DO > ? order by c.TEKST";

  /**
   * Keyed on CODE_EXT instead of CODE; several versions can share one external code, and the
   * caller scans them the way decode does.
   */
  private static final String DECODE_BY_CODE_EXT_SQL
      = "SELECT TEKST, DATE_OT, DATE_DO FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE_EXT = ? and LANG = ? ORDER BY DATE_OT";

  private static final String DECODE_DOP_INFO_BY_CODE_EXT_SQL
      = "SELECT DOP_INFO, DATE_OT, DATE_DO FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE_EXT = ? and LANG = ? ORDER BY DATE_OT";

  private static final Logger LOGGER = LoggerFactory.getLogger(H2DataContainer.class);

  private static final long serialVersionUID = -2111460945570266748L;
  /**
   * CODE_EXT is VARCHAR_IGNORECASE in SYSTEM_TRANSCODE, so this lookup ignores letter case.
   */
  private static final String TRANSCODE_BY_CODE_EXT_SQL
      = "SELECT CODE_NATIVE FROM SYSTEM_TRANSCODE WHERE CODE_CLASSIF = ? and CODE_EXT = ? and CODE_EXT_SYSTEM = ?";

  /**
   * Reverse lookup from a native code to its external codes for one external system.
   */
  private static final String TRANSCODE_BY_CODE_NATIVE_SQL
      = "SELECT CODE_EXT FROM SYSTEM_TRANSCODE WHERE CODE_CLASSIF = ? and CODE_NATIVE = ? and CODE_EXT_SYSTEM = ?";

  /**
   * Максимална дата, която се записва в DATE_DO, когато тя не е зададена
   *
   */
  private final static Date MAX_DATE = new Date(32503586400000L);

  /**
   * Понеже по подразбиране всички индекси в масивите в h2 са от 1, а в класовете индекси са от 0, ето тази променлива
   * отговаря за изместването на индексите !
   */
  private int specificsFirstIndex = 0;

  /**
   * Максимален брой елементи в търсеният резултат от класификация
   * За него може да е CODE_OPTIONS = 'system.maxClassifQueryResult'
   *
   */
  private int maxQueryResult = 50;

  /**
   * Единствена връзка към H2 базата данни !
   *
   */
  private transient Connection connection;

  /**
   * Logical source ids of classifications !
   *
   */
  private Map<Integer, Integer> idents = new HashMap<>();

  /**
   * Loaded codes of classifications per language !
   *
   */
  private Map<Integer, Set<Integer>> loaded = new HashMap<>();

  /**
   * Loaded logical lists (list id -> CODE_CLASSIF_VOD) !
   *
   */
  private Map<Integer, Integer> loadedList = new HashMap<>();

  /**
   * Nothing is set up here: the connection opens on the first getConnection call, and the tables
   * exist only after init has created them in this JVM.
   */
  protected H2DataContainer() {
  }

  /**
   * Returns the live cache map, not a copy, so changes a caller makes to it change what
   * isListLoaded reports.
   */
  Map<Integer, Integer> getLoadedList() {
    return loadedList;
  }

  /**
   * Добавя данните от system options от централната база в H2.
   * <br> Ключовете и стойностите са Strings и не е важно какъв е типа им в H2 базата.
   * <br> Ако параметра clean = true, то преди обновяване таблицата се изтрива.
   *
   * @param options задължително
   * @param clean ако да, то първо се трие таблицата след това на нейно място се добавят данните
   * @throws DbErrorException при системна грешка
   */
  public void addSystemOptions(List<? extends BaseSystemOption> options, boolean clean) throws DbErrorException {
    LOGGER.debug("addSystemOptions(options.size={};clean={})", options.size(), clean);
    PreparedStatement prepared = null;

    // The connection URL turns autocommit on, so every DELETE and INSERT below is committed on its
    // own; a failure part way leaves the options inserted so far in the table.
    try {
      if (clean) {
        // Without clean, inserting a label that is already stored breaks the OPTION_LABEL primary
        // key and the whole call fails with DbErrorException.
        prepared = getConnection().prepareStatement("DELETE FROM SYSTEM_OPTIONS");
        prepared.execute();
        // Closed here because the variable is reused for the insert statement, and finally closes
        // only the last statement assigned to it.
        silentClose(prepared);
      }
      /* Добавяне на пареметрите*/
      String sql = "INSERT INTO SYSTEM_OPTIONS (OPTION_LABEL, OPTION_VALUE, DOP_INFO) VALUES (?,?,?)";
      prepared = getConnection().prepareStatement(sql);
      for (BaseSystemOption opt : options) {
        // The label must be non-null; it is stored trimmed, so lookups through getOptionValue must
        // pass the trimmed form.
        String optionLabel = opt.getOptionLabel().trim();
        String optionValue = SearchUtils.trimToNULL(opt.getOptionValue());
        prepared.setString(1, optionLabel);
        if (optionValue == null) {
          prepared.setNull(2, Types.VARCHAR);
        }
        else {
          prepared.setString(2, optionValue);
        }
        prepared.setString(3, SearchUtils.trimToNULL(opt.getDopInfo()));
        prepared.execute();
        // Two labels also change state outside the table: this container's search limit and the
        // process-wide journal path. Both take effect as their row is inserted, so a later failure
        // in the loop does not undo them.
        if ("system.maxClassifQueryResult".equals(optionLabel)) {
          setMaxQueryResult(optionValue);
        }
        if ("system.journalFileSystemPath".equals(optionLabel)) {
          setSystemJournalPath(optionValue);
        }
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при добавяне на системни настройки в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  /**
   * Извлича списък на всички таблици в H2 базата
   *
   * @return списък от двойки (име на таблица, схема)
   * @throws DbErrorException при системна грешка
   */
  public List<String[]> getAllTables() throws DbErrorException {
    // In H2, SHOW TABLES yields the table name in column 1 and the schema in column 2; each row
    // becomes a two-element array in that order.
    List<String[]> res = new ArrayList<>();
    ResultSet rset = null;
    PreparedStatement prepareStatement = null;
    try {
      prepareStatement = getConnection().prepareStatement("show tables");
      rset = prepareStatement.executeQuery();

      while (rset.next()) {
        res.add(new String[]{rset.getString(1), rset.getString(2)});
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на списък на таблици !", e);
    }
    finally {
      silentClose(rset);
      silentClose(prepareStatement);
    }
    return res;
  }

  /**
   * Returns connection instance to DB !
   *
   * @return връзката към H2 или null, ако не може да се създаде
   * @throws java.sql.SQLException
   */
  public Connection getConnection() throws SQLException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Her connection for START");
    }
    // A new connection is opened when none exists yet, when the transient field came back null
    // after deserialization, or when the previous connection was closed.
    if (connection == null || connection.isClosed()) {
      try {
        // A named in-memory database with DB_CLOSE_DELAY=-1 keeps its content while the JVM runs,
        // even with no open connection, so a reopened connection sees the same tables and rows.
        String connectionString = "jdbc:h2:mem:krasig_db;DB_CLOSE_DELAY=-1;LOG=0;CACHE_SIZE=131072;LOCK_MODE=0;AUTOCOMMIT=ON;";
        LOGGER.debug("Get Connection using connectionString={}", connectionString);
        connection = DriverManager.getConnection(connectionString);
      }
      catch (Exception e) {
        // The failure is only logged; the method then returns the field as it stands, which may be
        // null or closed, and the caller's next JDBC call fails inside its try and becomes a
        // DbErrorException.
        LOGGER.error("Get Connection from H2 FAILED,{}", e.getMessage());
      }
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Get connection for h2 - END");
    }
    return connection;
  }

  /**
   * Добавя данните от system classification в H2
   *
   * @param codeClassif от кой код на классификация
   * @param lang от кой език
   * @param classif List&lt;SystemClassif&gt;
   * @param clean ако да, то първо се трият данните на класификацията за езика, след това се добавят новите
   * @throws DbErrorException при системна грешка
   */
  public void addSystemClassif(int codeClassif, int lang, List<SystemClassif> classif, boolean clean) throws DbErrorException {
    LOGGER.debug("addSystemClassif(codeClassif={},classif.size={})", codeClassif, classif.size());
    PreparedStatement prepared = null;
    try {
      // clean removes only this classification's rows in this language; its rows in other
      // languages stay.
      if (clean) {
        prepared = getConnection().prepareStatement("DELETE FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? AND LANG = ?");
        prepared.setInt(1, codeClassif);
        prepared.setInt(2, lang);
        prepared.execute();
        silentClose(prepared);
      }
      String sqlSytemClassif = "INSERT INTO SYSTEM_CLASSIF (ID, CODE, CODE_CLASSIF, LEVEL_NUMBER, "
          + "CODE_PARENT, CODE_PREV, TEKST, DATE_OT, DATE_DO, CODE_EXT, DOP_INFO, LANG, LAST_TIME, SPECIFICS) VALUES "
          + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      prepared = getConnection().prepareStatement(sqlSytemClassif);
      // Rows are keyed by CODE_CLASSIF, CODE, LANG and DATE_OT, so adding a version that is
      // already stored without clean breaks the key and fails the call, while the rows inserted
      // before it stay committed.
      for (SystemClassif item : classif) {
        prepared.setInt(1, item.getId());
        prepared.setInt(2, item.getCode());
        // CODE_CLASSIF is taken from each item, not from the codeClassif argument, which only
        // drives the clean delete and the error message.
        prepared.setInt(3, item.getCodeClassif());
        prepared.setInt(4, item.getLevelNumber());
        prepared.setInt(5, item.getCodeParent());
        prepared.setInt(6, item.getCodePrev());
        // TEKST is NOT NULL in the table, so a missing text is stored as a fixed placeholder
        // instead.
        if (item.getTekst() == null) {
          prepared.setString(7, "Няма въведен текст!");
        }
        else {
          prepared.setString(7, item.getTekst().trim());
        }
        // getDateOt must be non-null: DATE_OT is NOT NULL and part of the primary key.
        prepared.setDate(8, new Date(item.getDateOt().getTime()));
        // An item with no end date gets MAX_DATE, so the DATE_DO > date test used by the
        // date-filtered queries holds for it at any later date.
        if (item.getDateDo() == null) {
          prepared.setDate(9, MAX_DATE);
        }
        else {
          prepared.setDate(9, new Date(item.getDateDo().getTime()));
        }
        if (item.getCodeExt() == null) {
          prepared.setNull(10, Types.VARCHAR);
        }
        else {
          prepared.setString(10, item.getCodeExt().trim());
        }
        if (item.getDopInfo() == null) {
          prepared.setNull(11, Types.VARCHAR);
        }
        else {
          prepared.setString(11, item.getDopInfo().trim());
        }

        prepared.setInt(12, lang);
        // поставя и last time mod
        java.util.Date lastTime = item.getDateLastMod() != null ? item.getDateLastMod() : item.getDateReg();
        // LAST_TIME falls back to the registration date when the item was never modified, and
        // stays NULL when both are missing; findClassifH2MaxLastTime reads the maximum of this
        // column.
        if (lastTime == null) {
          prepared.setNull(13, Types.TIMESTAMP);
        }
        else {
          prepared.setTimestamp(13, new Timestamp(lastTime.getTime()));
        }

        // SPECIFICS is an ARRAY column; the value goes straight to setObject and is read back as
        // Object[] by decodeFull, decodeLite and getFullSystemClassif.
        if (item.getSpecifics() == null) {
          prepared.setNull(14, Types.ARRAY);
        }
        else {
          prepared.setObject(14, item.getSpecifics());
        }
        prepared.execute();
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при добавяне на класификация " + codeClassif + " в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  void deleteClassifItem(SystemClassif item) throws DbErrorException {
    LOGGER.debug("deleteClassifItem(codeClassif={},code={},id={})", item.getCodeClassif(), item.getCode(), item.getId());
    PreparedStatement prepared = null;
    try {
      // No LANG filter: rows with this ID in every language are removed. The loaded and idents
      // caches are left as they are.
      prepared = getConnection().prepareStatement("DELETE FROM SYSTEM_CLASSIF WHERE ID = ? AND CODE_CLASSIF = ?");
      prepared.setInt(1, item.getId());
      prepared.setInt(2, item.getCodeClassif());
      prepared.execute();
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при изтриване на значение от класификация в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  void updateClassifItem(SystemClassif item, int lang) throws DbErrorException {
    LOGGER.debug("updateClassifItem(codeClassif={},code={},id={})", item.getCodeClassif(), item.getCode(), item.getId());
    PreparedStatement prepared = null;
    try {
      // Only text, external code, extra info, last time and specifics change; code, parent, level
      // and dates keep their stored values. When no row matches ID, classification and language,
      // nothing changes and no error is raised.
      String sql = "UPDATE SYSTEM_CLASSIF SET TEKST = ?, CODE_EXT = ?, DOP_INFO = ?, LAST_TIME = ?, SPECIFICS = ? WHERE ID = ? AND CODE_CLASSIF = ? AND LANG = ?";
      prepared = getConnection().prepareStatement(sql);
      // Same null handling as addSystemClassif, so an updated row reads back the same way as an
      // inserted one.
      if (item.getTekst() == null) {
        prepared.setString(1, "Няма въведен текст!");
      }
      else {
        prepared.setString(1, item.getTekst().trim());
      }
      if (item.getCodeExt() == null) {
        prepared.setNull(2, Types.VARCHAR);
      }
      else {
        prepared.setString(2, item.getCodeExt().trim());
      }

      if (item.getDopInfo() == null) {
        prepared.setNull(3, Types.VARCHAR);
      }
      else {
        prepared.setString(3, item.getDopInfo().trim());
      }
      // поставя и last time mod
      java.util.Date lastTime = item.getDateLastMod() != null ? item.getDateLastMod() : item.getDateReg();
      if (lastTime == null) {
        prepared.setNull(4, Types.TIMESTAMP);
      }
      else {
        prepared.setTimestamp(4, new Timestamp(lastTime.getTime()));
      }

      if (item.getSpecifics() == null) {
        prepared.setNull(5, Types.ARRAY);
      }
      else {
        prepared.setObject(5, item.getSpecifics());
      }

      prepared.setInt(6, item.getId());
      prepared.setInt(7, item.getCodeClassif());
      prepared.setInt(8, lang);

      prepared.execute();
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при изтриване на значение от класификация в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  /**
   * Разкодира параметъра
   *
   * @param codeClassif от кой код на класификация
   * @param code неговият код
   * @param lang текущо избраният език
   * @param d дата към която се търси значение
   * @return указаното значение, иначе съобщение "Ненамерено значение !!! (код)" ако няма стойност
   * @throws DbErrorException грешка от страна на базата !
   */
  protected String decode(int codeClassif, int code, int lang, java.util.Date d) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("decode(codeClassif={},code={},lang={},date={})", codeClassif, code, lang, d);
    }
    String result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // A scroll-insensitive cursor is required because the method jumps to the last row to count
      // the rows and then rewinds with beforeFirst.
      prepared = getConnection().prepareStatement(DECODE_SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setInt(3, lang);
      rs = prepared.executeQuery();

      // After last(), getRow gives the row count: 0 when nothing matched, otherwise the number of
      // the last row.
      rs.last();
      //Ако има само един ред можем да го ползваме веднага !
      if (rs.getRow() != 1) {
        // With exactly one version its text is returned whatever the date. With several, rows are
        // scanned in DATE_OT order and the first whose interval holds the time wins; if none holds
        // it, result keeps the last row's text. Example: A valid [10,20) and B valid [20,MAX):
        // time 15 gives A, 25 gives B, and 5 also gives B. With zero rows the loop reads nothing
        // and result stays null.
        long time = (d != null) ? d.getTime() : System.currentTimeMillis();
        rs.beforeFirst();
        java.util.Date dateOt, dateDo;
        while (rs.next()) {
          result = rs.getString(1);
          dateOt = rs.getDate(2);
          dateDo = rs.getDate(3);
          //when time e в интервала за значение текста se predava
          if ((dateOt.getTime() <= time && dateDo.getTime() > time)) {
            break;
          }
        }//while
      }
      else {
        result = rs.getString(1);
      }
    } //try
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    // Reached with null only when no row exists, since TEKST is NOT NULL; the caller gets a
    // readable placeholder carrying the code, never null.
    if (result == null) {
      return "Ненамерено значение !!! (" + code + ")";
    }

    return result;
  }

  /**
   * Разкодира допълнителната информация на параметъра
   *
   * @param codeClassif от кой код на класификация
   * @param code неговият код
   * @param lang текущо избраният език
   * @param d дата към която се търси значение
   * @return Стойността на доп. информация или null ако такава липсва !
   * @throws DbErrorException грешка от страна на базата !
   */
  protected String decodeDopInfo(int codeClassif, int code, int lang, java.util.Date d) throws DbErrorException {
    String result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // Version choice is identical to decode, but null stays the result when there is no row or
      // the chosen DOP_INFO is null, with no placeholder.
      prepared = getConnection().prepareStatement(DECODE_DOP_INFO_SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setInt(3, lang);
      rs = prepared.executeQuery();
      rs.last();
      //Ако има само един ред можем да го ползваме веднага !
      if (rs.getRow() != 1) {
        long time = (d != null) ? d.getTime() : System.currentTimeMillis();
        rs.beforeFirst();
        java.util.Date dateOt, dateDo;
        while (rs.next()) {
          result = rs.getString(1);
          dateOt = rs.getDate(2);
          dateDo = rs.getDate(3);
          //when time e в интервала за значение текста se predava
          if ((dateOt.getTime() <= time && dateDo.getTime() > time)) {
            break;
          }
        }//while
      }
      else {
        result = rs.getString(1);
      }
    } //try
    catch (Exception e) {
      throw new DbErrorException("Грешка при взимане на допълнителна информация на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    return result;
  }

  protected SystemClassif decodeFull(int codeClassif, int code, int lang, java.util.Date d, boolean loadSpecifics) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("decodeFull(codeClassif={},code={},lang={},date={},loadSpecifics={})", codeClassif, code, lang, d, loadSpecifics);
    }
    SystemClassif item = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // Unlike decode, the date filter runs in SQL, so a code with no version valid at the date
      // yields null instead of another version's value.
      Date nd = toSqlStartDate(d);
      StringBuilder sql = new StringBuilder("SELECT ID, LEVEL_NUMBER, CODE_PARENT, CODE_PREV, TEKST, DATE_OT, DATE_DO, CODE_EXT, DOP_INFO");
      if (loadSpecifics) {
        sql.append(", SPECIFICS");
      }
      sql.append(" FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? AND DATE_OT <= ? AND DATE_DO > ?");
      prepared = getConnection().prepareStatement(sql.toString());
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);

      rs = prepared.executeQuery();
      // Only the first matching row is used; since DATE_OT is in the key, several rows can match
      // only when stored intervals overlap.
      if (rs.next()) {
        // This constructor also carries ID and both dates; CODE and CODE_CLASSIF come from the
        // arguments.
        item = new SystemClassif(rs.getInt(1), code, codeClassif, rs.getInt(2),
            rs.getInt(3), rs.getInt(4), rs.getString(5), rs.getDate(6), rs.getDate(7), rs.getString(8), rs.getString(9));
        if (loadSpecifics) {
          // SPECIFICS is column 10 only because it was appended after the nine fixed columns of
          // this SELECT.
          item.setSpecifics((Object[]) rs.getObject(10));
        }
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    return item;
  }

  protected SystemClassif decodeLite(int codeClassif, int code, int lang, java.util.Date d, boolean loadSpecifics) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("decodeFull(codeClassif={},code={},lang={},date={},loadSpecifics={})", codeClassif, code, lang, d, loadSpecifics);
    }
    SystemClassif item = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // Same date filter as decodeFull, with a shorter column list that carries no ID or dates.
      Date nd = toSqlStartDate(d);
      StringBuilder sql = new StringBuilder("SELECT CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO");
      if (loadSpecifics) {
        sql.append(", SPECIFICS");
      }
      sql.append(" FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? AND DATE_OT <= ? AND DATE_DO > ?");
      prepared = getConnection().prepareStatement(sql.toString());
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);

      rs = prepared.executeQuery();
      if (rs.next()) {
        // The column order differs from decodeFull's SELECT, so these indexes must follow this
        // query: CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO.
        item = new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2),
            rs.getInt(3), rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7));
        if (loadSpecifics) {
          // Column 8 here, after the seven fixed columns.
          item.setSpecifics((Object[]) rs.getObject(8));
        }
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    return item;
  }

  /** Като decodeLite, но намира и значение, чиято DATE_DO е равна на датата   */
  SystemClassif decodeLiteGTE(int codeClassif, int code, int lang, java.util.Date d) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("decodeLiteGTE(codeClassif={},code={},lang={},date={})", codeClassif, code, lang, d);
    }
    SystemClassif item = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      Date nd = toSqlStartDate(d);
      StringBuilder sql = new StringBuilder("SELECT CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO");
      // DATE_DO >= date, unlike the > used elsewhere, also finds a version ending exactly on the
      // date. Example: a version valid [10,20) is found for date 20 here but not by decodeLite.
      sql.append(" FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? AND DATE_OT <= ? AND DATE_DO >= ?");
      prepared = getConnection().prepareStatement(sql.toString());
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);

      rs = prepared.executeQuery();
      if (rs.next()) {
        item = new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2),
            rs.getInt(3), rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7));

      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    return item;
  }

  /**
   * Връща код-а на родителя за дадена класификация
   *
   * @param codeClassif от кой код на класификация търсим
   * @param code код (параметъра)
   * @param d дата
   * @return Integer или null
   * @throws DbErrorException грешка от страна на базата !
   */
  protected Integer getItemParentCode(int codeClassif, int code, java.util.Date d) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("getItemParentCode(codeClassif={},code={},date={})", codeClassif, code, d);
    }
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      Date nd = toSqlStartDate(d);
      prepared = getConnection().prepareStatement(GET_ITEM_PARENT_CODE_SQL);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setDate(3, nd);
      prepared.setDate(4, nd);
      rs = prepared.executeQuery();
      // CODE_PARENT is NOT NULL, so a returned value is always a stored parent; null means no row
      // for the code is valid at the date in any language.
      if (rs.next()) {
        return rs.getInt(1);
      }
      else {
        return null;
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при търсене на код парент на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
  }

  /**
   * Връща всички SystemClassif за които има такъв текст
   *
   * @param codeClassif от кой код на класификация търсим
   * @param tekst търсения текст
   * @param lang на кой език
   * @param d дата
   * @return List&lt;SystemClassif&gt;
   * @throws DbErrorException грешка от страна на базата !
   */
  protected List<SystemClassif> getItemsByTekst(int codeClassif, String tekst, int lang, java.util.Date d) throws DbErrorException {
    LOGGER.debug("getItemsByTekst(codeClassif={},tekst={},lang={},date={})", codeClassif, tekst, lang, d);
    List<SystemClassif> result = new ArrayList<>();
    // When SearchUtils.trimToNULL gives null, an empty list is returned without touching the
    // database.
    tekst = SearchUtils.trimToNULL(tekst);
    if (tekst == null) {
      return result;
    }
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      Date nd = toSqlStartDate(d);
      // TEKST is VARCHAR_IGNORECASE, so this equality ignores case; it matches the whole text,
      // unlike the substring search of queryClassification.
      String sql = "SELECT CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO FROM SYSTEM_CLASSIF "
          + "WHERE CODE_CLASSIF = ? AND TEKST = ? AND LANG = ? AND DATE_OT <= ? AND DATE_DO > ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeClassif);
      prepared.setString(2, tekst);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);
      rs = prepared.executeQuery();

      while (rs.next()) {
        SystemClassif item = new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2),
            rs.getInt(3), rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7));
        result.add(item);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране по текст на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    return result;
  }

  /**
   * Връща всички SystemClassif за които има такъв външен код
   *
   * @param codeClassif от кой код на класификация търсим
   * @param codeExt външен код, който търсим
   * @param lang на кой език
   * @param d дата
   * @return List&lt;SystemClassif&gt;
   * @throws DbErrorException грешка от страна на базата !
   */
  protected List<SystemClassif> getItemsByCodeExt(int codeClassif, String codeExt, int lang, java.util.Date d) throws DbErrorException {
    LOGGER.debug("getItemsByCodeExt(codeClassif={},codeExt={},lang={},date={})", codeClassif, codeExt, lang, d);
    List<SystemClassif> result = new ArrayList<>();
    // After SearchUtils.trimToNULL_Upper, a null argument returns an empty list; the SQL
    // upper-cases the stored column, so the comparison ignores case on both sides.
    codeExt = SearchUtils.trimToNULL_Upper(codeExt);
    if (codeExt == null) {
      return result;
    }
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      Date nd = toSqlStartDate(d);
      String sql = "SELECT CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO FROM SYSTEM_CLASSIF "
          + "WHERE CODE_CLASSIF = ? AND CODE_EXT IS NOT NULL AND UPPER(CODE_EXT) = ? AND LANG = ? AND DATE_OT <= ? AND DATE_DO > ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeClassif);
      prepared.setString(2, codeExt);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);
      rs = prepared.executeQuery();

      while (rs.next()) {
        SystemClassif item = new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2),
            rs.getInt(3), rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7));
        result.add(item);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране по външен код на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }

    return result;
  }

  /**
   * Разкодира специфика на параметъра.
   *
   * @param codeClassif от кой код на класификация
   * @param code неговият код
   * @param lang текущо избраният език
   * @param d дата към която се търси значение
   * @param index при Index == -1 взимат се всички
   * @return указаното значение на спецификата, иначе null
   * @throws DbErrorException грешка от страна на базата !
   */
  protected Object getItemSpecific(int codeClassif, int code, int lang, java.util.Date d, int index) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("getItemSpecific(codeClassif={},code={},lang={},date={},index={})", codeClassif, code, lang, d, index);
    }
    Object result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      String sql;
      // An index of -1 reads the whole array; any other index is shifted by specificsFirstIndex.
      // Example: index 2 reads SPECIFICS[2] with offset 0 and SPECIFICS[3] after init set the
      // offset to 1.
      if (index == -1) {
        sql = "SELECT SPECIFICS, DATE_OT, DATE_DO FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? ORDER BY DATE_OT";
      }
      else {
        sql = "SELECT SPECIFICS[" + (index + specificsFirstIndex) + "], DATE_OT, DATE_DO FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and CODE = ? and LANG = ? ORDER BY DATE_OT";
      }
      prepared = getConnection().prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, code);
      prepared.setInt(3, lang);
      rs = prepared.executeQuery();
      rs.last();

      //Ако има само един ред можем да го ползваме веднага !
      if (rs.getRow() != 1) {
        // Versions are chosen as in decode; the time comes from toSqlStartDate, which keeps the
        // full milliseconds, so the outcome matches decode's for the same date.
        Date nd = toSqlStartDate(d);
        rs.beforeFirst();
        java.util.Date dateOt, dateDo;
        while (rs.next()) {
          result = rs.getObject(1);
          dateOt = rs.getDate(2);
          dateDo = rs.getDate(3);
          //when time e в интервала за значение текста se predava
          if ((dateOt.getTime() <= nd.getTime() && dateDo.getTime() > nd.getTime())) {
            break;
          }
        }//while
      }
      else {
        result = rs.getObject(1);
      }
    } //try
    catch (Exception e) {
      throw new DbErrorException("Грешка при взимане на специфика на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return result;
  }

  /**
   * Init container ! Returns true when the tables already exist, otherwise creates them and returns false !
   *
   * @return true ако таблиците вече съществуват
   * @throws DbErrorException при проблем с инициализацията
   */
  protected boolean init() throws DbErrorException {
    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Initializing H2 DataBase");
    }
    final String TABLES_SQL = "SELECT count(*) cnt FROM INFORMATION_SCHEMA.TABLES where TABLE_NAME = ?";

    PreparedStatement prepared = null;
    ResultSet rs = null;
    try {
      prepared = getConnection().prepareStatement(TABLES_SQL);
      prepared.setString(1, "SYSTEM_CLASSIF");
      rs = prepared.executeQuery();
      //Съществува ли информация
      boolean exist = rs.next() && rs.getInt(1) > 0;
      silentClose(rs);
      silentClose(prepared);
      //По версията на H2 се определя от кой индекс започват масивите (и когато таблиците вече са създадени)
      prepared = getConnection().prepareStatement("SELECT H2VERSION() FROM DUAL");
      rs = prepared.executeQuery();
      if (rs.next()) {
        String version = rs.getString(1);
        LOGGER.debug("H2VERSION={}", version);
        // When the reported version string compares at or above "1.4.198", array slots count from
        // 1 and the offset becomes 1; otherwise it stays 0. The field starts at 0 in each new
        // container, so this check runs even when the tables already exist.
        if (version.compareTo("1.4.198") >= 0) {
          specificsFirstIndex = 1;
        }
      }
      // Returning true skips table creation; finally still closes the version query.
      if (exist) {
        return true;
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при инициализация на H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    //Създаване на таблиците !
    Statement statement = null;
    try {
      // Tables and indexes are created one statement at a time; if one fails, those already
      // created remain and the call ends with DbErrorException.
      statement = getConnection().createStatement();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Creating tables in h2");
      }
      //общи системни настойки
      String sql = "CREATE TABLE SYSTEM_OPTIONS ( "
          + "\tOPTION_LABEL       \tVARCHAR(255) NOT NULL, "
          + "\tOPTION_VALUE\t\tVARCHAR(2000) NULL, "
          + "\tDOP_INFO\t\t\tVARCHAR(2000) NULL, "
          + " PRIMARY KEY \t\t(OPTION_LABEL))";
      // One row per option label; OPTION_VALUE and DOP_INFO may be NULL.
      statement.execute(sql);
      statement.execute("CREATE INDEX ON SYSTEM_OPTIONS (OPTION_LABEL)");

      //Класификациите
      sql = "CREATE TABLE SYSTEM_CLASSIF ( "
          + "\tID  \t\t\tINTEGER NOT NULL, "
          + "\tCODE        \tINTEGER NOT NULL, "
          + "\tCODE_CLASSIF\tINTEGER NOT NULL, "
          + "\tLEVEL_NUMBER\tINTEGER NOT NULL, "
          + "\tCODE_PARENT \tINTEGER NOT NULL, "
          + " CODE_PREV   \tINTEGER NOT NULL, "
          + "\tTEKST       \tVARCHAR_IGNORECASE(5000) NOT NULL, "
          + "\tDATE_OT     \tDATE NOT NULL, "
          + " DATE_DO     \tDATE NOT NULL, "
          + "\tCODE_EXT    \tVARCHAR(500) NULL, "
          + " LANG        \tINTEGER NOT NULL, "
          + " DOP_INFO      \tVARCHAR(500) NULL , "
          + " LAST_TIME\t\tTIMESTAMP NULL, "
          + "SPECIFICS      \tARRAY NULL , "
          + " PRIMARY KEY (CODE_CLASSIF, CODE, LANG, DATE_OT))";
      // TEKST is VARCHAR_IGNORECASE, which makes the equality and LIKE searches on it ignore case.
      // The key (CODE_CLASSIF, CODE, LANG, DATE_OT) lets one code have several dated versions per
      // language.
      statement.execute(sql);
      statement.execute("CREATE INDEX ON SYSTEM_CLASSIF (CODE_CLASSIF)");
      // These composite indexes follow the WHERE clauses of the lookups, which filter by
      // classification, code, language and date interval.
      statement.execute("CREATE INDEX ON SYSTEM_CLASSIF (CODE_CLASSIF, CODE, LANG, DATE_OT, DATE_DO)");
      statement.execute("CREATE INDEX ON SYSTEM_CLASSIF (CODE_CLASSIF, LANG, DATE_OT, DATE_DO)");

      //Описанията на класификациите
      sql = "CREATE TABLE SYSTEM_CLASSIF_OPIS ( "
          + "ID  \t\t\t\tINTEGER NOT NULL, "
          + "LEVEL_EXPAND \t\tINTEGER NOT NULL, "
          + " CACHE_STARTUP \t\tINTEGER NOT NULL, "
          + "ABC_SORT \t\t\tINTEGER NOT NULL, "
          + "DYNAMIC \t\t\tINTEGER NOT NULL, "
          + "DYNAMIC_METHOD \t\tVARCHAR(500) NULL, "
          + "USER_EDITABLE \t\tINTEGER NOT NULL, "
          + "LOGICAL \t\t\tINTEGER NOT NULL, "
          + "EXTERNAL \t\t\tINTEGER NOT NULL, "
          + "LOGICAL_SOURCE_ID \tINTEGER NULL, "
          + "LANG\t \t\t\tINTEGER NOT NULL, "
          + "TEKST\t\t\t \tVARCHAR(500) NULL, "
          + "NUM_CODE_EXT \t\tINTEGER NOT NULL, "
          + "PRIMARY KEY \t\t(ID, LANG))";
      // One row per classification and language; LOGICAL_SOURCE_ID links a logical classification
      // to its source and drives the cascade in deleteClassif.
      statement.execute(sql);
      statement.execute("CREATE INDEX ON SYSTEM_CLASSIF_OPIS (ID, LANG)");

      //Описанията на логическите списъци
      sql = "CREATE TABLE LIST_OPIS ( "
          + "ID  \t\t\t\tINTEGER NOT NULL, "
          + "LANG\t \t\t\tINTEGER NOT NULL, "
          + "ID_VOD\t\t\t\tINTEGER NOT NULL, "
          + "ID_POD\t\t\t\tINTEGER NOT NULL, "
          + "TEKST\t\t\t \tVARCHAR(500) NULL, "
          + "USER_EDITABLE \t\tINTEGER NOT NULL, "
          + "PRIMARY KEY \t\t(ID, LANG))";
      // ID_VOD and ID_POD hold the two classifications a list connects; deleteClassif finds lists
      // through either of them.
      statement.execute(sql);
      statement.execute("CREATE INDEX ON LIST_OPIS (ID, LANG)");

      //Логически списъци
      sql = "CREATE TABLE LOGIC_LIST ( "
          + "ID  \t\t\t\tINTEGER NOT NULL, "
          + "CODE_LIST\t\t\tINTEGER NOT NULL, "
          + "CODE_VOD\t\t\tINTEGER NOT NULL, "
          + "CODE_CLASSIF_VOD \tINTEGER NOT NULL, "
          + "CODE_POD \t\t\tINTEGER NOT NULL, "
          + "CODE_CLASSIF_POD \tINTEGER NOT NULL, "
          + "DATE_OT     \t\tDATE NOT NULL, "
          + "DATE_DO\t\t\t\tDATE NOT NULL, "
          + "LAST_TIME\t\t\tTIMESTAMP NULL, "
          + "PRIMARY KEY \t\t(CODE_LIST, CODE_VOD, CODE_POD, DATE_OT))";
      // Each row links a CODE_VOD of classification CODE_CLASSIF_VOD to a CODE_POD of
      // classification CODE_CLASSIF_POD for a date interval, within list CODE_LIST.
      statement.execute(sql);
      statement.execute("CREATE INDEX ON LOGIC_LIST (CODE_LIST, CODE_VOD, CODE_POD, DATE_OT)");
      statement.execute("CREATE INDEX ON LOGIC_LIST (CODE_LIST, CODE_VOD, DATE_OT, DATE_DO)");

      //Транскодиращи таблици
      sql = "CREATE TABLE SYSTEM_TRANSCODE ( "
          + "\tCODE_CLASSIF\tINTEGER NOT NULL, "
          + "\tCODE_NATIVE    \tINTEGER NOT NULL, "
          + "\tCODE_EXT\t\tVARCHAR_IGNORECASE(5000) NOT NULL, "
          + "\tCODE_EXT_SYSTEM\tINTEGER NOT NULL, "
          + " PRIMARY KEY (CODE_CLASSIF, CODE_NATIVE, CODE_EXT, CODE_EXT_SYSTEM))";
      // The key spans all four columns, so one native code may map to several external codes and
      // one external code to several native codes.
      statement.execute(sql);
      statement.execute("CREATE INDEX ON SYSTEM_TRANSCODE (CODE_CLASSIF, CODE_EXT_SYSTEM)");
      statement.execute("CREATE INDEX ON SYSTEM_TRANSCODE (CODE_CLASSIF, CODE_EXT, CODE_EXT_SYSTEM)");
      statement.execute("CREATE INDEX ON SYSTEM_TRANSCODE (CODE_CLASSIF, CODE_NATIVE, CODE_EXT_SYSTEM)");
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при инициализация на H2 базата !", e);
    }
    finally {
      silentClose(statement);
    }
    return false;
  }

  /**
   * Търси в класификация по подаден текст
   *
   * @param codeClassif на кой клсификация
   * @param searchArgument текта , ако е празно се зимат само данигте по специфики
   * @param lang на кой език
   * @param date към каква дата
   * @param specFilters - специфики за филтър ако няма ги остава празно
   * @param notInCodes - isklucheni kodove !!!
   * @return List of SystemClassif найдени елементи
   * @throws DbErrorException при нужда
   */
  protected List<SystemClassif> queryClassification(int codeClassif, String searchArgument, int lang, java.util.Date date, Map<Integer, Object> specFilters, List<Integer> notInCodes) throws DbErrorException {
    List<SystemClassif> classif = new ArrayList<>();
    searchArgument = SearchUtils.trimToNULL(searchArgument);

    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      Date nd = toSqlStartDate(date);
      StringBuilder sql = new StringBuilder();
      // With search text the result is capped at maxQueryResult + 1 rows, so a list longer than
      // maxQueryResult shows that more rows matched. Example: with the default 50 the SQL reads
      // SELECT TOP 51. Without text there is no cap.
      if (searchArgument != null) {
        sql.append(" SELECT TOP ").append((maxQueryResult + 1));
      }
      else {
        sql.append(" SELECT");
      }
      sql.append(" CODE, CODE_PREV, CODE_PARENT, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO");
      sql.append(" FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? AND LANG = ? AND DATE_OT <= ? AND DATE_DO > ?");
      // Substring match; the % signs are added when the pattern is bound, and the column type
      // makes it ignore case.
      if (searchArgument != null) {
        sql.append(" AND TEKST LIKE ?");
      }
      List<Object> values = null;
      // Each filter adds one condition on array slot key + specificsFirstIndex, and its value is
      // kept in insertion order so it can be bound after the fixed parameters.
      if (specFilters != null && !specFilters.isEmpty()) {
        values = new ArrayList<>();
        Set<Map.Entry<Integer, Object>> entrySet = specFilters.entrySet();
        for (Map.Entry<Integer, Object> entry : entrySet) {
          // The class is compared exactly, so subclasses of these types fall to the last branch,
          // which uses plain equality.
          if (entry.getValue().getClass() == Integer.class) {
            sql.append(" AND SPECIFICS[" + (entry.getKey() + specificsFirstIndex) + "] = ?");
            values.add(entry.getValue());
          }
          else if (entry.getValue().getClass() == X.class) {
            // филтърът X се прилага само когато се търси и по текст
            if (searchArgument != null) {
              // When the X filter is skipped, no value is added either, which keeps the bound
              // values in step with the placeholders.
              sql.append(" AND SPECIFICS[" + (entry.getKey() + specificsFirstIndex) + "] = ?");
              values.add(((X) entry.getValue()).get());
            }
          }
          else if (entry.getValue().getClass() == Optional.class) {
            // An Optional matches either the given value or an empty slot; the value from get() is
            // bound once.
            sql.append(" AND ( SPECIFICS[" + (entry.getKey() + specificsFirstIndex) + "] = ? OR SPECIFICS[" + (entry.getKey() + specificsFirstIndex) + "] IS NULL )");
            values.add(((Optional) entry.getValue()).get());
          }
          else {
            sql.append(" AND SPECIFICS[" + (entry.getKey() + specificsFirstIndex) + "] = ?");
            values.add(entry.getValue());
          }
        }
      }
      //исключени кодове
      if (notInCodes != null && !notInCodes.isEmpty()) {
        // The excluded codes are written into the SQL text as a comma-separated list. Example: [3,
        // 7] gives CODE NOT IN (3,7).
        sql.append(" AND CODE NOT IN (");
        for (int i = 0; i < notInCodes.size(); i++) {
          sql.append(notInCodes.get(i));
          if (i + 1 < notInCodes.size()) {
            sql.append(",");
          }
        }
        sql.append(")");
      }

      sql.append(" order by TEKST");
      prepared = getConnection().prepareStatement(sql.toString());
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, lang);
      prepared.setDate(3, nd);
      prepared.setDate(4, nd);
      // Parameters 1 to 4 are fixed; the text pattern, when present, takes 5, and specific values
      // follow. Example: text plus two filters binds the pattern at 5 and the values at 6 and 7;
      // without text the values go to 5 and 6.
      int paramIndex = 5;
      if (searchArgument != null) {
        prepared.setString(paramIndex++, "%" + searchArgument + "%");
      }
      if (values != null) {
        for (int i = 0; i < values.size(); i++) {
          prepared.setObject(paramIndex + i, values.get(i));
        }
      }
      rs = prepared.executeQuery();

      while (rs.next()) {
        classif.add(new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2), rs.getInt(3),
            rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7)));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при търсене в класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return classif;
  }

  /**
   * Close errors are logged and swallowed so they cannot replace an exception already leaving the
   * try block.
   */
  protected void silentClose(ResultSet rs) {
    if (rs != null) {
      try {
        rs.close();
      }
      catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Takes any Statement, so the PreparedStatement instances used throughout are closed through it
   * as well.
   */
  protected void silentClose(Statement statement) {
    if (statement != null) {
      try {
        statement.close();
      }
      catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
      }
    }
  }

  /**
   * A null date means now. The full millisecond value is kept; nothing is cut to the start of the
   * day here.
   */
  protected Date toSqlStartDate(java.util.Date date) {
    if (date == null) {
      return new Date(System.currentTimeMillis());
    }
    return new Date(date.getTime());
  }

  /**
   * Добавя данните от SYSLOGIC_LIST в H2 !
   *
   *
   * @param idList List number !
   * @param items List&lt;SyslogicListEntity&gt;
   * @throws DbErrorException при системна грешка
   */
  void addLogicList(int idList, List<SyslogicListEntity> items) throws DbErrorException {
    LOGGER.debug("addLogicList(idList={},items.size={})", idList, items.size());
    PreparedStatement prepared = null;
    try {
      // The list is replaced as a whole: its old rows are deleted first in their own committed
      // statement, so a failed insert later leaves the list partly filled.
      prepared = getConnection().prepareStatement("DELETE FROM LOGIC_LIST WHERE CODE_LIST = ?");
      prepared.setInt(1, idList);
      prepared.execute();
      silentClose(prepared);

      String sql = "INSERT INTO LOGIC_LIST(ID, CODE_LIST, CODE_VOD, CODE_CLASSIF_VOD, "
          + "CODE_POD, CODE_CLASSIF_POD, DATE_OT, DATE_DO, LAST_TIME) VALUES (?,?,?,?,?,?,?,?,?)";
      prepared = getConnection().prepareStatement(sql);
      for (SyslogicListEntity item : items) {
        prepared.setInt(1, item.getId());
        // CODE_LIST comes from each item, while idList drives only the delete and the log line.
        // loadedList is not updated here; isListLoaded fills it from the table on its next call.
        prepared.setInt(2, item.getCodeList());
        prepared.setInt(3, item.getCodeVod());
        prepared.setInt(4, item.getCodeClassifVod());
        prepared.setInt(5, item.getCodePod());
        prepared.setInt(6, item.getCodeClassifPod());

        // getDateOt must be non-null; a missing end date becomes MAX_DATE, as in addSystemClassif.
        prepared.setDate(7, new Date(item.getDateOt().getTime()));
        if (item.getDateDo() == null) {
          prepared.setDate(8, MAX_DATE);
        }
        else {
          prepared.setDate(8, new Date(item.getDateDo().getTime()));
        }
        // поставя и last time mod
        java.util.Date lastTime = item.getDateLastMod() != null ? item.getDateLastMod() : item.getDateReg();
        if (lastTime == null) {
          prepared.setNull(9, Types.TIMESTAMP);
        }
        else {
          prepared.setTimestamp(9, new Timestamp(lastTime.getTime()));
        }
        prepared.execute();
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при добавяне на класификация в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  /**
   * Добавя данните от SYSTEM_CLASSIF_OPIS в таблицата SYSTEM_CLASSIF_OPIS.
   *
   * @param allOpis List&lt;SystemClassifOpis&gt;
   * @throws DbErrorException при системна грешка
   */
  void addOpisClassif(List<SystemClassifOpis> allOpis) throws DbErrorException {
    LOGGER.debug("addOpisClassif(allOpis.size={})", allOpis.size());
    PreparedStatement prepared = null;
    try {
      // The whole table is cleared, so descriptions missing from allOpis are gone afterwards. The
      // idents cache is not cleared, so a LOGICAL_SOURCE_ID cached earlier by getLogicalSourceId
      // keeps its old value.
      prepared = getConnection().prepareStatement("DELETE FROM SYSTEM_CLASSIF_OPIS");
      prepared.execute();
      silentClose(prepared);

      String sql = "INSERT INTO SYSTEM_CLASSIF_OPIS (ID, LEVEL_EXPAND, CACHE_STARTUP, ABC_SORT, DYNAMIC, "
          + "DYNAMIC_METHOD, EXTERNAL, USER_EDITABLE, "
          + "LOGICAL, LOGICAL_SOURCE_ID, LANG, TEKST, NUM_CODE_EXT) "
          + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      prepared = getConnection().prepareStatement(sql);
      for (SystemClassifOpis opis : allOpis) {
        // One row is written per translation with the shared fields repeated; a description with
        // no translations leaves no row. (ID, LANG) is the key, so two translations in one
        // language fail the call.
        for (Multilang trans : opis.getTranslations()) {
          prepared.setInt(1, opis.getId());
          prepared.setInt(2, opis.getLevelExpand());
          prepared.setBoolean(3, opis.isCacheStartup());
          prepared.setBoolean(4, opis.isAbcSort());
          prepared.setBoolean(5, opis.isDynamic());
          if (opis.getDynamicMethod() != null) {
            prepared.setString(6, opis.getDynamicMethod().trim());
          }
          else {
            prepared.setNull(6, Types.VARCHAR);
          }
          prepared.setBoolean(7, opis.isExternal());
          prepared.setBoolean(8, opis.isUserEditable());
          prepared.setBoolean(9, opis.isLogical());
          if (opis.getLogicalSourceId() != null) {
            prepared.setInt(10, opis.getLogicalSourceId());
          }
          else {
            prepared.setNull(10, Types.NUMERIC);
          }

          prepared.setInt(11, trans.getLang());
          prepared.setString(12, trans.getTekst());
          prepared.setBoolean(13, opis.isNumCodeExt());
          prepared.execute();
        }
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при добавяне на описание на класификация в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  /**
   * Добавя данните от SYSLOGIC_LIST_OPIS в h2.
   *
   * @param allOpis List&lt;SyslogicListOpisEntity&gt;
   * @throws DbErrorException при системна грешка
   */
  void addOpisList(List<SyslogicListOpisEntity> allOpis) throws DbErrorException {
    LOGGER.debug("addOpisList(allOpis.size={})", allOpis.size());
    PreparedStatement prepared = null;
    try {
      // Replaces the whole table, one row per translation keyed by (ID, LANG); ID_VOD and ID_POD
      // take the classification codes of the list, which deleteClassif searches.
      prepared = getConnection().prepareStatement("DELETE FROM LIST_OPIS");
      prepared.execute();
      silentClose(prepared);

      String sql = "INSERT INTO LIST_OPIS (ID, LANG, TEKST, ID_VOD, ID_POD, USER_EDITABLE) "
          + "VALUES (?,?,?,?,?,?)";
      prepared = getConnection().prepareStatement(sql);
      for (SyslogicListOpisEntity item : allOpis) {
        for (Multilang trans : item.getTranslations()) {
          prepared.setInt(1, item.getId());
          prepared.setInt(2, trans.getLang());
          prepared.setString(3, trans.getTekst());
          prepared.setInt(4, item.getCodeClassifVod());
          prepared.setInt(5, item.getCodeClassifPod());
          prepared.setBoolean(6, item.isUserEditable());

          prepared.execute();
        }
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при добавяне на описание на логически списъци в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  String decodeByExtCode(int codeClassif, String codeExt, int lang, java.util.Date d) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("decodeByExtCode(codeClassif={},codeExt={},lang={},date={})", codeClassif, codeExt, lang, d);
    }
    String result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // Versions are chosen as in decode, keyed on CODE_EXT. The argument is bound as given, and
      // CODE_EXT in SYSTEM_CLASSIF is a plain VARCHAR, so here letter case must match.
      prepared = getConnection().prepareStatement(DECODE_BY_CODE_EXT_SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      prepared.setInt(1, codeClassif);
      prepared.setString(2, codeExt);
      prepared.setInt(3, lang);
      rs = prepared.executeQuery();
      rs.last();
      //Ако има само един ред можем да го ползваме веднага !
      if (rs.getRow() != 1) {
        long time = (d != null) ? d.getTime() : System.currentTimeMillis();
        rs.beforeFirst();
        java.util.Date dateOt, dateDo;
        while (rs.next()) {
          result = rs.getString(1);
          dateOt = rs.getDate(2);
          dateDo = rs.getDate(3);
          //when time e в интервала за значение текста se predava
          if ((dateOt.getTime() <= time && dateDo.getTime() > time)) {
            break;
          }
        }//while
      }
      else {
        result = rs.getString(1);
      }
    } //try
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение по външен код от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    // The placeholder carries the external code instead of a numeric code.
    if (result == null) {
      return "Ненамерено значение !!! (" + codeExt + ")";
    }
    return result;
  }

  String decodeDopInfoByExtCode(int codeClassif, String codeExt, int lang, java.util.Date d) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("decodeDopInfoByExtCode(codeClassif={},codeExt={},lang={},date={})", codeClassif, codeExt, lang, d);
    }
    String result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // Versions are chosen as in decodeDopInfo, but a missing row or null DOP_INFO yields the
      // placeholder text instead of null.
      prepared = getConnection().prepareStatement(DECODE_DOP_INFO_BY_CODE_EXT_SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      prepared.setInt(1, codeClassif);
      prepared.setString(2, codeExt);
      prepared.setInt(3, lang);
      rs = prepared.executeQuery();
      rs.last();
      //Ако има само един ред можем да го ползваме веднага !
      if (rs.getRow() != 1) {
        long time = (d != null) ? d.getTime() : System.currentTimeMillis();
        rs.beforeFirst();
        java.util.Date dateOt, dateDo;
        while (rs.next()) {
          result = rs.getString(1);
          dateOt = rs.getDate(2);
          dateDo = rs.getDate(3);
          //when time e в интервала за значение текста se predava
          if ((dateOt.getTime() <= time && dateDo.getTime() > time)) {
            break;
          }
        }//while
      }
      else {
        result = rs.getString(1);
      }
    } //try
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение по външен код от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    if (result == null) {
      return "Ненамерено значение !!! (" + codeExt + ")";
    }
    return result;
  }

  void deleteClassif(int codeClassif) throws DbErrorException {
    LOGGER.debug("deleteClassif(codeClassif={})", codeClassif);
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      // The rows of every language go, and the cache entries with them, so isClassifLoaded and
      // getLogicalSourceId query the table again for this code.
      prepared = getConnection().prepareStatement("DELETE FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ?");
      prepared.setInt(1, codeClassif);
      prepared.execute();

      idents.remove(codeClassif);
      loaded.remove(codeClassif);

      silentClose(prepared);
      //Изтриват се и логическите класификации, чийто източник е тази класификация
      prepared = getConnection().prepareStatement("SELECT ID FROM SYSTEM_CLASSIF_OPIS WHERE LOGICAL_SOURCE_ID = ? AND LANG = ?");
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, SysConstants.CODE_DEFAULT_LANG);
      rs = prepared.executeQuery();
      while (rs.next()) {
        int logicalId = rs.getInt(1);
        deleteClassif(logicalId);
      }
      silentClose(rs);
      silentClose(prepared);
      //Изтриват се и логическите списъци, които използват класификацията
      prepared = getConnection().prepareStatement("SELECT ID FROM LIST_OPIS WHERE (ID_VOD = ? OR ID_POD = ?) AND LANG = ?");
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, codeClassif);
      prepared.setInt(3, SysConstants.CODE_DEFAULT_LANG);
      rs = prepared.executeQuery();
      while (rs.next()) {
        int codeList = rs.getInt(1);
        deleteList(codeList);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при изтриване на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
  }

  void deleteList(int codeList) throws DbErrorException {
    LOGGER.debug("deleteList(codeList={})", codeList);
    PreparedStatement prepared = null;
    try {
      prepared = getConnection().prepareStatement("DELETE FROM LOGIC_LIST WHERE CODE_LIST = ?");
      prepared.setInt(1, codeList);
      prepared.execute();
      // The cache entry is dropped only after the delete succeeds, so isListLoaded asks the table
      // next time and returns false until the list is added again.
      loadedList.remove(codeList);
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при изтриване на логически списък от H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  /**
   * Намиране на максималното време на последна промяна за класификациите от H2 базата !
   *
   * @return Тъй като Timestamp e потомък на java.util.Date ще връща него !
   * @throws DbErrorException
   */
  java.util.Date findClassifH2MaxLastTime() throws DbErrorException {
    Statement stmt = null;
    ResultSet rs = null;

    try {
      stmt = getConnection().createStatement();
      // MAX over an empty table, or over only NULL values, gives one row holding NULL, so null is
      // returned then.
      rs = stmt.executeQuery("select max (LAST_TIME) as maxH2time from SYSTEM_CLASSIF");
      if (rs.next()) {
        return rs.getTimestamp("maxH2time");
      }
    }
    catch (Exception e) {
      LOGGER.error("Грешка при намиране на максималното време на последна промяна за класификациите !", e);
      throw new DbErrorException("Грешка при намиране на максималното време на последна промяна за класификациите !", e);
    }
    finally {
      silentClose(rs);
      silentClose(stmt);
    }
    return null;
  }

  /**
   * Намиране на максималното време на последна промяна за логически списъци !
   *
   * @return Тъй като Timestamp e потомък на java.util.Date ще връща него !
   * @throws DbErrorException
   */
  java.util.Date findListH2MaxLastTime() throws DbErrorException {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = getConnection().createStatement();
      // Same as findClassifH2MaxLastTime, over LOGIC_LIST.
      rs = stmt.executeQuery("select max (LAST_TIME) as maxH2time from LOGIC_LIST");
      if (rs.next()) {
        return rs.getTimestamp("maxH2time");
      }
    }
    catch (Exception e) {
      LOGGER.error("Грешка при намиране на максималното време на последна промяна за логически списък !", e);
      throw new DbErrorException("Грешка при намиране на максималното време на последна промяна за логически списък !", e);
    }
    finally {
      silentClose(rs);
      silentClose(stmt);
    }
    return null;
  }

  List<SystemClassifOpis> getAllOpisClassif(int lang) throws DbErrorException {
    LOGGER.debug("getAllOpisClassif(lang={})", lang);
    List<SystemClassifOpis> all = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      // Reads the descriptions of one language sorted by name; each is built by the
      // SystemClassifOpis constructor from the current row.
      String sql = "SELECT ID, LEVEL_EXPAND, CACHE_STARTUP, ABC_SORT, DYNAMIC, "
          + "DYNAMIC_METHOD, EXTERNAL, USER_EDITABLE, "
          + "LOGICAL, LOGICAL_SOURCE_ID, LANG, TEKST FROM SYSTEM_CLASSIF_OPIS WHERE LANG = ? ORDER BY TEKST";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, lang);
      rs = prepared.executeQuery();
      while (rs.next()) {
        all.add(new SystemClassifOpis(rs));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на SystemClassifOpis от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return all;
  }

  List<SystemClassif> getChildrenOnNextLevel(int codeClassif, int codeParent, int lang, java.util.Date date) throws DbErrorException {
    LOGGER.debug("getChildrenOnNextLevel(codeClassif={},codeParent={},lang={},date={})", codeClassif, codeParent, lang, date);
    List<SystemClassif> classif = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      Date nd = toSqlStartDate(date);
      // Only direct children are returned: rows whose CODE_PARENT equals codeParent and which are
      // valid at the date, sorted by LEVEL_NUMBER. The parent column is not read; codeParent is
      // passed into each item instead.
      String sql = "SELECT CODE, CODE_PREV, TEKST, LEVEL_NUMBER, CODE_EXT, DOP_INFO FROM SYSTEM_CLASSIF "
          + "WHERE CODE_PARENT = ? AND CODE_CLASSIF = ? and LANG = ? AND DATE_OT <= ? AND DATE_DO > ? "
          + "ORDER BY LEVEL_NUMBER";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeParent);
      prepared.setInt(2, codeClassif);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);
      rs = prepared.executeQuery();

      while (rs.next()) {
        classif.add(new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2),
            codeParent, rs.getString(3), rs.getInt(4), rs.getString(5), rs.getString(6)));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    LOGGER.debug("getChildrenOnNextLevel return classification with size:{}", classif.size());
    return classif;
  }

  /**
   * Връща всички кодове от следващо ниво за даден парент
   *
   * @param codeClassif код класификация
   * @param codeParent данни
   * @param lang на кой език
   * @param date към каква дата
   * @return List&lt;Integer&gt;
   * @throws DbErrorException при пообно нужда
   */
  List<Integer> getCodesOnNextLevel(int codeClassif, int codeParent, int lang, java.util.Date date) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("getCodesOnNextLevel(codeClassif={},codeParent={},lang={},date={})", codeClassif, codeParent, lang, date);
    }
    List<Integer> classif = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      Date nd = toSqlStartDate(date);
      // Same filter as getChildrenOnNextLevel but without ordering, returning the codes only.
      String sql = "SELECT CODE FROM SYSTEM_CLASSIF "
          + "WHERE CODE_PARENT = ? AND CODE_CLASSIF = ? and LANG = ? AND DATE_OT <= ? AND DATE_DO > ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeParent);
      prepared.setInt(2, codeClassif);
      prepared.setInt(3, lang);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);
      rs = prepared.executeQuery();

      while (rs.next()) {
        classif.add(rs.getInt(1));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return classif;
  }

  /**
   * Връща получнеите SystemClassif по код на логически списък и код - ид на вод
   *
   * @param codeList код на логически списък
   * @param codeVod ид на вод
   * @param lang на кой език
   * @param date към каква дата
   * @return List&lt;SystemClassif&gt;
   * @throws DbErrorException грешка от страна на базата
   */
  List<SystemClassif> getClassifByListVod(int codeList, int codeVod, int lang, java.util.Date date) throws DbErrorException {
    List<SystemClassif> classif = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      Date nd = toSqlStartDate(date);
      // Binding follows the SQL: list id, CODE_VOD, the date twice for the list row, then language
      // and the date twice for the classification row.
      prepared = getConnection().prepareStatement(GET_CLASSIF_BY_LIST_VOD_SQL);
      prepared.setInt(1, codeList);
      prepared.setInt(2, codeVod);
      prepared.setDate(3, nd);
      prepared.setDate(4, nd);
      prepared.setInt(5, lang);
      prepared.setDate(6, nd);
      prepared.setDate(7, nd);
      rs = prepared.executeQuery();

      while (rs.next()) {
        // CODE_CLASSIF comes from the row, so each item belongs to the CODE_CLASSIF_POD
        // classification of the list.
        classif.add(new SystemClassif(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getString(5),
            rs.getInt(6), rs.getString(7), rs.getString(8)));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return classif;
  }

  /**
   * Връща целия snapshot от H2 базата за класификация SYSTEM_CLASSIF !
   *
   * @param codeClassif код класификация
   * @param lang на кой език
   * @param loadSpecifics дали да се заредят и спецификите
   * @return List&lt;SystemClassif&gt;
   * @throws DbErrorException грешка от страна на базата
   */
  List<SystemClassif> getFullSystemClassif(int codeClassif, int lang, boolean loadSpecifics) throws DbErrorException {
    LOGGER.debug("getFullSystemClassif(codeClassif={},lang={})", codeClassif, lang);
    List<SystemClassif> classif = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      StringBuilder sql = new StringBuilder();
      // No date filter: every stored version is returned with LAST_TIME copied into dateLastMod,
      // so the list mirrors the table for this classification and language.
      sql.append("SELECT ID, CODE, CODE_CLASSIF, LEVEL_NUMBER, CODE_PARENT, CODE_PREV, TEKST, DATE_OT, DATE_DO, CODE_EXT, DOP_INFO, LAST_TIME");
      if (loadSpecifics) {
        sql.append(", SPECIFICS");
      }
      sql.append(" FROM SYSTEM_CLASSIF");
      sql.append(" WHERE CODE_CLASSIF = ? and LANG = ?");
      sql.append(" ORDER BY LEVEL_NUMBER");
      prepared = getConnection().prepareStatement(sql.toString());
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, lang);
      rs = prepared.executeQuery();
      while (rs.next()) {
        SystemClassif item = new SystemClassif(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4),
            rs.getInt(5), rs.getInt(6), rs.getString(7), rs.getDate(8), rs.getDate(9), rs.getString(10), rs.getString(11));
        item.setDateLastMod(rs.getTimestamp(12));
        if (loadSpecifics) {
          item.setSpecifics((Object[]) rs.getObject(13));
        }
        classif.add(item);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    LOGGER.debug("getFullSystemClassif return classification with size:{}", classif.size());
    return classif;
  }

  /**
   * Връща логическия източник (LOGICAL_SOURCE_ID) на класификация по системен код !
   *
   * @param codeClassif какъв код трсиме
   * @return кода на източника или null, ако няма такъв
   * @throws DbErrorException когато класификацията не е намерена или при грешка
   */
  Integer getLogicalSourceId(int codeClassif) throws DbErrorException {
    // containsKey is used, not a null check, because a cached null means the classification has no
    // source and must not trigger another query.
    if (idents.containsKey(codeClassif)) {
      return idents.get(codeClassif);
    }

    LOGGER.debug("getLogicalSourceId(codeClassif={})", codeClassif);
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      // No LANG filter: the classification has one row per language, and the first row read
      // supplies the value.
      String sql = "SELECT LOGICAL_SOURCE_ID FROM SYSTEM_CLASSIF_OPIS where ID = ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeClassif);
      rs = prepared.executeQuery();
      if (rs.next()) {
        //LOGICAL_SOURCE_ID
        Integer logicalSourceId = rs.getObject(1) != null ? rs.getInt(1) : null;
        idents.put(codeClassif, logicalSourceId);
        return logicalSourceId;
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при идентифициране на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    // An unknown classification is not cached, so each call for it queries again and throws.
    throw new DbErrorException("Ненамерена класификация с код=" + codeClassif);
  }

  /**
   * Извиква name (tekst) за конкретна класификация.
   *
   * @param codeClassif код класификация
   * @param lang на кой език
   * @return String
   * @throws DbErrorException при нужда
   */
  String getNameClassif(int codeClassif, int lang) throws DbErrorException {
    LOGGER.debug("getClassifName(codeClassif={},lang={})", codeClassif, lang);
    String result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      String sql = "SELECT TEKST FROM SYSTEM_CLASSIF_OPIS WHERE ID = ? AND LANG = ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, lang);
      rs = prepared.executeQuery();

      if (rs.next()) {
        result = rs.getString(1);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на SystemClassifOpis от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    // A missing description gives a placeholder carrying the code instead of null.
    if (result == null) {
      return "Ненамерена класификация !!! (" + codeClassif + ")";
    }
    return result;
  }

  /**
   * Извиква name (tekst) за конкретен логически списък.
   *
   * @param idList код на логическия списък
   * @param lang на кой език
   * @return String
   * @throws DbErrorException при нужда
   */
  String getNameList(int idList, int lang) throws DbErrorException {
    LOGGER.debug("getNameList(idList={},lang={})", idList, lang);
    String result = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      String sql = "SELECT TEKST FROM LIST_OPIS WHERE ID = ? AND LANG = ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, idList);
      prepared.setInt(2, lang);
      rs = prepared.executeQuery();

      if (rs.next()) {
        result = rs.getString(1);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на SyslogicListOpisEntity от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    // Same placeholder rule as getNameClassif, for lists.
    if (result == null) {
      return "Ненамерен логически списък !!! (" + idList + ")";
    }
    return result;
  }

  SystemClassifOpis getOpisClassif(int codeClassif) throws DbErrorException {
    LOGGER.debug("getOpisClassif(codeClassif={})", codeClassif);
    SystemClassifOpis opis = null;
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      String sql = "SELECT ID, LEVEL_EXPAND, CACHE_STARTUP, ABC_SORT, DYNAMIC, "
          + "DYNAMIC_METHOD, EXTERNAL, USER_EDITABLE, "
          + "LOGICAL, LOGICAL_SOURCE_ID, LANG, TEKST, NUM_CODE_EXT FROM SYSTEM_CLASSIF_OPIS where ID = ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeClassif);
      rs = prepared.executeQuery();
      // Rows for all languages are read: the first row builds the object, and every row, the first
      // included, appends its language and text to getTranslations. With no rows the result is
      // null.
      while (rs.next()) {
        if (opis == null) {
          opis = new SystemClassifOpis(rs);
        }
        Multilang lang = new Multilang();
        lang.setLang(rs.getInt("LANG"));
        lang.setTekst(rs.getString("TEKST"));
        opis.getTranslations().add(lang);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при разкодиране на значение от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return opis;
  }

  /**
   * Взима DOP_INFO от SYSTEM_OPTIONS
   *
   * @param optionLabel ключ на настройката
   * @return String или null, ако настройката я няма
   * @throws DbErrorException при системна грешка
   */
  String getOptionDopInfo(String optionLabel) throws DbErrorException {
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      String sql = "SELECT DOP_INFO FROM SYSTEM_OPTIONS WHERE OPTION_LABEL = ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setString(1, optionLabel);
      rs = prepared.executeQuery();
      // Null means either that the option is absent or that its DOP_INFO is null; only the absent
      // case is logged.
      if (rs.next()) {
        return rs.getString(1);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при търсене на системна настройка от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    LOGGER.debug("System Options with key={} NOT FOUND!", optionLabel);
    return null;
  }

  String getOptionValue(String optionLabel) throws DbErrorException {
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      // The label must match the trimmed form stored by addSystemOptions; a stored NULL value and
      // a missing option both return null.
      prepared = getConnection().prepareStatement(GET_OPTION_VALUE_SQL);
      prepared.setString(1, optionLabel);
      rs = prepared.executeQuery();
      if (rs.next()) {
        return rs.getString(1);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при търсене на системна настройка от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    LOGGER.debug("System Options with key={} NOT FOUND!", optionLabel);
    return null;
  }

  /**
   * Връща снапшота на класификацията отговаряща на зададенте параметри.
   *
   * @param codeClassif код класификация
   * @param lang на кой език
   * @param date към каква дата
   * @return List&lt;SystemClassif&gt;
   * @throws DbErrorException при нужда
   */
  List<SystemClassif> getSystemClassif(int codeClassif, int lang, java.util.Date date) throws DbErrorException {
    List<SystemClassif> classif = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      // The same date is bound to both interval bounds, so only versions valid at that moment are
      // returned.
      Date nd = toSqlStartDate(date);
      prepared = getConnection().prepareStatement(GET_SYSTEM_CLASSIF_SQL);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, lang);
      prepared.setDate(3, nd);
      prepared.setDate(4, nd);
      rs = prepared.executeQuery();
      while (rs.next()) {
        classif.add(new SystemClassif(codeClassif, rs.getInt(1), rs.getInt(2), rs.getInt(3),
            rs.getString(4), rs.getInt(5), rs.getString(6), rs.getString(7)));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return classif;
  }

  /**
   * Взима само кодовете от класификацията отговаряща на зададенте параметри !
   *
   * @param codeClassif код класификация
   * @param lang на кой език
   * @param date към каква дата
   * @return List&lt;Integer&gt;
   * @throws DbErrorException при нужда
   */
  List<Integer> getSystemClassifCodes(int codeClassif, int lang, java.util.Date date) throws DbErrorException {
    List<Integer> codes = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;
    try {
      // Same filter as getSystemClassif, without ordering, returning codes only.
      Date nd = toSqlStartDate(date);
      prepared = getConnection().prepareStatement(GET_SYSTEM_CLASSIF_CODES_SQL);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, lang);
      prepared.setDate(3, nd);
      prepared.setDate(4, nd);
      rs = prepared.executeQuery();
      while (rs.next()) {
        codes.add(rs.getInt(1));
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при извличане на класификация от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return codes;
  }

  boolean isClassifLoaded(int codeClassif, int lang) throws DbErrorException {
    // Only positive answers are cached: a language is added to loaded once rows exist, while a
    // miss queries the table again on every call. deleteClassif and reset drop these entries.
    Set<Integer> langs = loaded.get(codeClassif);
    if (langs != null && langs.contains(lang)) {
      return true;
    }

    LOGGER.debug("isClassifLoaded(codeClassif={},lang={})", codeClassif, lang);
    PreparedStatement prepared = null;
    ResultSet rs = null;

    try {
      String sql = "SELECT count(*) cnt FROM SYSTEM_CLASSIF WHERE CODE_CLASSIF = ? and LANG = ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, lang);
      rs = prepared.executeQuery();
      //Съществува ли информация
      if (!rs.next()) {
        return false;
      }
      boolean exist = rs.getInt(1) > 0;
      if (exist) {
        if (langs == null) {
          langs = new HashSet<>();
          loaded.put(codeClassif, langs);
        }
        langs.add(lang);
      }
      return exist;
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при инициализация на H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
  }

  boolean isListLoaded(int idList) throws DbErrorException {
    if (loadedList.containsKey(idList)) {
      return true;
    }

    LOGGER.debug("isClassifLoaded(idList={})", idList);
    PreparedStatement prepared = null;
    ResultSet rs = null;

    try {
      // Any single row of the list is enough; its CODE_CLASSIF_VOD is cached in loadedList, which
      // getLoadedList exposes.
      String sql = "SELECT CODE_CLASSIF_VOD FROM LOGIC_LIST WHERE CODE_LIST = ? limit 1";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, idList);
      rs = prepared.executeQuery();
      //Съществува ли информация
      if (rs.next()) {
        loadedList.put(idList, rs.getInt(1));
        return true;
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при инициализация на H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return false;
  }

  /**
   *
   * Търси дали съществува елемнет в класификация
   *
   * @param codeClassif код класификация
   * @param codeItem код на елемент
   * @param date дата на която го търсят
   * @return boolean - true, ако го има в кеша, false ако го няма.
   * @throws DbErrorException при нужда
   */
  boolean matchClassifItems(int codeClassif, int codeItem, java.util.Date date) throws DbErrorException {
    PreparedStatement prepared = null;
    ResultSet rs = null;
    try {
      // LANG is not filtered, so this is true when the code has a row valid at the date in any
      // language.
      Date nd = toSqlStartDate(date);
      prepared = getConnection().prepareStatement(MATCH_CLASSIF_ITEMS_SQL);
      prepared.setInt(1, codeClassif);
      prepared.setInt(2, codeItem);
      prepared.setDate(3, nd);
      prepared.setDate(4, nd);
      rs = prepared.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return rs.getInt(1) > 0;
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при търсене в класификация !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
  }

  boolean matchListItems(int idList, int codeVod, int codePod, java.util.Date date) throws DbErrorException {
    PreparedStatement prepared = null;
    ResultSet rs = null;
    try {
      // True when the exact CODE_VOD and CODE_POD pair is linked in the list at the date.
      Date nd = toSqlStartDate(date);
      String sql = "SELECT count(*) cnt FROM LOGIC_LIST "
          + "WHERE CODE_LIST = ? and CODE_VOD = ? and CODE_POD = ? and DATE_OT <= ? AND DATE_DO > ?";
      prepared = getConnection().prepareStatement(sql);
      prepared.setInt(1, idList);
      prepared.setInt(2, codeVod);
      prepared.setInt(3, codePod);
      prepared.setDate(4, nd);
      prepared.setDate(5, nd);
      rs = prepared.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return rs.getInt(1) > 0;
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при търсене в логически списък !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
  }

  void reset(boolean init) throws DbErrorException {
    PreparedStatement prepareStatement = null;
    try {
      // DROP ALL OBJECTS removes every table and index of the shared database, so the three caches
      // are cleared with them.
      prepareStatement = getConnection().prepareStatement("DROP ALL OBJECTS");
      prepareStatement.execute();

      idents.clear();
      loaded.clear();
      loadedList.clear();
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при инициализация на H2 базата !", e);
    }
    finally {
      silentClose(prepareStatement);
    }
    // With init false the tables stay absent and every query fails with DbErrorException until
    // init runs; specificsFirstIndex keeps its last value.
    if (init) {
      init();
    }
  }

  private void setMaxQueryResult(String optionValue) {
    try {
      // A null or non-numeric value throws here, keeping the previous limit and only logging the
      // error.
      maxQueryResult = Integer.parseInt(optionValue);
      LOGGER.debug("maxQueryResult is set to {} elements", maxQueryResult);
    }
    catch (Exception e) {
      LOGGER.error("Using default maxQueryResult={}", maxQueryResult, e);
    }
  }

  private static void setSystemJournalPath(String optionValue) {
    // Writes the process-wide SysConstants field, so every reader of it sees the new path; a null
    // value is only logged as a warning.
    SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH = optionValue;
    if (SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH == null) {
      LOGGER.warn("SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH is NULL. JOURNAL to file is turned off!");
    }
    else {
      LOGGER.debug("JOURNAL to file is turned on to dir={}", SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH);
      try {
        File path = new File(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH);
        if (!path.exists()) {
          path.mkdirs();
        }
        // The subfolder names are appended to the path text as given, and creation failures are
        // only logged; mkdirs and mkdir results are not checked.
        File processed = new File(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "processed");
        if (!processed.exists()) {
          processed.mkdir();
        }
        File error = new File(SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH + "errors");
        if (!error.exists()) {
          error.mkdir();
        }
      }
      catch (Exception e) {
        LOGGER.error("Error in createing dir {}", SysConstants.SYSTEM_JOURNAL_FILESYSTEM_PATH, e);
      }
    }
  }

  /**
   * Търси вътрешен код когото отговаря на външен !
   *
   * @param codeClassif на коя класификация
   * @param codeExt външния код
   * @param codeExtSystem система на външния код
   * @return празен списък за неоткрит код !
   * @throws DbErrorException при нужда
   */
  public List<SystemTranscode> transcodeByExtCode(int codeClassif, String codeExt, int codeExtSystem) throws DbErrorException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("transcodeByExtCode(codeClassif={},codeExt={},codeExtSystem={})", codeClassif, codeExt, codeExtSystem);
    }
    List<SystemTranscode> result = new ArrayList<>();
    ResultSet rs = null;
    PreparedStatement prepared = null;

    try {
      // Each matching row yields one SystemTranscode carrying the arguments and the row's
      // CODE_NATIVE; the returned codeExt is the argument as passed, not the stored text.
      prepared = getConnection().prepareStatement(TRANSCODE_BY_CODE_EXT_SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      prepared.setInt(1, codeClassif);
      prepared.setString(2, codeExt);
      prepared.setInt(3, codeExtSystem);
      rs = prepared.executeQuery();

      while (rs.next()) {
        SystemTranscode item = new SystemTranscode();
        item.setCodeClassif(codeClassif);
        item.setCodeExt(codeExt);
        item.setCodeExtSystem(codeExtSystem);
        item.setCodeNative(rs.getInt(1));
        result.add(item);
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при намиране на съответствия по външен код от H2 базата !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
    return result;
  }

  /**
   * Добавя данните от SYSTEM_TRANSCODE в H2.
   *
   * @param items List&lt;SystemTranscode&gt;
   * @throws DbErrorException при системна грешка
   */
  public void addSystemTranscodeList(List<SystemTranscode> items) throws DbErrorException {
    LOGGER.debug("addLogicList(items.size={})", items.size());
    PreparedStatement prepared = null;
    try {
      // The whole table is replaced; a row breaking the four-column key fails the call after the
      // earlier inserts were committed.
      prepared = getConnection().prepareStatement("DELETE FROM SYSTEM_TRANSCODE");
      prepared.execute();
      silentClose(prepared);
      String sql = "INSERT INTO SYSTEM_TRANSCODE(CODE_CLASSIF, CODE_NATIVE, CODE_EXT, CODE_EXT_SYSTEM) VALUES (?,?,?,?)";
      prepared = getConnection().prepareStatement(sql);
      for (SystemTranscode item : items) {
        prepared.setInt(1, item.getCodeClassif());
        prepared.setInt(2, item.getCodeNative());
        prepared.setString(3, item.getCodeExt());
        prepared.setInt(4, item.getCodeExtSystem());
        prepared.execute();
      }
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при добавяне на транскодиращи таблици в H2 базата !", e);
    }
    finally {
      silentClose(prepared);
    }
  }

  /**
   * Проверява дали SYSTEM_TRANSCODE е заредена !
   *
   * @return true ако в SYSTEM_TRANSCODE има записи
   * @throws DbErrorException при системна грешка
   */
  public boolean isTranscodeLoaded() throws DbErrorException {
    LOGGER.debug("isTranscodeLoaded");
    PreparedStatement prepared = null;
    ResultSet rs = null;

    try {
      // CODE_CLASSIF is NOT NULL, so this count equals the number of rows.
      String sql = "SELECT count(CODE_CLASSIF) cnt from SYSTEM_TRANSCODE";
      prepared = getConnection().prepareStatement(sql);
      rs = prepared.executeQuery();
      //Съществува ли информация
      if (!rs.next()) {
        return false;
      }
      return rs.getInt(1) > 0;
    }
    catch (Exception e) {
      throw new DbErrorException("Грешка при броене на записи в SYSTEM_TRANSCODE !", e);
    }
    finally {
      silentClose(rs);
      silentClose(prepared);
    }
  }
}
