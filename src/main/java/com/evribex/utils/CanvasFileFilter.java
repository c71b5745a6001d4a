/*
 * Filters file names by a prefix and up to two suffixes, set in a constructor and checked in
 * accept; an empty prefix or an empty first suffix drops that check.
 */
package com.evribex.utils;

import java.io.File;
import java.io.FilenameFilter;

public class CanvasFileFilter
    implements FilenameFilter {

  //
  // Member variables
  //
  String m_strStartsWith = "";
  String m_strEndsWith = "";
  String m_strEndsWith2 = "";

  //
  // Constructor
  //
  public CanvasFileFilter(String strStartsWith) {
    m_strStartsWith = strStartsWith;
  }
  //
  // Constructor
  //
  public CanvasFileFilter(String strStartsWith, String strEndsWith) {
    m_strStartsWith = strStartsWith;
    m_strEndsWith = strEndsWith;
  }
  //
  // Constructor
  //
  public CanvasFileFilter(String strStartsWith, String strEndsWith, String strEndsWith2) {
    m_strStartsWith = strStartsWith;
    m_strEndsWith = strEndsWith;
    m_strEndsWith2 = strEndsWith2;
  }

  @Override
  public boolean accept(File file, String s) {
    boolean accept = true;
    // With no prefix only the first suffix is checked, and when it is also "", endsWith("") lets
    // every name pass.
    if (CanvasUtils.isEmpty(m_strStartsWith)) {
      accept = s.endsWith(m_strEndsWith);
    } else if (CanvasUtils.isEmpty(m_strEndsWith)) {
      accept = s.startsWith(m_strStartsWith);
    } else if (CanvasUtils.isEmpty(m_strEndsWith2)) {
      accept = s.startsWith(m_strStartsWith) && s.endsWith(m_strEndsWith);
    } else {
      // For prefix "form_" and suffixes ".xml" and ".zip", "form_1.zip" passes but "data.zip"
      // fails.
      accept = s.startsWith(m_strStartsWith) && (s.endsWith(m_strEndsWith) || s.endsWith(m_strEndsWith2));
    }
    return accept;
  }
}
