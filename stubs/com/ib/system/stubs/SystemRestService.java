/*
 * Заместител на системната REST услуга на приложението (тя е извън тази библиотека), към която
 * com.ib.system.rest.SystemRestClient праща заявките на AbstractDAO.saveAuditRest и на *Rest методите на FilesDAO.
 * Малък HTTP сървър от JDK (com.sun.net.httpserver) на loopback адрес; телата са сериализирани Java обекти;
 * всяка заявка изпълнява същата работа на библиотеката върху базата (unit "hibernate").
 * Стартиране: SystemRestService.start(port) или main с порт (по подразбиране 18089).
 */
package com.ib.system.stubs;

import com.ib.system.ActiveUser;
import com.ib.system.BaseUserData;
import com.ib.system.SysConstants;
import com.ib.system.db.JPA;
import com.ib.system.db.dao.FilesDAO;
import com.ib.system.db.dto.Files;
import com.ib.system.db.dto.SystemJournal;
import com.ib.system.utils.Serializator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Заместител на системната REST услуга: system/journalSave, system/files/saveFileObject,
 * system/files/findById/{user}/{id}, system/files/selectByFileObject, system/files/deleteFileObject.
 */
public class SystemRestService {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemRestService.class);

	private static final List<String> POST_PATHS = List.of("/system/journalSave", "/system/files/deleteFileObject",
			"/system/files/saveFileObject", "/system/files/selectByFileObject");

	private SystemRestService() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
	}

	/**
	 * Стартира услугата на 127.0.0.1:port.
	 * @return сървъра (спира се с stop(0))
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/system/", SystemRestService::handle);
		server.start();
		LOGGER.info("Заместителят на системната REST услуга слуша на {}", server.getAddress());
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Object[] result = new Object[1];
		try {
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/system/files/findById/")) {
				String[] parts = path.substring("/system/files/findById/".length()).split("/");
				FilesDAO dao = new FilesDAO(user(parseInt(parts[0])));
				JPA.getUtil().runWithClose(() -> result[0] = dao.findById(Integer.valueOf(parts[1])));
			} else if ("POST".equals(ex.getRequestMethod()) && POST_PATHS.contains(path)) {
				Object[] args = (Object[]) Serializator.deserialize(ex.getRequestBody().readAllBytes());
				FilesDAO dao = new FilesDAO(user((Integer) args[0]));
				switch (path) {
				case "/system/journalSave":
					JPA.getUtil().runInTransaction(() -> dao.saveAudit((SystemJournal) args[1]));
					break;
				case "/system/files/deleteFileObject":
					JPA.getUtil().runInTransaction(() -> dao.deleteFileObject((Files) args[1]));
					break;
				case "/system/files/saveFileObject":
					JPA.getUtil().runInTransaction(() -> result[0] = dao.saveFileObject((Files) args[1],
							(Integer) args[2], (Integer) args[3]));
					break;
				default: // selectByFileObject
					JPA.getUtil().runWithClose(() -> result[0] = new ArrayList<>(
							dao.selectByFileObject((Integer) args[1], (Integer) args[2])));
				}
			} else {
				reply(ex, 404, ("Няма услуга " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (result[0] == null) {
				reply(ex, 204, null);
			} else {
				reply(ex, 200, Serializator.serialize2BArray(result[0]));
			}
		} catch (Exception e) {
			LOGGER.error("Грешка при изпълнение на " + path, e);
			reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Integer parseInt(String s) {
		return "null".equals(s) ? null : Integer.valueOf(s);
	}

	private static ActiveUser user(Integer userId) {
		return userId == null ? null : new BaseUserData(userId, null, SysConstants.CODE_DEFAULT_LANG);
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
