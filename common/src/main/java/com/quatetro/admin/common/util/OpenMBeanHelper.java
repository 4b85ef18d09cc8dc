package com.quatetro.admin.common.util;

import java.io.UnsupportedEncodingException;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import org.apache.commons.codec.binary.Base64;

/**
 * Helper class that converts between objects and their OpenMBean
 * representations.
 *
 */
public class OpenMBeanHelper
{
  /**
   * Both composite types share this key, so getDownloadableContentType works for content and
   * references alike.
   */
  private static final String DOWNLOADABLE_CONTENT_TYPE_KEY = "content-type";

  private static final String DOWNLOADABLE_ENCODED_CONTENT_KEY = "encoded-content";

  private static final String DOWNLOADABLE_CONTENT_REF_KEY = "content-ref";

  private static final String DOWNLOADABLE_CONTENT_LENGTH_KEY = "content-length";

  private static CompositeType downloadable = null;

  private static CompositeType downloadableRef = null;

  static
  {
    try {
      downloadable = new CompositeType(
        "downloadable",
        "Downloadable content",
        new String[] {DOWNLOADABLE_CONTENT_TYPE_KEY, DOWNLOADABLE_ENCODED_CONTENT_KEY},
        new String[] {"Content Type", "Content"},
        new OpenType[] {SimpleType.STRING, SimpleType.STRING});

      downloadableRef = new CompositeType(
        "downloadableRef",
        "Downloadable reference",
        new String[] {DOWNLOADABLE_CONTENT_TYPE_KEY, DOWNLOADABLE_CONTENT_REF_KEY, DOWNLOADABLE_CONTENT_LENGTH_KEY},
        new String[] {"Content Type", "Content Ref", "Content Length"},
        new OpenType[] {SimpleType.STRING, SimpleType.STRING, SimpleType.LONG});
    }
    catch (OpenDataException e)
    {
      // A failure here surfaces as ExceptionInInitializerError and leaves the class unusable.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns an OpenMBean composite data representing downloadable content.
   * The content is stored in its Base-64 encoded form.
   *
   * @param contentType Content-Type for the Content stream.
   * @param content Content byte array to convert to OpenMBean.
   * @return OpenMBean representing passed in content.
   */
  public static CompositeData createDownloadableContent(String contentType, byte[] content)
  {
    try
    {
      // Base-64 output is plain ASCII, so the UTF-8 round trip keeps it intact; 3 content bytes
      // become 4 characters.
      return
        new CompositeDataSupport(
          downloadable,
          new String [] {DOWNLOADABLE_CONTENT_TYPE_KEY, DOWNLOADABLE_ENCODED_CONTENT_KEY},
          new Object[] {contentType, new String(Base64.encodeBase64(content), "UTF-8")});
    }
    catch (Exception e)
    {
      // UTF-8 is always supported, so in practice only an OpenDataException from mismatched items
      // can arrive here.
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns true or false, depending on whether the passed in composite data represents a DownloadableContent.
   *
   * @param compositeData CompositeData to test.
   * @return Whether passed in data represents a DownloadableContent.
   */
  public static boolean isDownloadableContent(CompositeData compositeData)
  {
    // CompositeType equality compares the type name and the item names and types, not the
    // descriptions, so an equal type built in another JVM also matches.
    return compositeData.getCompositeType().equals(downloadable);
  }

  /**
   * Returns the content-type value for the passed in composite data.
   *
   * @param compositeData CompositeData to get Content-Type from.
   * @return Content-Type stored in the data object.
   */
  public static String getDownloadableContentType(CompositeData compositeData)
  {
    return (String) compositeData.get(DOWNLOADABLE_CONTENT_TYPE_KEY);
  }

  /**
   * Returns the content byte array from the passed in composite data object.
   *
   * @param compositeData CompositeData to read contents from.
   * @return Content byte array.
   */
  public static byte[] getDownloadableContent(CompositeData compositeData)
  {
    // CompositeData.get throws InvalidKeyException for an item the type does not have, so check
    // isDownloadableContent before calling this.
    String encodedContent = (String) compositeData.get(DOWNLOADABLE_ENCODED_CONTENT_KEY);
    try
    {
      return Base64.decodeBase64(encodedContent.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns an OpenMBean composite data representing a download reference
   * rather than the actual content.
   *
   * @param contentType Content-Type for the Content stream.
   * @param reference Download reference which can be used for downloading the content.
   * @param length Length of the download, in bytes.
   * @return Composite OpenMBean data representing the download reference.
   */
  public static CompositeData createDownloadableReference(String contentType, String reference, long length)
  {
    try
    {
      return
        new CompositeDataSupport(
          downloadableRef,
          new String [] {DOWNLOADABLE_CONTENT_TYPE_KEY, DOWNLOADABLE_CONTENT_REF_KEY, DOWNLOADABLE_CONTENT_LENGTH_KEY},
          new Object [] {contentType, reference, new Long(length)});
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns true or false, depending on whether the passed in composite data represents a DownloadableReference.
   *
   * @param compositeData CompositeData to check.
   * @return Whether the given composite data represents a download reference.
   */
  public static boolean isDownloadableReference(CompositeData compositeData)
  {
    // Same equality rule as isDownloadableContent; the two types differ in name and items, so no
    // composite matches both.
    return compositeData.getCompositeType().equals(downloadableRef);
  }

  /**
   * Returns the download reference for the passed in composite data object.
   *
   * @param compositeData CompositeData to read reference from.
   * @return Reference for the content.
   */
  public static String getDownloadableReference(CompositeData compositeData)
  {
    return (String) compositeData.get(DOWNLOADABLE_CONTENT_REF_KEY);
  }

  /**
   * Returns the length of the referenced content, as represented by the passed in composite data object.
   *
   * @param compositeData CompositeData to check.
   * @return Length of the download.
   */
  public static long getDownloadableReferenceLength(CompositeData compositeData)
  {
    // Same rule as the other getters: on a composite of the other type, get throws before the
    // unboxing is reached.
    return ((Long) compositeData.get(DOWNLOADABLE_CONTENT_LENGTH_KEY)).longValue();
  }
}
