/*
 * Pairs two object references without regard to order, for use as hash map keys. Equality is
 * reference identity in either order, and all pairs hash alike so equal pairs share a bucket. main
 * exercises this with strings and a HashMap, printing each failed check through verify.
 */
package com.torbera.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UnorderedPair implements Serializable {
	Object first_;
	Object second_;

	public UnorderedPair(Object first, Object second) {
		first_ = first;
		second_ = second;
	}
	
	public boolean equals(Object obj1) {
		debug("In equals");
		if (!(obj1 instanceof UnorderedPair))
			return false;
		
		UnorderedPair pair1 = (UnorderedPair) obj1;
		// Identity, not equals(): the pair (a, b) equals (b, a) only when both hold the very same
		// objects.
		return (((first_ == pair1.first_ && second_ == pair1.second_) ||
			 (first_ == pair1.second_ && second_ == pair1.first_)));
	}
	
	public int hashCode() {
		debug("In hashcode");
		// A constant keeps hashes consistent with the order-free equals; every key shares one
		// bucket, so map lookups scan all pairs.
		return 1;
	}

	
	public static final boolean DEBUG = false;
	public static void debug(String msg) {
		if (DEBUG)
			System.out.println(msg);
	}

	public static void main(String[] args) throws Exception {
		String a = "Hi";
		// Built at run time, so b is a different object from the literal a despite equal text,
		// which is why upba and upca differ.
		String b = new StringBuffer().append("H").append("i").toString();
		String c = "Hello";
		String d = "Bye";
		
		UnorderedPair upab = new UnorderedPair(a,b);
		UnorderedPair upac = new UnorderedPair(a,c);
		UnorderedPair upca = new UnorderedPair(c,a);
		UnorderedPair upba = new UnorderedPair(b,a);
		UnorderedPair upbc = new UnorderedPair(b,c);
		UnorderedPair upcb = new UnorderedPair(c,b);
		
		verify("upab.equals(upba)", upab.equals(upba));
		verify("upac.equals(upca)", upac.equals(upca));
		verify("!upba.equals(upca)", !upba.equals(upca));
		verify("upbc.equals(upcb)", upbc.equals(upcb));
		verify("!upbc.equals(upac)", !upbc.equals(upac));
		verify("!upbc.equals(upca)", !upbc.equals(upca));

		Map m = new HashMap();
		verify("original size == 0", m.size() == 0);		
		m.put(upab,"1");
		verify("upab not dupe", m.size() == 1);		
		m.put(upba,"1.1");
		verify("upba is dupe", m.size() == 1);		
		m.put(upbc,"2");
		verify("upbc is not dupe", m.size() == 2);		
		m.put(upcb,"2.1");
		verify("upbc is dupe", m.size() == 2);		
		m.put(upca,"3");
		verify("upca is not dupe", m.size() == 3);		
		m.put(upac,"3.1");
		verify("upac is dupe", m.size() == 3);		
	}
	
	public static void verify(String condition, boolean expr) {
		
		if (!expr)
			System.err.println("Error, not valid: " + condition);
	}

}
