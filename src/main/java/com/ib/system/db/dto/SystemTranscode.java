/*
 * Holds, as a plain non-persistent bean, the link between one native code (codeNative inside
 * classification codeClassif) and its code codeExt in the external system codeExtSystem.
 */
package com.ib.system.db.dto;

/**
 * Съответствие между код от класификация и код във външна система.
 */
public class SystemTranscode {
	
	private int codeClassif;
	private int codeNative;
	private String codeExt;
	private int codeExtSystem;
	
	public int getCodeClassif() {
		return codeClassif;
	}
	public void setCodeClassif(int codeClassif) {
		this.codeClassif = codeClassif;
	}
	public int getCodeNative() {
		return codeNative;
	}
	public void setCodeNative(int codeNative) {
		this.codeNative = codeNative;
	}
	public String getCodeExt() {
		return codeExt;
	}
	public void setCodeExt(String codeExt) {
		this.codeExt = codeExt;
	}
	public int getCodeExtSystem() {
		return codeExtSystem;
	}
	public void setCodeExtSystem(int codeExtSystem) {
		this.codeExtSystem = codeExtSystem;
	}
}
