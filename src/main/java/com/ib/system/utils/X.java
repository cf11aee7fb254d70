package com.ib.system.utils;

import java.io.Serializable;

/**
 * Обвивка на стойност за филтър по специфика, който се прилага само при търсене по текст.
 *
 * @param <T> тип на стойността
 */
public final class X<T> implements Serializable {

	private static final long serialVersionUID = 6183204756190876233L;

	private final T value;

	public X(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}
}
