package com.selnenix.core.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.springframework.web.util.UriUtils;

public class CommonUtil {

  /**
   * The URI as a percent-decoded string. Unlike form decoding, '+' stays '+'.
   */
  public static String getDecodeUrl(URI uri) {
    // E.g. "a%20b+c" becomes "a b+c". An invalid escape throws IllegalArgumentException.
    return UriUtils.decode(uri.toString(), StandardCharsets.UTF_8);
  }
}
