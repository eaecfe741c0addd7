/*
 * Compares every field of each nested class of core's R with the same-named field of the app's R.
 */
package com.jalrarix.sdecoration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** aapt's com.jalrarix.core.R comes from the same table as R.java: each shared name has R.java's value. */
public class ResourceIdsTest {

	@Test
	public void coreRAgreesWithAppR() throws Exception {
		int compared = 0;
		for (Class<?> coreType : com.jalrarix.core.R.class.getDeclaredClasses()) {
			// Class.forName throws, failing the test, if the app's R lacks a nested class that
			// core has.
			Class<?> appType = Class.forName(R.class.getName() + "$" + coreType.getSimpleName());
			for (Field field : coreType.getFields()) {
				String name = coreType.getSimpleName() + "." + field.getName();
				Object app = appType.getField(field.getName()).get(null);
				// Styleable entries are int arrays, so they are compared element by element.
				if (app instanceof int[]) {
					assertArrayEquals(name, (int[]) app, (int[]) field.get(null));
				} else {
					assertEquals(name, app, field.get(null));
				}
				compared++;
			}
		}
		// Guards against passing with nothing compared.
		assertTrue(compared > 0);
		assertEquals(R.raw.msg2, com.jalrarix.core.R.raw.msg2);
	}
}
