/*
 * Keeps a set of integer ids and combines it with other id sets by union, intersection, difference
 * or replacement. getItems returns the live set, so any changes made through it show up here.
 */
package garrono.selection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HashSelection {
	Set<Integer> selection = new HashSet<Integer>();
	
	
	public void add(int id) {
		selection.add(id);
	}
	public boolean isEmpty() {
		if (selection.size() == 0)
			return true;
		return false;
	}
	
	public boolean contains(int id) {
		return selection.contains(id);
	}
	public void clear() {
		selection.clear();
	}
	public void replace(Set<Integer> set) {
		selection.clear();
		selection.addAll(set);
	}
	public void union(Set<Integer> set) {
		selection.addAll(set);
	}
	public void intersection(Set<Integer> set) {
		// The copy is needed because selection is cleared before the membership tests; current {1,
		// 2} with set {2, 3, 4} walks {1, 2} and keeps only 2.
		Set<Integer> oldset = new HashSet<Integer>();
		oldset.addAll(selection);
		
		selection.clear();
		// Iterate over the smaller of the two sets
		if (oldset.size() < set.size()) {
			Iterator<Integer> it = oldset.iterator();
			while (it.hasNext()) {
				Integer id = it.next();
				if (set.contains(id))
					selection.add(id);
			}
		}
		else {
			Iterator<Integer> it = set.iterator();
			while (it.hasNext()) {
				Integer id = it.next();
				if (oldset.contains(id))
					selection.add(id);
			}
		}
	}
	public void difference(Set<Integer> set) {
		selection.removeAll(set);
	}
	
	public Set<Integer> getItems() {
		return selection;
	}
	
}
