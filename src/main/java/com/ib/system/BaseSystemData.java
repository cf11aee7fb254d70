package com.ib.system;

import com.ib.system.db.JPA;
import com.ib.system.db.dao.SyslogicListDAO;
import com.ib.system.db.dao.SystemClassifDAO;
import com.ib.system.db.dao.SystemOptionDAO;
import com.ib.system.db.dto.BaseSystemOption;
import com.ib.system.db.dto.SyslogicListEntity;
import com.ib.system.db.dto.SyslogicListOpisEntity;
import com.ib.system.db.dto.SystemClassif;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.db.dto.SystemOption;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.exceptions.ObjectNotFoundException;
import com.ib.system.exceptions.UnexpectedResultException;
import com.ib.system.model.ModelData;
import com.ib.system.useractivity.UserActivityMap;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.Multilang;
import com.ib.system.utils.SearchUtils;
import com.ib.system.utils.SysClassifUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базов клас за системните данни: кешира в H2 системните настройки, описанията и елементите на класификациите и логическите
 * списъци.
 */
public abstract class BaseSystemData implements Serializable {

	private static final long				serialVersionUID = -4585742733073272904L;

	private static final Logger				LOGGER			= LoggerFactory.getLogger(BaseSystemData.class);

	protected H2DataContainer				h2dc;
	/**
	 * Holds the message of a failed startup. While it is set, public accessors throw instead of
	 * reading h2dc.
	 */
	private String							errMsgH2		= null;

	// Adapter for dynamic classifications; its methods are invoked via reflection
	protected transient Object				classifAdapter;

	/**
	 * This is set only in initSystemData, when system.infoModelsExist is "1". reset() skips it
	 * while it is null.
	 */
	private transient ModelData				model;

	// operational map having last active users
	private UserActivityMap					activeUsers		= new UserActivityMap();

	// кеш на кодовете на класификации, изброени в стойността на дадена настройка
	private Map<String, Set<Integer>>		settingsClassif	= new HashMap<>();

	/**
	 * Default constructor.
	 */
	public BaseSystemData() {
		// Create H2 container instance
		h2dc = createH2ContainerInstance();
		// Create interface for dynamic classification adapters
		classifAdapter = createDynamicAdapterInstance();
		// Get all SystemOptions, Opis тables in h2 and optionally Classification items
		initSystemData();
	}

	/**
	 * Декодиране на елемент по codeClassif и външен код.
	 * 
	 * @param codeClassif
	 * @param codeExt
	 * @param lang
	 * @param date
	 * @return
	 * @throws DbErrorException
	 */
	public String decodeByExtCode(Integer codeClassif, String codeExt, Integer lang, Date date) throws DbErrorException {
		// Blank input returns "" before the H2 check, so it never throws. A null return means a
		// failed lookup, not an empty code.
		if (codeExt == null || codeExt.trim().isEmpty())
			return "";
		codeExt = codeExt.trim();
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);

		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			if (sourceId != null) return h2dc.decodeByExtCode(sourceId, codeExt, lang, date);
			return h2dc.decodeByExtCode(codeClassif, codeExt, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	public String decodeDopInfoByExtCode(Integer codeClassif, String codeExt, Integer lang, Date date) throws DbErrorException {
		if (codeExt == null || codeExt.trim().isEmpty())
			return "";
		codeExt = codeExt.trim();
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);

		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			if (sourceId != null) return h2dc.decodeDopInfoByExtCode(sourceId, codeExt, lang, date);
			return h2dc.decodeDopInfoByExtCode(codeClassif, codeExt, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Декодиране на елемент по codeClassif и code към дата
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @return
	 * @throws DbErrorException
	 */
	public String decodeItem(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			if (sourceId != null) return h2dc.decode(sourceId, code, lang, date);
			return h2dc.decode(codeClassif, code, lang, date);
		} catch (NullPointerException e) {
			// checkAndLoadClassif takes int, so a null codeClassif or lang fails on unboxing with
			// a NullPointerException. That lands here and the method returns null.
			LOGGER.error("decodeItem !!! NullPointerException:codeClassif={},code={},lang={},date={}", codeClassif, code, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Декодиране по низ във формат {codeClassif,code,dd.MM.yyyy|NULL,INT|EXT}.
	 * 
	 * @param s
	 * @param lang
	 * @return
	 * @throws DbErrorException
	 */
	public String decodeItem(String s, Integer lang) throws DbErrorException {

		if (s == null || s.trim().isEmpty()) return "";

		Integer codeClassif = null;
		String code = null;
		Date date = null;
		String tip = "INT";
		try {
			int sepIndex = s.indexOf(',');
			int n = s.indexOf(',', sepIndex + 1);
			if (sepIndex == -1 || n == -1) return "Parse error (1)";

			// Index 1 skips the opening brace. Example: "{5,17,NULL,EXT}" gives codeClassif 5,
			// code "17", no date and type EXT, which is decoded by external code.
			codeClassif = Integer.valueOf(s.substring(1, sepIndex));
			code = s.substring(sepIndex + 1, n);
			if (code == null || code.trim().isEmpty()) return "";
			sepIndex = n;

			n = s.indexOf(',', sepIndex + 1);
			if (n == -1) return "Parse error (2)";

			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

			String datS = s.substring(sepIndex + 1, n);
			if (!datS.trim().equalsIgnoreCase("NULL")) {
				// SimpleDateFormat is lenient by default, so "32.01.2020" rolls over to 01.02.2020
				// instead of failing.
				date = sdf.parse(datS);
			}
			// Exactly three characters after the third comma are read. Fewer than three throws,
			// which is reported as "Parse error (3)". The closing brace is never read.
			tip = s.substring(n + 1, n + 4);
		} catch (Exception e) {
			return "Parse error (3)";
		}

		// Any type other than INT is treated as an external code. The INT branch parses code
		// outside the try above, so a non-numeric code throws NumberFormatException to the caller.
		if (tip != null && tip.trim().equalsIgnoreCase("INT"))
			return decodeItem(codeClassif, Integer.valueOf(code), lang, date);
		else
			return decodeByExtCode(codeClassif, code, lang, date);
	}

	/**
	 * Декодиране на допълнителна информация за елемент на класификация
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @return
	 */
	public String decodeItemDopInfo(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			if (sourceId != null) return h2dc.decodeDopInfo(sourceId, code, lang, date);
			return h2dc.decodeDopInfo(codeClassif, code, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Декодиране на пълната информация на елемента класификация.
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @param loadSpecifics
	 * @return
	 */
	public SystemClassif decodeItemFull(Integer codeClassif, Integer code, Integer lang, Date date, boolean loadSpecifics)
			throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		SystemClassif item = null;
		try {
			// The returned source ID is ignored. decodeFull always looks in codeClassif itself.
			checkAndLoadClassif(codeClassif, lang);
			item = h2dc.decodeFull(codeClassif, code, lang, date, loadSpecifics);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return item;
	}

	/**
	 * Декодиране на съкратена информация за елемента.
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @param loadSpecifics
	 * @return
	 */
	public SystemClassif decodeItemLite(Integer codeClassif, Integer code, Integer lang, Date date, boolean loadSpecifics)
			throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		SystemClassif item = null;
		try {
			checkAndLoadClassif(codeClassif, lang);
			item = h2dc.decodeLite(codeClassif, code, lang, date, loadSpecifics);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return item;
	}

	/**
	 * Съкратено декодиране на елемент (вариант GTE).
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @return
	 */
	public SystemClassif decodeItemLiteGTE(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		SystemClassif item = null;
		try {
			checkAndLoadClassif(codeClassif, lang);
			item = h2dc.decodeLiteGTE(codeClassif, code, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return item;
	}

	public Integer getItemParentCode(Integer codeClassif, Integer codeItem, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);

		try {
			// The classification is always loaded in the default language, whatever language the
			// caller uses.
			checkAndLoadClassif(codeClassif, SysConstants.CODE_DEFAULT_LANG);
			return h2dc.getItemParentCode(codeClassif, codeItem, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;

	}

	/**
	 * max last time of all classifications in H2
	 * 
	 * @return
	 * @throws DbErrorException
	 */
	public Date findClassifH2MaxLastTime() throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		return h2dc.findClassifH2MaxLastTime();
	}

	/**
	 * max last time of all lists in H2
	 * 
	 * @return
	 * @throws DbErrorException
	 */
	public Date findListH2MaxLastTime() throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		return h2dc.findListH2MaxLastTime();
	}

	/**
	 * Връща картата с активните потребители.
	 * 
	 * @return
	 */
	public UserActivityMap getActiveUsers() {
		return activeUsers;
	}

	/**
	 * Изчита всички класифкации от SystemClassifOpis
	 * 
	 * @param lang
	 * @return List<SystemClassifOpis>
	 */
	public List<SystemClassifOpis> getAllClassifications(Integer lang) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			return h2dc.getAllOpisClassif(lang);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Децата на даден елемент от класификация
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @return
	 */
	public List<SystemClassif> getChildren(Integer codeClassif, Integer code, Date date, Integer lang) throws DbErrorException {

		List<SystemClassif> classif = getSysClassification(codeClassif, date, lang);
		try {
			return SysClassifUtils.getChildren(classif, code, null);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Децата на следващото ниво под codeParent.
	 *
	 * @param codeClassif
	 * @param codeParent
	 * @param lang
	 * @param date
	 * @return
	 * @throws DbErrorException
	 */
	public List<SystemClassif> getChildrenOnNextLevel(Integer codeClassif, Integer codeParent, Date date, Integer lang)
			throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getChildrenOnNextLevel(codeClassif, codeParent, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Само кодовете на децата на следващото ниво под codeParent
	 * 
	 * @param codeClassif
	 * @param codeParent
	 * @param lang
	 * @param date
	 * @return
	 * @throws DbErrorException
	 */
	public List<Integer> getCodesOnNextLevel(Integer codeClassif, Integer codeParent, Date date, Integer lang)
			throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getCodesOnNextLevel(codeClassif, codeParent, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Елементи на класификацията по код на списък и код на vod. Ако за кода на vod няма описани елементи, се търси по
	 * родителите му до 10 нива нагоре.
	 * 
	 * @param codeList
	 * @param codeVod
	 * @param lang
	 * @param date
	 */
	public List<SystemClassif> getClassifByListVod(Integer codeList, Integer codeVod, Integer lang, Date date) throws DbErrorException {

		List<SystemClassif> list;
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadList(codeList, lang);
			list = h2dc.getClassifByListVod(codeList, codeVod, lang, date);
			// ако не открие, търси по родителите до 10 нива
			if (!list.isEmpty()) return list;

			// The mapping from list to its vod classification is registered only in loadListInH2,
			// and only for a list that has items. For an empty list it is null and the method
			// returns the empty result.
			Integer codeVodClassif = h2dc.getLoadedList().get(codeList);
			if (codeVodClassif != null) {
				Integer codeVodParent = getItemParentCode(codeVodClassif, codeVod, date);
				int iter = 0;
				// A parent of null or 0 ends the climb. At most 10 ancestors are tried. Example:
				// vod 500 with parent 50, whose parent is 5, whose parent is 0, queries 50 and
				// then 5.
				while (codeVodParent != null && codeVodParent != 0 && iter < 10) {
					list = h2dc.getClassifByListVod(codeList, codeVodParent, lang, date);
					iter++;
					if (!list.isEmpty()) break;
					codeVodParent = getItemParentCode(codeVodClassif, codeVodParent, date);
				}
				if (iter == 10) LOGGER.error("!!! getClassifByListVod !!! not_found in 10 level for CODE_LIST={} and CODE_VOD={}",
						codeList, codeVod);
				return list;
			} else
				LOGGER.error("!!! getClassifByListVod !!! not_found CODE_CLASSIF_VOD for CODE_LIST={}", codeList);

		} catch (Exception e) {
			list = new ArrayList<>();
			LOGGER.error(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Дърво с цялата класификация
	 * 
	 * @param codeClassif
	 * @param lang
	 * @param loadSpecifics
	 * @return
	 */
	public List<SystemClassif> getFullClassification(Integer codeClassif, Integer lang, boolean loadSpecifics) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getFullSystemClassif(codeClassif, lang, loadSpecifics);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Търсене на елементи от класификацията по текст.
	 */
	public List<SystemClassif> getItemsByTekst(Integer codeClassif, String tekst, Integer lang, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getItemsByTekst(codeClassif, tekst, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Елементи на класификацията по външен код
	 * 
	 * @param codeClassif - номера на класификацията
	 * @param codeExt - код на елемента във външна класификацтя
	 * @param lang -код на език
	 * @param date - дата
	 * @return list
	 * @throws DbErrorException - при проблеми с БД
	 */
	public List<SystemClassif> getItemsByCodeExt(Integer codeClassif, String codeExt, Integer lang, Date date)
			throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);

		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getItemsByCodeExt(codeClassif, codeExt, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Стойност за избраната целева колона от специфики на елемента на системна класификация.
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @param index
	 * @return
	 */
	public Object getItemSpecific(Integer codeClassif, Integer code, Integer lang, Date date, int index) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			// This throw is caught below, so a logical classification always yields null here.
			if (sourceId != null) throw new DbErrorException("get SPECIFICS on Logical SystemClassif are not implemented!");
			return h2dc.getItemSpecific(codeClassif, code, lang, date, index);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Всички специфики на елемента на системна класификация.
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @param date
	 * @return
	 */
	public Object getItemSpecifics(Integer codeClassif, Integer code, Integer lang, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		if (code == null) return null;

		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			// This throw is caught below, so a logical classification always yields null here.
			if (sourceId != null) throw new DbErrorException("get SPECIFICS on Logical SystemClassif are not implemented!");
			return h2dc.getItemSpecific(codeClassif, code, lang, date, -1);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	public ModelData getModel() {
		return model;
	}

	public String getNameClassification(Integer codeClassif, Integer lang) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getNameClassif(codeClassif, lang);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Четене на името на списъка на база код на списъка.
	 * 
	 * @param idList
	 * @param lang
	 * @return
	 */
	public String getNameList(Integer idList, Integer lang) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		String result = null;
		try {
			checkAndLoadList(idList, lang);
			result = h2dc.getNameList(idList, lang);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Описанието на класификацията
	 * 
	 * @param codeClassif- номер на класификация-код от SYSTEM_CLASSIF_OPIS
	 * @return -описанието на класификацията
	 * @throws DbErrorException
	 */
	public SystemClassifOpis getOpisClassif(Integer codeClassif) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, SysConstants.CODE_DEFAULT_LANG);
			return h2dc.getOpisClassif(codeClassif);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Всички бащи на елемент от класификация
	 * 
	 * @param codeClassif
	 * @param code
	 * @param lang
	 * @return
	 */
	public List<SystemClassif> getParents(Integer codeClassif, Integer code, Date date, Integer lang) throws DbErrorException {
		List<SystemClassif> classif = getSysClassification(codeClassif, date, lang);
		try {
			// getSysClassification above has already loaded codeClassif. An unknown code gives an
			// empty list.
			SystemClassif item = h2dc.decodeFull(codeClassif, code, lang, date, false);
			if (item != null) return SysClassifUtils.getParents(classif, item);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Връща допълнителната информация за системна настройка.
	 * 
	 * @param key
	 * @return
	 */
	public String getSettingsDopInfo(String key) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			return h2dc.getOptionDopInfo(key);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Връща стойността на системна настройка.
	 * 
	 * @param key
	 * @return
	 */
	public String getSettingsValue(String key) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			return h2dc.getOptionValue(key);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Елементите на класификацията, филтрирани по правата на потребителя.
	 * 
	 * @param userData
	 * @param codeClassif
	 * @param date
	 * @param lang
	 * @param fixPrev
	 * @return
	 */
	public List<SystemClassif> getSysClassification(BaseUserData userData, Integer codeClassif, Date date, Integer lang, boolean fixPrev)
			throws DbErrorException {
		List<SystemClassif> list = getSysClassification(codeClassif, date, lang);
		// Взима мапа с права за класификацията, ако съществува.
		Map<Integer, Boolean> accessMap = userData.getAccessValues().get(codeClassif);

		// No rights defined for this classification: the setting decides between the whole list
		// and nothing.
		if (accessMap == null) {
			boolean exist = isClassifInSetting("system.classificationsNotFilteredIfNotGranted", codeClassif);
			if (exist) return list; // не филтрира ако няма дефиниция
			return new ArrayList<>();
		} else if (accessMap.isEmpty()) {
			return new ArrayList<>();
		} else {
			// Маха елемените на класификация, които потребителя не е упълномощен да работи.
			int i = 0;
			// The index advances only when an item is kept, because remove(i) shifts the next item
			// into position i.
			while (i < list.size()) {
				SystemClassif item = list.get(i);
				if (accessMap.containsKey(item.getCode())) {
					i++;
					continue;
				}
				list.remove(i);

				// Items are chained by codePrev within a parent. The sibling that pointed at the
				// removed item is relinked to the removed item's predecessor. Example: for
				// siblings A, B, C with C.prev=B and B.prev=A, removing B sets C.prev=A.
				if (fixPrev) {
					// Коригира подреждането след премахване на елемента.
					for (SystemClassif x : list) {
						if (x.getCodeParent() == item.getCodeParent() && x.getCodePrev() == item.getCode()) {
							x.setCodePrev(item.getCodePrev());
							break;
						}
					}
				}
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("getSysClassificationFiltered: Classif={}, User={}", codeClassif, userData.getUserId());
			}
			return list;
		}
	}

	/**
	 * Елементите на класификацията към дата за зададения език
	 * 
	 * @param codeClassif
	 * @param date
	 * @param lang
	 * @return
	 */
	public List<SystemClassif> getSysClassification(Integer codeClassif, Date date, Integer lang) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getSystemClassif(codeClassif, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Само кодовете на елементите на класификацията към дата
	 * 
	 * @param codeClassif
	 * @param date
	 * @param lang
	 * @return
	 */
	public List<Integer> getSysClassificationCodes(Integer codeClassif, Date date, Integer lang) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.getSystemClassifCodes(codeClassif, lang, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}
	
	/**
	 * Мап код -> елемент на класификацията, като на всеки елемент се попълва пореден номер след подреждане по codePrev.
	 * 
	 * @param codeClassif
	 * @param dat
	 * @param lang
	 * @return
	 */
	public Map<Integer, SystemClassif> getSysClassificationPored(Integer codeClassif, Date dat, Integer lang) throws DbErrorException {
		List<SystemClassif> classif = getSysClassification(codeClassif, dat, lang);
		if (classif != null && !classif.isEmpty()) {
			Map<Integer, SystemClassif> map = new HashMap<>();
			try {
				// Items are numbered from 0 in codePrev order. If sorting throws, whatever has
				// been put in the map so far is returned.
				SysClassifUtils.doSortClassifPrev(classif);
				int counter = 0;
				for (SystemClassif tek : classif) {
					tek.setPored(counter);
					counter++;
					map.put(tek.getCode(), tek);
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
			return map;
		}
		return new HashMap<>();
	}

	/**
	 * Checks whether codeClassif is listed in the value of the given setting. The value is stored in comma separated format:
	 * "1,2,3,4,5,...". Parsed values are cached per setting key.
	 * 
	 * @param settingKey- the name of the setting.
	 * @param codeClassif- int to be searched.
	 * @return -result.
	 */
	public boolean isClassifInSetting(String settingKey, Integer codeClassif) throws DbErrorException {
		// Parsed sets are cached per key and cleared by fillSystemOptions. A missing setting
		// caches an empty set, so later calls return false without another lookup.
		Set<Integer> set = settingsClassif.get(settingKey);
		if (set == null) {
			set = new HashSet<>();

			String setting = getSettingsValue(settingKey);
			if (setting != null) { // Adds in the set all int's that are in the setting.
				String[] codes = setting.split(",");
				for (String code : codes) {
					// Each part must be a bare integer, as in "1,2,3". A part like " 2" throws
					// NumberFormatException, which reaches the caller, and nothing is cached for
					// the key.
					set.add(Integer.valueOf(code));
				}
			}
			settingsClassif.put(settingKey, set);
		}
		return set.contains(codeClassif);
	}

	/**
	 * Проверява дали елементът съществува в класификацията към дата
	 * 
	 * @param codeClassif
	 * @param codeItem
	 * @param date
	 * @return
	 */
	public boolean matchClassifItems(Integer codeClassif, Integer codeItem, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		boolean result = false;
		try {
			checkAndLoadClassif(codeClassif, SysConstants.CODE_DEFAULT_LANG);
			result = h2dc.matchClassifItems(codeClassif, codeItem, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Проверява съответствие на елементи в логически списък по code vod и code pod към дата
	 * 
	 * @param idList - номер на списъка
	 * @param codeVod
	 * @param codePod
	 * @param date
	 * @return
	 * @throws DbErrorException
	 */
	public boolean matchListItems(Integer idList, Integer codeVod, Integer codePod, Date date) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		boolean result = false;
		try {
			checkAndLoadList(idList, SysConstants.CODE_DEFAULT_LANG);
			result = h2dc.matchListItems(idList, codeVod, codePod, date);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Добавя, модифицира или изтрива елемент на класификация в паметта.
	 * 
	 * @param item
	 * @param lang
	 * @param delete
	 */
	public void mergeClassifItem(SystemClassif item, Integer lang, boolean delete) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			// The classification is loaded before the change, so the existence check and the
			// update act on the data already in H2.
			checkAndLoadClassif(item.getCodeClassif(), lang);
			if (delete) {
				h2dc.deleteClassifItem(item);
			} else {
				boolean exist = matchClassifItems(item.getCodeClassif(), item.getCode(), null);
				item.setDateReg(DateUtils.systemMinDate());
				item.setDateLastMod(item.getDateReg());
				if (exist) {
					h2dc.updateClassifItem(item, lang);
				} else {
					h2dc.addSystemClassif(item.getCodeClassif(), lang, Arrays.asList(item), false);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * @param userData - potrebitelq
	 * @param codeClassif - klasifikaciq
	 * @param searchArgument - textova chast na tarseneto
	 * @param date
	 * @param lang
	 * @param specFilters
	 * @return
	 */
	public List<SystemClassif> queryClassification(BaseUserData userData, Integer codeClassif, String searchArgument, Date date,
			Integer lang, Map<Integer, Object> specFilters) throws DbErrorException {

		// This goes through the specFilters overload, so a logical classification gives an empty
		// list even before filtering.
		List<SystemClassif> list = queryClassification(codeClassif, searchArgument, date, lang, specFilters);

		// Взима мапа с права за класификацията, ако съществува.
		Map<Integer, Boolean> accessMap = userData.getAccessValues().get(codeClassif);

		// The same rights rules apply as in getSysClassification, but codePrev is not relinked
		// after removal.
		if (accessMap == null) {
			boolean exist = isClassifInSetting("system.classificationsNotFilteredIfNotGranted", codeClassif);
			if (exist) return list; // не филтрира ако няма дефиниция
			return new ArrayList<>();
		} else if (accessMap.isEmpty()) {
			return new ArrayList<>();
		} else {
			// Маха елемените на класификация, които потребителя не е упълномощен да работи.
			int i = 0;
			while (i < list.size()) {
				SystemClassif item = list.get(i);
				if (accessMap.containsKey(item.getCode())) {
					i++;
					continue;
				}
				list.remove(i);
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("queryClassification: Classif={}, User={}", codeClassif, userData.getUserId());
			}
			return list;
		}
	}

	/**
	 * Търсене в класификация
	 * 
	 * @param codeClassif
	 * @param searchArgument
	 * @param date
	 * @param lang
	 * @return
	 */
	public List<SystemClassif> queryClassification(Integer codeClassif, String searchArgument, Date date, Integer lang)
			throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.queryClassification(codeClassif, searchArgument, lang, date, null, null);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Връща списък от кодовете, които отговарят на търсенето, като изключва всички codeNotIn
	 * 
	 * @param codeClassif
	 * @param searchArgument
	 * @param date
	 * @param lang
	 * @param codeNotIn (code за изключване от търсенето)
	 * @return
	 * @throws DbErrorException
	 */
	public List<SystemClassif> queryClassification(Integer codeClassif, String searchArgument, Date date, Integer lang,
			List<Integer> codeNotIn) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			checkAndLoadClassif(codeClassif, lang);
			return h2dc.queryClassification(codeClassif, searchArgument, lang, date, null, codeNotIn);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();

	}

	/**
	 * Търсене в класификация с филтри по специфики
	 * 
	 * @param codeClassif
	 * @param searchArgument
	 * @param date
	 * @param lang
	 * @param specFilters
	 * @return
	 */
	public List<SystemClassif> queryClassification(Integer codeClassif, String searchArgument, Date date, Integer lang,
			Map<Integer, Object> specFilters) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			Integer sourceId = checkAndLoadClassif(codeClassif, lang);
			// This throw is caught by the catch below. So for a logical classification this
			// overload always logs and returns an empty list, and the user-filtered
			// queryClassification does the same.
			if (sourceId != null) throw new DbErrorException("QUERYING Logical SystemClassif with FILTERS is not implemented!");
			return h2dc.queryClassification(codeClassif, searchArgument, lang, date, specFilters, null);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return new ArrayList<>();
	}

	/**
	 * Презарежда конкретна претходно заредена класификация.
	 * 
	 * @param codeClassif- класификацията, която ще се зарежда
	 * @param relaodOpisTable
	 * @param instantLoad
	 * @throws DbErrorException- ако има грешка при зареждане
	 */
	public void reloadClassif(Integer codeClassif, boolean relaodOpisTable, boolean instantLoad) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			// The classification is deleted first. Without instantLoad it is loaded again lazily
			// on its next access. Errors are only logged, unlike in reloadSystemOptions, which
			// rethrows.
			h2dc.deleteClassif(codeClassif);
			// Reloading the descriptions first lets changed flags, such as dynamic or logical,
			// take effect on the next load.
			if (relaodOpisTable) {
				fillOpisTable();
			}
			if (instantLoad) {
				checkAndLoadClassif(codeClassif, SysConstants.CODE_DEFAULT_LANG);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Презарежда логически списък
	 * 
	 * @param codeList - кода на списъка, който ще се презарежда
	 * @param relaodOpisTable
	 * @param instantLoad
	 * @throws DbErrorException- ако има грешка при зареждане
	 */
	public void reloadList(Integer codeList, boolean relaodOpisTable, boolean instantLoad) throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			// The list is deleted first. Without instantLoad it is loaded again lazily on its next
			// access. Errors are only logged.
			h2dc.deleteList(codeList);
			if (relaodOpisTable) {
				fillOpisTable();
			}
			if (instantLoad) {
				checkAndLoadList(codeList, SysConstants.CODE_DEFAULT_LANG);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Reload system options.
	 *
	 * @throws DbErrorException the db error exception
	 */
	public void reloadSystemOptions() throws DbErrorException {
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);
		try {
			fillSystemOptions();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Reset на H2, след което се презареждат настройките, описанията и класификациите, кеширани при стартиране.
	 * 
	 * @throws DbErrorException
	 */
	public boolean reset(boolean altR) throws DbErrorException {
		if (LOGGER.isInfoEnabled()) LOGGER.info("Starting H2 reset !");
		try {
			// Order matters. Options come first, then descriptions, and loadClassifinH2 needs the
			// descriptions already in H2. The model is reset last.
			h2dc.reset(true);
			reloadSystemOptions();

			List<SystemClassifOpis> all = fillOpisTable();
			for (SystemClassifOpis tek : all) {
				if (tek.isCacheStartup()) {
					// A classification loaded earlier as the source of a logical classification is
					// skipped.
					if (h2dc.isClassifLoaded(tek.getId(), SysConstants.CODE_DEFAULT_LANG)) {
						LOGGER.debug("Classif:{} has been loaded due to another classification!", tek.getId());
						continue;
					}
					loadClassifinH2(tek.getId(), SysConstants.CODE_DEFAULT_LANG);
				}
			}
			if (model != null) {
				model.reset();
			}
		} catch (DbErrorException e) {
			LOGGER.error("Грешка при ресет на кеша.", e);
			throw e;
		} catch (Exception e) {
			LOGGER.error("Грешка при ресет на кеша.", e);
			throw new DbErrorException("Грешка при ресет на кеша.", e);
		}
		if (LOGGER.isInfoEnabled()) LOGGER.info("H2 reseted succesfully !");
		return true;
	}

	/**
	 * Ресет на H2 контейнера
	 * 
	 * @throws DbErrorException
	 */
	public void resetH2DC() throws DbErrorException {
		h2dc.reset(false);
	}

	/**
	 * Factory method creating dynamic classification adapter. Can be overridden by subclasses.
	 */
	protected Object createDynamicAdapterInstance() {
		// This is called from the superclass constructor, so an override runs before the
		// subclass's own fields are initialized.
		return new SysClassifAdapter(this);
	}

	/**
	 * Factory method creating H2 container instance. Can be overridden by subclasses.
	 */
	protected H2DataContainer createH2ContainerInstance() {
		// This is called from the superclass constructor before initSystemData, so an override
		// runs before the subclass's fields are initialized.
		return new H2DataContainer();
	}

	/**
	 * Loading of System Options into memory.
	 * 
	 * @throws DbErrorException
	 */
	void fillSystemOptions() throws DbErrorException {
		try {
			// Loading all SystemOption-s into H2DB.
			settingsClassif.clear();

			List<BaseSystemOption> options = selectOptionsList();
			LOGGER.info("Found props in DB:{}", options.size());

			// Load system.properties
			Properties properties = new Properties();
			try (InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(SysConstants.SYS_PROP_FILE)) {
				// A missing properties file is allowed, and then only database options are used.
				if (resource != null) properties.load(resource);
			}
			LOGGER.info("Found props in {}:{}", SysConstants.SYS_PROP_FILE, properties.size());

			// Overirde options from system.properties
			if (!properties.isEmpty()) {
				LOGGER.warn("!!!!!!!!!!!!!!!!! WARNING !!!!!!!!!!!!!!!!!!");
				LOGGER.warn("!!!!!!!!!!!!!!!!! IMA NASTROIKI V system.properties KOITO NE SA PRENESENI V BAZATA  !!!!!!!!!!!!!!!!!!");
				LOGGER.warn("!!!!!!!!!!!!!!!!! WARNING !!!!!!!!!!!!!!!!!!");
				for (Object key : properties.keySet()) {
					String optionLabel = (String) key;
					// try find this props in options from DB
					BaseSystemOption exist = null;
					for (BaseSystemOption x : options) {
						if (x.getOptionLabel().equals(optionLabel)) {
							exist = x;
							break;
						}
					}
					if (exist != null) {
						LOGGER.debug("SystemOption.OVERRIDE key={} from {}", optionLabel, SysConstants.SYS_PROP_FILE);
						exist.setOptionValue(properties.getProperty(optionLabel));
					} else { // add new
						LOGGER.debug("SystemOption.ADD key={} from {}", optionLabel, SysConstants.SYS_PROP_FILE);
						options.add(new SystemOption(optionLabel, properties.getProperty(optionLabel), SysConstants.SYS_PROP_FILE));
					}
				}
			}

			h2dc.addSystemOptions(options, true);
			LOGGER.info("All available system options ({}) are now loaded into memory !", options.size());

		} catch (DbErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new DbErrorException("Грешка при зареждане на системни настройки", e);
		}
	}

	/**
	 * Selects classificators. DAO method.
	 * 
	 * @param codeClassif
	 * @param lang
	 * @param opis
	 * @return
	 * @throws DbErrorException
	 */
	public List<SystemClassif> selectClassifList(int codeClassif, int lang, SystemClassifOpis opis) throws DbErrorException {
		// Remember whether the caller already has an open transaction. The connection is closed in
		// finally only if it was not, so a caller's transaction is never closed from under it.
		boolean isActive = JPA.getUtil().getEntityManager().getTransaction().isActive();
		try {
			// The dynamic flag is checked before the logical one.
			if (opis.isDynamic()) return loadDynamicClassif(codeClassif, lang, opis.getDynamicMethod());
			if (opis.isLogical()) return new SystemClassifDAO(ActiveUser.DEFAULT).getFullClassifLogical(codeClassif, lang,
					opis.getLogicalSourceId());
			return new SystemClassifDAO(ActiveUser.DEFAULT).getFullClassif(codeClassif, lang);
		} finally {
			if (!isActive) JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Изчита от БД описанията на всички класификации (SYSTEM_CLASSIF_OPIS) с преводите им.
	 * 
	 * @return
	 * @throws DbErrorException
	 */
	public List<SystemClassifOpis> selectClassifOpis() throws DbErrorException {
		boolean isActive = JPA.getUtil().getEntityManager().getTransaction().isActive();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select opis.ID, opis.TEKST_KEY, opis.LEVEL_EXPAND, opis.CACHE_STARTUP, opis.ABC_SORT, opis.DNAMIC, opis.DYNAMIC_METHOD, opis.EXTRNAL, opis.USER_EDITABLE, opis.LOGICAL, opis.LOGICAL_SOURCE_ID, opis.NUM_CODE_EXT");
			sql.append(" , m.LANG, m.TEKST");
			sql.append(" from SYSTEM_CLASSIF_OPIS opis");
			// This is a left outer join, so a classification with no translation still appears,
			// with one translation entry whose language and text are null.
			sql.append(" left outer join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = opis.TEKST_KEY");
			sql.append(" order by 1");

			@SuppressWarnings("unchecked")
			List<Object[]> rows = JPA.getUtil().getEntityManager().createNativeQuery(sql.toString()).getResultList();
			// The starting object has no ID, so the first row always opens a new description.
			// After that, rows are grouped only by comparing each ID with the previous row's ID.
			// This works only because the query sorts by ID, which keeps each description's
			// translation rows together.
			SystemClassifOpis opis = new SystemClassifOpis();
			List<SystemClassifOpis> list = new ArrayList<>(rows.size());
			for (Object[] row : rows) {
				Integer id = SearchUtils.asInteger(row[0]);
				if (!id.equals(opis.getId())) {
					// Начална инициализация на нов обект.
					opis = new SystemClassifOpis();
					opis.setId(id);
					opis.setTekstKey(SearchUtils.asInteger(row[1]));
					opis.setLevelExpand(SearchUtils.asInteger(row[2]));
					opis.setCacheStartup(SearchUtils.asBoolean(row[3]));
					opis.setAbcSort(SearchUtils.asBoolean(row[4]));
					opis.setDynamic(SearchUtils.asBoolean(row[5]));
					opis.setDynamicMethod((String) row[6]);
					opis.setExternal(SearchUtils.asBoolean(row[7]));
					opis.setUserEditable(SearchUtils.asBoolean(row[8]));
					opis.setLogical(SearchUtils.asBoolean(row[9]));
					opis.setLogicalSourceId(SearchUtils.asInteger(row[10]));
					opis.setNumCodeExt(SearchUtils.asBoolean(row[11]));
					list.add(opis);
				}
				// Добавя превод на текстов идентификатор.
				opis.getTranslations().add(new Multilang(opis.getTekstKey(), SearchUtils.asInteger(row[12]), (String) row[13], null));
			}

			return list;
		} catch (Exception e) {
			throw new DbErrorException(e);
		} finally {
			if (!isActive) JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Selects logical list. DAO method.
	 * 
	 * @param idList
	 * @return
	 * @throws DbErrorException
	 */
	public List<SyslogicListEntity> selectLogicalList(int idList) throws DbErrorException {
		boolean isActive = JPA.getUtil().getEntityManager().getTransaction().isActive();
		try {
			return new SyslogicListDAO(ActiveUser.DEFAULT).filterByListId(idList);
		} finally {
			if (!isActive) JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Изчита от БД описанията на всички логически списъци (SYSLOGIC_LIST_OPIS) с преводите им.
	 * 
	 * @return
	 * @throws DbErrorException
	 */
	public List<SyslogicListOpisEntity> selectLogicalOpis() throws DbErrorException {
		boolean isActive = JPA.getUtil().getEntityManager().getTransaction().isActive();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select opis.ID, opis.TEKST_KEY, opis.CODE_CLASSIF_VOD, opis.CODE_CLASSIF_POD, opis.USER_EDITABLE");
			sql.append(" , m.LANG, m.TEKST");
			sql.append(" from SYSLOGIC_LIST_OPIS opis");
			// This is an inner join, unlike the classification query. A list description with no
			// translation row is left out of the result entirely.
			sql.append(" inner join SYSCLASSIF_MULTILANG m on m.TEKST_KEY = opis.TEKST_KEY");
			sql.append(" order by 1");

			@SuppressWarnings("unchecked")
			List<Object[]> rows = JPA.getUtil().getEntityManager().createNativeQuery(sql.toString()).getResultList();
			SyslogicListOpisEntity opis = new SyslogicListOpisEntity();
			List<SyslogicListOpisEntity> list = new ArrayList<>(rows.size());
			for (Object[] row : rows) {
				Integer id = SearchUtils.asInteger(row[0]);
				if (!id.equals(opis.getId())) {
					// Начална инициализация на нов обект.
					opis = new SyslogicListOpisEntity();
					opis.setId(id);
					opis.setTekstKey(SearchUtils.asInteger(row[1]));
					opis.setCodeClassifVod(SearchUtils.asInteger(row[2]));
					opis.setCodeClassifPod(SearchUtils.asInteger(row[3]));
					opis.setUserEditable(SearchUtils.asBoolean(row[4]));
					list.add(opis);
				}
				// Добавя превод на текстов идентификатор.
				opis.getTranslations().add(new Multilang(opis.getTekstKey(), SearchUtils.asInteger(row[5]), (String) row[6], null));
			}

			return list;
		} catch (Exception e) {
			throw new DbErrorException(e);
		} finally {
			if (!isActive) JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Изчита системните настройки от базата.
	 * 
	 * @return
	 * @throws DbErrorException
	 */
	public List<BaseSystemOption> selectOptionsList() throws DbErrorException {
		boolean isActive = JPA.getUtil().getEntityManager().getTransaction().isActive();
		try {
			List<SystemOption> findAll = new SystemOptionDAO(ActiveUser.DEFAULT).findAll();
			// The copy is a mutable BaseSystemOption list, so fillSystemOptions can add options
			// from the properties file.
			return new ArrayList<>(findAll);
		} finally {
			if (!isActive) JPA.getUtil().closeConnection();
		}
	}

	/**
	 * Get all SystemClassfOpis and SyslogicListEntity from BD and load into H2.
	 * 
	 */
	List<SystemClassifOpis> fillOpisTable() throws DbErrorException {
		try {
			// Both descriptions are read before either is written, so a failure while reading does
			// not change H2.
			List<SystemClassifOpis> classifOpis = selectClassifOpis();
			List<SyslogicListOpisEntity> logicalOpis = selectLogicalOpis();

			h2dc.addOpisClassif(classifOpis);
			h2dc.addOpisList(logicalOpis);

			LOGGER.info("All available classification definitions ({}) are now loaded into memory !", classifOpis.size());
			LOGGER.info("All available list definitions ({}) are now loaded into memory !", logicalOpis.size());

			return classifOpis;
		} catch (DbErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new DbErrorException("Грешка при зареждане на описание на класификации от БД", e);
		}
	}

	/**
	 * Get all items of a classification from DB and load them in corresponding H2 tables. Calls loadDynamicClassif() if the
	 * classification source is dynamic.
	 * 
	 * @param codeClassif
	 * @param lang
	 * @return if is a logical return a Integer ( sourceId ) else return null.
	 */
	Integer loadClassifinH2(int codeClassif, int lang) throws ObjectNotFoundException, DbErrorException {
		LOGGER.debug(" *** Loading classif in H2 [codeClassif={},lang={}]", codeClassif, lang);

		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);

		// The description must already be in H2, because fillOpisTable runs before any
		// classification is loaded. An unknown code is reported after listing the known IDs at
		// debug level.
		SystemClassifOpis opis = h2dc.getOpisClassif(codeClassif);// Get SystemClassifOpis from H2.
		if (opis == null) {
			List<SystemClassifOpis> allLoaded = h2dc.getAllOpisClassif(SysConstants.CODE_DEFAULT_LANG);
			for (SystemClassifOpis tek : allLoaded) {
				LOGGER.debug("{}. {}", tek.getId(), tek.getTekst());
			}
			throw new ObjectNotFoundException(
					"Classification with code " + codeClassif + " is not defined in SYSTEM_CLASSIF_OPIS table !");
		}

		List<SystemClassif> classif = selectClassifList(codeClassif, lang, opis);
		// An empty result adds nothing to H2.
		if (classif != null && !classif.isEmpty()) h2dc.addSystemClassif(codeClassif, lang, classif, true);

		Integer sourceId = opis.getLogicalSourceId();
		// A logical classification has no items of its own to decode. Its source classification is
		// loaded as well, recursively, if it is not already loaded for this language.
		if (sourceId != null && !h2dc.isClassifLoaded(sourceId, lang)) loadClassifinH2(sourceId, lang);
		return sourceId;
	}

	/**
	 * Load all items with id of certain list from DB and load them in corresponding H2 tables.
	 * 
	 * @param idList
	 */
	void loadListInH2(int idList, int lang) throws DbErrorException, ObjectNotFoundException {
		LOGGER.debug(" *** Loading list in H2 [idList={},lang={}]", idList, lang);
		if (errMsgH2 != null) throw new DbErrorException(errMsgH2);

		List<SyslogicListEntity> items = selectLogicalList(idList);
		if (items != null && !items.isEmpty()) {

			// The vod and pod classifications come from the first item, so all items of a list are
			// expected to share them. Both are loaded before the list is added.
			SyslogicListEntity entry = items.get(0);
			checkAndLoadClassif(entry.getCodeClassifVod(), lang);
			checkAndLoadClassif(entry.getCodeClassifPod(), lang);
			h2dc.addLogicList(idList, items);
			h2dc.getLoadedList().put(idList, entry.getCodeClassifVod());
		}
	}

	/**
	 * Check if H2 contains classification with given code and load if needed.
	 * 
	 * @param codeClassif
	 * @param lang
	 * @return
	 * @throws ObjectNotFoundException
	 * @throws DbErrorException
	 */
	private Integer checkAndLoadClassif(int codeClassif, int lang) throws ObjectNotFoundException, DbErrorException {
		// The Integer arguments of the public callers are unboxed at this call, so null fails
		// here. For a logical classification the cached source ID is returned, so callers can
		// decode against the source classification.
		if (h2dc.isClassifLoaded(codeClassif, lang)) {
			return h2dc.getLogicalSourceId(codeClassif);
		}
		return loadClassifinH2(codeClassif, lang);
	}

	/**
	 * Check if H2 contains list with given id and load if needed.
	 * 
	 * @param idList
	 * @param lang
	 * @throws ObjectNotFoundException
	 * @throws DbErrorException
	 */
	private void checkAndLoadList(int idList, int lang) throws DbErrorException, ObjectNotFoundException {
		if (!h2dc.isListLoaded(idList)) {
			loadListInH2(idList, lang);
		}
	}

	/**
	 * Initialize H2. If it is not already initialized, loads system options, definitions and the classifications cached at startup.
	 */
	private void initSystemData() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Initialize BaseSystemData");
		}
		try {
			// Create H2 container.
			boolean isH2AlreadyInited = h2dc.init();
			if (isH2AlreadyInited) {
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("H2 Already Inited !");
				}
				return;
			}

			// Cache SystemOptions
			fillSystemOptions();

			// Cache All SystemClassifOpis
			List<SystemClassifOpis> all = fillOpisTable();
			// Loading classif cached in startup mode(cached=true)
			for (SystemClassifOpis tek : all) {
				if (tek.isCacheStartup()) {
					// A classification loaded earlier as the source of a logical classification is
					// skipped.
					if (h2dc.isClassifLoaded(tek.getId(), SysConstants.CODE_DEFAULT_LANG)) {
						LOGGER.debug("Classif:{} has been loaded due to another classification!", tek.getId());
						continue;
					}
					loadClassifinH2(tek.getId(), SysConstants.CODE_DEFAULT_LANG);
				}
			}

			String setting = getSettingsValue("system.infoModelsExist");
			// The model is built only when this setting is exactly "1". Otherwise getModel returns
			// null.
			if (setting != null && setting.equals("1")) {
				model = new ModelData(h2dc, getSettingsValue("system.model.id"),
						getSettingsValue("system.useModeAttrSpec"));
			}

			LOGGER.info("H2 Inited Succesfully !");
		} catch (Exception e) {
			LOGGER.error("H2 init has errors !!!", e);
			// After a failed start the constructor does not throw. It records the message here,
			// and every accessor that checks errMsgH2 then throws DbErrorException with it. Only
			// this method assigns errMsgH2.
			errMsgH2 = e.getMessage();
		}
	}

	/**
	 * Called when classification is dynamic.
	 * 
	 * @param codeClassif
	 * @param lang
	 * @param method
	 * @return
	 * @throws DbErrorException
	 */
	@SuppressWarnings("unchecked")
	private List<SystemClassif> loadDynamicClassif(int codeClassif, int lang, String method) throws DbErrorException {
		LOGGER.debug("BEGIN Load Dynamic Classification with codeClassif={}; dynamicMethod={}", codeClassif, method);

		List<SystemClassif> list = null;
		// A method value containing ';' is split into parts and handled by a new
		// SysClassifAdapter, not by classifAdapter.
		if (method != null && method.indexOf(';') > -1) {
			return new SysClassifAdapter(this).buildByWebService(codeClassif, lang, method.split(";"));
		} else if (classifAdapter == null) {
			return new ArrayList<>();
		} else {
			try {
				// Method's arguments should be (Integer codeClassif, Integer lang).
				Method dynMethod = classifAdapter.getClass().getMethod(method, Integer.class, Integer.class);
				list = (List<SystemClassif>) dynMethod.invoke(classifAdapter, codeClassif, lang);
			} catch (InvocationTargetException e) {
				LOGGER.error("Грешка при изпълнение на метод за генериране на динамична системна класификация!");
				// The exception thrown inside the invoked method is unwrapped. A DbErrorException
				// is rethrown as is, and anything else is wrapped.
				if (e.getTargetException() instanceof DbErrorException) {
					throw (DbErrorException) e.getTargetException();
				} else {
					throw new DbErrorException(e.getMessage(), e.getTargetException());
				}
			} catch (Exception e) {
				throw new DbErrorException(e.getMessage(), e);
			}
		}
		LOGGER.debug("END Load Dynamic Classification with codeClassif={}; dynamicMethod={}", codeClassif, method);
		return list;
	}

	private Set<X509Certificate> trusted = new HashSet<>();

	/**
	 * Изчита данните за trustStore от SYSTEM_OPTIONS, зарежда trustStore и връща репозиторито с trusted certificates.
	 * 
	 * @return Set<X509Certificate>
	 */
	public Set<X509Certificate> getTrustedCerts() throws UnexpectedResultException {
		// An empty set counts as not loaded, so a truststore with no entries is read again on
		// every call.
		if (trusted == null || trusted.size() == 0) {
			String trustPath = null;
			String trustPass = null;
			try {
				trustPath = getSettingsValue("commonTrustStoreURL");
				trustPass = getSettingsValue("commonTrustStorePass");
			} catch (DbErrorException e1) {
				LOGGER.error("Грешка при извличане на данни за trustStore от SYSTEM_OPTIONS", e1);
				throw new UnexpectedResultException("Грешка при извличане на данни за trustStore от SYSTEM_OPTIONS", e1);
			}
			System.out.println("trustPath= " + trustPath);
			// Both the path and the password settings must be present.
			if (trustPath == null || trustPass == null)
				throw new UnexpectedResultException("Не се намира системна настойка за път до trustStore.jks");
			FileInputStream is = null;
			try {
				is = new FileInputStream(trustPath);
				KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
				keystore.load(is, trustPass.toCharArray());

				Enumeration<String> enumeration = keystore.aliases();
				while (enumeration.hasMoreElements()) {
					String alias = enumeration.nextElement();
					X509Certificate certificate = (X509Certificate) keystore.getCertificate(alias);
					trusted.add(certificate);
				}
				return trusted;
			} catch (Exception e) {
				e.printStackTrace();
				throw new UnexpectedResultException("Грешка при зареждане на данни от trustStore.jks", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						LOGGER.error("Грешка при освобождаване на ресурс.", e);
					}
				}
			}
		} else {
			return trusted;
		}
	}

}
