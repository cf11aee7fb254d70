package com.ib.system;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.DbErrorException;
import com.ib.system.utils.DateUtils;
import com.ib.system.utils.JSonUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * Адаптер за динамичните класификации. Приложенията го наследяват и добавят публични методи с аргументи
 * (Integer codeClassif, Integer lang), които връщат List&lt;SystemClassif&gt;; името на метода се записва в
 * SYSTEM_CLASSIF_OPIS.DYNAMIC_METHOD и се извиква чрез reflection от {@link BaseSystemData}.
 */
public class SysClassifAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(SysClassifAdapter.class);

	private final BaseSystemData sd;

	/** @param sd системните данни, за които работи адаптерът */
	public SysClassifAdapter(BaseSystemData sd) {
		this.sd = sd;
	}

	/** @return системните данни, за които работи адаптерът */
	protected BaseSystemData getSd() {
		return sd;
	}

	/**
	 * Изгражда динамична класификация от услуга по HTTP. Ползва се, когато DYNAMIC_METHOD съдържа ';' и е разделен по него
	 * на части:
	 * <ul>
	 * <li>parts[0] - URL на услугата;</li>
	 * <li>parts[1..] - допълнителни параметри на заявката във вид name=value (празните части се пропускат).</li>
	 * </ul>
	 * Изпраща се GET към parts[0] с параметри codeClassif, lang и допълнителните. Услугата връща JSON масив от елементи с
	 * полетата на {@link SystemClassif} (id, code, codePrev, codeParent, levelNumber, tekst, codeExt, dopInfo, dateOt, dateDo).
	 * На всеки елемент се поставя codeClassif; ако няма id, се взима кодът, а ако няма dateOt - минималната системна дата.
	 *
	 * @param codeClassif код на класификацията
	 * @param lang        език
	 * @param parts       частите на DYNAMIC_METHOD
	 * @return елементите на класификацията
	 * @throws DbErrorException при грешка в обмена или в отговора на услугата
	 */
	public List<SystemClassif> buildByWebService(int codeClassif, int lang, String[] parts) throws DbErrorException {
		StringBuilder url = new StringBuilder(parts[0].trim());
		url.append(url.indexOf("?") < 0 ? '?' : '&').append("codeClassif=").append(codeClassif).append("&lang=").append(lang);
		for (int i = 1; i < parts.length; i++) {
			if (!parts[i].trim().isEmpty()) {
				url.append('&').append(parts[i].trim());
			}
		}
		LOGGER.debug("buildByWebService: codeClassif={}, url={}", codeClassif, url);

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new DbErrorException("Услугата за динамична класификация " + codeClassif + " върна HTTP " + status + " (" + url + ")");
			}
			String json;
			try (InputStream in = conn.getInputStream()) {
				json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}

			@SuppressWarnings("unchecked")
			List<SystemClassif> items = (List<SystemClassif>) JSonUtils.json2Object(json, new TypeReference<List<SystemClassif>>() {
			});
			for (SystemClassif item : items) {
				item.setCodeClassif(codeClassif);
				if (item.getId() == null) {
					item.setId(item.getCode());
				}
				if (item.getDateOt() == null) {
					item.setDateOt(DateUtils.systemMinDate());
				}
			}
			return items;
		} catch (DbErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new DbErrorException("Грешка при изграждане на динамична класификация " + codeClassif + " от " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
