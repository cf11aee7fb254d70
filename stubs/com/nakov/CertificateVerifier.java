/*
 * Заместител на com.nakov.CertificateVerifier (клас на Светлин Наков, не е пакет в регистър).
 * Само методът, който извиква SignatureUtils: пътят на доверие от сертификата до някой от доверените
 * сертификати към дадена дата, построен с PKIX CertPathBuilder на JDK.
 */
package com.nakov;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Проверка на доверието в X.509 сертификат.
 */
public class CertificateVerifier {

	private CertificateVerifier() {
	}

	/**
	 * Строи пътя на доверие на сертификата. Всеки доверен сертификат е котва; доверените служат и за
	 * междинни. Анулирането не се проверява тук (CRL се проверява отделно).
	 *
	 * @param cert    сертификатът
	 * @param trusted доверените сертификати
	 * @param date    датата, към която се проверява валидността на пътя
	 * @return построеният път
	 * @throws GeneralSecurityException ако няма път до доверен сертификат (или доверените са празни)
	 */
	public static PKIXCertPathBuilderResult verifyCertificate(X509Certificate cert, Set<X509Certificate> trusted, Date date) throws GeneralSecurityException {
		Set<TrustAnchor> anchors = new HashSet<>();
		for (X509Certificate t : trusted) {
			anchors.add(new TrustAnchor(t, null));
		}
		X509CertSelector selector = new X509CertSelector();
		selector.setCertificate(cert);
		PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, selector);
		params.setRevocationEnabled(false);
		params.setDate(date);
		List<X509Certificate> store = new ArrayList<>(trusted);
		store.add(cert);
		params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(store)));
		return (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params);
	}
}
