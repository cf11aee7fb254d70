package com.ib.system.saml;

import java.io.Serializable;
import java.util.List;

/**
 * Данни за лицето, получени от отговора на еАвтентикация.
 */
public class SamlUserInfo implements Serializable {

	private static final long serialVersionUID = 5702870362287104452L;

	/** true, ако лицето е разпознато (статус Success) */
	private boolean recognized;
	/** ЕГН без префикса "PNOBG-" */
	private String egn;
	/** имена на лицето */
	private String namesLat;
	private String email;
	/** съдържанието на SPContext от разширенията на отговора */
	private List<Object> extensions;

	public SamlUserInfo() {
	}

	public boolean getRecognized() {
		return recognized;
	}

	public void setRecognized(boolean recognized) {
		this.recognized = recognized;
	}

	public String getEgn() {
		return egn;
	}

	public void setEgn(String egn) {
		this.egn = egn;
	}

	public String getNamesLat() {
		return namesLat;
	}

	public void setNamesLat(String namesLat) {
		this.namesLat = namesLat;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public List<Object> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<Object> extensions) {
		this.extensions = extensions;
	}
}
