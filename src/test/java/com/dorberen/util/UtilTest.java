package com.dorberen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Util's helpers that no job's test reaches. */
public class UtilTest {
	@Test
	public void md5WithUuidHashesTheNameWithTheUuid() {
		String one = "3f2504e0-4f89-11d3-9a0c-0305e82c3301";
		String two = "6fa459ea-ee8a-3ca4-894e-db77e160355e";
		assertEquals(Util.md5("hunt.xml" + one), Util.md5_UUID("hunt.xml", one));
		assertNotEquals(Util.md5_UUID("hunt.xml", one), Util.md5_UUID("hunt.xml", two));
	}
}
