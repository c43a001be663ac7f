/*
 * Shared helpers for the VPN package. The static initializer builds a GMT timestamp formatter and
 * a UTF-8 charset with one encoder and one decoder. The close helpers accept null and report
 * failure by returning false instead of throwing. The remaining helpers read an unsigned 16-bit
 * value from a ByteBuffer and build an ISO-style time string in UTC or in the device zone.
 */
package com.meltario.vpn;

import android.os.ParcelFileDescriptor;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
  
  /**
   * Fixed pattern in GMT, so formatNow output does not depend on the device time zone.
   */
  private static final SimpleDateFormat DATE_TIME_FORMAT;
  private static final String TAG;
  public static Charset UTF_8;
  public static CharsetEncoder encoder;
  public static CharsetDecoder decoder;
  
  static {
    DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    TAG = LogFormatter.formatMessage(LogFormatter.LogModule.VPN_LIB, "Utils");
    UTF_8 = Charset.forName("UTF-8");
    encoder = UTF_8.newEncoder();
    decoder = UTF_8.newDecoder();
  }
  
  /**
   * Returns yyyy-MM-dd HH:mm:ss in GMT with no zone marker in the text, so a reader must already
   * know the zone.
   */
  public static String formatNow() {
    return DATE_TIME_FORMAT.format(new Date());
  }
  
  /**
   * Null counts as success; this returns false only when close throws IOException, after printing
   * its stack trace.
   */
  public static boolean closeQuietly(final Closeable closeable) {
    try {
      if(closeable != null)
        closeable.close();
      return true;
    } catch (final IOException ex) {
      ex.printStackTrace();
      return false;
    }
  }
  
  /**
   * Same contract as the Closeable overload; Java picks this overload for a SocketChannel argument
   * because it is the more specific type.
   */
  public static boolean closeQuietly(final SocketChannel channel) {
    try {
      if(channel != null)
        channel.close();
      return true;
    } catch (final IOException ex) {
      ex.printStackTrace();
      return false;
    }
  }
  
  /**
   * Same contract again, used when the static type is ParcelFileDescriptor.
   */
  public static boolean closeQuietly(final ParcelFileDescriptor parcelFd) {
    try {
      if (parcelFd != null)
        parcelFd.close();
      return true;
    } catch (final IOException ex) {
      ex.printStackTrace();
      return false;
    }
  }
  
  public static int readUnsignedShort(final ByteBuffer buffer) {
    // getShort is signed, and the mask keeps the low 16 bits as a positive int: bytes FF FE read
    // as -2 and become 65534. The position advances by two bytes.
    return buffer.getShort() & 0xFFFF;
  }
  
  /**
   * UTC time ends in a literal 'Z'; local time ends in its offset from UTC, e.g. +0100.
   */
  public static String getCurrentTime(boolean isUTCTime) {
    // A new formatter is built on each call. The UTC branch keeps the literal 'Z', and the local
    // branch swaps in a pattern whose Z prints the numeric offset.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    if (isUTCTime) {
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      Logger.info(TAG, "getCurrentTime: Current time zone = UTC");
    } else {
      Calendar calendar = Calendar.getInstance();
      TimeZone currentTimeZone = calendar.getTimeZone();
      sdf.setTimeZone(currentTimeZone);
      sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
      Logger.info(TAG, "getCurrentTime: Current time zone = " + currentTimeZone.getDisplayName());
    }
    Date now = new Date();
    String strDate = sdf.format(now);
    Logger.info(TAG, "getCurrentTime: Current time = " + strDate);
    return strDate;
  }
  
}
