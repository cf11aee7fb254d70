package com.ib.system.utils;

import com.ib.system.db.dto.SystemClassif;
import com.ib.system.exceptions.UnexpectedResultException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Помощни методи за обхождане и подреждане на значенията на системна класификация (йерархия по CODE_PARENT,
 * подредба в нивото по CODE_PREV).
 */
public class SysClassifUtils {

	private SysClassifUtils() {
	}

	/**
	 * Всички наследници (на всички нива) на значението с код code.
	 *
	 * @param classif значенията на класификацията
	 * @param code    код на значението, чиито наследници се търсят
	 * @param root    ако не е null, се връща първи в списъка (самото значение)
	 * @return наследниците в ред родител - деца
	 */
	public static List<SystemClassif> getChildren(List<SystemClassif> classif, Integer code, SystemClassif root) {
		List<SystemClassif> result = new ArrayList<>();
		if (root != null) {
			result.add(root);
		}
		Set<Integer> visited = new HashSet<>();
		addChildren(classif, code, result, visited);
		return result;
	}

	private static void addChildren(List<SystemClassif> classif, Integer code, List<SystemClassif> result, Set<Integer> visited) {
		if (code == null || !visited.add(code)) {
			return; // пазим се от зацикляне
		}
		for (SystemClassif item : classif) {
			if (item.getCodeParent() == code && item.getCode() != code) {
				result.add(item);
				addChildren(classif, item.getCode(), result, visited);
			}
		}
	}

	/**
	 * Значението и всички негови родители - от самото значение нагоре до първо ниво.
	 *
	 * @param classif значенията на класификацията
	 * @param item    значението
	 * @return [значението, родител, ..., значение от първо ниво]
	 */
	public static List<SystemClassif> getParents(List<SystemClassif> classif, SystemClassif item) {
		Map<Integer, SystemClassif> byCode = new HashMap<>();
		for (SystemClassif x : classif) {
			byCode.put(x.getCode(), x);
		}
		List<SystemClassif> result = new ArrayList<>();
		result.add(item);
		Set<Integer> visited = new HashSet<>();
		visited.add(item.getCode());
		SystemClassif parent = byCode.get(item.getCodeParent());
		while (parent != null && visited.add(parent.getCode())) {
			result.add(parent);
			parent = byCode.get(parent.getCodeParent());
		}
		return result;
	}

	/**
	 * Подрежда на място значенията по йерархията и веригата CODE_PREV: всяко значение е следвано от своите
	 * наследници, а след тях - от следващото значение в същото ниво.
	 *
	 * @param classif значенията на класификацията
	 * @throws UnexpectedResultException при затворена верига, която не може да се подреди
	 */
	public static void doSortClassifPrev(List<SystemClassif> classif) throws UnexpectedResultException {
		Set<Integer> codes = new HashSet<>();
		for (SystemClassif x : classif) {
			codes.add(x.getCode());
		}

		// значенията по родител (ако родителят липсва в списъка, значението е от първо ниво)
		Map<Integer, List<SystemClassif>> byParent = new HashMap<>();
		for (SystemClassif x : classif) {
			int parent = codes.contains(x.getCodeParent()) && x.getCodeParent() != x.getCode() ? x.getCodeParent() : 0;
			byParent.computeIfAbsent(parent, k -> new ArrayList<>()).add(x);
		}

		List<SystemClassif> sorted = new ArrayList<>(classif.size());
		Map<SystemClassif, Boolean> done = new IdentityHashMap<>();
		addLevel(byParent, 0, sorted, done);

		if (sorted.size() != classif.size()) {
			throw new UnexpectedResultException("Значенията на класификацията не могат да се подредят по предходен елемент: "
					+ (classif.size() - sorted.size()) + " значения са в затворена верига.");
		}
		classif.clear();
		classif.addAll(sorted);
	}

	/** Добавя значенията от едно ниво по веригата CODE_PREV, всяко следвано от наследниците му. */
	private static void addLevel(Map<Integer, List<SystemClassif>> byParent, int parent, List<SystemClassif> sorted,
			Map<SystemClassif, Boolean> done) {
		List<SystemClassif> level = byParent.get(parent);
		if (level == null) {
			return;
		}
		Set<Integer> levelCodes = new HashSet<>();
		Map<Integer, List<SystemClassif>> byPrev = new HashMap<>();
		for (SystemClassif x : level) {
			levelCodes.add(x.getCode());
			byPrev.computeIfAbsent(x.getCodePrev(), k -> new ArrayList<>()).add(x);
		}
		for (SystemClassif head : level) {
			if (levelCodes.contains(head.getCodePrev()) && head.getCodePrev() != head.getCode()) {
				continue; // не е начало на верига
			}
			SystemClassif current = head;
			while (current != null && done.put(current, Boolean.TRUE) == null) {
				sorted.add(current);
				if (current.getCode() != parent) {
					addLevel(byParent, current.getCode(), sorted, done);
				}
				current = next(byPrev.get(current.getCode()), done);
			}
		}
	}

	private static SystemClassif next(List<SystemClassif> candidates, Map<SystemClassif, Boolean> done) {
		if (candidates != null) {
			for (SystemClassif x : candidates) {
				if (!done.containsKey(x)) {
					return x;
				}
			}
		}
		return null;
	}
}
