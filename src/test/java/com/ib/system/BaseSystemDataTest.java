/*
 * Checks how a BaseSystemData subclass starts on the rows that TestSystemData.start writes: option
 * values and their extra info, which classifications load at startup, the classification
 * descriptions, the trusted certificates read through options, and what happens after a failed
 * start. All tests share one static container, created in start and torn down in stop. A test that
 * empties the H2 cache restores it with reset(true) before it ends, so the other tests still see
 * loaded data.
 */
package com.ib.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ib.system.db.dto.BaseSystemOption;
import com.ib.system.db.dto.SystemClassifOpis;
import com.ib.system.exceptions.DbErrorException;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Старт на приложението, настройките и описанията на класификациите през наследник на BaseSystemData. */
class BaseSystemDataTest {

	/**
	 * Set once in start and passed to stop, which removes the rows with IDs 1000-1999 and reloads
	 * the cache.
	 */
	private static TestSystemData sd;

	@BeforeAll
	static void start() throws Exception {
		sd = TestSystemData.start();
	}

	@AfterAll
	static void stop() throws Exception {
		TestSystemData.stop(sd);
	}

	@Test
	void startUpLoadsOptionsDescriptionsAndStartupClassifs() throws Exception {
		// Emptying H2 first makes the new container load everything in its constructor. Without
		// it, the new instance would only see what sd had already loaded into the shared H2.
		sd.resetH2DC(); // празна H2, както при първия старт в JVM
		TestSystemData app = new TestSystemData();
		assertEquals("стойност", app.getSettingsValue("test.option"));
		// system.properties надделява стойността от БД
		assertEquals("http://127.0.0.1:18089/", app.getSettingsValue("rest.client.system"));
		// The value comes from system.properties, but the extra info is still the DOP_INFO of
		// database option 1003.
		assertEquals("от БД", app.getSettingsDopInfo("rest.client.system"));
		// 1001 has CACHE_STARTUP true in SYSTEM_CLASSIF_OPIS, so it is in H2 right after start.
		// 1005 has it false and is not loaded yet.
		assertTrue(app.h2dc.isClassifLoaded(1001, 1)); // CACHE_STARTUP
		assertFalse(app.h2dc.isClassifLoaded(1005, 1));
		assertEquals("Cities", app.getNameClassification(1001, 2));
		// There is no system.infoModelsExist option yet, so no model is expected. The block below
		// adds the option to see the model built.
		assertNull(app.getModel());
		assertTrue(app.getActiveUsers().isEmpty());

		// The option is added only for this check and deleted again right after it.
		TestDb.exec("insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) values (1010, 'system.infoModelsExist', '1')");
		// Empties H2 again so that the next constructor rereads the options, now including
		// system.infoModelsExist.
		app.resetH2DC();
		assertNotNull(new TestSystemData().getModel());
		TestDb.exec("delete from SYSTEM_OPTIONS where ID = 1010");
		// Reloads the shared cache from the restored rows, so the other tests do not start from an
		// emptied H2.
		sd.reset(true);
	}

	@Test
	void failedStartMakesEveryCallThrowWithTheCause() throws Exception {
		sd.resetH2DC();
		// This subclass makes option loading fail, so the start inside the constructor fails with
		// a database error.
		TestSystemData app = new TestSystemData() {
			private static final long serialVersionUID = 1L;

			@Override
			public List<BaseSystemOption> selectOptionsList() throws DbErrorException {
				throw new DbErrorException("Няма връзка с БД");
			}
		};
		// The test expects the stored cause to be thrown again with its message by each later
		// call. decodeItem shows that this also holds for calls that do not read options.
		assertEquals("Няма връзка с БД", assertThrows(DbErrorException.class, () -> app.getSettingsValue("test.option")).getMessage());
		assertThrows(DbErrorException.class, () -> app.decodeItem(1001, 1, 1, null));
		// The failed start left H2 empty, so it is filled again for the other tests.
		sd.reset(true);
	}

	@Test
	void settingsAndTheirReload() throws Exception {
		assertEquals("стойност", sd.getSettingsValue("test.option"));
		assertEquals("описание", sd.getSettingsDopInfo("test.option"));
		assertNull(sd.getSettingsValue("test.missing"));
		// test.classifs holds '1001,1005', so a code matches when it is one of the comma-separated
		// entries. 1002 is not among them.
		assertTrue(sd.isClassifInSetting("test.classifs", 1005));
		assertFalse(sd.isClassifInSetting("test.classifs", 1002));

		// This changes only the database row. The cached list '1001,1005' stays in force until
		// reloadSystemOptions reads the options again.
		TestDb.exec("update SYSTEM_OPTIONS set OPTION_VALUE = '1002' where ID = 1002");
		sd.reloadSystemOptions();
		assertTrue(sd.isClassifInSetting("test.classifs", 1002));
		assertFalse(sd.isClassifInSetting("test.classifs", 1005));
	}

	@Test
	void trustedCertsFromTheKeystoreInTheOptions(@TempDir Path dir) throws Exception {
		// Builds a self-signed certificate valid for one day (86400000 ms), so the keystore has
		// exactly one known entry to compare with.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=trusted");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading from a null stream sets up an empty keystore; setCertificateEntry needs this
		// first.
		store.load(null, null);
		store.setCertificateEntry("trusted", cert);
		Path file = dir.resolve("trust.jks");
		try (FileOutputStream out = new FileOutputStream(file.toFile())) {
			store.store(out, "storepass".toCharArray());
		}
		// Options 1011 and 1012 point the container at the keystore file and give its password.
		// The file path is bound as the one positional parameter.
		TestDb.exec("insert into SYSTEM_OPTIONS (ID, OPTION_LABEL, OPTION_VALUE) values (1011, 'commonTrustStoreURL', ?),"
				+ " (1012, 'commonTrustStorePass', 'storepass')", file.toString());
		sd.reloadSystemOptions();
		// The expected set holds only the generated certificate, so an extra or a missing entry
		// fails the check.
		assertEquals(java.util.Set.of(cert), sd.getTrustedCerts());
	}

	@Test
	void descriptionsOfTheClassifications() throws Exception {
		// Picks the description of 1001 from the language-1 list by its ID.
		SystemClassifOpis cities = sd.getAllClassifications(1).stream().filter(o -> o.getId() == 1001).findFirst().get();
		assertEquals("Градове", cities.getTekst());
		assertTrue(cities.isCacheStartup());
		// LEVEL_EXPAND is 2 in the seeded row. LOGICAL_SOURCE_ID stays null because 1001 is not
		// logical.
		assertEquals(2, cities.getLevelExpand());
		assertNull(cities.getLogicalSourceId());

		SystemClassifOpis big = sd.getOpisClassif(1002);
		// 1002 is seeded with LOGICAL true and LOGICAL_SOURCE_ID 1001.
		assertTrue(big.isLogical());
		assertEquals(1001, big.getLogicalSourceId());
		// The method name is read as stored. TestSystemData.Adapter implements colors.
		assertEquals("colors", sd.getOpisClassif(1003).getDynamicMethod());
		assertEquals("Cities", sd.getNameClassification(1001, 2));
	}
}
