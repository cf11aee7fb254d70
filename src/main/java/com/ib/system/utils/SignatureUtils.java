/*
 * Turns the signatures in uploaded Office and PDF files into lists of VerifySignature results, one
 * entry per signature found. The Office path opens the bytes as a ZIP package and parses each
 * signature XML part to get the signer certificate and signing time. If anything in that path
 * throws, it falls back to asposeSignedWord. The PDF path reads each signature with iText and
 * Bouncy Castle. Both extraction paths that obtain an X509Certificate pass it to
 * checkX509Certificate, which runs the validity, trust and CRL checks in that order and stops at
 * the first failing one.
 */
package com.ib.system.utils;

import com.aspose.words.DigitalSignature;
import com.ib.system.exceptions.UnexpectedResultException;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.signatures.PdfPKCS7;
import com.itextpdf.signatures.SignatureUtil;
import com.nakov.CRLVerifier;
import com.nakov.CertificateVerifier;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Помощен клас за проверка на Х.509 цифров подпис !!!
 */
public class SignatureUtils implements Serializable {
    private static final long serialVersionUID = 9029909016616875739L;
    /**
     * Shared by all static and instance methods to log extraction and check failures.
     */
    final static Logger LOGGER = LoggerFactory.getLogger(SignatureUtils.class);

    /**
     * Metod za izvlichane na sertifikati ot word dokumenti
     *
     * @param aTmpFile sudurjanieto na dokumenta
     * @param trusted  dovereni sertifikati
     * @return
     */
    public List<VerifySignature> verifyWordExcelSignatures(byte[] aTmpFile, Set<X509Certificate> trusted) throws UnexpectedResultException {
        // Counted once per signature part, but nothing reads the count.
        int countSignatures = 1; // Broi na podpisite
        String signatureEntry = ""; // Atributa xmlsignatures/sig
        // Chunk size used both for the read buffer and for the BufferedOutputStream.
        int BUFFER = 2048;
        List<VerifySignature> verifySignatureList = new ArrayList<>();
        try {
            // The bytes are read as a ZIP package, so only zipped Office formats can be handled
            // here; any exception in this block ends in the Aspose fallback below.
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(aTmpFile));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Matching on a substring of the entry name picks up every part under a folder
                // ending in "_xmlsignatures" whose file name starts with "sig", so one package can
                // give several parts.
                signatureEntry = entry.toString();
                //Izvliche se 'file/sig'
                if (signatureEntry.contains("_xmlsignatures/sig")) {
                    countSignatures++;
                    // After getNextEntry the stream is positioned at this entry's data, so this
                    // loop reads exactly one signature part until read returns -1.
                    byte[] data = new byte[BUFFER];
                    // read the entry into memory
                    ByteArrayOutputStream fos = new ByteArrayOutputStream();
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    // The buffered stream has to be flushed before fos.toString, or the last chunk
                    // of up to BUFFER bytes could still be held in the buffer.
                    dest.flush();
                    dest.close();
                    //DocumentBuilderFactory createa a factory API that enables applications to obtain a parser that produces DOM object trees from XML documents.
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // no DOCTYPE or external entities in uploaded XML
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    // Together with the DOCTYPE ban these settings keep the parser from pulling in
                    // other files or expanding entities while reading uploaded XML.
                    factory.setXIncludeAware(false);
                    factory.setExpandEntityReferences(false);
                    //Creates a new instance of a DocumentBuilder using the currently configured parameters.
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // The bytes become a String with the platform default charset before parsing.
                    StringReader reader = new StringReader(fos.toString());
                    InputSource inputSource = new InputSource(reader);
                    //Parse the content of the given InputStream as an XML document and return a new DOM Document object.
                    Document doc = builder.parse(inputSource);
                    // Normalising merges adjacent text nodes, so getFirstChild below returns the
                    // whole Base64 certificate text rather than one fragment of it.
                    doc.getDocumentElement().normalize();
                    //Returns a NodeList of all the Elements in document order with a given tag name and are contained in the document.
                    NodeList nodeLst = doc.getElementsByTagName("Signature");
                    // Each Signature element produces one result, so a part with two signatures
                    // adds two entries to the list.
                    for (int s = 0; s < nodeLst.getLength(); s++) {
                        Node fstNode = nodeLst.item(s);
                        if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element fstElmnt = (Element) fstNode;
                            NodeList lstNmElmntLst = fstElmnt.getElementsByTagName("X509Certificate");
                            // Only the first X509Certificate in the signature is used. If the
                            // element has none, item(0) is null and the next call throws, which
                            // sends the whole file to the Aspose fallback.
                            Element lstNmElmnt = (Element) lstNmElmntLst.item(0);
                            Node certNode = lstNmElmnt.getFirstChild();
                            String certBase64 = certNode.getNodeValue();
                            // The element text is Base64 DER, which the X.509 CertificateFactory
                            // turns into a certificate.
                            byte[] signedContent = Base64.decode(certBase64);
                            //Creates InputStream representing the byte array.

                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            InputStream PKstream = new ByteArrayInputStream(signedContent);
                            X509Certificate cert = (X509Certificate) cf.generateCertificate(PKstream);

                            Date datSign = null;

                            // The signing time is optional. If the tag is missing or cannot be
                            // parsed, datSign stays null and checkX509Certificate reports the
                            // certificate as unverifiable instead of failing here.
                            NodeList signatureTimeList = fstElmnt.getElementsByTagName("mdssi:SignatureTime");
                            try {
                                if (signatureTimeList != null && signatureTimeList.getLength() > 0) {
                                    // The first mdssi:Value anywhere inside this Signature element
                                    // is taken, not one looked up under the SignatureTime node
                                    // found above.
                                    NodeList signatureTimeValueLst = fstElmnt.getElementsByTagName("mdssi:Value");
                                    if (signatureTimeValueLst != null && signatureTimeValueLst.getLength() > 0) {
                                        String dateTimeValue = signatureTimeValueLst.item(0).getFirstChild().getNodeValue();
                                        // ISO_INSTANT accepts only a UTC instant ending in Z; an
                                        // offset such as +02:00 throws and lands in the catch
                                        // below.
                                        DateTimeFormatter formatter = DateTimeFormatter.ISO_INSTANT;
                                        TemporalAccessor parsedDate = formatter.parse(dateTimeValue);
                                        Instant instant = Instant.from(parsedDate);
                                        datSign = Date.from(instant);
                                    }
                                }
                            } catch (Exception e) {
                                // A bad date is only logged so the certificate can still be
                                // reported with a null signing date.
                                LOGGER.error("Не може да се извлече датата на подпис !", e);
                            }

                            // All three checks are enabled, so each Office signature goes through
                            // validity, trust and CRL checks against the caller's trusted set.
                            VerifySignature vs = SignatureUtils.checkX509Certificate(cert, datSign, true, true, true, trusted);
                            verifySignatureList.add(vs);
                        }
                    }
                }
            }
            // Closed only on the success path; when an exception is thrown the stream is left to
            // the garbage collector.
            zis.close();
        } catch (Exception e) {
            LOGGER.info("Грешка при изчитане и обработване на сертификати на MS Office dokument! Опит за изчитане чрез aspose!", e);
            // The list is replaced, not merged, so results already collected from earlier
            // signature parts are dropped and only the Aspose results are returned.
            verifySignatureList = asposeSignedWord(aTmpFile);
        }
        return verifySignatureList;
    }

    /**
     * @param aTmpFile Качен PDF файл за проверка на сертификати
     * @param trusted  доверени сертификати
     * @return
     */
    public List<VerifySignature> verifyPDFSignatures(byte[] aTmpFile, Set<X509Certificate> trusted) {
        /**
         * Registering Security Provider with BC 🔐 🤖
         */
        List<VerifySignature> verifySignatureList = new ArrayList<VerifySignature>();
        //Add Bouncy Castle library into JCE
        BouncyCastleProvider provider = new BouncyCastleProvider();
        // Security.addProvider leaves an already installed provider in place and returns -1, so
        // calling this method repeatedly keeps a single "BC" provider.
        Security.addProvider(provider);
        verifySignatureList.clear();
        PdfReader reader = null;
        try {
            // An unreadable PDF gives an empty list, the same result as a PDF without signatures,
            // so callers cannot tell the two apart.
            reader = new PdfReader(new ByteArrayInputStream(aTmpFile)); //citam signed dokumenta
        } catch (IOException e) {
            return verifySignatureList;
        }
        PdfDocument pdfDoc = new PdfDocument(reader);
        SignatureUtil signUtil = new SignatureUtil(pdfDoc); //Read the signatures and check whether they cover the whole document or not
        List<String> names = signUtil.getSignatureNames();
        // Unsigned documents return early, but the document is closed first.
        if (names == null || names.isEmpty()) {
            pdfDoc.close();
            return verifySignatureList;
        } else {
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                try {
                    // "BC" names the provider registered above. A signature that cannot be parsed,
                    // or one with no signing date, throws and is handled by the catch below.
                    PdfPKCS7 pkcs7 = signUtil.readSignatureData(name, "BC");
                    X509Certificate cert = pkcs7.getSigningCertificate();    //sertifikat of the signer
                    Calendar cal = pkcs7.getSignDate();
                    // The PDF always supplies a signing time here, unlike the Office path, so
                    // checkX509Certificate never takes its null-date branch for PDFs.
                    Date datSign = cal.getTime();
                    VerifySignature vs = SignatureUtils.checkX509Certificate(cert, datSign, true, true, true, trusted);
                    verifySignatureList.add(vs);
                } catch (Exception e) {
                    VerifySignature vs = new VerifySignature();
                    // A placeholder entry keeps the list aligned with the signature order; the
                    // position is 1-based, so the first signature is reported as position 1.
                    vs.setInfoMessage("Сертификат на позиция " + (i + 1) + " не може да бъде прочетен!");
                    verifySignatureList.add(vs);
                }
            }
            pdfDoc.close();
            // Results follow the order of getSignatureNames, one entry per name.
            return verifySignatureList; //vrushta listata ot signeri
        }
    }

    /**
     * Стара версия на Метода за проверка на сертификат на подпис при Word и Excel
     *
     * @param signInfo
     * @return
     */
    @Deprecated
    private static String getNameFromCertPrincipal(String signInfo) {
        // Returns the CN value of a distinguished name string, or an empty string when there is no
        // CN. Example: "CN=Test User, O=Org" splits into "CN=Test User" and " O=Org"; CN= sits at
        // index 0, so substring(3) gives "Test User".
        String signName[] = signInfo.split(",");
        // With no comma present, the name is split on " + " (a plus with a whitespace character on
        // each side) instead.
        if (signInfo.indexOf(",") == -1) {   // Съгласно RFC 2253 разделителите могат да бъдат запетая, + и ;
            signName = signInfo.split("\\s\\+\\s");
        }
        String nameInfo = "";
        // The semicolon pass below runs only when the first split returns an empty array;
        // String.split drops trailing empty strings, so a string made only of commas gives no
        // elements.
        if (signName.length > 0) {
            for (int i = 0; i < signName.length; i++) {
                int containStr = signName[i].indexOf("CN=");
                if (containStr != -1) {
                    // Index 1 covers the leading space left after a comma split. For " CN=Test",
                    // substring(4) skips the space and "CN=" and returns "Test".
                    if (containStr == 1) {
                        nameInfo = signName[i].substring(4);
                        break;
                    }
                    nameInfo = signName[i].substring(3);
                    break;
                }
            }
        } else {
            signName = signInfo.split(";");
            for (int i = 0; i < signName.length; i++) {
                int containStr = signName[i].indexOf("CN=");
                if (containStr != -1) {
                    if (containStr == 1) {
                        nameInfo = signName[i].substring(4);
                        break;
                    }
                    nameInfo = signName[i].substring(3);
                    break;
                }
            }
        }
        return nameInfo;
    }

    /**
     * Верифицира полетат сертификат по подразбиране.
     *
     * @param cert    - сертификата за верифициране
     * @param datSign - дата на подписа
     * @param trusted - доверени сертификати
     * @return
     */
    public static VerifySignature checkX509Certificate(X509Certificate cert, Date datSign, Set<X509Certificate> trusted) {
        // Shortcut that runs all three checks: validity, trust and CRL.
        return checkX509Certificate(cert, datSign, true, true, true, trusted);
    }

    /**
     * Верифицира полетат сертификат.
     *
     * @param cert          - сертификата за верифициране
     * @param signDate      - дата на подписа
     * @param checkCRL      - дали да се проверява CRL листа
     * @param checkTrust    - дали да се проверява доверието
     * @param checkValidity - дали да се проверява валидността
     * @param trusted       - доверени сертификати
     * @return
     */
    public static VerifySignature checkX509Certificate(X509Certificate cert, Date signDate, boolean checkCRL, boolean checkTrust, boolean checkValidity, Set<X509Certificate> trusted) {
        // A null trusted set becomes an empty set, so the trust check still runs and fails unless
        // CertificateVerifier accepts the certificate with no trusted certificates.
        if (trusted == null)
            trusted = new HashSet<>();
        // Callers get null rather than a result object for a null certificate; both list-building
        // methods would then add that null to their list.
        if (cert == null)
            return null;

        VerifySignature verifySignature = new VerifySignature();
        try {
            // The result starts out valid, with the CN values and the dates; each later check can
            // only overwrite the message and clear the valid flag.
            verifySignature.setSignerName(getNameFromCertPrincipal(cert.getSubjectDN().getName()));
            verifySignature.setIssuerName(getNameFromCertPrincipal(cert.getIssuerDN().getName()));
            verifySignature.setCertBytes(cert.getEncoded());
            verifySignature.setInfoMessage("Сертификатът е валиден");
            verifySignature.setValid(true);
            verifySignature.setDatSign(signDate);
            verifySignature.setValidFrom(cert.getNotBefore());
            verifySignature.setValidTo(cert.getNotAfter());

            //Tuk se vzima faktora na Egn
            String dn = cert.getSubjectDN().getName();
            // Parsing the subject DN as an LDAP name can throw InvalidNameException, which the
            // outer catch reports as an unreadable certificate.
            LdapName ldapDN = new LdapName(dn);
            // With several RDNs, each one is checked by type: E or EMAILADDRESS sets the e-mail,
            // and SERIALNUMBER or ST is searched for an identifier.
            if (ldapDN.getRdns().size() > 1) {
                for (Rdn rdn : ldapDN.getRdns()) {
                    if (rdn.getType().equalsIgnoreCase("E") || rdn.getType().equalsIgnoreCase("EMAILADDRESS")) {
                        if (rdn.getValue() != null) {
                            verifySignature.setSignerEmail(rdn.getValue().toString());
                        }
                    }

                    // When several RDNs match, the last matching e-mail RDN wins, and the Egn is
                    // set again by each SERIALNUMBER or ST RDN that holds a number
                    // ValidationUtils.isValidEGN accepts.
                    if (rdn.getType().equalsIgnoreCase("SERIALNUMBER") || rdn.getType().equalsIgnoreCase("ST")) {
                        if (rdn.getValue() != null) {
                            String val = rdn.getValue().toString();
                            // Takes the number groups from the value; within one RDN, the first
                            // group that isValidEGN accepts is kept and the rest are skipped.
                            ArrayList<String> items = StringUtils.getNumbersFromString(val);
                            for (String item : items) {
                                if (ValidationUtils.isValidEGN(item)) {
                                    verifySignature.setSignerEgn(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // A DN with a single RDN can still hold several attributes joined with "+", so
                // they are read as attributes instead of one typed value.
                Rdn rdn = ldapDN.getRdns().get(0);
                Attributes attributes = rdn.toAttributes();
                // The CN attribute here replaces the signer name set earlier from
                // getNameFromCertPrincipal.
                Attribute cn = attributes.get("cn");
                if (cn != null) {
                    verifySignature.setSignerName((String) cn.get());
                }
                // EMAILADDRESS is tried first and E only when it is missing.
                Attribute email = attributes.get("EMAILADDRESS");
                if (email == null) {
                    email = attributes.get("E");
                    if (email != null)
                        verifySignature.setSignerEmail((String) email.get());
                } else {
                    verifySignature.setSignerEmail((String) email.get());
                }

            }

            // Without a signing time the certificate cannot be checked as of signing, so the
            // result is returned as invalid before any validity, trust or CRL check.
            if (signDate == null) {
                verifySignature.setInfoMessage("Не се намира дата на подпис. Сертификатът не може да бъде проверен !");
                verifySignature.setValid(false);
                signDate = new Date(); // Default cur date
                return verifySignature;
            }

            //Presmqtam chek dali e validen sertifikata
            if (checkValidity) {
                // The expired flag compares against the current time, not the signing time. It
                // only changes the message, and processing goes on to the signing-time check.
                if (verifySignature.getValidTo() != null && verifySignature.getValidTo().getTime() < new Date().getTime()) {
                    verifySignature.setExpired(true);
                    verifySignature.setInfoMessage("Сертификатът е бил валиден към датата на подписа");
                }
                try {
                    // checkValidity throws when signDate falls outside the certificate's notBefore
                    // to notAfter range, and either exception returns the result as invalid.
                    cert.checkValidity(signDate);
                } catch (CertificateExpiredException e) {
                    verifySignature.setInfoMessage("Сертификатът не е валиден към датата на подписа");
                    verifySignature.setError(StringUtils.stack2string(e));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не е валиден към датата на подписа", e);
                    return verifySignature;
                } catch (CertificateNotYetValidException e) {
                    verifySignature.setInfoMessage("Сертификатът не е валиден към датата на подписа");
                    verifySignature.setError(StringUtils.stack2string(e));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не е валиден към датата на подписа", e);
                    return verifySignature;
                }
            }

            // Any exception from CertificateVerifier, whatever its cause, is reported as the
            // certificate not being issued by a trusted issuer.
            if (checkTrust && trusted != null) {
                try {
                    CertificateVerifier.verifyCertificate(cert, trusted, signDate);
                } catch (Exception e) {
                    verifySignature.setInfoMessage("Сертификатът не е издаден от доверен издател!");
                    verifySignature.setError(StringUtils.stack2string(e));
                    verifySignature.setValid(false);
                    LOGGER.error("Сертификатът не е издаден от доверен издател!", e);
                    return verifySignature;
                }
            }
            // Callers that turn CRL checking off get back the result of the earlier checks without
            // any network access.
            if (!checkCRL)
                return verifySignature;

            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Each CRL distribution point URL in the certificate is downloaded. A certificate
                // with none leaves the revoked flag unset and returns the result as it stands.
                ArrayList<String> crlLists = (ArrayList<String>) CRLVerifier.getCrlDistributionPoints(cert);
                verifySignature.setCrlLists(crlLists);

                // setRevoked is called once per downloaded CRL, so the flag ends up holding the
                // answer from the last URL in the list.
                for (String crlList : crlLists) {
                    URL url = new URL(crlList);
                    X509CRL crl;
                    try (InputStream is = url.openStream()) {
                        crl = (X509CRL) cf.generateCRL(is);
                    }
                    // A revocation dated at or after the signing time keeps the signature valid
                    // and only sets an explanatory message. A revocation dated strictly before the
                    // signing time marks it invalid.
                    verifySignature.setRevoked(crl.isRevoked(cert));
                    if (verifySignature.getRevoked() != null && verifySignature.getRevoked()) {
                        X509CRLEntry rez = crl.getRevokedCertificate(cert);
                        if (rez != null) {
                            verifySignature.setDatReveoked(rez.getRevocationDate());
                            //Proveriava se data na anulirane (revoked) i data na signva
                            if (rez.getRevocationDate().getTime() < signDate.getTime()) {
                                verifySignature.setInfoMessage("Сертификатът е обявен за невалиден преди датата на подписване!");
                                verifySignature.setValid(false);
                            } else {
                                verifySignature.setInfoMessage("Сертификатът е бил валиден към датата на подписване");
                            }
                        }
                    }
                }
                // Any download or parse failure for any CRL sends control to the catch below and
                // marks the result invalid.
                return verifySignature;
            } catch (Exception e) {
                verifySignature.setInfoMessage("Сертификатът не може да бъде проверен в CRL листата!");
                verifySignature.setError(StringUtils.stack2string(e));
                verifySignature.setValid(false);
                LOGGER.error("Сертификатът не може да бъде проверен в CRL листата!", e);
            }

        } catch (CertificateEncodingException e) {
            verifySignature.setInfoMessage("Сертификатът не може да бъде извлечен правилно!");
            verifySignature.setError(StringUtils.stack2string(e));
            verifySignature.setValid(false);
            LOGGER.error("Сертификатът не може да бъде извлечен правилно!", e);
        } catch (InvalidNameException e) {
            // InvalidNameException extends NamingException, so it has to be caught before the
            // broader NamingException clause.
            verifySignature.setInfoMessage("Сертификатът не може да бъде прочетен правилно!");
            verifySignature.setError(StringUtils.stack2string(e));
            verifySignature.setValid(false);
            LOGGER.error("Сертификатът не може да бъде прочетен правилно!", e);
        } catch (NamingException e) {
            // Other naming errors are only logged, and the result is returned with whatever fields
            // and valid flag were set before the error.
            LOGGER.error("Сертификатът не може да бъде прочетен правилно - NamingException!", e);
        }
        // Reached after the CRL failure and after each outer catch.
        return verifySignature;
    }

    /**
     * Методиката чете OLE типа на файл в случация че не успее при прочит на сертифкат от xml влизаме тук
     *
     * @param aTmpFile -local файл от който се чете сертификт
     * @return
     */
    public static List<VerifySignature> asposeSignedWord(byte[] aTmpFile) throws UnexpectedResultException {
        List<VerifySignature> verifySignatureList = new ArrayList<>();
        try {
            // Aspose.Words can open formats the ZIP path cannot, and it reads the signatures
            // itself.
            com.aspose.words.Document doc = new com.aspose.words.Document(new ByteArrayInputStream(aTmpFile));
            //get a collection of digital signature found in document
            for (DigitalSignature signature : doc.getDigitalSignatures()) {
                // Only names, validity and signing time are filled. There are no certificate
                // bytes, trust check or CRL check, so validity is whatever the library reports.
                VerifySignature verifySignature = new VerifySignature();
                verifySignature.setSignerName(getNameFromCertPrincipal(signature.getSubjectName()));
                verifySignature.setIssuerName(getNameFromCertPrincipal(signature.getIssuerName()));
                // The info message and the valid flag both come from the same isValid call, so
                // they always agree.
                verifySignature.setInfoMessage(signature.isValid() ? "Сертификатът е валиден" : "Сертификатът не е валиден");
                verifySignature.setValid(signature.isValid());
                verifySignature.setDatSign(signature.getSignTime());
                verifySignatureList.add(verifySignature);
            }
        } catch (Exception e) {
            // Any failure is wrapped in UnexpectedResultException, which verifyWordExcelSignatures
            // passes on to its caller.
            throw new UnexpectedResultException("Грешка при изчитане и обработване на сертификати на MS Office dokument", e);
        }

        return verifySignatureList;
    }

}
