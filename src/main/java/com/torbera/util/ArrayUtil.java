package com.torbera.util;

public class ArrayUtil {
	public static final int NOT_FOUND = -1;
	
	/**
	 * Returns the first index holding the very same object; null matches a null slot.
	 */
	public static int search(Object[] array, Object obj) {
		for (int i = 0; i < array.length; i++)
			// compares by identity
			if (array[i] == obj)
				return i;
		return NOT_FOUND;
	}
	
	/**
	 * Example: index -3 with length 8 gives -3 + 1*8 = 5. An empty array throws
	 * ArithmeticException.
	 */
	public static int wrapIndex(Object[] array, int index) {
		// make index non-negative
		
		if (index < 0)
			// add multiples of a array length until positive, and then some
			index = 
				index +
				// large multiple
				((array.length - index) / array.length) *
				// times array length
				array.length;
	
		// Take the modulus of the length to cycle through
		return index % array.length;
	}	

}
