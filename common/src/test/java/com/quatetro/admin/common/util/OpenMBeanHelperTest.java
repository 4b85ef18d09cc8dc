/*
 * Checks OpenMBeanHelper's two kinds of downloadable CompositeData: inline bytes, and a named
 * reference with a length. Each kind gives back its content type and its payload or length
 * unchanged, and each kind's test rejects the other kind.
 */
package com.quatetro.admin.common.util;

import static org.junit.Assert.*;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.InvalidKeyException;

import org.junit.Test;

public class OpenMBeanHelperTest {

	/**
	 * Holds a zero byte and bytes with the top bit set, so a round trip that dropped or changed
	 * such bytes would fail the array comparison.
	 */
	private static final byte[] CONTENT = {'a', 0, (byte) 0xC3, (byte) 0xA9, (byte) 0xFF, (byte) 0x80, 'z'};

	@Test
	public void downloadableContentGivesBackItsBytes() {
		CompositeData data = OpenMBeanHelper.createDownloadableContent("application/octet-stream", CONTENT);
		assertTrue(OpenMBeanHelper.isDownloadableContent(data));
		assertEquals("application/octet-stream", OpenMBeanHelper.getDownloadableContentType(data));
		assertArrayEquals(CONTENT, OpenMBeanHelper.getDownloadableContent(data));
	}

	@Test
	public void downloadableReferenceGivesBackItsReference() {
		CompositeData data = OpenMBeanHelper.createDownloadableReference("text/plain", "report.txt", 42L);
		assertTrue(OpenMBeanHelper.isDownloadableReference(data));
		assertEquals("text/plain", OpenMBeanHelper.getDownloadableContentType(data));
		assertEquals("report.txt", OpenMBeanHelper.getDownloadableReference(data));
		assertEquals(42L, OpenMBeanHelper.getDownloadableReferenceLength(data));
	}

	@Test
	public void kindsAreNotMixedUp() {
		CompositeData content = OpenMBeanHelper.createDownloadableContent("text/plain", CONTENT);
		CompositeData reference = OpenMBeanHelper.createDownloadableReference("text/plain", "report.txt", 7L);
		assertFalse(OpenMBeanHelper.isDownloadableReference(content));
		assertFalse(OpenMBeanHelper.isDownloadableContent(reference));
		// Asking a reference for its content must throw InvalidKeyException, the exception
		// CompositeData.get throws for a key its type lacks; a normal return, even of null,
		// reaches fail.
		try {
			OpenMBeanHelper.getDownloadableContent(reference);
			fail("a reference holds no content");
		} catch (InvalidKeyException expected) {
		}
	}
}
