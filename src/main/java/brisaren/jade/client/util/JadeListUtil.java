package brisaren.jade.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JadeListUtil {
	/**
	 * <pre>
	 * List<Integer> l;
	 * Lot<Integer> lot=new Lot(l.size(),3,new LotExec<Integer>() {
	 * 	public void exec(List<Integer> l,long lotEnCours,long nbLot) throws Exception{
	 * 		System.out.println(l);
	 * 	}
	 * });
	 * for(Integer i:l){
	 * 	lot.add(i);
	 * }
	 * 
	 * @param <T>
	 * </pre>
	 */

	public static class Lot<T> {
		private LotExec<T> executor = null;
		private List<T> l = new ArrayList<T>();
		private long listSize = 0;
		private long lotEnCours = 1;
		private long nbLot = 0;
		private long size = 0;
		private long tailleLot = 0;

		public Lot(long listSize, long tailleLot, LotExec<T> executor) {
			super();
			this.listSize = listSize;
			this.tailleLot = tailleLot;
			this.executor = executor;
			// Number of batches, rounded up: 7 elements in lots of 3 gives 3 lots (3, 3, 1).
			// tailleLot must not be 0.
			nbLot = listSize / tailleLot + (listSize % tailleLot == 0 ? 0 : 1);
		}

		public void add(T e) throws Exception {
			l.add(e);
			size++;
			// The size check flushes the final short batch. If fewer than listSize elements
			// arrive, the remaining ones are never executed.
			if ((l.size() == tailleLot) || (size == listSize)) {
				executor.exec(l, lotEnCours, nbLot);
				lotEnCours++;
				// Uses a new list rather than clear(), so the list passed to the executor is not
				// changed afterwards.
				l = new ArrayList<T>();
			}
		}
	}

	public interface LotExec<T> {
		void exec(List<T> l, long lotEnCours, long nbLot) throws Exception;
	}

	public interface Each<T> {
		boolean eval(T elt);
	}

	public interface Key<T> {
		String exec(T elt);
	}

	public interface Splitter<T> {
		boolean splitWhen(T current, T elt);
	}

	/**
	 * teste si tous les élément de la list sont <b>true</b> selon le callback each
	 */
	public static <T> boolean all(Collection<T> list, Each<T> each) {
		if (list == null) {
			return false;
		}
		return JadeListUtil.all(list.iterator(), each);
	}

	/**
	 * teste si tous les élément de la list sont <b>true</b> selon le callback each
	 */
	public static <T> boolean all(Iterator<T> iterator, Each<T> each) {
		// A null source gives false, but an empty one gives true.
		if (iterator == null) {
			return false;
		}
		T e;
		while (iterator.hasNext()) {
			e = iterator.next();
			if (!each.eval(e)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * teste si au moins un élément de la list est <b>true</b> selon le callback each
	 */
	public static <T> boolean any(Collection<T> list, Each<T> each) {
		if (list == null) {
			return false;
		}
		return JadeListUtil.any(list.iterator(), each);
	}

	/**
	 * teste si au moins un élément de la list est <b>true</b> selon le callback each
	 */
	public static <T> boolean any(Iterator<T> iterator, Each<T> each) {
		// Both a null and an empty source give false.
		if (iterator == null) {
			return false;
		}
		T e;
		while (iterator.hasNext()) {
			e = iterator.next();
			if (each.eval(e)) {
				return true;
			}
		}
		return false;
	}

	public static <T> List<T> filter(Collection<T> list, Each<T> each) {
		// A null source gives null rather than an empty list.
		if (list == null) {
			return null;
		}
		return JadeListUtil.filter(list.iterator(), each);
	}

	/**
	 * filtre les éléments de la list selon le callback each
	 */
	public static <T> List<T> filter(Iterator<T> iterator, Each<T> each) {
		if (iterator == null) {
			return null;
		}
		List<T> filtredList = new ArrayList<T>();
		T e;
		while (iterator.hasNext()) {
			e = iterator.next();
			if (each.eval(e)) {
				filtredList.add(e);
			}
		}
		return filtredList;
	}

	public static <T> Map<String, List<T>> groupBy(Collection<T> list, Key<T> each) {
		if (list == null) {
			return null;
		}
		return JadeListUtil.groupBy(list.iterator(), each);
	}

	/**
	 * regroupe les éléments de la list selon le callback each
	 */
	public static <T> Map<String, List<T>> groupBy(Iterator<T> iterator, Key<T> each) {
		if (iterator == null) {
			return null;
		}
		// Keeps the groups in the order in which each key first appears.
		Map<String, List<T>> res = new LinkedHashMap<String, List<T>>();
		String key;
		T e;
		while (iterator.hasNext()) {
			e = iterator.next();
			key = each.exec(e);
			if (res.get(key) == null) {
				res.put(key, new ArrayList<T>());
			}
			res.get(key).add(e);
		}
		return res;
	}

	public static <T> List<List<T>> splitList(Collection<T> list, Splitter<T> splitter) {
		if (list == null) {
			return null;
		}
		return JadeListUtil.splitList(list.iterator(), splitter);
	}

	/**
	 * sépare les éléments de la list selon le callback splitter
	 */
	public static <T> List<List<T>> splitList(Iterator<T> iterator, Splitter<T> splitter) {
		if (iterator == null) {
			return null;
		}
		List<List<T>> result = new ArrayList<List<T>>();
		List<T> acc = new ArrayList<T>();
		T l = null;
		T e;
		while (iterator.hasNext()) {
			e = iterator.next();
			// Compares each element with the previous one. A null element is never compared, so no
			// split starts right after it.
			if ((l != null) && splitter.splitWhen(l, e)) {
				result.add(acc);
				acc = new ArrayList<T>();
			}
			acc.add(e);
			l = e;
		}
		// Empty input yields an empty result, not one empty group.
		if (!acc.isEmpty()) {
			result.add(acc);
		}
		return result;
	}

	private JadeListUtil() {
	}
}
