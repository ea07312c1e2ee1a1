package fr.zenberel.modules.common.category.core.model;

import java.io.Serializable;

public class BaseCategory implements Serializable {

  private final String id;
  private final String name;

  public BaseCategory(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
