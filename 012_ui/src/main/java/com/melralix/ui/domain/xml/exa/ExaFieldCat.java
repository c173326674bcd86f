/*
 * A CategoryBase subtype that adds nothing of its own.
 */
package com.melralix.ui.domain.xml.exa;

import com.melralix.ui.domain.CategoryBase;

public class ExaFieldCat extends CategoryBase {
  public ExaFieldCat() {
    super();
  }
}
