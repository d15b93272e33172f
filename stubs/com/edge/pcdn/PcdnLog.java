/*
 * Stand-in for the PCDN SDK's log helper: a throwable's stack trace as text.
 */
package com.edge.pcdn;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PcdnLog {
	public static String toString(Throwable e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
