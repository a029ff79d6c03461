package modulesearch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ListIterator;

public class TreeList implements Cloneable {
	private Comparator comparator;
	private ArrayList list;
	
	/**
	 * TreeList is a list that is always sorted using the comparator class.
	 * There are methods to keep the top n elements, delete all objects in
	 * the list after a given object and remove a specific object.
	 * Objects can be added uniquely with addUnique().
	 * Access is through the listIterator and the functions first() and get(index).
	 * The insert position is found using binary search.
	 * @param comp Comparator
	 */
	public TreeList(Comparator comp) {
		comparator = comp;
		list = new ArrayList();
	}
	
	/**
	 * Add an object conforming to the comparator
	 * @param o Object
	 */
	public void add(Object o) {
		list.add(getAddIndex(o),o);
	}
	
	/**
	 * Add an object to a sorted list if the object is unique.  If a map occurs twice, the first is kept and the second is rejected.
	 * @param o Object
	 */
	public void addUnique(Object o) {
		// getAddIndex places the object directly after an equal object if it occurs already
		int index = getAddIndex(o);
		// If the index is smaller than the array, and if the object preceding
		// the index ('index-1') in the list differs, add the object
		if (!((index-1 < this.size()) && (index-1 >= 0 ) && (comparator.compare(list.get(index-1),o) ==0 ))) {
			list.add(index,o);
		}
	}
	
	/**
	 * The new list shares the same element objects.
	 */
	public Object clone() {
		TreeList tList = new TreeList(comparator);
		ListIterator it = listIterator();
		while (it.hasNext()) {
			tList.add(it.next());
		}
		return tList;		
	}
	
	/**
	 * Delete all objects that come after the given object in sort order
	 * @param o Object, which need not be in the list
	 */
	public void deleteAllAfter(Object o) {
		// Elements equal to o are kept. Only those sorting strictly after o are removed.
		int index = getAddIndex(o);
		while (this.size() > index) {
			this.remove(this.size()-1);
		}
	}
		
	public Object first() {
		if (list.isEmpty()) {
			return null;
		} else {
			return list.get(0);
		}
	}
	
	public Object get(int index) {
		return list.get(index);
	}
	
	/**
	 * This is a binary search that returns the index after the last element comparing less than or
	 * equal to o. Equal elements therefore keep their insertion order. For [1,2,2,3] and o = 2 it
	 * returns 3.
	 */
	private int getAddIndex(Object o) {
		int begin = 0;
		int end = list.size();
		int middle = ((end-begin)/2)+begin;
		// an empty list gets the object at position 0
		if (isEmpty()) {
			return 0;
		} 
		// find nearest cell
		while (Math.abs(begin-end) > 1) {
			// if the comparator gives 0, the object is placed after the object with which it is equal!
			if (comparator.compare(list.get(middle),o) <= 0) {
				begin = middle;
				middle = ((end-begin)/2)+begin;
			// here the object is before the object in the middle
			} else {
				end = middle;
				middle = ((end-begin)/2)+begin;
			}
		}
		// This also covers a first element greater than o, which gives index 0.
		if (comparator.compare(list.get(begin),o) <= 0) {
			return end;
		} else {
			return begin;
		}
	}
	
	/* coupling the TreeList to the Array
	 */
	public boolean isEmpty() {
		return list.isEmpty();
	}
	
	public ListIterator listIterator() {
		return list.listIterator();
	}
	
	public void remove(Object o) {
		list.remove(o);
	}
	
	/**
	 * Delete specified index
	 * @param index int
	 */
	public void remove(int index) {
		list.remove(index);
	}
	
	/**
	 * remove the last elements in the list until there are index elements
	 * @param index int
	 */
	public void selectTop(int index) {
		// Has no effect when index is at least size().
		while (this.size() > index) {
			this.remove(this.size()-1);
		}
	}
		
	public int size() {
		return list.size();
	}
	
	/**
	 * Output the modules as a string
	 * @return String with one module per line
	 */
	public String toString() {
		String uit = "";
		ListIterator it = this.listIterator();
		while (it.hasNext()) {
			// Every element must be a ScoredModule, or a ClassCastException is thrown.
			ScoredModule mod = (ScoredModule) it.next();
			uit=uit+mod.toString()+"\n";
		}
		return uit;
	}
	
}
