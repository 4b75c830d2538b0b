/*
 * Tracks selected ids as a boolean array indexed by id, with a running count so isEmpty needs no
 * scan. Ids must lie in 0..size-1, and the no-argument form allows 640*640 ids. Operations taking
 * another Selection walk this array's length and read the other's array at the same indices, so
 * the other must be at least as long.
 */
package garrono.selection;

import java.util.Set;

public class Selection {
	static final int MAX_SIZE = 640*640;
	
	boolean[] selected;
	int selectedCount;
	
	public Selection(int size) {
		selected = new boolean[size];
		selectedCount = 0;
	}
	
	public Selection() {
		this(MAX_SIZE);
	}

	
	public void add(int id) {
		set(id, true);
	}
	public void remove(int id) {
		set(id, false);
	}
	/**
	 * The count changes only on a real transition, so adding an id that is already selected or
	 * removing one that is not leaves selectedCount as it was.
	 */
	public void set(int id, boolean sel) {
		if (sel && !selected[id]) {
			selected[id] = true;
			selectedCount++;
		}
		else if (!sel && selected[id]){
			selected[id] = false;
			selectedCount--;
		}
	}
	
	public boolean isEmpty() {
		if (selectedCount == 0)
			return true;
		return false;
	}
	
	public boolean contains(int id) {
		return selected[id];
	}
	public void clear() {
		for (int i = 0; i < selected.length; i++)
			selected[i] = false;
		selectedCount = 0;
	}
	public void replace(Set<Integer> set) {
		clear();
		union(set);
	}
	public void replace(Selection selection) {
		for (int i = 0; i < selected.length; i++)
			set(i, selection.selected[i]);
	}
	public void union(Set<Integer> set) {
		for (Integer id : set)
			add(id);
	}
	public void union(Selection selection) {
		for (int i = 0; i < selected.length; i++)
			set(i, selected[i] || selection.selected[i]);
	}
		
	public void intersection(Set<Integer> set) {
		// Builds a fresh array holding only ids found in both; a Set holds no duplicates, so each
		// kept id is counted once.
		boolean[] newselected = new boolean[selected.length];
		int newSelectedCount = 0;
		
		for(Integer id : set) {
			if (selected[id.intValue()]) {
				newselected[id.intValue()] = true;
				newSelectedCount++;
			}
		}
		
		selected = newselected;
		selectedCount = newSelectedCount;
	}
	public void intersection(Selection selection) {
		for (int i = 0; i < selected.length; i++)
			set(i, selected[i] && selection.selected[i]);
	}
	
	public void difference(Set<Integer> set) {
		for(Integer id : set)
			set(id, false);
	}
	public void difference(Selection selection) {
		for (int i = 0; i < selected.length; i++)
			set(i, selected[i] && !selection.selected[i]);

	}
	
	/**
	 * Returns the live array itself; writing to it bypasses selectedCount.
	 */
	public boolean[] getItems() {
		return selected;
	}
	
}
