package com.ib.system.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Анотация за автоматично създаване запис в дневника на промените, при корекция на поле(колона)
 */
@Target({ ElementType.FIELD })
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface JournalAttr {

	/**
	 * Етикет под което се вижда полето в дневника на промените
	 */
	String label() default "none";

	/**
	 * Стойности по подразбиране за полетата, който има свой класификатор.Представя се текста от класификатора.
	 */
	String defaultText() default "none";

	/**
	 * ИД на класификатора в ПРОФ КОД за всяко едно от полетата, който има свой класификатор.
	 */
	String classifID() default "none";

	/**
	 * Дали полето е идентификатор.
	 */
	String isId() default "false";

	/**
	 * Записва текста от регистъра за интернационализация на приложението(ресурсите) - един регистър за всеки език.
	 */
	String isLang() default "false";

	/**
	 * ИД на обекта от тербла MODEL_OBJECT - Обект-източник на данни
	 */
	int codeObject() default 0;

	/**
	 * Veличина на ENUM-ите и други класификатори, които нямат ПРОФ КОД.
	 */
	String classifField() default "none";

	/**
	 * Дата-маска, която се използва при показване на поле тип дата.
	 */
	String dateMask() default "dd.MM.yyyy";

}
