/*
 * Holds the enums of the client settings, each with a single value; the class is never
 * instantiated.
 */
package fr.zenberel.modules.common.config;

/**
 * The client's settings that each module's BuildConfig names.
 */
public final class ClientConfig {

  private ClientConfig() {
  }

  public enum CustomerType {
    MOUNTAIN
  }

  public enum DistanceUnit {
    METRIC
  }

  public enum TemperatureUnit {
    CELSIUS
  }

  public enum ResortArea {
    EU
  }
}
