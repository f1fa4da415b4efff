/*
 * Keeps a growable int array with lazy removal: a removal writes -1 into the slot and lowers
 * count, while size stays the end of the used range until trailing holes are trimmed or compact
 * squeezes the holes out. compact and the tail trimming treat a stored -1 the same as a removed
 * slot.
 */
package app.math;

public final class IntList {
	public int[]	items;
	/**
	 * End of the used range, holes included; count is the number of live entries inside it.
	 */
	public int		size;
	public int		count;
	private int		initialCapacity;

	public IntList() {
		this(512);
	}

	public IntList(int capacity) {
		items = new int[capacity];
		size = 0;
		count = 0;
		initialCapacity = capacity;
	}

	private IntList(IntList source) {
		size = source.size;
		count = source.count;
		initialCapacity = source.initialCapacity;
		items = new int[source.items.length];
		System.arraycopy(source.items, 0, items, 0, source.items.length);
	}

	public final int addAll(int[] values) {
		int required = size + values.length;
		if (required >= items.length) {
			// Grows to the needed length plus one and a half old lengths; e.g. length 512, size
			// 500 and 20 values give 520 + 768 = 1288 slots.
			int[] expanded = new int[required + items.length * 3 / 2];
			System.arraycopy(items, 0, expanded, 0, items.length);
			items = expanded;
		}
		System.arraycopy(values, 0, items, size, values.length);
		count += values.length;
		size += values.length;
		return size;
	}

	@Override
	public final IntList clone() {
		return new IntList(this);
	}

	public final boolean contains(int value) {
		boolean found = false;
		for (int i = 0; i < size; i++) {
			if (items[i] == value) {
				found = true;
				break;
			}
		}
		return found;
	}

	public final int add(int value) {
		int capacity = items.length;
		if (size >= capacity) {
			int[] expanded = new int[capacity * 3 / 2 + 1];
			System.arraycopy(items, 0, expanded, 0, capacity);
			items = expanded;
		}
		items[size] = value;
		count++;
		size++;
		return size;
	}

	public final void clear() {
		size = 0;
		count = 0;
		// Only a grown array is replaced, and the fresh one drops the old contents.
		if (items.length > initialCapacity) {
			items = new int[initialCapacity];
		}
	}

	public final int get(int index) {
		return items[index];
	}

	public final void compact() {
		int removed = 0;
		// Runs only when the array is over nine tenths full or fewer than half the used slots are
		// live; e.g. [4, -1, -1, 9] becomes [4, 9, -1, -1] with size 2.
		if (size > items.length * 9 / 10 || count < size / 2) {
			for (int i = 0; i < size; i++) {
				if (items[i] == -1) {
					removed++;
				} else if (removed != 0) {
					items[i - removed] = items[i];
					items[i] = -1;
				}
			}
			size -= removed;
		}
	}

	public final void trimToSize() {
		if (size > initialCapacity && size < items.length / 2) {
			int[] trimmed = new int[size * 3 / 2];
			System.arraycopy(items, 0, trimmed, 0, size);
			items = trimmed;
		}
	}

	public final void removeValue(int value) {
		for (int i = 0; i < size; i++) {
			if (items[i] == value) {
				count--;
				items[i] = -1;
				int pos = i;
				// Only the first match is removed; if it was the last used slot, size walks back
				// over trailing holes, so [5, -1, 7] without 7 ends at size 1.
				while (size > 0 && pos == size - 1 && items[pos] == -1) {
					size--;
					pos--;
				}
				return;
			}
		}
	}

	public final void removeAt(int index) {
		items[index] = -1;
		count--;
		int pos = index;
		while (size > 0 && pos == size - 1 && items[pos] == -1) {
			size--;
			pos--;
		}
	}
}
