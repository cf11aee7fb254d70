/*
 * Shared HTTP client for the system REST service. getInstance reads the base URL once; postBinary
 * and getBinary build a request on that URL plus the path; send executes the request, checks the
 * status and rebuilds the response object. Every failure, from a missing setting to transport,
 * HTTP status or serialization, reaches the caller as RestClientException.
 */
package com.ib.system.rest;

import com.ib.system.SysConstants;
import com.ib.system.exceptions.RestClientException;
import com.ib.system.utils.Serializator;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Клиент към системната REST услуга на приложението. Телата на заявките и отговорите са сериализирани
 * Java обекти ({@link Serializator}). Базовият адрес на услугата е настройката {@value #BASE_URL_KEY}
 * от {@link SysConstants#SYS_PROP_FILE} в class path-а.
 */
public class SystemRestClient {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemRestClient.class);

	/** Ключ в system.properties с базовия адрес на системната REST услуга */
	public static final String BASE_URL_KEY = "rest.client.system";

	private static final String CONTENT_TYPE = "application/octet-stream";

	/**
	 * Created on the first getInstance call and never reset, so a URL that was missing at that
	 * moment stays missing for every later caller.
	 */
	private static SystemRestClient instance;

	private final String baseUrl;

	private final HttpClient httpClient;

	private SystemRestClient(String baseUrl) {
		this.baseUrl = baseUrl;
		// The 10-second limit covers only opening the connection; the requests set no timeout of
		// their own.
		this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
	}

	/** @return клиента с базовия адрес от system.properties */
	public static synchronized SystemRestClient getInstance() {
		if (instance == null) {
			Properties properties = new Properties();
			// A missing resource leaves the properties empty, and read errors are only logged.
			// Either way the instance is still created, and the missing URL is reported later by
			// uri().
			try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(SysConstants.SYS_PROP_FILE)) {
				if (in != null) {
					properties.load(in);
				}
			} catch (Exception e) {
				LOGGER.error("Грешка при четене на " + SysConstants.SYS_PROP_FILE, e);
			}
			String url = properties.getProperty(BASE_URL_KEY);
			if (url != null) {
				url = url.trim();
				while (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}
			}
			instance = new SystemRestClient(url);
		}
		return instance;
	}

	/**
	 * POST на сериализирания обект към базовия адрес + path.
	 * @return десериализирания отговор или null при празен отговор
	 */
	public Object postBinary(String path, Object body) throws RestClientException {
		byte[] data;
		try {
			// The body is serialized before uri() runs, so a serialization error is reported ahead
			// of a missing base URL.
			data = Serializator.serialize2BArray(body);
		} catch (Exception e) {
			throw new RestClientException("Грешка при сериализация на заявката към " + path, e);
		}
		return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", CONTENT_TYPE)
				.POST(HttpRequest.BodyPublishers.ofByteArray(data)), path);
	}

	/**
	 * GET от базовия адрес + path.
	 * @return десериализирания отговор или null при празен отговор
	 */
	public Object getBinary(String path) throws RestClientException {
		return send(HttpRequest.newBuilder(uri(path)).GET(), path);
	}

	private URI uri(String path) throws RestClientException {
		if (baseUrl == null || baseUrl.isEmpty()) {
			throw new RestClientException("Липсва настройка " + BASE_URL_KEY + " в " + SysConstants.SYS_PROP_FILE);
		}
		try {
			return URI.create(baseUrl + "/" + path);
		} catch (IllegalArgumentException e) {
			throw new RestClientException("Невалиден адрес: " + baseUrl + "/" + path, e);
		}
	}

	private Object send(HttpRequest.Builder builder, String path) throws RestClientException {
		HttpResponse<byte[]> response;
		try {
			// Accept is added here, so both GET and POST requests send it.
			response = httpClient.send(builder.header("Accept", CONTENT_TYPE).build(),
					HttpResponse.BodyHandlers.ofByteArray());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that code higher up can still see the interruption.
			Thread.currentThread().interrupt();
			throw new RestClientException("Прекъсната заявка към " + path, e);
		} catch (Exception e) {
			throw new RestClientException("Няма връзка с REST услугата " + baseUrl + "/" + path, e);
		}
		byte[] data = response.body();
		// Any status outside 200–299 fails, and the message includes the body decoded as UTF-8
		// text. For example, a 404 with body "missing" ends with "404: missing".
		if (response.statusCode() < 200 || response.statusCode() > 299) {
			String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
			throw new RestClientException("REST услугата " + path + " върна статус " + response.statusCode() + ": " + text);
		}
		// A successful but empty body, such as a 204 reply, returns null without calling the
		// deserializer.
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return Serializator.deserialize(data);
		} catch (Exception e) {
			throw new RestClientException("Грешка при десериализация на отговора от " + path, e);
		}
	}
}
