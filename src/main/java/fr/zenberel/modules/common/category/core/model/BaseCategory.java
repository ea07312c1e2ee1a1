/*
 * A category identified by its id alone; it is Serializable.
 */
package fr.zenberel.modules.common.category.core.model;

import java.io.Serializable;

public class BaseCategory implements Serializable {

  private final String id;

  public BaseCategory(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
